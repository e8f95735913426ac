/*
 * Runs as a started, unbound service whose start only logs; onBind returns null, so no client can
 * bind to it.
 */
package com.zalrilin.alarmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrilin.alarmclock.util.Logging;

/**
 * 常驻后台服务，保持提醒进程存活。被销毁时发出ACTION_UAI_SERVICE_DESTROY广播，
 * UAiBroadcastReceiver收到后重新启动本服务并重设提醒闹钟。
 */
public class UAiService extends Service {
	private static final String TAG = "UAiService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.info(TAG, "service start");
		// 被系统回收后自动重启
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sent from every destroy, whether the system or an explicit stop ends the service.
		sendBroadcast(new Intent(UAiBroadcastReceiver.ACTION_UAI_SERVICE_DESTROY));
	}
}
