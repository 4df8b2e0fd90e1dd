package com.lanretix.android.aumanagementsystem;

public interface IAmsDataCallback
{
    /**
     * 結果コールバック。
     * @param result　成否結果
     * @param value　取得データ
     */
    void resultCallback(int result, Data value);
}
