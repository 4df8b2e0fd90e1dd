/*
 * Bundles events into one batch payload together with the menu name and advertising settings read
 * from SynapseConfig when the request is constructed. Events are added through addEvent or
 * addEvents, or replaced wholesale with setEvents. toJson nests each event's own JSON into an
 * events array beside those settings.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント一括送信用のデータクラス
 */
public class EventBatchSendRequest {

    private static final String KEY_MENU_NAME = "menu_name";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_GOOGLE_PLAY_ADVERTISING_ID = "google_play_advertising_id";
    private static final String KEY_GOOGLE_PLAY_TRACKING_OPT_OUT = "google_play_tracking_opt_out";

    private String mMenuName;
    private List<Event> mEvents;
    private String mGooglePlayAdvertisingId;
    private Boolean mGooglePlayTrackingOptOut;

    //イベントの送信先のServiceUuid
    private String mServiceUuid;

    /**
     * EventBatchSendRequestコンストラクタ
     * <p>
     * SynapseConfig#getMenuName()の値をmMenuNameにセットするので
     * mMenuNameを変更する場合はsetMenuNameを使う
     */
    public EventBatchSendRequest() {
        // Values are captured once, here. Later changes to SynapseConfig do not reach an existing
        // request unless the setters are called.
        mMenuName = SynapseConfig.getMenuName();
        mEvents = new ArrayList<>();
        // The opt-out flag is copied only when an advertising ID is present. Otherwise both fields
        // stay null, and toJson omits both keys.
        if (!StringUtils.isNullOrEmpty(SynapseConfig.getPlayAdvertisingId())) {
            mGooglePlayAdvertisingId = SynapseConfig.getPlayAdvertisingId();
            mGooglePlayTrackingOptOut = SynapseConfig.isPlayLimitAdTrackingEnabled();
        }
    }

    public String getMenuName() {
        return mMenuName;
    }

    public void setMenuName(String menuName) {
        mMenuName = menuName;
    }

    /**
     * Returns the live list, so changes made through it appear in the next toJson call.
     */
    public List<Event> getEvents() {
        return mEvents;
    }

    public void addEvent(final Event event) {
        mEvents.add(event);
    }

    /**
     * Appends the given events, in their order, after any events already held.
     */
    public void addEvents(final List<Event> events) {
        mEvents.addAll(events);
    }

    public String getGooglePlayAdvertisingId() {
        return mGooglePlayAdvertisingId;
    }

    public void setGooglePlayAdvertisingId(String googlePlayAdvertisingId) {
        this.mGooglePlayAdvertisingId = googlePlayAdvertisingId;
    }

    public Boolean getGooglePlayTrackingOptOut() {
        return mGooglePlayTrackingOptOut;
    }

    public void setGooglePlayTrackingOptOut(Boolean googlePlayTrackingOptOut) {
        this.mGooglePlayTrackingOptOut = googlePlayTrackingOptOut;
    }

    /**
     * Replaces the list reference itself, so later addEvent calls write into the caller's list
     * object.
     */
    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public String getServiceUuid() {
        return mServiceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.mServiceUuid = serviceUuid;
    }

    /**
     * EventBatchSendRequest のJSONを返す
     *
     * @param eventBatchSendRequest EventBatchSendRequest
     * @return EventBatchSendRequest のJSON
     */
    public static String toJson(final EventBatchSendRequest eventBatchSendRequest) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_MENU_NAME, eventBatchSendRequest.getMenuName());
            jsonObject.putOpt(KEY_GOOGLE_PLAY_ADVERTISING_ID, eventBatchSendRequest.getGooglePlayAdvertisingId());
            // putOpt skips null values, so these two keys appear only when the fields were set.
            jsonObject.putOpt(KEY_GOOGLE_PLAY_TRACKING_OPT_OUT, eventBatchSendRequest.getGooglePlayTrackingOptOut());

            JSONArray eventsJsonArray = new JSONArray();
            // Each event is rendered to a string by Event.toJson and parsed back into a
            // JSONObject. This makes it nest as an object rather than as a quoted string. Order
            // follows the list.
            for (Event event : eventBatchSendRequest.getEvents()) {
                eventsJsonArray.put(new JSONObject(Event.toJson(event)));
            }
            // Written with put, so events is always present. An empty batch gives "events":[].
            jsonObject.put(KEY_EVENTS, eventsJsonArray);

        } catch (JSONException e) {
            // A JSONException leaves whatever keys were already written in the returned string.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
