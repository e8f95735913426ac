/*
 * Drives the app from its launch screen to the main screen and through its five tabs, writing a
 * PNG of each screen reached. The test waits until the guide screen has started another activity
 * and follows it as the main screen. For each tab index it then switches tab, waits a fixed time
 * for the content, and captures the window. Native graphics mode is set so that drawing gives real
 * pixels.
 */
package com.zalrilin.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrilin.alarmclock.activity.UAiGuideActivity;
import com.zalrilin.alarmclock.activity.UAiMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn test -Dtest=StartApp): runs the app from its launcher against the
 * backend stand-in, goes on to the main screen, opens each of its tabs, and saves a PNG of every
 * screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws IOException {
		UAiGuideActivity guide = launch(UAiGuideActivity.class);
		save(guide, "guide");
		waitUntil("the main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		UAiMainActivity main = follow(UAiMainActivity.class);
		for (int tab = 0; tab < 5; tab++) {
			main.setCurrentTab(tab);
			// The wait goes by wall clock, not by a load signal: a switch at t=0 makes the
			// condition true only after t=1500 ms.
			long shown = System.currentTimeMillis() + 1500;
			waitUntil("tab " + tab + " to load", () -> System.currentTimeMillis() > shown);
			// The file name takes in the class of the activity shown for this tab, e.g. main_tab2_
			// followed by that class name.
			save(main, "main_tab" + tab + "_" + main.getCurrentActivity().getClass().getSimpleName());
		}
	}

	/**
	 * Measures the decor view at the display's exact width and height and lays it out there, so it
	 * has a size before being drawn into the ARGB bitmap. The folder comes from the screens.dir
	 * property, or target/screens when it is unset.
	 */
	private static void save(Activity activity, String name) throws IOException {
		View screen = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		// The result of mkdirs is ignored, so an existing folder is fine.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest level; PNG is lossless, so the level does not change the
			// pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + file.getAbsolutePath());
	}
}
