/*
 * Caches a service list as its raw JSON text, together with an expiry time, in the
 * "service_list_cache" preference file. getServiceList parses the stored text on each call. It
 * returns null when nothing is stored or when the parsed list has no items.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

public class ServiceListCacheManager extends AbsSharedPreferenceManager {

    public ServiceListCacheManager(Context context) {
        super(context, "service_list_cache");
    }

    private static final String KEY_EXPIRES_AT = "expires_at";

    public void saveExpiresAt(long expiresAt) {
        saveLong(KEY_EXPIRES_AT, expiresAt);
    }

    public long getExpiresAt() {
        // An unset expiry reads as 0, which is earlier than any positive timestamp.
        return getLong(KEY_EXPIRES_AT, 0L);
    }

    private static final String KEY_JSON_STRING = "json_string";

    public void saveServiceList(String jsonString) {
        saveString(KEY_JSON_STRING, jsonString);
    }

    public ServiceList getServiceList() {
        String jsonString = getString(KEY_JSON_STRING);
        if (StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }

        ServiceList serviceList = ServiceList.fromJson(jsonString);
        // A list whose items are null or empty counts the same as no cache, so callers only ever
        // get a list with at least one item.
        if (serviceList.getServiceListItems() != null
                && serviceList.getServiceListItems().size() > 0) {
            return serviceList;
        } else {
            return null;
        }
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
    }
}
