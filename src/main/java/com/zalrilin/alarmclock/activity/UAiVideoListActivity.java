/*
 * Shows a grid of recorded videos. They belong either to one contact or, when the starting Intent
 * carries no positive contact ID, to the user's own library under the ID "me". init reads the
 * Intent and loads the list from UAiAssistantVideoDao. setupViews wires the adapter and the
 * header, and onResume reloads the list when the static needUpdate flag was raised elsewhere. A
 * chosen video goes back to the caller through setResult on the activity's own Intent. Deleting a
 * contact's last video also deletes that contact and finishes the screen.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiVideoAdapter;
import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.view.UAiNavigationView;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频列表Activity
 */
public class UAiVideoListActivity extends UAiBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_TAKE_VIDEO = 101;
    public static final String INTENT_KEY_ASSISTANT_VIDEO_LIST = "intent_key_assistant_video_list";

    public static final String INTENT_KEY_SELECTED_ASSISTANT_ID = "intent_key_selected_assistant_id";
    /**
     * 选择视频后的路径
     */
    public static final String INTENT_KEY_SELECTED_VIDEO_PATH = "intent_key_selected_video_path";
    /**
     * Result extras that onChoiceFinished and the delete handler write onto the starting Intent,
     * so the caller receives them along with the extras it first sent.
     */
    public static final String INTENT_KEY_SELECTED_VIDEO_PIC_PATH = "intent_key_selected_video_pic_path";
    public static final String INTENT_KEY_SELECTED_VIDEO_ID = "intent_key_selected_video_id";
    public static final String INTENT_KEY_SELECTED_ASSISTANT_DELETE = "intent_key_selected_assistant_delete";
    /**
     * 视频有变化时由外部置为true, 在onResume中刷新列表
     */
    public static boolean needUpdate = false;
    public static final String INTENT_KEY_PICK_VIDEO = "intent_key_pick_video";

    //联系人的UAi ID, 我自己的视频库为"me"
    private String mUAiId;
    //即对应的联系人ID
    private long mAssistantId;
    private String mName;
    private UAiNavigationView mNavigationView;
    private UAiVideoAdapter mUAiVideoAdapter;
    private GridView mGridView;
    private ArrayList<AssistantVideoEntity> videos;
    /**
     * Set for the own library; together with isPickVideo it decides whether an empty entity sits
     * at index 0 as the record-video cell.
     */
    private boolean isTakeMyself = false;
    /**
     * Pick mode leaves out the record-video entity, so every list index is a real video.
     */
    private boolean isPickVideo = false;
    /**
     * In show mode the grid clicks are ignored and the title names the contact.
     */
    private boolean isShowMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_video_list_layout);
        this.init();
        this.setupViews();
    }
    /**
     * Must run before setupViews, which reads the flags and the list filled here.
     */
    private void init() {
        Intent intent = this.getIntent();
        mAssistantId = intent.getLongExtra("intent_key_assistant_id", 0);
        mUAiId = intent.getStringExtra("intent_key_assistant_uai_id");
        mName = intent.getStringExtra("intent_key_assistant_uai_name");
        isPickVideo = intent.getBooleanExtra(INTENT_KEY_PICK_VIDEO, false);
        isShowMode = intent.getBooleanExtra(INTENT_KEY_ASSISTANT_VIDEO_LIST, false); //是否为展示模式
        // Any ID of 0 or below, including a missing extra, falls into the own-library branch.
        if (mAssistantId > 0) {
            //该视频库属于某个联系人:
            videos = UAiAssistantVideoDao.findVideoByAssistant(mAssistantId);
        } else {
            //获取到我自己的所有视频:
            mUAiId = "me";
            videos = UAiAssistantVideoDao.findVideoByAssistant(0L);
            if (videos == null) {
                videos = new ArrayList<AssistantVideoEntity>();
            }
            if (!isPickVideo) {
                // The empty entity takes the record-video cell and shifts real videos up one
                // index; e.g. two stored videos give [record cell, v1, v2].
                AssistantVideoEntity takeEntity = new AssistantVideoEntity();
                videos.add(0, takeEntity);
            }
            isTakeMyself = true;
        }
    }

    private void setupViews() {
        mNavigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        mNavigationView.setViewClickListener(1, this);
        mNavigationView.setViewVisibility(4, true);
        mNavigationView.setViewClickListener(4, this);
        if (isShowMode) mNavigationView.setTitle(String.format("%s的视频库", mName));
        mGridView = (GridView) findViewById(R.id.video_grid_view);
        //如果是我自己的空间, 则需要多一个录制视频的item
        mUAiVideoAdapter = new UAiVideoAdapter(this, isTakeMyself && !isPickVideo, videos, mUAiId, mGridView);
        mUAiVideoAdapter.setShowMode(isShowMode);
        mGridView.setAdapter(mUAiVideoAdapter);
        mUAiVideoAdapter.setTakeItemClickListener(new UAiVideoAdapter.OnTakeItemClickListener() {
            @Override
            public void click(int position) {
                if (isShowMode) return;
                // A negative position marks the record-video cell, which opens
                // UAiTakeVideoActivity without waiting for a result; any other position ends the
                // screen with the current selection.
                if (position < 0) {
                    //首先需要启动录制视频的Activity:
                    Intent intent = new Intent(UAiVideoListActivity.this, UAiTakeVideoActivity.class);
                    intent.putExtra("intent_key_take_for_remind", true);
                    UAiVideoListActivity.this.startActivity(intent);
                } else {
                    //选择好了视频:
                    UAiVideoListActivity.this.onChoiceFinished();
                }
            }
        });
        mUAiVideoAdapter.setOnItemDeleteListener(new UAiVideoAdapter.OnItemDeleteListener() {
            @Override
            public void delete(int position) {
                // The position indexes the same list the adapter shows, so in the own library it
                // counts the record-video entity at index 0.
                AssistantVideoEntity entity = videos.get(position);
                // The assistant ID and the entity are kept before removal, because both the file
                // paths and the contact deletion below still need them.
                long assistantId = entity.getAssistantId();
                boolean delete = UAiAssistantVideoDao.deleteVideo(entity.getId());
                // Files on disk are removed only after the database row is gone; a failed DAO
                // delete leaves the list, the grid and the files unchanged.
                if (delete) {
                    videos.remove(position);
                    mUAiVideoAdapter.notifyDataSetChanged();
                    UAiVideoListActivity.this.showToast("删除视频成功");
                    String videoPath = entity.getFullVideoPath(mUAiId);
                    String picPath = entity.getFullPicPath(mUAiId);
                    new File(videoPath).delete();
                    new File(picPath).delete();
                    // When this removal empties the list, the owning contact record is deleted too
                    // and the caller learns of it through INTENT_KEY_SELECTED_ASSISTANT_DELETE; if
                    // that delete fails, the screen stays open.
                    if (videos.size() == 0) {
                        if (UAiAssistantDao.delete(assistantId)) {
                            Intent intent = UAiVideoListActivity.this.getIntent();
                            intent.putExtra(INTENT_KEY_SELECTED_ASSISTANT_DELETE, true);
                            UAiVideoListActivity.this.setResult(Activity.RESULT_OK, intent);
                            UAiVideoListActivity.this.finish();
                        }
                    }
                }
            }
        });
        TextView nickNameView = (TextView) findViewById(R.id.nick_name_tv);
        TextView uaiIdView = (TextView) findViewById(R.id.uai_id_tv);
        ImageView photoView = (ImageView) findViewById(R.id.avatar_iv);
        photoView.setOnClickListener(this);
        // The own library shows a record icon and hides the UAi number; a contact's header loads
        // the thumbnail stored under its UAi ID and keeps the layout's image when none is found.
        if (isTakeMyself) {
            photoView.setImageResource(R.drawable.icon_take);
            nickNameView.setText("我的视频库");
            uaiIdView.setVisibility(View.GONE);
        } else {
            nickNameView.setText(mName);
            uaiIdView.setText(String.format(this.getString(R.string.uai_title_uai_number, mUAiId)));
            Bitmap photo = UAiActivityUtil.getImageFromFile(AssistantEntity.getThumbnailPath(mUAiId));
            if (photo != null) photoView.setImageBitmap(photo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads with the same record-cell rule as init. The list object is replaced, so the
        // adapter must get the new reference through setVideos, or positions reported by the
        // adapter would index a different list.
        if (needUpdate) {
            videos = UAiAssistantVideoDao.findVideoByAssistant(mAssistantId);
            if (videos == null) {
                videos = new ArrayList<AssistantVideoEntity>();
            }
            if (isTakeMyself && !isPickVideo) {
                AssistantVideoEntity takeEntity = new AssistantVideoEntity();
                videos.add(0, takeEntity);
            }
            mUAiVideoAdapter.setVideos(videos);
            mUAiVideoAdapter.notifyDataSetChanged();
            needUpdate = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control also returns the current selection, so leaving this way still
            // reports a chosen video.
            case R.id.navigation_left_iv:
                this.onChoiceFinished();
                break;
            case R.id.navigation_right_tv:
                //切换编辑模式:
                boolean isEditMode = mUAiVideoAdapter.isEditMode();
                mNavigationView.setText(4, isEditMode ? "编辑" : "完成");
                mUAiVideoAdapter.setEditMode(!isEditMode);
                mUAiVideoAdapter.notifyDataSetChanged();
                break;
            case R.id.avatar_iv:
                Intent intent = new Intent(this, UAiFriendSpaceActivity.class);
                // Opens the contact's space screen with the ID, UAi ID and name this list was
                // started with, except that ID 1 is passed as a different fixed ID.
                intent.putExtra("intent_action_key_friend_id", mAssistantId == 1 ? 9l : mAssistantId);
                intent.putExtra("intent_action_key_friend_uai_id", mUAiId);
                intent.putExtra("intent_action_key_friend_name", mName);
                startActivity(intent);
                break;
        }
    }
    private void onChoiceFinished() {
        // In the own library outside pick mode, index 0 is the record-video entity and has no
        // video to return; e.g. with [record cell, v1, v2], selection 2 returns v2 and selection 0
        // returns nothing.
        boolean onTakeItem = isTakeMyself && !isPickVideo && mUAiVideoAdapter.getSelectedItemPosition() == 0;
        if (videos != null && !videos.isEmpty() && !onTakeItem) {
            Intent intent = this.getIntent();
            AssistantVideoEntity video = videos.get(mUAiVideoAdapter.getSelectedItemPosition());
            intent.putExtra(INTENT_KEY_SELECTED_VIDEO_ID, video.getId());
            intent.putExtra(INTENT_KEY_SELECTED_ASSISTANT_ID, video.getAssistantId());
            intent.putExtra(INTENT_KEY_SELECTED_VIDEO_PATH, video.getFullVideoPath(mUAiId));
            intent.putExtra(INTENT_KEY_SELECTED_VIDEO_PIC_PATH, video.getFullPicPath(mUAiId));
            this.setResult(Activity.RESULT_OK, intent);
        }
        // With no videos, or only the record-video item selected, no result is set, and the caller
        // gets the default cancelled result.
        this.finish();
    }
}
