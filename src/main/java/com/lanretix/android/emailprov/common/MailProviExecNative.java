/*
 * Static helpers for the provisioning flow that read and write their callers' fields by
 * reflection. cuc checks for a SIM and a connected network, ipr for a station URI, and dpd clears
 * the provisioning entries through the IAuManagementSystem in SecurityAccess. sst and sam run the
 * HTTP exchange for a ClientTask from its mClient and mPostData, writing status, headers and body
 * back as a String or a stream. A field missing from the whole class chain surfaces as
 * IllegalStateException.
 */
package com.lanretix.android.emailprov.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanretix.android.aumanagementsystem.AuManagementSystemConstants;
import com.lanretix.android.aumanagementsystem.Data;
import com.lanretix.android.aumanagementsystem.IAmsResultCallback;
import com.lanretix.android.aumanagementsystem.IAuManagementSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * メールプロビジョニングの下位処理（通信可否判定、プリセット、プロビジョニングデータ削除、
 * 局・メニューサーバとの送受信）。
 */
public class MailProviExecNative {
    private static final String CLASSNAME = "MailProviExecNative";

    /** 加入者ID, IMAP4パスワード, IMAP4ユーザID, メールアドレス, FQDN-A, FQDN-B */
    private static final String[] PROVISION_DATA_KEYS = {
            "3883EBBB72E76286", "46967B665E056A69", "7C79668000B592CF",
            "4F21D5E516EC70CF", "788320D371C7A61A", "46AF93B6BA0E6A69"};
    /**
     * Key of the provisioning state entry, reset only in mode 0.
     */
    private static final String PROVI_STATE_KEY = "3C411DDEB9C756D5";
    private static final int SERVER_ERROR_CONNECT = 1;

    /**
     * パケット通信可否。UIM が無い場合は呼出し元の cucErrorDetailInfo に 1 を設定する。
     */
    public static boolean cuc(Context obj) {
        TelephonyManager telephony = (TelephonyManager) obj.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts the same as an absent SIM.
        if (telephony == null || telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            // If obj's class chain has no such field, this throws IllegalStateException instead of
            // returning false.
            setField(obj, "cucErrorDetailInfo", 1);
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) obj.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * プリセット処理: 設定ストアが局URLを返せるか確認する。
     */
    public static boolean ipr(Context obj) {
        String station = SecurityAccess.getInstance().getStationUri();
        return station != null && !station.isEmpty();
    }

    /**
     * プロビジョニングデータ削除。mode 0（初期化）は展開状態も未展開(-1)に戻す。
     */
    public static boolean dpd(Object obj, int mode) {
        IAuManagementSystem manager = SecurityAccess.getInstance().mManager;
        if (manager == null) {
            CustomLog.WngLog(CLASSNAME, "dpd manager is null");
            return false;
        }
        // One-element array so the callback and the loop fold into one flag; once false it stays
        // false.
        final boolean[] ok = {true};
        IAmsResultCallback callback = new IAmsResultCallback() {
            @Override
            public void resultCallback(int result) {
                ok[0] &= (result == AuManagementSystemConstants.RESULT_SUCCEED);
            }
        };
        for (String key : PROVISION_DATA_KEYS) {
            // Every key is tried even after a failure, each with an empty Data whose array is
            // null.
            ok[0] &= manager.amsk(key, new Data(), callback) == AuManagementSystemConstants.REQUEST_SUCCEED;
        }
        if (mode == 0) {
            Data state = new Data();
            // All four bytes are -1 (0xFF), so read as one int in either byte order they give -1.
            state.setData(new byte[] {-1, -1, -1, -1});
            ok[0] &= manager.amsk(PROVI_STATE_KEY, state, callback) == AuManagementSystemConstants.REQUEST_SUCCEED;
        }
        return ok[0];
    }

    /**
     * 局サーバとの送受信（CONNECT_1）。応答本文は文字列で ClientTask に残す。
     */
    public static boolean sst(ClientTask task) {
        byte[] body = exchange(task);
        if (body == null) {
            return false;
        }
        // Decoded as UTF-8 whatever charset the response declares.
        setField(task, "mResponse", new String(body, StandardCharsets.UTF_8));
        return true;
    }

    /**
     * メニューサーバとの送受信（CONNECT_AM）。応答本文はストリームで ClientTask に残す。
     */
    public static boolean sam(ClientTask task) {
        byte[] body = exchange(task);
        if (body == null) {
            return false;
        }
        // The body is already in memory, so the stream stays readable after the connection is
        // closed.
        setField(task, "mInputStream", new ByteArrayInputStream(body));
        return true;
    }

    /**
     * 要求を送り、応答のヘッダを ClientTask に設定して本文を返す。失敗時は null。
     */
    private static byte[] exchange(ClientTask task) {
        // Renaming these fields in ClientTask breaks this only at run time, as
        // IllegalStateException.
        HttpURLConnection client = (HttpURLConnection) getField(task, "mClient");
        byte[] postData = (byte[]) getField(task, "mPostData");
        try {
            if (postData != null) {
                // Closing the stream after writing completes the request body before the response
                // code is asked for.
                try (OutputStream os = client.getOutputStream()) {
                    os.write(postData);
                }
            }
            int code = client.getResponseCode();
            // For example a 404 reads the error stream; a null stream leaves the body empty.
            InputStream in = (code < 400) ? client.getInputStream() : client.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            // Set only after the whole body is read, so a failure leaves the task's previous
            // values.
            setField(task, "mContentType", client.getContentType());
            setField(task, "mProvStatusCode", client.getHeaderField("Prov_Status"));
            setField(task, "mLocation", client.getHeaderField("Location"));
            setField(task, "mHttpCode", code);
            return body.toByteArray();
        } catch (IOException e) {
            CustomLog.WngLog(CLASSNAME, "exchange error = %s", e.getLocalizedMessage());
            // Only a timeout sets the error type; other I/O failures just return null.
            if (e instanceof SocketTimeoutException) {
                setField(task, "mServerErrorType", SERVER_ERROR_CONNECT);
            }
            return null;
        } finally {
            client.disconnect();
        }
    }

    private static Object getField(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // Checks the object's own class, then each superclass, and returns the first field of that
        // name; setAccessible allows private fields.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 親クラスを探す
            }
        }
        throw new NoSuchFieldException(name);
    }
}
