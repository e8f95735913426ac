/*
 * Builds the HTTP user agent from the app label, version name, Android release and device name.
 * For example, label "Clock", version "2.2", release "4.4" and device "dev1" give
 * "Clock2.2/AndroidOS_4.4/Device_dev1".
 */
package com.zalrilin.alarmclock.web.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrilin.alarmclock.util.Logging;

/**
 * 用于生成UserAgent，里面包含了应用名，版本号，系统版本和设备名
 * 
 * 文件名：UserAgainUtil.java 类说明：
 */
public class UserAgainUtil {
	
	public static String makeUserAgent(Context context) {
		String returnValue = null;
		try {
			String packageName = context.getApplicationContext().getPackageName();
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			String versionName = packageInfo.versionName;
			String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
			returnValue = String.format("%s%s/AndroidOS_%s/Device_%s", appName, versionName, Build.VERSION.RELEASE,
				 Build.DEVICE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        Logging.debug("UserAgent" + returnValue);
		return returnValue;
	}
}
