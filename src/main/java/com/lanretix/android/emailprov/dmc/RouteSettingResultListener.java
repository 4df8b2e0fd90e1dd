/*
 * Callback that receives the integer result of a route setting.
 */
package com.lanretix.android.emailprov.dmc;

public interface RouteSettingResultListener {
    public void onRouteSettingResult(int result);
}
