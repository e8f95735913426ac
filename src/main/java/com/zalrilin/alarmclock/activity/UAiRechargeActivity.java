/*
 * Lists A-coin packages with the member's avatar and balance, and buys a package in two steps. A
 * tapped package is paid through the base activity's pay call, and when processPaySuccess reports
 * request code 5001 the package is redeemed with the server. The package list comes either from
 * the network or from UAiDataCache, and a network result is written back to that cache.
 * mCurrencies is used both to draw the rows and to map a tapped row back to its package.
 * mPayCurrency carries the chosen package from the tap, through payment, to the redeem response.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.Currency;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCurrencyBuyRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCurrencyListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiRechargeBuyResponse;
import com.zalrilin.alarmclock.web.response.UAiRechargeListResponse;

import java.util.ArrayList;

public class UAiRechargeActivity extends UAiBaseActivity implements View.OnClickListener {

    /**
     * Boolean extra; when true, the screen finishes itself after a successful redeem instead of
     * staying open.
     */
    public static final String INTENT_ACTION_KEY_PAYING = "intent_action_key_paying";

    private LayoutInflater mLayoutInflater;

    private LinearLayout mCurrencyLayout;
    private View mProgressView;

    private ArrayList<Currency> mCurrencies;
    private TextView mMoneyTextView;
    /**
     * Package being bought: set on tap, read by processPaySuccess, and cleared once the redeem
     * response updates the balance. While it is null, a successful redeem falls back to
     * requestCurrentMemberInfo.
     */
    private Currency mPayCurrency;

    private boolean isPaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_recharge_layout);

        setupView();

        requestRechargeList();

        isPaying = getIntent().getBooleanExtra(INTENT_ACTION_KEY_PAYING, false);
        // When free coins are available, the free-currency screen opens on top with request code
        // 2011, and onActivityResult redraws the balance text when it returns.
        if (UAiApplication.canGetFreeMoney) {
            Intent intent = new Intent(this, UAiFreeCurrencyActivity.class);
            startActivityForResult(intent, 2011);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupView() {
        mLayoutInflater = LayoutInflater.from(this);
        mCurrencyLayout = (LinearLayout) findViewById(R.id.money_list);

        UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        navigationView.setViewClickListener(1, this);

        ImageView imageView = (ImageView) findViewById(R.id.avatar_iv);
        ImageLoader imageLoader = new ImageLoader(this, R.drawable.default_photo);
        if (UAiCache.mCurrentMember != null) {
            imageLoader.displayImage(UAiCache.mCurrentMember.getAvatarUrl(), imageView, true);
        }

        mProgressView = findViewById(R.id.load_progress_pb);

        if (UAiCache.mCurrentMember != null) {
            // mMoneyTextView is assigned only here, and only when a member is cached; every later
            // balance update writes through it.
            mMoneyTextView = (TextView) findViewById(R.id.money_number_tv);
            mMoneyTextView.setText(String.format("%s A币", UAiCache.mCurrentMember.getVirtualCurrency()));
        }
    }

    /**
     * Inflates one row per package and appends it to mCurrencyLayout, so calling it twice for the
     * same package gives two rows.
     */
    private void setupRechargeItem(Currency item) {
        View view = mLayoutInflater.inflate(R.layout.uai_recharge_item_layout, null);

        TextView yabNumber = (TextView) view.findViewById(R.id.money_number_tv);
        yabNumber.setText(String.valueOf(item.getVirtualCurrency()));

        TextView yabExtraNumber = (TextView) view.findViewById(R.id.money_extra_number_tv);
        yabExtraNumber.setText(String.format("(送%s)", item.getExtraCurrency()));
        // The bonus label is hidden unless the extra amount is positive: an extra of 0 gives GONE,
        // and an extra of 50 shows "(送50)".
        yabExtraNumber.setVisibility(item.getExtraCurrency() > 0 ? View.VISIBLE : View.GONE);

        TextView yabRecharge = (TextView) view.findViewById(R.id.money_recharge_btn);
        yabRecharge.setText("￥" + df.format(item.getPrice()));
        // The package id is stored as the button's tag; onClick casts it back to Long and resolves
        // it through findById.
        yabRecharge.setTag(item.getId());
        yabRecharge.setOnClickListener(this);

        mCurrencyLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.money_recharge_btn) {
            long currencyId = (Long) v.getTag();
            Currency currency = findById(currencyId);
            // A tag whose id is not in mCurrencies, for example before the list has loaded, does
            // nothing.
            if (currency != null) {
                mPayCurrency = currency;
                String notifyUrl = "http://www.alarmapp.example/app/index/purchase";
                // 5001 is the request code that processPaySuccess checks before it redeems
                // mPayCurrency.
                pay(5001, currencyId, currency.getPrice(), notifyUrl, "有爱A币充值", "充值成功后，您将获得更多关注哦!");
            }

        } else if (v.getId() == R.id.navigation_left_iv) {
            finish();
        }
    }

    /**
     * Fetches from the network only when a connection exists and the cached list is older than
     * CACHE_TIME_MONEY_LIST. Otherwise it uses whatever is cached, so offline a stale list is
     * shown, and with no cache entry nothing is drawn. Network results are drawn later in
     * requestSuccess, which is why rows are built here only on the cache path.
     */
    private void requestRechargeList() {
        UAiCurrencyListRequestHandler rechargeList = new UAiCurrencyListRequestHandler();
        rechargeList.setRequestListener(this);
        boolean isCache = false;
        if (NetworkHelper.isConnectedNetwork(this)
                && UAiDataCache.isOutCacheTime(rechargeList.getCacheUrl(), UAiConstant.CACHE_TIME_MONEY_LIST)) {
            getHttpClient().post(rechargeList.getURL(), null, rechargeList);
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            isCache = true;
            mProgressView.setVisibility(View.GONE);
            CacheEntity cacheEntity = UAiDataCache.getCache(rechargeList.getCacheUrl());
            if (cacheEntity != null && cacheEntity.getDatas() != null) {
                mCurrencies = (ArrayList<Currency>) cacheEntity.getCacheDatas();
            }
        }

        if (isCache) {
            if (mCurrencies != null && !mCurrencies.isEmpty()) {
                for (Currency currency : mCurrencies) {
                    setupRechargeItem(currency);
                }
            }
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseResponse) {
        super.requestSuccess(httpRequestHandler, baseResponse);

        if (httpRequestHandler instanceof UAiCurrencyListRequestHandler) {
            mProgressView.setVisibility(View.GONE);
            UAiRechargeListResponse response = (UAiRechargeListResponse) baseResponse;
            // The network list replaces mCurrencies and is saved to the cache under the handler's
            // cache URL, so a later visit within the cache time can skip the request.
            mCurrencies = response.getCurrencies();
            if (mCurrencies != null && !mCurrencies.isEmpty()) {
                for (Currency currency : mCurrencies) {
                    setupRechargeItem(currency);
                }
            }

            CacheEntity cacheEntity = new CacheEntity(false, 1, 100, mCurrencies);
            UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), cacheEntity);

        } else if (httpRequestHandler instanceof UAiCurrencyBuyRequestHandler) {
            // Redeem result: the toast reports success or failure either way; the sound and the
            // balance update happen only on success.
            UAiRechargeBuyResponse response = (UAiRechargeBuyResponse) baseResponse;
            showToast("兑换A币" + (response.isSuccess() ? "成功" : "失败"));
            if (response.isSuccess()) {
                playSound(R.raw.success_recharge);
                // With a pending package and a cached member, the new balance comes straight from
                // the response and mPayCurrency is cleared; otherwise the member info is requested
                // again instead.
                if (mPayCurrency != null && UAiCache.mCurrentMember != null) {
                    UAiCache.mCurrentMember.setVirtualCurrency(response.getVirtualCurrency());
                    mMoneyTextView.setText(String.format("%s A币", UAiCache.mCurrentMember.getVirtualCurrency()));
                    mPayCurrency = null;
                    // When opened in paying mode through INTENT_ACTION_KEY_PAYING, the screen
                    // closes right after a successful redeem.
                    if (isPaying) {
                        finish();
                    }
                } else {
                    requestCurrentMemberInfo();
                }
            } else {
                Logging.info(TAG, "dev---------充值失败:" + response.getStatusMessage());
            }
        }
    }

    @Override
    public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable t) {
        super.requestFailed(httpRequestHandler, t);

        if (httpRequestHandler instanceof UAiCurrencyBuyRequestHandler) {

        }
    }

    /**
     * Redeems a paid package with the server using its id and key; the reply is handled in the
     * UAiCurrencyBuyRequestHandler branch of requestSuccess.
     */
    private void requestCurrencyBuy(long productId, String key) {
        UAiCurrencyBuyRequestHandler requestHandler = new UAiCurrencyBuyRequestHandler(productId, key);
        requestHandler.setRequestListener(this);
        getHttpClient().post(requestHandler.getURL(), null, requestHandler);
    }

    @Override
    public void processPaySuccess(int resultRequestCode) {
        // Acts only for request code 5001, the one passed to pay from onClick, and only while a
        // package is still pending.
        if (5001 == resultRequestCode) {
            if (mPayCurrency != null) {
                requestCurrencyBuy(mPayCurrency.getId(), mPayCurrency.getChangKey());
            }
        }
    }

    /**
     * Linear search by id; returns null when the list is unloaded, empty, or lacks the id.
     */
    private Currency findById(long currencyId) {
        if (mCurrencies != null && !mCurrencies.isEmpty()) {
            for (Currency currency : mCurrencies) {
                if (currencyId == currency.getId()) {
                    return currency;
                }
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2011 belongs to the free-currency screen launched from onCreate; on its return the
        // balance is redrawn from the cached member.
        if (requestCode == 2011) {
            if (UAiCache.mCurrentMember != null) {
                mMoneyTextView.setText(String.format("%s A币", UAiCache.mCurrentMember.getVirtualCurrency()));
            }
        }
    }

}
