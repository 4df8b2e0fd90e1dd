package com.lanretix.android.emailprov.dmc;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;

import com.lanretix.android.emailprov.R;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.MailProviExecNative;
import com.lanretix.android.emailprov.common.SecurityAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mp implements ConnectionResultListener, RouteSettingResultListener {
    // Member Fields and Constants
    static final int RE_PROVI = 1;
    static final int INIT_PROVI = 0;
    public static String mIMSI;
    /**
     * mMEID fills the IMEI:%s pattern, and the first server reply must carry the result as its
     * Target LocURI.
     */
    public static String mMEID;
    /**
     * Holds the proviType of the last accepted start; it stays PRESET_ERROR until a start passes
     * validation.
     */
    private static int mProviType = PresetResultCode.PRESET_ERROR;
    /**
     * Hex session ID from getNextSessionID; it is written into the SyncHdr template, and the first
     * server reply must carry exactly this value.
     */
    private static String mSessionID;
    /**
     * Passed unchanged to MoOperate.execute for every received command.
     */
    private static boolean mProviResult;
    private final String CLASSNAME = Mp.class.getSimpleName();
    private static final String XML_NS = "xmlns";
    /**
     * Set as the xmlns attribute on the root element of each outgoing package.
     */
    private static final String XML_NS_ROOT = "SYNCML:SYNCML1.2";
    /**
     * Private app file whose first line holds the last issued session ID as uppercase hex text.
     */
    private static final String SESSION_ID_DATA_FILE = "SessionIDData.txt";
    /**
     * CmdRef 0 refers to the SyncHdr itself. It goes into the header status this client returns,
     * and the server's header status must carry it as its CmdRef.
     */
    private static final String SYNCHDR_COMMAND_REF_VALUE = "0";
    /**
     * 131072 is 128 × 1024, written into the template's Meta/MaxMsgSize.
     */
    private static final String MAX_MSG_SIZE = "131072";
    /**
     * The PKG2 values apply only while nothing has been sent yet: the expected VerDTD and VerProto
     * of the first reply and the pattern its Target LocURI must equal.
     */
    private static final String PKG2_VER_DTD = "1.2";
    private static final String PKG2_VER_PROTO = "DM/1.2";
    private static final String PKG2_TARGET_LOCURI = "IMEI:%s";
    /**
     * State handed to SecurityAccess.setProviState when the server reports success while the
     * session is in RECEIVING_PROV_RESULT.
     */
    private static final int PROVI_STATE_COMPLETE = 0;
    private Context mContext = null;
    private DmcCallback mParent = null;
    private RequestListener mRequestListener = null;
    /**
     * Last package posted. It stays null until the first reply has been answered, and that null is
     * what makes authSyncHdr fall back to the fixed PKG2 values.
     */
    private TreeSyncMl mSentTreeSyncMl = null;
    /**
     * Starts as the station URI from SecurityAccess and is replaced by each reply's RespURI, so
     * later posts go where the server asks.
     */
    private String mStationUrl = null;
    /**
     * Built once per session from R.raw.tmpl_synchdr when the first reply is answered, then copied
     * into every outgoing SyncHdr.
     */
    private TreeSyncMl mSyncHdrTemplate = null;
    private int mProviProcessStatus = ProviProcessStatus.STARTING;
    /**
     * Outgoing MsgID counter. createSyncHdrTemplate resets it to 1 and each new package
     * pre-increments it, so the packages carry 2, 3, 4 and so on.
     */
    private int mMessageID = -1;
    /**
     * Last accepted incoming MsgID. Each reply must carry exactly one more, so the first reply
     * must be MsgID 1.
     */
    private int mReceivedMessageID = 0;
    private String mSyncMlStatus = null;
    /**
     * Updated only by replies that contain a serverResult, and true only when its Data was 200;
     * the value is reported to the callback when the session ends.
     */
    private boolean mProviSuccessFlag = false;

    Mp(Context context) {
        CustomLog.DbgLog(CLASSNAME, "Mp Constructor Start");
        // Rejected up front because the context is needed later for the session ID file, the
        // template resource and the activity service.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        mContext = context;
        CustomLog.DbgLog(CLASSNAME, "Mp Constructor End");
    }

    /**
     * Ends the session without telling the callback: it drops the connection and then clears
     * references. It is used for cancel, for bad start arguments and when the callback has
     * declined to continue.
     */
    private void abortMailProvi() {
        CustomLog.DbgLog(CLASSNAME, "abortMailProvi Start");
        disconnectServer();
        releaseDmcObject();
        CustomLog.DbgLog(CLASSNAME, "abortMailProvi End");
    }

    /**
     * Failure teardown that, unlike abortMailProvi, reports false to the callback. The report must
     * come before releaseDmcObject, because that call nulls mParent and any later notification
     * would only be logged.
     */
    private void abortMailProviWithCallback() {
        CustomLog.DbgLog(CLASSNAME, "abortMailProviWithCallback Start");
        disconnectServer();
        dmcNotifyEndMailProvisioning(false);
        releaseDmcObject();
        CustomLog.DbgLog(CLASSNAME, "abortMailProviWithCallback End");
    }

    /**
     * Checks the received SyncHdr and, if it fits, returns a new tree holding this client's Status
     * for that header; null means a check failed. When a package was sent, VerDTD, VerProto and
     * SessionID must equal the sent ones; for the first reply they must equal 1.2, DM/1.2 and
     * mSessionID. The URIs must also cross over: the client's source must equal the reply's
     * target, and the client's target must equal the reply's source.
     */
    private TreeSyncMl authSyncHdr(TreeSyncMl sentSyncMl, TreeSyncMl receivedSyncMl) {
        CustomLog.DbgLog(CLASSNAME, "authSyncHdr Start");
        String sourceSourceLocURI = null;
        String destinationTargetLocURI = null;
        String sourceTargetLocURI = null;
        String destinationSourceLocURI = null;
        String destinationMsgIdStr = null;
        int destinationMsgId = 0;
        String statusDataStr = null;

        if (sentSyncMl != null) {
            if (!compareTextNodeStr(sentSyncMl, receivedSyncMl, SyncMlPath.VER_DTD)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <VerDTD>.");
                return null;
            }

            if (!compareTextNodeStr(sentSyncMl, receivedSyncMl, SyncMlPath.VER_PROTO)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <VerProto>.");
                return null;
            }

            if (!compareTextNodeStr(sentSyncMl, receivedSyncMl, SyncMlPath.SESSION_ID)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <SessionID>.");
                return null;
            }
        } else {
            if (!compareStrAndTextNodeStr(PKG2_VER_DTD, receivedSyncMl, SyncMlPath.VER_DTD)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <VerDTD>.");
                return null;
            }

            if (!compareStrAndTextNodeStr(PKG2_VER_PROTO, receivedSyncMl, SyncMlPath.VER_PROTO)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <VerProto>.");
                return null;
            }

            if (!compareStrAndTextNodeStr(mSessionID, receivedSyncMl, SyncMlPath.SESSION_ID)) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <SessionID>.");
                return null;
            }
        }

        destinationMsgIdStr = receivedSyncMl.getText(SyncMlPath.MSG_ID);
        if (destinationMsgIdStr == null) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : destinationSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : destinationSyncMl msgId getText failed");
            return null;
        }

        try {
            destinationMsgId = Integer.parseInt(destinationMsgIdStr);
        } catch (NumberFormatException e) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : %s", e.getLocalizedMessage());
            return null;
        }

        // The MsgID must be exactly one above the last accepted one: with mReceivedMessageID at 0
        // the first reply needs 1 and the next needs 2. A repeated or skipped number fails.
        if ((mReceivedMessageID + 1) != destinationMsgId) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <MsgID>.");
            return null;
        }
        // Advanced only after the check passes, so a rejected reply does not shift the expected
        // number.
        mReceivedMessageID = destinationMsgId;

        if (sentSyncMl != null) {
            sourceSourceLocURI = sentSyncMl.getText(SyncMlPath.HDR_SOURCE_LOC_URI);
        } else {
            // Before anything is sent, the client's own URI is IMEI: followed by mMEID; for
            // example, an mMEID of 123 gives IMEI:123.
            sourceSourceLocURI = String.format(PKG2_TARGET_LOCURI, mMEID);
        }
        if (sourceSourceLocURI == null) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : sourceSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : sourceSyncMl getText <Source><LocURI> failed");
            return null;
        }

        destinationTargetLocURI = receivedSyncMl.getText(SyncMlPath.HDR_TARGET_LOC_URI);
        if (destinationTargetLocURI == null) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : destinationSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : destinationSyncMl getText <Target><LocURI> failed");
            return null;
        }

        if (!sourceSourceLocURI.equals(destinationTargetLocURI)) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal node.");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <Target><LocURI>.");
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : sourceSourceLocUri      = [%s]", sourceSourceLocURI);
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : destinationTargetLocUri = [%s]", destinationTargetLocURI);
            return null;
        }

        if (sentSyncMl != null) {
            sourceTargetLocURI = sentSyncMl.getText(SyncMlPath.HDR_TARGET_LOC_URI);
        } else {
            // For the first reply, its Source LocURI must equal the station URL that the request
            // was posted to.
            sourceTargetLocURI = mStationUrl;
        }
        if (sourceTargetLocURI == null) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : sourceSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : sourceSyncMl getText <Target><LocURI> failed");
            return null;
        }

        destinationSourceLocURI = receivedSyncMl.getText(SyncMlPath.HDR_SOURCE_LOC_URI);
        if (destinationSourceLocURI == null) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : destinationSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : destinationSyncMl getText <Source><LocURI> failed");
            return null;
        }

        if (!sourceTargetLocURI.equals(destinationSourceLocURI)) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : illegal data.");
            CustomLog.VerLog(CLASSNAME, "authSyncHdr error : illegal <Source><LocURI>.");
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : sourceTargetLocUri      = [%s]", sourceTargetLocURI);
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : destinationSourceLocUri = [%s]", destinationSourceLocURI);
            return null;
        }

        TreeSyncMl createdSyncMlTree = null;
        try {
            createdSyncMlTree = new TreeSyncMl();
        } catch (IllegalArgumentException e) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : %s", e.getLocalizedMessage());
            return null;
        } catch (InstantiationException e) {
            CustomLog.WngLog(CLASSNAME, "authSyncHdr error : %s", e.getLocalizedMessage());
            return null;
        }
        // The status is command 1 of the outgoing body and refers to command 0, the header, of the
        // received message, echoing its MsgID and both LocURIs.
        createdSyncMlTree.addText(SyncMlPath.STATUS_CMD_ID, "1");
        createdSyncMlTree.addText(SyncMlPath.STATUS_MSG_REF, destinationMsgIdStr);
        createdSyncMlTree.addText(SyncMlPath.STATUS_CMD_REF, SYNCHDR_COMMAND_REF_VALUE);
        createdSyncMlTree.addText(SyncMlPath.STATUS_CMD, SyncMlTag.SYNC_HDR);
        createdSyncMlTree.addText(SyncMlPath.STATUS_TARGET_REF, destinationTargetLocURI);
        createdSyncMlTree.addText(SyncMlPath.STATUS_SOURCE_REF, destinationSourceLocURI);

        // While provisioning data is being received, the server's header must include Cred/Data
        // and the status answers SUCCESS_SYNC_HDR (212); in other states it answers SUCCESS (200).
        if ( mProviProcessStatus == ProviProcessStatus.RECEIVING_PROV_DATA ) {
            if ( null == receivedSyncMl.getText(SyncMlPath.CRED_DATA) ) {
                CustomLog.WngLog(CLASSNAME, "authSyncHdr error : not included node.");
                CustomLog.VerLog(CLASSNAME, "authSyncHdr error : not included <Cred>.");
                return null;
            }
            statusDataStr = String.valueOf(SyncMlStatus.SUCCESS_SYNC_HDR);
        } else {
            statusDataStr = String.valueOf(SyncMlStatus.SUCCESS);
        }
        createdSyncMlTree.addText(SyncMlPath.STATUS_DATA, statusDataStr);

        CustomLog.DbgLog(CLASSNAME, "authSyncHdr End");
        return createdSyncMlTree;
    }

    /**
     * Maps the HTTP outcome to a ConnectResultCode. 200 gives RESULT_SUCCESS, and 503 with a
     * provisioning status of 21 or 22 gives plan stop or congestion. Every other case stays at the
     * initial RESULT_LOCAL_HTML_VIEW, including a 503 whose status is missing, non-numeric or some
     * other number.
     */
    private int checkConnectResult(int httpCode, String provStatusCodeStr) {
        CustomLog.DbgLog(CLASSNAME, "checkConnectResult Start");
        int result = ConnectResultCode.RESULT_LOCAL_HTML_VIEW;
        CustomLog.VerLog(CLASSNAME, "httpCode = %d provStatusCode = %s", httpCode, provStatusCodeStr);
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                result = ConnectResultCode.RESULT_SUCCESS;
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                if (provStatusCodeStr == null) {
                    CustomLog.WngLog(CLASSNAME, "checkConnectResult provStatusCode is null");
                    break;
                }

                int provStatusCode = ProvStatusCode.DEFAULT;
                try {
                    provStatusCode = Integer.parseInt(provStatusCodeStr);
                } catch (NumberFormatException e) {
                    CustomLog.WngLog(CLASSNAME, "checkConnectResult error = %s", e.getLocalizedMessage());
                    break;
                }
                // For example, 503 with "22" gives RESULT_STATION_CONGESTION, while 503 with "7"
                // falls through with result still RESULT_LOCAL_HTML_VIEW.
                switch (provStatusCode) {
                    case ProvStatusCode.STATION_PLAN_STOP:
                        result = ConnectResultCode.RESULT_STATION_PLAN_STOP;
                        break;
                    case ProvStatusCode.STATION_CONGESTION:
                        result = ConnectResultCode.RESULT_STATION_CONGESTION;
                        break;
                    default:
                        break;
                }
                break;
            default:
                result = ConnectResultCode.RESULT_LOCAL_HTML_VIEW;
                break;
        }
        CustomLog.DbgLog(CLASSNAME, "checkConnectResult End result = %d", result);
        return result;
    }

    /**
     * Stores the raw status text first, so the server and unexpected-status error pages in
     * onConnectResult can show it even when parsing fails. Non-numeric text maps to EXCEPTION.
     */
    private int checkSyncMlStatus(String syncMlStatusStr) {
        CustomLog.DbgLog(CLASSNAME, "checkSyncMlStatus Start");
        CustomLog.VerLog(CLASSNAME, "checkSyncMlStatus Start syncMlStatus = %s", syncMlStatusStr);
        mSyncMlStatus = syncMlStatusStr;
        int retVal = MpLocalResultCode.EXCEPTION;
        int syncMlStatus = 0;
        try {
            syncMlStatus = Integer.parseInt(syncMlStatusStr);
        } catch (NumberFormatException e) {
            CustomLog.WngLog(CLASSNAME, "checkSyncMlStatusStatus error : %s", e.getLocalizedMessage());
            return retVal;
        }
        // 200 and 212 pass, 401 and 407 map to EZ_UNJOINED_ERROR, 500 maps to SERVER_RUNTIME_ERROR
        // and 400 maps to EXCEPTION. Any other number, such as 404, maps to
        // UNEXPECTED_SYNC_ML_STATUS_ERROR.
        switch (syncMlStatus) {
            case SyncMlStatus.SUCCESS:
            case SyncMlStatus.SUCCESS_SYNC_HDR:
                retVal = MpLocalResultCode.SUCCESS;
                break;
            case SyncMlStatus.NO_CRED_NODE_ERROR:
            case SyncMlStatus.USER_AUTH_ERROR:
                retVal = MpLocalResultCode.EZ_UNJOINED_ERROR;
                break;
            case SyncMlStatus.STATION_RUNTIME_ERROR:
                retVal = MpLocalResultCode.SERVER_RUNTIME_ERROR;
                break;
            case SyncMlStatus.PACKAGE_ORDER_ERROR:
                retVal = MpLocalResultCode.EXCEPTION;
                break;
            default:
                retVal = MpLocalResultCode.UNEXPECTED_SYNC_ML_STATUS_ERROR;
                break;
        }
        CustomLog.DbgLog(CLASSNAME, "checkSyncMlStatus End retVal = %b", retVal);
        return retVal;
    }

    /**
     * True only when the node at targetPath exists and equals sourceStr exactly; a missing node
     * counts as a mismatch. sourceStr must be non-null because equals is called on it.
     */
    private boolean compareStrAndTextNodeStr( String sourceStr, TreeSyncMl destinationSyncMl, String targetPath) {
        CustomLog.DbgLog(CLASSNAME, "compareStrAndTextNodeStr Start");
        boolean retVal = false;
        CustomLog.VerLog(CLASSNAME, "path = %s", targetPath);
        String destinationTextNodeStr = destinationSyncMl.getText(targetPath);
        if (destinationTextNodeStr == null) {
            CustomLog.WngLog(CLASSNAME, "compareStrAndTextNodeStr destinationTextNodeStr is null");
            return retVal;
        }
        if (!sourceStr.equals(destinationTextNodeStr)) {
            CustomLog.WngLog(CLASSNAME, "compareStrAndTextNodeStr not match text node string");
            CustomLog.VerLog(CLASSNAME,
                    "compareStrAndTextNodeStr sourceStr = %s,destinationTextNodeStr = %s",
                    sourceStr, destinationTextNodeStr);
            return retVal;
        }
        retVal = true;
        CustomLog.DbgLog(CLASSNAME, "compareStrAndTextNodeStr End return true");
        return retVal;
    }

    /**
     * Same test as compareStrAndTextNodeStr, but the expected text is read from the same path in a
     * second tree; a node missing on either side counts as a mismatch.
     */
    private boolean compareTextNodeStr(TreeSyncMl sourceSyncMl, TreeSyncMl destinationSyncMl, String Path) {
        CustomLog.DbgLog(CLASSNAME, "compareTextNodeStr Start");
        boolean retVal = false;
        CustomLog.VerLog(CLASSNAME, "path = %s", Path);
        String sourceTextNodeStr = sourceSyncMl.getText(Path);
        if (sourceTextNodeStr == null) {
            CustomLog.WngLog(CLASSNAME, "compareTextNodeStr sourceTextNodeStr is null");
            return retVal;
        }
        String destinationTextNodeStr = destinationSyncMl.getText(Path);
        if (destinationTextNodeStr == null) {
            CustomLog.WngLog(CLASSNAME, "compareTextNodeStr destinationTextNodeStr is null");
            return retVal;
        }

        if (!sourceTextNodeStr.equals(destinationTextNodeStr)) {
            CustomLog.WngLog(CLASSNAME, "compareTextNodeStr not match text node string");
            CustomLog.VerLog(CLASSNAME, "compareTextNodeStr sourceTextNodeStr = %s,destinationTextNodeStr = %s",
                    sourceTextNodeStr, destinationTextNodeStr);
            return retVal;
        }
        retVal = true;
        CustomLog.DbgLog(CLASSNAME, "compareTextNodeStr End return true");
        return retVal;
    }

    /**
     * Assembles the reply package: a fresh root with the xmlns attribute, the template SyncHdr
     * with a new MsgID and the server's RespURI as target, the body of statusSyncMl, a result
     * status for the executed command and a closing Final node. Returns null on any failure.
     */
    private TreeSyncMl createNextPackageSyncMl(TreeSyncMl receivedSyncMl, TreeSyncMl statusSyncMl,
            MoOperate operate) {
        CustomLog.DbgLog(CLASSNAME, "createNextPackageSyncMl Start");

        TreeSyncMl nextSyncMl = null;
        try {
            nextSyncMl = new TreeSyncMl();
        } catch (IllegalArgumentException e) {
            CustomLog.WngLog(CLASSNAME, "createNextPackageSyncMl error : %s", e.getLocalizedMessage());
            return null;
        } catch (InstantiationException e) {
            CustomLog.WngLog(CLASSNAME, "createNextPackageSyncMl error : %s", e.getLocalizedMessage());
            return null;
        }

        Element element = (Element) nextSyncMl.getRootNode();
        element.setAttribute(XML_NS, XML_NS_ROOT);

        // The template is created lazily when the first reply is answered and reused for the rest
        // of the session.
        if (mSyncHdrTemplate == null) {
            if (!createSyncHdrTemplate(receivedSyncMl)) {
                CustomLog.WngLog(CLASSNAME,
                        "createNextPackageSyncMl error : createSyncHdrTemplate Failed");
                return null;
            }
        }

        Node templateNode = mSyncHdrTemplate.getTargetNode(
                mSyncHdrTemplate.getRootNode(),
                SyncMlTag.SYNC_HDR);
        Node rootNode = nextSyncMl.getRootNode();
        mSyncHdrTemplate.copyNodesOtherDocument(templateNode, rootNode);
        // Pre-increment: createSyncHdrTemplate set the counter to 1, so the first reply package is
        // MsgID 2.
        nextSyncMl.replaceText(SyncMlPath.MSG_ID,
                String.valueOf(++mMessageID));

        String sendUrl = receivedSyncMl.getText(SyncMlPath.RESP_URI);
        if (sendUrl == null) {
            CustomLog.WngLog(CLASSNAME,
                    "createNextPackageSyncMl SyncML get Send URI error");
            return null;
        }
        // processWhenResultSuccess posts the finished package to this stored value, so the
        // server's RespURI decides where each following request goes.
        mStationUrl = sendUrl;
        nextSyncMl.replaceText(SyncMlPath.HDR_TARGET_LOC_URI, sendUrl);

        // Copies the SyncBody built by authSyncHdr, which holds the header status, into the new
        // package ahead of the command result.
        Node srcSyncMlNode = statusSyncMl.getTargetNode(
                statusSyncMl.getRootNode(), SyncMlTag.SYNC_BODY);
        statusSyncMl.copyNodesOtherDocument(srcSyncMlNode,
                nextSyncMl.getRootNode());

        String receivedSyncMlMsgId = receivedSyncMl
                .getText(SyncMlPath.MSG_ID);
        int msgId = 0;
        if (receivedSyncMlMsgId == null) {
            CustomLog.WngLog(CLASSNAME,
                    "createNextPackageSyncMl SyncML get error");
            CustomLog.VerLog(CLASSNAME,
                    "createNextPackageSyncMl SyncML get MsgID error");
            return null;
        } else {
            try {
                msgId = Integer.parseInt(receivedSyncMlMsgId);
            } catch (NumberFormatException e) {
                CustomLog.WngLog(CLASSNAME,
                        "createNextPackageSyncMl error : %s", e.getLocalizedMessage());
                return null;
            }
        }

        // The received MsgID is passed so that the command result can reference the message it
        // answers.
        nextSyncMl.createResultStatus(operate, msgId);
        nextSyncMl.addEmptyNode(SyncMlPath.FINAL);
        CustomLog.DbgLog(CLASSNAME, "createNextPackageSyncMl End");
        return nextSyncMl;
    }

    /**
     * Parses a response body into a fresh tree and returns null if construction or XML parsing
     * fails.
     */
    private TreeSyncMl createReceivedSyncMlTree(String responsebody) {
        CustomLog.DbgLog(CLASSNAME, "createReceivedSyncMlTree Start");
        TreeSyncMl createdSyncMlTree = null;
        try {
            createdSyncMlTree = new TreeSyncMl();
        } catch (IllegalArgumentException e) {
            CustomLog.WngLog(CLASSNAME,
                    "createReceivedSyncMlTree error : %s", e.getLocalizedMessage());
            return null;
        } catch (InstantiationException e) {
            CustomLog.WngLog(CLASSNAME,
                    "createReceivedSyncMlTree error : %s", e.getLocalizedMessage());
            return null;
        }

        if (!createdSyncMlTree.buildTreeFromXmlString(responsebody)) {
            CustomLog.WngLog(CLASSNAME,
                    "createReceivedSyncMlTree Create SyncML Tree error");
            return null;
        }
        CustomLog.DbgLog(CLASSNAME, "createReceivedSyncMlTree End");
        return createdSyncMlTree;
    }

    /**
     * Rebuilds mSyncHdrTemplate from the raw resource and fills in SessionID, MsgID 1, Source
     * LocURI and MaxMsgSize.
     */
    private boolean createSyncHdrTemplate(TreeSyncMl receivedSyncMl) {
        CustomLog.DbgLog(CLASSNAME, "createSyncHdrTemplate Start");
        // Cleared first so that a failed construction does not leave the previous session's
        // template in place.
        mSyncHdrTemplate = null;

        try {
            mSyncHdrTemplate = new TreeSyncMl();
        } catch (IllegalArgumentException e) {
            CustomLog.WngLog(CLASSNAME,
                    "createSyncHdrTemplate error : %s", e.getLocalizedMessage());
            return false;
        } catch (InstantiationException e) {
            CustomLog.WngLog(CLASSNAME,
                    "createSyncHdrTemplate error : %s", e.getLocalizedMessage());
            return false;
        }

        if (!mSyncHdrTemplate.buildTreeFromXmlResource(mContext,
                R.raw.tmpl_synchdr)) {
            CustomLog.WngLog(CLASSNAME,
                    "createSyncHdrTemplate error : buildTreeFromXmlResouece Failed");
            return false;
        }

        // Resets the outgoing counter together with the template, so the numbering restarts for
        // each new template.
        mMessageID = 1;
        mSyncHdrTemplate.replaceText(SyncMlPath.SESSION_ID, mSessionID);
        mSyncHdrTemplate.replaceText(SyncMlPath.MSG_ID,
                String.valueOf(mMessageID));

        String targetLocURI = receivedSyncMl
                .getText(SyncMlPath.HDR_TARGET_LOC_URI);
        if (targetLocURI == null) {
            CustomLog.WngLog(CLASSNAME,
                    "createSyncHdrTemplate error : receivedSyncMl getText failed");
            CustomLog.VerLog(CLASSNAME,
                    "createSyncHdrTemplate error : receivedSyncMl getText <Target><LocURI> failed");
            return false;
        }

        // The client's Source LocURI is copied from the received Target LocURI, so outgoing
        // packages name the client exactly as the server addressed it.
        mSyncHdrTemplate.replaceText(SyncMlPath.HDR_SOURCE_LOC_URI,
                targetLocURI);

        mSyncHdrTemplate.replaceText(SyncMlPath.MAX_DMMESSAGESIZE,
                MAX_MSG_SIZE);

        CustomLog.DbgLog(CLASSNAME,
                "createSyncHdrTemplate Display SyncHdr Template ");
        mSyncHdrTemplate.displayTree();

        CustomLog.DbgLog(CLASSNAME, "createSyncHdrTemplate End return true");
        return true;
    }

    /**
     * Nulling mRequestListener is what onConnectResult and the onConnectStart methods test to
     * detect a cancelled or finished session.
     */
    private void disconnectServer() {
        CustomLog.DbgLog(CLASSNAME, "disconnectServer Start");
        if (mRequestListener != null) {
            mRequestListener.disconnectServer();
            mRequestListener = null;
        }
        CustomLog.DbgLog(CLASSNAME, "disconnectServer End");
    }

    /**
     * Shows the generic exception page; it passes no HTML body and no status text.
     */
    private void displayGenericException() {
        CustomLog.DbgLog(CLASSNAME, "displayGenericException Start");
        dmcNotifyDisplayHtml(null, DmcService.LocalHtmlDataType.EXCEPTION,
                null);
        CustomLog.DbgLog(CLASSNAME, "displayGenericException End");
    }

    /**
     * Forwards to the callback and returns its answer. With no callback it returns false, which
     * processWhenResultSuccess treats as a request to stop.
     */
    private boolean dmcNotifyDisplayHtml(String displayHtml, int localHtmlType,
            String syncMlStatus) {
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml Start");
        CustomLog.VerLog(CLASSNAME,
                "dmcNotifyDisplayHtml Start localHtmlType = %d errorStatus = %s",
                localHtmlType, syncMlStatus);
        if (displayHtml == null) {
            CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml receiveHtml is null");
        }
        boolean retVal = false;
        if (mParent == null) {
            CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml mParent is null");
        } else {
            retVal = mParent.dmcNotifyDisplayHtml(displayHtml, localHtmlType,
                    syncMlStatus);
        }
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyDisplayHtml End retVal = %b", retVal);
        return retVal;
    }

    /**
     * With no callback the result is only logged, which is what happens once releaseDmcObject has
     * run.
     */
    private void dmcNotifyEndMailProvisioning(boolean result) {
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyEndMailProvisioning Start result = %b",
                result);
        if (mParent == null) {
            CustomLog.DbgLog(CLASSNAME,
                    "dmcNotifyEndMailProvisioning mParent is null");
        } else {
            mParent.dmcNotifyEndMailProvisioning(result);
        }
        CustomLog.DbgLog(CLASSNAME, "dmcNotifyEndMailProvisioning End");
    }

    /**
     * Runs the command with mProviResult; a null result tree is reported to the caller as failure.
     */
    private TreeBase executeReceivedCommand(MoOperate operate) {
        CustomLog.DbgLog(CLASSNAME, "executeReceivedCommand");
        CustomLog.InfLog(CLASSNAME, "0306003");
        TreeBase moCommandResult = operate.execute(mProviResult);
        CustomLog.InfLog(CLASSNAME, "0306004");
        if (moCommandResult == null) {
            CustomLog.WngLog(CLASSNAME,
                    "executeReceivedCommand SyncML MoOperate Execute error");
            return null;
        }

        CustomLog.DbgLog(CLASSNAME, "executeReceivedCommand End");
        return moCommandResult;
    }

    /**
     * Returns the next session ID as uppercase hex and persists it, or returns null if it cannot
     * be written. The stored value is read as hex and incremented, wrapping from FFFF or above to
     * 1: "1A" becomes "1B", "FFFE" becomes "FFFF" and "FFFF" becomes "1". A missing file, an empty
     * or non-hex line, or a negative value such as "-5" falls into the catch block, which picks a
     * random value instead.
     */
    private String getNextSessionID() {
        int oldSessionID = 0;
        FileInputStream strInStream = null;
        BufferedReader strBuf = null;
        try {
            strInStream = mContext.openFileInput(SESSION_ID_DATA_FILE);
            strBuf = new BufferedReader(new InputStreamReader(strInStream));
            String str = strBuf.readLine();
            oldSessionID = Integer.parseInt(str, 16);

            if (oldSessionID >= 0x0000FFFF) {
                oldSessionID = 0x00000001;
            } else if (oldSessionID >= 0) {
                oldSessionID += 0x00000001;
            } else {
                throw new Exception();
            }
        } catch (Exception ex) {
            // No usable stored ID: pick a random one seeded from the current time and free memory
            long nanoTime = 0L;
            try {
                // Packs the clock into decimal digits in the form YYYYMMDDhhmmss and adds the
                // available memory to make the seed. If any step throws, the seed is zeroed and an
                // unseeded Random is used.
                Calendar calendar = Calendar.getInstance();
                nanoTime += calendar.get(Calendar.YEAR) * 10000000000L;
                nanoTime += (calendar.get(Calendar.MONTH) + 1) * 100000000;
                nanoTime += calendar.get(Calendar.DAY_OF_MONTH) * 1000000;
                nanoTime += calendar.get(Calendar.HOUR_OF_DAY) * 10000;
                nanoTime += calendar.get(Calendar.MINUTE) * 100;
                nanoTime += calendar.get(Calendar.SECOND);

                ActivityManager actManager = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                nanoTime += memInfo.availMem;
            } catch (Exception e) {
                nanoTime = 0L;
            }
            Random random;
            if (nanoTime != 0L) {
                random = new Random(nanoTime);
            } else {
                random = new Random();
            }
            // nextInt(0xFFFF) yields 0 to 0xFFFE, so the ID is 1 to 0xFFFF and never 0.
            oldSessionID = random.nextInt(0x0000FFFF) + 1;
        } finally {
            if (strBuf != null) {
                try {
                    strBuf.close();
                } catch (IOException e) {
                    CustomLog.WngLog(CLASSNAME,
                            "getNextSessionID error : %s",
                            e.getLocalizedMessage());
                }
            }
        }

        // %X gives uppercase hex without padding (255 becomes FF); this same text is stored and
        // placed in SessionID.
        String nextSessionID = String.format("%X", oldSessionID);

        BufferedWriter strOut = null;
        try {
            // MODE_PRIVATE overwrites the file, so it holds only the latest ID. A write failure
            // returns null, which makes startMailProvisioning abort.
            FileOutputStream strOutStream = mContext.openFileOutput(
                    SESSION_ID_DATA_FILE, Context.MODE_PRIVATE);
            strOut = new BufferedWriter(new OutputStreamWriter(strOutStream));
            strOut.write(nextSessionID);
            strOut.flush();
        } catch (FileNotFoundException e) {
            CustomLog.WngLog(CLASSNAME, "getNextSessionID error : %s",
                    e.getLocalizedMessage());
            return null;
        } catch (IOException e) {
            CustomLog.WngLog(CLASSNAME, "getNextSessionID error : %s",
                    e.getLocalizedMessage());
            return null;
        } finally {
            if (strOut != null) {
                try {
                    strOut.close();
                } catch (IOException e) {
                    CustomLog.WngLog(CLASSNAME,
                            "getNextSessionID error : %s",
                            e.getLocalizedMessage());
                }
            }
        }
        return nextSessionID;
    }

    /**
     * Handles one HTTP 200 reply end to end and returns an MpLocalResultCode for onConnectResult.
     * It parses the reply, authenticates the header to get the client's header status, requires
     * the server's header status to be good and matches statuses to the commands sent. It then
     * executes the received command, acts on its serverResult, shows any display HTML, and builds
     * and posts the next package. SUCCESS_WITH_SERVER_RESULT tells the caller that this reply
     * already carried a server result.
     */
    private int processWhenResultSuccess(String responseBody) {
        CustomLog.InfLog(CLASSNAME, "0306001");
        CustomLog.DbgLog(CLASSNAME, "processWhenResultSuccess Start");

        TreeSyncMl destinationSyncMl = createReceivedSyncMlTree(responseBody);
        if (destinationSyncMl == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess createReceivedSyncMlTree error");
            return MpLocalResultCode.EXCEPTION;
        }

        TreeSyncMl statusSyncMl = authSyncHdr(mSentTreeSyncMl, destinationSyncMl);
        if (statusSyncMl == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess SyncHdr authentication error");
            return MpLocalResultCode.EXCEPTION;
        }

        // The Status read here must reference CmdRef 0, the header, before its Data is treated as
        // the server's verdict on the client's header.
        String syncHdrStatus = destinationSyncMl.getText(SyncMlPath.STATUS_CMD_REF);
        if (syncHdrStatus == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess SyncHdr status error");
            return MpLocalResultCode.EXCEPTION;
        }
        if (!syncHdrStatus.equals(SYNCHDR_COMMAND_REF_VALUE)) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess illegal SyncHdr status error");
            return MpLocalResultCode.EXCEPTION;
        }

        String syncMlStatusStr = destinationSyncMl
                .getText(SyncMlPath.STATUS_DATA);
        if (syncMlStatusStr == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess SyncHdr authentication error");
            return MpLocalResultCode.EXCEPTION;
        }

        // On a bad status, MailProviExecNative.dpd runs before the mapped code is returned. If
        // that call fails, the code becomes EXCEPTION and the generic page is shown instead of the
        // specific one.
        int localResultCode = checkSyncMlStatus(syncMlStatusStr);
        if (localResultCode != MpLocalResultCode.SUCCESS) {
            CustomLog.WngLog(CLASSNAME,
                            "processWhenResultSuccess SyncMLStatus error ret = %d",
                            localResultCode);
            if (!MailProviExecNative.dpd(this, 2)) {
                CustomLog.WngLog(CLASSNAME, "processWhenResultSuccess dpd error");
                return MpLocalResultCode.EXCEPTION;
            }
            return localResultCode;
        }

        // Statuses in the reply must correspond to the commands in the package last sent.
        if (!destinationSyncMl.matchingCommandAndStatus(mSentTreeSyncMl)) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess Comand and Status Matching error");
            return MpLocalResultCode.EXCEPTION;
        }

        MoOperate operate = destinationSyncMl.createMoOperate();
        if (operate == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess createMoOperate error");
            return MpLocalResultCode.EXCEPTION;
        }

        TreeBase moCommandResult = executeReceivedCommand(operate);
        if (moCommandResult == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess executeReceivedCommand failed");
            return MpLocalResultCode.EXCEPTION;
        }

        // The command result must contain a Result node; serverResult is optional and appears only
        // in some replies.
        if ( moCommandResult.getText(MoCommandResultPath.RESULT) == null ) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess Mo Execute Result Acquisition error");
            return MpLocalResultCode.EXCEPTION;
        }
        String dataStr = null;
        boolean includeServerResult = false;
        dataStr = moCommandResult.getText(MoCommandResultPath.SERVER_RESULT_DATA);
        if (dataStr != null) {
            includeServerResult = true;
            CustomLog.VerLog(CLASSNAME,
                    "processWhenResultSuccess MoOperateResult/serverResult/Data = %s", dataStr);
            // Only the exact text 200 counts as success; any other value, such as 500, clears the
            // flag.
            mProviSuccessFlag = dataStr.equals(ServerResultCode.SUCCESS);
        }

        // Success that arrives while awaiting the provisioning result is recorded as the complete
        // state before replying, and a failure to record it aborts the session. Success arriving
        // in RECEIVING_PROV_DATA records nothing here.
        if (mProviSuccessFlag) {
            if (mProviProcessStatus == ProviProcessStatus.RECEIVING_PROV_RESULT) {
                if ( !SecurityAccess.getInstance().setProviState(PROVI_STATE_COMPLETE)) {
                    CustomLog.WngLog(CLASSNAME,
                        "processWhenResultSuccess setProviState error");
                    return MpLocalResultCode.EXCEPTION;
                }
            }
        } else {
            // A failed server result also runs dpd. A reply without any serverResult skips it,
            // even when the flag is false.
            if (includeServerResult) {
                if (!MailProviExecNative.dpd(this, 2)) {
                    CustomLog.WngLog(CLASSNAME, "processWhenResultSuccess dpd error");
                    return MpLocalResultCode.EXCEPTION;
                }
            }
        }

        // Display HTML goes to the callback with type 0. If the callback declines, the session
        // stops without sending the next package.
        dataStr = moCommandResult.getCdataSection(MoCommandResultPath.DISPLAY_DATA);
        if (dataStr != null) {
            CustomLog.VerLog(CLASSNAME, "DisplayData = %s", dataStr);
            if (!dmcNotifyDisplayHtml(dataStr, 0, null)) {
                CustomLog.DbgLog(CLASSNAME,
                        "processWhenResultSuccess dmcNotifyDisplayHtml abort end");
                return MpLocalResultCode.CALLBACK_NOT_CONTINUE;
            }
        }

        TreeSyncMl nextPackageSyncMl = createNextPackageSyncMl(
                destinationSyncMl, statusSyncMl, operate);
        if (nextPackageSyncMl == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess Create NextPackage error");
            return MpLocalResultCode.EXCEPTION;
        }

        // Saved before sending so that the next reply is checked against this package's header and
        // commands.
        mSentTreeSyncMl = nextPackageSyncMl;

        String nextPackageStr = nextPackageSyncMl
                .toString();
        CustomLog.InfLog(CLASSNAME, "0306002");

        if (mStationUrl == null) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess Station URL null error");
            return MpLocalResultCode.EXCEPTION;
        }

        Uri myUri = Uri.parse(mStationUrl);

        // mRequestListener is non-null here because onConnectResult, the only caller, returns
        // early when it is null.
        if (!mRequestListener.sendHttpRequest(DmcService.RequestType.POST,
                nextPackageStr, myUri)) {
            CustomLog.WngLog(CLASSNAME,
                    "processWhenResultSuccess send Http request error");
            return MpLocalResultCode.EXCEPTION;
        }

        int retValue = MpLocalResultCode.SUCCESS;
        if (includeServerResult) {
            retValue = MpLocalResultCode.SUCCESS_WITH_SERVER_RESULT;
        }
        CustomLog.DbgLog(CLASSNAME,
                "processWhenResultSuccess End ResultCode = %d", retValue);
        return retValue;
    }

    /**
     * Drops the callback, context and session trees and erases the MO information held by
     * DmcService. After this, notifications to the callback are only logged.
     */
    private void releaseDmcObject() {
        CustomLog.DbgLog(CLASSNAME, "releaseDmcObject Start");
        mParent = null;
        mContext = null;
        mSentTreeSyncMl = null;
        mStationUrl = null;
        mSyncHdrTemplate = null;
        DmcService.eraseMoInformation();
        CustomLog.DbgLog(CLASSNAME, "releaseDmcObject End");
    }

    /**
     * Cancel path with no end callback. Because disconnectServer nulls mRequestListener, any reply
     * still in flight is ignored by onConnectResult.
     */
    synchronized void cancelMailProvisioning() {
        CustomLog.DbgLog(CLASSNAME, "cancelMailProvisioning Start");
        abortMailProvi();
        CustomLog.DbgLog(CLASSNAME, "cancelMailProvisioning End");
    }

    /**
     * Single entry point for every HTTP reply, serialized with start and cancel through
     * synchronized. It stops silently after a cancel and closes the session in ENDING. Otherwise
     * it routes the connection and SyncML results either to the next state or to an error page
     * followed by failure teardown.
     */
    @Override
    public synchronized void onConnectResult(int result, String responseBody, int httpCode,
            String provStatusCode, String baseUrl) {
        CustomLog.DbgLog(CLASSNAME, "onConnectResult Start");
        int retValue = MpLocalResultCode.EXCEPTION;
        CustomLog.VerLog(CLASSNAME,
                "resultValue = %d, httpCode = %d, statusCode = %s",
                result, httpCode, provStatusCode);

        if (mRequestListener == null) {
            CustomLog.DbgLog(CLASSNAME, "onConnectResult cancel process");
            return;
        }

        // In ENDING the reply is not examined; the session ends with whatever mProviSuccessFlag
        // the last server result left.
        if (mProviProcessStatus == ProviProcessStatus.ENDING) {
            CustomLog.DbgLog(CLASSNAME, "onConnectResult ProviProcessStatus ENDING");
            dmcNotifyEndMailProvisioning(mProviSuccessFlag);
            abortMailProvi();
            return;
        }

        switch (result) {
            case ConstDef.ActionResultValue.SUCCESS:
                int connectResult = checkConnectResult(httpCode,
                        provStatusCode);
                switch (connectResult) {
                    case ConnectResultCode.RESULT_SUCCESS:
                        CustomLog.DbgLog(CLASSNAME,
                                        "onConnectResult SyncML parsing start");
                        // A 200 reply with no body cannot be parsed, so it is treated as a generic
                        // failure.
                        if (responseBody == null) {
                            CustomLog.DbgLog(CLASSNAME,
                                            "onConnectResult response body null");
                            displayGenericException();
                            abortMailProviWithCallback();
                            return;
                        }

                        retValue = processWhenResultSuccess(responseBody);
                        switch (retValue) {
                            case MpLocalResultCode.SUCCESS:
                            case MpLocalResultCode.SUCCESS_WITH_SERVER_RESULT:
                                break;
                            case MpLocalResultCode.EZ_UNJOINED_ERROR:
                                dmcNotifyDisplayHtml(null,
                                        DmcService.LocalHtmlDataType.EZ_UNJOINED_EXCEPTION, null);
                                abortMailProviWithCallback();
                                return;
                            case MpLocalResultCode.SERVER_RUNTIME_ERROR:
                                dmcNotifyDisplayHtml(null,
                                        DmcService.LocalHtmlDataType.SERVER_EXCEPTION,
                                        mSyncMlStatus);
                                abortMailProviWithCallback();
                                return;
                            case MpLocalResultCode.UNEXPECTED_SYNC_ML_STATUS_ERROR:
                                dmcNotifyDisplayHtml(null,
                                        DmcService.LocalHtmlDataType.UNEXPECTED_EXCEPTION,
                                        mSyncMlStatus);
                                abortMailProviWithCallback();
                                return;
                            case MpLocalResultCode.EXCEPTION:
                                displayGenericException();
                                abortMailProviWithCallback();
                                return;
                            // The callback has already declined to continue, so it is not notified
                            // again.
                            case MpLocalResultCode.CALLBACK_NOT_CONTINUE:
                                abortMailProvi();
                                return;
                            // Unknown codes return without any teardown, leaving the connection
                            // and references in place.
                            default:
                                CustomLog.WngLog(CLASSNAME,
                                        "onConnectResult illegal MpLocalResultCode");
                                CustomLog.VerLog(CLASSNAME,
                                        "onConnectResult illegal MpLocalResultCode = %d", retValue);
                                return;
                        }
                        // The state advances only after a reply has been fully answered. From
                        // RECEIVING_PROV_DATA, a reply that already carried a serverResult jumps
                        // to ENDING; otherwise one more round is expected. For example, a data
                        // reply without a result leads to RECEIVING_PROV_RESULT, the next reply
                        // leads to ENDING, and the reply after that ends the session.
                        switch (mProviProcessStatus) {
                            case ProviProcessStatus.RECEIVING_PROV_DATA:
                                if (retValue != MpLocalResultCode.SUCCESS_WITH_SERVER_RESULT) {
                                    mProviProcessStatus = ProviProcessStatus.RECEIVING_PROV_RESULT;
                                } else {
                                    mProviProcessStatus = ProviProcessStatus.ENDING;
                                }
                                break;
                            case ProviProcessStatus.RECEIVING_PROV_RESULT:
                                mProviProcessStatus = ProviProcessStatus.ENDING;
                                break;
                            default:
                                CustomLog.WngLog(CLASSNAME,
                                        "onConnectResult illegal ProviProcessStatus ");
                                CustomLog.VerLog(CLASSNAME,
                                        "onConnectResult illegal ProviProcessStatus = %d", mProviProcessStatus);
                                break;
                        }
                        break;
                    case ConnectResultCode.RESULT_STATION_PLAN_STOP:
                        dmcNotifyDisplayHtml(null,
                                DmcService.LocalHtmlDataType.STATION_PLAN_STOP, null);
                        abortMailProviWithCallback();
                        break;
                    case ConnectResultCode.RESULT_STATION_CONGESTION:
                        dmcNotifyDisplayHtml(null,
                                DmcService.LocalHtmlDataType.STATION_CONGESTION, null);
                        abortMailProviWithCallback();
                        break;
                    // Non-200 HTTP codes, and a 503 without a known status, show the server page
                    // with the HTTP code as the status text; for example, 404 shows "404".
                    case ConnectResultCode.RESULT_LOCAL_HTML_VIEW:
                        dmcNotifyDisplayHtml(null,
                                DmcService.LocalHtmlDataType.SERVER_EXCEPTION,
                                String.valueOf(httpCode));
                        abortMailProviWithCallback();
                        break;
                    default:
                        CustomLog.WngLog(CLASSNAME,
                                "onConnectResult not support response code");
                        displayGenericException();
                        abortMailProviWithCallback();
                        break;
                }
                break;
            // Transport failure before any HTTP response was received.
            case ConstDef.ActionResultValue.CONNECT_ERROR:
                CustomLog.DbgLog(CLASSNAME,
                        "onConnectResult result connect error");
                dmcNotifyDisplayHtml(null, DmcService.LocalHtmlDataType.CONNECT_EXCEPTION,
                        null);
                abortMailProviWithCallback();
                return;
            default:
                CustomLog.WngLog(CLASSNAME, "onConnectResult result error");
                dmcNotifyDisplayHtml(null,
                        DmcService.LocalHtmlDataType.EXCEPTION, null);
                abortMailProviWithCallback();
                return;
        }
        CustomLog.DbgLog(CLASSNAME, "onConnectResult End");
    }

    /**
     * Asks the listener to create a server connector that reports back to this object. The first
     * POST is not sent here but later, from onConnectStart2.
     */
    void onConnectStart() {
        CustomLog.DbgLog(CLASSNAME, "onConnectStart Start");
        if (mRequestListener == null) {
            CustomLog.DbgLog(CLASSNAME, "onRouteSettingResult cancel process");
            return;
        }
        boolean result = mRequestListener.createServerConnector(this);
        if (result != true) {
            CustomLog.DbgLog(CLASSNAME,
                    "onRouteSettingResult sendHttpRequest error ");
            displayGenericException();
            abortMailProviWithCallback();
            return;
        }
        CustomLog.DbgLog(CLASSNAME, "onConnectStart End");
    }

    /**
     * Continues once the connector step reports. On success it posts the first request with no
     * body to the station URL and enters RECEIVING_PROV_DATA, so the first reply is checked for
     * credentials.
     */
    void onConnectStart2(boolean result) {
        if (mRequestListener == null) {
            CustomLog.DbgLog(CLASSNAME, "onRouteSettingResult cancel process");
            return;
        }

        if (result != true) {
            displayGenericException();
            abortMailProviWithCallback();
            return;
        }

        // mStationUrl still holds the station URI read at start; RespURI values replace it only
        // after the first reply.
        Uri myUri = Uri.parse(mStationUrl);
        result = mRequestListener.sendHttpRequest(DmcService.RequestType.POST,
                null, myUri);
        if (result != true) {
            CustomLog.DbgLog(CLASSNAME,
                    "onRouteSettingResult sendHttpRequest error ");
            displayGenericException();
            abortMailProviWithCallback();
            return;
        }

        // Set only after the send has been accepted; a failed send leaves STARTING and tears the
        // session down.
        mProviProcessStatus = ProviProcessStatus.RECEIVING_PROV_DATA;
    }

    /**
     * Every route-setting result is handled as a failure. CONNECT_ERROR shows the connect page and
     * anything else shows the generic one, and both end with a false end callback.
     */
    @Override
    public synchronized void onRouteSettingResult(int result) {
        CustomLog.DbgLog(CLASSNAME, "onRouteSettingResult Start");
        CustomLog.VerLog(CLASSNAME,
                "onRouteSettingResult Start resultValue = %d", result);

        if (result == ConstDef.ActionResultValue.CONNECT_ERROR) {
            CustomLog.DbgLog(CLASSNAME,
                    "onRouteSettingResult can not result name resultion");
            dmcNotifyDisplayHtml(null, DmcService.LocalHtmlDataType.CONNECT_EXCEPTION,
                    null);
        } else {
            CustomLog.DbgLog(CLASSNAME,
                    "onRouteSettingResult can not write table");
            displayGenericException();
        }
        abortMailProviWithCallback();
        CustomLog.DbgLog(CLASSNAME, "onRouteSettingResult End");
    }

    /**
     * Validates the arguments, records them, loads the station URI and a fresh session ID,
     * registers for routing results and starts the connector step. It returns true once the
     * connector step has been reached, even if that step then failed and tore the session down.
     */
    synchronized boolean startMailProvisioning(DmcCallback callbackObject, RequestListener requestObject,
            int proviType) {
        CustomLog.DbgLog(CLASSNAME, "startMailProvisioning Start proviType = %d",
                proviType);
        if (callbackObject == null) {
            CustomLog.WngLog(CLASSNAME,
                    "startMailProvisioning dmcCallback is null");
            abortMailProvi();
            return false;
        }

        if (requestObject == null) {
            CustomLog.WngLog(CLASSNAME,
                    "startMailProvisioning requestListener is null");
            abortMailProvi();
            return false;
        }

        if ((proviType != INIT_PROVI) && (proviType != RE_PROVI)) {
            CustomLog.WngLog(CLASSNAME,
                    "startMailProvisioning Illegal proviType");
            abortMailProvi();
            return false;
        }
        mProviType = proviType;
        mParent = callbackObject;
        mRequestListener = requestObject;
        // Each start begins in STARTING, and onConnectStart2 moves on once the first request is
        // sent.
        mProviProcessStatus = ProviProcessStatus.STARTING;

        mStationUrl = SecurityAccess.getInstance().getStationUri();
        if ((mStationUrl == null) || (mStationUrl.length() == 0))
        {
            CustomLog.WngLog(CLASSNAME,
                    "startMailProvisioning error : getStationUri failed");
            abortMailProvi();
            return false;
        }

        // A null ID means the session file could not be written, and the start aborts.
        mSessionID = getNextSessionID();
        if (mSessionID == null) {
            CustomLog.WngLog(CLASSNAME,
                    "startMailProvisioning error : getNextSessionID failed");
            abortMailProvi();
            return false;
        }
        // Registered before the connector is requested, so that route-setting results reach
        // onRouteSettingResult.
        mRequestListener.setRoutingResultCB(this);
        onConnectStart();
        CustomLog.DbgLog(CLASSNAME, "startMailProvisioning End");
        return true;
    }

    /**
     * Only processWhenResultSuccess and onConnectResult use these codes; onConnectResult chooses
     * the error page and teardown from them.
     */
    private static final class MpLocalResultCode {
        // result codes of processWhenResultSuccess()
        private static final int SUCCESS = 0;
        private static final int SUCCESS_WITH_SERVER_RESULT = 1;
        private static final int EXCEPTION = 2;
        private static final int CALLBACK_NOT_CONTINUE = 3;
        private static final int EZ_UNJOINED_ERROR = 4;
        private static final int SERVER_RUNTIME_ERROR = 5;
        private static final int UNEXPECTED_SYNC_ML_STATUS_ERROR = 6;
    }

    /**
     * Paths into the result tree returned by MoOperate.execute.
     */
    private static final class MoCommandResultPath {
        private static final String DISPLAY_DATA                        = "MoCommandResult/display/Data";
        private static final String RESULT                              = "MoCommandResult/Result";
        private static final String SERVER_RESULT_DATA                  = "MoCommandResult/serverResult/Data";
    }

    /**
     * Slash-separated element paths used with TreeSyncMl getText, replaceText and addText: header
     * paths sit under SyncHdr and status paths under SyncBody/Status.
     */
    private static final class SyncMlPath {
        private static final String VER_DTD                             = "SyncML/SyncHdr/VerDTD";
        private static final String VER_PROTO                           = "SyncML/SyncHdr/VerProto";
        private static final String SESSION_ID                          = "SyncML/SyncHdr/SessionID";
        private static final String MSG_ID                              = "SyncML/SyncHdr/MsgID";
        private static final String HDR_SOURCE_LOC_URI                  = "SyncML/SyncHdr/Source/LocURI";
        private static final String HDR_TARGET_LOC_URI                  = "SyncML/SyncHdr/Target/LocURI";
        private static final String CRED_DATA                           = "SyncML/SyncHdr/Cred/Data";
        private static final String MAX_DMMESSAGESIZE                   = "SyncML/SyncHdr/Meta/MaxMsgSize";
        private static final String STATUS_CMD_ID                       = "SyncML/SyncBody/Status/CmdID";
        private static final String STATUS_MSG_REF                      = "SyncML/SyncBody/Status/MsgRef";
        private static final String STATUS_CMD_REF                      = "SyncML/SyncBody/Status/CmdRef";
        private static final String STATUS_CMD                          = "SyncML/SyncBody/Status/Cmd";
        private static final String STATUS_TARGET_REF                   = "SyncML/SyncBody/Status/TargetRef";
        private static final String STATUS_SOURCE_REF                   = "SyncML/SyncBody/Status/SourceRef";
        private static final String STATUS_DATA                         = "SyncML/SyncBody/Status/Data";
        private static final String FINAL                               = "SyncML/SyncBody/Final";
        /**
         * The address where the server wants the next package posted; it replaces mStationUrl.
         */
        private static final String RESP_URI                       = "SyncML/SyncHdr/RespURI";
    }

    private static final class SyncMlTag {
        private static final String SYNC_HDR      = "SyncHdr";
        private static final String SYNC_BODY     = "SyncBody";
    }

    /**
     * Compared as text with the serverResult Data of a command result.
     */
    private static final class ServerResultCode {
        private static final String SUCCESS = "200";
    }

    /**
     * SyncML status codes read from the server's header status; checkSyncMlStatus maps each to a
     * local result code.
     */
    private static final class SyncMlStatus {
        private static final int SUCCESS = 200;
        private static final int SUCCESS_SYNC_HDR = 212;
        private static final int NO_CRED_NODE_ERROR = 407;
        private static final int PACKAGE_ORDER_ERROR = 400;
        private static final int STATION_RUNTIME_ERROR = 500;
        private static final int USER_AUTH_ERROR = 401;
    }

    /**
     * Session states in the order they are entered; ENDING means the next reply closes the
     * session.
     */
    private static final class ProviProcessStatus {
        private static final int STARTING = 0;
        private static final int RECEIVING_PROV_DATA = 1;
        private static final int RECEIVING_PROV_RESULT = 2;
        private static final int ENDING = 3;
    }

    /**
     * Numeric provisioning status that accompanies HTTP 503. Values other than 21 and 22,
     * including DEFAULT, lead to the local HTML view.
     */
    private static final class ProvStatusCode {
        private static final int DEFAULT = 0;
        private static final int STATION_PLAN_STOP = 21;
        private static final int STATION_CONGESTION = 22;
    }

    /**
     * Outcomes of checkConnectResult that onConnectResult switches on.
     */
    private static final class ConnectResultCode {
        private static final int RESULT_SUCCESS = 0;
        private static final int RESULT_ERROR = 1;
        private static final int RESULT_LOCAL_HTML_VIEW = 2;
        private static final int RESULT_STATION_PLAN_STOP = 3;
        private static final int RESULT_STATION_CONGESTION = 4;
    }

    /**
     * PRESET_ERROR is the initial value of mProviType.
     */
    private static final class PresetResultCode {
        private static final int PRESET_INIT = 0;
        private static final int PRESET_EXIST = 1;
        private static final int PRESET_ERROR = -1;
    }
}
