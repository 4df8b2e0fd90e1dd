/*
 * Models an identified list of service items and its JSON form. toJson and fromJson hand each
 * element to ServiceListItem's own converters and wrap the results in a service_list_items array
 * next to the id.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サービスリストデータクラス
 */
public class ServiceList {

    private static final String KEY_ID = "id";
    private static final String KEY_SERVICE_LIST_ITEMS = "service_list_items";

    private String mId;
    private List<ServiceListItem> mServiceListItems;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public List<ServiceListItem> getServiceListItems() {
        return mServiceListItems;
    }

    public void setServiceListItems(List<ServiceListItem> serviceListItems) {
        mServiceListItems = serviceListItems;
    }

    /**
     * ServiceListの JSONを返す
     *
     * @param serviceList ServiceList
     * @return ServiceList のJSON
     */
    public static String toJson(final ServiceList serviceList) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt(KEY_ID, serviceList.getId());
            JSONArray serviceListItemJsonArray = new JSONArray();
            // Iterates the list directly, so the list must be set before this call. Each item's
            // JSON string is reparsed so that it nests as an object.
            for (ServiceListItem serviceListItem : serviceList.getServiceListItems()) {
                serviceListItemJsonArray.put(new JSONObject(ServiceListItem.toJson(serviceListItem)));
            }
            // Written with put, so the array key is present even when the list is empty.
            jsonObject.put(KEY_SERVICE_LIST_ITEMS, serviceListItemJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * JSON から ServiceList を返す
     *
     * @param json ServiceList をシリアライズした JSON
     * @return 生成した ServiceList
     */
    public static ServiceList fromJson(final String json) {
        final ServiceList serviceList = new ServiceList();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // On parse failure, both the id and the item list stay null. The success path, by
            // contrast, always sets a list.
            return serviceList;
        }

        // A missing id becomes "" through optString.
        serviceList.setId(jsonObject.optString(KEY_ID));
        ArrayList<ServiceListItem> serviceListItems = new ArrayList<>();
        // Returns null when the key is missing or does not hold an array; in that case the item
        // list stays empty.
        JSONArray serviceListItemsArray = jsonObject.optJSONArray(KEY_SERVICE_LIST_ITEMS);
        if (serviceListItemsArray != null) {
            for (int i = 0; i < serviceListItemsArray.length(); i++) {
                JSONObject item = serviceListItemsArray.optJSONObject(i);
                // Non-object entries are skipped, so [{...}, 5, {...}] yields two items in their
                // original order.
                if (item != null) {
                    serviceListItems.add(ServiceListItem.fromJson(item.toString()));
                }
            }
        }
        serviceList.setServiceListItems(serviceListItems);

        return serviceList;
    }
}
