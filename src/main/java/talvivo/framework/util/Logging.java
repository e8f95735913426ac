/*
 * Writes debug logs only when setDebugModel has found the app's debuggable flag set. Each message
 * is tagged with the caller's class, method and line.
 */
package talvivo.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class Logging {

	/**
	 * One tag is shared by all callers, and setLogginTag replaces it.
	 */
	private static String TAG_NAME = "Logging";

	/**
	 * Defaults to false, so nothing is logged until setDebugModel runs.
	 */
	private static boolean isPrintLogInfo;

	public static void debug(String msg) {

		if (isPrintLogInfo) {
			// Index 1 of a fresh stack trace is the method that called debug. When the call comes
			// through the varargs overload, that frame is the overload itself.
			StackTraceElement e = new Exception().getStackTrace()[1];
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			sb.append(" [at ").append(e.getClassName());
			sb.append("#").append(e.getMethodName());
			sb.append("(").append(e.getLineNumber());
			sb.append(")]");
			Log.d(TAG_NAME, sb.toString());
		}

	}

	public static void debug(String format, Object... args) {
		if (isPrintLogInfo) {
			// A null args array skips formatting, and format is logged as is.
			debug(args == null ? format : String.format(format, args));
		}
	}

	public static void setDebugModel(Context context) {
		isPrintLogInfo = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void setLogginTag(String tagName) {
		Logging.TAG_NAME = tagName;
	}

}
