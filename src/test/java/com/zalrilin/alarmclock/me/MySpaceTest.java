package com.zalrilin.alarmclock.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiCommentMessageAdapter;
import com.zalrilin.alarmclock.adapter.UAiPresentMessageAdapter;
import com.zalrilin.alarmclock.pojo.CommentMessage;
import com.zalrilin.alarmclock.activity.UAiAssistantVideosActivity;
import com.zalrilin.alarmclock.activity.UAiCommentMessageListActivity;
import com.zalrilin.alarmclock.activity.UAiGuideActivity;
import com.zalrilin.alarmclock.activity.UAiMessageTabActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiMyInfoEditActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.activity.UAiPhotoPickerActivity;
import com.zalrilin.alarmclock.activity.UAiSettingActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAreaDao;
import com.zalrilin.alarmclock.entity.ProvinceEntity;
import com.zalrilin.alarmclock.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** H1-H4: my space, avatar and cover, editing my info and replying to a comment, my assistants. */
public class MySpaceTest extends AppTestCase {

	@Test
	public void mySpaceShowsAssistantsVideosPresentsAndInfoAndRefreshes() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = space.findViewById(R.id.video_list_view);
		TextView empty = space.findViewById(R.id.empty_message_tv);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		waitUntil("no assistants yet", () -> empty.getVisibility() == View.VISIBLE && empty.getText().toString().startsWith("还没有助理"));
		assertEquals("320", text(space, R.id.space_popularity_number_tv));

		click(space, R.id.tab_layout_video);
		waitUntil("my three videos", () -> rows(list) == 3);
		Store.Video gone = BackendServer.store().videosOf(2).get(0);
		gone.deleted = true;
		space.refresh();
		waitUntil("the refreshed list", () -> rows(list) == 2);

		click(space, R.id.tab_layout_present);
		waitUntil("two presents", () -> list.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter() instanceof UAiPresentMessageAdapter && ((UAiPresentMessageAdapter)
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getMessages().size() == 2);

		click(space, R.id.tab_layout_info);
		assertEquals("阿杰", value(space, R.id.nick_name_item));
		assertEquals("狮子座", value(space, R.id.constellation_item));
		assertEquals("北京 北京", value(space, R.id.city_item));
	}

	@Test
	public void signedOutMySpaceOpensLogin() {
		launch(UAiMySpaceActivity.class);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(UAiLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anotherAccountResetsMySpace() {
		signIn("1900000002");
		ActivityController<UAiMySpaceActivity> controller = Robolectric.buildActivity(UAiMySpaceActivity.class).setup();
		UAiMySpaceActivity space = controller.get();
		waitUntil("阿杰's space", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		click(space, R.id.tab_layout_video);
		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("阿杰's videos", () -> rows(list) == 3);

		click(space, R.id.navigation_right_iv);
		UAiSettingActivity settings = follow(UAiSettingActivity.class);
		click(settings, R.id.logout_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitUntil("logged out", () -> UAiApplication.mUserId == 0);
		controller.pause();
		signIn("1900000003");
		controller.resume();
		waitUntil("小美's assistants", () -> rows(list) == 0 && "小美的签名".equals(text(space, R.id.space_signature_tv)));
	}

	@Test
	public void changeAvatarAndCover() throws Exception {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));

		String avatar = pick(space, R.id.space_photo_iv);
		assertEquals(avatar, BackendServer.store().user(2).avatar);
		assertTrue(new File(UAiCache.getMyPhotoPath()).exists());
		String cover = pick(space, R.id.space_cover_iv);
		assertEquals(cover, BackendServer.store().user(2).cover);
	}

	/** Taps the picture, picks a photo from the gallery and hands the picker's "url" back to my space. */
	private String pick(UAiMySpaceActivity space, int pictureId) throws Exception {
		click(space, pictureId);
		Intent request = shadowOf(app()).peekNextStartedActivity();
		UAiPhotoPickerActivity picker = follow(UAiPhotoPickerActivity.class);
		click(picker, R.id.pick_from_gallery);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		File photo = new File(app().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil("the upload", picker::isFinishing);
		Intent result = shadowOf(picker).getResultIntent();
		String url = result.getStringExtra("url");
		assertTrue(url, url.startsWith("/upload/2/"));
		shadowOf(space).receiveResult(request, shadowOf(picker).getResultCode(), result);
		return url;
	}

	@Test
	public void editNicknameBirthdayAndArea() {
		launch(UAiGuideActivity.class);
		waitUntil("the local areas of the first run", () -> shadowOf(app()).peekNextStartedActivity() != null);
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		click(space, R.id.tab_layout_info);

		UAiMyInfoEditActivity edit = open(space, R.id.nick_name_item);
		((EditText) edit.findViewById(R.id.info_edit_et)).setText("阿杰杰");
		click(edit, R.id.navigation_right_tv);
		back(space, edit);
		assertEquals("阿杰杰", BackendServer.store().user(2).nick);
		assertEquals("阿杰杰", value(space, R.id.nick_name_item));

		edit = open(space, R.id.age_item);
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		((WheelView) edit.findViewById(R.id.wheel_left)).setCurrentItem(year - 2000);
		((WheelView) edit.findViewById(R.id.wheel_center)).setCurrentItem(0);
		((WheelView) edit.findViewById(R.id.wheel_right)).setCurrentItem(24);
		click(edit, R.id.attr_save_btn);
		back(space, edit);
		assertEquals("2000-01-25", BackendServer.store().user(2).birthday);
		assertEquals("水瓶座", value(space, R.id.constellation_item));
		assertEquals(String.valueOf(year - 2000 - (isBefore(0, 25) ? 1 : 0)), value(space, R.id.age_item).replaceAll("\\D", ""));

		edit = open(space, R.id.city_item);
		((WheelView) edit.findViewById(R.id.wheel_left)).setCurrentItem(1);
		click(edit, R.id.attr_save_btn);
		back(space, edit);
		ProvinceEntity second = UAiAreaDao.findProvinces().get(1);
		assertEquals(second.getProvinceId().intValue(), BackendServer.store().user(2).provinceId);
		assertTrue(UAiCache.mCurrentMember.getCityStr().startsWith(second.getProvinceName()));
		assertEquals(UAiCache.mCurrentMember.getCityStr(), value(space, R.id.city_item));
	}

	@Test
	public void emptyNicknameIsRefused() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		UAiMyInfoEditActivity edit = open(space, R.id.nick_name_item);
		click(edit, R.id.info_edit_clean);
		click(edit, R.id.navigation_right_tv);
		assertEquals("填写不正确", toast());
		assertTrue(!edit.isFinishing());
		assertEquals("阿杰", BackendServer.store().user(2).nick);
	}

	@Test
	public void replyToACommentFromTheCommentList() {
		signIn("1900000003");
		UAiMessageTabActivity centre = launch(UAiMessageTabActivity.class);
		centre.getTabHost().setCurrentTab(1);
		UAiCommentMessageListActivity comments = (UAiCommentMessageListActivity) centre.getCurrentActivity();
		ListView list = comments.findViewById(R.id.message_list);
		waitUntil("the comments", () -> rows(list) > 0);
		ArrayList<CommentMessage> messages = ((UAiCommentMessageAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter()).getMessages();
		int first = 0;
		while (!messages.get(first).isReply()) {
			first++;
		}
		list.getAdapter().getView(list.getHeaderViewsCount() + first, null, list).performClick();
		UAiMyInfoEditActivity reply = follow(UAiMyInfoEditActivity.class);
		((EditText) reply.findViewById(R.id.info_edit_et)).setText("不客气");
		click(reply, R.id.navigation_right_tv);
		waitUntil("the reply", reply::isFinishing);
		assertEquals("回复成功", toast());
	}

	@Test
	public void myAssistantOpensItsVideos() {
		BackendServer.store().keep(2, 8);
		BackendServer.store().keep(2, 9);
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("my assistant", () -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		TextView name = row.findViewById(R.id.assistant_adapter_item_name_tv);
		assertEquals("大伟", name.getText().toString());
		row.findViewById(R.id.assistant_adapter_item_layout).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(UAiAssistantVideosActivity.class.getName(), next.getComponent().getClassName());
		// not laid out: under Robolectric a grid layout pass may decode a picture that its download is still writing
		UAiAssistantVideosActivity videos = Robolectric.buildActivity(UAiAssistantVideosActivity.class, next).create()
				.start().resume().get();
		GridView grid = videos.findViewById(R.id.video_grid_view);
		waitUntil("the assistant's two videos", () -> grid.getAdapter().getCount() == 2);
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(UAiMySpaceActivity space, int itemId) {
		space.findViewById(itemId).performClick();
		@SuppressWarnings("unchecked")
		T edit = (T) follow(UAiMyInfoEditActivity.class);
		return edit;
	}

	/** Waits until the edit screen closes and hands its result to my space. */
	private static void back(UAiMySpaceActivity space, Activity edit) {
		waitUntil("the saved field", edit::isFinishing);
		Intent request = shadowOf(space).getNextStartedActivityForResult().intent;
		shadowOf(space).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	private static boolean isBefore(int month, int day) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		return now.get(java.util.Calendar.MONTH) < month
				|| (now.get(java.util.Calendar.MONTH) == month && now.get(java.util.Calendar.DAY_OF_MONTH) < day);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String value(Activity activity, int itemId) {
		return ((TextView) activity.findViewById(itemId).findViewById(R.id.setting_item_value_tv)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}
}
