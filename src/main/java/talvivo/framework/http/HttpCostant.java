/*
 * Shared HTTP settings: UTF-8 text encoding, a 30-second timeout in milliseconds, and a connection
 * limit.
 */
package talvivo.framework.http;

public class HttpCostant {

	public static final String ENCODING = "UTF-8";
	public static final int CONNECT_TIMEOUT = 30 * 1000; 
	public static final int MAX_CONNECTIONS = 5;
	
}
