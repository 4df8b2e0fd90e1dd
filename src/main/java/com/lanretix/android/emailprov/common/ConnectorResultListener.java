/*
 * Callbacks reporting a connection's SSL state, and its result as either a bare code or full
 * response data.
 */
package com.lanretix.android.emailprov.common;

public interface ConnectorResultListener {
	public void setSSLStatus(boolean isUrlSSL);
	public void onConnectResult(int result);
	public void onConnectResult(int result, String data, int httpCode, String statusCode, String baseUrl);
}
