package com.zalrilin.alarmclock;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where Robolectric's own shadows behave unlike a device, these take their place. Its tab shadows keep
 * tabs in a list and start no content: here the framework's real TabHost runs, and the tab screens are
 * started as child activities of the tab host (the part of LocalActivityManager that needs the
 * device's ActivityThread). Its bitmap decoder throws on a file it can't read, where a device's
 * answers null (e.g. for a picture whose download is still being written).
 */
public class DeviceShadows {

	/** In the native graphics mode (the start command) the real decoder runs. */
	public static class BitmapFactoryPicker extends GraphicsShadowPicker<Object> {
		public BitmapFactoryPicker() {
			super(DeviceBitmapFactory.class, ShadowNativeBitmapFactory.class);
		}
	}

	@Implements(value = BitmapFactory.class, shadowPicker = BitmapFactoryPicker.class)
	public static class DeviceBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String pathName) {
			return decodeFile(pathName, null);
		}

		@Implementation
		protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
			try {
				return ShadowBitmapFactory.decodeFile(pathName, options);
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildAwareActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ChildAwareActivity {
	}

	/** Tab screens know their tab host from the start (onCreate), as on a device. */
	@Implements(Activity.class)
	public static class ChildAwareActivity extends ShadowActivity {
		private static final Map<Activity, Activity> PARENTS = new WeakHashMap<Activity, Activity>();
		@RealObject
		private Activity self;

		@Implementation
		protected Activity getParent() {
			Activity parent = PARENTS.get(self);
			return parent != null ? parent : ReflectionHelpers.getField(self, "mParent");
		}

		/** As on a device, a tab screen that finishes closes its tab host (finishFromChild). */
		@Implementation
		protected void finish() {
			Activity parent = getParent();
			if (parent != null) {
				parent.finish();
			} else {
				super.finish();
			}
		}
	}

	/**
	 * As a device's LocalActivityManager in single mode: a tab screen starts along with its host,
	 * only the tab shown is resumed while the host is, the tab left is paused, and the host's
	 * pause and resume pass on to the tab shown.
	 */
	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<?>> started = new HashMap<String, ActivityController<?>>();
		private ActivityController<?> current;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<?> child = started.get(id);
			if (child == null) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
						parent.getClassLoader()).asSubclass(Activity.class);
				child = Robolectric.buildActivity(type, intent);
				ChildAwareActivity.PARENTS.put(child.get(), parent);
				child.create();
				ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
				child.start().postCreate(null);
				started.put(id, child);
			}
			if (child != current && resumed) {
				if (current != null) {
					current.pause();
				}
				child.resume();
			}
			current = child;
			return child.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}
}
