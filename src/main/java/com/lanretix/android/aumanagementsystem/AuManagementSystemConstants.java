/*
 * Integer codes for a management-system service: REQUEST_ values say whether a call was accepted,
 * and RESULT_ values give the outcome later passed to a callback.
 */
package com.lanretix.android.aumanagementsystem;

/**
 * The two groups overlap. 1 means success in both, but 2 means busy as a request code and missing
 * device info as a result code, so compare a code only within its own group.
 */
public class AuManagementSystemConstants
{
    /**
     * IN:リクエスト成功
     */
    public static final int REQUEST_SUCCEED = 1;
    /**
     * IN :パラメータサイズオーバーによる失敗
     */
    public static final int REQUEST_FAILED_PARAM_SIZEOVER = 0;
    /**
     * IN :通信(バインド)失敗
     */
    public static final int REQUEST_FAILED_BUSY = 2;
    /**
     * OUT:処理成功
     */
    public static final int RESULT_SUCCEED = 1;
    /**
     * OUT:その他エラー
     */
    public static final int RESULT_FAILED_OTHER = 99;
    /**
     * OUT:端末情報が取得できない
     */
    public static final int RESULT_FAILED_NOT_DEVICE_INFO = 2;
    /**
     * OUT:処理に失敗
     */
    public static final int RESULT_FAILED_PROCESS = 3;
    /**
     * OUT:パラメータに整合性がない
     */
    public static final int RESULT_FAILED_PARAM_MISSMATCHED = 4;

    /**
     * OUT:データが存在しない
     */
    public static final int RESULT_FAILED_NOT_FOUND_DATA = 5;
    /**
     * OUT:データ保存上限数オーバー
     */
    public static final int RESULT_FAILED_DATABASE_FULL = 6;
}
