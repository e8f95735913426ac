/*
 * Callbacks for the four stages that an HttpRequestHandler reports. Start and finish bracket
 * either success, with a parsed BaseResponse, or failure, with the throwable.
 */
package talvivo.framework.http;

public interface HttpRequestListener {

	public void onStartHttpRequest(HttpRequestHandler httpRequestHandler);
	
	public void onFinishHttpRequest(HttpRequestHandler httpRequestHandler);

	public void onSuccessHttpRequest(HttpRequestHandler httpRequestHandler, BaseResponse response);

	public void onFailureHttpRequest(HttpRequestHandler httpRequestHandler, Throwable throwable);

}
