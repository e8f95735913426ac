/*
 * Shows one assistant's videos in a grid, with the member's avatar, nickname and ID as a header,
 * and lets the user delete videos in edit mode. The list request is sent from init; its response
 * fills the static list and adapter. A delete request removes the matching video on success, and
 * deleting the last one closes the screen with RESULT_OK. While the screen is resumed, mHandler
 * polls AssistantVideoDownloadManager for download progress and updates each video's cell.
 * Downloads that reach completion are dropped from the manager. After a short delay,
 * mRemoveHandler gives those cells a final update.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiAssistantVideoAdapter;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.helper.AssistantVideoDownloadManager;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantVideoDeleteHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantVideoListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoDeleteResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 助手视频列表
 * 
 * 
 */
public class UAiAssistantVideosActivity extends UAiBaseActivity implements View.OnClickListener {

	public final static String INTENT_KEY_SELECTED_VIDEO_ID = "intent_key_selected_video_id";
	public final static String INTENT_KEY_SELECTED_ASSISTANT_ID = "intent_key_selected_assistant_id";

	private GridView mGridView;
	private View mProgressView;
	private long mMemberId;
	private long mAssistantId;
	private String mUAiId;
	private String mNickName;
	private String mAvatarUrl;
	/**
	 * Static, so they are reset to null in onCreate to keep a new instance from showing a previous
	 * instance's list.
	 */
	private static ArrayList<VideoEntity> mVideos;
	private static UAiAssistantVideoAdapter mAssistantVideoAdapter;
	private UAiNavigationView mNavigationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_video_list_layout);

		mVideos = null;
		mAssistantVideoAdapter = null;
		mGridView = null;

		init();
		setupViews();
	}

	private void init() {
		Intent intent = getIntent();
		mMemberId = intent.getLongExtra("intent_action_key_member_id", 0);
		mAssistantId = intent.getLongExtra("intent_action_key_assistant_id", 0);
		mUAiId = intent.getStringExtra("intent_action_key_uai_id");
		mNickName = intent.getStringExtra("intent_action_key_member_name");
		mAvatarUrl = intent.getStringExtra("intent_action_key_member_avatar");
		// An assistant ID of 0 means the extra was missing. finish() only schedules closing, so
		// onCreate still goes on to setupViews.
		if (mAssistantId > 0) {
			requestVideos();
		} else {
			showToast("参数错误，没有指定助理");
			finish();
		}
	}

	private void setupViews() {
		mNavigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		mNavigationView.setTitle(String.format(getString(R.string.uai_title_assistant_video), mNickName));
		mNavigationView.setViewClickListener(1, this);
		mNavigationView.setViewClickListener(4, this);
		mProgressView = (View) findViewById(R.id.video_load_progress_pb);
		mProgressView.setVisibility(View.VISIBLE);

		mGridView = (GridView) findViewById(R.id.video_grid_view);
		// mVideos is still null here; the list response later passes in the list through
		// setVideoList.
		mAssistantVideoAdapter = new UAiAssistantVideoAdapter(this, mVideos, mUAiId, mGridView, false, buildMember());
		mGridView.setAdapter(mAssistantVideoAdapter);

		TextView nickNameView = (TextView) findViewById(R.id.nick_name_tv);
		TextView uaiIdView = (TextView) findViewById(R.id.uai_id_tv);
		ImageView photoView = (ImageView) findViewById(R.id.avatar_iv);
		nickNameView.setText(mNickName);
		uaiIdView.setText(String.format(getString(R.string.uai_title_uai_number, mUAiId)));

		if (StringUtil.isNotBlank(mAvatarUrl)) {
			String photoPath = UAiCache.getMemberPhotoPath(mUAiId);
			setImageViewDrawable(photoView, photoPath, mAvatarUrl, mMemberId, "member");
		}
		mAssistantVideoAdapter.setOnItemDeleteListener(new UAiAssistantVideoAdapter.OnItemDeleteListener() {
			@Override
			public void delete(int position) {
				// The position indexes mVideos, which works because the adapter was given this
				// same list object, so both stay aligned after removals.
				VideoEntity video = mVideos.get(position);
				requestDeleteVideo(mMemberId, video.getId());
			}
		});

	}

	private MemberEntity buildMember() {
		MemberEntity memberEntity = new MemberEntity();
		memberEntity.setId(mMemberId);
		memberEntity.setUaiId(mUAiId);
		memberEntity.setNickName(mNickName);
		memberEntity.setAvatar(mAvatarUrl);
		return memberEntity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Polling starts one second after resume and is cancelled in onPause, so no progress
		// updates run in the background.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mHandler.removeMessages(0);
	}

	private void requestVideos() {
		// Only the first page of the list is requested.
		UAiAssistantVideoListHttpRequestHandler request = new UAiAssistantVideoListHttpRequestHandler(mAssistantId, 1);
		request.setRequestListener(this);
		getHttpClient().post(request.getURL(), null, request);
	}

	private void requestDeleteVideo(long uid, long vid) {
		UAiAssistantVideoDeleteHttpRequestHandler request = new UAiAssistantVideoDeleteHttpRequestHandler("assistant_video", uid, vid);
		request.setRequestListener(this);
		getHttpClient().post(request.getURL(), null, request);
	}

	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiAssistantVideoListHttpRequestHandler) {
			UAiAssistantVideoListResponse videoListResponse = (UAiAssistantVideoListResponse) response;
			mVideos = videoListResponse.getVideos();
			mAssistantVideoAdapter.setVideoList(mVideos);
			mAssistantVideoAdapter.notifyDataSetChanged();
			mProgressView.setVisibility(View.GONE);
		} else if (httpRequestHandler instanceof UAiAssistantVideoDeleteHttpRequestHandler) {
			UAiAssistantVideoDeleteResponse deleteResponse = (UAiAssistantVideoDeleteResponse) response;
			if (deleteResponse.isResult()) {
				showToast("删除视频成功");
				// The video is found by the ID echoed in the response rather than by grid
				// position, so the list may change between request and reply.
				long videoId = deleteResponse.getVideoId();
				VideoEntity deleteVideo = null;
				for (VideoEntity video : mVideos) {
					if (video.getId() == videoId) {
						deleteVideo = video;
						break;
					}
				}
				if (deleteVideo != null) {
					mVideos.remove(deleteVideo);
				}
				// With no videos left, the screen closes and returns the launching intent as the
				// result.
				if (mVideos.size() == 0) {
					this.setResult(RESULT_OK, getIntent());
					finish();
					return;
				}
				mAssistantVideoAdapter.notifyDataSetChanged();
			} else {
				showToast(deleteResponse.getStatusMessage());
			}
		}
	}

	/**
	 * Polls at different rates. It waits 10 s while the grid is empty, 3 s while there are no
	 * download tasks, and 500 ms while tasks exist. For each task, infos[0] is the percentage and
	 * infos[1] equal to 0 is passed on as the finished flag. Example: a task {100, 0} updates its
	 * cell at 100 and is recorded in finishTaskMap, because 100 > 99. It is then removed from the
	 * manager, and 800 ms later mRemoveHandler updates it with 200 and finished true.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAssistantVideoAdapter != null && mAssistantVideoAdapter.getCount() > 0) {
				Map<Long, Integer[]> downloadTasks = AssistantVideoDownloadManager.getDownloadTasks();
				if (downloadTasks != null && !downloadTasks.isEmpty()) {
					Set<Long> keys = downloadTasks.keySet();
					for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
						Long videoId = it.next();
						Integer[] infos = downloadTasks.get(videoId);
						int percent = infos[0];
						boolean finished = infos[1] == 0;
						mAssistantVideoAdapter.updateChildView(mGridView, videoId, percent, finished);
						if (percent > 99) {
							finishTaskMap.put(videoId, infos[1]);
						}
					}
					// Removal happens only after the loop over the task keys has finished.
					Set<Long> finishTaskIds = finishTaskMap.keySet();
					for (Iterator<Long> it = finishTaskIds.iterator(); it.hasNext();) {
						Long videoId = it.next();
						AssistantVideoDownloadManager.removeTask(videoId);
					}
					mRemoveHandler.sendEmptyMessageDelayed(1, 800);
					sendEmptyMessageDelayed(0, 500);
				} else {
					sendEmptyMessageDelayed(0, 3000);
				}
			} else {
				sendEmptyMessageDelayed(0, 10000);
			}
		}
	};

	private Handler mRemoveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Gives every recorded finished task a final update with percent 200. The finished
			// flag comes from the stored infos[1] value.
			Set<Long> finishTaskIds = finishTaskMap.keySet();
			for (Iterator<Long> it = finishTaskIds.iterator(); it.hasNext();) {
				Long videoId = it.next();
				boolean finished = finishTaskMap.get(videoId) == 0;
				mAssistantVideoAdapter.updateChildView(mGridView, videoId, 200, finished);
			}
			// Clearing the key set view also empties finishTaskMap, so each finished task gets
			// this final update once.
			finishTaskIds.clear();

		}
	};

	/**
	 * Maps video ID to the second progress value of a download that passed 99 percent; written by
	 * mHandler and emptied by mRemoveHandler.
	 */
	private HashMap<Long, Integer> finishTaskMap = new HashMap<Long, Integer>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_iv:
			if (mVideos != null && !mVideos.isEmpty()) {
				getIntent();
			}
			finish();
			break;
		case R.id.navigation_right_tv:
			// The label shows the action the next tap performs. Entering edit mode sets it to
			// "完成"; leaving sets it back to "编辑".
			boolean isEditMode = mAssistantVideoAdapter.isEditMode();
			mNavigationView.setText(4, isEditMode ? "编辑" : "完成");
			mAssistantVideoAdapter.setEditMode(!isEditMode);
			mAssistantVideoAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
