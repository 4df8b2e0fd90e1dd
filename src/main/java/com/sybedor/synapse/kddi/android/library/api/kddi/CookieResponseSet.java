/*
 * Holds the UUID and expiry parsed from a Set-Cookie header; the package-private constructor lets
 * only same-package code create one, and the setters fill it in as cookie parts are found.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

/**
 * Set value of synapse kddi Cookie
 */
public class CookieResponseSet {
    private String mSynapseUuid;
    private long mExpires;

    CookieResponseSet(String synapseUuid, long expires) {
        mSynapseUuid = synapseUuid;
        mExpires = expires;
    }

    public String getSynapseUuid() {
        return mSynapseUuid;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setSynapseUuid(String synapseUuid) {
        mSynapseUuid = synapseUuid;
    }

    public void setExpires(long expires) {
        mExpires = expires;
    }
}
