/*
 * Contract for connecting to a server, sending HTTP requests, disconnecting and registering a
 * route-setting result callback.
 */
package com.lanretix.android.emailprov.dmc;

import android.net.Uri;

public interface RequestListener {
    public boolean createServerConnector(final ConnectionResultListener dmcConnResCB);

    public boolean sendHttpRequest(final String requestType, final String sendData, final Uri requestUri);

    public void disconnectServer();

    public void setRoutingResultCB(RouteSettingResultListener routingResCB);
}
