/*
 * Robolectric tests of the member's own space. The assistants, videos and presents tabs share one
 * list, and the info tab shows setting rows. The tests change the backend store directly and use
 * refresh or pull-down to see the change. Other tests cover a signed-out start, an account switch
 * under a paused screen, a new avatar or cover through the photo picker, and editing nickname,
 * birthday and area through the shared edit activity. The helpers open an editor from an info row
 * and hand its result back to the space with returnResult.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiCommentMessageAdapter;
import com.zalrilin.alarmclock.adapter.UAiPresentMessageAdapter;
import com.zalrilin.alarmclock.pojo.CommentMessage;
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
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.Store;

/** My space, avatar and cover, editing my info and replying to a comment (my assistants: AssistantVideosTest). */
public class MySpaceTest extends AppTestCase {

	@Test
	public void mySpaceShowsAssistantsVideosPresentsAndInfoAndRefreshes() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = space.findViewById(R.id.video_list_view);
		TextView empty = space.findViewById(R.id.empty_message_tv);
		// The signature shows member 2's profile has loaded, and the empty text then shows member
		// 2 has no assistants.
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		waitUntil("no assistants yet", () -> empty.getVisibility() == View.VISIBLE && empty.getText().toString().startsWith("还没有助理"));
		assertEquals("320", text(space, R.id.space_popularity_number_tv));
		// The private page index is read by reflection. loadMoreData must advance it by one even
		// with nothing more to load, so from page p the wait ends at p + 1.
		int page = ReflectionHelpers.getField(space, "mAssistantPageIndex");
		space.loadMoreData(); // nothing more: the next tab still loads its own first page
		waitUntil("the load-more answer", () -> (int) ReflectionHelpers.getField(space, "mAssistantPageIndex") == page + 1);

		click(space, R.id.tab_layout_video);
		waitUntil("my three videos", () -> itemCount(list) == 3);
		// Marking the first of member 2's three videos deleted in the store and refreshing must
		// shrink the list from 3 rows to 2.
		Store.Video gone = BackendServer.store().videosOf(2).get(0);
		gone.deleted = true;
		space.refresh();
		waitUntil("the refreshed list", () -> itemCount(list) == 2);

		click(space, R.id.tab_layout_present);
		// The tabs share one ListView, so the wait checks which adapter is wrapped before
		// counting. One more present in the store turns 2 into 3 after refresh.
		waitUntil("two presents", () -> wrappedAdapter(list) instanceof UAiPresentMessageAdapter
				&& ((UAiPresentMessageAdapter) wrappedAdapter(list)).getMessages().size() == 2);
		BackendServer.store().givePresent(5, 2, 1, 0);
		space.refresh();
		waitUntil("the refreshed presents", () -> ((UAiPresentMessageAdapter) wrappedAdapter(list)).getMessages().size() == 3);

		click(space, R.id.tab_layout_info);
		assertEquals("阿杰", settingValue(space, R.id.nick_name_item));
		assertEquals("狮子座", settingValue(space, R.id.constellation_item));
		assertEquals("北京 北京", settingValue(space, R.id.city_item));
	}

	@Test
	public void aFailedRefreshCanBePulledAgain() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = space.findViewById(R.id.video_list_view);
		click(space, R.id.tab_layout_video);
		waitUntil("my three videos", () -> itemCount(list) == 3);
		// With the backend stopped, a pull-down must end in the network-failure toast and leave
		// the list able to pull again.
		BackendServer.stop();
		pullDown(list);
		waitUntil("the failure", () -> "网络连接失败，请稍后重试".equals(toastText()));

		// The backend comes back with a reset and member 2 signs in again before the second pull,
		// which must show one video fewer.
		BackendServer.reset();
		signIn("1900000002");
		BackendServer.store().videosOf(2).get(0).deleted = true;
		pullDown(list);
		waitUntil("the refreshed list", () -> itemCount(list) == 2);
	}

	@Test
	public void signedOutMySpaceOpensLogin() {
		launch(UAiMySpaceActivity.class);
		nextStartedActivity(UAiLoginActivity.class);
	}

	@Test
	public void anotherAccountResetsMySpace() {
		signIn("1900000002");
		// Built through a controller rather than launch, so this same instance can be paused and
		// resumed around the account switch.
		ActivityController<UAiMySpaceActivity> controller = Robolectric.buildActivity(UAiMySpaceActivity.class).setup();
		UAiMySpaceActivity space = controller.get();
		waitUntil("阿杰's space", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		click(space, R.id.tab_layout_video);
		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("阿杰's videos", () -> itemCount(list) == 3);

		click(space, R.id.navigation_right_iv);
		UAiSettingActivity settings = follow(UAiSettingActivity.class);
		click(settings, R.id.logout_btn);
		// Logout asks for confirmation; the user id going back to 0 marks it done.
		confirmDialog();
		waitUntil("logged out", () -> UAiApplication.mUserId == 0);
		controller.pause();
		signIn("1900000003");
		// On resume the space must reload for member 3: that member's signature and an empty
		// assistants list, not member 2's rows.
		controller.resume();
		waitUntil("小美's assistants", () -> itemCount(list) == 0 && "小美的签名".equals(text(space, R.id.space_signature_tv)));
	}

	@Test
	public void changeAvatarAndCover() throws Exception {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));

		// Each pick uploads a photo. The store must then hold the returned url as avatar or cover,
		// and the avatar is also written to the local photo path.
		String avatar = pick(space, R.id.space_photo_iv);
		assertEquals(avatar, BackendServer.store().user(2).avatar);
		assertTrue(new File(UAiCache.getMyPhotoPath()).exists());
		String cover = pick(space, R.id.space_cover_iv);
		assertEquals(cover, BackendServer.store().user(2).cover);
	}

	/** Taps the picture, picks a photo from the gallery and hands the picker's "url" back to my space. */
	private String pick(UAiMySpaceActivity space, int pictureId) throws Exception {
		click(space, pictureId);
		UAiPhotoPickerActivity picker = follow(UAiPhotoPickerActivity.class);
		click(picker, R.id.pick_from_gallery);
		// The picker's gallery request is taken from the started activities and answered by hand
		// with a file URI.
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		File photo = new File(app().getCacheDir(), "photo.png");
		// The gallery answer points at an 800 by 600 blue PNG written to the cache directory.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil("the upload", picker::isFinishing);
		Intent result = shadowOf(picker).getResultIntent();
		String url = result.getStringExtra("url");
		// The upload url must sit under member 2's folder; the url is given as the failure
		// message.
		assertTrue(url, url.startsWith("/upload/2/"));
		returnResult(space, picker);
		return url;
	}

	@Test
	public void editNicknameBirthdayAndArea() {
		// The label of the wait marks the first-run local areas as ready once the guide starts its
		// next activity. UAiAreaDao and the city wheel read those areas below.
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
		assertEquals("阿杰杰", settingValue(space, R.id.nick_name_item));

		edit = open(space, R.id.age_item);
		// The year wheel counts back from the current year, so index year - 2000 lands on 2000.
		// Month index 0 and day index 24 give the 25th day of the first month.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		((WheelView) edit.findViewById(R.id.wheel_left)).setCurrentItem(year - 2000);
		((WheelView) edit.findViewById(R.id.wheel_center)).setCurrentItem(0);
		((WheelView) edit.findViewById(R.id.wheel_right)).setCurrentItem(24);
		click(edit, R.id.attr_save_btn);
		back(space, edit);
		assertEquals("2000-01-25", BackendServer.store().user(2).birthday);
		assertEquals("水瓶座", settingValue(space, R.id.constellation_item));
		// The digits of the age are the years since 2000, less one while today is still before
		// that birthday. isBefore takes a zero-based month like Calendar, so (0, 25) is the 25th
		// of the first month.
		assertEquals(String.valueOf(year - 2000 - (isBefore(0, 25) ? 1 : 0)), settingValue(space, R.id.age_item).replaceAll("\\D", ""));
		// Reopening the editor must put the wheels back on the saved year and day.
		edit = open(space, R.id.age_item);
		assertEquals(year - 2000, ((WheelView) edit.findViewById(R.id.wheel_left)).getCurrentItem());
		assertEquals(24, ((WheelView) edit.findViewById(R.id.wheel_right)).getCurrentItem());

		edit = open(space, R.id.city_item);
		((WheelView) edit.findViewById(R.id.wheel_left)).setCurrentItem(1);
		click(edit, R.id.attr_save_btn);
		back(space, edit);
		ProvinceEntity second = UAiAreaDao.findProvinces().get(1);
		assertEquals(second.getProvinceId().intValue(), BackendServer.store().user(2).provinceId);
		assertTrue(UAiCache.mCurrentMember.getCityStr().startsWith(second.getProvinceName()));
		assertEquals(UAiCache.mCurrentMember.getCityStr(), settingValue(space, R.id.city_item));
	}

	@Test
	public void emptyNicknameIsRefused() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		waitUntil("the header", () -> "阿杰的签名".equals(text(space, R.id.space_signature_tv)));
		UAiMyInfoEditActivity edit = open(space, R.id.nick_name_item);
		// Clearing the field and saving must be refused with a toast, leaving the editor open and
		// the stored nickname unchanged.
		click(edit, R.id.info_edit_clean);
		click(edit, R.id.navigation_right_tv);
		assertEquals("填写不正确", toastText());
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
		waitUntil("the comments", () -> itemCount(list) > 0);
		ArrayList<CommentMessage> messages = ((UAiCommentMessageAdapter) wrappedAdapter(list)).getMessages();
		// The loop finds the first message that is a reply; with none, it runs past the end and
		// throws IndexOutOfBoundsException.
		int first = 0;
		while (!messages.get(first).isReply()) {
			first++;
		}
		// Header views come before the data rows in the ListView's adapter, so the message index
		// is shifted by the header count.
		list.getAdapter().getView(list.getHeaderViewsCount() + first, null, list).performClick();
		UAiMyInfoEditActivity reply = follow(UAiMyInfoEditActivity.class);
		((EditText) reply.findViewById(R.id.info_edit_et)).setText("不客气");
		click(reply, R.id.navigation_right_tv);
		waitUntil("the reply", reply::isFinishing);
		assertEquals("回复成功", toastText());
	}

	// ---------------------------------------------------------------- helpers

	private static UAiMyInfoEditActivity open(UAiMySpaceActivity space, int itemId) {
		space.findViewById(itemId).performClick();
		return follow(UAiMyInfoEditActivity.class);
	}

	/** Waits until the edit screen closes and hands its result to my space. */
	private static void back(UAiMySpaceActivity space, Activity edit) {
		waitUntil("the saved field", edit::isFinishing);
		returnResult(space, edit);
	}

	/**
	 * True when today's zero-based month is earlier than month, or the same month with an earlier
	 * day.
	 */
	private static boolean isBefore(int month, int day) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		return now.get(java.util.Calendar.MONTH) < month
				|| (now.get(java.util.Calendar.MONTH) == month && now.get(java.util.Calendar.DAY_OF_MONTH) < day);
	}

}
