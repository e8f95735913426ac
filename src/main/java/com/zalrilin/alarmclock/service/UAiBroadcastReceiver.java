/*
 * Reacts to the system boot broadcast and to the app's own start, service-destroy and
 * remind-update broadcasts by starting UAiService and scheduling the earliest stored remind.
 * onReceive routes each action. A service-destroy first appends a timestamp to a log file, and
 * then it and the other two start-type actions start the service and reschedule. A remind update
 * only reschedules. initRemind sets one wake-up alarm that opens the video player at the remind
 * time, then calls showNotification, which posts or cancels a single ongoing notification under a
 * fixed ID.
 */
package com.zalrilin.alarmclock.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiVideoPlayerActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * @DESCRIPTION ｛开机广播监听器｝
 */
public class UAiBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Custom action strings; senders must use exactly these values for onReceive to match them,
     * and the first and third are handled together with the system boot action.
     */
    public static final String ACTION_UAI_START = "android.intent.action.UAI_START";
    public static final String ACTION_UAI_REMIND_UPDATE = "android.intent.action.UAI_REMIND_UPDATE";
    public static final String ACTION_UAI_SERVICE_DESTROY = "android.intent.action.UAI_SERVICE_DESTROY";
    /**
     * Fixed ID, so each post replaces the previous remind notification and a null remind cancels
     * that same one.
     */
    private static final int REMIND_NOTIFICATION_ID = 101010;

    /**
     * Earliest remind found by the latest initRemind call; it is assigned before showNotification
     * reads it.
     */
    private RemindEntity current;
    private static boolean isRunning = false;
    private static final String TAG = "UAIReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        Logging.info(TAG, "wxn---receive--action=" + action);

        // Destroy broadcasts are logged first and then also match the restart branch below, so a
        // stopped service is started again.
        if (StringUtil.equals(action, ACTION_UAI_SERVICE_DESTROY))
        {
            writeLog();
        }
        // StringUtil.equals returns false for a null action, so an intent without one ends in the
        // final log branch.
        if (StringUtil.equals(action, Intent.ACTION_BOOT_COMPLETED) || StringUtil.equals(action, ACTION_UAI_SERVICE_DESTROY) || StringUtil.equals(action, ACTION_UAI_START))
        {
            Toast.makeText(context, "start service", Toast.LENGTH_SHORT);
            startService(context);
            initRemind(context);
        }
        else
        {
            if (StringUtil.equals(action, ACTION_UAI_REMIND_UPDATE))
            {
                initRemind(context);
            }
            else
            {
                Logging.info(TAG, "wxn-----on receive");
            }
        }
    }

    /**
     * Appends rather than overwrites, writing a stop time and a separator line to a text file in
     * the external storage root; any exception is only printed and the broadcast goes on.
     */
    private void writeLog()
    {
        try
        {
            String logPath = String.format("%s/uai_sns_log0.txt", Environment.getExternalStorageDirectory());
            BufferedWriter writer = new BufferedWriter(new FileWriter(logPath, true));
            writer.write(String.format("service stop when the time is : %s \n", DateUtil.format(System.currentTimeMillis())));
            writer.write("\n********************************\n");
            writer.flush();
            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the remind with the earliest time and then its video; an alarm is set only when
     * both exist, but the notification is refreshed either way and cancelled when no remind
     * exists.
     */
    private void initRemind(Context context)
    {
        current = UAiRemindDao.findEarliestRemind();
        if (current != null)
        {

            AssistantVideoEntity entity = UAiAssistantVideoDao.getVideo(current.getVideoId());
            if (entity != null)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 启动videoplayer
                Intent intent = new Intent(context, UAiVideoPlayerActivity.class);
                intent.putExtra("intent_key_video_path", entity.getFullVideoPath(current.getUaiId()));
                intent.putExtra("intent_key_remind_video", true);
                intent.putExtra("intent_key_remind_id", current.getId());
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in
                // the new extras; since AlarmManager cancels an earlier alarm for an equal
                // PendingIntent, only the most recently scheduled remind stays pending.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device, so
                // getRemindTime must be in that unit.
                alarmManager.set(AlarmManager.RTC_WAKEUP, current.getRemindTime(), pendingIntent);

                Logging.info(TAG, "wxn--定时开始:" + DateUtil.format(current.getRemindTime(), "yyy-MM-dd HH:mm:ss"));
            }
        }
        // Called outside the null checks, so a remind whose video is not found still gets a
        // notification.
        showNotification(context, current);
    }

    private void startService(Context context)
    {
        Intent intent = new Intent(context, UAiService.class);
        context.startService(intent);

        Logging.info("TAG", "服务已启动.....");
    }

    /**
     * Builds the notification from a custom RemoteViews layout with the assistant thumbnail from
     * UAiCache, the note and the formatted remind time; the ongoing and no-clear flags keep it
     * from being swiped away, and tapping it opens the main activity as a new task.
     */
    private void showNotification(Context context, RemindEntity remindEntity)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (remindEntity == null)
        {
            notificationManager.cancel(REMIND_NOTIFICATION_ID);
        }
        else
        {
            Notification notification = new Notification();
            notification.icon = R.drawable.icon;
            Bitmap thumbnail = UAiCache.getAssistantVideoThumbnail(remindEntity.getAssistantId(), remindEntity.getUaiId(), remindEntity.getVideoId());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.uai_custom_notification);
            remoteViews.setImageViewBitmap(R.id.assistant_photo_iv, thumbnail);
            remoteViews.setTextViewText(R.id.remind_memo_tv, remindEntity.getNote());
            remoteViews.setTextViewText(R.id.remind_datetime_tv, DateUtil.format(remindEntity.getRemindTime()));
            notification.contentView = remoteViews;
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            Intent intent = new Intent(context, UAiMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            // Any exception from notify is swallowed, so the notification is simply absent.
            try
            {
                notificationManager.notify(REMIND_NOTIFICATION_ID, notification);
            }
            catch (Exception e)
            {
            }
        }
    }
}
