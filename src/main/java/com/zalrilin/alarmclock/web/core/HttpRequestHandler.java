/*
 * Base callback for one request: a subclass supplies a URL and turns the body text into a
 * BaseResponse. BaseHttpRequest calls the send methods from a pool thread. If the handler was
 * built on a thread with a Looper, those messages are posted to it and the listener runs there;
 * otherwise the listener runs directly on the pool thread. When no listener is set, every event is
 * dropped and makeResponse is not called.
 */
package com.zalrilin.alarmclock.web.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrilin.alarmclock.util.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Http请求响应处理类
 * 
 * 文件名：HttpRequestHandler.java 类说明：
 */
public abstract class HttpRequestHandler {
	
	/**
	 * Message.what codes. Start and finish bracket the success or failure report for a request.
	 */
	private static final int REQUEST_START_MESSAGE = 0;
	
	private static final int REQUEST_SUCCESS_MESSAGE = 1;
	
	private static final int REQUEST_FAILED_MESSAGE = 2;
	
	private static final int REQUEST_FINISH_MESSAGE = 3;
	
	private Handler handler;
	
	private HttpRequestListener requestListener;
	
	private boolean isHideProgressBar;
	
	/**
	 * The Handler binds to the constructing thread's Looper, so build the handler on the thread
	 * that should receive the callbacks.
	 */
	public HttpRequestHandler() {
		if (Looper.myLooper() != null) {
			
			handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					HttpRequestHandler.this.handleMessage(msg);
				}
			};
		} else {
			Logging.debug("FrameWorks Can't create handler...");
		}
	}
	
	public void setRequestListener(HttpRequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	public String getCacheUrl() {
		return getURL();
	}
	
	public boolean isHideProgressBar() {
		return isHideProgressBar;
	}
	
	public void setHideProgressBar(boolean isHideProgressBar) {
		this.isHideProgressBar = isHideProgressBar;
	}
	
	protected void sendRequestSuccessMessage(String responseBody) {
		sendMessage(createMessage(REQUEST_SUCCESS_MESSAGE, responseBody));
	}
	
	protected void sendRequestFailureMessage(Throwable e) {
		sendMessage(createMessage(REQUEST_FAILED_MESSAGE, e));
	}
	
	protected void sendRequestStartMessage() {
		sendMessage(createMessage(REQUEST_START_MESSAGE, null));
	}
	
	protected void sendRequestFinishMessage() {
		sendMessage(createMessage(REQUEST_FINISH_MESSAGE, null));
	}
	
	protected void handleMessage(Message msg) {
		if (requestListener != null) {
			switch (msg.what) {
				case REQUEST_START_MESSAGE:
					requestListener.onStartHttpRequest(this);
					break;
				case REQUEST_SUCCESS_MESSAGE:
					// makeResponse runs on the delivery thread, so body parsing happens there and
					// not on the pool thread when a Looper exists.
					BaseResponse response = makeResponse((String) msg.obj);
					requestListener.onSuccessHttpRequest(this, response);
					break;
				case REQUEST_FAILED_MESSAGE:
					requestListener.onFailureHttpRequest(this, (Throwable) msg.obj);
					break;
				case REQUEST_FINISH_MESSAGE:
					requestListener.onFinishHttpRequest(this);
					break;
			}
		}
	}
	
	/**
	 * Without a Handler the message is handled at once on the caller's thread. createMessage
	 * builds a plain Message in that case, because obtainMessage needs a Handler.
	 */
	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}
	
	protected Message createMessage(int responseMessage, Object response) {
		Message message = null;
		if (handler != null) {
			message = handler.obtainMessage(responseMessage, response);
		} else {
			message = new Message();
			message.what = responseMessage;
			message.obj = response;
		}
		return message;
	}
	
	protected void sendResponseMessage(HttpResponse response) throws HttpResponseException {
		StatusLine status = response.getStatusLine();
		// Any status other than 200 is sent as a failure with the code and reason phrase. Its body
		// is only consumed, which releases the pooled connection.
		if (status.getStatusCode() != 200) {
			HttpEntity entity = response.getEntity();
			try {
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (IOException e) {
			}
			sendRequestFailureMessage(
			 new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
		} else {
			try {
				// A 200 reply with no entity throws a NullPointerException here, which this catch
				// does not handle. BaseHttpRequest then reports it as a failure inside a
				// ConnectException.
				HttpEntity entity = response.getEntity();
				
				StringBuilder responseBuilder = new StringBuilder();
				// Decodes the body as UTF-8 line by line, appending a newline after each line, so
				// "a\r\nb" becomes "a\nb\n". An 8192-character buffer is used.
				BufferedReader responseReader = new BufferedReader(
				 new InputStreamReader(entity.getContent(), Charset.forName(HttpCostant.ENCODING)), 8192);
				
				String s = null;
				while ((s = responseReader.readLine()) != null) {
					responseBuilder.append(s);
					responseBuilder.append("\n");
				}
				
				entity.consumeContent();
				
				String responseString = responseBuilder.toString();
				sendRequestSuccessMessage(responseString);
			} catch (IOException e) {
				sendRequestFailureMessage(e);
			}
		}
	}
	
	/**
	 * Read by getCacheUrl. The address actually requested is the one passed to HttpClient, not
	 * this value.
	 */
	public abstract String getURL();
	
	public abstract BaseResponse makeResponse(String result);
}
