/*
 * Process-wide HTTP front end. One lazily created instance builds an Apache DefaultHttpClient with
 * shared parameters and a shared context. An interceptor stamps every request with the headers
 * registered through addHeader. get and post build the request, then sendRequest submits a
 * BaseHttpRequest to a cached thread pool. When a Context is given, sendRequest records a weak
 * reference to the Future under that Context, so cancelRequests can cancel everything started for
 * it. Results reach callers only through the HttpRequestHandler they pass in.
 */
package com.zalrilin.alarmclock.web.core;

import android.content.Context;

import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.web.UAiParamUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Http请求主类
 * 
 * 文件名：HttpClient.java 类说明：
 */
public class HttpClient {
	
	private static HttpClient httpClientInstance;
	
	/**
	 * httpClient
	 */
	private final DefaultHttpClient httpClient;
	
	/**
	 * httpContext
	 */
	private final HttpContext httpContext;
	
	/**
	 * request请求线程池
	 */
	private ThreadPoolExecutor threadPoolExecutor;
	
	/**
	 * 弱引用Future，request的线程任务都做一次映射
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> requestMap;
	
	/**
	 * header的hashMap
	 */
	private final Map<String, String> clientHeaderMap;
	
	/**
	 * The Context must be able to reach the app's package info, because the user agent is built
	 * from it. The total connection limit is MAX_CONNECTIONS, 5.
	 */
	public HttpClient(Context context) {
		HttpParams httpParams = new BasicHttpParams();
		
		// 每个路由的最大链接数
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean());
		// 最大链接
		ConnManagerParams.setMaxTotalConnections(httpParams, HttpCostant.MAX_CONNECTIONS);
		
		// 设置protocol版本.
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
		// 设置设备标识，也就是useragent
		HttpProtocolParams.setUserAgent(httpParams, UserAgainUtil.makeUserAgent(context));
		
		// 设置connect超时和请求超时，均为30s
		HttpConnectionParams.setConnectionTimeout(httpParams, HttpCostant.CONNECT_TIMEOUT);
		// The socket timeout reuses the connect timeout, so a request may wait 30000 ms to connect
		// and then up to 30000 ms between reads.
		HttpConnectionParams.setSoTimeout(httpParams, HttpCostant.CONNECT_TIMEOUT);
		
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		
		httpClient = SSLSocket.makeHttpClient(httpParams);
		
		// Runs on the pool thread for each request and locks clientHeaderMap, the same lock
		// addHeader takes. Headers are added rather than set, so one of them can sit beside a
		// same-named header already on the request.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			
			@Override
			public void process(HttpRequest request, HttpContext context) {
				synchronized (clientHeaderMap) {
					for (String headerName : clientHeaderMap.keySet()) {
						request.addHeader(headerName, clientHeaderMap.get(headerName));
						Logging.debug(String.format("%s:%s", headerName, clientHeaderMap.get(headerName)));
					}
				}
			}
		});
		
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			
			@Override
			public void process(HttpResponse response, HttpContext context) {
			}
		});
		
		// A cached pool creates threads as needed with no fixed count. Concurrent sends are then
		// limited by the connection settings above, not by this pool.
		threadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		
		// Keyed weakly by Context, so an entry goes away once its Context is otherwise
		// unreachable. The Futures in each list are held weakly too.
		requestMap = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
		
		clientHeaderMap = new HashMap<String, String>();
	}
	
	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static HttpClient getInstance(Context context) {
		// The first caller's Context configures the single instance, including its user agent.
		// Contexts passed to later calls are not used.
		if (httpClientInstance == null) {
			httpClientInstance = new HttpClient(context);
		}
		return httpClientInstance;
	}
	
	/**
	 * 为header添加属性值
	 * 
	 * @param headerName
	 * @param headerValue
	 */
	public void addHeader(String headerName, String headerValue) {
		synchronized (clientHeaderMap) {
			clientHeaderMap.put(headerName, headerValue);
		}
	}
	
	/**
	 * 取消指定的request
	 * 
	 * @param context
	 * @param mayInterruptIfRunning
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		// Cancels every Future registered for the Context that is still reachable, then drops the
		// whole list. With mayInterruptIfRunning false, a request that is already running keeps
		// going and still reports to its handler.
		List<WeakReference<Future<?>>> requestList = requestMap.get(context);
		if (requestList != null) {
			for (WeakReference<Future<?>> requestRef : requestList) {
				Future<?> request = requestRef.get();
				if (request != null) {
					request.cancel(mayInterruptIfRunning);
				}
			}
		}
		requestMap.remove(context);
	}
	
	/**
	 * 执行一次get请求，不带上下文
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public void get(String url, HttpRequestHandler responseHandler) {
		get(null, url, null, responseHandler);
	}
	
	/**
	 * 执行一次get请求，不带上下文
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void get(String url, BaseParam params, HttpRequestHandler responseHandler) {
		get(null, url, params, responseHandler);
	}
	
	/**
	 * 执行一次get请求，带上下文
	 * 
	 * @param context
	 * @param url
	 * @param responseHandler
	 */
	public void get(Context context, String url, HttpRequestHandler responseHandler) {
		get(context, url, null, responseHandler);
	}
	
	/**
	 * 执行一次get请求，带上下文
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void get(Context context, String url, BaseParam params, HttpRequestHandler responseHandler) {
		sendRequest(this.httpClient, this.httpContext, new HttpGet(getUrlWithQueryString(url, params)), null,
				responseHandler, context);
		
	}
	
	/**
	 * 执行一次post请求,不带上下文
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void post(String url, BaseParam params, HttpRequestHandler responseHandler) {
		// A null params is replaced by UAiParamUtil.buildBaseParam(). The GET overloads instead
		// send no parameters when given null.
		post(null, url, paramsToEntity((params != null) ? params : UAiParamUtil.buildBaseParam()), null, responseHandler);
	}
	
	/**
	 * 执行一次post请求,带上下文
	 * 
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param responseHandler
	 */
	public void post(Context context, String url, HttpEntity entity, String contentType,
			HttpRequestHandler responseHandler) {
		// A null entity leaves the POST without a body.
		sendRequest(this.httpClient, this.httpContext, addEntityToRequestBase(new HttpPost(url), entity), contentType,
				responseHandler, context);
	}
	
	private void sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, HttpRequestHandler responseHandler, Context context) {
		// An explicit Content-Type is set before submission, so a type carried by the entity is
		// not added as well.
		if (contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}
		
		// The Future is recorded only after submission, so a fast request may already be done when
		// cancelRequests reaches it; cancelling it then changes nothing.
		Future<?> request = threadPoolExecutor.submit(new BaseHttpRequest(httpClient, httpContext, uriRequest,
				responseHandler));
		// Requests sent without a Context are not tracked and cannot be cancelled through
		// cancelRequests.
		if (context != null) {
			List<WeakReference<Future<?>>> list = requestMap.get(context);
			if (list == null) {
				list = new LinkedList<WeakReference<Future<?>>>();
				requestMap.put(context, list);
			}
			list.add(new WeakReference<Future<?>>(request));
		}
	}
	
	/**
	 * 将BaseParam转化为get请求方式的参数格式
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private String getUrlWithQueryString(String url, BaseParam params) {
		// Example: url "/a" with a param holding userID 7 and channel "zalrilin" gives
		// "/a?userID=7&channel=zalrilin", URL-encoded, with pairs in reflection order.
		if (params != null) {
			String paramString = params.getParamString();
			url += "?" + paramString;
		}
		return url;
	}
	
	/**
	 * 将实体加载到HttpEntityEnclosingRequestBase
	 * 
	 * @param requestBase
	 * @param entity
	 * @return
	 */
	private HttpEntityEnclosingRequestBase addEntityToRequestBase(HttpEntityEnclosingRequestBase requestBase,
			HttpEntity entity) {
		if (entity != null) {
			requestBase.setEntity(entity);
		}
		return requestBase;
	}
	
	/**
	 * 将BaseParam转化为post形式的参数格式
	 * 
	 * @param params
	 * @return
	 */
	private HttpEntity paramsToEntity(BaseParam params) {
		HttpEntity entity = null;
		if (params != null) {
			entity = params.toEntity();
		}
		return entity;
	}
}
