package com.lanretix.android.email;

/**
 * クライアント証明書取得関数.
 */
class KeyManager
{
    static
    {
        System.loadLibrary("ClientCertificationForMail");
    }

    /**
     * ダミーコンストラクタ
     */
    KeyManager()
    {

    }

    /**
     * クラス初期化(ネイティブライブラリのロード)を行わせるための空メソッド
     */
    static void loadLibrary()
    {
    }


    /**
     * クライアント証明書取得関数
     *
     * @return  証明書
     * @throws OutOfMemoryError
     *            正常に取得できなかった場合の例外
     * @throws InternalError
     *            自身の到達不可能なコードにアクセスした場合の例外
     */
    static native byte[] getClientCertification1DataForMail()
        throws OutOfMemoryError, InternalError;
}
