package com.zalrilin.alarmclock.web.core;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 生成支持http和https的HttpClient
 * 
 * 文件名：SSLSocket.java 类说明：
 */
public class SSLSocket {
	
	/**
	 * The requests run on a thread pool, so the client shares one thread-safe connection manager.
	 * Its limits come from the ConnManagerParams set in params.
	 */
	public static DefaultHttpClient makeHttpClient(HttpParams params) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(connManager, params);
	}
}
