/*
 * Stores a UUID taken from a cookie response, together with its expiry, and hands the UUID back
 * only while it has not expired.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.CookieResponseSet;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.Date;

public class SynapsePreferenceManager extends AbsSharedPreferenceManager {

    public SynapsePreferenceManager(Context context) {
        super(context, "synapse_preference");
    }

    private static final String KEY_SYNAPSE_UUID = "synapse_uuid";
    private static final String KEY_SYNAPSE_UUID_EXPIRES = "synapse_uuid_expires";

    public void saveSynapseUuid(CookieResponseSet responseSet) {
        // An empty UUID or a non-positive expiry leaves the previously stored pair unchanged.
        if (!StringUtils.isNullOrEmpty(responseSet.getSynapseUuid())
                && responseSet.getExpires() > 0) {
            saveString(KEY_SYNAPSE_UUID, responseSet.getSynapseUuid());
            saveLong(KEY_SYNAPSE_UUID_EXPIRES, responseSet.getExpires());
        }
    }

    public String getSynapseUuid() {
        String uuid = getString(KEY_SYNAPSE_UUID);
        long expires = getLong(KEY_SYNAPSE_UUID_EXPIRES, 0);

        Date now = new Date();
        // The expiry is compared directly with the Date.getTime() milliseconds. When now equals
        // expires, the UUID is still returned. An unset expiry reads as 0, so the result is then
        // an empty string.
        if (now.getTime() > expires) {
            Logr.d("cookie expires","now = " + now.getTime() + ", expires = " + expires);
            // An expired or unset UUID gives an empty string, the same as one that was never
            // stored.
            return "";
        } else {
            Logr.d("valid cookie ","now = " + now.getTime() + ", expires = " + expires);
            return uuid;
        }
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
    }
}
