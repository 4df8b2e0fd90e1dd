package com.sybedor.synapse.kddi.android.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Display model for one service in the list. Most getters return "" or an empty list instead of
 * null, but getServiceName, getTargetUrl and getTargetUrlFallback can return null.
 */
public class SynapseAppItem {

    public String getId() {
        return mId == null ? "" : mId;
    }

    public String getCategoryName() {
        return mCategoryName == null ? "" : mCategoryName;
    }

    public String getAppName() {
        return mAppName == null ? "" : mAppName;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public int getUnreadNotificationCount() {
        return mUnreadNotificationCount;
    }

    public List<String> getNotificationTextList() {
        // Returns a new empty list when unset, so anything added to it is not kept on the item.
        return mNotificationTextList == null ? new ArrayList<String>() : mNotificationTextList;
    }

    public String getDarkIconUrl() {
        return mDarkIconUrl == null ? "" : mDarkIconUrl;
    }

    public String getLightIconUrl() {
        return mLightIconUrl == null ? "" : mLightIconUrl;
    }


    public String getTargetUrl() {
        return mTargetUrl;
    }

    public String getTargetUrlFallback() {
        return mTargetUrlFallback;
    }

    public String getLastNotificationId() {
        // Returns "" when unset, so the null set by launchApp reads back as "".
        return mLastNotificationId == null ? "" : mLastNotificationId;
    }


    public void setLastNotificationId(String lastNotificationId) {
        mLastNotificationId = lastNotificationId;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setTargetUrlFallback(String targetUrlFallback) {
        mTargetUrlFallback = targetUrlFallback;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        mUnreadNotificationCount = unreadNotificationCount;
    }

    public void setNotificationTextList(List<String> notificationTextList) {
        mNotificationTextList = notificationTextList;
    }

    public void setDarkIconUrl(String darkIconUrl) {
        mDarkIconUrl = darkIconUrl;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLightIconUrl(String lightIconUrl) {
        mLightIconUrl = lightIconUrl;
    }

    private String mId;
    private String mCategoryName;
    private String mAppName;
    private String mDarkIconUrl;
    private String mLightIconUrl;
    private int mUnreadNotificationCount;
    private List<String> mNotificationTextList;
    private String mServiceName;
    private String mTargetUrl;
    private String mTargetUrlFallback;
    private String mLastNotificationId;
}
