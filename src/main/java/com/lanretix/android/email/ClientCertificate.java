package com.lanretix.android.email;

/**
 * クライアント証明書を取得する。
 */
public class ClientCertificate
{
    /**
     * クライアント証明書取得関数
     * @return  証明書
     * @throws OutOfMemoryError
     *            正常に取得できなかった場合の例外
     * @throws InternalError
     *            自身の到達不可能なコードにアクセスした場合の例外
     */
    public static byte[] getClientCertificate()
    {
        KeyManager.loadLibrary();

        return KeyManager.getClientCertification1DataForMail();
    }
}
