/*
 * Adds pull-to-refresh and load-more to a GridView through a four-state machine driven by touch
 * events. While the grid is at the top, a downward drag reveals the detached header by raising its
 * top padding from -headerHeight. changeState swaps the arrow, progress bar and texts for each
 * state. Releasing past the full header height enters REFRESHING and calls OnRefreshListener. The
 * owner must then call onRefreshComplete to hide the header, because touch handling is skipped
 * while refreshing. Scroll callbacks record the visible window, so stopping at the last item calls
 * OnLoadMoreListener.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.DateUtil;

/**
 * 下拉刷新、滑到底部加载更多的 GridView（UAiCustomListView 的网格版）。
 * GridView 不能加头部，所以刷新头由 getHeaderView() 交给页面放在网格上方，
 * 用负的顶部 padding 藏起来，下拉时逐渐露出。
 */
public class UAiCustomGridView extends GridView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void execute();
	}

	private static final int DONE = 0;          // 头部隐藏
	private static final int PULL_TO_REFRESH = 1; // 下拉刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3;    // 正在刷新
	/** 手指移动距离除以 RATIO 才是头部露出的高度 */
	private static final int RATIO = 3;

	private LinearLayout headerLayout;
	private ImageView arrowImageView;
	private ProgressBar headerProgressBar;
	private TextView tipsTextView;
	private TextView tipsUpdateText;
	private RotateAnimation clockwiseAnimation;
	private RotateAnimation reverseAnimation;
	/**
	 * Natural height of the header; a negative top padding of this size hides it completely.
	 */
	private int headerHeight;

	private int state = DONE;
	/**
	 * True once a drag has a start point taken while the grid was at the top; cleared on release.
	 */
	private boolean isRecorded;
	private int startY;
	private int firstItemIndex;
	private int visibleItemCount;
	private int totalItemCount;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public UAiCustomGridView(Context context) {
		super(context);
		init(context);
	}

	public UAiCustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.uai_refresh_list_header, null);
		arrowImageView = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		headerProgressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		tipsUpdateText = (TextView) headerLayout.findViewById(R.id.head_tips_update_TextView);

		// The header is not attached to any parent here, so it is measured unconstrained to learn
		// its natural height.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerLayout.getMeasuredHeight();
		headerLayout.setPadding(0, -headerHeight, 0, 0);

		// Turns the arrow by 180 degrees, and fillAfter keeps it turned until reverseAnimation or
		// clearAnimation resets it.
		clockwiseAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clockwiseAnimation.setInterpolator(new LinearInterpolator());
		clockwiseAnimation.setDuration(250);
		clockwiseAnimation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// The grid listens to its own scrolling; a later setOnScrollListener call would replace
		// this listener and stop load-more.
		setOnScrollListener(this);
	}

	/** 刷新头，由页面加到网格上方的容器里 */
	public View getHeaderView() {
		return headerLayout;
	}

	public void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** 刷新结束，收起刷新头 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling comes to rest with the last item visible, never on an empty
		// grid, and again on each later rest at the bottom.
		if (scrollState == SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstItemIndex + visibleItemCount >= totalItemCount && loadMoreListener != null) {
			loadMoreListener.execute();
		}
	}

	private boolean isAtTop() {
		// At top means the first item is visible and its top edge is not above the padding; an
		// empty grid also counts.
		return firstItemIndex == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isAtTop()) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// A drag that began lower in the grid takes its start point at the moment the grid
				// reaches the top.
				if (!isRecorded && isAtTop()) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded) {
					// The drag is divided by RATIO (3): with headerHeight 60, a finger 240 pixels
					// below startY gives pulled 80, which is at least 60, so RELEASE_TO_REFRESH;
					// at 90 pixels, pulled is 30 and the state is PULL_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (pulled >= headerHeight) {
						if (state != RELEASE_TO_REFRESH) {
							changeState(RELEASE_TO_REFRESH);
						}
					} else if (pulled > 0) {
						if (state != PULL_TO_REFRESH) {
							changeState(PULL_TO_REFRESH);
						}
					} else if (state != DONE) {
						changeState(DONE);
					}
					// While the header shows, the move is consumed so the grid does not scroll as
					// well; at DONE the event goes on to normal scrolling.
					if (state != DONE) {
						headerLayout.setPadding(0, pulled - headerHeight, 0, 0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
					// Turning the release into a cancel keeps the grid from treating the end of a
					// pull as a click on an item.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		int oldState = state;
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// The arrow turns back only when the finger moves up out of the release state; coming
			// from DONE leaves it unturned.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_down_refresh_text);
			// The time shown is the moment the pull state was entered.
			tipsUpdateText.setText(getContext().getString(R.string.ya_assist_update_time_prefix)
					+ DateUtil.format(System.currentTimeMillis()));
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(clockwiseAnimation);
			tipsTextView.setText(R.string.loosen_refresh_text);
			break;
		case REFRESHING:
			// Zero padding shows the header at full height for the whole refresh.
			headerLayout.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.refreshing_text);
			break;
		default:
			// DONE, and any other value, hides the header again with the negative padding.
			headerLayout.setPadding(0, -headerHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_down_refresh_text);
			break;
		}
	}
}
