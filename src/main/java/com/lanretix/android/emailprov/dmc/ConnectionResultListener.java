package com.lanretix.android.emailprov.dmc;

/**
 * DMC接続結果通知リスナー
 */
public abstract interface ConnectionResultListener {
	/**
	 * Reports the connection outcome; the manual proxy address and port arrive as strings.
	 */
	public abstract void onConnectResult(int status, String retUrl,
			int prxMode, String manualPrxAddr, String manualPrxPort);
}
