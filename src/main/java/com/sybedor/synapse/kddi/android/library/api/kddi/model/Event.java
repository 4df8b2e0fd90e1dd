/*
 * Models one tracked UI event and turns it into a JSON string for sending. Callers get instances
 * only through the three static factories. Each factory fills the tag name from the private
 * TagName enum and sets only the fields that tag uses. toJson then writes each non-null field
 * under its snake_case key. equals compares tag names first and then only the fields that belong
 * to that tag, so the tag decides which data two events must share to match.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タグごとの詳細データクラス
 */
public class Event {

    private static final String KEY_TAG_NAME = "tag_name";
    private static final String KEY_SERVICE_LIST_ITEM_ID = "service_list_item_id";
    private static final String KEY_SERVICE_NOTIFICATION_ID = "service_notification_id";
    private static final String KEY_IS_DEEP_LINK = "is_deep_link";

    private String mTagName;
    private String mServiceListItemId;
    private String mServiceNotificationId;
    private Boolean mIsDeepLink;

    /**
     * These are the wire values for the tag. The constant names and the serialized strings differ
     * (SHOW_SERVICE_MENU_ITEM writes show_service_list_item), so compare against
     * getSerializedName() rather than name().
     */
    private enum TagName {
        SHOW_MENU("show_menu"),
        SHOW_SERVICE_MENU_ITEM("show_service_list_item"),
        CLICK_SERVICE_MENU_ITEM("click_service_list_item");

        private final String mSerializedName;

        TagName(final String serializedName) {
            mSerializedName = serializedName;
        }

        String getSerializedName() {
            return mSerializedName;
        }
    }

    /**
     * Private, so instances come only from the factory methods, and each of those sets a tag.
     */
    private Event() {
        // Do nothing.
    }

    /**
     * 「メニューを表示したイベント」を発行する
     *
     * @return Eventオブジェクト
     */
    public static Event newShowMenuEvent() {
        // Only the tag is set here. The ID fields and the deep-link flag stay null, and toJson
        // leaves them out.
        Event event = new Event();
        event.setTagName(TagName.SHOW_MENU.getSerializedName());

        return event;
    }

    /**
     * 「サービスリストアイテムを表示したイベント」を発行する
     *
     * @param serviceListItemId     表示したServiceListItemのID
     * @param serviceNotificationId 表示したServiceNotificationのID
     * @return Eventオブジェクト
     */
    public static Event newShowServiceListItemEvent(final String serviceListItemId, final String serviceNotificationId) {
        // The deep-link flag stays null for this tag, so toJson omits is_deep_link.
        Event event = new Event();
        event.setTagName(TagName.SHOW_SERVICE_MENU_ITEM.getSerializedName());
        event.setServiceListItemId(serviceListItemId);
        event.setServiceNotificationId(serviceNotificationId);
        return event;
    }

    /**
     * 「サービスリストアイテムをクリックしたイベント」を発行する
     *
     * @param serviceListItemId     クリックしたServiceListItemのID
     * @param isDeepLink            クリックタップの種類がディープリンクのアプリ起動であるか
     * @param serviceNotificationId 表示したServiceNotificationのID
     * @return Eventオブジェクト
     */
    public static Event newClickServiceListItemEvent(final String serviceListItemId,
                                                     final boolean isDeepLink,
                                                     final String serviceNotificationId) {
        Event event = new Event();
        event.setTagName(TagName.CLICK_SERVICE_MENU_ITEM.getSerializedName());
        event.setServiceListItemId(serviceListItemId);
        // The primitive argument is boxed into the Boolean field, so click events always carry a
        // non-null flag and toJson writes is_deep_link as true or false.
        event.setDeepLink(isDeepLink);
        event.setServiceNotificationId(serviceNotificationId);

        return event;
    }

    /**
     * Overrides Object#equals.
     *
     * @param obj 比較対象のEventオブジェクト
     * @return 比較対象のtagNameがnullか空 / 当オブジェクトのtagNameと比較対象のtagNameとの値が異なる / それぞれのtagNameに対応するデータが違っている場合はfalse
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Event)) {
            return false;
        }
        final Event other = (Event) obj;
        final String otherTagName = other.getTagName();
        // This screen runs before getTagName().equals below, so both tag names are checked before
        // either one is dereferenced.
        if (StringUtils.hasNullOrEmpty(getTagName(), otherTagName)) {
            return false;
        }
        if (getTagName().equals(otherTagName)) {
            // A menu-shown event carries no other data, so matching tags is enough.
            if (otherTagName.equals(TagName.SHOW_MENU.getSerializedName())) {
                return true;
            }
            if (otherTagName.equals(TagName.SHOW_SERVICE_MENU_ITEM.getSerializedName())) {
                // The list item ID is compared as it is. Notification IDs are first normalised
                // with nullToEmpty on both sides and then compared.
                return other.getServiceListItemId().equals(getServiceListItemId())
                        && StringUtils.nullToEmpty(other.getServiceNotificationId())
                        .equals(StringUtils.nullToEmpty(getServiceNotificationId()));
            }
            if (otherTagName.equals(TagName.CLICK_SERVICE_MENU_ITEM.getSerializedName())) {
                // These are the same checks as the show case plus the deep-link flag. Two clicks
                // on the same item differ when one opened a deep link and the other did not.
                return other.getServiceListItemId().equals(getServiceListItemId())
                        && StringUtils.nullToEmpty(other.getServiceNotificationId())
                        .equals(StringUtils.nullToEmpty(getServiceNotificationId()))
                        && other.isDeepLink() == isDeepLink();
            }
            // Reached when both tags are equal but are not one of the three known values, for
            // example a tag set directly through setTagName.
            return false;
        }
        return false;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public String getServiceListItemId() {
        return mServiceListItemId;
    }

    public void setServiceListItemId(String serviceListItemId) {
        mServiceListItemId = serviceListItemId;
    }

    public String getServiceNotificationId() {
        return mServiceNotificationId;
    }

    public void setServiceNotificationId(String serviceNotificationId) {
        mServiceNotificationId = serviceNotificationId;
    }

    public Boolean isDeepLink() {
        return mIsDeepLink;
    }

    public void setDeepLink(Boolean deeplink) {
        mIsDeepLink = deeplink;
    }

    /**
     * Event の JSONを返す
     *
     * @param event Event
     * @return Event のJSON
     */
    public static String toJson(final Event event) {
        // putOpt skips fields left null, so a menu-shown event serializes to just
        // {"tag_name":"show_menu"}.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_TAG_NAME, event.getTagName());
            jsonObject.putOpt(KEY_SERVICE_LIST_ITEM_ID, event.getServiceListItemId());
            jsonObject.putOpt(KEY_SERVICE_NOTIFICATION_ID, event.getServiceNotificationId());
            jsonObject.putOpt(KEY_IS_DEEP_LINK, event.isDeepLink());
        } catch (JSONException e) {
            // On JSONException, the object built so far is still returned as a string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
