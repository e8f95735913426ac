/*
 * Shares a web link with a title, description and optional thumbnail to WeChat through the Tencent
 * SDK, either to one chat or to Moments. A single static IWXAPI is created from the application
 * context and registered when the class loads. shareToWX first runs checkWXVersion, which shows a
 * toast and yields false when the client is missing or too old. Only when both checks pass does
 * weChatWebpageVideo build the webpage message and return what sendReq reports.
 */
package com.zalrilin.alarmclock.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.util.Logging;

import java.io.ByteArrayOutputStream;

public class ShareWXHelper
{
	public static final String TAG="ShareWXHelper";
	
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * Built once when the class loads, so the application singleton must already exist by then.
	 */
	private static IWXAPI mWXApi = WXAPIFactory.createWXAPI(UAiApplication
			.getUAiApplication().getApplicationContext(), WX_APP_ID, true);

	static {
		mWXApi.registerApp(WX_APP_ID);
	}
	
	protected static void showToast(String msg) {
		Toast.makeText(UAiApplication.getUAiApplication().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Checks run in order and stop at the first failure, so at most one toast appears and true
	 * comes back only when both pass.
	 */
	private static boolean checkWXVersion()
	{
		boolean version_ok = false;
		if(!mWXApi.isWXAppInstalled()){
			showToast("请先安装微信客户端");
		}else if(!mWXApi.isWXAppSupportAPI()){
			showToast("您的微信不支持当前版本，请升级微信");
		}else{
			version_ok = true;
		}
		return version_ok;
	}

	public static boolean shareToWX(String title, String description,
			Bitmap bitmap, boolean isWXMoments, String videoShareUrl) {
		boolean isSendToWxSuccess = false;
		if (checkWXVersion()) {
			isSendToWxSuccess = weChatWebpageVideo(title, description, bitmap,
					isWXMoments, videoShareUrl);
		}
		return isSendToWxSuccess;
	}

	private static boolean weChatWebpageVideo(String title,	String description, Bitmap bitmap, boolean isWXMoments,	String videoShareUrl) {
		boolean isSendToWxSuccess = false;
		WXWebpageObject wxObj = new WXWebpageObject();
		wxObj.webpageUrl = videoShareUrl;

		WXMediaMessage msg = new WXMediaMessage(wxObj);
		msg.title = title;
		msg.description = description;
		
		// A thumbnail is optional: a null bitmap, or any exception while building one, still sends
		// the message, just without thumbData.
		if(bitmap != null)
		{
			try
			{
				// The caller's bitmap is copied through PNG bytes and decoded, so only the copy is
				// recycled and the caller's bitmap stays usable.
				byte[] bytes = bitmap2Bytes(bitmap);
				if(bytes != null)
				{
					Logging.info(TAG, "wxn-------bitmap size : " + bytes.length);
					Bitmap newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					// The thumbnail is always 96x126 pixels whatever the source's aspect ratio,
					// with filtered scaling.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(newBitmap,96, 126, true);
					newBitmap.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time-based tag is logged with the result so a send can be matched in the log.
		req.transaction = "zalrilin_" + System.currentTimeMillis();
		req.message = msg;
		// True selects the timeline scene, false a single chat session.
		req.scene = isWXMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
	    isSendToWxSuccess = mWXApi.sendReq(req);
	    
	    Logging.info(TAG, "wxn-------send to wx : " + isSendToWxSuccess + " , transaction : " + req.transaction);
	    
		return isSendToWxSuccess;
	}


	private static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray(); 
	}

	
	/**
	 * An empty array gives null without calling the decoder.
	 */
	private static Bitmap bytes2Bitmap(byte[] b) {  
        if (b.length == 0) {  
            return null;  
        }  
        return BitmapFactory.decodeByteArray(b, 0, b.length);  
    }  


}
