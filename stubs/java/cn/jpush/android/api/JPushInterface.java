// Stand-in for the JPush push SDK: no push server is reached; it logs the alias and tags it is given and
// clears notifications through the system NotificationManager.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Bundle key of a push message's JSON extras. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** Bundle key of the id of the notification a push message showed. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/** Told the result of setAliasAndTags; code 0 is success. */
	public interface AliasCallback {
		void onResult(int code, String alias, Set<String> tags);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags,
			AliasCallback callback) {
		Log.i(TAG, "alias=" + alias + " tags=" + tags);
		if (callback != null) {
			callback.onResult(0, alias, tags);
		}
	}

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}
}
