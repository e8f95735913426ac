/*
 * Holds process-wide state for the app: onCreate stores this instance in a static field, opens the
 * database and starts JPush, then init loads the saved login from shared preferences into static
 * fields and UAiCache. Other code reaches the instance through getUAiApplication. getUniqueNumber
 * lazily builds a device UUID and caches it. exitApplication closes the database before ending the
 * process.
 */
package com.zalrilin.alarmclock.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiBaseActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;

import java.util.UUID;

public class UAiApplication extends Application {

	private final static String LOG_TAG = "ZalriLin";
	
    /**
     * Set in onCreate, so getUAiApplication returns null until the platform has created the
     * Application.
     */
    protected static UAiApplication mUAiApplication;
    
	public static int MAIN_TAB_HEIGHT = 0;
	
	public static String mSdCardDataDir;
	public static long mUserId = 0;
	public static long mPrevUserId = 0;
	public static String mUaiToken;
	
	private UAiBaseActivity mCurrentActivity = null;
	
	private static String mUniqueNumber = null;
	
	public static boolean canGetFreeMoney = false;
	
	private boolean debug = true;
	
	public UAiBaseActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(UAiBaseActivity currentActivity) {
		this.mCurrentActivity = currentActivity;
	}

	public static UAiApplication getUAiApplication() {
		return mUAiApplication;
	}
	
	public void onCreate() {
	    super.onCreate();
	    mUAiApplication = this;
	    
	    UAiDBHelper.getInstance().openDatabase();
	    
	    JPushInterface.setDebugMode(true);
	    
	    JPushInterface.init(this);

	    // init runs after JPushInterface.init because it may set the push alias for the saved
	    // user.
	    init();
	}
	
	private void init() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// When storage is not mounted, mSdCardDataDir keeps its previous value, which is null
			// in a fresh process.
			mSdCardDataDir = Environment.getExternalStorageDirectory().toString();
		}
		
		// getDimension returns pixels as a float; the cast drops the fraction.
		UAiApplication.MAIN_TAB_HEIGHT = (int) getResources().getDimension(R.dimen.uai_main_tab_height);
		
        SharedPreferences sp = getSharedPreferences("uai_remind_sns_share_file",  Context.MODE_PRIVATE);
        
        // A missing user id reads as 0, which the check below treats as no logged-in user.
        mUserId = sp.getLong("key_share_user_id", 0);
        mUaiToken = sp.getString("key_share_uai_token", "");
        UAiCache.current_user_id = mUserId;
        UAiCache.current_user_uai_id = sp.getString("key_share_user_uai_id", "");
        canGetFreeMoney = sp.getBoolean("key_share_can_get_free_currency", false);
        
		
		if (mUserId > 0) {
			// The alias is the user id as a decimal string; for example, user 42 gets the alias
			// "42".
			JPushInterface.setAliasAndTags(this, String.valueOf(mUserId), null, null);
		}
		
	}
	
	public void exitApplication() {
		
	    // Close the database before killing the process, since code after killProcess is not sure
	    // to run.
	    UAiDBHelper.getInstance().closeDatabase();
	    
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	
	public boolean isDebug() {
		return debug;
	}
	
	public String getUniqueNumber() {
		
		// Computed once, then kept in the static field for the rest of the process.
		if (StringUtil.isBlank(mUniqueNumber)) {
			final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			
			final String tmDevice = tm.getDeviceId();
			final String tmSerial = "zalrilin000" ;
			final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			Logging.info(LOG_TAG, "uai get device id : " + tmDevice);
			Logging.info(LOG_TAG, "uai get sim serial number : " + tmSerial);
			Logging.info(LOG_TAG, "uai get android id : " + androidId);
			
			// The UUID's high 64 bits are the ANDROID_ID hash; the low 64 bits take the device id
			// hash in their upper half (0 when getDeviceId returns null), with the fixed serial
			// string's hash ORed in.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) (tmDevice != null ? tmDevice.hashCode() : 0) << 32) | tmSerial.hashCode());
			String uniqueId = deviceUuid.toString();
			
			Logging.info(LOG_TAG, "uai guess create unique number : " + uniqueId);

			mUniqueNumber = uniqueId;
			
		} 
		
		return mUniqueNumber;
		
	}	
	
}
