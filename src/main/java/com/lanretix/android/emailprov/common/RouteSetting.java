/*
 * Drives one mail-server route setup. It brings up a cellular connection through
 * MailProviProtocol, resolves the server name with DnsTask, and on the legacy path pins a HIPRI
 * route to the resolved address, then reports to the caller's complete or error interface.
 * startRouteSetting registers the protocol as a receiver and starts its profile. Next,
 * onSessionConnected or onConnectionError unregisters it and either starts resolution or posts the
 * error. onDnsResult then finishes, retrying a refused route once through mRtyHandler.
 */
package com.lanretix.android.emailprov.common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanretix.android.emailprov.MailProviConnectionBase;

import java.io.IOException;

public class RouteSetting implements DnsTask.NameResulutionListener, MailProviProtocol.ConnectionEventInterface {

    /**
     * Broadcast action shared with MailProviProtocol: its fail timer sends it and its onReceive
     * handles it.
     */
    public static final String CONNECT_FAIL = "CONNECT_FAIL";

    static final int GETTYPE_ARIAL_DOMAIN = 0;
    static final int GETTYPE_REJECTMAIL_DOMAIN = 1;
    static final int GETTYPE_MAILFILTER_DOMAIN = 2;
    static final int GETTYPE_SERVER_IP = 3;

    private final String CLASSNAME = RouteSetting.class.getSimpleName();

    Context mContext = null;
    private MailProviProtocol mMailProviProtocol = null;

    /**
     * Host name handed to DnsTask once the connection is up.
     */
    private String mResult_Name = null;
    private ConnectivityManager mConManager = null;
    private RouteSettingInterface.RouteSettingCompleteInterface mCompleteEvent = null;
    private RouteSettingInterface.RouteSettingErrorInterface mErrorEvent = null;

    /**
     * Serves as the registered flag: set when startRouteSetting registers mMailProviProtocol, and
     * cleared by whichever of onSessionConnected, onConnectionError or stopProtocol unregisters it
     * first.
     */
    private IntentFilter mDataConnectFilter = null;

    /**
     * Created with this object as listener, so results arrive in onDnsResult.
     */
    private DnsTask mNameResolution = new DnsTask(this);

    /**
     * Last resolved address, kept so the retry message can replay onDnsResult with it.
     */
    private int mIpaddress = 0;

    /**
     * Route retries made so far; once it reaches 1, the next refusal is reported instead of
     * retried.
     */
    private int mTryCnt = 0;

    /**
     * Only stores its arguments; nothing starts until startRouteSetting.
     */
    public RouteSetting(Context con, String name,
                        RouteSettingInterface.RouteSettingCompleteInterface cmp,
                        RouteSettingInterface.RouteSettingErrorInterface err) {


        mResult_Name = name;
        mConManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        mContext = con;
        mErrorEvent = err;
        mCompleteEvent = cmp;
    }

    /**
     * A null error interface silently drops the code.
     */
    private void callErrorEvent(int code) {
        CustomLog.DbgLog(CLASSNAME, "callErrorEvent Start");
        if (mErrorEvent != null) {
            CustomLog.DbgLog(CLASSNAME, "callErrorEvent callable");
            mErrorEvent.onRouteSettingErrorResult(code);
        }
        CustomLog.DbgLog(CLASSNAME, "callErrorEvent End");
    }

    /**
     * Does nothing when bNetworkApiLv21 is set, since that path binds the process to the network
     * instead. Otherwise a refused HIPRI route becomes an IOException so onDnsResult can retry.
     */
    private void requestRouteToHost(int ipaddress) throws IOException {
        if (!MailProviConnectionBase.bNetworkApiLv21) {
            CustomLog.DbgLog(CLASSNAME, "requestRouteToHost Start");
            CustomLog.VerLog(CLASSNAME, "Ip Address %d", ipaddress);
            if (!mConManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ipaddress)) {
                CustomLog.ErrLog("MailProviApp", "0209001");
                throw new IOException("requestRouteToHost cannot set route");
            }
            CustomLog.DbgLog(CLASSNAME, "requestRouteToHost End");
        }
    }

    /**
     * Must follow startRouteSetting, which creates mMailProviProtocol.
     */
    public ConnectivityManager.NetworkCallback getNetWorkCallback() {
        return mMailProviProtocol.getNetWorkCallback();
    }

    @Override
    synchronized public void onConnectionError() {

        CustomLog.DbgLog(CLASSNAME, "onConnectionError Start");
        if (mDataConnectFilter != null) {
            CustomLog.DbgLog(CLASSNAME, "onConnectionError start run");
            try {
                mContext.unregisterReceiver(mMailProviProtocol);
                // Only the bNetworkApiLv21 path tears down the requested network here; on the
                // legacy path the HIPRI feature stays until stopProtocol.
                if (MailProviConnectionBase.bNetworkApiLv21) {
                    CustomLog.DbgLog(CLASSNAME, "onConnectionError() Build SDK >= Lollipop");
                    mMailProviProtocol.stopProfile();
                }
                // Posted to this thread's Looper instead of called inline, so the caller receives
                // the error after the receiver is unregistered and the flag cleared.
                new Handler().post(new Runnable() {
                    public void run() {
                        callErrorEvent(ConstDef.ActionResultValue.CONNECT_ERROR);
                    }
                });
                mDataConnectFilter = null;
            } catch (Exception e) {
                CustomLog.DbgLog(CLASSNAME, "onConnectionError unregisterReceiver error.");
            }
        }
        CustomLog.DbgLog(CLASSNAME, "onConnectionError End");
    }

    @Override
    public void onDnsResult(int ipaddress) {

        CustomLog.DbgLog(CLASSNAME, "onDnsResult Start");
        CustomLog.VerLog(CLASSNAME, "Ip Address = %d", ipaddress);
        String errstr = "onDnsResult Cannot caller ins";
        // The address is ignored on this path, since the process is already bound to the cellular
        // network. A false return from the complete interface counts as an error.
        if (MailProviConnectionBase.bNetworkApiLv21) {
            CustomLog.DbgLog(CLASSNAME, "onDnsResult() Build SDK >= Lollipop");
            if (mCompleteEvent == null) {
                CustomLog.WngLog(CLASSNAME, errstr);
                callErrorEvent(ConstDef.ActionResultValue.ERROR);
            } else
                if (!mCompleteEvent.onRouteSettingComplete()) {
                CustomLog.WngLog(CLASSNAME, "onDnsResult caller Error");
                callErrorEvent(ConstDef.ActionResultValue.ERROR);
            }
        } else {
            // -1 is treated as an unresolved host.
            if (ipaddress == -1) {
                CustomLog.WngLog(CLASSNAME, "onDnsResult Unknown host");
                callErrorEvent(ConstDef.ActionResultValue.CONNECT_ERROR);
            } else {
                mIpaddress = ipaddress;
                try {
                    requestRouteToHost(ipaddress);
                } catch (IOException e) {
                    // The first refusal raises mTryCnt from 0 to 1 and replays onDnsResult with
                    // the same address after 3000 / 10 = 300 ms. A second refusal finds mTryCnt at
                    // 1 and reports ERROR.
                    if (mTryCnt >= 1) {
                        CustomLog.WngLog(CLASSNAME, "onDnsResult Cannot set route = %s", e.getLocalizedMessage());
                        callErrorEvent(ConstDef.ActionResultValue.ERROR);
                    } else {
                        ++mTryCnt;
                        CustomLog.WngLog(CLASSNAME, "onDnsResult Cannot set route retry");
                        mRtyHandler.sendMessageDelayed(mRtyHandler.obtainMessage(EVENT_TRY_AGAIN), 3000 / 10);
                        return;
                    }
                    return;
                }
                if (mCompleteEvent == null) {
                    CustomLog.WngLog(CLASSNAME, errstr);
                    callErrorEvent(ConstDef.ActionResultValue.ERROR);
                } else
                    if (!mCompleteEvent.onRouteSettingComplete()) {
                    CustomLog.WngLog(CLASSNAME, "onDnsResult caller Error");
                    callErrorEvent(ConstDef.ActionResultValue.ERROR);
                }
            }
        }
        CustomLog.DbgLog(CLASSNAME, "onDnsResult End");
    }

    @Override
    synchronized public void onSessionConnected() {
        CustomLog.DbgLog(CLASSNAME, "onSessionConnected Start");
        if (mDataConnectFilter != null) {
            CustomLog.DbgLog(CLASSNAME, "onSessionConnected start run");
            try {
                // Unregister before resolving so later connectivity or CONNECT_FAIL broadcasts no
                // longer reach this attempt; if anything here throws, the flag stays set.
                mContext.unregisterReceiver(mMailProviProtocol);
                startNameResulution(mResult_Name);
                mDataConnectFilter = null;
            } catch (Exception e) {
                CustomLog.DbgLog(CLASSNAME, "onSessionConnected unregisterReceiver error.");
            }
        }
        CustomLog.DbgLog(CLASSNAME, "onSessionConnected End");
    }

    /**
     * Runs the DnsTask created with this object, whose result comes back through onDnsResult.
     */
    void startNameResulution(String domain) {

        CustomLog.DbgLog(CLASSNAME, "startNameResulution Start");
        CustomLog.VerLog(CLASSNAME, "domain = %s",domain);
        mNameResolution.execute(domain);
        CustomLog.DbgLog(CLASSNAME, "startNameResulution End");
    }

    /**
     * Each call builds a new MailProviProtocol with this as listener and registers it only when no
     * registration is active. startProfile may call onSessionConnected or onConnectionError before
     * this returns.
     */
    public void startRouteSetting() {

        CustomLog.DbgLog(CLASSNAME, "startRouteSetting Start");
        mMailProviProtocol = new MailProviProtocol(mContext, mConManager, this);

        if (mDataConnectFilter == null) {
            mDataConnectFilter = new IntentFilter();
            // The legacy path learns of the HIPRI connection from this broadcast; the other path
            // uses its NetworkCallback.
            if (!MailProviConnectionBase.bNetworkApiLv21) {
                CustomLog.DbgLog(CLASSNAME, "startRouteSetting() Build SDK != Lollipop");
                mDataConnectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            // Both paths rely on the fail timer's CONNECT_FAIL broadcast.
            mDataConnectFilter.addAction(CONNECT_FAIL);

            mContext.registerReceiver(mMailProviProtocol, mDataConnectFilter);

        }

        mMailProviProtocol.startProfile();

        CustomLog.DbgLog(CLASSNAME, "startRouteSetting End");
    }

    /**
     * Unregistration errors are logged and ignored so stopProfile still runs; returns early only
     * when startRouteSetting never ran.
     */
    synchronized public void stopProtocol() {
        CustomLog.DbgLog(CLASSNAME, "stopProtocol Start");
        try {
            if (mDataConnectFilter != null) {
                CustomLog.DbgLog(CLASSNAME, "CALL mContext.unregisterReceiver()");
                mContext.unregisterReceiver(mMailProviProtocol);
                mDataConnectFilter = null;
            }
        } catch (Exception e) {
            CustomLog.DbgLog(CLASSNAME, "stopProtocol unregisterReceiver error.");
        }
        if (mMailProviProtocol == null) {
            CustomLog.WngLog(CLASSNAME, "stopProtocol mMailProviProtocol not ins");
            return;
        }
        mMailProviProtocol.stopProfile();
        CustomLog.DbgLog(CLASSNAME, "stopProtocol End");
    }

    /**
     * Cancels resolution only while it is unfinished and not already cancelled; cancel(true) may
     * interrupt the worker thread.
     */
    public void stopTask() {
        CustomLog.DbgLog(CLASSNAME, "stopTask Start");
        if ((mNameResolution != null) && (mNameResolution.getStatus() != AsyncTask.Status.FINISHED)
                && (mNameResolution.isCancelled() == false)) {
            CustomLog.DbgLog(CLASSNAME, "stopTask task stop");
            mNameResolution.cancel(true);
        }
        CustomLog.DbgLog(CLASSNAME, "stopTask End");
    }

    /**
     * Bound to the Looper of the thread that builds RouteSetting. It only handles EVENT_TRY_AGAIN,
     * replaying onDnsResult with mIpaddress.
     */
    public Handler mRtyHandler = new Handler() {
        public void handleMessage(Message msg) {
            CustomLog.DbgLog(CLASSNAME, "mRtyHandler handleMessage Start");
            switch (msg.what) {
                case EVENT_TRY_AGAIN:
                    onDnsResult(mIpaddress);
                    break;
            }
            CustomLog.DbgLog(CLASSNAME, "mRtyHandler handleMessage End");
        }
    };

    private static final int EVENT_TRY_AGAIN = 0;

}
