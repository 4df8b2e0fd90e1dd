/*
 * Runs a mail provisioning flow as an IntentService and reports its outcome through broadcasts. A
 * START intent binds SecurityAccess, then polls on the main-thread handler until its manager
 * appears. It then creates an Mp and starts it, passing this service as callback and request
 * listener. Mp drives the network side back through createServerConnector, sendHttpRequest and the
 * result relays, while dmcNotifyDisplayHtml and dmcNotifyEndMailProvisioning broadcast pages and
 * completion under the FILTER_NAME action. Ending or aborting tears down route settings, the
 * connector, network callbacks, the server key store and the static MoInformation cache, which
 * shares the static mContext with the rest of the class.
 */
package com.lanretix.android.emailprov.dmc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.lanretix.android.emailprov.MailProviConnectionBase;
import com.lanretix.android.emailprov.R;
import com.lanretix.android.emailprov.common.ActivityLifecycle;
import com.lanretix.android.emailprov.common.ClientTask;
import com.lanretix.android.emailprov.common.Connector;
import com.lanretix.android.emailprov.common.ConnectorResultListener;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.MailProviUtils;
import com.lanretix.android.emailprov.common.RouteSetting;
import com.lanretix.android.emailprov.common.RouteSettingInterface;
import com.lanretix.android.emailprov.common.SecurityAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DmcService extends IntentService implements DmcCallback, RequestListener,
        RouteSettingInterface.RouteSettingErrorInterface, ConnectorResultListener{
    /**
     * Log tag used by every instance log call; the static helpers log under a literal tag instead.
     */
    private final String CLASSNAME = DmcService.class.getSimpleName();
    /**
     * START_PROVI and RE_PROVI are the PROVI_KIND values that mainFunc accepts and forwards to
     * startMailProvisioning as the provisioning method.
     */
    public static final int START_PROVI = 0;
    public static final int RE_PROVI = 1;
    /**
     * For the PROVI_ACTION extra, onHandleIntent compares against START_PROVI (0) and CANCEL_PROVI
     * (1); INIT_PROVI holds the same value as START_PROVI.
     */
    public static final int INIT_PROVI = 0;
    public static final int CANCEL_PROVI = 1;
    /**
     * Values placed in the PROVI_NOTIFY extra so a receiver can tell a page-display broadcast from
     * an end-of-provisioning broadcast.
     */
    public static final int NOTIFY_DISPLAY_HTML = 0;
    public static final int NOTIFY_END_MAILPROVISIONING = 1;
    public static final String PROVI_ACTION = "ACTION";
    public static final String PROVI_KIND = "KIND";
    public static final String PROVI_NOTIFY = "NOTIFY";
    /**
     * Used as the action of every broadcast Intent this service sends.
     */
    public static final String FILTER_NAME = "DMC_BROADCAST";
    /**
     * PARAM_HTML carries the page text; PARAM_HTML_KIND is true for a page loaded from a local raw
     * resource and false for one supplied by the caller.
     */
    public static final String PARAM_HTML = "RECEIVE_HTML";
    public static final String PARAM_HTML_KIND = "RECEIVE_HTML_KIND";
    private static final String CHARSET_UTF_8 = "UTF-8";
    public static final class DmcAccessStatus{
        public static final int READ = 0;
        public static final int WRITE = 1;
    }
    /**
     * Selects which raw HTML resource getLocalHtml opens; SERVER_EXCEPTION and
     * UNEXPECTED_EXCEPTION map to the same page.
     */
    public static final class LocalHtmlDataType {
        public static final int EZ_UNJOINED_EXCEPTION = 1;
        public static final int CONNECT_EXCEPTION = 2;
        public static final int EXCEPTION = 3;
        public static final int SERVER_EXCEPTION = 4;
        public static final int STATION_PLAN_STOP = 5;
        public static final int STATION_CONGESTION = 6;
        public static final int UNEXPECTED_EXCEPTION = 7;
    }
    /**
     * Placeholder in local pages that dmcNotifyDisplayHtml swaps for the error status text.
     */
    private static final String REPLACE_TAG = "<ERRORCODE/>";
    /**
     * Set to the service instance in the constructor and read by the static getMoInformation and
     * by disconnectServer; nothing in this class clears it.
     */
    private static Context mContext = null;
    /**
     * Lazily built cache returned by getMoInformation and dropped by eraseMoInformation.
     */
    private static MoInformation sMoInformation = null;
    /**
     * Per-request route setting; replaced on each sendHttpRequest and stopped and cleared in
     * disconnectServer together with its result listener.
     */
    private RouteSetting mRouteSetting = null;
    private Mp mMp = null;
    /**
     * Created on a background thread by createServerConnector; sendRequest runnables read it when
     * they run, so a null value at that moment drops the request.
     */
    private Connector mConnector = null;
    private ConnectionResultListener mConnectionResultListener = null;
    private RouteSettingResultListener mRouteSettingResultListener = null;
    /**
     * Created in the constructor, so it uses the looper of the thread that instantiates the
     * service, not the IntentService worker thread; every posted runnable runs there.
     */
    private Handler mHandler = new Handler();
    private int bindWaitCounter = 0;
    boolean isNeedSwitchProfiled = true;
    private AsyncTask<Void, Void, Boolean> mAsyncTask = null;
    private boolean mCancelFlag = false;
    /**
     * Collects the NetworkCallback of each RouteSetting so disconnectServer can unregister all of
     * them at once.
     */
    private ArrayList<ConnectivityManager.NetworkCallback> netCallbackList = new ArrayList<>();
    private ActivityLifecycle mActivityLifecycle = null;
    private SecurityAccess mSecurityAccess = null;
    /**
     * Pending security-bind poll; onDestroy removes it from the handler while it is non-null.
     */
    private Runnable mRunnable = null;
    /**
     * Start intent kept so the poll runnable can hand it to mainFunc once binding finishes.
     */
    private Intent mIntent = null;

    /**
     * Passes the worker thread name to IntentService and publishes this instance as the shared
     * static context.
     */
    public DmcService(){
        super("DmcService");
        mContext = this;
    }

    /**
     * Returns null when no service instance has been constructed yet. The first successful call
     * builds the tree from the moinfo raw XML, and later calls return the cached object. Either
     * listed exception is logged and yields null.
     */
    static MoInformation getMoInformation(){
        CustomLog.DbgLog("DmcService", "getMoInformation Called");

        if(null == mContext){
            CustomLog.WngLog("DmcService", "getMoInformation Context is null");
            return null;
        }

        if(null == sMoInformation){
            try {
                sMoInformation = new MoInformation();
                sMoInformation.buildTreeFromXmlResource(mContext, R.raw.moinfo);
            } catch(IllegalArgumentException e){
                CustomLog.WngLog("DmcService", "getMoInformation IllegalArgumentException = %s", e.getLocalizedMessage());
                return null;
            } catch(InstantiationException e){
                CustomLog.WngLog("DmcService", "getMoInformation InstantiationException = %s", e.getLocalizedMessage());
                return null;
            }
        }

        return sMoInformation;
    }

    /**
     * Forces the next getMoInformation call to build a new object; called from
     * abortMailProvisioning when provisioning ends.
     */
    static void eraseMoInformation(){
        CustomLog.DbgLog("DmcService", "eraseMoInformation Called");
        if(null != sMoInformation){
            sMoInformation = null;
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        CustomLog.DbgLog(CLASSNAME, "onHandleIntent Start");
        int action = intent.getIntExtra(PROVI_ACTION, -1);
        CustomLog.DbgLog(CLASSNAME, "onHandleIntent action = %d", action);
        switch (action){
            case START_PROVI:
                // Any lifecycle tracker from an earlier start is destroyed before it is replaced,
                // so two trackers never remain registered.
                if(null != mActivityLifecycle){
                    mActivityLifecycle.onDestory();
                }
                mActivityLifecycle = new ActivityLifecycle(getApplication(), 1);
                mSecurityAccess = SecurityAccess.getInstance();
                mSecurityAccess.setContext(this);
                // A bind that fails immediately is reported at once as the generic exception page
                // followed by an end broadcast, with no polling.
                if(!mSecurityAccess.bind()){
                    dmcNotifyDisplayHtml(null,LocalHtmlDataType.EXCEPTION,null);
                    dmcNotifyEndMailProvisioning(false);
                } else {
                    mIntent = intent;
                    // Poll until the security service is bound, then start provisioning
                    bindWaitCounter = 0;
                    // Each run checks mManager and counts one more failed check when it is still
                    // null. Example with WaitCountSecurityBind of 3: checks one and two raise the
                    // counter to 1 and 2 and repost; check three reaches 3 and gives up with the
                    // exception page and an end broadcast. The total wait is about three
                    // WaitTimeSecurityBind delays.
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if(mSecurityAccess.mManager == null){
                                bindWaitCounter++;
                                if(bindWaitCounter >= ConstDef.WaitCountSecurityBind){
                                    CustomLog.ErrLog(CLASSNAME, "0303003");
                                    dmcNotifyDisplayHtml(null,LocalHtmlDataType.EXCEPTION,null);
                                    dmcNotifyEndMailProvisioning(false);
                                }else{
                                    mHandler.postDelayed(mRunnable, ConstDef.WaitTimeSecurityBind);
                                }
                            }else{
                                // Marks polling as finished before provisioning starts, so
                                // onDestroy has nothing left to remove.
                                mRunnable = null;
                                mainFunc(mIntent);
                            }
                        }
                    };
                    // The first check also waits one full delay instead of running at once.
                    mHandler.postDelayed(mRunnable, ConstDef.WaitTimeSecurityBind);
                }
                break;
            case CANCEL_PROVI:
                // Cancels only the Mp; network teardown is not done on this path.
                cancelMailProvisioning();
                break;
            default:
                break;
        }
        CustomLog.DbgLog(CLASSNAME, "onHandleIntent End");
    }

    /**
     * Drops mMp first, so a connector task finishing later finds no Mp to notify. It then releases
     * network resources and finally clears the MoInformation cache.
     */
    private void abortMailProvisioning(){
        CustomLog.DbgLog(CLASSNAME, "abortMailProvisioning Start");
        mMp = null;
        disconnectServer();
        eraseMoInformation();
        CustomLog.DbgLog(CLASSNAME, "abortMailProvisioning End");
    }

    /**
     * Synchronized with startMailProvisioning and dmcNotifyEndMailProvisioning, so mMp is not
     * swapped while one of them is using it.
     */
    public synchronized void cancelMailProvisioning() {
        CustomLog.DbgLog(CLASSNAME, "cancelMailProvisioning Start");

        if(null != mMp) {
            mMp.cancelMailProvisioning();
        }
        mMp = null;

        CustomLog.DbgLog(CLASSNAME, "cancelMailProvisioning End");
        return;
    }

    @Override
    public void disconnectServer() {
        CustomLog.DbgLog(CLASSNAME, "disconnectDmServer Start");

        if(mContext != null) {
            if(MailProviConnectionBase.bNetworkApiLv21) {
                CustomLog.DbgLog(CLASSNAME, "disconnectServer() Build SDK >= Lollipop");
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // Each unregister is caught separately, so a callback the ConnectivityManager
                // rejects does not stop the others from being unregistered.
                for (int i = 0; i < netCallbackList.size(); i++) {
                    try {
                        connectivityManager.unregisterNetworkCallback(netCallbackList.get(i));
                    } catch (Exception e) {
                        CustomLog.DbgLog(CLASSNAME, "disconnectServer: unregisterNetworkCallback error(" + e + ")");
                    }
                }
                netCallbackList.clear();
            }
        }

        if(null != mRouteSetting){
            mRouteSetting.stopTask();
            mRouteSetting.stopProtocol();
            mRouteSetting = null;
            mRouteSettingResultListener = null;
        }

        if(null != mConnector){
            mConnector.stopTask();
            mConnector = null;
            mConnectionResultListener = null;
        }

        // Only a task that is still running and not yet cancelled is cancelled; mCancelFlag is set
        // too, because onPostExecute checks it alongside isCancelled().
        if(null != mAsyncTask){
            if((mAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
                    && (!mAsyncTask.isCancelled())) {
                CustomLog.DbgLog(CLASSNAME, "mTask stop");
                mCancelFlag = true;
                mAsyncTask.cancel(true);
            }
        }

        Connector.destroyServerKeyStore();

        CustomLog.DbgLog(CLASSNAME, "disconnectDmServer End");
        return;
    }

    @Override
    public boolean sendHttpRequest(final String requestType, final String sendData, final Uri requestUri) {
        CustomLog.DbgLog(CLASSNAME, "sendHttpRequest Start");

        if(null == requestUri){
            CustomLog.WngLog(CLASSNAME, "sendRequest requestUri is null");
            return false;
        }

        if(null == requestType){
            CustomLog.WngLog(CLASSNAME, "sendRequest requestType is null");
            return false;
        }

        CustomLog.VerLog(CLASSNAME, "requestType = %s requestUri = %s", requestType, requestUri.toString());

        // A URI without an authority, such as a relative one, is rejected before any route setting
        // is created.
        if(null != requestUri.getAuthority()){
            mRouteSetting = new RouteSetting(mContext, requestUri.getAuthority(),
                    new RouteSettingInterface.RouteSettingCompleteInterface() {
                @Override
                public boolean onRouteSettingComplete() {
                    CustomLog.DbgLog(CLASSNAME, "onRouteSettingComplete call back start");

                    return sendRequest(requestType, sendData, requestUri);
                }
            }, this);
            mRouteSetting.startRouteSetting();

            // The route's network callback is recorded here so disconnectServer can unregister it
            // later.
            if(MailProviConnectionBase.bNetworkApiLv21) {
                CustomLog.DbgLog(CLASSNAME, "sendHttpRequest() Build SDK >= Lollipop");
                try {
                    ConnectivityManager.NetworkCallback netCallback = mRouteSetting.getNetWorkCallback();
                    if(netCallback != null) {
                        netCallbackList.add(netCallback);
                    }
                } catch (Exception e) {
                    CustomLog.DbgLog(CLASSNAME, "sendHttpRequest error.");
                    return false;
                }
            }
        } else {
            CustomLog.WngLog(CLASSNAME, "sendRequest authority nothing");
            return false;
        }

        return true;
    }

    private boolean sendRequest(String requestType, String sendData,
                                             Uri requestUri){
        CustomLog.DbgLog(CLASSNAME, "sendRequest Start");
        if(null == requestUri){
            CustomLog.WngLog(CLASSNAME, "sendRequest requestUri is null");
            return false;
        }

        if(null == requestType){
            CustomLog.WngLog(CLASSNAME, "sendRequest requestType is null");
            return false;
        }

        CustomLog.VerLog(CLASSNAME, "requestType = %s requestUri = %s", requestType, requestUri.toString());

        if(null == requestUri.getAuthority()){
            CustomLog.WngLog(CLASSNAME, "sendRequest authority nothing");
            return false;
        }
        StringBuffer domain = new StringBuffer();
        domain.append(requestUri.getScheme());
        domain.append(StandardMarks.DEVIDE_MARK);
        domain.append(requestUri.getAuthority());

        // Request types are matched ignoring case, so "GET" and "get" both take this branch.
        if(requestType.equalsIgnoreCase(RequestType.GET)){
            CustomLog.DbgLog(CLASSNAME, "sendRequest connect type get");

            StringBuffer localPath = new StringBuffer();
            localPath.append(requestUri.getPath());

            // With null sendData the path is sent with no "?" appended.
            if(null != sendData){
                localPath.append(StandardMarks.PARAM_MARK);
                localPath.append(sendData);
            }

            // The send is posted to the main-thread handler, and mConnector is read when it runs,
            // so a connector not yet created, or already cleared by disconnectServer, makes the
            // request a logged no-op.
            mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(null == mConnector){
                            CustomLog.WngLog(CLASSNAME, "Connector Instance is null");
                            return;
                        }

                        mConnector.executeUrlTypeGet(domain.toString(),
                            localPath.toString());
                    }
            });

            return true;
        }

        if(requestType.equalsIgnoreCase(RequestType.POST)){
            CustomLog.DbgLog(CLASSNAME, "sendRequest connect type post");
            // For POST the query marker is not used; the bare path and sendData go to the
            // connector as separate arguments.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    if(null == mConnector){
                        CustomLog.WngLog(CLASSNAME, "Connector Instance is null");
                        return;
                    }

                    mConnector.executeUrlTypePost(domain.toString(),
                        requestUri.getPath(), sendData);
                }
            });

            return true;
        }

        // Any type other than get or post returns false without sending anything.
        CustomLog.WngLog(CLASSNAME, "sendRequest wrong send type");
        return false;
    }

    @Override
    public void onConnectResult(int resultValue) {
        CustomLog.DbgLog(CLASSNAME, "onConnectResult Called resultValue = %d", resultValue);
        // Forwards a bare result code with null data, HTTP code 0, no status and no base URL.
        onConnectResult(resultValue, null, 0, null, null);

        return;
    }

    @Override
    public void onConnectResult(int resultValue, String dataStr, int httpCode, String statusCode, String baseUrl) {
        CustomLog.DbgLog(CLASSNAME, "onConnectResult called");
        if(null == mConnectionResultListener){
            CustomLog.WngLog(CLASSNAME, "onConnectResult mConnectionResultListener is null");
            return;
        }
        mConnectionResultListener.onConnectResult(resultValue, dataStr, httpCode, statusCode, baseUrl);

        return;
    }

    @Override
    public void onRouteSettingErrorResult(int resultValue) {
        CustomLog.DbgLog(CLASSNAME, "onRouteSettingErrorResult called resultValue = %d", resultValue);
        if(null == mRouteSettingResultListener){
            CustomLog.WngLog(CLASSNAME, "onRouteSettingErrorResult mRouteSettingResultListener is null");
            return;
        }
        mRouteSettingResultListener.onRouteSettingResult(resultValue);

        return;
    }

    @Override
    public boolean createServerConnector(ConnectionResultListener connectionResultListener) {
        CustomLog.DbgLog(CLASSNAME, "createServerConnector Start");

        if(null == connectionResultListener){
            CustomLog.WngLog(CLASSNAME, "createServerConnector connectionResultListener is null");
            return false;
        }

        mConnectionResultListener = connectionResultListener;
        mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                CustomLog.DbgLog(CLASSNAME, "doInBackground");
                try {
                    mConnector = new Connector(ClientTask.CONNECT_1, DmcService.this);
                } catch (Exception eEx) {
                    CustomLog.WngLog(CLASSNAME, "Connector Exception");
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                CustomLog.DbgLog(CLASSNAME, "onPostExecute");
                // After disconnectServer has cancelled the task, the result is swallowed so a
                // torn-down run is not resumed.
                if(isCancelled() || mCancelFlag) {
                    CustomLog.DbgLog(CLASSNAME, "onPostExecute is cancelled.");
                    return;
                }
                if(null != result) {
                    if(null != mMp) {
                        mMp.onConnectStart2(result);
                    }
                }
                return;
            }
        };
        mAsyncTask.execute();
        CustomLog.DbgLog(CLASSNAME, "createServerConnector End");

        return true;
    }

    private void mainFunc(Intent intent){
        // A missing or unknown PROVI_KIND does nothing, so no page and no end broadcast are sent
        // on that path.
        int provi_kind = intent.getIntExtra(PROVI_KIND,-1);

        switch(provi_kind){
            case START_PROVI:
            case RE_PROVI:
                if(!startMailProvisioning(provi_kind)){
                    dmcNotifyDisplayHtml(null,LocalHtmlDataType.EXCEPTION,null);
                    dmcNotifyEndMailProvisioning(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized with cancel and end so mMp is replaced atomically. On a constructor exception
     * or a false start, mMp is cleared and false is returned; mainFunc then shows the generic
     * exception page and ends.
     */
    public synchronized boolean startMailProvisioning(int method) {
        CustomLog.DbgLog(CLASSNAME, "startMailProvisioning Start proviType = %d", method);

        try {
            mMp = new Mp(mContext);
        } catch(IllegalArgumentException e){
            CustomLog.WngLog(CLASSNAME, "startMailProvisioning catch IllegalArgumentException = %s", e.getLocalizedMessage());
            mMp = null;
            return false;
        }

        if(!mMp.startMailProvisioning(this, this, method)){
            CustomLog.WngLog(CLASSNAME, "startMailProvisioning Mp startMailProvisioning error");
            mMp = null;
            return false;
        }

        CustomLog.DbgLog(CLASSNAME, "startMailProvisioning End");
        return true;
    }

    @Override
    public boolean dmcNotifyDisplayHtml(String provJsp,int localDataType,String errorStatus) {
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml Start");
        CustomLog.VerLog(CLASSNAME, "dmcNotifyDisplayHtml Start localHtmlType = %d errorStatus = %s", localDataType, errorStatus);
        Intent intent = null;

        if(null == provJsp){
            CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml receiveHtml is null");
            String localdata = getLocalHtml(localDataType);

            if((null != localdata) && (0 != localdata.length())) {
                // The tag is replaced only when both the page and errorStatus are non-empty;
                // otherwise the page is sent as loaded.
                if((null != errorStatus) && (0 != errorStatus.length())) {
                    // String.replace swaps every occurrence; example: errorStatus "E1" turns each
                    // <ERRORCODE/> in the page into E1, and a page without the tag is left as is.
                    if(-1 != localdata.indexOf(REPLACE_TAG)){
                        localdata = localdata.replace(REPLACE_TAG,errorStatus);
                    }
                }
            } else {
                CustomLog.WngLog(CLASSNAME, "dmcNotifyDisplayHtml local html is null");
            }
            CustomLog.WngLog(CLASSNAME, "dmcNotifyDisplayHtml local =%s",localdata);
            intent = new Intent(FILTER_NAME);
            intent.putExtra(PROVI_NOTIFY, NOTIFY_DISPLAY_HTML);
            intent.putExtra(PARAM_HTML, localdata);
            intent.putExtra(PARAM_HTML_KIND,true);
        }else{
            intent = new Intent(FILTER_NAME);
            intent.putExtra(PROVI_NOTIFY, NOTIFY_DISPLAY_HTML);
            intent.putExtra(PARAM_HTML, provJsp);
            intent.putExtra(PARAM_HTML_KIND,false);
        }
        sendBroadcast(intent);

        CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml End retVal = %b", true);
        return true;
    }

    @Override
    public synchronized void dmcNotifyEndMailProvisioning(boolean result) {
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyEndMailProvisioning Start result = %b", result);

        mMp = null;
        Intent intent = new Intent (FILTER_NAME);
        intent.putExtra(PROVI_NOTIFY, NOTIFY_END_MAILPROVISIONING);
        sendBroadcast(intent);
        abortMailProvisioning();

        CustomLog.DbgLog(CLASSNAME, "dmcNotifyEndMailProvisioning End");
        return;
    }



    @Override
    public void onDestroy() {
        CustomLog.DbgLog(CLASSNAME, "onDestroy Start");

        super.onDestroy();

        if(null != mActivityLifecycle){
            mActivityLifecycle.onDestory();
            mActivityLifecycle = null;
        }

        if(null != mSecurityAccess){
            mSecurityAccess.unbind();
            mSecurityAccess.setContext(null);
        }

        if(null != mRunnable){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        CustomLog.DbgLog(CLASSNAME, "onDestroy end");
        return;
    }

    @Override
    public void setRoutingResultCB(RouteSettingResultListener routeSettingResultListener) {

        CustomLog.DbgLog(CLASSNAME, "setRoutingResultCB Start");

        if(null == routeSettingResultListener){
            CustomLog.WngLog(CLASSNAME, "setRoutingResultCB routeSettingResultListener is null");
            return;
        }

        mRouteSettingResultListener = routeSettingResultListener;

        CustomLog.DbgLog(CLASSNAME, "setRoutingResultCB End");
        return;
    }

    @Override
    public void setSSLStatus(boolean sslStatus) {
        return;
    }

    /**
     * Reads the stream as UTF-8 into an 8192-char buffer, flushing to the result once at least
     * 4096 chars are held or at end of stream. Before each read fewer than 4096 chars are held, so
     * the requested length is never zero. Example: reads of 3000 then 2000 hold 5000, which is
     * flushed and reset. The reader and stream are closed on every path shown, and read errors are
     * rethrown as IOException.
     */
    private String dataDownload(InputStream is) throws IOException{
        CustomLog.DbgLog(CLASSNAME, "dataDownload Start");
        CustomLog.VerLog(CLASSNAME, "dataDownload Start InputStream = %s", is);

        final int MAX_LENGTH = 4096;
        final int READ_SIZE_MAX = MAX_LENGTH * 2;
        StringBuffer sb = new StringBuffer();
        char buffer[]= new char[READ_SIZE_MAX];
        BufferedReader br = null;
        int ret = 0;
        int len = 0;
        int readSize = 0;

        try {
            br = new BufferedReader(new InputStreamReader(is, CHARSET_UTF_8));
        } catch(UnsupportedEncodingException e){
            CustomLog.ErrLog("MailProviApp", "0303001");
            if(null != is) {
                is.close();
            }
            throw new IOException("dataDownload unsupported encoding Exception error");
        }

        len = READ_SIZE_MAX;
        while(ret != -1){
            try {
                ret = br.read(buffer, readSize, len - readSize);
            } catch(IOException e){
                CustomLog.ErrLog("MailProviApp", "0303002");
                br.close();
                if(null != is) {
                    is.close();
                }
                throw new IOException("dataDownload input stream io error");
            }

            // -1 marks end of stream and is not added to the count; the same pass then flushes
            // whatever is held.
            if(ret != -1) {
                readSize += ret;
            }

            if(ret == -1 || readSize >= MAX_LENGTH) {
                sb.append(buffer, 0, readSize);
                readSize = 0;
            }
        }

        br.close();

        if(null != is) {
            is.close();
        }

        CustomLog.DbgLog(CLASSNAME, "dataDownload End");
        return sb.toString();
    }
    /**
     * Maps the page type to a raw resource and reads it through dataDownload. An unknown type or a
     * read error returns null, which dmcNotifyDisplayHtml still broadcasts.
     */
    private String getLocalHtml(int localHtmlDataType){
        CustomLog.DbgLog(CLASSNAME, "getLocalHtml Start localHtmlDataType = %d", localHtmlDataType);
        InputStream is = null;
        switch(localHtmlDataType){
        case LocalHtmlDataType.EZ_UNJOINED_EXCEPTION:
            is = mContext.getResources().openRawResource(R.raw.ez_unjoined_exception);
            break;
        case LocalHtmlDataType.CONNECT_EXCEPTION:
            // For connection errors, the data-saver page replaces the normal connection page
            // whenever MailProviUtils reports data saver as active.
            if(MailProviUtils.isDataSaver(mContext, mActivityLifecycle)){
                is = mContext.getResources().openRawResource(R.raw.datasaverexception);
            }else{
                is = mContext.getResources().openRawResource(R.raw.connectexception);
            }
            break;
        case LocalHtmlDataType.EXCEPTION:
            is = mContext.getResources().openRawResource(R.raw.exception);
            break;
        case LocalHtmlDataType.SERVER_EXCEPTION:
        case LocalHtmlDataType.UNEXPECTED_EXCEPTION:
            is = mContext.getResources().openRawResource(R.raw.server_exception);
            break;
        case LocalHtmlDataType.STATION_PLAN_STOP:
            is = mContext.getResources().openRawResource(R.raw.station_plan_stop);
            break;
        case LocalHtmlDataType.STATION_CONGESTION:
            is = mContext.getResources().openRawResource(R.raw.station_congestion);
            break;
        default:
            break;
        }
        if(null == is) {
            CustomLog.WngLog(CLASSNAME, "getLocalHtml Data is null");
            return null;
        }

        String retVal = null;
        try{
            retVal = dataDownload(is);
        }catch(IOException e) {
            CustomLog.WngLog(CLASSNAME, "getLocalHtml dataDownload Error = %s", e.getLocalizedMessage());
            return null;
        }
        CustomLog.DbgLog(CLASSNAME, "getLocalHtml End");
        return retVal;
    }

    /**
     * Compared case-insensitively in sendRequest, so the lowercase spelling here also matches
     * uppercase input.
     */
    class RequestType{
        final static String GET = "get";
        final static String POST = "post";
    }
    static final class Distinctions{
        final static String SCHEMA_HTTP = "http";
        final static String SCHEMA_HTTPS = "https";
    }
    /**
     * Separators sendRequest uses to join scheme and authority, and path and GET data.
     */
    static final class StandardMarks{
        final static String DEVIDE_MARK = "://";
        final static String PARAM_MARK = "?";
    }
}
