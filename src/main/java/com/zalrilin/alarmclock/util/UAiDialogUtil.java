/*
 * Builds dialogs of three kinds: platform AlertDialogs with up to two buttons, UAiCustomDialog
 * instances with a message and up to two buttons, and single-choice AlertDialogs. The shorter
 * overloads pass null for the parts they leave out and call the longest overload of the same name,
 * so the null checks there decide which buttons appear. None of the methods shows the dialog;
 * callers call show() on the result.
 */
package com.zalrilin.alarmclock.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.dialog.UAiCustomDialog;

/**
 * 对话框 公用方法类
 *
 */
public class UAiDialogUtil {

    /**
     * create a simple alert dialog with a positive button
     */
    public static Dialog buildAlertDialog(Context context, String title, String message, String positiveTitle,
                                          DialogInterface.OnClickListener positiveOnClickListener) {
        // Passing null for both negative arguments means the check in the longer overload skips
        // the negative button.
        return buildAlertDialog(context, title, message, positiveTitle, positiveOnClickListener, null, null);
    }

    /**
     *  create a simple alert dialog with a positive and a negative button
     */
    public static Dialog buildAlertDialog(Context context, String title, String message,
                                          String positiveTitle, DialogInterface.OnClickListener positiveOnClickListener,
                                          String negativeTitle, DialogInterface.OnClickListener negativeOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }


        // A blank or null positive title falls back to a fixed default label, but the button is
        // still added only when a listener is given, so a title alone never makes a button.
        if (StringUtil.isBlank(positiveTitle)) {
            positiveTitle = "确定";
        }
        if (positiveOnClickListener != null) {
            builder.setPositiveButton(positiveTitle, positiveOnClickListener);
        }

        // The negative button needs both a title and a listener; if either is null the dialog has
        // no negative button, and there is no default label.
        if (negativeTitle != null && negativeOnClickListener != null) {
            builder.setNegativeButton(negativeTitle, negativeOnClickListener);
        }

        return builder.create();
    }



    /**
     * 弹出没有按钮的提示框
     */
    public static UAiCustomDialog buildCustomAlertDialog(Context context,String message) {
        // All button titles and listeners are null, so the message is the only content passed to
        // the builder.
        return  buildCustomAlertDialog(context,message,null,null,null,null);
    }
    /**
     * Build a custom dialog with a positive button
     */
    public static UAiCustomDialog buildCustomAlertDialog(Context context,String message,
                                                        String positiveTitle, DialogInterface.OnClickListener positiveOnClickListener) {
          return buildCustomAlertDialog(context,message,positiveTitle,positiveOnClickListener,null,null);
    }


    public static UAiCustomDialog buildCustomAlertDialog(Context context, String message,
                                          String positiveTitle, DialogInterface.OnClickListener positiveOnClickListener,
                                          String negativeTitle, DialogInterface.OnClickListener negativeOnClickListener) {

        UAiCustomDialog.Builder builder = new UAiCustomDialog.Builder(context);
        // Titles and listeners go to the custom builder as they are, null included; nothing is
        // defaulted here.
        builder.setMessage(message).setPositiveButton(positiveTitle, positiveOnClickListener).setNegativeButton(
                negativeTitle, negativeOnClickListener);
        UAiCustomDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, so it can only close through its buttons
        // or other code.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * create a single choice alert dialog with a positive button
     *
     */
    public static Dialog buildSingleChoiceAlertDialog(Context context,
                                                      String title, String[] choices, int checkedValue,
                                                      DialogInterface.OnClickListener itemOnClickListener, String positiveTitle,
                                                      DialogInterface.OnClickListener positiveOnClickListener) {
        AlertDialog.Builder builder = buildSingleChoiceAlertDialog(context, title, positiveTitle,
                positiveOnClickListener);
        // checkedValue is the index of the pre-selected item, and the platform treats -1 as no
        // selection; itemOnClickListener gets the tapped index as its which argument.
        builder.setSingleChoiceItems(choices, checkedValue, itemOnClickListener);
        builder.setIcon(R.drawable.icon_small);
        return builder.create();
    }

    // 建立单选提示框架
    private static AlertDialog.Builder buildSingleChoiceAlertDialog(Context context, String title,
                                                                    String positiveTitle, DialogInterface.OnClickListener positiveOnClickListener) {
        // Unlike buildAlertDialog, this helper applies no default label: a blank positive title
        // drops the positive button even when a listener is given, and a blank title leaves the
        // title unset.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtil.isNotBlank(title)) {
            builder.setTitle(title);
        }
        if (StringUtil.isNotBlank(positiveTitle) && positiveOnClickListener != null) {
            builder.setPositiveButton(positiveTitle, positiveOnClickListener);
        }
        return builder;
    }

}
