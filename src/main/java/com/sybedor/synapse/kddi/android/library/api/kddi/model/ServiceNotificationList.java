/*
 * Wraps a list of ServiceNotification objects as the single service_notifications array of a JSON
 * object. Each element passes through ServiceNotification's own toJson or fromJson, so the element
 * format is defined in that class.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サービスお知らせデータリストクラス
 */
public class ServiceNotificationList {

    private static final String KEY_SERVICE_NOTIFICATIONS = "service_notifications";

    private List<ServiceNotification> mServiceNotifications;

    public List<ServiceNotification> getServiceNotifications() {
        return mServiceNotifications;
    }

    public void setServiceNotifications(List<ServiceNotification> serviceNotifications) {
        mServiceNotifications = serviceNotifications;
    }

    /**
     * ServiceNotificationList の JSONを返す
     *
     * @param serviceNotificationList ServiceNotificationList
     * @return ServiceNotificationList のJSON
     */
    public static String toJson(final ServiceNotificationList serviceNotificationList) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray serviceNotificationJsonArray = new JSONArray();
            // The list must be set before serializing. Each element's JSON string is reparsed so
            // that it nests as an object, in list order.
            for (ServiceNotification serviceNotification : serviceNotificationList.getServiceNotifications()) {
                serviceNotificationJsonArray.put(new JSONObject(ServiceNotification.toJson(serviceNotification)));
            }
            // put always writes the key, giving "service_notifications":[] for an empty list.
            jsonObject.put(KEY_SERVICE_NOTIFICATIONS, serviceNotificationJsonArray);
        } catch (JSONException e) {
            // On JSONException, the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * JSON から ServiceNotificationList を返す
     *
     * @param json ServiceNotificationList をシリアライズした JSON
     * @return 生成した ServiceNotificationList
     */
    public static ServiceNotificationList fromJson(final String json) {
        final ServiceNotificationList serviceNotificationList = new ServiceNotificationList();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed input leaves the list null, whereas any parsable object yields a non-null
            // list.
            return serviceNotificationList;
        }

        ArrayList<ServiceNotification> serviceNotifications = new ArrayList<>();
        // Returns null when the key is absent or does not hold an array; the result is then an
        // empty list.
        JSONArray serviceNotificationArray = jsonObject.optJSONArray(KEY_SERVICE_NOTIFICATIONS);
        if (serviceNotificationArray != null) {
            for (int i = 0; i < serviceNotificationArray.length(); i++) {
                JSONObject item = serviceNotificationArray.optJSONObject(i);
                // Entries that are not objects are skipped, so the result can be shorter than the
                // array: three entries with one string among them give two notices.
                if (item != null) {
                    serviceNotifications.add(ServiceNotification.fromJson(item.toString()));
                }
            }
        }
        serviceNotificationList.setServiceNotifications(serviceNotifications);

        return serviceNotificationList;
    }
}
