/*
 * Holds one byte array by reference; neither accessor copies it, and it starts as null.
 */
package com.lanretix.android.aumanagementsystem;

/**
 * 設定ストアとやり取りするバイトデータ
 */
public class Data
{
    private byte[] mData;

    public byte[] getData()
    {
        return mData;
    }

    public void setData(byte[] data)
    {
        mData = data;
    }
}
