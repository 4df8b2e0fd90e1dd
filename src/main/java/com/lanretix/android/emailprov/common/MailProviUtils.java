/*
 * Returns true only when the system's background-data restriction is enabled and a non-null
 * ActivityLifecycle reports the app is not in the foreground. A null actLife always yields false.
 */
package com.lanretix.android.emailprov.common;

import android.content.Context;
import android.net.ConnectivityManager;

public class MailProviUtils {

    private static final String CLASSNAME = "MailProviUtils";

    public static boolean isDataSaver(Context context, ActivityLifecycle actLife) {
        CustomLog.DbgLog(CLASSNAME, "isDataSaver Called");
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret;
        ret = (mConnectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
                && (actLife != null && !actLife.isForeground());
        CustomLog.VerLog(CLASSNAME, "isDataSaver ret=" + ret);
        CustomLog.DbgLog(CLASSNAME, "isDataSaver Called");
        return ret;
    }

}
