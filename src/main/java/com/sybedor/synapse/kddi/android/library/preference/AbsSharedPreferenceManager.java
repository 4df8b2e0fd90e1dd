/*
 * Base for small key-value stores, each backed by its own private SharedPreferences file named by
 * a fixed prefix plus the subclass's name. Every save and delete creates a new editor and commits
 * it, writing synchronously, so the value is stored before the method returns. Readers fall back
 * to defaults when a key is absent: -1 for int and long, an empty string for strings, and true for
 * booleans unless a default is passed.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class AbsSharedPreferenceManager {

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    public final static int INT_DEFAULT = -1;
    public final static long LONG_DEFAULT = -1L;

    protected AbsSharedPreferenceManager(Context context, String prefixName) {
        mContext = context;
        // Two managers built with the same prefixName share one file, so their keys must not
        // collide.
        mSharedPreferences = context.getSharedPreferences(
                "com.sybedor.synapse.android.library.preferences." + prefixName,
                Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        return mContext;
    }

    protected void deleteAll() {
        // Clears only this manager's file; files with other prefixes are untouched.
        mSharedPreferences.edit().clear().commit();
    }

    protected void delete(String preferenceName) {
        mSharedPreferences.edit().remove(preferenceName).commit();
    }

    protected void saveBoolean(String preferenceName, boolean value) {
        mSharedPreferences.edit().putBoolean(preferenceName, value).commit();
    }

    protected boolean getBoolean(String preferenceName) {
        // An absent key reads as true, not false.
        return getBoolean(preferenceName, true);
    }

    protected boolean getBoolean(String preferenceName, boolean defaultValue) {
        return mSharedPreferences.getBoolean(preferenceName, defaultValue);
    }

    protected void saveString(String preferenceName, String value) {
        mSharedPreferences.edit().putString(preferenceName, value).commit();
    }

    protected void saveInt(String preferenceName, int value) {
        mSharedPreferences.edit().putInt(preferenceName, value).commit();
    }

    protected void saveLong(String preferenceName, long value) {
        mSharedPreferences.edit().putLong(preferenceName, value).commit();
    }

    protected String getString(String preferenceName) {
        // An absent key and a stored empty string read the same.
        return mSharedPreferences.getString(preferenceName, "");
    }

    protected int getInt(String preferenceName) {
        return mSharedPreferences.getInt(preferenceName, INT_DEFAULT);
    }

    protected int getInt(String preferenceName, int defaultValue) {
        return mSharedPreferences.getInt(preferenceName, defaultValue);
    }

    protected long getLong(String preferenceName) {
        return mSharedPreferences.getLong(preferenceName, LONG_DEFAULT);
    }

    protected long getLong(String preferenceName, long defaultValue) {
        return mSharedPreferences.getLong(preferenceName, defaultValue);
    }

    protected Map<String, ?> getAll() {
        return mSharedPreferences.getAll();
    }
}
