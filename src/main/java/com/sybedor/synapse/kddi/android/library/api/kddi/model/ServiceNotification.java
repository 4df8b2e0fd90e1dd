/*
 * Models a service notice. It holds text, an optional Link, creation and expiry times kept as
 * plain strings, and two flags named for ignoring unread counts per menu and per service. Identity
 * is the id alone, for both equals and hashCode. toJson and fromJson convert to and from a flat
 * JSON object with the link nested. The two flags default to false in the fields and when read
 * from JSON.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * サービスお知らせデータクラス
 */
public class ServiceNotification {

    private static final String KEY_ID = "id";
    private static final String KEY_SERVICE_NAME = "service_name";
    private static final String KEY_TEXT = "text";
    private static final String KEY_LINK = "link";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_EXPIRES_AT = "expires_at";
    private static final String KEY_IGNORE_UNREAD_COUNT_PER_MENU = "ignore_unread_count_per_menu";
    private static final String KEY_IGNORE_UNREAD_COUNT_PER_SERVICE = "ignore_unread_count_per_service";

    private String mId;
    private String mServiceName;
    private String mText;
    private Link mLink;
    /**
     * Kept as raw strings; no parsing or validation of these times happens in this class.
     */
    private String mCreatedAt;
    private String mExpiresAt;
    /**
     * The explicit false matches the default fromJson uses when the key is missing.
     */
    private boolean mIgnoreUnreadCountPerMenu = false;
    private boolean mIgnoreUnreadCountPerService = false;

    /**
     * Overrides Object#equals.
     *
     * @param obj 比較対象のServiceNotificationオブジェクト
     * @return 比較対象のidがnull・空 / 当オブジェクトのidと比較対象のidとの値が異なる場合はfalse
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceNotification)) {
            return false;
        }
        final ServiceNotification other = (ServiceNotification) obj;
        final String otherId = other.getId();
        // Only the id decides equality; text, times, link and flags are ignored.
        if (StringUtils.hasNullOrEmpty(getId(), otherId)) {
            return false;
        }
        return getId().equals(otherId);
    }

    /** Hashes the id that equals compares, so equal objects meet in hashed collections. */
    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Link getLink() {
        return mLink;
    }

    public void setLink(Link link) {
        mLink = link;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getExpiresAt() {
        return mExpiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        mExpiresAt = expiresAt;
    }

    public boolean isIgnoreUnreadCountPerMenu() {
        return mIgnoreUnreadCountPerMenu;
    }

    public void setIgnoreUnreadCountPerMenu(boolean ignoreUnreadCountPerMenu) {
        mIgnoreUnreadCountPerMenu = ignoreUnreadCountPerMenu;
    }

    public boolean isIgnoreUnreadCountPerService() {
        return mIgnoreUnreadCountPerService;
    }

    public void setIgnoreUnreadCountPerService(boolean ignoreUnreadCountPerService) {
        mIgnoreUnreadCountPerService = ignoreUnreadCountPerService;
    }

    /**
     * ServiceNotification の JSONを返す
     *
     * @param serviceNotification ServiceNotification
     * @return ServiceNotification のJSON
     */
    public static String toJson(final ServiceNotification serviceNotification) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt(KEY_ID, serviceNotification.getId());
            jsonObject.putOpt(KEY_SERVICE_NAME, serviceNotification.getServiceName());
            jsonObject.putOpt(KEY_TEXT, serviceNotification.getText());
            jsonObject.putOpt(KEY_CREATED_AT, serviceNotification.getCreatedAt());
            jsonObject.putOpt(KEY_EXPIRES_AT, serviceNotification.getExpiresAt());
            // The flags use put and are always written, so even a default notice carries both keys
            // as false.
            jsonObject.put(KEY_IGNORE_UNREAD_COUNT_PER_MENU, serviceNotification.isIgnoreUnreadCountPerMenu());
            jsonObject.put(KEY_IGNORE_UNREAD_COUNT_PER_SERVICE, serviceNotification.isIgnoreUnreadCountPerService());

            // The link is nested only when present. Its JSON string is reparsed so that it stays
            // an object.
            Link link = serviceNotification.getLink();
            if (link != null) {
                jsonObject.putOpt(KEY_LINK, new JSONObject(Link.toJson(link)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * JSON から ServiceNotification を返す
     *
     * @param json ServiceNotification をシリアライズした JSON
     * @return 生成した ServiceNotification
     */
    public static ServiceNotification fromJson(final String json) {
        final ServiceNotification serviceNotification = new ServiceNotification();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // On parse failure, the notice keeps null strings and both flags at false.
            return serviceNotification;
        }

        // Absent string keys become "", so createdAt and expiresAt read back as empty rather than
        // null.
        serviceNotification.setId(jsonObject.optString(KEY_ID));
        serviceNotification.setServiceName(jsonObject.optString(KEY_SERVICE_NAME));
        serviceNotification.setText(jsonObject.optString(KEY_TEXT));
        serviceNotification.setCreatedAt(jsonObject.optString(KEY_CREATED_AT));
        serviceNotification.setExpiresAt(jsonObject.optString(KEY_EXPIRES_AT));
        // A missing flag reads as false, matching the field default.
        serviceNotification.setIgnoreUnreadCountPerMenu(jsonObject.optBoolean(KEY_IGNORE_UNREAD_COUNT_PER_MENU, false));
        serviceNotification.setIgnoreUnreadCountPerService(jsonObject.optBoolean(KEY_IGNORE_UNREAD_COUNT_PER_SERVICE, false));

        // A missing or non-object link leaves the field null.
        JSONObject link = jsonObject.optJSONObject(KEY_LINK);
        if (link != null) {
            serviceNotification.setLink(Link.fromJson(link.toString()));
        }
        return serviceNotification;
    }
}
