/*
 * Maps the active network to one of three int constants and reports the device as connected when
 * that value is not NETWORK_TYPE_NULL.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/**空网络*/
	public static final int NETWORK_TYPE_NULL = 0;
	/**WIFI网络*/
	public static final int NETWORK_TYPE_WIFI = 1;
	/**移动网络*/
	public static final int NETWORK_TYPE_MOBILE = 2;

	/**
	 * 获取网络类型WIFI还是移动网络（3G,2G）
	 * @param mContext 
	 * @return 网络类型
	 */
	public static int getNetworkType(Context mContext) {
		int netType = NETWORK_TYPE_NULL;
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		// No active network, or one that is neither Wi-Fi nor mobile, leaves NETWORK_TYPE_NULL, so
		// isConnectedNetwork returns false in both cases.
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NETWORK_TYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = NETWORK_TYPE_MOBILE;
			}
		}
		return netType;
	}

	/**
	 * 当前是否连接网络
	 * @param context
	 * @return 是否联网
	 */
	public static boolean isConnectedNetwork(Context context) {
		return getNetworkType(context) != 0;
	}
}
