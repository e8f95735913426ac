/*
 * Splash screen that prepares local resources on first launch and then opens the main activity. A
 * flag in shared preferences marks that setup is done; when it is set, the main screen opens after
 * 500 ms. Otherwise AppInitThread rebuilds a folder on external storage, copies bundled assets
 * into it, loads city data and then saves the flag. Results reach the UI through mHandler; an
 * error or a missing SD card shows a toast and closes the activity.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.CityParser;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;

import java.io.File;

public class UAiGuideActivity extends UAiBaseActivity {

    private static final String TAG = "UAiGuideActivity";

    private static final int WHAT_START_MESSAGE = 101;
    private static final int WHAT_FINISH_MESSAGE = 102;
    private static final int WHAT_ERROR_MESSAGE = 103;
    private static final int WHAT_NO_SDCARD_MESSAGE = 104;

    /**
     * Created with the activity, so its messages are handled on the main thread, even when they
     * are sent from AppInitThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_FINISH_MESSAGE:
                    startApp();
                    break;
                case WHAT_ERROR_MESSAGE:
                    showToast("初始化视频资源出错");
                    finish();
                    break;
                case WHAT_NO_SDCARD_MESSAGE:
                    showToast("没有SD卡");
                    finish();
                    break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_guide_layout);
        if (!UAiSharedPreferencesUtil.isExistKey("uai_remind_sns_share_file", "uai_has_init")) {
            new AppInitThread().start();
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_FINISH_MESSAGE, 500);
        }
	}
	
	private void startApp() {
		startActivity(new Intent(this, UAiMainActivity.class));
	    finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    private void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    /**
     * Deletes children before their directory, because a directory that is not empty cannot be
     * deleted. Each delete result is ignored.
     */
    private void deleteAll(File[] files) {
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteAll(file.listFiles());
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
    }

    private class AppInitThread extends Thread {
        @Override
        public void run() {
            // The flag is checked again on the worker thread before any files are touched.
            if (!UAiSharedPreferencesUtil.isExistKey("uai_remind_sns_share_file", "uai_has_init")) {
                if (UAiActivityUtil.hasSdCard()){
					cleanCache();
                    String pathDir = String.format("%s%s", Environment.getExternalStorageDirectory(), "/zalrilin/sns/");
                    File file;
                    try {
                        file = new File(pathDir);
                        if (file.exists() && file.isDirectory()) {
                            deleteAll(file.listFiles());
                        }
                        // mkdirs recreates the folder if it was missing. The .nomedia file keeps
                        // Android's media scanner from indexing the copied files.
                        file.mkdirs();
                        new File(pathDir, ".nomedia").createNewFile();
                        UAiActivityUtil.copyAssets("assistants", pathDir);
                        Logging.info(TAG, "success copy assistants resource from asset to sdcard");
                        CityParser.initCityFromSerializableFile(UAiGuideActivity.this);
                        // The flag is saved only after every step succeeds, so a failed setup runs
                        // again on the next launch.
                        UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file", "uai_has_init", true);
                    } catch (Exception e) {
                        // Any exception stops setup before the flag is saved, and the activity
                        // closes.
                        Logging.debug(TAG, e.getMessage());
                        sendMessage(WHAT_ERROR_MESSAGE);
                        return;
                    }
                } else {
                    sendMessage(WHAT_NO_SDCARD_MESSAGE);
                    return;
                }
            }
            sendMessage(WHAT_FINISH_MESSAGE);
        }
    }
}
