/*
 * Resolves a host name to an IPv4 address packed into an int on a background thread, and hands the
 * result to a NameResulutionListener on the UI thread. doInBackground rejects a null name.
 * getNameResolutionExecute looks up the name only when MailProviConnectionBase.bNetworkApiLv21 is
 * false, and onPostExecute passes the value on, with -1 meaning no address.
 */
package com.lanretix.android.emailprov.common;

import android.os.AsyncTask;

import com.lanretix.android.emailprov.MailProviConnectionBase;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * AsyncTask for obtaining IP address
 *
 */
public class DnsTask extends AsyncTask<String, String, Integer> {
    private final String CLASSNAME = DnsTask.class.getSimpleName();
    private NameResulutionListener mCompleteListener;

    public DnsTask(NameResulutionListener listener) {
        this.mCompleteListener = listener;
    }

    private int getNameResolutionExecute(String domainName) {
        CustomLog.DbgLog(CLASSNAME, "getNameResolutionExecute Start");
        CustomLog.VerLog(CLASSNAME, "domainName = %s", domainName);

        /*── Variable declaration ───────────────────────────────────────*/
        int mIpAddress = -1;

        // When the flag is true no lookup happens at all and -1 is returned.
        if (!MailProviConnectionBase.bNetworkApiLv21) {
            // Get IP address
            CustomLog.DbgLog(CLASSNAME, "getNameResolutionExecute() Build SDK != Lollipop");
            try {

                // Pack the address bytes in reverse order (first byte as lowest 8 bits)
                byte[] addr = InetAddress.getByName(domainName).getAddress();
                mIpAddress = ((addr[3] & 0xFF) << 24) |
                             ((addr[2] & 0xFF) << 16) |
                             ((addr[1] & 0xFF) << 8) |
                              (addr[0] & 0xFF);


            } catch (UnknownHostException e) {
                // An unknown host leaves the result at -1.
                CustomLog.ErrLog("MailProviApp", "0206001");
            }
        }
            

        CustomLog.VerLog(CLASSNAME, "IP Address = %d", mIpAddress);
        CustomLog.DbgLog(CLASSNAME, "getNameResolutionExecute End");
        return mIpAddress;
    }

    @Override
    protected Integer doInBackground(String... params) {
        CustomLog.DbgLog(CLASSNAME, "doInBackground Start");

        /*── Variable declaration ───────────────────────────────────────*/
        int mIpAddress = -1;
        // params must hold at least one element, or this line throws.
        String domainName = params[0];

        // A null name returns -1 without a lookup.
        if (domainName == null) {
            CustomLog.WngLog(CLASSNAME, "doInBackground Null Pointer Error");
            return mIpAddress;
        }

        CustomLog.DbgLog(CLASSNAME, "doInBackground End");

        mIpAddress = getNameResolutionExecute(domainName);

        return mIpAddress;
    }

    @Override
    protected void onCancelled() {
        // Drops the listener reference when the task is cancelled.
        mCompleteListener = null;
    }

    @Override
    protected void onPostExecute(Integer ipAddress) {
        CustomLog.DbgLog(CLASSNAME, "onPostExecute Start");
        if (mCompleteListener != null) {
            // A null value is sent on as -1, so the listener always receives an int.
            if (ipAddress != null) {
                mCompleteListener.onDnsResult(ipAddress);
                CustomLog.VerLog(CLASSNAME, "IP Address = %d", ipAddress);
            } else {
                // Exception error
                mCompleteListener.onDnsResult(-1);
            }
        }
        CustomLog.DbgLog(CLASSNAME, "onPostExecute End");
    }

    public interface NameResulutionListener {
        void onDnsResult(int ip);
    }
}
