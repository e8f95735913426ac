/*
 * Shows the presents the user can send to a friend as a paged grid and sends the chosen one.
 * onCreate reads the friend id, friend name, video id and present type from the launching intent,
 * then draws the balance and requests the present list. The list comes from the server or from
 * UAiDataCache and is laid out as six presents per page, with one dot per page. Tapping a present
 * either offers a recharge or plays a shrink animation and posts a send request. requestSuccess
 * handles the list, member-info and send responses, and a successful send returns the present's
 * id, name and url to the caller.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.listener.UAiAnimationListener;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.Present;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFindMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiPresentListRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiPresentSendRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiPresentListResponse;
import com.zalrilin.alarmclock.web.response.UAiPresentSendResponse;

import java.util.ArrayList;

/**
 * 送礼物界面
 * <p/>
 * <p/>
 * PROJECT:[com.zalrilin.alarmclock]
 */
public class UAiPresentActivity extends UAiBaseActivity implements View.OnClickListener {


    /**
     * Result extras that requestSuccess writes into the intent returned with RESULT_OK after a
     * successful send.
     */
    public final static String KEY_PRESENT_ID = "key_present_ID";
    public final static String KEY_PRESENT_NAME = "key_present_NAME";
    public final static String KEY_PRESENT_URL = "key_present_URL";
    public final static String KEY_PRESENT_TYPE = "key_present_type";
    /**
     * Present type taken from the launching intent; it is passed unchanged to the send request.
     */
    private String type;

    private static final int LINE_SIZE = 3;  // 每一行显示的礼物数
    // 页码指示点
    private ImageView imageViews[];
    // 包含页码指示点的布局
    private ViewGroup viewPoints;
    // 用于显示礼物内容
    private ViewPager viewPager;
    // 包含N个礼物的List
    private ArrayList<View> pageViews;
    private LayoutInflater inflater;

    /**
     * 用于显示当前财富值
     */
    private TextView mCurrentMoneyTextView;

    /**
     * 当前财富
     */
    private int virtualCurrency = 0;

    /**
     * 送给好友id
     */
    private Long friendId;
    /**
     * 视频id
     */
    private Long videoId;

    /**
     * Used only in the success toast that reports the popularity added to the friend.
     */
    private String friendName;

    /**
     * 送礼物底部的布局view
     */
    private View mBottomView;

    /**
     * 可送的礼物列表
     */
    private ArrayList<Present> mPresents;

    /**
     * Overlay image that shows the chosen present while it shrinks during the send animation.
     */
    private ImageView mPresentShowImageView;

    /**
     * Progress indicator that is shown while the present list loads from the network and hidden
     * when the response arrives.
     */
    private View mLoadProgressView;

    /**
     * 是否已发出送礼请求
     */
    private boolean mPresentSending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_present_layout);

        // getLongExtra falls back to 0 when the friend id or video id is absent, so the send
        // request then carries 0.
        Intent intent = getIntent();
        type = intent.getStringExtra(KEY_PRESENT_TYPE);
        friendId = intent.getLongExtra("intent_action_key_friend_id", 0L);
        friendName = intent.getStringExtra("intent_action_key_friend_name");
        videoId = intent.getLongExtra("intent_action_video_id", 0L);

        inflater = getLayoutInflater();
        // setupView must run first, because requestPresentList may call setupViewPager at once
        // from the cache and needs the views and inflater ready.
        setupView();
        requestPresentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupView() {
        findViewById(R.id.close_present).setOnClickListener(this);
        mCurrentMoneyTextView = (TextView) findViewById(R.id.current_money_tv);
        // 设置当前财富
        if (UAiCache.mCurrentMember != null) {
            // Takes the balance from the cached member when there is one. Otherwise the label
            // shows 0 until the member-info response updates it in requestSuccess.
            virtualCurrency = UAiCache.mCurrentMember.getVirtualCurrency();
        } else {
            // 再次请求下当前用户信息
            requestCurrentMemberInfo();
        }
        mCurrentMoneyTextView.setText(String.valueOf(virtualCurrency));
        // 设置充值
        findViewById(R.id.payment_present).setOnClickListener(this);
        mBottomView = findViewById(R.id.present_bottom_layout);
        // The bottom panel slides in over 400 ms. The top-to-bottom animation only gets its
        // duration here and is played later, when a present is sent.
        mAnimationBottomToTop.setDuration(400);
        mBottomView.startAnimation(mAnimationBottomToTop);
        mAnimationTopToBottom.setDuration(400);

        mPresentShowImageView = (ImageView) findViewById(R.id.present_show_iv);
        mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
    }

    private void setupViewPager(ArrayList<Present> dataList) {
        // Returns without building pages when there is nothing to show.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        int dataCount;

        // 判断数量是否可以被6整除，需要多排列一页
        if (dataList.size() % 6 == 0) {
            // Pages hold LINE_SIZE * 2 = 6 presents each, and any remainder needs an extra page.
            // For example, 12 presents give 2 pages and 7 presents give 7/6 + 1 = 2 pages. The
            // literal 6 above equals LINE_SIZE * 2, so both must change together.
            dataCount = (dataList.size() / (LINE_SIZE * 2));
        } else {
            dataCount = (dataList.size() / (LINE_SIZE * 2)) + 1;
        }

        // One dot per page. onPageSelected indexes this array by page position.
        imageViews = new ImageView[dataCount];
        ImageView imageView;
        viewPoints = (ViewGroup) findViewById(R.id.present_page_dot_layout);
        viewPager = (ViewPager) findViewById(R.id.present_view_pager);
        pageViews = new ArrayList<View>();
        View pageItem;

        for (int i = 0; i < dataCount; i++) {
            pageItem = inflater.inflate(R.layout.uai_present_page_layout, null);
            pageViews.add(pageItem);
            imageView = new ImageView(UAiPresentActivity.this);
            // Each dot is 20x20 pixels with a 20 pixel gap to its right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.rightMargin = 20;
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            // The first page starts selected, so only dot 0 gets the current-page drawable.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.dot_current);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.dot_right);
            }
            viewPoints.addView(imageViews[i]);
        }

        // The adapter builds each page's items lazily from dataList. The page views themselves
        // were already created above.
        PresentPageAdapter pageAdapter = new PresentPageAdapter(dataList);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PresentPageChangeListener());
    }


    /**
     * 弹出框用来提示用户余额不足，现在充值吗？
     *
     * @param needPrice 礼物需要支付的金额
     */
    private void showRechargeDialog(final int needPrice) {
        // Shows the price in the message. Confirming opens the recharge screen with the paying
        // flag set, and either button dismisses the dialog.
        Dialog alertDialog = UAiDialogUtil.buildCustomAlertDialog(UAiPresentActivity.this,
                String.format("该礼物需支付%sA币，您的A币余额不足! 是否现在充值？", needPrice),
                "充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(UAiPresentActivity.this, UAiRechargeActivity.class);
                        // 设置当前正在支付
                        intent.putExtra("intent_action_key_paying", true);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void showSendDialog(final Present present, final ImageView presentView) {
        // Confirmation dialog stating the price and the popularity gain. Confirming runs the same
        // steps as the direct tap path in onClick: hide the panel, animate, then post the send.
        Dialog alertDialog = UAiDialogUtil.buildCustomAlertDialog(UAiPresentActivity.this,
                String.format("该礼物将消费%sA币，为对方增加%s点人气值，是否继续？", present.getPrice(), present.getPopularity()),
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // fillAfter keeps the bottom panel in its slid-down position after the
                        // animation ends.
                        mAnimationTopToBottom.setFillAfter(true);
                        mBottomView.startAnimation(mAnimationTopToBottom);
                        // 设置送礼物动画
                        startSendPresentAnimation(presentView);
                        // 请求送礼接口
                        requestPresentSend(present.getId());
                        dialogInterface.dismiss();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void startSendPresentAnimation(ImageView presentView) {
        mPresentShowImageView.setImageDrawable(presentView.getDrawable());
        // Scales from 3x down to 0 around the image centre over 400 ms. fillAfter keeps the image
        // at scale 0, so it stays invisible afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(3f, 0f, 3f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(400);
        mPresentShowImageView.startAnimation(scaleAnimation);
    }

    // --------------- http request -----------------------//

    private void requestPresentList() {
        // The request's cache url is the key for both the expiry check and the cached list read
        // below.
        UAiPresentListRequestHandler requestHandler = new UAiPresentListRequestHandler(1);
        requestHandler.setRequestListener(this);
        // Goes to the network only when connected and either operationType is non-zero or the
        // cached list is older than the present-list cache time. Otherwise it falls back to the
        // cache, which covers both offline use and a still-fresh cache.
        if (NetworkHelper.isConnectedNetwork(this) && (operationType != 0 || UAiDataCache.isOutCacheTime(requestHandler.getCacheUrl(), UAiConstant.CACHE_TIME_PRESENT_LIST))) {
            getHttpClient().post(requestHandler.getURL(), null,
                    requestHandler);
            // The progress view is shown only for the default operation type, 0.
            mLoadProgressView.setVisibility(operationType == 0 ? View.VISIBLE : View
                    .GONE);
        } else {
            CacheEntity cacheEntity = UAiDataCache.getCache(requestHandler.getCacheUrl());
            if (cacheEntity != null && cacheEntity.getDatas() != null) {
                // Cast without a check. It relies on the cached data being the present list saved
                // in requestSuccess.
                mPresents = (ArrayList<Present>) cacheEntity.getCacheDatas();
            }

            // When there is no cache and mPresents is still null, nothing is drawn.
            if (mPresents != null && !mPresents.isEmpty()) {
                setupViewPager(mPresents);
            }
        }
    }

    private void requestPresentSend(Long presentId) {
        // The friend id, video id and type all come from the launching intent read in onCreate.
        UAiPresentSendRequestHandler requestHandler = new UAiPresentSendRequestHandler(friendId, presentId, videoId, type);
        requestHandler.setRequestListener(this);
        getHttpClient().post(requestHandler.getURL(), null,
                requestHandler);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse httpResponse) {
        super.requestSuccess(httpRequestHandler, httpResponse);
        // The handler's type tells the three responses apart.
        if (httpRequestHandler instanceof UAiPresentListRequestHandler) {
            mLoadProgressView.setVisibility(View.GONE);
            UAiPresentListResponse presentResponse = (UAiPresentListResponse) httpResponse;
            // The list replaces mPresents, and item tags index into this list, so it must stay the
            // same list the adapter was given.
            mPresents = presentResponse.getPresents();
            if (mPresents != null && !mPresents.isEmpty()) {
                setupViewPager(mPresents);
            }

            // 缓存请求结果
            UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), new CacheEntity(false, 1, 200,
                    mPresents));
        } else if (httpRequestHandler instanceof UAiFindMemberInfoRequestHandler) {
            // Reads the balance from UAiCache.mCurrentMember, which is expected to be filled in by
            // the time this response arrives.
            virtualCurrency = UAiCache.mCurrentMember.getVirtualCurrency();
            mCurrentMoneyTextView.setText(String.valueOf(virtualCurrency));
        } else if (httpRequestHandler instanceof UAiPresentSendRequestHandler) {
            UAiPresentSendResponse httpResponse1 = (UAiPresentSendResponse) httpResponse;
            // On success the server's returned balance becomes the new value, rather than one
            // computed locally from the price.
            if (httpResponse1.isSuccess()) {
                virtualCurrency = httpResponse1.getVirtualCurrency();
                mCurrentMoneyTextView.setText(String.valueOf(virtualCurrency));
                // Writes the new balance back to the shared cached member so other screens see it.
                UAiCache.mCurrentMember.setVirtualCurrency(virtualCurrency); // A币同步
                int popularity = httpResponse1.getPopularity();
                if (popularity > 0) {
                    showToast(String.format("为 %s +%s点人气", friendName, popularity));
                } else {
                    showToast("送礼成功");
                }
                MobclickAgent.onEvent(UAiPresentActivity.this, "总喜欢数");
                // The present is looked up by the id the server returns. When no present matches,
                // the result carries no present extras.
                Present present = findById(httpResponse1.getPresentId());
                Intent intent = getIntent();
                if (present != null) {
                    intent.putExtra(KEY_PRESENT_ID, present.getId());
                    intent.putExtra(KEY_PRESENT_NAME, present.getName());
                    intent.putExtra(KEY_PRESENT_URL, present.getUrl());
                }
                // The launching intent itself is reused as the result data, so it also still
                // carries the friend, video and type extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // On failure the server message is shown and the activity closes without setting a
                // result.
                showToast(httpResponse1.getStatusMessage());
                finish();
            }
        }
    }

    // --------------- onClick -----------------------//

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_present: {
                finish();
                break;
            }
            case R.id.payment_present: {
                startActivity(new Intent(UAiPresentActivity.this, UAiRechargeActivity.class));
                break;
            }
            case R.id.present_image: {
                // Only present images carry an Integer tag, set in buildPresentView. Any other tag
                // is ignored.
                if (view.getTag() == null || !(view.getTag() instanceof Integer)) {
                    return;
                }
                int index = (Integer) view.getTag();
                if (mPresents == null || mPresents.isEmpty()) {
                    return;
                }
                // The tag is the present's index in the full list, not its position on the page,
                // so it indexes mPresents directly.
                Present present = mPresents.get(index);
                // A price above the balance opens the recharge prompt. For example, price 50 with
                // balance 30 shows the dialog, while price 30 with balance 30 sends.
                if (present.getPrice() > virtualCurrency) {
                    showRechargeDialog(present.getPrice());
                } else if (!mPresentSending) {
                    mPresentSending = true;
                    mAnimationTopToBottom.setFillAfter(true);
                    mBottomView.startAnimation(mAnimationTopToBottom);
                    startSendPresentAnimation((ImageView) view);
                    requestPresentSend(present.getId());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear search by id. Returns null when the list is null or empty, or when no present has
     * that id.
     */
    private Present findById(long id) {
        if (mPresents == null || mPresents.isEmpty()) {
            return null;
        }
        for (Present present : mPresents) {
            if (present.getId() == id) {
                return present;
            }
        }
        return null;
    }

    // --------------- 以下为内部类 -----------------------//

    class PresentPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Marks the selected page's dot as current and resets every other dot.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[pos].setBackgroundResource(R.drawable.dot_current);
                if (pos != i) {
                    imageViews[i].setBackgroundResource(R.drawable.dot_right);
                }
            }
        }
    }

    class PresentPageAdapter extends PagerAdapter {

        private ArrayList<Present> presents;

        public PresentPageAdapter(ArrayList<Present> presents) {
            this.presents = presents;
        }

        /**
         * The page is only detached from the pager. It stays in pageViews and keeps its built
         * content for reuse.
         */
        @Override
        public void destroyItem(View container, int pos, Object object) {
            ((ViewPager) container).removeView(pageViews.get(pos));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            // Uses the precomputed page count rather than deriving it from the present list.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int pos) {
            View convertView = pageViews.get(pos);
            int startIndex;
            int endIndex;
            ViewGroup lineView;
            // The tag marks a page that is already filled, so revisiting it after destroyItem does
            // not add the item views again.
            if (convertView.getTag() == null) {
                lineView = (ViewGroup) convertView.findViewById(R.id.present_top_line);
                // Page pos covers indices pos*6 to pos*6+5. The top row takes the first three. For
                // example, with 8 presents page 1 puts items 6 and 7 on top, endIndex becomes 8,
                // and the bottom row is hidden.
                startIndex = (pos) * 2 * LINE_SIZE;
                endIndex = Math.min(startIndex + LINE_SIZE, presents.size());
                buildPresentView(startIndex, endIndex, lineView);

                lineView = (ViewGroup) convertView.findViewById(R.id.present_bottom_line);
                // The bottom row is used only when the top row stopped before the end of the list.
                // For example, page 0 of 8 fills the top row with 0–2 and the bottom row with 3–5.
                if (endIndex < presents.size()) {
                    startIndex = (pos) * 2 * LINE_SIZE + LINE_SIZE;
                    endIndex = Math.min(startIndex + LINE_SIZE, presents.size());
                    buildPresentView(startIndex, endIndex, lineView);
                } else {
                    lineView.setVisibility(View.GONE);
                }
                // Any non-null tag marks the page as built.
                convertView.setTag("true");
            }

            ((ViewPager) container).addView(convertView);

            return convertView;
        }

        /**
         * Inflates one item per index in [startIndex, endIndex) into the given row, filling in the
         * price, the popularity and an image loaded from the gift server path joined with the
         * present url.
         */
        private void buildPresentView(int startIndex, int endIndex, ViewGroup lineView) {
            TextView currencyView;
            TextView popularityView;
            ImageView presentImageView;
            View entityView;
            Present present;
            for (int i = startIndex; i < endIndex; i++) {
                entityView = inflater.inflate(R.layout.uai_present_item_layout, null);
                currencyView = (TextView) entityView.findViewById(R.id.present_currency);
                popularityView = (TextView) entityView.findViewById(R.id.present_popularity);
                presentImageView = (ImageView) entityView.findViewById(R.id.present_image);

                present = presents.get(i);
                currencyView.setText(String.valueOf(present.getPrice()));
                popularityView.setText(String.format("人气 +%s", present.getPopularity()));

                imageLoader.displayImage(String.format("%s%s", "http://s1.gift-server.example/social", present
                        .getUrl()), presentImageView);
                // Stores the global list index that onClick reads to find the tapped present.
                presentImageView.setTag(Integer.valueOf(i));
                presentImageView.setOnClickListener(UAiPresentActivity.this);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) entityView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Equal weights split the row width evenly among its items, including short rows.
                layoutParams.weight = 1f;
                entityView.setLayoutParams(layoutParams);
                lineView.addView(entityView);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the page position is not restored.
            return null;
        }
    }

    /**
     * Listener that finishes the activity when an animation it is attached to ends.
     */
    private Animation.AnimationListener mAnimationListener = new UAiAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            finish();
        }
    };
}
