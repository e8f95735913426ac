/*
 * Shows an assistant's videos as a grid of thumbnails, each with controls to select, play,
 * download and, in edit mode, delete. On construction and on setVideoList, each VideoEntity is
 * flagged as saved when the local database has an assistant video whose file name matches the
 * video's id; getView hides the download icon for flagged videos. onClick dispatches on view id.
 * Selecting highlights one cell directly in the grid. Playing opens the player for a local file or
 * starts a download, and the download icon starts a download for the member. Progress is reported
 * through the public updateChildView(GridView, ...) overload as a percent, where 200 marks a
 * finished download and triggers playback or a saved toast.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.helper.AssistantVideoDownloadManager;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 助理视频数据适配器
 * 
 */
public class UAiAssistantVideoAdapter extends UAiBaseAdapter implements View.OnClickListener {

    private Context mContext;
    
    private LayoutInflater mLayoutInflater;
    
    private ArrayList<VideoEntity> mVideoList;
    
    /**
     * Local downloads for this assistant, read from the database in the constructor. The field
     * stays null when no assistant with mUAiId is stored, and setVideoList then leaves every
     * video's flag as it was.
     */
    private ArrayList<AssistantVideoEntity> mAssistantVideos;

    /**
     * Used to look up the assistant in the database and to build the cached thumbnail path; play
     * and download paths use mMember's uai id instead.
     */
    private String mUAiId;

    /**
     * Position of the highlighted cell, or -1 for none; a photo click in onClick updates it, and
     * getView redraws the highlight from it.
     */
    private int mCheckedItemPosition = -1;

    /**
     * Lets updateChildView(int) reach the on-screen cell for a position and clear its highlight
     * without a full redraw.
     */
    private GridView mGridView;
    //是否为选取视频模式
    private boolean isChoiceMode;
    
    private OnItemDeleteListener mItemDeleteListener;
    
    /**
     * Only setEditMode changes it, and that call also sets choice mode to the opposite value.
     */
    private boolean isEditMode;
    
    /**
     * Its uai id builds every local video path in onClick and updateChildView, and the download
     * icon hands it to the download manager.
     */
    private MemberEntity mMember;
    

    public UAiAssistantVideoAdapter(Context context, ArrayList<VideoEntity> videoList, String uaiId,
            GridView gridView, boolean isChoiceMode, MemberEntity member) {
        this.mContext = context;
        this.mUAiId = uaiId;
        mLayoutInflater = LayoutInflater.from(context);
        mGridView = gridView;
        this.isChoiceMode = isChoiceMode;
        
        mMember = member;
        //获取本地的助理已下载的视频
        AssistantEntity assistant = UAiAssistantDao.getAssistantByUaiId(mUAiId);
        if(assistant != null && assistant.getId() != null){
            mAssistantVideos = UAiAssistantVideoDao.findVideoByAssistant(assistant.getId());
        }
        setVideoList(videoList);
    }
    
    public ArrayList<VideoEntity> getVideoList() {
        return mVideoList;
    }

    /**
     * Keeps the caller's list, and a null list becomes an empty one. Flags are recomputed only
     * when both lists are non-empty; otherwise each entity keeps the flag it already had.
     */
    public void setVideoList(ArrayList<VideoEntity> videoList) {
        this.mVideoList = videoList;
        if (mVideoList == null) {
            mVideoList = new ArrayList<VideoEntity>(0);
        }
        
        //标记已经下载好的视频
        if(mAssistantVideos != null && !mAssistantVideos.isEmpty() && 
                mVideoList != null && !mVideoList.isEmpty()){
            for(VideoEntity entity : mVideoList){
                int index = getAssistantVideoIndexById(entity.getId());
                // A video counts as downloaded when a local assistant video has its file name
                // (video_<id>.mp4).
                entity.setAssistantDown(index>=0);
            }
        }
    }
    
    /**
     * After this call exactly one mode is on: edit mode shows delete icons, and choice mode wires
     * the photo for selection.
     */
    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
        this.isChoiceMode = !isEdit;
    }
    
    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the VideoEntity; the entities are reached through
        // getVideoList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return mVideoList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.uai_assistant_video_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.video_adapter_item_photo_iv);
            viewHolder.shadeView = (ImageView) convertView.findViewById(R.id.video_adapter_item_shade_iv);
            viewHolder.playView = (ImageView) convertView.findViewById(R.id.video_adapter_item_play_iv);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.video_adapter_item_select_iv);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.video_adapter_item_delete_iv);
            viewHolder.downView = (ImageView) convertView.findViewById(R.id.video_adapter_item_down_iv);
            viewHolder.progressBarView = (ProgressBar) convertView.findViewById(R.id.load_progress_pb);
            viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.load_progress_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.downView.setVisibility(View.VISIBLE);
        // The highlight is redrawn from mCheckedItemPosition on each bind, so a recycled cell
        // drops a stale highlight and the selected cell gets it back after scrolling.
        if (mCheckedItemPosition == position) {
            viewHolder.shadeView.setBackgroundColor(Color.parseColor("#995dd29d"));
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shadeView.setBackgroundDrawable(null);
            viewHolder.selectView.setVisibility(View.GONE);
        }

        VideoEntity videoEntity = mVideoList.get(position);
        // The thumbnail is requested only when a picture URL exists. The local path from UAiCache
        // and the remote URL (a fixed server prefix plus picUrl) are both passed to
        // setImageDrawable along with the video id.
        if (StringUtil.isNotBlank(videoEntity.getPicUrl())) {
            String fullPath = UAiCache.getVideoPicPath(mUAiId, videoEntity.getId(), videoEntity.getPicName());
            setImageDrawable(viewHolder.photoView, fullPath, String.format("%s%s", "http://s1.videoserver.example/social",videoEntity.getPicUrl()) , videoEntity.getId(),"video");
        }

        // Avatar clicks are wired only in choice mode. In other modes the listener is cleared.
        if (isChoiceMode) {
            viewHolder.photoView.setTag(position);
            viewHolder.photoView.setTag(R.id.tag_first, viewHolder);
            viewHolder.photoView.setOnClickListener(this);

        } else {
            viewHolder.photoView.setOnClickListener(null);
        }
        
        // Play and download icons are wired in every mode. Play also carries the holder, so
        // onClick can show the progress views on this cell.
        viewHolder.playView.setTag(position);
        viewHolder.playView.setTag(R.id.tag_first, viewHolder);
        viewHolder.playView.setOnClickListener(this);
        
        viewHolder.downView.setTag(position);
        viewHolder.downView.setOnClickListener(this);
        
        //显示在下载或者下载 的进度
        int status = videoEntity.isDowning() ? View.VISIBLE : View.GONE;
        viewHolder.progressBarView.setVisibility(status);//视频下载进度条
        viewHolder.progressTextView.setVisibility(status);//视频下载百分比
        viewHolder.downView.setVisibility(videoEntity.isAssistantDown() ? View.GONE : View.VISIBLE);//点击下载
        
        if(isEditMode){
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(this);
        }else{
            viewHolder.deleteView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_adapter_item_photo_iv:
                // 点中相应的视频
                if (mCheckedItemPosition >= 0) {
                    updateChildView(mCheckedItemPosition);
                }

                ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
                holder.shadeView.setBackgroundColor(Color.parseColor("#995dd29d"));
                holder.selectView.setVisibility(View.VISIBLE);
                int position = (Integer) v.getTag();
                mCheckedItemPosition = position;
                break;
                
            case R.id.video_adapter_item_delete_iv:
                // The adapter does not remove the item itself; removal is left to the listener,
                // which receives the position.
                if(mItemDeleteListener != null){
                    int pos = (Integer)v.getTag();
                    mItemDeleteListener.delete(pos);
                }
                break;
                
            case R.id.video_adapter_item_play_iv:
                int pos = (Integer) v.getTag();
                VideoEntity videoEntity = mVideoList.get(pos);
                // The path is built from the member's uai id, and a file already at that path
                // plays at once.
                String path = videoEntity.getVideoAssistantPath(mMember.getUaiId());
                
                if(new File(path).exists()){
                    Intent intent = new Intent(mContext,UAiVideoFloatPlayerActivity.class);
                    intent.putExtra("intent_key_video_path", path);
                    mContext.startActivity(intent);
                    
                }else if (StringUtil.isNotBlank(videoEntity.getVideoUrl()) && videoEntity.getId() > 0) {
                    ViewHolder holder2 = (ViewHolder) v.getTag(R.id.tag_first);
                    holder2.progressBarView.setVisibility(View.VISIBLE);
                    holder2.progressTextView.setVisibility(View.VISIBLE);
                    // 下文件
                    AssistantVideoDownloadManager.downNewFile(mContext, videoEntity, null, path);
                }
                
                break;
                
            // Unlike play, this passes mMember to the download manager and does not show progress
            // views itself; they appear as updateChildView reports progress.
            case R.id.video_adapter_item_down_iv:
                int p = (Integer) v.getTag();
                VideoEntity videoEn = mVideoList.get(p);
                AssistantVideoDownloadManager.downNewFile(mContext, videoEn, mMember, videoEn.getVideoAssistantPath(mMember.getUaiId()));
                break;
        }
        
    }

    /**
     * Falls back to 0 when nothing is selected, so a caller cannot tell no selection from the
     * first item.
     */
    public int getSelectedItemPosition() {
        return mCheckedItemPosition < 0 ? 0 : mCheckedItemPosition;

    }

    /**
     * Example: with first visible position 6 and itemIndex 8, child 2 is cleared. An off-screen
     * index needs no work, because getView redraws it from mCheckedItemPosition when it scrolls
     * in.
     */
    public void updateChildView(int itemIndex) {
        int visiblePosition = mGridView.getFirstVisiblePosition();
        if (itemIndex - visiblePosition >= 0 && itemIndex - visiblePosition < mGridView.getChildCount()) {
            View view = mGridView.getChildAt(itemIndex - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.shadeView.setBackgroundDrawable(null);

            holder.selectView.setVisibility(View.GONE);
           
            holder.shadeView.invalidate();
            holder.selectView.invalidate();
        }
    }

    // 设置下载进度显示
    public void updateChildView(GridView gv, long videoId,int percent, boolean isPlay) {
        // A video not in the list gives -1, and then nothing is changed.
        int  itemIndex = getIndexById(videoId);
        Logging.info(TAG,"wxn----item index = "+itemIndex);
        if(itemIndex >= 0){
            // The entity is updated before the view lookup, so getView shows the right state even
            // for an off-screen cell. Any percent below 100 marks the video as downloading. When
            // the download was not started by play, the video is flagged as saved right away, so
            // the download icon hides on the next bind.
            mVideoList.get(itemIndex).setDowning(percent<100);
            if(!isPlay){
                mVideoList.get(itemIndex).setAssistantDown(true);
            }
            
            // Only the cell on screen is touched; e.g. first visible 4 and itemIndex 7 updates
            // child 3. getChildAt returns null past the visible children, which the check below
            // handles.
            int visiblePosition = gv.getFirstVisiblePosition();
            if (itemIndex - visiblePosition >= 0 && itemIndex < mVideoList.size()) {
                View view = gv.getChildAt(itemIndex - visiblePosition);
                
                Logging.info(TAG,"wxn-------percent="+percent +"-"+(view!=null && view.getTag()!=null && (view.getTag() instanceof ViewHolder)));
                if (view != null && view.getTag() != null && (view.getTag() instanceof ViewHolder)) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        // Below 100 the cell shows the percent, e.g. 45 shows 45%. 100 and above
                        // hide the progress views, and only exactly 200 finishes with playback or
                        // a toast.
                        if (percent < 100) {
                            holder.progressBarView.setVisibility(View.VISIBLE);
                            holder.progressTextView.setVisibility(View.VISIBLE);
                            holder.progressTextView.setText(percent+"%");
                        }else {
                            holder.progressBarView.setVisibility(View.GONE);
                            holder.progressTextView.setVisibility(View.GONE);
                            view.invalidate();
                            view.postInvalidate();
                            holder.progressBarView.invalidate();
                            holder.progressBarView.postInvalidate();
                            if(percent == 200){
                                if(isPlay){
                                    //点击播放视频时直接跳转到播放界面
                                    int pos = (Integer) holder.playView.getTag();
                                    Intent intent = new Intent(mContext,UAiVideoFloatPlayerActivity.class);
                                    intent.putExtra("intent_key_video_path",mVideoList.get(pos).getVideoAssistantPath(mMember.getUaiId()));
                                    mContext.startActivity(intent);
                                }else{
                                    //只点击下载时不进行跳转，提示已下载并影藏下载图像
                                    showToast(mContext, "助理已保存");
                                    holder.downView.setVisibility(View.GONE);
                                }
                                // Redraws every cell so each one rebinds from its entity's saved
                                // and downloading flags.
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Scans the list and returns the first index whose id equals videoId, or -1 for no match or an
     * empty list.
     */
    private int getIndexById(long videoId){
        if(mVideoList != null && !mVideoList.isEmpty()){
            for(int index = 0;index < mVideoList.size();index++){
                VideoEntity entity = mVideoList.get(index);
                if(entity.getId() == videoId){
                    return index;
                }
            }
        }
        return -1;
    }
    
    /**
     * Finds the local assistant video saved from this server video by its file name; -1 when there
     * is no match or no local list.
     */
    private int getAssistantVideoIndexById(long videoId){
        // For videoId 42, each local entry's path is compared with video_42.mp4 through
        // StringUtil.equals, and the first match wins.
        if(mAssistantVideos != null && !mAssistantVideos.isEmpty()){
            for(int index = 0;index < mAssistantVideos.size();index++){
                AssistantVideoEntity entity = mAssistantVideos.get(index);
                if(StringUtil.equals(entity.getVideoPath(), String.format("video_%s.mp4", videoId))){
                    return index;
                }
            }
        }
        return -1;
    }
    
    /**
     * Stored as each cell's tag; onClick and both updateChildView overloads read it back from
     * views to change one cell without a full redraw.
     */
    static class ViewHolder {
        public ImageView photoView;

        public ImageView shadeView;

        public ImageView playView;

        public ImageView selectView;
        
        public ImageView deleteView;
        //视频下载进度条
        public ProgressBar progressBarView;
        //显示下载的百分比
        public TextView progressTextView;
        //视频下载
        public ImageView downView;

    }
    
    /**
     * Called from onClick with the position of the tapped delete icon, which is shown only in edit
     * mode.
     */
    public interface OnItemDeleteListener{
        public void delete(int index);
    }
    
    public void setOnItemDeleteListener(OnItemDeleteListener deteleListener){
        mItemDeleteListener = deteleListener;
    }

}
