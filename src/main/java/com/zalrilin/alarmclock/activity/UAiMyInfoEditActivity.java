/*
 * Lets the current member change one profile field, or reply to a video comment, chosen by a
 * string extra read once in setupView. The nickname, signature and reply modes use the top edit
 * box. The gender, birthday and area modes use up to three wheels in a bottom panel that slides
 * in. Saving posts the field name and a string value through the shared HTTP client.
 * requestSuccess then copies the confirmed value into the cached member in UAiCache, sets
 * RESULT_OK, and either finishes or slides the panel out and finishes when that animation ends.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAreaDao;
import com.zalrilin.alarmclock.entity.CityEntity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.ProvinceEntity;
import com.zalrilin.alarmclock.listener.UAiAnimationListener;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.view.WheelArrayAdapter;
import com.zalrilin.alarmclock.view.WheelView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.CommentReplyParam;
import com.zalrilin.alarmclock.web.param.MemberInfoParam;
import com.zalrilin.alarmclock.web.request.UAiMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoCommentRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiMemberInfoResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoCommentResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改用户信息界面(昵称、签名、性别、出生日期、城市)，以及回复视频评论
 */
public class UAiMyInfoEditActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key; its value is one of "filed_name", "filed_signature", "filed_gender",
	 * "filed_birthDay", "filed_areas" or "video_comment", and it picks the edit mode.
	 */
	public static final String KEY_EDIT_FIELD_NAME = "key_edit_filed_name";
	
	private TextView mTitleTextView;
	private EditText mInfoEditText;
	
	private View mTopLayout;
	private View mBottomLayout;
	
	/** 修改类型 */
	private String editType;
	
	private WheelView mLeftWheelView;
	private WheelView mCenterWheelView;
	private WheelView mRightWheelView;
	
	private ArrayList<ProvinceEntity> mProvinces;
	private ArrayList<CityEntity> mCities;

	/**
	 * Moves the bottom panel from one own height below its place up into it (Y goes from 1 to 0
	 * relative to itself).
	 */
	private Animation mAnimationBottomToTopIn = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF
			, 0f,Animation.RELATIVE_TO_SELF
			, 0f,Animation.RELATIVE_TO_SELF
			, 1f, Animation.RELATIVE_TO_SELF
			, 0f
	);
	
	/**
	 * Moves the panel from its place down by its own height; hideBottomView attaches a listener
	 * that finishes the activity when this ends.
	 */
	private Animation mAnimationTopToBottomOut = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF
			, 0f, Animation.RELATIVE_TO_SELF
			, 0f, Animation.RELATIVE_TO_SELF
			, 0f, Animation.RELATIVE_TO_SELF
			, 1f
	);
	
	/**
	 * Reply mode only: the friend and video ids from the intent, each 0 when the extra is absent.
	 */
	private Long mUserId;
	private Long mVideoId;
	/**
	 * Wheel positions preselected for the area mode; they are set by matching the cached member's
	 * ids and stay 0 when nothing matches.
	 */
	private int mDefaultProvinceIndex = 0;
	private int mDefaultCityIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_info_edit_layout);
		setupView();
	}

	private void setupView(){
		mInfoEditText = (EditText) findViewById(R.id.info_edit_et);
		
		mTopLayout = findViewById(R.id.info_edit_top_layout);
		mBottomLayout = findViewById(R.id.info_edit_bottom_layout);
		mTitleTextView = (TextView) findViewById(R.id.attr_title_tv);
		
		// A missing or unknown value matches no branch, so editType stays null and only the plain
		// edit box is shown.
		String fieldName = getIntent().getStringExtra(KEY_EDIT_FIELD_NAME);
		UAiNavigationView navigationView = (UAiNavigationView)findViewById(R.id.navigation_bar);
		MemberEntity member = UAiCache.mCurrentMember;
		
		if(StringUtil.equals(fieldName, "filed_name")){
			navigationView.setTitle("修改姓名");
			editType = "NickName";
			if(member != null){
				mInfoEditText.setText(member.getNickName());
			}
		}else if(StringUtil.equals(fieldName, "filed_signature")){
			// The signature is capped at 20 characters and may wrap onto several lines.
			mInfoEditText.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(20)
			});
			mInfoEditText.setSingleLine(false);
			navigationView.setTitle("修改签名");
			editType = "Signature";
			if(member != null){
				mInfoEditText.setText(member.getSignature());
			}
		}else if(StringUtil.equals(fieldName, "filed_gender")){
			navigationView.setTitle("修改性别");
			editType = "Gender";
			mTitleTextView.setText("选择您的性别");
			showBottomView();
			
			// The wheel fields must be looked up before the init method runs, because the init
			// methods use them without null checks.
			setupWheelViews();
			initGenderWheels();
		}else if(StringUtil.equals(fieldName, "filed_birthDay")){
			navigationView.setTitle("修改年龄");
			editType = "BirthDay";
			mTitleTextView.setText("选择您的出生日期");
			showBottomView();
			setupWheelViews();
			initBirthDayWheels();
		}else if(StringUtil.equals(fieldName, "filed_areas")){
			navigationView.setTitle("修改城市");
			editType = "Areas";
			mTitleTextView.setText("选择您的常驻城市");
			showBottomView();
			setupWheelViews();
			initAreaWheels();
		}else if(StringUtil.equals(fieldName, "video_comment")){
			navigationView.setTitle("回复评论");
			editType = "VideoComment";
			Intent intent = getIntent();
			mUserId = intent.getLongExtra("intent_action_key_friend_id",0);
			mVideoId = intent.getLongExtra("intent_action_video_id",0);
			String userName = intent.getStringExtra("intent_action_key_friend_name");
			mInfoEditText.setHint(String.format("回复%s", userName));
			// Relabels navigation slot 4 as the send action for the reply.
			navigationView.setText(4,"发送");
		}
		
		// Moves the cursor to the end of any prefilled text so typing appends to it.
		if(StringUtil.isNotBlank(mInfoEditText.getText().toString())){
			Spannable spannable = mInfoEditText.getText();
			Selection.setSelection(spannable, spannable.length());
		}
		
		navigationView.setViewClickListener(1,this);
		navigationView.setViewClickListener(4,this);
		
		findViewById(R.id.info_edit_clean).setOnClickListener(this);
		findViewById(R.id.attr_close_btn).setOnClickListener(this);
		findViewById(R.id.attr_save_btn).setOnClickListener(this);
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

	private void setupWheelViews(){
		mLeftWheelView = (WheelView)findViewById(R.id.wheel_left);
		mCenterWheelView = (WheelView)findViewById(R.id.wheel_center);
		mRightWheelView = (WheelView)findViewById(R.id.wheel_right);
	}
	
	/** 初始化出生日期数据*/
	private void initBirthDayWheels() {
		// Index 0 is the current year and index 59 is 59 years earlier. The month and day arrays
		// are filled in the same loop because both are shorter than 60.
		String[] yearData = new String[60];
		String[] monthData = new String[12];
		String[] dayData = new String[31];
		
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		
		for (int i = 0; i < yearData.length; i++) {
			yearData[i] = (currentYear - i) + "年";
			if (i < 12) {
				monthData[i] = (i+1) + "月";
			}
			if (i < 31) {
				dayData[i] = (i+1) + "日";
			}
		}
		
		mLeftWheelView.setAdapter(new WheelArrayAdapter<String>(yearData));
		mLeftWheelView.setVisibleItems(5);
		mLeftWheelView.setCyclic(true);
		
		mCenterWheelView.setAdapter(new WheelArrayAdapter<String>(monthData));
		mCenterWheelView.setVisibleItems(5);
		mCenterWheelView.setCyclic(true);
		
		mRightWheelView.setAdapter(new WheelArrayAdapter<String>(dayData));
		mRightWheelView.setVisibleItems(5);
		mRightWheelView.setCyclic(true);
		
		if(UAiCache.mCurrentMember != null){
			Date birthDay = DateUtil.parseDate(UAiCache.mCurrentMember.getBirthDay());
			calendar = Calendar.getInstance();
			calendar.setTime(birthDay);
			
			// 年份列表从当前年份开始递减
			int year = calendar.get(Calendar.YEAR);
			// Reverses the year list: a birthday 30 years before the current year selects index
			// 30. Calendar.MONTH is already 0-based, so the month maps directly, and the day is
			// shifted down by one.
			mLeftWheelView.setCurrentItem((currentYear - year));
			
			int month = calendar.get(Calendar.MONTH);
			mCenterWheelView.setCurrentItem(month);
			
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			mRightWheelView.setCurrentItem((day-1));
		}
	}
	
	/** 初始化性别数据 */
	private void initGenderWheels(){
		// The wheel index is the sex value itself: getSex() selects the row here, and
		// doEditWheelInfo sends the selected index back.
		String[] genderData = {"保密","男","女"};
		mLeftWheelView.setVisibility(View.GONE);
		mCenterWheelView.setAdapter(new WheelArrayAdapter<String>(genderData));
		mRightWheelView.setVisibility(View.GONE);
		mCenterWheelView.setVisibleItems(5);
		mCenterWheelView.setCyclic(true);
		
		if(UAiCache.mCurrentMember != null){
			mCenterWheelView.setCurrentItem(UAiCache.mCurrentMember.getSex());
		}
	}
	
	/** 初始化地区数据 */
	private void initAreaWheels(){
		// With no provinces the method returns before any wheel gets an adapter.
		mProvinces = UAiAreaDao.findProvinces();
		if(mProvinces == null || mProvinces.isEmpty()){
			return;
		}
		int length = mProvinces.size();
		String[] provinceData = new String[length];
		// With no cached member the id is 0, so the default index stays 0 unless some province has
		// id 0.
		long defaultProvinceId = UAiCache.mCurrentMember == null ? 0 : UAiCache.mCurrentMember.getProvinceId();
		for(int i=0; i < length; i++){
			provinceData[i] = mProvinces.get(i).getProvinceName();
			if(defaultProvinceId == mProvinces.get(i).getProvinceId()){
				mDefaultProvinceIndex = i;
			}
		}
		
		
		// Built before the right wheel is set up so that mDefaultCityIndex is already computed
		// when setCurrentItem uses it below.
		String[] cityData = buildCityWheelData(defaultProvinceId);
		
		mCenterWheelView.setVisibility(View.GONE);
		
		mLeftWheelView.setAdapter(new WheelArrayAdapter<String>(provinceData));
		mLeftWheelView.setVisibleItems(5);
		mLeftWheelView.setCyclic(true);
		mLeftWheelView.setCurrentItem(mDefaultProvinceIndex);
		// Records the province row when scrolling starts and rebuilds the city wheel only if the
		// row changed when scrolling ends. The rebuild also replaces mCities, which the save and
		// requestSuccess read by the right wheel's position.
		mLeftWheelView.addScrollingListener(new WheelView.OnWheelScrollListener(){
			
			private int startIndex;
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				if(wheel == mLeftWheelView){
					startIndex = wheel.getCurrentItem();
				}
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(wheel == mLeftWheelView){
					// The same row means the province did not change, so the current city list and
					// its selection are kept.
					if(startIndex == wheel.getCurrentItem()){
						return;
					}
					String[] cityData = buildCityWheelData(mProvinces.get(wheel.getCurrentItem()).getProvinceId());
					mRightWheelView.setAdapter(new WheelArrayAdapter<String>(cityData));
				}
			}
			
		});
		
		mRightWheelView.setAdapter(new WheelArrayAdapter<String>(cityData));
		mRightWheelView.setVisibleItems(5);
		mRightWheelView.setCyclic(true);
		mRightWheelView.setCurrentItem(mDefaultCityIndex);
		
		if(UAiCache.mCurrentMember != null){
			mCenterWheelView.setCurrentItem(UAiCache.mCurrentMember.getSex());
		}
	}
	
	/**
	 * Loads the province's cities into mCities and returns their names. With none, it returns the
	 * single entry "其他" and leaves mCities null or empty, so saving sends city id 0. The default
	 * city index moves only when the province is the member's own.
	 */
	private String[] buildCityWheelData(long provinceId){
		mCities = UAiAreaDao.findCityByProvince(provinceId);
		
		if(mCities == null || mCities.isEmpty()){
			return new String[]{"其他"};
		}
		boolean findDefault = false;
		if((UAiCache.mCurrentMember != null) && (provinceId == UAiCache.mCurrentMember.getProvinceId())){
			findDefault = true;
		}
		
		int cityId = UAiCache.mCurrentMember == null ? 0 : UAiCache.mCurrentMember.getCityId();
		int length = mCities.size();
		String[] cityData = new String[length];
		for(int i =0; i< length; i++){
			cityData[i] = mCities.get(i).getCityName();
			if(findDefault && (cityId == mCities.get(i).getCityId())){
				mDefaultCityIndex = i;
			}
		}
		return cityData;
	}
	
	/**
	 * Finishing here means both the close button and a completed wheel save leave the activity
	 * only after the slide-out animation.
	 */
	private UAiAnimationListener mBottomAnimationListener = new UAiAnimationListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			finish();
		}
		
	};
	/**
	 * Hides the top edit area and slides the wheel panel in over 400 ms.
	 */
	private void showBottomView() {
		mTopLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.VISIBLE);
		mAnimationBottomToTopIn.setDuration(400);
		mBottomLayout.startAnimation(mAnimationBottomToTopIn);
	}
	
	private void hideBottomView() {
		mAnimationTopToBottomOut.setDuration(400);
		mAnimationTopToBottomOut.setAnimationListener(mBottomAnimationListener);
		mBottomLayout.startAnimation(mAnimationTopToBottomOut);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_edit_clean:
			mInfoEditText.setText("");
			break;
		case R.id.attr_close_btn:
			// Closing animates the panel out and then finishes through mBottomAnimationListener,
			// instead of finishing at once.
			hideBottomView();
			break;
		case R.id.attr_save_btn:
			doEditWheelInfo();
			break;
			
		case R.id.navigation_left_iv:
			finish();
			break;
		case R.id.navigation_right_tv:
			// In reply mode the right action sends the reply; in every other mode it saves the
			// edit box text.
			if(StringUtil.equals(editType, "VideoComment")){
				sendVideoCommentReply();
			}else{
				doEditInfo();
			}
			break;

		default:
			break;
		}
	}
	
	private void doEditInfo(){
		String editValue = mInfoEditText.getText().toString();
		doSaveInfo(editValue);
	}
	
	/**
	 * Builds the value for each wheel mode: the gender index as a string, a date from the three
	 * wheels, or "provinceId,cityId", such as "12,0" when the province has no cities. Any other
	 * editType leaves the value null, and doSaveInfo rejects it.
	 */
	private void doEditWheelInfo(){
		String editValue = null;
		
		if(StringUtil.equals(editType,"Gender")){
			editValue = String.valueOf(mCenterWheelView.getCurrentItem());
		}else if(StringUtil.equals(editType,"BirthDay")){
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			// The inverse of the wheel setup: year row 3 gives currentYear - 3, and the month and
			// day rows are shifted up by one to become 1-based.
			editValue = DateUtil.format((currentYear - mLeftWheelView.getCurrentItem())
					, (mCenterWheelView.getCurrentItem() + 1)
					, (mRightWheelView.getCurrentItem() + 1)
			);
		}else if(StringUtil.equals(editType,"Areas")){
			long provinceId = mProvinces.get(mLeftWheelView.getCurrentItem()).getProvinceId();
			long cityId = (mCities == null || mCities.isEmpty())? 0 : mCities.get(mRightWheelView.getCurrentItem()).getCityId();
			editValue= String.format("%s,%s", provinceId, cityId);
		}
		doSaveInfo(editValue);
	}
	
	/**
	 * A null or blank value only shows a toast and sends nothing. Otherwise the activity is the
	 * request listener, so the reply arrives in requestSuccess tagged with editType.
	 */
	private void doSaveInfo(String editValue){
		if(StringUtil.isBlank(editValue)){
			showToast("填写不正确");
		}else{
			UAiMemberInfoRequestHandler request = new UAiMemberInfoRequestHandler(editType);
			request.setRequestListener(this);
			
			MemberInfoParam param = new MemberInfoParam("1",editType,editValue);
			getHttpClient().post(request.getURL(), param, request);
		}
	}
	
	/**
	 * 回复评论
	 */
	private void sendVideoCommentReply(){
		// The text is trimmed, and a blank reply is ignored without any message.
		String content = StringUtils.trim(mInfoEditText.getText().toString());
		if(StringUtils.isBlank(content)){
			return;
		}
		
		// Clearing the box before posting means a second tap finds it blank and sends nothing.
		mInfoEditText.setText("");
		
		// Type 4 is also what requestSuccess checks to recognise the answer to this reply.
		UAiVideoCommentRequestHandler request = new UAiVideoCommentRequestHandler(4
				,mVideoId,mUserId,content
		);
		request.setRequestListener(this);
		
		CommentReplyParam param = new CommentReplyParam(
				mVideoId,
				UAiCache.current_user_id,
				mUserId,
				content,
				String.valueOf(System.currentTimeMillis())
			);
		getHttpClient().post(request.getURL(), param, request);
	}
	
	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,UAiBaseResponse response) {
		// Text fields finish at once on success; wheel fields slide the panel out and finish when
		// that animation ends.
		super.requestSuccess(httpRequestHandler, response);
		
		boolean isFinishImmediately = false;
		if(httpRequestHandler instanceof UAiMemberInfoRequestHandler){
			UAiMemberInfoResponse infoResponse = (UAiMemberInfoResponse)response;
			String colName = infoResponse.getColName();
			MemberEntity member = infoResponse.getMember();
			// With no member in the response, the activity shows a toast and returns without
			// setting a result or closing.
			if(member == null) {
				showToast("程序错误");
				return;
			}
			
			// The cache is updated only for the column the server names. When no member is cached,
			// the result is still set and the activity still closes.
			if (UAiCache.mCurrentMember != null) {
				if (StringUtil.equals("NickName", colName)) {
					UAiCache.mCurrentMember.setNickName(member.getNickName());
					isFinishImmediately = true;
				} else if (StringUtil.equals("Signature", colName)) {
					UAiCache.mCurrentMember.setSignature(member.getSignature());
					isFinishImmediately = true;
				} else if (StringUtil.equals("Gender", colName)) {
					UAiCache.mCurrentMember.setSex(member.getSex());
				} else if (StringUtil.equals("BirthDay", colName)) {
					// The reply holds no date, so the birthday is the one the wheels sent.
					UAiCache.mCurrentMember.setBirthDay(DateUtil.format(Calendar.getInstance().get(Calendar.YEAR) - mLeftWheelView
							.getCurrentItem(), mCenterWheelView.getCurrentItem() + 1, mRightWheelView.getCurrentItem() + 1));
					UAiCache.mCurrentMember.setAge(member.getAge());
					UAiCache.mCurrentMember.setConstellation(member.getConstellation());
				} else if (StringUtil.equals("Areas", colName)) {
					// Province and city come from the current wheel positions, not from the
					// response; mCities is the list last shown on the right wheel.
					ProvinceEntity province = mProvinces.get(mLeftWheelView.getCurrentItem());
					UAiCache.mCurrentMember.setProvince(province.getProvinceName());
					UAiCache.mCurrentMember.setProvinceId(province.getProvinceId().intValue());
					if (mCities != null && !mCities.isEmpty()) {
						CityEntity city = mCities.get(mRightWheelView.getCurrentItem());
						UAiCache.mCurrentMember.setCity(city.getCityName());
						UAiCache.mCurrentMember.setCityId(city.getCityId().intValue());
					} else {
						UAiCache.mCurrentMember.setCity("其他");
						UAiCache.mCurrentMember.setCityId(0);
					}
				}
			}
			
			setResult(RESULT_OK);
			if(isFinishImmediately){
				finish();
			}else{
				hideBottomView();
			}
			
		}else if(httpRequestHandler instanceof UAiVideoCommentRequestHandler){
			UAiVideoCommentResponse commentResponse = (UAiVideoCommentResponse)response;
			// Only type 4 responses are handled; any other type leaves the activity open.
			if(commentResponse.getType() == 4){
				if(commentResponse.isResult()){
					showToast("回复成功");
				}else{
					showToast("回复失败");
				}
				finish();
			}
		}
	}
	
}
