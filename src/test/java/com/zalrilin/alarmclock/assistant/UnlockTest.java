/*
 * Tests unlocking packages from the hot list and then downloading and installing them. A free
 * package must download and install its videos, pictures and thumbnail, then open in the video
 * library and be offered in the reminder editor. A paid package asks to confirm first and takes
 * the coins. A shortage leads to a recharge offer, a signed-out tap leads to login, and a broken
 * archive installs nothing. The download task list is cleared after each test.
 */
package com.zalrilin.alarmclock.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiRechargeActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiVideoListActivity;
import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.helper.AssistantDownloadManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Unlock (free, paid with a confirm, too few coins, signed out), and download and install of a
 * package. Hot list order: 0 free package 1 (大伟), 1 package 3 (500 coins), 2 package 2 (30 coins).
 */
public class UnlockTest extends AppTestCase {

	@Test
	public void freePackageDownloadsInstallsAndCanBePickedForAReminder() {
		long me = signIn("1900000002");
		GridView grid = (GridView) hotList().findViewById(R.id.assistant_grid);
		// The free package's lock goes straight to the download dialog. Confirming it runs the
		// clock until the server records this user among package 1's downloads.
		tap(grid, 0);
		waitUntil("download dialog", () -> dialogMessage().startsWith("总计"));
		confirmDialog();
		waitUntilTicking("installed", () -> BackendServer.store().packDownloads(1).contains(me));

		// The install is checked through the local database by the assistant's id string: two
		// video rows, each with a video file and a picture file, plus the thumbnail file.
		AssistantEntity dawei = UAiAssistantDao.getAssistantByUaiId("404325");
		List<AssistantVideoEntity> videos = UAiAssistantVideoDao.findVideoByAssistant(dawei.getId());
		assertEquals(2, videos.size());
		for (AssistantVideoEntity v : videos) {
			assertTrue(new File(v.getFullVideoPath("404325")).exists());
			assertTrue(new File(v.getFullPicPath("404325")).exists());
		}
		assertTrue(new File(AssistantEntity.getThumbnailPath("404325")).exists());

		// once refreshed, the package opens in the video library
		pullDown(grid);
		// A hidden lock on cell 0 marks the downloaded state; tapping the photo then opens the
		// library with both videos.
		waitUntil("downloaded state", () -> grid.getChildAt(0).findViewById(R.id.select_special_lock)
				.getVisibility() == View.GONE);
		grid.getChildAt(0).findViewById(R.id.select_special_photo).performClick();
		waitUntil("video library", () -> shadowOf(app()).peekNextStartedActivity() != null);
		UAiVideoListActivity library = follow(UAiVideoListActivity.class);
		assertEquals(2, ((GridView) library.findViewById(R.id.video_grid_view)).getCount());

		// and the reminder editor offers it
		UAiRemindEditActivity edit = launch(UAiRemindEditActivity.class);
		Gallery gallery = (Gallery) edit.findViewById(R.id.assistant_gallery);
		boolean offered = false;
		for (int i = 0; i < gallery.getCount(); i++) {
			// The loop ORs each match in, so the assertion holds whichever position the package's
			// assistant takes.
			offered |= "404325".equals(((AssistantEntity) gallery.getItemAtPosition(i)).getUaiId());
		}
		assertTrue(offered);
	}

	@Test
	public void paidPackageAsksToConfirmAndTakesTheCoins() {
		long me = signIn("1900000002");
		GridView grid = (GridView) hotList().findViewById(R.id.assistant_grid);
		tap(grid, 2);
		// Cell 2 costs 30 coins: it shows a confirm first, and after the download dialog the
		// balance left must be 270, 30 below what it was.
		assertEquals("该视频包将消费30A币，确认要下载该视频包吗？", dialogMessage());
		confirmDialog();
		waitUntil("download dialog", () -> dialogMessage().startsWith("总计"));
		assertEquals(270, BackendServer.store().user(me).coins);
	}

	@Test
	public void tooFewCoinsOffersARecharge() {
		long me = signIn("1900000002");
		GridView grid = (GridView) hotList().findViewById(R.id.assistant_grid);
		tap(grid, 1);
		// Cell 1's 500 coins are more than the balance, so the shortage dialog appears at once,
		// with no confirm.
		assertEquals("您的A币余额不足!", dialogMessage());

		// The balance is lowered on the server after the first check. The confirm for cell 2
		// therefore still shows, and the shortage comes back only in reply to the unlock;
		// confirming it opens recharge and leaves the balance at 10.
		BackendServer.store().user(me).coins = 10;
		tap(grid, 2);
		confirmDialog();
		waitUntil("recharge offer (108)", () -> dialogMessage().equals("您的A币余额不足!"));
		confirmDialog();
		nextStartedActivity(UAiRechargeActivity.class);
		assertEquals(10, BackendServer.store().user(me).coins);
	}

	@Test
	public void signedOutUnlockOpensTheLogin() {
		GridView grid = (GridView) hotList().findViewById(R.id.assistant_grid);
		// With no one signed in, tapping a lock must start the login screen.
		tap(grid, 0);
		nextStartedActivity(UAiLoginActivity.class);
	}

	@Test
	public void brokenZipInstallsNothing() {
		long me = signIn("1900000002");
		// The package archive is replaced by bytes that are not a zip. The test expects a failure
		// toast, no assistant row and no download recorded on the server.
		BackendServer.store().putMedia("/package/1.zip", "not a zip".getBytes());
		GridView grid = (GridView) hotList().findViewById(R.id.assistant_grid);
		tap(grid, 0);
		waitUntil("download dialog", () -> dialogMessage().startsWith("总计"));
		confirmDialog();
		waitUntilTicking("failure toast", () -> String.valueOf(toastText()).contains("下载失败"));
		assertNull(UAiAssistantDao.getAssistantByUaiId("404325"));
		assertFalse(BackendServer.store().packDownloads(1).contains(me));
	}

	private static UAiAssistantActivity hotList() {
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		// Waiting on laid-out cells rather than the count lets tap call getChildAt at once.
		waitUntil("hot packages", () -> grid.getChildCount() == 3);
		return screen;
	}

	/** Taps the lock of a package cell. */
	private static void tap(GridView grid, int position) {
		grid.getChildAt(position).findViewById(R.id.select_special_lock).performClick();
		// Idling runs the click's posted work, so any dialog it opens exists when dialogMessage is
		// read right after.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void dropDownloadTasks() {
		// The task list is reached through the class, so its tasks would outlive the test without
		// this clear.
		AssistantDownloadManager.getDownloadTasks().clear();
	}
}
