/*
 * Feeds a list with video posts: each row shows a cover image, author details, counts, action
 * buttons, up to a few comment previews and a horizontal strip of footer avatars that loads
 * further pages as its last cell is drawn. The adapter itself is the click listener for every row
 * control, and it dispatches on the view id. Most actions first check login and then open another
 * activity. A tap on a cover plays the cached file inline in that row. When no cached file exists,
 * the adapter queues a download on a thread pool, and a main-thread Handler reports the result
 * back. Shared state ties these paths together: mViewHolder (the row last tapped), downTasks
 * (downloads in flight) and per-video flags such as load state, footer page index and the
 * pending-page guard.
 */
package com.zalrilin.alarmclock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiBaseActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiMemberOperationActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.activity.UAiVideoCommentActivity;
import com.zalrilin.alarmclock.activity.UAiVideoOperationActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.helper.AssistantVideoDownloadManager;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.pojo.VideoFooter;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiHorizontalListView;
import com.zalrilin.alarmclock.view.UAiSimpleImageButton;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoDownHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoFooterRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoPlayRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoDownResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoFooterResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Also receives the outcome of its own HTTP requests through requestSuccess and requestFailed,
 * because each request handler is given this adapter as its listener.
 */
public class UAiDynamicAdapter extends UAiBaseAdapter implements
		View.OnClickListener {

	/**
	 * Log tag used by the debug lines in the footer and download code.
	 */
	private String TAG = UAiDynamicAdapter.class.getSimpleName();

	/**
	 * Must be an Activity: several click branches cast it to start activities for a result.
	 */
	private Context context;

	/**
	 * Backing list for getCount, getItem and getView. Every tag, request and message carries a
	 * position that is an index into this list.
	 */
	private ArrayList<DynamicInfo> mDynamicInfos;
	private LayoutInflater mLayoutInflater;
	private String mType;

	/**
	 * Id of the member whose space this list shows, if any. gotoMemberSpace compares against it so
	 * the user is not sent into the space already open.
	 */
	private Long mMemberId;
	private String mMemberName;

	private int mPhotoSize;
	private ImageSpan mImageSpan;

	/*video*/
	private static int videoMemoMarginTop;
	/**
	 * One hidden controller, shared by every row; playVideo attaches it to whichever VideoView
	 * starts playing.
	 */
	private MediaController mMediaController;
	
	/**
	 * Loader for video covers, with the default video picture as its placeholder.
	 */
	private ImageLoader sImageLoader;
	/**
	 * Loader for avatars and present icons. FooterAdapter briefly switches its default image while
	 * loading present icons.
	 */
	private ImageLoader cImageLoader;

	public UAiDynamicAdapter(final Context context,
			ArrayList<DynamicInfo> dynamicInfos, String type) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		mDynamicInfos = dynamicInfos;
		// A null list is replaced with an empty one, so getCount and get never see null.
		if (mDynamicInfos == null) {
			mDynamicInfos = new ArrayList<DynamicInfo>();
		}
		mType = type;

		// Scales the assistant photo dimension by 0.6. For example, a 50 px dimension gives 30 px.
		mPhotoSize = (int) (context.getResources()
				.getDimension(R.dimen.uai_remind_edit_assistant_photo_size) * 0.6);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_clock);
		mImageSpan = new ImageSpan(context, bitmap);

		mMediaController = new MediaController(context);
		mMediaController.setVisibility(View.GONE);
		
		sImageLoader = new ImageLoader(context, R.drawable.default_video_pic);
		cImageLoader = new ImageLoader(context, R.drawable.default_photo);
		playNumber = context.getString(R.string.uai_time_play_number);
		
		// Converts 20 dp to pixels once. bindCommentView uses it as the memo top margin when a row
		// has no comments.
		videoMemoMarginTop = UAiBaseActivity.dip2px(context, 20);
	}

	public ArrayList<DynamicInfo> getDynamicInfos() {
		return mDynamicInfos;
	}

	/**
	 * Swaps the list reference only. Callers still need notifyDataSetChanged, and the positions
	 * held by pending requests or downloads then refer to the new list.
	 */
	public void setDynamicInfos(ArrayList<DynamicInfo> dynamicInfos) {
		this.mDynamicInfos = dynamicInfos;
		if (this.mDynamicInfos == null) {
			this.mDynamicInfos = new ArrayList<DynamicInfo>();
		}
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setMemberInfo(Long memberId, String nickName) {
		this.mMemberId = memberId;
		this.mMemberName = nickName;
	}

	@Override
	public int getCount() {
		return mDynamicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDynamicInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (itemView == null) {
			itemView = mLayoutInflater.inflate(R.layout.uai_space_item_layout,
					null);
			viewHolder = new ViewHolder();

			viewHolder.loverHeaderLayout = itemView
					.findViewById(R.id.lover_header_layout);
			viewHolder.optPhotoImageView = (ImageView) itemView
					.findViewById(R.id.avatar_iv);
			viewHolder.videoTitleTextView = (TextView) itemView
					.findViewById(R.id.space_video_title);
			viewHolder.viewCreateTimeTextView = (TextView) itemView
					.findViewById(R.id.space_video_create_time);
			viewHolder.videoPicImageView = (ImageView) itemView
					.findViewById(R.id.space_video_pic);
			viewHolder.videoPresentView = (UAiSimpleImageButton) itemView
					.findViewById(R.id.space_present_icon);
			viewHolder.videoDownView = (UAiSimpleImageButton) itemView
					.findViewById(R.id.space_down_icon);
			viewHolder.videoShareView = (UAiSimpleImageButton) itemView
					.findViewById(R.id.space_share_icon);
			viewHolder.footerAdapter = new FooterAdapter(context);
			viewHolder.footerHorizontalListView = (UAiHorizontalListView) itemView
					.findViewById(R.id.footer_gallery);
			viewHolder.videoProgressBar = (ProgressBar) itemView.findViewById(R.id.space_video_loading_pb);
			viewHolder.videoView = (VideoView) itemView.findViewById(R.id.uai_video_view);
			viewHolder.originatorPhotoView = (ImageView) itemView.findViewById(R.id.originator_avatar_iv);
			viewHolder.videoMemoTextView = (TextView) itemView.findViewById(R.id.love_video_memo_tv);
			viewHolder.videoAuthorNickNameTextView = (TextView) itemView.findViewById(R.id.love_video_author_name_tv);
			viewHolder.videoPublishTimeTextView = (TextView) itemView.findViewById(R.id.space_video_publish_time);
			viewHolder.videoAuthorCityTextView = (TextView) itemView.findViewById(R.id.space_video_city_tv);
			viewHolder.moreView = itemView.findViewById(R.id.space_more_iv);
			viewHolder.playNumber = (TextView) itemView.findViewById(R.id.space_video_play_number_tv);		
			viewHolder.commentIconView = (UAiSimpleImageButton) itemView.findViewById(R.id.space_video_comment);	
			viewHolder.commentListView = (LinearLayout) itemView.findViewById(R.id.video_comment_list);	

			// The holder travels on the view's tag so a recycled view can be rebound without
			// repeating the findViewById lookups.
			itemView.setTag(viewHolder);
			
			// Holders are added only when a row is inflated, so the list grows with the number of
			// row views created, not with the data.
			mViewHolders.add(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}
		
		// A recycled row may still be playing the video of its previous position, so playback is
		// stopped and the player is hidden before the cover is shown again.
		if (viewHolder.videoView.isPlaying()) {
			viewHolder.videoView.stopPlayback();
		}
		viewHolder.videoView.setVisibility(View.GONE);

		final DynamicInfo dynamicInfo = mDynamicInfos.get(position);
		final MemberEntity member = dynamicInfo.getMember();
		final VideoEntity video = dynamicInfo.getVideo();

		// Shows the originator avatar when the video has an avatar URL, and the default photo
		// otherwise.
		if (video != null && StringUtil.isNotBlank(video.getAvatarUrl())) {
			cImageLoader.displayImage(
					video.getAvatarUrl(), viewHolder.originatorPhotoView, true);
		} else {
			viewHolder.originatorPhotoView.setImageResource(R.drawable.default_photo);
		}
		// The cover URL is built by putting a fixed host prefix in front of the video's relative
		// picture path.
		sImageLoader.displayImage("http://s1.videohost.example/social" + video.getPicUrl(), viewHolder.videoPicImageView);
		
		//评论
		viewHolder.commentIconView.setTag(position);
		viewHolder.commentIconView.setOnClickListener(this);

		// Log type "A7" marks a post another member shared. Only that case shows the sharer
		// header, with the sharer avatar, a title naming the video's author in green, and the
		// share time.
		if (StringUtil.equals(dynamicInfo.getLogType(), "A7")) {
			viewHolder.loverHeaderLayout.setVisibility(View.VISIBLE);
			cImageLoader.displayImage(
					member.getAvatarUrl(), viewHolder.optPhotoImageView, true);

			String title = String.format(
					"分享了 <font color=\"#2bbe4a\">%s</font> 的有爱视频",
					video.getNickName());
			viewHolder.videoTitleTextView.setText(Html.fromHtml(title));
			viewHolder.viewCreateTimeTextView.setText(DateUtil
					.getDisplayTimeForDynamic(video.getCreate_time()));
			viewHolder.videoPublishTimeTextView.setText(DateUtil
					.getDisplayTimeForDynamic(video.getVideo_create_time()));
			
			viewHolder.optPhotoImageView.setTag(position);
			viewHolder.optPhotoImageView.setOnClickListener(this);
		} else {
			viewHolder.loverHeaderLayout.setVisibility(View.GONE);
			viewHolder.videoPublishTimeTextView.setText(DateUtil
					.getDisplayTimeForDynamic(video.getVideo_create_time()));
		}
		// Hides the publish-time line whenever the date formatter returned blank text.
		viewHolder.videoPublishTimeTextView.setVisibility(StringUtil
				.isBlank(viewHolder.videoPublishTimeTextView.getText()
						.toString()) ? View.GONE : View.VISIBLE);
		viewHolder.videoAuthorCityTextView.setText(video.getCity());
		// Shows the present count when it is positive, and a fixed label when it is zero or below.
		viewHolder.videoPresentView.setText(video.getGoodNumber() > 0 ? String.valueOf(video.getGoodNumber()) : "礼物");
		viewHolder.videoAuthorNickNameTextView.setText(video.getNickName() + "：");
		viewHolder.videoMemoTextView.setText(video.getVideoMemo());
		// The cover, the player and the save button each carry two tags: the row position and,
		// under tag_first, the holder. onClick needs the holder to reach the progress bar and
		// VideoView of that same row.
		viewHolder.videoPicImageView.setTag(position);
		viewHolder.videoPicImageView.setTag(R.id.tag_first, viewHolder);
		viewHolder.videoPicImageView.setOnClickListener(this);
		
		viewHolder.videoView.setTag(position);
		viewHolder.videoView.setTag(R.id.tag_first, viewHolder);
		viewHolder.videoView.setOnClickListener(this);

		viewHolder.videoDownView.setTag(position);
		viewHolder.videoDownView.setTag(R.id.tag_first, viewHolder);
		viewHolder.videoDownView.setOnClickListener(this);

		viewHolder.videoShareView.setTag(position);
		viewHolder.videoShareView.setOnClickListener(this);
		
		viewHolder.originatorPhotoView.setTag(position);
		viewHolder.originatorPhotoView.setOnClickListener(this);
		
		viewHolder.moreView.setTag(position);
		viewHolder.moreView.setOnClickListener(this);
		
		viewHolder.videoPresentView.setTag(position);
		viewHolder.videoPresentView.setOnClickListener(this);
		
		// playNumber is a format string from resources, and the video's play count fills it in.
		viewHolder.playNumber.setText(String.format(playNumber, video.getPlayTime()));
		// The save button gets a count only when it is positive. A recycled row otherwise keeps
		// the text it had before.
		if (video.getDownloadTime() > 0) {
			viewHolder.videoDownView.setText(video.getDownloadTime() + "");
		}
		
		// Selection 0 means the footer strip is refreshed in place, not scrolled.
		bindFooterView(viewHolder, dynamicInfo, position, 0);
		
		bindCommentView(viewHolder, video, position);
		
		// Load state 1 is set while a download is in flight, so the spinner shows again when a row
		// is redrawn during a download.
		if(video.getLoadState() == 1){
			viewHolder.videoProgressBar.setVisibility(View.VISIBLE);
		}else{
			viewHolder.videoProgressBar.setVisibility(View.GONE);
		}
		
		// Clears any click listener on the row itself, so taps are handled only by its child
		// views.
		itemView.setOnClickListener(null);

		return itemView;
	}
	
	/**
	 * Rebuilds the comment area from scratch on every bind. If the video has comments, it adds a
	 * "view all N comments" link that goes through onClick like the comment icon, then one
	 * TextView per comment. Author and memo margins shrink to 6 px when comments show, and use
	 * videoMemoMarginTop otherwise.
	 */
	private void bindCommentView(ViewHolder viewHolder, VideoEntity video, int position){
		RelativeLayout.LayoutParams authorParams = (RelativeLayout.LayoutParams) viewHolder.videoAuthorNickNameTextView.getLayoutParams();
		RelativeLayout.LayoutParams memoParams = (RelativeLayout.LayoutParams) viewHolder.videoMemoTextView.getLayoutParams();
		// Comment views are created per bind, so earlier children must go or a recycled row would
		// pile them up.
		viewHolder.commentListView.removeAllViews();
		ArrayList<VideoComment> comments = video.getComments();
		if (comments != null && !comments.isEmpty()) {
			TextView commentMoreView = new TextView(context);
			commentMoreView.setText(String.format("查看所有%s条评论", video.getCommentNumber()));
			commentMoreView.setTextColor(Color.parseColor("#71C671"));
			commentMoreView.setTextSize(13);
			// The shared id lets onClick treat this link exactly like the comment icon.
			commentMoreView.setId(R.id.video_comment_id);
			commentMoreView.setTag(position);
			commentMoreView.setOnClickListener(this);
			viewHolder.commentListView.addView(commentMoreView);

			for (VideoComment comment : comments) {
				TextView commentView = new TextView(context);
				String commentStrFormat = null;
				// Reply comments fill replyMessage with five arguments: author id and name, reply
				// target id and name, content. Plain comments fill commentMessage with three:
				// author id and name, content. Names and content are HTML-escaped before
				// formatting.
				if (comment.isReplayComment()) {
					commentStrFormat = String.format(replyMessage, comment.getMemberId(), escapeHtml(comment.getNickName()), comment.getReplyUserID(), escapeHtml(comment.getReplyName()), escapeHtml(comment.getContent()));
				}else{
					commentStrFormat = String.format(commentMessage, comment.getMemberId(), escapeHtml(comment.getNickName()), escapeHtml(comment.getContent()));
				}
				commentView.setText(Html.fromHtml(commentStrFormat));
				commentView.setTextSize(12);
				commentView.setMaxLines(3);
				commentView.setPadding(4, 8, 4, 8);
				// UAiNoLineClickSpan.onClick reads the comment back from this tag to find whom to
				// open.
				commentView.setTag(comment);
				commentView.setMovementMethod(LinkMovementMethod.getInstance());
				// After setText with LinkMovementMethod the stored text is spannable, so
				// Html.fromHtml's URL spans can be read from it.
				CharSequence text = commentView.getText();
				int end = commentStrFormat.length();  
				Spannable sp   = (Spannable) text;     
	            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// Copies the text, drops all spans, and adds one UAiNoLineClickSpan per URL span
				// at the same range. The index i records which anchor was tapped: 0 is the author
				// and, in a reply, 1 is the reply target.
				SpannableStringBuilder style = new SpannableStringBuilder(text);  
	            style.clearSpans();
	            // replace the link spans with clickable spans drawn without underline
	            for(int i=0;i<urls.length; i++) {
	                UAiNoLineClickSpan noLine = new UAiNoLineClickSpan(urls[i].getURL() , i);  
	                style.setSpan(noLine, sp.getSpanStart(urls[i]),  
	                        sp.getSpanEnd(urls[i]),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	            commentView.setText(style);
				// This later call wins over setMaxLines(3), so each comment shows at most two
				// lines.
				commentView.setMaxLines(2);
				viewHolder.commentListView.addView(commentView);
			}
			
			authorParams.topMargin = 6;
			memoParams.topMargin = 6;
		}else{
			authorParams.topMargin = videoMemoMarginTop;
			memoParams.topMargin = videoMemoMarginTop;
		}
	}
	/**
	 * Keeps null as null and HTML-encodes anything else, so names or content cannot add tags to
	 * the formatted markup.
	 */
	private static String escapeHtml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Cached child views of one footer cell in the horizontal strip.
	 */
	class FooterViewHolder {
		public ImageView photoView;
		public ImageView borderView;
		public ImageView loveIconView;
	}
	
	
	/**
	 * Shows the footer strip (its parent view) only when the video has footers. A selection above
	 * zero scrolls to that index, which is the first footer of a newly appended page. For example,
	 * with 20 footers and 20 more appended, selction is 20. Zero only notifies the adapter.
	 */
	private void bindFooterView(ViewHolder viewHolder, final DynamicInfo dynamicInfo, int position, int selction){
		VideoEntity video = dynamicInfo.getVideo();
		ArrayList<VideoFooter> footers = video.getFooters();
		if(footers != null && !footers.isEmpty()){
			((View)viewHolder.footerHorizontalListView.getParent()).setVisibility(View.VISIBLE);
			viewHolder.footerHorizontalListView.setTag(position);
			// The strip's tag holds the row position; mFooterItemClickListener reads it to find
			// the post.
			viewHolder.footerHorizontalListView.setOnItemClickListener(mFooterItemClickListener);
			// setFooters keeps the video's own list when it is not empty, so footers appended to
			// that list later appear in the same adapter.
			viewHolder.footerAdapter.setFooters(footers);
			viewHolder.footerAdapter.setData(viewHolder, video, position);
			viewHolder.footerHorizontalListView.setAdapter(viewHolder.footerAdapter);
			if(selction == 0){
				viewHolder.footerAdapter.notifyDataSetChanged();
			}else{
				viewHolder.footerHorizontalListView.setSelection(selction);
			}
		}else{
			((View)viewHolder.footerHorizontalListView.getParent()).setVisibility(View.GONE);
		}
	}
	
	/**
	 * One per row holder. Besides listing footers, it remembers the row, video and position it was
	 * last bound to, so drawing the last cell can ask for the next page for that row.
	 */
	private class FooterAdapter extends BaseAdapter {

		private ArrayList<VideoFooter> footers;
		
		private ViewHolder dynamicViewHolder;
		private VideoEntity dynamicVideo;
		private int dynamicPosition;
		
		/**
		 * The context argument is not used; images go through the outer adapter's loader.
		 */
		public FooterAdapter(Context context) {
		}
		
		public void setFooters(ArrayList<VideoFooter> footers){
			this.footers = footers;
			// Null or empty input becomes a fresh empty list, so getCount can always call size.
			if(this.footers == null || this.footers.isEmpty()){
				this.footers = new ArrayList<VideoFooter>(0);
			}
		}
		
		public void setData(ViewHolder viewHolder, VideoEntity video, int position){
			this.dynamicViewHolder = viewHolder;
			this.dynamicVideo = video;
			this.dynamicPosition = position;
		}
		
		@Override
		public int getCount() {
			return  footers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the footer. Click handling looks footers up through the
			// video instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FooterViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.uai_footer_layout, null);
				viewHolder = new FooterViewHolder();
				viewHolder.photoView = (ImageView)convertView.findViewById(R.id.avatar_iv);
				viewHolder.borderView = (ImageView)convertView.findViewById(R.id.avatar_border);
				viewHolder.loveIconView = (ImageView)convertView.findViewById(R.id.love_iv);
				viewHolder.loveIconView.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (FooterViewHolder) convertView.getTag();
			}
			
			VideoFooter footer = footers.get(position);
			// Only an avatar value containing "http" is loaded. Anything else clears the image and
			// shows the default photo as the background.
			if(StringUtil.contains(footer.getAvatarUrl(), "http")){
				cImageLoader.displayImage(
					footer.getAvatarUrl(), viewHolder.photoView, true);
			}else{
				viewHolder.photoView.setImageDrawable(null);
				viewHolder.photoView.setBackgroundResource(R.drawable.default_photo);
			}
			if (StringUtil.isNotBlank(footer.getPresentPicUrl())) {
				// The loader is shared with avatars, so its default is set to 0 for the present
				// icon and put back to the default photo right after.
				cImageLoader.setDefault(0);
				cImageLoader.displayImage(footer.getFullPresentPicUrl(),
						viewHolder.loveIconView);
				cImageLoader.setDefault(R.drawable.default_photo);
			}
			// The fixed id and the footer tag let onClick's member_avatar_iv branch open this
			// footer's member.
			viewHolder.photoView.setId(R.id.member_avatar_iv);
			viewHolder.photoView.setTag(footer);
			
			// Drawing the last footer cell requests the next page while the video reports more
			// footers and no footer page is awaited.
			if(dynamicVideo != null && dynamicVideo.isHasMoreFooter() && !dynamicVideo.isLoadMoreFooter() && position == getCount() - 1){
				// The flag is set before the request goes out, so redrawing the last cell cannot
				// send a second request for the same page. requestFailed and requestSuccess clear
				// it.
				dynamicVideo.setLoadMoreFooter(true);
				requestVideoFooter(dynamicViewHolder, dynamicVideo.getId(), dynamicVideo.getPageIndex(), dynamicPosition);
			}

			return convertView;
		}

	}

	/**
	 * Format for a plain comment: a green author link whose href is the member id, followed by the
	 * content.
	 */
	private final String commentMessage = "<font color=\"#2bbe4a\"><a href=\"%s\" >%s：</a></font>%s";
	/**
	 * Format for a reply: the author link, a reply word, the reply target link, then the content.
	 */
	private final String replyMessage = "<font color=\"#2bbe4a\"><a href=\"%s\" >%s</a></font> 回复 <font color=\"#2bbe4a\"><a href=\"%s\" >%s：</a></font>%s";
	
	private ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#24b045"));
	
	/**
	 * Link span for comment names: green and without underline. A tap opens a member space instead
	 * of following the href.
	 */
	private class UAiNoLineClickSpan extends ClickableSpan {  
		   
        private String mUrl;
        
        private int position;
        public UAiNoLineClickSpan(String url, int position) {
            mUrl = url;
            this.position  =position;
        }  
   
        @Override  
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#27b144"));
            ds.setUnderlineText(false);  
        }
   
        @Override  
        public void onClick(View widget) { 
            // A user who is not logged in is sent to login. Otherwise the VideoComment on the
            // widget's tag decides the target: any span after the first in a reply opens the reply
            // target, and every other span opens the comment author.
            if (!isLogin(context)) {
            	context.startActivity(new Intent(context, UAiLoginActivity.class));
			}else{
				Object tag = widget.getTag();
				if (tag != null && tag instanceof VideoComment) {
					VideoComment comment = (VideoComment) tag;
					if (position > 0 && comment.isReplayComment()) {
						gotoMemberSpace(comment.getReplyUserID(), comment.getReplyName(), "", comment.getReplyAvatarUrl());
					}else{
						gotoMemberSpace(comment.getMemberId(), comment.getNickName(), comment.getUaiId(), comment.getAvatarUrl());
					}
				}
			}
        }
    }  
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_comment_id || v.getId() == R.id.space_video_comment || v.getId() == R.id.space_present_icon || v.getId() == R.id.space_down_icon || v.getId() == R.id.space_share_icon
				|| v.getId() == R.id.space_more_iv || v.getId() == R.id.originator_avatar_iv || v.getId() == R.id.member_avatar_iv) {
			if (!isLogin(context)) {
				context.startActivity(new Intent(context, UAiLoginActivity.class));
				return;
			}
		}
		switch (v.getId()) {
		case R.id.video_comment_id:
		case R.id.space_video_comment:
			int position = (Integer)v.getTag();
			// Opens the comment screen for this video and its owner, and passes the row position
			// back through the result.
			DynamicInfo dynamicInfo = mDynamicInfos.get(position);
			Intent itn = new Intent(context, UAiVideoCommentActivity.class);
			itn.putExtra("intent_action_video_id",
					dynamicInfo.getVideo().getId());
			itn.putExtra("intent_action_key_friend_id",
					dynamicInfo.getVideo().getMemberId());
			itn.putExtra("intent_action_key_position", position);
			((Activity) context).startActivityForResult(itn,
					10122);
			break;
		case R.id.avatar_iv:
			if (v.getTag() != null && v.getTag() instanceof Integer) {
					position = (Integer)v.getTag();
					MemberEntity member = mDynamicInfos.get(position).getMember();
					gotoMemberSpace(member.getId(), member.getNickName(), member.getUaiId(), member.getAvatarUrl());
			}
			break;
		case R.id.space_video_pic:
		case R.id.uai_video_view:
			// Pauses any other row that is playing, then makes this row the current one. A second
			// tap on a playing row only pauses it. Otherwise the play count is reported once
			// (hasRequestPlay is set only after a successful answer), and the cached file is
			// played, or downloaded when the network is up.
			position = (Integer)v.getTag();
			stopPrev(position);
			dynamicInfo = mDynamicInfos.get(position);
			mViewHolder = (ViewHolder)v.getTag(R.id.tag_first);
			if(mViewHolder.videoView.isPlaying()){
				mViewHolder.videoView.pause();
				break;
			}
			VideoEntity video = dynamicInfo.getVideo();
			if(!video.isHasRequestPlay()){
				requestVideoPlay(video.getId(), dynamicInfo.getMember().getId(), position);
			}
			String videoPath = UAiCache.getVideoPath(video.getUaiId(),video.getId(), video.getVideoName());
			if (new File(videoPath).exists()) {
				// A duration of zero or less means no source is prepared yet, so the path is set
				// first. A paused video is only resumed by start.
				if(mViewHolder.videoView.getDuration() <= 0){
					playVideo(videoPath);
				}
				mViewHolder.videoView.start();
			}else if (NetworkHelper.isConnectedNetwork(context)) {
				// Marks the video as loading before the download queues, so a redraw of the row
				// keeps the spinner.
				video.setLoadState(1);
				mViewHolder.videoProgressBar.setVisibility(View.VISIBLE);
				download(video);
			} else {
				showToast(context, "没有网络");
			}
			break;
		case R.id.originator_avatar_iv:
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				position = (Integer)v.getTag();
				video = mDynamicInfos.get(position).getVideo();
				gotoMemberSpace(video.getMemberId(), video.getNickName(), video.getUaiId(), video.getAvatarUrl());
			}
			break;
		case R.id.space_present_icon:
            // Opens the present screen for this video's owner with present type "2".
            position = (Integer)v.getTag();
			dynamicInfo = mDynamicInfos.get(position);
			video = dynamicInfo.getVideo();
			Intent intent = new Intent(context, UAiPresentActivity.class);
			intent.putExtra("key_present_type",
					"2");
			intent.putExtra("intent_action_key_friend_id",
					video.getMemberId());
			intent.putExtra("intent_action_key_friend_name",
					video.getNickName());
			intent.putExtra("intent_action_video_id",
					video.getId());
			((Activity) context).startActivityForResult(intent,
					10121);
			break;
		case R.id.space_down_icon:
			position = (Integer)v.getTag();
			mViewHolder = (ViewHolder)v.getTag(R.id.tag_first);
			// Reports the save to the server, then starts a local copy only when the DAO finds no
			// stored video under the file name "video_<id>.mp4".
			requestDownVideoRequest(position);
			video = mDynamicInfos.get(position).getVideo();
			if(UAiAssistantVideoDao.findVideoIdByPath(String.format("video_%s.mp4", video.getId())) == 0){
				downloadVideo(mViewHolder, video);
			}
			MobclickAgent.onEvent(context, "总视频保存数");
			break;
		case R.id.member_avatar_iv:
			if (v.getTag() != null && v.getTag() instanceof VideoFooter) {
				VideoFooter footer = (VideoFooter)v.getTag();
				gotoMemberSpace(footer.getMemberId(), footer.getNickName(), footer.getUaiId(), footer.getAvatarUrl());
			}
			break;
		case R.id.space_share_icon:
		case R.id.space_more_iv:
			position = (Integer) v.getTag();
			dynamicInfo = mDynamicInfos.get(position);
			video = dynamicInfo.getVideo();

			// The post counts as the current user's only when a user id is cached and it equals
			// the post member's id.
			boolean isCurrentUser = UAiCache.current_user_id != null
					&& dynamicInfo.getMember().getId().longValue() == UAiCache.current_user_id
							.longValue();

			// Starts with the video screen and switches to the member screen for another user's
			// post. A share tap always goes back to the video screen.
			intent = new Intent(context, UAiVideoOperationActivity.class);
			if (!isCurrentUser) {
				intent = new Intent(context, UAiMemberOperationActivity.class);
			}
			intent.putExtra("intent_action_key_friend_id",
					video.getMemberId());
			intent.putExtra("intent_action_key_friend_name",
					video.getNickName());
			intent.putExtra("intent_action_video_id",
					video.getId());
			intent.putExtra("key_video_pic_url",
					video.getPicUrl());
			intent.putExtra("key_video_share_url",
					video.getShareVideoURL());
			
			intent.putExtra("key_video_nick_name",
					video.getNickName());

			if (v.getId() == R.id.space_share_icon) {
				intent.setClass(context, UAiVideoOperationActivity.class);
				intent.putExtra("intent_action_key_opt_type",
						"share_video");
			} else {
				// On the more button, the owner gets delete_log for a shared "A7" post and
				// delete_video otherwise. Anyone else gets type_report_member.
				if (isCurrentUser) {
					if(StringUtil.equals(dynamicInfo.getLogType(), "A7")){
						intent.putExtra("intent_action_key_opt_type",
								"delete_log");
					}else{
						intent.putExtra("intent_action_key_opt_type",
								"delete_video");
					}
				} else {
					intent.putExtra("intent_action_key_opt_type",
							"type_report_member");
				}
			}

			((Activity) context).startActivityForResult(intent,
					10120);
			break;
		}

	}
	
	private AdapterView.OnItemClickListener mFooterItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The strip's tag gives the post position. The footer index is bounds-checked against
			// the video's current footer list before it is used.
			if (!isLogin(context)) {
				context.startActivity(new Intent(context, UAiLoginActivity.class));
			} else {
				Object tag = parent.getTag();
				if(tag != null && tag instanceof Integer){
					int dynamicPosition = (Integer)tag;
					int footerPosition = position;
					DynamicInfo dynamicInfo = mDynamicInfos.get(dynamicPosition);
					VideoEntity video = dynamicInfo.getVideo();
					if (video != null && video.getFooters() != null
							&& video.getFooters().size() > footerPosition) {
						VideoFooter footer = dynamicInfo.getVideo()
								.getFooters().get(footerPosition);
						gotoMemberSpace(footer.getMemberId(), footer.getNickName(), footer.getUaiId(), footer.getAvatarUrl());
					}
				}
			}
		}
	};
	
	/**
	 * When memberId equals the space owner's id, shows a toast instead of opening the same space
	 * again. Either id being null always opens the friend space activity.
	 */
	private void gotoMemberSpace(Long memberId, String memberNickName, String uaiId, String avatarUrl){
		if(mMemberId != null && memberId != null && mMemberId.longValue() == memberId.longValue()){
			showToast(context, String.format("已经在 %s 的空间了", memberNickName));
		}else{
			Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
			intent.putExtra("intent_action_key_friend_id", memberId);
			intent.putExtra("intent_action_key_friend_name", memberNickName);
			intent.putExtra("intent_action_key_friend_uai_id", uaiId);
			intent.putExtra("intent_action_key_friend_avatar_url", avatarUrl);
			context.startActivity(intent);
		}
	}
	
	/*-------------------------------------video---------------------------------*/
	
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	/**
	 * Downloads in flight, keyed by video URL. Entries are added in download and removed in
	 * mHandler, so one URL is fetched at most once at a time, on a pool of five threads.
	 */
	private Map<String, VideoEntity> downTasks = new HashMap<String, VideoEntity>();
	
	/**
	 * The row last tapped for play or save. stopPrev, playVideo and mHandler all act on this one
	 * row.
	 */
	private ViewHolder mViewHolder;
	
	private String playNumber;
	
	/**
	 * Every holder inflated by getView, so stopAll can stop rows that are no longer on screen.
	 */
	private ArrayList<ViewHolder> mViewHolders = new ArrayList<ViewHolder>();
	
	/**
	 * Stops and hides every known player, then rebinds the list so covers show again.
	 */
	public void stopAll() {
		for (int i = 0; i < mViewHolders.size(); i++) {
			ViewHolder viewHolder = mViewHolders.get(i);
			if (viewHolder != null && viewHolder.videoView.isPlaying()) {
				viewHolder.videoView.stopPlayback();
			}
			viewHolder.videoView.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Reads the position now bound to the previous row from its VideoView tag. It pauses and hides
	 * that row only when it plays and shows a different post. The same row is left for onClick to
	 * pause or resume.
	 */
	private void stopPrev(int position){
		if(mViewHolder != null && mViewHolder.videoView.getTag() != null){
			int prevPosition = (Integer)mViewHolder.videoView.getTag();
			if (prevPosition != position && mViewHolder.videoView.isPlaying()) {
				mViewHolder.videoView.pause();
				mViewHolder.videoView.setVisibility(View.GONE);
			}
		}
	}
	


	/**
	 * Reports a save of this post's video. The position travels with the handler, and the answer
	 * comes back through requestSuccess.
	 */
	private void requestDownVideoRequest(int position){
		DynamicInfo dynamicInfo = mDynamicInfos.get(position);
		VideoEntity video = dynamicInfo.getVideo();
		UAiVideoDownHttpRequestHandler downRequestHandler = new UAiVideoDownHttpRequestHandler(video.getMemberId(), video.getId(), position);
		downRequestHandler.setRequestListener(this);
		HttpClient.getInstance(context).post(downRequestHandler.getURL(), null, downRequestHandler);
	}
	
	private void requestVideoPlay(long videoId, long memberId, int position){
		UAiVideoPlayRequestHandler requestHandler = new UAiVideoPlayRequestHandler(memberId, videoId, position);
		requestHandler.setRequestListener(this);
		HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
	}
	
	/**
	 * The holder and row index travel with the request, so the answer can tell whether that holder
	 * still shows the same post.
	 */
	private void requestVideoFooter(ViewHolder viewHolder, long videoId, int pageIndex, int dynamicIndex){
		UAiVideoFooterRequestHandler requestHandler = new UAiVideoFooterRequestHandler(videoId, pageIndex, dynamicIndex, viewHolder);
		requestHandler.setRequestListener(this);
		HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
	}
	
	@Override
	public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable exception) {
		// On a failed footer page, clears the pending flag, so the last cell can request the same
		// page again.
		if(httpRequestHandler instanceof UAiVideoFooterRequestHandler){
			// The footer page may be asked for again when the last footer cell is drawn.
			DynamicInfo dynamicInfo = mDynamicInfos.get(((UAiVideoFooterRequestHandler)httpRequestHandler).getIndex());
			if(dynamicInfo != null && dynamicInfo.getVideo() != null){
				dynamicInfo.getVideo().setLoadMoreFooter(false);
			}
		}
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseResponse) {
		// Save answer: a positive popularity number shows the love message. An explicit result
		// shows success or failure. Status 107 and every other status show a message of their own.
		if(httpRequestHandler instanceof UAiVideoDownHttpRequestHandler){
			UAiVideoDownResponse response = (UAiVideoDownResponse)baseResponse;
			DynamicInfo dynamicInfo = mDynamicInfos.get(response.getPosition());
			VideoEntity video = dynamicInfo.getVideo();
			Integer popularityNumber = response.getPopularityNumber();
			if (popularityNumber != null && popularityNumber > 0) {
				showToast(context, String.format(
						context.getString(R.string.uai_message_love),
						video.getNickName(), popularityNumber));
			}else if(response.isResult() != null){
				if(response.isResult()){
					showToast(context, "请求成功");	
				}else{
					showToast(context, "请求失败");
				}
			}
			else if(response.getStatus() == 107){
				showToast(context, "不能对自己进行当前操作");
			}else{
				showToast(context, response.getStatusMessage());
			}
		}else if(httpRequestHandler instanceof UAiVideoFooterRequestHandler){
			UAiVideoFooterResponse response = (UAiVideoFooterResponse)baseResponse;
			int position = response.getIndex();
			DynamicInfo dynamicInfo = mDynamicInfos.get(position);
			if(dynamicInfo != null && dynamicInfo.getVideo() != null){
				ArrayList<VideoFooter> footers = response.getFooters();
				VideoEntity video = dynamicInfo.getVideo();
				// Moves to the next page. For example, 20 footers mean another page may exist,
				// while 7 end the paging.
				video.setPageIndex(video.getPageIndex()+1);
				// a full page of 20 footers means more may follow
				video.setHasMoreFooter(footers != null && footers.size() == 20);
				video.setLoadMoreFooter(false);
				// Appends only when both the existing list and the new page have entries. selction
				// becomes the old size, which is the index of the first new footer.
				if(video.getFooters() != null && !video.getFooters().isEmpty() && footers != null && !footers.isEmpty()){
					int selction = video.getFooters().size();
					video.getFooters().addAll(footers);
					
					Object tag = response.getViewHolder().videoPicImageView.getTag();
					Logging.info(TAG,"dbg-----22--"+tag.toString());
					if(tag != null && tag instanceof Integer){
						// The holder may have been recycled for another post while the request
						// ran, so the strip is rebound only if its cover tag still has this
						// position.
						if(position == (Integer)tag){
							bindFooterView(response.getViewHolder(), dynamicInfo, position, selction);
						}
					}
				}
			}
		}else if(httpRequestHandler instanceof UAiVideoPlayRequestHandler){
			UAiSimpleResultResponse response = (UAiSimpleResultResponse)baseResponse;
			// Marks the play as counted only on success, so a failed report is retried on the next
			// tap.
			if(response.isSuccess()){
				DynamicInfo dynamicInfo = mDynamicInfos.get(response.getPosition());
				dynamicInfo.getVideo().setHasRequestPlay(true);
			}
		}
	}
	
	private void downloadVideo(final ViewHolder viewHolder, VideoEntity video){
			// Hands the save to the download manager with the member built from the video and the
			// assistant path for the video's id.
			AssistantVideoDownloadManager.downNewFile(context, video, video.buildMember(), video.getVideoAssistantPath(video.getUaiId()));
	}


	/**
	 * Order matters: the view must be visible and have its path before start. The shared
	 * controller moves to this row.
	 */
	private void playVideo(String path){
		mViewHolder.videoView.setVisibility(View.VISIBLE);
		mViewHolder.videoView.setVideoPath(path);
		mViewHolder.videoView.setMediaController(mMediaController);
		mViewHolder.videoView.requestFocus();
		mViewHolder.videoView.start();
	}
	
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};
	
	
	/**
	 * Queues a download only for a non-blank URL that starts with "http" and is not already in
	 * flight. The task is recorded right after submit. mHandler runs on the main thread, so the
	 * task entry is in place before the result message is handled.
	 */
	public void download(VideoEntity video) {
		String url = video.getFullVideoUrl();
		String path = UAiCache.getVideoPath(video.getUaiId(),video.getId(), video.getVideoName());
		if(!StringUtil.isBlank(url) && StringUtil.startWith(url, "http") && !downTasks.containsKey(url)){
			executorService.submit(new VideoDownloader(url, path));
			downTasks.put(url, video);
			video.setLoadState(1);
		}
	}
	
	class VideoDownloader implements Runnable{
		
		private String videoUrl;
		private String videoPath;
		
		VideoDownloader(String videoUrl, String videoPath){
			this.videoUrl = videoUrl;
			this.videoPath = videoPath;
		}

		@Override
		public void run() {
			// Runs on a pool thread. The result goes to mHandler as message 1, carrying the URL
			// and a completion flag.
			boolean isDownLoadComplete = downloadVideo(videoUrl, videoPath);
			Message message = mHandler.obtainMessage(1);
			Bundle bundle = new Bundle();
			bundle.putString("video_url", videoUrl);
			bundle.putBoolean("video_load_complete", isDownLoadComplete);
			message.setData(bundle);
			message.sendToTarget();
		}
		
		/**
		 * Returns true only when the whole body of a 200 answer was written without an exception;
		 * an unfinished file is deleted. Missing parent directories are created first.
		 */
		private boolean downloadVideo(String url, String filePath) {
			boolean complete = false;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			try {
				// Creates missing parent folders, because FileOutputStream fails when the
				// directory does not exist.
				File file = new File(filePath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				org.apache.http.client.HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = client.execute(httpGet);
				// A non-200 answer returns false. The finally block still runs, and no file is
				// deleted because no output stream was opened.
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				if (is != null) {
					fileOutputStream = new FileOutputStream(
							filePath);
					byte[] buf = new byte[4096];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				if (is != null)
					is.close();
				Logging.info(TAG,"dbg--------down finish...");
				complete = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fileOutputStream);
				closeQuietly(is);
				// Only a file this call opened for writing is deleted, so a failure before writing
				// leaves any existing file alone.
				if (!complete && fileOutputStream != null) {
					new File(filePath).delete();
				}
			}
			return complete;
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Runs on the looper of the thread that built the adapter. Sets load state to 2 on success or
	 * 0 on failure, drops the task, and hides the current row's spinner.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String videoUrl = bundle.getString("video_url");
			boolean isComplete = bundle.getBoolean("video_load_complete", false);
			
			VideoEntity video = downTasks.get(videoUrl);
			if(isComplete){
				video.setLoadState(2);
			}else{
				video.setLoadState(0);
			}
			downTasks.remove(videoUrl);
			if(mViewHolder != null){
				mViewHolder.videoProgressBar.setVisibility(View.GONE);
				int position = (Integer)mViewHolder.videoView.getTag();
				VideoEntity v = mDynamicInfos.get(position).getVideo();
				// If the current row still shows the downloaded video, it plays right away.
				// Otherwise the list is refreshed so the row of that video redraws with its new
				// state.
				if(v.getId().longValue() == video.getId().longValue()){
					String videoPath = UAiCache.getVideoPath(video.getUaiId(),video.getId(), video.getVideoName());
					if (new File(videoPath).exists()) {
						playVideo(videoPath);
					}
				}else{
					notifyDataSetChanged();
				}
			}
	
		}
	};

	/**
	 * Cached child views of one post row. getView and the click paths also pass it along through
	 * the tag_first tags.
	 */
	public static class ViewHolder {
		public View loverHeaderLayout;
		public ImageView optPhotoImageView;
		public ImageView originatorPhotoView;

		public TextView videoTitleTextView;
		public TextView viewCreateTimeTextView;
		public TextView videoPublishTimeTextView;
		public TextView videoAuthorNickNameTextView;
		public TextView videoAuthorCityTextView;
		public TextView videoMemoTextView;

		public UAiSimpleImageButton videoPresentView;
		public UAiSimpleImageButton videoDownView;
		public UAiSimpleImageButton videoShareView;
		
		public UAiSimpleImageButton commentIconView;
		public LinearLayout commentListView;
		
		/**
		 * Each row keeps its own footer adapter, which is reset through setFooters and setData on
		 * every bind.
		 */
		public FooterAdapter footerAdapter;
		public UAiHorizontalListView footerHorizontalListView;
		
		public ImageView videoPicImageView;
		public ProgressBar videoProgressBar;
		public VideoView videoView;
		public TextView playNumber;
		public View moreView;
	}

}
