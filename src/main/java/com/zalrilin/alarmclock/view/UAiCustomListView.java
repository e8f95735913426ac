/*
 * A ListView with a pull-to-refresh header and a load-more footer. Touch events drive a four-state
 * machine held in currentState, and each transition calls updateHeaderFooterView, which sets the
 * header's top padding, arrow animation and texts for the new state. Releasing in CAN_REFRESH
 * calls the listener's refresh(). Reaching the end of the list while idle, or tapping the footer
 * button, calls loadMoreData() through loadMore(). Both set isLoading, which blocks further pull
 * handling until the host calls onRefreshComplete.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.DateUtil;

public class UAiCustomListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The state constants are chars stored in the int currentState; only equality with them is
	 * ever tested.
	 */
	private static final char NEED_PULL_DOWN = '1';//下拉刷新
	private static final char REFRESH_END = '3';
	private static final char CAN_REFRESH = '0';//释放刷新
	private static final char REFRESHING = '2';//正在刷新
	/**
	 * Finger travel is divided by RATIO. With a 150 px header, a 450 px drag is needed to reach
	 * CAN_REFRESH.
	 */
	private static final int RATIO = 3;
	
	private ImageView arrowImageView;
	private TextView tipsTextView,tipsUpdateText;
	private ProgressBar headerLoadingProgressBar,footerLoadingProgressBar;
	private RotateAnimation clockwiseAnimation;//顺时针
	private RotateAnimation reverseAnimation; //一开始是逆时针
	private int mVisibleItemCount;//是当前显示的ListView列表的item上的个数
	private int mTotalItemCount;
	private int firstItemIndex;//显示的第一个item的index值，从0开始
	private boolean isLoading;//代表有没有在加载
	/**
	 * True once a drag start Y has been recorded at the top of the list; cleared on ACTION_UP.
	 */
	private boolean isRecorded;
	private int currentState;//当前状态
	private int headerLayoutHeight;//headerLayout的高度
	
	/**
	 * Set on entering CAN_REFRESH so that falling back to NEED_PULL_DOWN plays the reverse arrow
	 * animation once.
	 */
	private boolean isBack;

	private int scrollStartY;
	private String loosenRefreshText;//松开刷新
	private String pullDownRefreshText;//下拉刷新
	private String refreshingText;//正在刷新

	/**
	 * False until setLoadMoreEnable(true) is called, so loadMore does nothing by default.
	 */
	private boolean hasMore;//代表是否有更多
	private LinearLayout headerLayout;//头控件
	private LinearLayout footerLayout;//尾控件
	private Button loadMoreButton;

	private ListLoadListener loadListener;//自定义接口

	private Context context;

	public UAiCustomListView(Context context) {
		super(context);
		this.context = context;
		initialize(context);
	}

	public UAiCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize(context);
	}

	
	private void initialize(Context context) {
		loosenRefreshText = context.getString(R.string.loosen_refresh_text);//松开刷新
		pullDownRefreshText = context.getString(R.string.pull_down_refresh_text);//下拉刷新
		refreshingText = context.getString(R.string.refreshing_text);//正在刷新，请稍等...

		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.uai_refresh_list_header, null);//LinearLayout型的headerLayout
		arrowImageView = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);//箭头
		arrowImageView.setMinimumWidth(100);
		arrowImageView.setMinimumHeight(50);
		headerLoadingProgressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);//刷新出现圈圈的图像
		tipsTextView = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		tipsUpdateText = (TextView) headerLayout.findViewById(R.id.head_tips_update_TextView);
		
		// The header is measured here, before any layout pass, because its height is needed now
		// for the hiding padding.
		measureView(headerLayout);//测量headerLayout
		headerLayoutHeight = headerLayout.getMeasuredHeight();//得到headerLayout的高度
		// A negative top padding equal to the header's height pushes the header fully above the
		// list, where it stays hidden until a pull reduces that padding.
		headerLayout.setPadding(0, -1 * headerLayoutHeight, 0, 0);//确定headerLayout的位置
		addHeaderView(headerLayout);

		footerLayout = (LinearLayout) inflater.inflate(R.layout.uai_refresh_list_footer, null);
		footerLoadingProgressBar = (ProgressBar) footerLayout.findViewById(R.id.footer_progressBar);
		loadMoreButton = (Button) footerLayout.findViewById(R.id.footer_load_more_button);
		addFooterView(footerLayout);

		setOnScrollListener(this);
		loadMoreButton.setOnClickListener(clickListener);

		// Both rotations pivot on the arrow's centre and keep their end angle, so the arrow stays
		// flipped until the opposite animation runs.
		clockwiseAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clockwiseAnimation.setInterpolator(new LinearInterpolator());
		clockwiseAnimation.setDuration(250); //此处是下拉时箭头旋转180度设置为250 ms
		clockwiseAnimation.setFillAfter(true); // 能保持动画所达到的状态(不会从终点逆转到起点).

		reverseAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// Starting in REFRESH_END means a pull first passes through NEED_PULL_DOWN.
		currentState = REFRESH_END;//设置当前状态
	}

	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;//返回显示的第一个的index
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*总的潜在ListView上数据的条数 - 当前在ListView列表上显示的item个数 -显示的第一个的index(int) == 0*/
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && (mTotalItemCount - mVisibleItemCount - firstItemIndex) == 0) {
			loadMore();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a refresh or load is in progress the pull logic is skipped, but the event still
		// reaches the normal list scrolling below.
		if (!isLoading) {//当前没有处于刷新状态
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag start is only recorded when the first item is on screen, so pulls in the
				// middle of the list never touch the header.
				if (firstItemIndex == 0 && !isRecorded) {//firstItemIndex为一开始显示的ListView列表中的第一个item的index值
					isRecorded = true;
					scrollStartY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// Releasing in NEED_PULL_DOWN hides the header again; only a release in
				// CAN_REFRESH starts a refresh.
				if (currentState != REFRESHING && currentState != REFRESH_END) {
					if (currentState == NEED_PULL_DOWN) {
						currentState = REFRESH_END;
						updateHeaderFooterView();
					} else if (currentState == CAN_REFRESH) {
						currentState = REFRESHING;
						updateHeaderFooterView();
						//加载最新数据也就是调用自定义接口loadListener
						if (loadListener != null) {
							// isLoading is only set when a listener exists; without one, the
							// header stays in REFRESHING until onRefreshComplete(true) is called.
							isLoading = true;
							loadListener.refresh();
						}
					}
				}
				// Clearing these makes the next gesture record a fresh start point.
				isRecorded = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// Covers drags that began lower in the list and scrolled the first item into view,
				// which have no start point recorded by ACTION_DOWN.
				if (!isRecorded && firstItemIndex == 0) {//还没记录当前坐标，记录当前坐标
					isRecorded = true;
					scrollStartY = tempY;
				}

				if (currentState != REFRESHING && isRecorded) {//不在正在刷新状态
					// The label's time is the current time minus a fixed offset, and it is
					// rewritten on every move.
					String updateTime = DateUtil.format(System.currentTimeMillis() - 230000);
					String updatetext = String.format("%s%s",context.getString(R.string.ya_assist_update_time_prefix), updateTime);
					tipsUpdateText.setText(updatetext);
					if (currentState == CAN_REFRESH) {//释放刷新——>下拉刷新
						// Keeps the list pinned at its first row while the header grows, so the
						// drag changes the padding instead of scrolling the list.
						setSelection(0);
						// 往上推了,推到了屏幕足够掩盖headerLayout的程度，但是还没有推到全部掩盖的地步
						if (((tempY - scrollStartY) / RATIO < headerLayoutHeight)&& (tempY - scrollStartY) > 0) {
							currentState = NEED_PULL_DOWN;
							updateHeaderFooterView();
						} else if (tempY - scrollStartY <= 0) {
							currentState = REFRESH_END;
							isBack = false;
							updateHeaderFooterView();
						}
					} else if (currentState == NEED_PULL_DOWN) {//下拉刷新——>释放刷新
						setSelection(0);
						//往下拉了，下拉的长度超过了headerLayout的高度
						if ((tempY - scrollStartY) / RATIO >= headerLayoutHeight) {
							currentState = CAN_REFRESH;
							isBack = true;
							updateHeaderFooterView();
						} else if (tempY - scrollStartY <= 0) {
							currentState = REFRESH_END;
							updateHeaderFooterView();
						}
					} else if (currentState == REFRESH_END) {
						// 往下拉
						if (tempY - scrollStartY > 0) {
							currentState = NEED_PULL_DOWN;
							updateHeaderFooterView();
						}
						else if (tempY - scrollStartY > 0) {
							// 暂时不做任何事
						}
					}
					// 更新headerLayout的PaddingTop,下拉刷新时
					if (currentState == NEED_PULL_DOWN) {
						// The divided drag reveals the header: with a 150 px header and a 300 px
						// drag, the top padding is -150 + 100 = -50, so two thirds of the header
						// show.
						headerLayout.setPadding(0, -1 * headerLayoutHeight + (tempY - scrollStartY) / RATIO, 0, 0);
					}
					// 更新headerLayout的PaddingTop，释放刷新时
					else if (currentState == CAN_REFRESH) {
						// Same formula as above; once the drag passes the header height the
						// padding turns positive and adds space above the header.
						headerLayout.setPadding(0, (tempY - scrollStartY) / RATIO - headerLayoutHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the visuals for currentState, so callers must set the state first.
	 */
	private void updateHeaderFooterView() {
		switch (currentState) {
		case CAN_REFRESH:
			headerLoadingProgressBar.setVisibility(ProgressBar.GONE);
			arrowImageView.setVisibility(ImageView.VISIBLE);
			tipsTextView.setVisibility(TextView.VISIBLE);
			tipsUpdateText.setVisibility(TextView.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(clockwiseAnimation);
			tipsTextView.setText(loosenRefreshText);
			break;
		case NEED_PULL_DOWN:
			headerLoadingProgressBar.setVisibility(ProgressBar.GONE);
			tipsTextView.setVisibility(TextView.VISIBLE);
			tipsUpdateText.setVisibility(TextView.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(ImageView.VISIBLE);
			// isBack is only true when coming from CAN_REFRESH, so the arrow flips back only then
			// and not on each entry from REFRESH_END.
			if (isBack) {//在isBack=true一下拉就触发这段逻辑
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(pullDownRefreshText);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing, however far the user had
			// pulled.
			headerLayout.setPadding(0, 0, 0, 0);//下拉刷新后尺寸
			headerLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);//圈圈刷新图像
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(ImageView.GONE);//箭头消失
			tipsTextView.setText(refreshingText);//描述text
			break;
		case REFRESH_END:
			// Restores the hiding padding set in initialize.
			headerLayout.setPadding(0, -1 * headerLayoutHeight, 0, 0);
			headerLoadingProgressBar.setVisibility(ProgressBar.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.refresh_arrow);
			tipsTextView.setText(pullDownRefreshText);
			break;
		}
	}
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == loadMoreButton) {
				loadMore();
			} 
		}
	};

	public void setListLoadListener(ListLoadListener refreshListener) {
		loadListener = refreshListener;
	}

	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 lets getChildMeasureSpec derive the width from the layout params
		// alone. A fixed positive height is measured exactly; otherwise the height is left
		// unspecified, so the header takes its content height.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}

	// 设置是否允许刷新
	public void setRefreshEnable(boolean refreshable) {
		if (refreshable) {
			// Only the header's first child is hidden; the header itself and its padding behaviour
			// stay as they are.
			headerLayout.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			headerLayout.getChildAt(0).setVisibility(View.GONE);
		}
	}

	// 有没有更多
	public void setLoadMoreEnable(boolean bool) {
		hasMore = bool;
		if (hasMore) {
			footerLayout.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			footerLayout.getChildAt(0).setVisibility(View.GONE);
		}
	}

	// 在刷新完成后回调
	public void onRefreshComplete(boolean isUpdateHeader) {
		// Clears the flag set by either refresh or loadMore. The argument picks which part of the
		// UI to reset, so the caller must pass the one that was loading.
		isLoading = false;
		if(isUpdateHeader){
			currentState = REFRESH_END;
			updateHeaderFooterView();
		}else{
			footerLoadingProgressBar.setVisibility(ProgressBar.GONE);
			loadMoreButton.setVisibility(View.VISIBLE);
			footerLayout.setEnabled(true);
		}
	}

	public interface ListLoadListener {
		public void refresh();

		public void loadMoreData();
	}
	public void loadMore(){
		// Runs only when more data is enabled and nothing is loading; the footer button stays
		// hidden and the spinner shown until onRefreshComplete(false).
		if(hasMore){
			if (!isLoading) {
				footerLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				footerLayout.setEnabled(false);
				// Set even when there is no listener, and then it stays set until
				// onRefreshComplete is called.
				isLoading = true;//设置正在加载
				//自定义接口
				if (loadListener != null) {
					loadListener.loadMoreData();
				}
			}
		}
	}

}
