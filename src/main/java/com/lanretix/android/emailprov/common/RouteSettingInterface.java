/*
 * Callbacks through which RouteSetting reports completion (false means failure) or an error code.
 */
package com.lanretix.android.emailprov.common;

public interface RouteSettingInterface {

    public interface RouteSettingCompleteInterface {
        boolean onRouteSettingComplete();
    }

    public interface RouteSettingErrorInterface {
        void onRouteSettingErrorResult(int errcode);
    }

}
