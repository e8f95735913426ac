/*
 * Runs one Apache HttpClient request as a Runnable and reports its progress through an optional
 * HttpRequestHandler. run sends a start message and then executes the request, retrying if
 * configured. Any error that escapes the retry loop becomes a failure message, and a finish
 * message is sent in every case. The retry flag and count must be set before run, because
 * executeRequest reads them on each failed attempt.
 */
package talvivo.framework.http;

import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class BaseHttpRequest implements Runnable {

	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final HttpRequestHandler requestHandler;

	private boolean isNeedRetry;
	private int needRetryCount;

	public BaseHttpRequest(AbstractHttpClient client, HttpContext context,
		   HttpUriRequest request, HttpRequestHandler requestHandler) {
	
		this.client = client;
		this.context = context;
		this.request = request;
		this.requestHandler = requestHandler;
	}

	@Override
	public void run() {
		try {
			if (requestHandler != null) {
				requestHandler.sendRequestStartMessage();
			}
			
			executeRequest();
		} catch (Exception e) {
			if (requestHandler != null) {
				requestHandler.sendRequestFailureMessage(e);				
			}
		} finally {
			if (requestHandler != null) {
				requestHandler.sendRequestFinishMessage();				
			}
		}
	}

	public boolean isNeedRetry() {
		return this.isNeedRetry;
	}

	public void setNeedRetry(boolean isNeedRetry) {
		this.isNeedRetry = isNeedRetry;
	}

	public int getNeedRetryCount() {
		return this.needRetryCount;
	}
	
	public void setNeedRetryCount(int needRetryCount) {
		this.needRetryCount = needRetryCount;
	}
	
	private void executeRequest() throws ConnectException {
		int retryNumber = 0;
		
		while (true) {
			try {
				HttpResponse httpResponse = client.execute(request, context);
				if (this.requestHandler != null) {
					requestHandler.sendResponseMessage(httpResponse);
				}
				break;
			} catch (Exception e) {
				// Retries only while retrying is enabled and fewer than needRetryCount retries
				// have been made, so a count of 2 allows three attempts in all. The same request
				// object is reissued at once. Exceptions thrown inside sendResponseMessage are
				// caught here too and also lead to a retry.
				if (isNeedRetry && (needRetryCount > retryNumber)) {
					retryNumber++;
				} else {
					// Wrapping the last error in a ConnectException keeps the original as its
					// cause for the failure message sent by run.
					ConnectException ex = new ConnectException();
					ex.initCause(e);
					throw ex;
				}
			}
		}
	}
}
