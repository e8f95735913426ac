/*
 * Shows the signed-in member's avatar and name above a list of ranking choices, and hands the
 * chosen ranking back to the activity that started it. Each ranking item puts a numeric rank type
 * into the launching intent, returns it with RESULT_OK and closes with a left-slide animation.
 * When nobody is signed in, the name area becomes a login link that starts the login screen for a
 * result. A successful login redraws the header. The same-city item is shown only while signed in.
 * A static bitmap, when set, paints the sliding bar's background.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.view.UAiListItemView;

/**
 * 选择助手的等级排行榜
 * 
 * 
 */
public class UAiAssistantChoiceActivity extends UAiBaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader;
	private ImageView memberPhotoView;
	private ImageView memberBorderView;
	private TextView memberNameView;
	private UAiListItemView rankSameCity;
	private UAiListItemView rankAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uai_assistant_choice_layout);

		// Placeholder drawable shown while the avatar loads or if loading fails.
		imageLoader = new ImageLoader(this, R.drawable.default_photo);
		memberPhotoView = (ImageView) findViewById(R.id.avatar_iv);
		memberBorderView = (ImageView) findViewById(R.id.avatar_border);
		memberNameView = (TextView) findViewById(R.id.login_sina_or_member_name_tv);

		initCurrentMember();

		UAiListItemView rankFavourite = (UAiListItemView) findViewById(R.id.rank_favourite_item);
		rankFavourite.setOnClickListener(this);

		UAiListItemView rankHot = (UAiListItemView) findViewById(R.id.rank_hot_item);
		rankHot.setOnClickListener(this);

		UAiListItemView rankActivity = (UAiListItemView) findViewById(R.id.rank_activity_item);
		rankActivity.setOnClickListener(this);

		rankSameCity = (UAiListItemView) findViewById(R.id.rank_same_city_item);
		rankSameCity.setOnClickListener(this);

		rankAll = (UAiListItemView) findViewById(R.id.rank_all_item);
		rankAll.setOnClickListener(this);

		// The bitmap is static and nothing in this class assigns it, so the background stays the
		// default until some caller stores one.
		if (UAiAssistantChoiceActivity.bitmap != null) {
			findViewById(R.id.sliding_bar).setBackgroundDrawable(new BitmapDrawable(UAiAssistantChoiceActivity.bitmap));
		}

		findViewById(R.id.sliding_bar_layout).setOnClickListener(this);

		// Entry slides in from the right; onFinish plays the matching left-slide exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checked on every resume rather than once in onCreate, so the same-city choice appears
		// after a login finishes on another screen.
		rankSameCity.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Two header states. Signed in shows the cached member's avatar, border and nickname, with no
	 * click action. Signed out shows the default avatar and a login-styled name that opens login.
	 * Both branches set the listener, border and background, so calling this again after login
	 * fully switches the state.
	 */
	private void initCurrentMember() {
		if (isLogin() && UAiCache.mCurrentMember != null) {
			imageLoader.displayImage(UAiCache.mCurrentMember.getAvatarUrl(), memberPhotoView, true);
			memberBorderView.setVisibility(View.VISIBLE);
			memberNameView.setText(getString(R.string.uai_title_choice_user_name, UAiCache.mCurrentMember.getNickName()));
			memberNameView.setBackgroundResource(R.drawable.blank);
			memberNameView.setOnClickListener(null);
			((LinearLayout.LayoutParams) memberNameView.getLayoutParams()).leftMargin = -40;
		} else {
			memberNameView.setOnClickListener(this);
			memberBorderView.setVisibility(View.GONE);
			memberPhotoView.setImageResource(R.drawable.unlogin_avatar);
			memberNameView.setBackgroundResource(R.drawable.login_sina);
		}
	}

	/**
	 * Rank type codes returned to the caller: activity 0, favourite 1, hot 2, same city 3, all 5.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sliding_bar_layout:
			onFinish();
			break;
		case R.id.rank_favourite_item:
			onChoiceRank(1);
			break;
		case R.id.rank_hot_item:
			onChoiceRank(2);
			finish();
			break;
		case R.id.rank_all_item:
			onChoiceRank(5);
			break;
		case R.id.login_sina_or_member_name_tv:
			// Request code 2010 is the one onActivityResult checks before redrawing the header.
			this.startActivityForResult(new Intent(this, UAiLoginActivity.class), 2010);
			break;
		case R.id.rank_activity_item:
			onChoiceRank(0);
			break;
		case R.id.rank_same_city_item:
			onChoiceRank(3);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, not auto-repeats. Returning true stops the
		// default back handling, so the exit uses the left-slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onChoiceRank(int rankType) {
		// Reuses the launching intent as the result, so the caller gets back its own extras plus
		// the rank type.
		Intent data = getIntent();
		data.putExtra("intent_action_key_rank_type", rankType);
		setResult(RESULT_OK, data);
		onFinish();
	}

	private void onFinish() {
		finish();
		// Called right after finish() so this exit animation replaces the default one.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The header is redrawn only if login returned OK and the user is now signed in.
		if (resultCode == RESULT_OK && requestCode == 2010 && isLogin()) {
			initCurrentMember();
		}
	};

	/**
	 * Shared across all instances of this screen; read only in onCreate.
	 */
	public static Bitmap bitmap;
}
