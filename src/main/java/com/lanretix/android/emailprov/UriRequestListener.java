package com.lanretix.android.emailprov;

/**
 *  <p>ページの読み込みと送信インタフェース</p>
 *  HTML内でのアンカーの読み込みと
 *  サービスを送信するためのentry point
 */
interface UriRequestListener {


    /** HTTPメソッド POST名 */
    public static final String SEND_TYPE_POST = "POST";
    /** HTTPメソッド GET名 */
    public static final String SEND_TYPE_GET = "GET";


    /**
     * ロードUri要求処理からのリスナ<br>
     *
     * @param sendUri 送信先URI
     * @param sendType 送信方式(GET/POST)
     * @param postData 送信のPOSTデータ
     */
    public void onUriRequest(String sendUri, String sendType, String postData);

}
