/*
 * Lets script in a WebView pass a request URI, a payload and a send type to a listener given at
 * construction.
 */
package com.lanretix.android.emailprov;

import android.webkit.JavascriptInterface;

import com.lanretix.android.emailprov.common.CustomLog;

public class FormKicker
{
    // ログ表示用クラス名
    private final String CLASSNAME = FormKicker.class.getSimpleName();
    private UriRequestListener mUriRequestListener;

    FormKicker(UriRequestListener listener)
    {
        mUriRequestListener = listener;
    }

    /**
     * Called from page script. A null listener makes it log a warning and return without
     * forwarding anything.
     */
    @JavascriptInterface
    public void ToSendStart(String requestUri,String sendData,String sendType)
    {
        CustomLog.DbgLog(CLASSNAME, "ToSendStart Start");
        CustomLog.VerLog(CLASSNAME, "requestUri %s, sendData %s, sendType %s", requestUri, sendData, sendType);
        if (mUriRequestListener == null) {
            CustomLog.WngLog(CLASSNAME, "ToSendStart mUriRequestListener Null Pointer Error");
            return;
        }

        // Argument order changes here: the listener takes the type before the data, which is the
        // reverse of the script call.
        mUriRequestListener.onUriRequest(requestUri, sendType, sendData);
        CustomLog.DbgLog(CLASSNAME, "ToSendStart End");
    }
}
