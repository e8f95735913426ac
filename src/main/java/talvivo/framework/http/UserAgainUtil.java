/*
 * Builds a User-Agent string from the app's label and version name plus the Android release and
 * the device name.
 */
package talvivo.framework.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import talvivo.framework.util.Logging;

public class UserAgainUtil {

	public static String makeUserAgent(Context context) {
		String userAgent = null;

		try {
			String packageName = context.getApplicationContext().getPackageName();
			PackageManager manager = context.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

			String appVersion = info.versionName;
			String appName = manager.getApplicationLabel(info.applicationInfo).toString();

			// For example, label Shop, version 1.2, Android 9 and device foo give
			// "Shop1.2/AndroidOS_9/Device_foo". No separator is placed between the name and the
			// version.
			userAgent = String.format("%s%s/AndroidOS_%s/Device_%s", 
					appName, appVersion, Build.VERSION.RELEASE, Build.DEVICE);
		
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the method returns null and the log line reads
			// "UserAgentnull".
			e.printStackTrace();
		}

		Logging.debug("UserAgent" + userAgent);
		return userAgent;
	}
}
