package com.lanretix.android.emailprov;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.webkit.WebView;

import com.lanretix.android.emailprov.common.CustomLog;

/**
 * WebViewer Class
 */
class WebViewer {
	private final String CLASSNAME = WebViewer.class.getSimpleName();
    private static final String DEFAULT_MIME_TYPE = "text/html";
    private static final String DEFAULT_ENCODING = "UTF-8";

    private Window mWindow = null;
    private WebView mWebView = null;

    /**
     * Constructor
     *
     * @param window Window
     * @param webView WebView
     */
    WebViewer(Window window, WebView webView) {
    	mWindow = window;
        mWebView = webView;
    }

    /**
     * Determine if the current WebView has a previous "back" page.
     *
     * @return boolean TRUE -Previous page exists.
     * 				   FALSE-Previous page not exist.
     */
    boolean canGoBack(){
        if (mWebView != null && mWebView.canGoBack()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clear all WebView data.
     */
    void clearCache(){
        // Destroys and drops the WebView, so later calls here do nothing. It needs a live view: a
        // second call finds mWebView null.
        CustomLog.DbgLog(CLASSNAME, "clearCache Called");
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Show secure icon if necessary.
     *
     * @param isSSL Show secure icon control flag
     */
    void displayTitleIcon(boolean isSSL) {
    	CustomLog.DbgLog(CLASSNAME, "displayTitleIcon Start");
    	CustomLog.VerLog(CLASSNAME, "isSsl =  %b", isSSL);
    	Drawable titleIcon = null;

    	// Without SSL the icon stays null, which clears the left icon instead of leaving the
    	// padlock shown.
    	if (isSSL) {
        	titleIcon = Resources.getSystem().getDrawable(android.R.drawable.ic_secure, null);

            // A missing resource returns early and keeps whatever icon was shown before.
            if (titleIcon == null) {
            	CustomLog.WngLog(CLASSNAME, "displayTitleIcon.IconResouce is Null ");
            	return;
            }
        }

    	mWindow.setFeatureDrawable(Window.FEATURE_LEFT_ICON, titleIcon);

    	CustomLog.DbgLog(CLASSNAME, "displayTitleIcon End");
    }

    /**
     * Show contents of specified HTML text on WebView.
     *
     * @param html HTML text
     * @param baseUrl baseURL of HTML text
     */
    void drawHtmlscreen(String html, String baseUrl) {
    	CustomLog.DbgLog(CLASSNAME, "drawHtmlscreen Start");
    	CustomLog.VerLog(CLASSNAME, "baseUrl = %s", baseUrl);

    	// Relative links in the HTML resolve against baseUrl. No history URL is given.
    	if (mWebView != null) {
    		// Show the contents of HTML text on WebView
            mWebView.loadDataWithBaseURL(baseUrl, html, DEFAULT_MIME_TYPE, DEFAULT_ENCODING, null);
    	}

    	CustomLog.DbgLog(CLASSNAME, "drawHtmlscreen End");
    }

    void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }
}
