package com.zalrilin.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.web.core.HttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), on a device with
 * external storage and a phone id. Statics that outlive one Application are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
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
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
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
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return launch(type, next);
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
