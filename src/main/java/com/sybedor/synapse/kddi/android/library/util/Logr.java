/*
 * Thin wrapper over android.util.Log for debug, warning and error output;
 * SynapseConfig.isLogEnabled() is checked on every call, so switching it affects later calls at
 * once, and the one-argument forms use the tag "Synapse".
 */
package com.sybedor.synapse.kddi.android.library.util;

import android.util.Log;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;

/**
 * Logging of the Synapse library; it logs only when SynapseConfig.isLogEnabled().
 */
public final class Logr {
    private static final String TAG = "Synapse";

    private Logr() {
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (SynapseConfig.isLogEnabled()) Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (SynapseConfig.isLogEnabled()) Log.w(tag, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (SynapseConfig.isLogEnabled()) Log.e(tag, message);
    }
}
