/*
 * Keeps navigation out of the WebView. Every link load is cancelled and handed to a
 * UriRequestListener as a GET, with the URL's query as its data. Page start and finish events go
 * unchanged to a RenewScreen callback. Both shouldOverrideUrlLoading overloads end in the same
 * string-based handler.
 */
package com.lanretix.android.emailprov;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.android.emailprov.common.CustomLog;

/**
 * メインWebViewアクティビティ内の遷移前及び遷移後の処理を制御するクラス
 */
class WebViewHandler extends WebViewClient {
    /** class name */
    private final String CLASSNAME = WebViewHandler.class.getSimpleName();


    private UriRequestListener mUriRequestListener = null;
    /**
     * Called without a null check from both page callbacks, so the constructor must be given a
     * non-null value.
     */
    private RenewScreen mRenewScreen = null;


    WebViewHandler(UriRequestListener uriRequestListener, RenewScreen renewScreen) {
        mUriRequestListener = uriRequestListener;
        mRenewScreen = renewScreen;
    }

    /**
     * {@inheritDoc} <br>
     * オーバーライド。<br>
     * 画面描画終了時の処理を画面更新リスナに通知する。
     * @param view ビュー
     * @param requestUrl リクエストURL 
     */

    @Override 
    public void onPageFinished(WebView view, String requestUrl){
        CustomLog.DbgLog(CLASSNAME, "onPageFinished Start");
        CustomLog.VerLog(CLASSNAME, "view %s, requestUrl %s", view, requestUrl);
        
        mRenewScreen.onPageFinish(view, requestUrl);

        CustomLog.DbgLog(CLASSNAME, "onPageFinished End");
    }

    /**
     * {@inheritDoc} <br>
     * オーバーライド。<br>
     * 画面描画開始時の処理を画面更新リスナに通知する。
     * @param view ビュー
     * @param requestUrl リクエストURL
     * @param icon アイコン 
     */
    @Override 
    public void onPageStarted(WebView view, String requestUrl, Bitmap icon){
        CustomLog.DbgLog(CLASSNAME, "onPageStarted Start");
        CustomLog.VerLog(CLASSNAME, "view %s, requestUrl %s, icon %s", view, requestUrl, icon);

        mRenewScreen.onPageStart(view, requestUrl, icon);

        CustomLog.DbgLog(CLASSNAME, "onPageStarted End");
    }

    /**
     * {@inheritDoc} <br>
     * オーバーライド。<br>
     * URL文字列版の処理に委譲する。APIレベル24以降で有効
     * @param view ビュー
     * @param request リクエスト
     * @return HTMLページ表示有無
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request) {
        CustomLog.DbgLog(CLASSNAME, "shouldOverrideUrlLoading(WebResourceRequest) Start");

        // The request's URL is turned into a string, so both overloads behave the same.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());     
    }


    /**
     * {@inheritDoc} 
     * <ul>
     * <li>遷移先URLとクエリをリスナにGETで通知</li>
     * <li>WebViewでの読み込みは常に抑止する</li>
     * </ul>
     * 
     * @param view ビュー
     * @param strUrl URL
     * @return HTMLページ表示有無
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String strUrl){
        CustomLog.DbgLog(CLASSNAME, "shouldOverrideUrlLoading Start");
        CustomLog.VerLog(CLASSNAME, "view %s, url %s", view, strUrl);

        // mUriRequestListenerが初期化されていない場合は何もしない
        if (mUriRequestListener != null) {
            // The query goes along as postData even for a GET. A URL ending in ?a=1&b=2 passes
            // a=1&b=2, and a URL without a query passes null.
            String param = Uri.parse(strUrl).getQuery();
            mUriRequestListener.onUriRequest(strUrl, UriRequestListener.SEND_TYPE_GET, param);
        }
        CustomLog.DbgLog(CLASSNAME, "shouldOverrideUrlLoading End");
        // Always true, so the WebView never loads the URL itself; with no listener set, the click
        // is simply dropped.
        return true;
    }


    /**
     * Implemented by the owner of the WebView to react when a page starts and finishes loading.
     */
    interface RenewScreen {
        void onPageStart(WebView view, String requestUrl, Bitmap icon);
        void onPageFinish(WebView view, String requestUrl);
    }

}
