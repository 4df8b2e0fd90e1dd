/*
 * Activity that runs the "other settings" flow. It binds the security service and polls until its
 * manager exists, reads two server URIs from it and keeps their hosts. It then either shows a
 * local page (FP build) or binds again and, in the background, connects to the first URI through a
 * route setting and a GET. Redirect replies of the form nextpageURI=... follow the same
 * route-then-GET path. Re-provisioning registers a receiver, binds and starts DmcService, and the
 * receiver renders the HTML the service pushes. onDestroy tears down whatever of this is still
 * active.
 */
package com.lanretix.android.emailprov;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.lanretix.android.emailprov.common.ClientTask;
import com.lanretix.android.emailprov.common.Connector;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.RouteSettingInterface;
import com.lanretix.android.emailprov.common.SecurityAccess;
import com.lanretix.android.emailprov.dmc.DmcService;

/**
 *  その他の設定Activityクラス<br>
 *
 */
public class MailProviOtherSetting extends MailProviConnectionBase {

    // DMCサービス接続インスタンス
    private ServiceConnection mServiceConnection = null;
    // Broadcast受信インスタンス
    private DmcServiceReceiver mBroadcastReceiver = null;
    // Broadcastフィルタ変数
    private IntentFilter mIntentFilter = new IntentFilter(DmcService.FILTER_NAME);
    
    /** セキュリティAPIアクセス 格納変数 */
    private SecurityAccess securityAccess = null;
    
    /** 起動タイマー */
    private Handler handler = new Handler();
    /**
     * Shared by the two polling loops in onCreate and startOtherSetting. It is set to null when a
     * loop hands off, and onDestroy removes whatever is still set.
     */
    private Runnable runnable = null;
    /**
     * Counts polls that found no security manager; a loop gives up when this reaches
     * ConstDef.WaitCountSecurityBind. With a limit of 3, for example, the error shows on the third
     * empty poll, about three wait intervals after the loop began. Only startOtherSetting resets
     * it, and onCreate's loop relies on the initial 0.
     */
    private int bindWaitCounter = 0;
    
    /** コネクションAsyncTask格納変数 */
    private AsyncTask<Void, Void, Boolean> mAsyncTask = null;
    
    /** 強制キャンセルフラグ */
    private boolean mCancelFlag = false;
 
    /**
     *  起動メイン関数
     */
    private void mainFunc(){
        CustomLog.DbgLog(CLASSNAME, "onCreate Start");
        
        // The checks run as a posted task. Each failed check draws the exception screen and
        // returns before the FP branch is reached.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // The finally block unbinds the security service on every path, including the
                // early returns below, so all data from it must be read inside this try.
                try {
                    // サーバー側から受け取ったURL/ドメイン情報を再格納する
                    mArialServerURL = securityAccess.getArialUri(); 
                    
                    // Null and empty values are both rejected before any parsing.
                    if(mArialServerURL == null ||
                            mArialServerURL.length() == 0){
                        CustomLog.WngLog(CLASSNAME, "onCreate get server data Error pt2");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    
                    Uri uri = Uri.parse(mArialServerURL);
                    if(uri == null){
                        // 0110002 = create uri get failed
                        CustomLog.ErrLog("MailProviApp", "0110002");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    
                    // ドメイン名抽出
                    mArialDomainName = uri.getHost(); // URL Domain
                    if(mArialDomainName == null){
                        // 0110003 = createUri get domain failed
                        CustomLog.ErrLog("MailProviApp", "0110003");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    
                    // The mail-filter URI goes through the same empty, parse and host checks, and
                    // only its host is kept, in mFilterDomainName.
                    String mailFilterUri = securityAccess.getMailFilterUri();
                    if(mailFilterUri == null ||
                            mailFilterUri.length() == 0){
                        CustomLog.WngLog(CLASSNAME, "onCreate get server data Error");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    
                    uri = Uri.parse(mailFilterUri);
                    if(uri == null){
                        // 0110004 = create uri get failed (MailFilter)
                        CustomLog.ErrLog("MailProviApp", "0110004");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    
                    // ドメイン名抽出
                    mFilterDomainName = uri.getHost(); // URL Domain
                    if(mFilterDomainName == null){
                        // 0110005 = createUri get domain failed (MailFilter)
                        CustomLog.ErrLog("MailProviApp", "0110005");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                }finally{
                    // Once the binding is released, an FP build only shows the local
                    // other-settings page. Other builds go to startOtherSetting, which must bind
                    // again before connecting.
                    securityAccess.unbind();
                }

                // 起動フラグ判定
                if(!getResources().getBoolean(R.bool.FP)){
                    // 通常(NON-FP)
                    // その他の設定の起動を行う
                    startOtherSetting();
                }else{
                    // FP版
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.OTHER_SETTING);
                }
            }
        });
        
        CustomLog.DbgLog(CLASSNAME, "onCreate End");
    }
    
    /**
     * その他の設定用メイン処理
     */
    private void startOtherSettingMain(){
        // その他の設定の接続処理を行う
        mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                CustomLog.DbgLog(CLASSNAME, "doInBackground");

                try{
                    // Only the Connector construction runs off the main thread. Any exception
                    // becomes a false result, which onPostExecute turns into the exception screen.
                    mConnector = new Connector(ClientTask.CONNECT_AM, MailProviOtherSetting.this);        
                }catch(Exception qe){
                    CustomLog.ErrLog("MailProviApp", "0110001");
                    return false;
                }
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                CustomLog.DbgLog(CLASSNAME, "onPostExecute");
                
                // onDestroy sets mCancelFlag when it cancels the task, so a result that arrives
                // after destruction draws nothing.
                if(isCancelled() || mCancelFlag) {
                    CustomLog.DbgLog(CLASSNAME, "onPostExecute is cancelled.");
                    return;
                }
                
                // With no viewer, both success and failure are dropped without any screen change.
                if(mViewer != null){
                    if(result != null && result == true) {
                        // The route is set up for the authority of mArialServerURL (host with any
                        // port). The GET to the full URI is issued only from the completion
                        // callback, whose boolean reports whether the request started.
                        final Uri connectUri = Uri.parse(mArialServerURL);
                        setInitMailProviRouteSetting((connectUri.getAuthority()), new RouteSettingInterface.RouteSettingCompleteInterface(){
                            @Override
                            public boolean onRouteSettingComplete(){
                                CustomLog.DbgLog(CLASSNAME, "onRouteSettingComplete call back start");
                                
                                // コネクションを貼る
                                boolean ret = true;
                                CustomLog.DbgLog(CLASSNAME, "dnsHandle Connect");
                                if(!requestConnection("GET", null, connectUri)){
                                    CustomLog.WngLog(CLASSNAME, "dnsHandle Start Connection Error");
                                    ret = false;
                                }
                                
                                return ret;
                            }
                        });        
                    }else{
                        // 画面描画
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);                    
                    }
                }             
            }
        }.execute();
        
        CustomLog.DbgLog(CLASSNAME, "startOtherSetting End");            
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restarted flow shows the exception screen without binding or polling.
        if(isRestartMailProvi){
            CustomLog.WngLog(CLASSNAME, "mail provi restart");
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
            return;
        }        
        
        // SecurityAccess is a shared instance; the context set here is cleared again in onDestroy.
        securityAccess = SecurityAccess.getInstance();
        securityAccess.setContext(this);        
        // If the bind cannot be started, the flow ends on the exception screen and no polling is
        // scheduled.
        if (!securityAccess.bind()) {
            createViewer();
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
            return;
        }
                                                            
        // The bind completes later, so this runnable checks securityAccess.mManager every
        // ConstDef.WaitTimeSecurityBind milliseconds. It reposts itself until the manager appears
        // and then hands off to mainFunc. After WaitCountSecurityBind empty polls it shows the
        // error and stops reposting.
        runnable = new Runnable(){
            @Override
            public void run() {
                if(securityAccess.mManager == null){
                    bindWaitCounter++;
                    if(bindWaitCounter >= ConstDef.WaitCountSecurityBind){
                        // 0110008 = bind timer out error (Other)
                        CustomLog.ErrLog(CLASSNAME, "0110008");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                }else{
                    // 次のサービスに接続
                    runnable = null;
                    // runnable was just cleared, so onDestroy has nothing left to remove for this
                    // loop.
                    mainFunc();
                    return;
                }

                // Reached only while still waiting; the same runnable is queued for the next poll.
                handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
            }
        };

        // The first poll happens after one full wait interval, not at once.
        handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        CustomLog.DbgLog(CLASSNAME, "onDestroy Start");
        
        super.onDestroy();
        
        // mServiceConnection is set by startReProvisioning and cleared by the end notification.
        // While it is set, the service is first sent CANCEL_PROVI through a start command and then
        // unbound.
        if(mServiceConnection != null) {
            // サービスの停止
            Intent intent = new Intent(this, DmcService.class);
            intent.putExtra(DmcService.PROVI_ACTION, DmcService.CANCEL_PROVI);
            startService(intent);

            // unbind
            unbindService(mServiceConnection);
        }
        // The receiver clears this field itself on the end notification. That keeps
        // unregisterReceiver, which throws IllegalArgumentException for a receiver no longer
        // registered, from being called twice.
        if(mBroadcastReceiver != null) {
            // レシーバの停止
            unregisterReceiver(mBroadcastReceiver);
        }
        mServiceConnection = null;
        mBroadcastReceiver = null;
        
        // Releases the security binding still held by either polling step and drops the activity
        // reference from the shared instance.
        if(securityAccess != null){
            securityAccess.unbind();
            securityAccess.setContext(null);
        }
        
        // Stops a polling loop that is still waiting, so it cannot start mainFunc or
        // startOtherSettingMain after destruction.
        if(runnable != null){
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        
        if(mAsyncTask != null){            
            // Only a task that is pending or running is cancelled. cancel(true) may interrupt
            // doInBackground, and mCancelFlag makes onPostExecute ignore any result still
            // delivered.
            if(mAsyncTask.getStatus() != AsyncTask.Status.FINISHED && !mAsyncTask.isCancelled()) {
                CustomLog.DbgLog(CLASSNAME, "mAsyncTask stop");
                mCancelFlag = true;
                mAsyncTask.cancel(true);
            }
            
        }
        
        CustomLog.DbgLog(CLASSNAME, "onDestroy End");
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {

        // Only request code 0 is handled. Only the first entry of each array is read; an
        // interrupted request gives empty arrays, which count as not allowed.
        final int RC_READ_PHONE_STATE = 0;
        if( requestCode == RC_READ_PHONE_STATE ){
            // Permission to read phone state
            if( permissions.length > 0 && Manifest.permission.READ_PHONE_STATE.equals( permissions[0] ) ){
                // If PERMISSION_GRANTED, moves step to next screen.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    // On grant, the service is started with the same INIT_PROVI action and
                    // RE_PROVI kind that startReProvisioning sends; this path neither binds nor
                    // registers the receiver.
                    mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_CONNECT_REQUEST);
                    setConnectionStatus(ConnectionStatus.STATUS_PROVISIONING);

                    Intent intent = new Intent(this, DmcService.class);
                    intent.putExtra(DmcService.PROVI_ACTION, DmcService.INIT_PROVI);

                    // 起動フラグ："その他の設定"
                    intent.putExtra(DmcService.PROVI_KIND, DmcService.RE_PROVI);

                    startService(intent);
                }else{
                    // Permission not allowed.
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                }
                // Permission is not "READ_PHONE_STATE"
            }else{
                // The request code matched, but the first permission was a different one or the
                // list was empty.
                mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
            }
        }else{
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
        }
    }

    /**
     * Broadcast受信処理<br>
     * 
     * インナークラス定義
     */
    private class DmcServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
         
            if(null == intent) {
                return;
            }
            
            // A missing PROVI_NOTIFY extra reads as -1, and values matching neither constant are
            // ignored.
            final int notifyFlag = intent.getIntExtra(DmcService.PROVI_NOTIFY, -1);
            if (notifyFlag == DmcService.NOTIFY_DISPLAY_HTML) {
                final String html = intent.getStringExtra(DmcService.PARAM_HTML);
                // A missing PARAM_HTML_KIND defaults to true, which later sets SSL status to
                // false.
                final boolean htmlKind = intent.getBooleanExtra(DmcService.PARAM_HTML_KIND, true);
                
                // Viewer updates are posted to mHandler instead of being made inside onReceive.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_NOTIFICATION_CONNECT_TASK);
                        
                        // SSL状態フラグ更新
                        if(!htmlKind){
                            // The flag is inverted: an html kind of false means SSL status true.
                            setSSLStatus(true);   
                        }else{
                            setSSLStatus(false);                       
                        }
                        
                        mViewer.drawHtmlScreen(html, null);    
                    }
                });
                
            }else if (notifyFlag == DmcService.NOTIFY_END_MAILPROVISIONING) {
                // サービス停止
                if(mServiceConnection != null) {
                    // Provisioning has ended, so the binding and the receiver are released from
                    // inside the receiver itself.
                    unbindService(mServiceConnection);
                }
                if(mBroadcastReceiver != null) {
                    unregisterReceiver(mBroadcastReceiver);
                }
                // Clearing both fields keeps onDestroy from unbinding or unregistering a second
                // time and from sending CANCEL_PROVI after the end.
                mServiceConnection = null;
                mBroadcastReceiver = null;
            }
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    boolean requestRedirect(String response){
        CustomLog.DbgLog(CLASSNAME, "requestRedirect start redirect");
        
        String sendUri = null;

        // 末尾の改行を取り除き、パラメータ情報を取り出す
        if(response.endsWith("\r\n")){
            // A trailing "\r\n" is removed first, then a lone "\n", so "nextpageURI=X\r\n" becomes
            // "nextpageURI=X". response must not be null.
            response = response.substring(0, response.length() - 2);
        }
        if(response.endsWith("\n")){
            response = response.substring(0, response.length() - 1);
        }
        if(response.startsWith("nextpageURI=") ){
            // 12 is the length of the "nextpageURI=" prefix, so what follows is the target. A
            // reply without that prefix leaves sendUri null and the redirect fails.
            sendUri = response.substring(12);
        }
        if(sendUri == null) {
            CustomLog.WngLog(CLASSNAME, "requestRedirect sendUri Null Pointer Error");
            return false;
        }
        
        Uri uri = Uri.parse(sendUri);
        // A target with no scheme or no authority, such as a bare path, is rejected before any
        // route setting starts.
        if(uri.getScheme() == null || uri.getAuthority() == null){
            // 0110006 = create uri get failed
            CustomLog.ErrLog("MailProviApp", "0110006");
            CustomLog.VerLog(CLASSNAME, "uri = %s", uri.toString());
            return false;
        }
        
        // The route setting is keyed on the target's authority; the GET to the full URI is sent
        // only from the completion callback.
        setInitMailProviRouteSetting((uri.getAuthority()), new RouteSettingInterface.RouteSettingCompleteInterface(){
            @Override
            public boolean onRouteSettingComplete(){
                CustomLog.DbgLog(CLASSNAME, "onRouteSettingComplete call back start");
                
                // コネクションを貼る
                boolean ret = true;
                if(!requestConnection("GET", null, uri)){
                    CustomLog.WngLog(CLASSNAME, "dnsHandle Start Connection Error");
                    ret = false;
                }
                
                return ret;
            }
        });

        // true only means the route setting was started. A failed GET is reported through the
        // callback's return value.
        return true;    
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override 
    boolean startOtherSetting(){
        CustomLog.DbgLog(CLASSNAME, "startOtherSetting Start");
        
        // mainFunc released the binding after reading its URIs, so it is taken again here. false
        // means nothing was bound or scheduled.
        securityAccess.setContext(this);                
        if (!securityAccess.bind()) {
            return false;
        }
        
        mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_SET_CERTIFICATE);
        
        // onCreate's loop may have left the counter above zero, and without this reset the second
        // loop would time out early.
        bindWaitCounter = 0;
        // Same polling scheme as in onCreate, but success starts startOtherSettingMain and a
        // timeout logs its own code.
        runnable = new Runnable(){
            @Override
            public void run() {
                if(securityAccess.mManager == null){
                    bindWaitCounter++;
                    if(bindWaitCounter >= ConstDef.WaitCountSecurityBind){
                        // 0110009 = bind timer out error (Other)
                        CustomLog.ErrLog(CLASSNAME, "0110009");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }                    
                }else{
                    // サービスに接続できたらその他の設定用メイン処理を行う
                    runnable = null;
                    startOtherSettingMain();
                    return;
                }
                
                handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
            }
       };

        handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
        // true means polling was scheduled, not that the connection succeeded.
        return true;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    synchronized boolean startReProvisioning() {
        CustomLog.DbgLog(CLASSNAME, "startReProvisioning Start");
  
        // ret stays false unless every step in the block below is reached.
        boolean ret = false;
        
        // The provisioning state is written through the shared instance, and the binding is
        // released at once. If the write fails, all service setup is skipped.
        SecurityAccess secure = SecurityAccess.getInstance();
        boolean proviStateSet = secure.setProviState( 2 );
        secure.unbind();
        
        // do/while(false) acts as a block that break can leave early, with ret still false.
        do {
            if( !proviStateSet ){
                break;
            }

            // Initialisation of values
            mServiceConnection = new ServiceConnection() {
                // The connection callbacks are empty. Binding with BIND_AUTO_CREATE keeps
                // DmcService created while bound, and the service reports back through
                // DmcServiceReceiver.
                public void onServiceConnected(ComponentName className, IBinder service) {
                }
                public void onServiceDisconnected(ComponentName className) {
                }
            };
            mBroadcastReceiver = new DmcServiceReceiver();

            // インテントの作成&セット
            final Intent service = new Intent(MailProviOtherSetting.this, DmcService.class);

            // レシーバの登録
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later the receiver is registered as not exported, so
                // broadcasts from other apps do not reach it.
                registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before that, only senders holding the app's own signature permission reach it.
                registerReceiver(mBroadcastReceiver, mIntentFilter, getPackageName() + RECEIVER_PERMISSION, null);
            }

            // サービスの開始
            if(!bindService(service, mServiceConnection, BIND_AUTO_CREATE)) {
                // On bind failure the block ends with ret false; the receiver is already
                // registered and both fields stay set.
                CustomLog.WngLog(CLASSNAME, "onPageFinish bindService failed");
                // 起動エラー
                CustomLog.ErrLog(CLASSNAME, "0110007");
                break;
            }

            // 画面表示
            mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_CONNECT_REQUEST);
            
            setConnectionStatus(ConnectionStatus.STATUS_PROVISIONING);
    
            // サービス開始
            service.putExtra(DmcService.PROVI_ACTION, DmcService.INIT_PROVI);
            
            // 起動フラグ："その他の設定"
            service.putExtra(DmcService.PROVI_KIND, DmcService.RE_PROVI);

            // The service is both bound and started, with the INIT_PROVI action and the RE_PROVI
            // kind.
            startService(service);

            ret = true;

        } while( false );

        return ret;
    }
 }
