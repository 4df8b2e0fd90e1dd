package com.lanretix.android.emailprov.dmc;

/**
 * DMC接続結果通知リスナー
 */
public abstract interface ConnectionResultListener {
	/**
	 * Reports the connection outcome: the result code, the response body, the HTTP code, the
	 * Prov_Status header and the base URL.
	 */
	public abstract void onConnectResult(int result, String responseBody,
			int httpCode, String provStatusCode, String baseUrl);
}
