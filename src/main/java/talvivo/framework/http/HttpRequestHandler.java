/*
 * Turns the stages of an HTTP request into four message codes and passes them to an
 * HttpRequestListener. A successful body is turned into a BaseResponse by the subclass's
 * makeResponse. When the handler is built on a thread that has a Looper, messages are posted
 * through a Handler, so the listener runs on that thread. Otherwise messages are handled at once
 * on the sending thread. sendResponseMessage decides success or failure from the status code and
 * reads the body.
 */
package talvivo.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

import talvivo.framework.util.Logging;

public abstract class HttpRequestHandler {

	private final static int REQUEST_START_MESSAGE 	 = 0;	
	private final static int REQUEST_SUCCESS_MESSAGE = 1;
	private final static int REQUEST_FAILED_MESSAGE  = 2;
	private final static int REQUEST_FINISH_MESSAGE  = 3;

	private boolean isHideProgressBar;
	private HttpRequestListener requestListener;
	private Handler handler;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper. Without a Looper, handler
	 * stays null and every message is dispatched directly.
	 */
	public HttpRequestHandler() {
		if (Looper.myLooper() != null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					HttpRequestHandler.this.handleMessage(msg);
				}	
			};
		}
		else {
			Logging.debug("FrameWorks Can't create handler...");
		}
	}

	public abstract String getURL();
	public abstract BaseResponse makeResponse(String response);

	public void setRequestListener(HttpRequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	public boolean isHideProgressBar() {
		return isHideProgressBar;
	}

	public void setHideProgressBar(boolean isHideProgressBar) {
		this.isHideProgressBar = isHideProgressBar;
	}

	protected void sendRequestSuccessMessage(String responseBody) {
		this.sendMessage(createMessage(REQUEST_SUCCESS_MESSAGE, responseBody));
	}

	protected void sendRequestFailureMessage(Throwable e) {
		this.sendMessage(createMessage(REQUEST_FAILED_MESSAGE, e));
	}

	protected void sendRequestStartMessage() {
		this.sendMessage(createMessage(REQUEST_START_MESSAGE, null));
	}

	protected void sendRequestFinishMessage() {
		this.sendMessage(createMessage(REQUEST_FINISH_MESSAGE, null));
	}
	
	protected void handleMessage(Message msg) {
		// With no listener set, every message is dropped, so makeResponse is never called.
		if (this.requestListener != null) {
			switch (msg.what) {
				case REQUEST_START_MESSAGE: {					
					this.requestListener.onStartHttpRequest(this);
					break;
				}
				case REQUEST_SUCCESS_MESSAGE: {
					// makeResponse runs on the thread handling the message, which is the Looper
					// thread when a handler exists.
					BaseResponse response = this.makeResponse((String) msg.obj);
					this.requestListener.onSuccessHttpRequest(this, response);
					break;
				}
				case REQUEST_FAILED_MESSAGE: {
					this.requestListener.onFailureHttpRequest(this, (Throwable)msg.obj);
					break;
				}
				case REQUEST_FINISH_MESSAGE: {
					this.requestListener.onFinishHttpRequest(this);
					break;
				}
			}
		}
	}

	protected void sendMessage(Message msg) {
		// Without a handler, the listener callback runs inline on whichever thread sent the
		// message.
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message createMessage(int messageCode, Object response) {
		Message msg;
		if (handler != null) {
			// obtainMessage takes a pooled Message that already targets this handler.
			msg = handler.obtainMessage(messageCode, response);
		} else {
			msg = new Message();
			msg.what = messageCode;
			msg.obj = response;
		}
		return msg;
	}

	protected void sendResponseMessage(HttpResponse response) throws HttpResponseException {
		StatusLine status = response.getStatusLine();

		// Only status 200 counts as success. Any other code, such as 204 or 301, is reported as an
		// HttpResponseException carrying the code and the reason phrase.
		if (status.getStatusCode() != 200) {
			HttpEntity entity = response.getEntity();
			try {
				if (entity != null) {
					// Consuming the entity releases the connection back to the client. An
					// IOException here is ignored because the failure is reported anyway.
					entity.consumeContent();
				}
			} catch (IOException e) {
			}
			this.sendRequestFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
		} else {
			try {
				HttpEntity entity = response.getEntity();
				StringBuilder responseBuilder = new StringBuilder();
				// The body is decoded as UTF-8 with an 8 KB buffer. readLine drops line
				// terminators and one newline is appended per line, so a body "a\r\nb" becomes
				// "a\nb\n".
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(entity.getContent(), Charset.forName(HttpCostant.ENCODING)), 8 * 1024);

				String line;
				while ((line = responseReader.readLine()) != null) {
					responseBuilder.append(line).append("\n");
				}

				entity.consumeContent();

				this.sendRequestSuccessMessage(responseBuilder.toString());
			} catch (IOException e) {
				this.sendRequestFailureMessage(e);
			}
		}
	}
}
