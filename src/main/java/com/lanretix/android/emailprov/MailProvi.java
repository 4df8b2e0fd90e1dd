/*
 * Entry activity that checks launch conditions, binds to a separate security service, then routes
 * the launch intent's action to one of several setup activities. onCreate rejects a restart or a
 * second instance with an error page, sets bActivity1Start, starts the bind and polls through a
 * Handler until the service's mManager field is set. Only then does mainFunc run: it checks packet
 * access, reads the action and device extras, selects the server environment and starts the
 * matching activity before finishing. mainFunc's finally block unbinds on every exit, and
 * onDestroy unbinds only when the poll runnable is still set, meaning mainFunc was never reached.
 */
package com.lanretix.android.emailprov;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import com.talbeza.aums.ServerEnvironment;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.MailProviExecNative;
import com.lanretix.android.emailprov.common.SecurityAccess;
import com.lanretix.android.emailprov.dmc.Mp;

/**
 * @ingroup emailprov
 * @class MailProvi
 * @brief メールプロビジョニングアプリメインアクティビティ
 */
public class MailProvi extends MailProviBase {

    /**
     * <PRE>
     * 機  能：本クラスのACTION_NAME
     */
        private static final String ACTION_PROV_SETTING = "emailprov.action.PROV_SETTING";
    /**
     * REPROV_CONFIRM is forwarded to the next activity as PROV_SETTING, so both actions reach
     * MailProviInitSetting with the same action.
     */
    private static final String ACTION_REPROV_CONFIRM = "emailprov.action.REPROV_CONFIRM";
    private static final String ACTION_REPROV_SETTING = "emailprov.action.REPROV_SETTING";
    private static final String ACTION_OTHER_SETTING = "emailprov.action.OTHER_SETTING";
    private static final String ACTION_ONETOUCH_SETUP = "emailprov.action.ONETOUCH_SETUP";
    /**
     * INIT_SETTING skips the IMEI/IMSI checks and the preset step, and opens
     * MailProviInitialization.
     */
    private static final String ACTION_INIT_SETTING = "emailprov.action.INIT_SETTING";

    /**
     * <PRE>
     * 機  能：本クラスのEXTRA_NAME
     */
        private static final String EXTRA_SERVER_TYPE = "emailprov.extra.server_type";
    /**
     * IMEI and IMSI are required for every action except INIT_SETTING, while MDN is only read and
     * logged.
     */
    private static final String EXTRA_IMEI = "emailprov.extra.imei";
    private static final String EXTRA_IMSI = "emailprov.extra.imsi";
    private static final String EXTRA_MDN = "emailprov.extra.mdn";

    /**
     * <PRE>
     * 機  能：本クラスの接続先のServer定義
     * </PRE>
     */
        private static final int SERVER_TYPE_RELEASE = 0;
    /**
     * Any server type other than this one falls back to release in setServer.
     */
    private static final int SERVER_TYPE_DEVELOP = 1;

    // セキュリティアプリ用パッケージ
    private static final String SECURITY_APP = "com.lanretix.android.aumanagementsystem";
    /**
     * <PRE>
     * 機  能：セキュリティアプリ連携
     * </PRE>
     */
        private SecurityAccess securityAccess = null;

    /**
     * <PRE>
     * 機  能：セキュリティアプリbind確認用Handler
     * </PRE>
     */
        private Handler handler = new Handler();

    /**
     * <PRE>
     * 機  能：セキュリティアプリbind確認用Runnable
     * </PRE>
     */
        private Runnable runnable = null;

    /**
     * <PRE>
     * 機  能：ＣＵＣエラー詳細取得
     * </PRE>
     */
        private int cucErrorDetailInfo = 0;

    /**
     * <PRE>
     * 機  能：セキュリティアプリbindチェックカウント用変数
     * </PRE>
     */
        private int bindWaitCounter = 0;

    /**
     * メールプロビジョニング多重起動チェック
     *
     * @return boolean (true:多重起動, false:通常起動)
     */
    private boolean isMultipleStart()
    {
        CustomLog.DbgLog(CLASSNAME, "isMultipleStart Start");

        CustomLog.VerLog(CLASSNAME, "isMultipleStart bActivity1Start = %b", bActivity1Start);
        CustomLog.VerLog(CLASSNAME, "isMultipleStart bActivity2Start = %b", bActivity2Start);

        // Returns true if either start flag from the base class is already set. onCreate sets
        // bActivity1Start only after this check passes.
        if (bActivity1Start || bActivity2Start)
        {
            return true;
        }

        CustomLog.DbgLog(CLASSNAME, "isMultipleStart End");
        return false;
    }

    /**
     * プロビジョニングの有無判定(新仕様)
     * @return  判定結果 1:プロビジョニング必要／0:必要なし
     */
    private int isNeedProvisioning()
    {
        // Maps the service's provisioning state to 1 only when the state is 0. For example, state
        // 0 gives 1 and state 3 gives 0, while -1 is logged as an error and also gives 0.
        int provi_state = SecurityAccess.getInstance().getProviState();
        if (provi_state == -1) {
            CustomLog.DbgLog(CLASSNAME, "state error.");
            return 0;
        } else {
            CustomLog.DbgLog(CLASSNAME, "state = %d", provi_state);
            if (provi_state == 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * <PRE>
     * 機  能：ローミング状態判定
     * </PRE>
     *
     * @return true....ローミング状態 false....C2ローミング以外
     */
    private boolean isRoaming()
    {
        /**
         * <PRE>
         * 処  理：C2ローミングの場合、プロビジョニング不可とする。
         */
        return false;
    }

    /**
     * <PRE>
     * 機  能：MailProviの個別機能。
     *            この処理はSecurityAppApiのbindが成功したあとに実行すること。
     * </PRE>
     *
     */
    private void mainFunc()
    {
        // Every branch that reaches startActivity assigns intent. Each other branch draws an error
        // page and returns early.
        Intent intent;
        // The finally block unbinds the security service whether this method starts an activity,
        // returns on an error page or throws, so no exit leaves it bound.
        try {
            // HTML画面表示処理設定
            createViewer();

            // パケット通信可否監視
            if (!MailProviExecNative.cuc(this)) {
                // アクセス失敗時の画面表示
                int call_gamenID = Viewer.LocalHtmlDataType.EXCEPTION;
                // A detail value of 1 selects the no-UIM error page instead of the general one.
                if (cucErrorDetailInfo == 1)
                    call_gamenID = Viewer.LocalHtmlDataType.NO_UIM_EXCEPTION;
                mViewer.drawLocalHtmlScreen(call_gamenID);
                return;
            }

            // The action of the intent that launched this activity decides which activity comes
            // next.
            Intent startIntent = getIntent();
            String action = startIntent.getAction();
            CustomLog.VerLog(CLASSNAME, "Incoming action value = %s", action);
            if (action == null) {
                CustomLog.WngLog(CLASSNAME, "onCreate Action Value Null Pointer Error");
                // 異常系画面表示
                mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                return;
            }
            // The server environment is applied before any routing. A missing extra defaults to
            // release.
            setServer(startIntent.getIntExtra(EXTRA_SERVER_TYPE, SERVER_TYPE_RELEASE));

            //プロビジョニングの必要可否判定本処理
            if (!action.equals(ACTION_INIT_SETTING)) {
                // Intentから値を受け取る
                String imei = startIntent.getStringExtra(EXTRA_IMEI);
                String imsi = startIntent.getStringExtra(EXTRA_IMSI);
                String mdn = startIntent.getStringExtra(EXTRA_MDN);
                CustomLog.DbgLog(CLASSNAME, "imei : " + imei);
                CustomLog.DbgLog(CLASSNAME, "imsi : " + imsi);
                CustomLog.DbgLog(CLASSNAME, "mdn  : " + mdn);

                // Empty strings are rejected as well as null, and checking stops at the first
                // missing value.
                if (imei == null || imei.isEmpty()) {
                    CustomLog.WngLog(CLASSNAME, "imei is null or empty.");
                    // 異常系画面表示
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                    return;
                }
                if (imsi == null || imsi.isEmpty()) {
                    CustomLog.WngLog(CLASSNAME, "imsi is null or empty.");
                    // 異常系画面表示
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                    return;
                }

                // The identifiers are stored in static fields of Mp before the preset check below.
                Mp.mMEID = imei;
                Mp.mIMSI = imsi;

                // When the service's preset flag differs from ConstDef.PRESET_VERSION, the native
                // ipr step must succeed before routing continues; a failure shows the error page
                // and logs a code.
                if (SecurityAccess.getInstance().getPresetFlag() != ConstDef.PRESET_VERSION) {
                    if (!MailProviExecNative.ipr(this)) {
                        CustomLog.WngLog(CLASSNAME, "startMailProvisioning error : ipr failed");
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        CustomLog.ErrLog("MailProviApp", "0104013");
                        return;
                    }
                }
            }

            // isRoaming is checked before setup starts for this action and for REPROV_CONFIRM.
            if (action.equals(ACTION_PROV_SETTING)) {
                CustomLog.InfLog("MailProviApp", "0104003");
                if (isRoaming()) {
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.ROAMING_EXCEPTION);
                    return;
                }
                intent = new Intent(this, MailProviInitSetting.class);
                intent.setAction(ACTION_PROV_SETTING);
            } else if (action.equals(ACTION_REPROV_CONFIRM)) {
                CustomLog.InfLog("MailProviApp", "0104004");
                if (isRoaming()) {
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.ROAMING_EXCEPTION);
                    return;
                }
                // The confirm action is passed on as PROV_SETTING, so the next activity sees the
                // same action as for a first setup.
                intent = new Intent(this, MailProviInitSetting.class);
                intent.setAction(ACTION_PROV_SETTING);
            } else if (action.equals(ACTION_REPROV_SETTING)) {
                CustomLog.InfLog("MailProviApp", "0104005");
                // Re-setup skips the roaming check and keeps its own action on the outgoing
                // intent.
                intent = new Intent(this, MailProviInitSetting.class);
                intent.setAction(ACTION_REPROV_SETTING);
            } else if (action.equals(ACTION_OTHER_SETTING)) {
                CustomLog.InfLog("MailProviApp", "0104006");
                // Other settings open only when isNeedProvisioning returns 1, which happens when
                // the provisioning state is 0. Any other result shows the error page.
                int provisioningNecesity = isNeedProvisioning();
                if (provisioningNecesity == 2 || provisioningNecesity == 0) {
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                    return;
                }
                CustomLog.InfLog("MailProviApp", "0104007");
                intent = new Intent(this, MailProviOtherSetting.class);
            } else if (action.equals(ACTION_ONETOUCH_SETUP)) {
                CustomLog.InfLog("MailProviApp", "0104008");
                // Uses the same gate as OTHER_SETTING: one-touch setup opens only when
                // isNeedProvisioning returns 1.
                int provisioningNecesity = isNeedProvisioning();
                if (provisioningNecesity == 2 || provisioningNecesity == 0) {
                    CustomLog.DbgLog(CLASSNAME, "onCreate isNeedProvisioning result = %d", provisioningNecesity);
                    mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                    return;
                }
                intent = new Intent(this, MailProviOnetouchSetup.class);
                // The reject-address extra is always put on the outgoing intent, as an empty
                // string when the launch intent has none.
                String reject_mail = "";
                if (startIntent.hasExtra(REJECTADDR_KEY)) {
                    reject_mail = startIntent.getStringExtra(REJECTADDR_KEY);
                } else {
                    CustomLog.DbgLog(CLASSNAME, "Not exist reject mail address");
                }
                intent.putExtra(REJECTADDR_KEY, reject_mail);
            } else if (action.equals(ACTION_INIT_SETTING)) {
                CustomLog.InfLog("MailProviApp", "0104009");
                // Initialization needs none of the identifier or preset checks done above.
                intent = new Intent(this, MailProviInitialization.class);
            } else {
                // その他は異常画面表示
                mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                return;
            }
        } finally {
            securityAccess.unbind();
        }
        // Reached only after a branch has set intent. finish closes this activity so it does not
        // stay beneath the one it starts.
        startActivity(intent);
        finish();
        CustomLog.DbgLog(CLASSNAME, "onCreate End");
    }

    /**
     * <PRE>
     * 機  能：接続先Server設定変更
     * </PRE>
     *
     * @param serverType サーバ種別を指定する定数
     */
    private void setServer(int serverType) {
        // The default label shares the release case. For example, 1 selects DEVELOP, while 0 or 7
        // selects RELEASE.
        switch (serverType) {
            case SERVER_TYPE_RELEASE:
            default:
                ServerEnvironment.setCurrent(ServerEnvironment.RELEASE);
                break;
            case SERVER_TYPE_DEVELOP:
                ServerEnvironment.setCurrent(ServerEnvironment.DEVELOP);
                break;
        }
    }

    /*
     * ************************************************************************************************
     * Android Activity Function
     * ***********************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CustomLog.DbgLog(CLASSNAME, "onCreate Start");
        super.onCreate(savedInstanceState);

        // メインスレッドでのネットワークアクセスを許可
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

        // メールプロビジョニングの再起動判定
        if (isRestartMailProvi)
        {
            // isRestartMailProvi comes from the base class. When it is set, the activity shows the
            // error page without binding or setting the start flag.
            CustomLog.WngLog(CLASSNAME, "mail provi restart");

            // 異常系画面表示
            createViewer();
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
            return;
        }

        // 多重起動チェック
        if (isMultipleStart())
        {
            // A second instance draws its own error page and returns before setting the start flag
            // or binding, leaving the first instance's state untouched.
            createViewer();
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.MULTIPLE_START_EXCEPTION);
            return;
        }

        // Set before binding, so any later launch is rejected by isMultipleStart even if this
        // instance then fails to bind.
        bActivity1Start = true;

        // セキュリティアプリbind
        securityAccess = SecurityAccess.getInstance();
        // The service gets this activity as its context before bind. onDestroy clears it again
        // only while the poll runnable is still set.
        securityAccess.setContext(this);
        // A false result means the bind request failed at once. On success the connection is only
        // awaited, and the polling below waits for it.
        if (!securityAccess.bind()) {
            createViewer();
            mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
            return;
        }

        // bind完了まで50ms間隔で最大100回確認する
        runnable = new Runnable() {
            @Override
            public void run() {
                // mManager stays null until the service connection is made. Each miss increments
                // bindWaitCounter and reposts this runnable, so N misses take about N times
                // ConstDef.WaitTimeSecurityBind.
                if (securityAccess.mManager == null) {
                    bindWaitCounter++;
                    // At the limit the runnable is not reposted but stays non-null, so onDestroy
                    // later unbinds and removes it.
                    if (bindWaitCounter >= ConstDef.WaitCountSecurityBind) {
                        CustomLog.ErrLog(CLASSNAME, "0104013");
                        createViewer();
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                        return;
                    }
                    handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
                } else {
                    // Cleared before mainFunc so onDestroy knows the bind completed and leaves
                    // unbinding to mainFunc's finally block.
                    runnable = null;
                    mainFunc();
                }
            }
        };
        // The first check runs one delay after this point, on the thread whose looper the handler
        // field was created with.
        handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);

    }

    @Override
    public void onDestroy()
    {
        CustomLog.DbgLog(CLASSNAME, "onDestroy Start");
        super.onDestroy();

        // A non-null runnable means mainFunc never ran and its finally block never unbound. This
        // covers both a destroy during polling and a timed-out bind.
        if (runnable != null) {
            if (securityAccess != null) {
                securityAccess.unbind();
                securityAccess.setContext(null);
            }
            // Removing the callback stops a pending check from calling mainFunc on a destroyed
            // activity.
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        CustomLog.DbgLog(CLASSNAME, "onDestroy End");
    }

    /*
     * ************************************************************************************************
     * Private Class
     * ***********************************************************************************************
     */

    /**
     * <PRE>
     * 機  能：本クラスローカルの結果コード
     * LocalResultCode.TRUE..... 成功
     * LocalResultCode.FALSE.... 失敗
     * LocalResultCode.EXCEPTION 例外
     * </PRE>
     *
     */
    private static final class LocalResultCode
    {

        /**
         * <PRE>
         * 機  能：成功
         * </PRE>
         */
        private static final int TRUE = 0;

        /**
         * <PRE>
         * 機  能：失敗
         * </PRE>
         */
        private static final int FALSE = 1;

        /**
         * <PRE>
         * 機  能：例外
         * </PRE>
         */
        private static final int EXCEPTION = 2;

    }

}
