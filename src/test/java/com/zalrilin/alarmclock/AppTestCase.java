package com.zalrilin.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.util.UAiImageUtil;
import com.zalrilin.alarmclock.web.core.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), on a device in touch
 * mode with external storage and a phone id. Statics that outlive one Application are cleared after each test.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { DeviceShadows.RealTabHost.class, DeviceShadows.RealTabSpec.class,
		DeviceShadows.RealActivityGroup.class, DeviceShadows.RealTabActivity.class,
		DeviceShadows.ChildActivities.class, DeviceShadows.ChildAwareActivity.class,
		DeviceShadows.DeviceBitmapFactory.class })
public abstract class AppTestCase {

	@BeforeClass
	public static void startBackend() {
		BackendServer.start();
	}

	@Before
	public void setUpDevice() {
		BackendServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void clearStatics() throws Exception {
		// requests still under way would answer into the next test
		HttpClient client = getStatic(HttpClient.class, "httpClientInstance");
		if (client != null) {
			ExecutorService requests = ReflectionHelpers.getField(client, "threadPoolExecutor");
			requests.shutdownNow();
			requests.awaitTermination(10, TimeUnit.SECONDS);
		}
		setStatic(UAiDBHelper.class, "instance", null);
		setStatic(HttpClient.class, "httpClientInstance", null);
		UAiCache.mCurrentMember = null;
		UAiApplication.mUserId = 0;
		UAiApplication.mUaiToken = null;
		UAiApplication.mPrevUserId = 0;
		UAiApplication.canGetFreeMoney = false;
		System.clearProperty("weibo.uid");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, which must be of the given type. */
	protected static <T extends Activity> T follow(Class<T> type) {
		return launch(type, nextStartedActivity(type));
	}

	/** The activity that the app asked for last, which must be of the given type (not started). */
	protected static Intent nextStartedActivity(Class<? extends Activity> type) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Hands the result that the callee set back to the caller's onActivityResult. */
	protected static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background requests post back to it). */
	protected static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** waitUntil with the main looper's clock running half a second at each check (for screens that poll). */
	protected static void waitUntilTicking(String what, BooleanSupplier done) {
		waitUntil(what, () -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs in through the app's login screen with the Weibo stand-in as the given Weibo user (the
	 * backend stand-in seeds 1900000002-6 as users 2-6; another uid makes a new user), and drops the
	 * screens that the login opened. Returns the user id the app keeps.
	 */
	protected static long signIn(String weiboUid) {
		System.setProperty("weibo.uid", weiboUid);
		UAiLoginActivity login = launch(UAiLoginActivity.class);
		click(login, R.id.login_sina);
		waitUntil("sign-in", () -> UAiApplication.mUserId > 0);
		shadowOf(app()).clearNextStartedActivities();
		return UAiApplication.mUserId;
	}

	/** A finger put down at x0 and lifted at x1, halfway down the view (x0 == x1: a tap). */
	protected static void touch(View view, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the view down from its top (pull to refresh). */
	protected static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		for (int y = 5; y <= 900; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 20, 900, 0));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The value that a setting item (R.layout.uai_setting_item) of the screen shows. */
	protected static String settingValue(Activity activity, int itemId) {
		return ((TextView) activity.findViewById(itemId).findViewById(R.id.setting_item_value_tv)).getText().toString();
	}

	/** The list's own adapter, without its header and footer rows. */
	protected static ListAdapter wrappedAdapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** How many items the list's own adapter holds (headers and footers left out). */
	protected static int itemCount(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		return wrappedAdapter(list) == null ? 0 : wrappedAdapter(list).getCount();
	}

	/** The laid-out row of the item at this position (headers left out). */
	protected static View shownRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		return row;
	}

	/** The text of the latest toast (the app's own toast view or a plain one), or null. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The message of the app's dialog (UAiCustomDialog) on screen, or "". */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.dialog_message))
				.getText().toString();
	}

	/** Taps the confirming button of the app's dialog shown last. */
	protected static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's preferences file (settings, session, guides seen). */
	protected static SharedPreferences preferences() {
		return app().getSharedPreferences("uai_remind_sns_share_file", Context.MODE_PRIVATE);
	}

	/** What a screen about a member is opened with: the member's id and name. */
	protected static Intent friendIntent(long id, String name) {
		return new Intent().putExtra("intent_action_key_friend_id", id).putExtra("intent_action_key_friend_name", name);
	}

	/**
	 * A clip of my own library (assistant 0, files under assistant_me), as recording leaves it:
	 * video and thumbnail files and the database row. Returns its id.
	 */
	protected static long keepMyVideo(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns/assistant_me/video");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".mp4"))) {
			out.write(("ftyp-" + name).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		UAiImageUtil.saveImageFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(dir, name + ".png").getPath());
		AssistantVideoEntity video = new AssistantVideoEntity();
		video.setAssistantId(0L);
		video.setVideoPath(name + ".mp4");
		video.setThumbnailPath(name + ".png");
		return UAiAssistantVideoDao.saveVideo(video);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
