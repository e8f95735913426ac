/*
 * Shows a list or grid of video bundles that can be previewed, unlocked, paid for and downloaded,
 * and handles their clicks and download progress. getView binds each bundle to a recycled row and
 * tags its clickable views with the position and the row holder so onClick can find the bundle and
 * row again. A purchase goes from onClick through the optional pay or recharge dialog to
 * requestPay, whose server reply arrives in requestSuccess, which then opens showDownloadDialog
 * and starts AssistantDownloadManager. Download progress comes back through updateChildView, which
 * finds the visible row by bundle id and redraws its progress ring or its finished state.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiRechargeActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.activity.UAiVideoListActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.AssistantDownloadManager;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.SelectSpecial;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;
import com.zalrilin.alarmclock.view.UAiCircleProgressView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiSelectSpecialPayHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSelectSpecialPayResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class UAiAssistantHotAdapter extends UAiBaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<SelectSpecial> mSelectSpecials;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private ListView mListView;

	/**
	 * 0 selects the list layout; any other value selects the grid layout (see setDisplayType).
	 */
	private int mDisplayType = 1;

	private boolean isList;
	/**
	 * Holder of the row last clicked for paying or toggling, shared by all instances;
	 * requestSuccess uses it to relabel that row once payment succeeds.
	 */
	private static ViewHolder mViewHolder;

	/**
	 * Height in pixels of the grid photo: half the screen width minus 10, e.g. 1080 px wide gives
	 * 1080 / 2 - 10 = 530.
	 */
	private int itemSize;

	public UAiAssistantHotAdapter(Context context, ArrayList<SelectSpecial> selectSpecials, int displayType) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		setSelectSpecials(selectSpecials);
		setDisplayType(displayType);
		mImageLoader = new ImageLoader(context, R.drawable.default_photo_rectangle);
		itemSize = context.getResources().getDisplayMetrics().widthPixels / 2 - 10;
	}

	public ArrayList<SelectSpecial> getSelectSpecials() {
		return mSelectSpecials;
	}

	/**
	 * A null list is replaced by an empty one, so getCount and the other lookups never see null.
	 */
	public void setSelectSpecials(ArrayList<SelectSpecial> selectSpecials) {
		this.mSelectSpecials = selectSpecials;
		if (mSelectSpecials == null) {
			mSelectSpecials = new ArrayList<SelectSpecial>();
		}
	}

	/**
	 * Only the exact value 0 means list mode; every other value falls back to grid.
	 */
	public void setDisplayType(int displayType) {
		this.mDisplayType = displayType;
		isList = mDisplayType == 0;
	}

	public int getCount() {
		return mSelectSpecials.size();
	}

	public Object getItem(int position) {
		return mSelectSpecials.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once per layout mode and reused; every bound field is reset here, because
	 * a recycled row still carries the previous bundle's visibility, text and listeners.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			if (isList) {
				convertView = mLayoutInflater.inflate(R.layout.uai_assistant_hot_item_layout, null);
			} else {
				convertView = mLayoutInflater.inflate(R.layout.uai_assistant_hot_item_grid_layout, null);
			}
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.select_special_photo);

			holder.photoBorderView = (ImageView) convertView.findViewById(R.id.select_special_photo_border_iv);
			holder.newOrHotView = (ImageView) convertView.findViewById(R.id.select_special_new_or_hot);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.select_special_title);
			holder.descriptionTextView = (TextView) convertView.findViewById(R.id.select_special_description);
			holder.modelLayout = (LinearLayout) convertView.findViewById(R.id.select_special_model_photo_layout);
			holder.modelLayoutScrollView = convertView.findViewById(R.id.select_special_model_sv);
			holder.dateTimeTextView = (TextView) convertView.findViewById(R.id.select_special_date_time);
			holder.previewTextView = (TextView) convertView.findViewById(R.id.select_special_preview);
			holder.downOrPayTextView = (TextView) convertView.findViewById(R.id.select_special_down_or_pay);

			// infoLayout and divideView exist only in list mode, while lockView and shadeView
			// exist only in grid mode; code touching them must check isList first.
			if (isList) {

				holder.infoLayout = convertView.findViewById(R.id.select_special_info_layout);
				holder.divideView = convertView.findViewById(R.id.hot_item_line);

			} else {
				// 设置图片高度
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.photoBorderView.getLayoutParams();
				// Both the border and the photo get the same height, which keeps grid cells
				// square-ish and aligned across columns.
				params.height = itemSize;
				FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
				photoParams.height = itemSize;

				holder.lockView = (ImageView) convertView.findViewById(R.id.select_special_lock);
				holder.shadeView = convertView.findViewById(R.id.select_special_shade);
			}

			holder.circleProgressView = (UAiCircleProgressView) convertView.findViewById(R.id.circle_progress_view);

			// Storing the holder on the row lets recycled views skip the findViewById lookups and
			// lets updateChildView reach the holder from a visible child.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SelectSpecial selectSpecial = mSelectSpecials.get(position);
		// A recycled row may still show another bundle's progress ring, so it is hidden until
		// updateChildView redraws it.
		holder.circleProgressView.setVisibility(View.GONE);
		holder.titleTextView.setText(selectSpecial.getTitle());

		if (isList) {
			// Each clickable view carries the item position as its plain tag and the row holder
			// under tag_first; onClick reads both back.
			holder.infoLayout.setTag(position);
			holder.infoLayout.setTag(R.id.tag_first, holder);
			holder.infoLayout.setOnClickListener(this);
			holder.descriptionTextView.setText(selectSpecial.getDescription());
			holder.dateTimeTextView.setText(String.format(context.getString(R.string.uai_title_publish_date),
					StringUtil.sub(selectSpecial.getCreate_time(), 0, 10)));

			// Assistant thumbnails are rebuilt from scratch each time, so a reused row never keeps
			// the previous bundle's members.
			holder.modelLayout.removeAllViews();
			ArrayList<MemberEntity> models = selectSpecial.getAssistants();

			if (models != null && !models.isEmpty()) {
				for (MemberEntity model : models) {

					View modelPhotoView = mLayoutInflater.inflate(R.layout.uai_select_special_item_layout, null);
					TextView nameTextView = (TextView) modelPhotoView.findViewById(R.id.select_special_model_name);
					nameTextView.setText(model.getNickName());

					ImageView imageView = (ImageView) modelPhotoView.findViewById(R.id.select_special_model_photo);

					String path = UAiCache.getMemberPhotoPath(model.getUaiId());
					String avatar = String.format("%s%s", "http://s1.alarm.example/social", model.getAvatar());

					// A blank avatar, or the literal text "null", means no server avatar, so the
					// Weibo avatar is used instead.
					if (StringUtil.isBlank(model.getAvatar()) || StringUtil.equals("null", model.getAvatar())) {
						avatar = model.getWeiboAvatar();
					}
					setImageDrawable(imageView, path, avatar, model.getId(), "member");

					holder.modelLayout.addView(modelPhotoView);
				}

				if (isList) {
					// With only one assistant there is nothing to expand, so the single-shade
					// border is used and the info toggle click is removed.
					if (models.size() == 1) {
						holder.photoBorderView.setImageResource(R.drawable.select_special_signle_shade);
						holder.infoLayout.setOnClickListener(null);
					} else {
						holder.photoBorderView.setImageResource(R.drawable.select_special_photo_shade);
					}
				}
			}
		} else {
			holder.lockView.setTag(position);
			holder.lockView.setTag(R.id.tag_first, holder);
			holder.lockView.setOnClickListener(this);
		}
		mImageLoader.displayImage(selectSpecial.getFullPicUrl(), holder.photoView, false);

		if (selectSpecial.isFree()) {
		}

		holder.previewTextView.setTag(position);
		holder.previewTextView.setTag(R.id.tag_first, holder);
		holder.previewTextView.setOnClickListener(this);

		holder.downOrPayTextView.setTag(position);
		holder.downOrPayTextView.setTag(R.id.tag_first, holder);
		holder.downOrPayTextView.setOnClickListener(this);

		// The button state follows a fixed priority: downloaded, then free, then paid, then
		// priced. In grid mode, a downloaded photo becomes clickable and the lock and shade are
		// hidden.
		if (selectSpecial.isHasDownload()) {
			holder.downOrPayTextView.setText("已下载");
			if (isList) {
				holder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_has_down);
			} else {
				holder.downOrPayTextView.setVisibility(View.GONE);
				holder.lockView.setVisibility(View.GONE);

				holder.photoView.setTag(position);
				holder.photoView.setTag(R.id.tag_first, holder);
				holder.photoView.setOnClickListener(this);

				holder.shadeView.setVisibility(View.GONE);
			}
		} else {
			if (!isList) {
				holder.downOrPayTextView.setVisibility(View.VISIBLE);
				holder.lockView.setVisibility(View.VISIBLE);
				// Undownloaded grid photos lose their click listener, so only the lock and the
				// button start a purchase.
				holder.photoView.setOnClickListener(null);
			}
			if (selectSpecial.isFree()) {
				holder.downOrPayTextView.setText("免费");
				if (isList) {
					holder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_pay_free);
				} else {
					holder.lockView.setImageResource(R.drawable.ss_unlock);
					holder.downOrPayTextView.setCompoundDrawables(null, null, null, null);
					holder.shadeView.setVisibility(View.GONE);
				}

			} else {
				if (selectSpecial.isHasPay()) {

					if (isList) {
						holder.downOrPayTextView.setText("下载");
						holder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_down);
					} else {
						holder.downOrPayTextView.setText(context.getString(R.string.uai_title_has_clear_lock));
						holder.lockView.setImageResource(R.drawable.ss_unlock);
						holder.downOrPayTextView.setCompoundDrawables(null, null, null, null);
						holder.shadeView.setVisibility(View.VISIBLE);
					}

				} else {
					// Unpaid bundles show their price through the inherited df formatter; in grid
					// mode a coin icon sized to its minimum bounds is put to the left of the text.
					holder.downOrPayTextView.setText(df.format(selectSpecial.getPrice()));

					if (isList) {
						holder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_pay);
					} else {

						holder.lockView.setImageResource(R.drawable.ss_lock);
						Drawable drawable = context.getResources().getDrawable(R.drawable.ss_money);
						// 买东西的图标
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

						holder.downOrPayTextView.setCompoundDrawables(drawable, null, null, null);
						holder.shadeView.setVisibility(View.VISIBLE);
					}

				}
			}
		}
		// Clears any row-level listener on the recycled view, so that only the tagged child views
		// react to taps.
		convertView.setOnClickListener(null);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Photo, lock and button share one purchase flow. For a logged-out user it opens login for
		// result with request code 2010, which requires context to be a UAiAssistantActivity.
		switch (v.getId()) {
		case R.id.select_special_photo:
		case R.id.select_special_lock:
		case R.id.select_special_down_or_pay:

			if (!isLogin(context)) {
				((UAiAssistantActivity) context).startActivityForResult(new Intent(context, UAiLoginActivity.class), 2010);
				return;
			}
			int position = (Integer) v.getTag();

			final SelectSpecial special = mSelectSpecials.get(position);
			mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
			// Checks run in order: already paid goes straight to the download dialog, free items
			// are claimed without a dialog, and priced items first check the balance. If no member
			// is cached, the balance check is skipped and the pay dialog still appears.
			if (special.isHasPay()) { // 已支付

				showDownloadDialog(special, position);
				return;
			}
			if (special.isFree()) {

				requestPay(position);
				return;
			}

			if (UAiCache.mCurrentMember != null) {
				// Example: a balance of 5 against a price of 8 opens the recharge dialog instead
				// of the pay dialog.
				if (UAiCache.mCurrentMember.getVirtualCurrency() < special.getPrice()) {
					showRechargeDialog();
					return;
				}
			}
			showPayDialog(special, position);

			break;

		case R.id.select_special_preview:

			position = (Integer) v.getTag();
			SelectSpecial selectSpecial = mSelectSpecials.get(position);

			// The preview path from the bundle is appended to the server base address and played
			// in the floating player.
			Intent intent = new Intent(context, UAiVideoFloatPlayerActivity.class);
			intent.putExtra("intent_key_video_path",
					String.format("%s%s", "http://s1.alarm.example/social", selectSpecial.getPreviewUrl()));

			context.startActivity(intent);

			break;

		case R.id.select_special_info_layout:
			mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);

			// Toggles the assistant strip and the divider in opposite directions, so exactly one
			// of them is visible after each tap.
			if (mViewHolder.modelLayoutScrollView.getVisibility() == View.VISIBLE) {
				mViewHolder.modelLayoutScrollView.setVisibility(View.GONE);
				mViewHolder.divideView.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.modelLayoutScrollView.setVisibility(View.VISIBLE);
				mViewHolder.divideView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	private void showRechargeDialog() {
		// A币不足，去充值？
		UAiDialogUtil.buildCustomAlertDialog(context, "您的A币余额不足!", "充值", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 充值
				Intent intent = new Intent(context, UAiRechargeActivity.class);
				// The extra tells the recharge screen that it was opened from a pay attempt.
				intent.putExtra("intent_action_key_paying", true);
				context.startActivity(intent);
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void showPayDialog(final SelectSpecial special, final int position) {

		UAiDialogUtil.buildCustomAlertDialog(context, String.format("该视频包将消费%sA币，确认要下载该视频包吗？", df.format(special.getPrice())), "开始下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						requestPay(position);
						dialog.dismiss();
					}
				}, "稍后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Ids of zero or less never reach the server. The position travels with the request so the
	 * reply can be matched to its list item.
	 */
	private void requestPay(int position) {
		long sid = mSelectSpecials.get(position).getId();
		if (sid > 0) {// 请求支付
			UAiSelectSpecialPayHttpRequestHandler request = new UAiSelectSpecialPayHttpRequestHandler(sid, position);
			request.setRequestListener(this);
			HttpClient.getInstance(context).post(request.getURL(), null, request);
		}
	}

	/**
	 * Status 200 with a zip URL, a positive id and a non-negative position marks the item paid and
	 * opens the download dialog; 108 means the balance is too low; any other status shows the
	 * server message.
	 */
	@Override
	public void requestSuccess(final HttpRequestHandler httpRequestHandler, final UAiBaseResponse baseResponse) {
		if (httpRequestHandler instanceof UAiSelectSpecialPayHttpRequestHandler) {

			UAiSelectSpecialPayResponse response = (UAiSelectSpecialPayResponse) baseResponse;
			if (response.getStatus() == 200) {
				String videoDownUrl = response.getVideoZipUrl();
				long sid = response.getSpecialId();

				// The zip URL is stored on the bundle before validation, so a later download
				// dialog can read it from the item.
				SelectSpecial special = mSelectSpecials.get(response.getPosition());
				special.setVideoZipUrl(videoDownUrl);

				int position = response.getPosition();
				if (StringUtil.isNotBlank(videoDownUrl) && sid > 0 && position >= 0) {// 执行下载
					showDownloadDialog(special, position);
					special.setHasPay(true);
					// The row is relabelled only if the remembered holder still shows this
					// position; a recycled holder showing another item keeps its own text.
					if (mViewHolder != null && Integer.valueOf(position).equals(mViewHolder.downOrPayTextView.getTag())) {
						if (isList) {
							mViewHolder.downOrPayTextView.setText("下载");
							mViewHolder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_down);
						} else {
							mViewHolder.downOrPayTextView.setText(context.getString(R.string.uai_title_has_clear_lock));
							mViewHolder.downOrPayTextView.setCompoundDrawables(null, null, null, null);
						}
					}

				} else {
					showToast(context, "支付失败:" + response.getStatusMessage());
				}
			} else if (response.getStatus() == 108) {

				showRechargeDialog();

			} else {
				showToast(context, response.getStatusMessage());
			}
		}
	}

	/**
	 * Downloaded bundles whose first assistant already has stored videos jump straight to the
	 * video list; otherwise a confirm dialog offers a fresh download. The downloaded branch
	 * requires a non-empty assistant list.
	 */
	private void showDownloadDialog(final SelectSpecial special, final int position) {

		// Default message quoting the bundle's total size; it is replaced by the re-download
		// prompt when the bundle was downloaded but no videos are found.
		String message = String.format("总计%s，有爱建议您在WIFI环境下载。", special.getVideoSize());
		if (special.isHasDownload()) { // 已下载
			// 点开进入列表
			MemberEntity assistant = special.getAssistants().get(0);

			int videoCount = UAiAssistantVideoDao.findVideoCountByAssistant(assistant.getId());

			if (videoCount > 0) {
				// 说明有视频列表

				Intent intent = new Intent(context, UAiVideoListActivity.class);
				intent.putExtra("intent_key_assistant_id", assistant.getId());
				intent.putExtra("intent_key_assistant_uai_id", assistant.getUaiId());
				intent.putExtra("intent_key_assistant_uai_name", assistant.getNickName());
				intent.putExtra("intent_key_assistant_video_list", true);
				context.startActivity(intent);

				return;
			} else {

				message = "您已下载过该助理，需要重新下载安装吗？";
			}
		}

		UAiDialogUtil.buildCustomAlertDialog(context, message, "开始下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String videoDownUrl = special.getVideoZipUrl();
				long sid = special.getId();
				String title = special.getTitle();

				ArrayList<MemberEntity> assistants = special.getAssistants();

				// Without a zip URL, for example a paid item loaded before any pay reply, tapping
				// start only closes the dialog.
				if (StringUtil.isNotBlank(videoDownUrl) && sid > 0 && position >= 0) {

					videoDownUrl = String.format("%s%s", "http://s1.alarm.example/social", videoDownUrl);
					// 需要下载
					String savePath = String.format("%s%sselect_special/s_%s/ss_%s.zip", Environment.getExternalStorageDirectory(), "/zalrilin/sns/", sid,
							sid);
					// The id is narrowed to int here, matching the int id that updateChildView
					// later receives.
					AssistantDownloadManager.downNewFile(context, assistants, videoDownUrl, savePath, title, (int) sid);
				}
				dialog.dismiss();
			}
		}, "稍后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Holds the views of one row; only the fields that getView finds for the current mode are
	 * non-null.
	 */
	static class ViewHolder {
		public ImageView photoView, newOrHotView;
		public TextView titleTextView;
		public TextView descriptionTextView;
		public TextView dateTimeTextView;
		public TextView previewTextView;
		public TextView downOrPayTextView;
		public LinearLayout modelLayout;
		public View modelLayoutScrollView;
		public View infoLayout;
		public View divideView; // 分隔view

		public ImageView photoBorderView;

		public ImageView lockView;
		public View shadeView;

		public UAiCircleProgressView circleProgressView;

	}

	/**
	 * Only rows currently on screen are updated; off-screen items pick up their state from the
	 * bundle data on the next getView.
	 */
	public void updateChildView(AbsListView listView, int specialId, int percent) {

		int position = getIndexById(specialId);
		if (position >= 0) {

			int firstPosition = listView.getFirstVisiblePosition();
			if (position - firstPosition >= 0) {
				if (position < mSelectSpecials.size()) {

					int offset = 0;
					if (isList) {
						// In list mode the child index is shifted by one relative to the adapter
						// position.
						offset = 1;
					}

					// 更新view
					View currentChild = listView.getChildAt(position - firstPosition + offset);
					if (currentChild != null && currentChild.getTag() != null && currentChild.getTag() instanceof ViewHolder) {

						ViewHolder holder = (ViewHolder) currentChild.getTag();
						if (holder != null) {

							// Values up to 100 are shown as percentages; from 101 to 299 the ring
							// is pinned at 100 and shows the initializing text; 300 or more means
							// finished. For example, 45 shows "45%", 150 shows a full ring and
							// "初始化中", and 300 swaps the button to its downloaded state.
							if (percent < 300) {
								holder.circleProgressView.setVisibility(View.VISIBLE);
								holder.circleProgressView.draw(percent > 100 ? 100 : percent, percent <= 100 ? percent + "%" : "初始化中");
							} else {
								holder.circleProgressView.setVisibility(View.GONE);

								if (isList) {
									holder.downOrPayTextView.setText("已下载");
									holder.downOrPayTextView.setBackgroundResource(R.drawable.select_special_has_down);
								} else {
									holder.downOrPayTextView.setVisibility(View.GONE);
									holder.lockView.setVisibility(View.GONE);
									holder.shadeView.setVisibility(View.GONE);
								}

							}
						}

					}

				}
			}
		}
	}

	/**
	 * Linear scan returning the first position whose id matches, or -1 for an empty list or an
	 * unknown id.
	 */
	private int getIndexById(long specialId) {
		if (mSelectSpecials != null && !mSelectSpecials.isEmpty()) {
			for (int i = 0; i < mSelectSpecials.size(); i++) {
				SelectSpecial ss = mSelectSpecials.get(i);
				if (ss.getId().longValue() == specialId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Loads a bundle's picture off the UI thread: params[0] is the target ImageView and params[1]
	 * the SelectSpecial.
	 */
	public class PicDownloadTask extends AsyncTask<Object, Object, Bitmap> {
		private ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;

			if (params != null && params.length >= 2) {
				imageView = (ImageView) params[0];

				SelectSpecial special = (SelectSpecial) params[1];

				String url = special.getPicUrl();

				// Relative picture paths are prefixed with the server base; URLs that already
				// start with http are used as they are.
				if (!StringUtil.startWith(special.getPicUrl(), "http")) {
					url = String.format("%s%s", "http://s1.alarm.example/social", special.getPicUrl());
				}

				try {
					bitmap = UAiImageUtil.decodeUrl(url);

					// The decoded bitmap is cached on the bundle; on an IO or URL error the bitmap
					// stays null.
					special.setPicBitmap(bitmap);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Runs on the UI thread and sets whatever came back, so a failed load leaves the view
			// without a bitmap.
			imageView.setImageBitmap(result);
		}

	}
}
