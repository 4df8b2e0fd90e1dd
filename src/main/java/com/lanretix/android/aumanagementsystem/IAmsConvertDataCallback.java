package com.lanretix.android.aumanagementsystem;

public interface IAmsConvertDataCallback
{
    /**
     * コンバート完了時に呼ばれる。
     * @param result
     * @param data
     */
    void resultCallback(int result, Data data);
}
