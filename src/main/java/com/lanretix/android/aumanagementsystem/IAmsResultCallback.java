package com.lanretix.android.aumanagementsystem;

public interface IAmsResultCallback
{
    /**
     * 結果コールバック。
     * @param result　成否結果
     */
    void resultCallback(int result);
}
