/*
 * Describes one entry of a service list: id, service name, category, display name, an optional
 * Link, and optional light-theme and dark-theme icons. Identity is the id alone, shared by equals
 * and hashCode, so items can be looked up or deduplicated by id in hashed collections. toJson and
 * fromJson nest the Link and Image converters under their own keys. The nested parts are optional
 * in both directions.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * サービスアイテムデータクラス
 */
public class ServiceListItem {

    private static final String KEY_ID = "id";
    /**
     * The wire keys end in _theme_icon, while the constant names use IMAGE_ICON.
     */
    private static final String KEY_LIGHT_IMAGE_ICON = "light_theme_icon";
    private static final String KEY_DARK_IMAGE_ICON = "dark_theme_icon";
    private static final String KEY_SERVICE_NAME = "service_name";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_LINK = "link";

    private String mId;
    private String mServiceName;
    private String mCategory;
    private String mDisplayName;
    private Link mLink;
    private Image mDarkIconImage;
    private Image mLightIconImage;

    /**
     * Overrides Object#equals.
     *
     * @param obj 比較対象のServiceListItemオブジェクト
     * @return 比較対象のidがnull・空 / 当オブジェクトのidと比較対象のidとの値が異なる場合はfalse
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceListItem)) {
            return false;
        }
        final ServiceListItem other = (ServiceListItem) obj;
        final String otherId = other.getId();
        // Screened before getId().equals runs. Only the id takes part, so two items with the same
        // id but different names, links or icons are equal.
        if (StringUtils.hasNullOrEmpty(getId(), otherId)) {
            return false;
        }
        return getId().equals(otherId);
    }

    /** Hashes the id that equals compares, so equal objects meet in hashed collections. */
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id.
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

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public Link getLink() {
        return mLink;
    }

    public void setLink(Link link) {
        mLink = link;
    }

    public Image getDarkIconImage() {
        return mDarkIconImage;
    }

    public void setDarkIconImage(Image image) {
        mDarkIconImage = image;
    }

    public Image getLightIconImage() {
        return mLightIconImage;
    }

    public void setLightIconImage(Image image) {
        mLightIconImage = image;
    }

    /**
     * ServiceListItem の JSONを返す
     *
     * @param serviceListItem ServiceListItem
     * @return ServiceListItem のJSON
     */
    public static String toJson(final ServiceListItem serviceListItem) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt(KEY_ID, serviceListItem.getId());
            jsonObject.putOpt(KEY_SERVICE_NAME, serviceListItem.getServiceName());
            jsonObject.putOpt(KEY_CATEGORY, serviceListItem.getCategory());
            jsonObject.putOpt(KEY_DISPLAY_NAME, serviceListItem.getDisplayName());

            // Nested parts are added only when set. Their converters return strings, which are
            // reparsed so that they nest as objects rather than as quoted text.
            Link link = serviceListItem.getLink();
            if (link != null) {
                jsonObject.putOpt(KEY_LINK, new JSONObject(Link.toJson(link)));
            }

            Image darkIcon = serviceListItem.getDarkIconImage();
            if (darkIcon != null) {
                jsonObject.putOpt(KEY_DARK_IMAGE_ICON, new JSONObject(Image.toJson(darkIcon)));
            }

            Image lightIcon = serviceListItem.getLightIconImage();
            if (lightIcon != null) {
                jsonObject.putOpt(KEY_LIGHT_IMAGE_ICON, new JSONObject(Image.toJson(lightIcon)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * JSON から ServiceListItem を返す
     *
     * @param json ServiceListItem をシリアライズした JSON
     * @return 生成した ServiceListItem
     */
    public static ServiceListItem fromJson(final String json) {
        final ServiceListItem serviceListItem = new ServiceListItem();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return serviceListItem;
        }

        // Plain string fields read as "" when absent, never as null on this path.
        serviceListItem.setId(jsonObject.optString(KEY_ID));
        serviceListItem.setServiceName(jsonObject.optString(KEY_SERVICE_NAME));
        serviceListItem.setCategory(jsonObject.optString(KEY_CATEGORY));
        serviceListItem.setDisplayName(jsonObject.optString(KEY_DISPLAY_NAME));

        // optJSONObject returns null when the key is missing or holds a non-object, so the link
        // field stays null rather than becoming an empty Link.
        JSONObject link = jsonObject.optJSONObject(KEY_LINK);
        if (link != null) {
            serviceListItem.setLink(Link.fromJson(link.toString()));
        }

        // The icons follow the same rule, so an item can end up with one icon and not the other.
        JSONObject darkIcon = jsonObject.optJSONObject(KEY_DARK_IMAGE_ICON);
        if (darkIcon != null) {
            serviceListItem.setDarkIconImage(Image.fromJson(darkIcon.toString()));
        }

        JSONObject lightIcon = jsonObject.optJSONObject(KEY_LIGHT_IMAGE_ICON);
        if (lightIcon != null) {
            serviceListItem.setLightIconImage(Image.fromJson(lightIcon.toString()));
        }

        return serviceListItem;
    }
}
