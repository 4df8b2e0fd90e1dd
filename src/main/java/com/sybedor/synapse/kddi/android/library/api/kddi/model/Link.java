/*
 * Carries a link target: a URL, a fallback URL and an app package name. It converts to a JSON
 * string and back. toJson writes only non-null fields, and fromJson fills all three fields from
 * the object's keys.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リンク情報データクラス
 */
public class Link {

    private static final String KEY_URL = "url";
    private static final String KEY_FALLBACK_URL = "fallback_url";
    private static final String KEY_ANDROID_PACKAGE_NAME = "android_package_name";

    private String mUrl;
    private String mFallbackUrl;
    private String mAndroidPackageName;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFallbackUrl() {
        return mFallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        mFallbackUrl = fallbackUrl;
    }

    public String getAndroidPackageName() {
        return mAndroidPackageName;
    }

    public void setAndroidPackageName(String androidPackageName) {
        mAndroidPackageName = androidPackageName;
    }

    /**
     * Linkの JSONを返す
     *
     * @param link Link
     * @return Link のJSON
     */
    public static String toJson(final Link link) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Each putOpt skips a null value, so a Link with nothing set serializes to {}.
            jsonObject.putOpt(KEY_URL, link.getUrl());
            jsonObject.putOpt(KEY_FALLBACK_URL, link.getFallbackUrl());
            jsonObject.putOpt(KEY_ANDROID_PACKAGE_NAME, link.getAndroidPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * JSON から Link を返す
     *
     * @param json Link をシリアライズした JSON
     * @return 生成した Link
     */
    public static Link fromJson(final String json) {
        final Link link = new Link();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed input returns a Link with all three fields null, without printing the
            // exception.
            return link;
        }

        // optString turns a missing key into "", so fields read back from JSON are empty rather
        // than null. For example, {"url":"x"} gives url x with the other two empty.
        link.setUrl(jsonObject.optString(KEY_URL));
        link.setFallbackUrl(jsonObject.optString(KEY_FALLBACK_URL));
        link.setAndroidPackageName(jsonObject.optString(KEY_ANDROID_PACKAGE_NAME));
        return link;
    }
}
