/*
 * Exposes one JavaScript-callable method to a WebView page. The method asks a listener, supplied
 * at construction, for a string and never hands null back to the page.
 */
package com.lanretix.android.emailprov;

import android.webkit.JavascriptInterface;

import com.lanretix.android.emailprov.common.CustomLog;

public class AuContentSupport
{
    // ログ表示用クラス名
    private final String CLASSNAME = AuContentSupport.class.getSimpleName();
    public interface AuContentSupportRequestListener
    {
        public String onAuContentSupportRequest();
    }
    private AuContentSupportRequestListener mAuContentSupportRequestListener;

    AuContentSupport(AuContentSupportRequestListener listener)
    {
       mAuContentSupportRequestListener = listener;
    }

    /**
     * Page script calls this, and WebView runs it off the UI thread. A missing listener and a null
     * reply both come back as an empty string.
     */
    @JavascriptInterface
    public String getHttpCode()
    {
        CustomLog.DbgLog(CLASSNAME, "getHttpCode Start");
        String httpcode = null;
        if (mAuContentSupportRequestListener != null) {
            httpcode = mAuContentSupportRequestListener.onAuContentSupportRequest();
        }
        if (httpcode == null) {
            httpcode = "";
        }
        CustomLog.DbgLog(CLASSNAME, "getHttpCode End");
        return httpcode;
    }
}
