/*
 * Shared base for list adapters. It checks login state from static application fields, falling
 * back to saved preferences. It shows a centered custom toast, loads row images from per-type
 * in-memory bitmap caches, then local files, then a background download, and opens a friend's
 * space screen. It also receives HTTP callbacks and passes success and failure on to
 * requestSuccess and requestFailed, which subclasses override; the start and finish callbacks do
 * nothing.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.task.ImageDownloadTask;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.core.HttpRequestListener;

import java.io.File;
import java.text.DecimalFormat;

public abstract class UAiBaseAdapter extends BaseAdapter implements HttpRequestListener {
	/**
	 * Evaluated per instance, so it holds the simple name of the concrete subclass, not of this
	 * base class.
	 */
	protected String TAG = getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Pattern "#" prints no fraction digits, and DecimalFormat rounds half-even by default, so 2.5
	 * formats as "2" and 3.5 as "4".
	 */
	protected static final DecimalFormat df = new DecimalFormat("#");
	

	/**
	 * Reloads the user id and token from the private preferences file into the static application
	 * fields only when either one is missing. The fields are overwritten even when the stored
	 * values are missing too. Returns true only when the id is positive and the token is
	 * non-blank.
	 */
	protected boolean isLogin(Context context) {
		boolean result = false;

		if (UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)) {
			SharedPreferences prefs = context.getSharedPreferences("uai_remind_sns_share_file", Context.MODE_PRIVATE);
			UAiApplication.mUserId = prefs.getLong("key_share_user_id", 0);
			UAiApplication.mUaiToken = prefs.getString("key_share_uai_token", "");

			if (UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)) {
				return result;
			}
		}
		return true;
	}

	protected void showToast(Context context, String message) {
		showToast(context, message, R.drawable.icon_info);
	}

	protected void showToast(Context context, String message, int resId) {
		// The inflater is created on first use from whichever context is passed then, and is
		// reused for later toasts.
		if (null == mLayoutInflater) {
			mLayoutInflater = LayoutInflater.from(context);
		}
	
		View layout = mLayoutInflater.inflate(R.layout.uai_toast_layout, null);
		
		// The icon is set and shown only for a positive resource id; zero leaves the layout's
		// default icon state.
		if (resId > 0) {
			ImageView iconToast = (ImageView)layout.findViewById(R.id.toast_icon);
			iconToast.setImageResource(resId);
			iconToast.setVisibility(View.VISIBLE);
		}
		
		TextView messageTextView = (TextView)layout.findViewById(R.id.toast_message);
		messageTextView.setText(message);
		
		Toast toast = new Toast(context);
		// Centered, then shifted up by the main tab height through a negative y offset.
		toast.setGravity(Gravity.CENTER, 0, 0 - UAiApplication.MAIN_TAB_HEIGHT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Lookup order is the in-memory cache chosen by type and keyed by modifyTime, then the file at
	 * fileName (decoded and stored in that cache), then a download task. Any type other than the
	 * four handled values skips the caches but still reads the file or starts a download.
	 */
	protected void setImageDrawable(ImageView imageView, String fileName, String urlPath, Long modifyTime, String type) {
		Bitmap bitmap = null;
		if(StringUtil.equals(type, "assistant")){
			bitmap = UAiCache.mAssistantPhotos.get(modifyTime);
		} else if(StringUtil.equals(type, "member")){
			bitmap = UAiCache.mFriendPhotos.get(modifyTime);
		} else if(StringUtil.equals(type, "video")){
			bitmap = UAiCache.mVideoPictures.get(modifyTime);
		} else if(StringUtil.equals(type, "present")){
			bitmap = UAiCache.mPresentPictures.get(modifyTime);
		}
		
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			File imageFile = new File(fileName);
			if (imageFile.exists()) {
				bitmap = UAiActivityUtil.getImageFromFile(fileName);
				if(StringUtil.equals("assistant",type)){
					UAiCache.mAssistantPhotos.put(modifyTime, bitmap);
				} else if(StringUtil.equals("member",type)){
					UAiCache.mFriendPhotos.put(modifyTime, bitmap);
				} else if(StringUtil.equals(type, "video")){
					UAiCache.mVideoPictures.put(modifyTime, bitmap);
				} else if(StringUtil.equals(type, "present")){
					UAiCache.mPresentPictures.put(modifyTime, bitmap);
				}
				
				imageView.setImageBitmap(bitmap);
			} else {
		        // Parent directories are created first so the download task has a directory to
		        // write fileName into.
		        if (!imageFile.getParentFile().exists()) {
		        	imageFile.getParentFile().mkdirs();
		        }
		        ImageDownloadTask newTask = new ImageDownloadTask();
		        // Argument order is view, URL, destination path, cache key, cache type.
		        newTask.execute(imageView, urlPath, fileName, modifyTime, type);
			} 
		}
		
	}

	public void requestSuccess(HttpRequestHandler requestHandler, UAiBaseResponse resp) {
	}

	public void requestFailed(HttpRequestHandler requestHandler, Throwable exception) {
	}

	@Override
	public void onStartHttpRequest(HttpRequestHandler requestHandler) {
	}

	@Override
	public void onSuccessHttpRequest(HttpRequestHandler requestHandler, BaseResponse response) {
		// Responses arriving here must be UAiBaseResponse instances, or the cast throws
		// ClassCastException.
		UAiBaseResponse resp = (UAiBaseResponse)response; 
		requestSuccess(requestHandler, resp);
	}

	@Override
	public void onFailureHttpRequest(HttpRequestHandler requestHandler, Throwable exception) {
		requestFailed(requestHandler, exception);
	}

	@Override
	public void onFinishHttpRequest(HttpRequestHandler requestHandler) {
	}
	
	/**
	 * Passes the friend's id, uai id, nickname and avatar URL under fixed extra keys to the friend
	 * space screen.
	 */
	protected void gotoUserSpace(Context context, Long id, String memberUaiId, String nickName, String avatarUrl){
		Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
		intent.putExtra("intent_action_key_friend_id", id);
		intent.putExtra("intent_action_key_friend_uai_id", memberUaiId);
		intent.putExtra("intent_action_key_friend_name", nickName);
		intent.putExtra("intent_action_key_friend_avatar_url", avatarUrl);
		context.startActivity(intent);
	}

}
