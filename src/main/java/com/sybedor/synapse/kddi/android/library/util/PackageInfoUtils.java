package com.sybedor.synapse.kddi.android.library.util;

import android.app.Application;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {
    private PackageInfoUtils() {
    }

    /** The version code of the app running the library, or 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | NullPointerException e) {
            return 0;
        }
    }
}
