package com.lanretix.android.aumanagementsystem;

public interface IAuManagementSystem
{
    /**
     * データベースにバイト情報を保存する。
     * @param key キー値
     * @param value バイトデータ
     * @param callback コールバック
     * @return　呼び出し結果
     */
    int amsk(String key, Data value, IAmsResultCallback callback);

    /**
     * データベースからバイト情報を抽出する。
     * @param key キー値
     * @param callback 取得データ
     * @return　呼び出し結果
     */
    int amssa(String key, IAmsResultCallback callback);

    /**
     * データベースから文字列を抽出する。
     * @param key キー値
     * @param callback コールバック
     * @return　呼び出し結果
     */
    int amsy(String key, IAmsDataCallback callback);

    /**
     * データベースのコンバートを開始する。
     * @param value　メールパスワード
     * @param callback 結果コールバック
     * @return　呼び出し結果
     */
    int type01(Data value, IAmsConvertDataCallback callback);

    /**
     * データベースのコンバートを開始する。(PushMail)
     * @param value　メールパスワード
     * @param callback  結果コールバック
     * @return　呼び出し結果
     */
    int type02(Data value, IAmsConvertDataCallback callback);

    /**
     * リクエストキャンセル発行
     * @return　処理結果
     */
    int cancel();
}
