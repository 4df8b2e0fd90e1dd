package com.lanretix.android.emailprov.dmc;

/**
 * DMC処理コールバックインターフェース
 * 
 * 
 * @category DMC処理
 */
public interface DmcCallback {

    /**
     * dmcNotifyEndMailProvisioning<br>
     * 該当関数はメールプロビジョニングの終了時に呼び出される。<br>
     */
    void dmcNotifyEndMailProvisioning(boolean bResult);

    /**
     * dmcNotifyDisplayHtml<br>
     * <p/>
     * <p/>
     * 該当関数はメッセージを表示する場合に呼出される。<br>
     *
     * @param provJsp
     * @param localDataType
     * @param errorStatus
     */
    boolean dmcNotifyDisplayHtml(String provJsp, int localDataType,
                                 String errorStatus);

}
