/*
 * Turns URLs into HttpURLConnections and hands each to a ClientTask, whose results return through
 * the ConnectInterface callbacks to the listener. Both public execute methods funnel into execute,
 * which disables automatic redirects, records the body and starts the task; onRedirect replays
 * that body against the new URL. A bodyless CONNECT_1 POST first gets a SyncML package built from
 * a raw template, the session file and Mp.mMEID, so the listener must also be a Context. stopTask
 * drops the listener, and later results are discarded.
 */
package com.lanretix.android.emailprov.common;

import android.content.Context;

import com.lanretix.android.emailprov.R;
import com.lanretix.android.emailprov.dmc.Mp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * プロビジョニング用サーバ接続。
 * type は ClientTask の接続種別（0:DMC局, 1:メニュー, 2:ワンタッチ）で、通信は ClientTask が行う。
 * 結果は onConnectResult(0, 本文, HTTPコード, Prov_Status, ベースURL) で、
 * 接続失敗は onConnectResult(ClientTaskResult) でリスナーへ通知する。
 */
public class Connector implements ClientTask.ConnectInterface {
    private static final int TIMEOUT = 30000;
    private static final String SESSION_ID_DATA_FILE = "SessionIDData.txt";

    private final int mType;
    private ConnectorResultListener mListener;
    private ClientTask mTask = null;
    /**
     * Body of the last started request; onRedirect resends it as POST when non-null and uses GET
     * when null.
     */
    private byte[] mPostData = null;

    public Connector(int type, ConnectorResultListener listener) {
        mType = type;
        mListener = listener;
    }

    public boolean executeUrlTypeGet(String base, String pathAndQuery) {
        return execute(base + pathAndQuery, null, ClientTask.METHOD_GET);
    }

    public boolean executeUrlTypePost(String base, String path, String body) {
        String url = base + path;
        // Only a null body, not an empty string, triggers the first package below.
        byte[] data = (body != null) ? body.getBytes(StandardCharsets.UTF_8) : null;
        if (data == null && mType == ClientTask.CONNECT_1) {
            // DMC: 本文なしの最初の POST は第1パッケージ（Alert と端末情報）を送る
            String firstPackage = createFirstPackage(url);
            if (firstPackage == null) {
                // Nothing was sent, so no callback will follow this false.
                return false;
            }
            data = firstPackage.getBytes(StandardCharsets.UTF_8);
        }
        return execute(url, data, ClientTask.METHOD_POST);
    }

    private boolean execute(String url, byte[] data, int method) {
        // After stopTask the listener is null, so every later call, redirects included, returns
        // false without connecting.
        if (mListener == null) {
            return false;
        }
        try {
            HttpURLConnection client = (HttpURLConnection) new URL(url).openConnection();
            client.setInstanceFollowRedirects(false);
            client.setConnectTimeout(TIMEOUT);
            client.setReadTimeout(TIMEOUT);
            if (method == ClientTask.METHOD_POST) {
                client.setRequestMethod("POST");
            }
            // CONNECT_3 は GET でも本文の出力ストリームを開く
            client.setDoOutput(method == ClientTask.METHOD_POST || mType == ClientTask.CONNECT_3);
            mListener.setSSLStatus("https".equalsIgnoreCase(client.getURL().getProtocol()));
            mPostData = data;
            mTask = new ClientTask(mType, client, this, data, method);
            mTask.execute();
            return true;
        } catch (IOException | IllegalStateException e) {
            CustomLog.WngLog("Connector", "execute error = %s", e.getLocalizedMessage());
            return false;
        }
    }

    private String createFirstPackage(String stationUrl) {
        // The Context supplies the raw template and the session file; without it or the identifier
        // no package can be built.
        if (!(mListener instanceof Context) || Mp.mMEID == null) {
            return null;
        }
        Context context = (Context) mListener;
        try (InputStream template = context.getResources().openRawResource(R.raw.tmpl_synchdr);
             BufferedReader sessionFile = new BufferedReader(new InputStreamReader(
                     context.openFileInput(SESSION_ID_DATA_FILE)))) {
            String hdr = new BufferedReader(new InputStreamReader(template, StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            String source = "IMEI:" + Mp.mMEID;
            // Each replaceFirst changes only the first matching element: session ID from the
            // file's first line, MsgID 1, target the request URL, source "IMEI:" plus the
            // identifier; the closing SyncHdr then opens SyncBody.
            hdr = hdr.replaceFirst("<SessionID>[^<]*</SessionID>", "<SessionID>" + sessionFile.readLine() + "</SessionID>")
                    .replaceFirst("<MsgID>[^<]*</MsgID>", "<MsgID>1</MsgID>")
                    .replaceFirst("<Target><LocURI>[^<]*</LocURI>", "<Target><LocURI>" + stationUrl + "</LocURI>")
                    .replaceFirst("<Source><LocURI>[^<]*</LocURI>", "<Source><LocURI>" + source + "</LocURI>")
                    .replace("</SyncHdr>", "</SyncHdr><SyncBody>");
            // If the template lacks a closing SyncML tag, replace finds nothing and the commands
            // are not added.
            return hdr.replace("</SyncML>", ""
                    + "<Alert><CmdID>1</CmdID><Data>1201</Data></Alert>"
                    + "<Replace><CmdID>2</CmdID><Item><Source><LocURI>./DevInfo/DevId</LocURI></Source>"
                    + "<Data>" + source + "</Data></Item></Replace>"
                    + "<Replace><CmdID>3</CmdID><Item><Source><LocURI>./DevInfo/DmV</LocURI></Source>"
                    + "<Data>1.2</Data></Item></Replace>"
                    + "<Final/></SyncBody></SyncML>");
        } catch (IOException e) {
            CustomLog.WngLog("Connector", "createFirstPackage error = %s", e.getLocalizedMessage());
            return null;
        }
    }

    public void stopTask() {
        // Cleared first so onResult and onErrorResult ignore anything the cancelled task still
        // reports.
        mListener = null;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * サーバ証明書用キーストアの破棄。この実装はキーストアを持たないため何もしない。
     */
    public static void destroyServerKeyStore() {
    }

    @Override
    public void onResult(String body, int responce, String hostUrl) {
        if (mListener != null) {
            mListener.onConnectResult(ClientTask.ClientTaskResult.SUCCESS, body, responce,
                    mTask.getProvStatusCode(), hostUrl);
        }
    }

    @Override
    public void onErrorResult(int error) {
        if (mListener != null) {
            mListener.onConnectResult(error);
        }
    }

    @Override
    public void onRedirect(String newUrl) {
        // リダイレクト先へ同じ方法で接続し直す
        if (!execute(newUrl, mPostData, mPostData != null ? ClientTask.METHOD_POST : ClientTask.METHOD_GET)) {
            onErrorResult(ClientTask.ClientTaskResult.CONNECT_EXCEPTION_ERROR);
        }
    }
}
