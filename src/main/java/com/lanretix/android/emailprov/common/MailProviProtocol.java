/*
 * Brings up a cellular data connection for the mail client and reports success or failure to a
 * ConnectionEventInterface listener. startProfile reports success at once when the
 * use_sdk_or_wifi_only resource is true. Otherwise, when MailProviConnectionBase.bNetworkApiLv21
 * is set, it requests a cellular internet network through a NetworkCallback and binds the process
 * to it. On the remaining path it starts the enableHIPRI feature and waits for a
 * CONNECTIVITY_ACTION broadcast. While waiting, a 30-second timer broadcasts CONNECT_FAIL, which
 * onReceive turns into onConnectionError, so this object must already be registered for that
 * action.
 */
package com.lanretix.android.emailprov.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.lanretix.android.emailprov.MailProviConnectionBase;
import com.lanretix.android.emailprov.R;

import java.util.Timer;
import java.util.TimerTask;

public class MailProviProtocol extends BroadcastReceiver {

    private final String CLASSNAME = MailProviProtocol.class.getSimpleName();

    /**
     * Static, so one lock is shared by every instance; it guards mFailTimer, which onReceive, the
     * NetworkCallback and startProfile/stopProfile touch from possibly different threads.
     */
    private final static Object mMutex = new Object();

    private ConnectivityManager mConnectivityManager = null;

    private Context mContext = null;

    /**
     * The same feature string goes to startUsingNetworkFeature and stopUsingNetworkFeature, so
     * stopProfile releases what startProfile requested.
     */
    private final static String mEnableHipriFeature = "enableHIPRI";

    /**
     * Non-null only while a wait for the connection is pending; whichever path ends the wait
     * cancels it and sets it back to null.
     */
    private Timer mFailTimer = null;

    /**
     * Set only on the bNetworkApiLv21 path and kept so stopProfile can unregister the same object
     * that requestNetwork received.
     */
    private ConnectivityManager.NetworkCallback mNetWorkCallback = null;

    private ConnectionEventInterface mEventLisner = null;

    /**
     * The listener may be null; every call to it is null-checked, so a null listener just drops
     * results.
     */
    public MailProviProtocol(Context context, ConnectivityManager conmng,
                             ConnectionEventInterface event) {
        mConnectivityManager = conmng;
        mEventLisner = event;
        mContext = context;
    }

    /**
     * Callbacks may arrive on the broadcast thread, on the NetworkCallback thread, or
     * synchronously inside startProfile.
     */
    public interface ConnectionEventInterface {
        public void onSessionConnected();

        public void onConnectionError();
    }


    // Converts an IPv4 address held as a little-endian int into dotted notation
    static String setSystemPropertiesDnsIntToString(int dns) {
        CustomLog.DbgLog("MailProviProtocol", "setSystemPropertiesDnsIntToString Start");
        StringBuffer str = new StringBuffer();
        // Bytes are taken from the low end first, so 0x0100007F gives 127 then 0 then 0 then 1,
        // that is 127.0.0.1.
        str.append(dns & 0xff);
        str.append(".");
        str.append((dns >> 8) & 0xff);
        str.append(".");
        str.append((dns >> 16) & 0xff);
        str.append(".");
        str.append((dns >> 24) & 0xff);
        CustomLog.VerLog("MailProviProtocol", "DNS IP : %s ", str.toString());
        CustomLog.DbgLog("MailProviProtocol", "setSystemPropertiesDnsIntToString End");
        return str.toString();
    }




    /**
     * Null until startProfile reaches the network request, and null again after stopProfile or a
     * failed requestNetwork.
     */
    public ConnectivityManager.NetworkCallback getNetWorkCallback() {
        return mNetWorkCallback;
    }

    public BroadcastReceiver mFailCauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomLog.DbgLog(CLASSNAME, "MailProviProtocol onReceive start");
        String action = intent.getAction();
        // RouteSetting registers this receiver for CONNECT_FAIL and, on the legacy path only, for
        // CONNECTIVITY_ACTION.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (mConnectivityManager == null) {
                return;
            }
            // Any connectivity change triggers a fresh look at the HIPRI network; only CONNECTED
            // ends the wait, and other states leave the timer running.
            NetworkInfo NwInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if ((NwInfo != null)
                    && (NwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                synchronized (mMutex) {
                    if (mFailTimer != null) {
                        mFailTimer.cancel();
                        mFailTimer = null;
                        CustomLog.DbgLog(CLASSNAME, "mFailTimer.cancel!!");
                    }
                }
                if (mEventLisner != null) {
                    CustomLog.InfLog("MailProviApp", "0208004");
                    mEventLisner.onSessionConnected();
                }
            }
        } else if (action.equals(RouteSetting.CONNECT_FAIL)) {
            CustomLog.DbgLog(CLASSNAME, "MailProviProtocol RouteSetting.CONNECT_FAIL");

            CustomLog.ErrLog("MailProviApp", "0208003");
            // Cancel clears mFailTimer so stopProfile sees no pending wait, and it also ends the
            // Timer's thread.
            synchronized (mMutex) {
                if (mFailTimer != null) {
                    mFailTimer.cancel();
                    mFailTimer = null;
                    CustomLog.DbgLog(CLASSNAME, "mFailTimer.cancel!!");
                }
            }
            if (mEventLisner != null) {
                mEventLisner.onConnectionError();
            }
        }

        CustomLog.DbgLog(CLASSNAME, "MailProviProtocol onReceive end");
    }

    /**
     * The result comes either synchronously through the listener before this returns, or later
     * through onAvailable, onReceive or the fail timer. The whole body holds mMutex, so listener
     * calls made from here run with the lock held.
     */
    public void startProfile() {
        synchronized (mMutex) {

            // When this resource flag is true, no cellular bearer is requested and success is
            // reported at once.
            if (mContext.getResources().getBoolean(R.bool.use_sdk_or_wifi_only)) {
                CustomLog.WngLog(CLASSNAME, "use sdk or wifi only");
                if (mEventLisner != null) {
                    mEventLisner.onSessionConnected();
                }
                return;
            }

            if (mConnectivityManager == null) {
                CustomLog.WngLog(CLASSNAME, "startProfile ConnectivityManager Ins Null");
                if (mEventLisner != null) {
                    mEventLisner.onConnectionError();
                }
                return;
            }

            if (MailProviConnectionBase.bNetworkApiLv21) {
                CustomLog.DbgLog(CLASSNAME, "startProfile() Build SDK >= Lollipop");
                // If the process is already bound, any network with both internet and cellular
                // transport counts as ready and success is reported without a new request.
                if (mConnectivityManager.getBoundNetworkForProcess() != null) {
                    Network[] networks = mConnectivityManager.getAllNetworks();
                    NetworkCapabilities nc;
                    for (Network n : networks) {
                        nc = mConnectivityManager.getNetworkCapabilities(n);
                        if (nc != null
                                && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            if (mEventLisner != null) {
                                mEventLisner.onSessionConnected();
                            }
                            return;
                        }
                    }
                }

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();
                // onAvailable runs on the ConnectivityManager callback thread, which is why it
                // takes mMutex before touching mFailTimer.
                mNetWorkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        CustomLog.DbgLog(CLASSNAME, "onAvailable start");
                        if (mConnectivityManager != null && network != null) {
                            NetworkCapabilities nc = mConnectivityManager.getNetworkCapabilities(network);
                            if (nc != null
                                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    && mEventLisner != null) {
                                // Only an unbound process is bound here. If binding fails the
                                // method returns without cancelling the timer, so the error is
                                // reported later through the 30-second CONNECT_FAIL path.
                                if (mConnectivityManager.getBoundNetworkForProcess() == null) {
                                    if (!mConnectivityManager.bindProcessToNetwork(network)) {
                                        CustomLog.ErrLog("MailProviApp", "0208006");
                                        return;
                                    }
                                    CustomLog.InfLog("MailProviApp", "0208004");
                                    synchronized (mMutex) {
                                        if (mFailTimer != null) {
                                            mFailTimer.cancel();
                                            mFailTimer = null;
                                            CustomLog.DbgLog(CLASSNAME, "mFailTimer.cancel!!");
                                        }
                                    }
                                } else {
                                    // The process is already bound to some network, so this one is
                                    // not bound again and the wait just ends.
                                    CustomLog.DbgLog(CLASSNAME, "getProcessDefaultNetwork = not null");
                                    synchronized (mMutex) {
                                        if (mFailTimer != null) {
                                            mFailTimer.cancel();
                                            mFailTimer = null;
                                            CustomLog.DbgLog(CLASSNAME, "mFailTimer.cancel!!");
                                        }
                                    }
                                }
                                mEventLisner.onSessionConnected();
                            }

                        } else {
                            CustomLog.ErrLog("MailProviApp", "0208005");
                        }
                    }
                };
                // On SecurityException the callback is dropped so stopProfile won't unregister one
                // that was never registered. The exception still propagates, releasing mMutex as
                // it leaves the block.
                try {
                    mConnectivityManager.requestNetwork(request, mNetWorkCallback);
                } catch (SecurityException e) {
                    mNetWorkCallback = null;
                    throw e;
                }
                CustomLog.DbgLog(CLASSNAME, "requestNetwork start");
            } else {
                // A return of -1 means the feature could not be started and is reported as a
                // connection error at once.
                if (mConnectivityManager.startUsingNetworkFeature(
                        ConnectivityManager.TYPE_MOBILE, mEnableHipriFeature) == -1) {
                    CustomLog.WngLog(CLASSNAME, "startProfile startUsingNetworkFeature error");
                    if (mEventLisner != null) {
                        mEventLisner.onConnectionError();
                    }
                    return;
                }
                // If HIPRI is already CONNECTED the result is reported now; otherwise the
                // CONNECTIVITY_ACTION broadcast handled in onReceive ends the wait.
                NetworkInfo NwInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                if (NwInfo != null) {
                    NetworkInfo.State state = NwInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        if (mEventLisner != null) {
                            mEventLisner.onSessionConnected();
                        }
                        return;
                    }
                }
            }

            CustomLog.InfLog("MailProviApp", "0208002");
            // Reached only while the outcome is still pending: 30 * 1000 ms gives the network 30
            // seconds before FailTimerTask fires.
            mFailTimer = new Timer();
            mFailTimer.schedule(new FailTimerTask(), 30 * 1000);
        }
        CustomLog.DbgLog(CLASSNAME, "startProfile End");
    }

    /**
     * Releases what startProfile acquired on the active path and cancels any pending timer.
     * Unregistering this receiver is left to RouteSetting.
     */
    public void stopProfile() {
        CustomLog.DbgLog(CLASSNAME, "stopProfile Start");
        if (mConnectivityManager != null) {
            if (MailProviConnectionBase.bNetworkApiLv21) {
                CustomLog.DbgLog(CLASSNAME, "stopProfile() Build SDK >= M");
                // Clearing the process binding sends new socket traffic back over the default
                // network.
                if (mConnectivityManager.getBoundNetworkForProcess() != null) {
                    CustomLog.DbgLog(CLASSNAME, "BoundNetworkForProcess Clear");
                    mConnectivityManager.bindProcessToNetwork(null);
                }
                if (mNetWorkCallback != null) {
                    CustomLog.DbgLog(CLASSNAME, "unregisterNetworkCallback");
                    // unregisterNetworkCallback throws when the callback is not registered; the
                    // error is logged and the field is cleared anyway.
                    try {
                        mConnectivityManager.unregisterNetworkCallback(mNetWorkCallback);
                    } catch (Exception e) {
                        CustomLog.DbgLog(CLASSNAME, "stopProfile unregisterNetworkCallback error.");
                    }
                    mNetWorkCallback = null;
                }
            } else
                mConnectivityManager.stopUsingNetworkFeature(
                        ConnectivityManager.TYPE_MOBILE,
                        mEnableHipriFeature);
        }
        synchronized (mMutex) {
            if (mFailTimer != null) {
                mFailTimer.cancel();
                mFailTimer = null;
                CustomLog.DbgLog(CLASSNAME, "mFailTimer.cancel!!");
            }
        }

        CustomLog.DbgLog(CLASSNAME, "stopProfile End");
    }

    /**
     * Runs on the Timer's own thread. Instead of calling the listener directly, it broadcasts
     * CONNECT_FAIL so the error is handled in onReceive on the receiver's thread.
     */
    class FailTimerTask extends TimerTask {
        @Override
        public void run() {
            CustomLog.DbgLog(CLASSNAME, "sendBroadcast CONNECT_FAIL!!");
            if (mContext == null) {
                CustomLog.ErrLog("MailProviApp", "0208001");
                return;
            }
            Intent intent = new Intent();
            intent.setAction(RouteSetting.CONNECT_FAIL);
            mContext.sendBroadcast(intent);
        }
    }

}
