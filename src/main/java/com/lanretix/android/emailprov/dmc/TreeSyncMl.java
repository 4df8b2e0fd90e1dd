/*
 * Wraps a SyncML document whose root is SyncML and works on the command elements inside its
 * SyncBody. createMoOperate passes the Atomic, Sequence, Alert, Delete, Add, Replace and Get
 * elements of the body into a new MoOperate. createResultStatus walks such an MoOperate and
 * appends one Status per command except Get to this tree's body. matchingCommandAndStatus reads
 * this tree as a reply and checks that each expected command has a successful Status. mMessageID
 * and mCommandID are shared state, set by createResultStatus and advanced during its recursive
 * walk.
 */
package com.lanretix.android.emailprov.dmc;

import com.lanretix.android.emailprov.common.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TreeSyncMl extends TreeBase {

    private final String CLASSNAME = TreeSyncMl.class.getSimpleName();

    /**
     * Status Data value that counts as success in matchingCommandAndStatus; any other text leaves
     * the command unmatched.
     */
    private static final String EXECUTE_SUCCESS = "200"; // syncml execute success

    /**
     * Flat record used on both sides of the match: for commands mGenericData holds the command
     * element name, and for Status entries it holds the Status Data text.
     */
    private class Leaf {
        int mMsgIdNo;
        int mCmdIdNo;
        String mGenericData;

        Leaf(int msgIdNo, int cmdIdNo, String genericData) {
            mMsgIdNo = msgIdNo;
            mCmdIdNo = cmdIdNo;
            mGenericData = genericData;
        }
    }

    /**
     * Set by createResultStatus. mMessageID goes into every MsgRef, and mCommandID is the next
     * Status CmdID, incremented once per appended Status across all nesting levels.
     */
    private int mMessageID = 0; // message id
    private int mCommandID = 0; // command id

    private final static class SyncMlTag {
        private static final String SYNCML = "SyncML";
        private static final String SYNCBODY = "SyncBody";
    }

    private final static class MoOperateName {
        private static final String CMDID = "CmdID";
        private static final String RESULT = "Result";
    }

    private static final class StatusName {
        private static final String CMDID = "CmdID";
        private static final String MSGREF = "MsgRef";
        private static final String CMDREF= "CmdRef";
        private static final String CMD = "Cmd";
        private static final String DATA = "Data";
        private static final String STATUS = "Status";
    }

    private final static class SyncMlCommand {
        private static final String ALERT = "Alert";
        private static final String GET = "Get";
        private static final String ATOMIC = "Atomic";
        private static final String SEQUENCE = "Sequence";
        private static final String REPLACE = "Replace";
        private static final String ADD = "Add";
        private static final String DELETE = "Delete";
    }


    /**
     * Path of the message id text, read relative to the alert message's root element.
     */
    private static final String PATH_MSG_ID = "SyncHdr/MsgID";

    /**
     * Registers SyncML as the root tag with TreeBase.
     */
    TreeSyncMl() throws InstantiationException {
        super(SyncMlTag.SYNCML);
        CustomLog.DbgLog(CLASSNAME, "Constructor Start-End");
    }

    /**
     * @param moOperate
     * @param statusNode
     * @brief append status node
     */
    private void appendStatus(final Node moOperate, Node statusNode) {

        NodeList commandList = moOperate.getChildNodes();

        // Walks the element children in document order and appends each Status directly under
        // statusNode, so the statuses of nested commands end up as flat siblings, not nested ones.
        for (int nodeCnt = 0; nodeCnt < commandList.getLength(); nodeCnt++) {
            if (!isElementNode(commandList.item(nodeCnt))) {
                continue;
            }

            // For the six non-Get commands, a Status takes the current mCommandID as its CmdID,
            // mMessageID as MsgRef, the command's own CmdID as CmdRef, its element name as Cmd and
            // its Result text as Data.
            if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ATOMIC)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.SEQUENCE)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ALERT)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.DELETE)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ADD)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.REPLACE)) {

                Node appendNode = appendEmptyNode(statusNode, StatusName.STATUS);

                addText(appendNode, StatusName.CMDID, String.valueOf(mCommandID));
                mCommandID++;
                addText(appendNode, StatusName.MSGREF, String.valueOf(mMessageID));
                addText(appendNode, StatusName.CMDREF,
                        getText(commandList.item(nodeCnt), StatusName.CMDID));
                addText(appendNode, StatusName.CMD, commandList.item(nodeCnt).getNodeName());
                addText(appendNode, StatusName.DATA,
                        getText(commandList.item(nodeCnt), MoOperateName.RESULT));

                // A container's own Status is written before recursion, so numbering is
                // depth-first pre-order. Example: starting at 2, Atomic (CmdID 3) holding Replace
                // (CmdID 4), followed by Add (CmdID 5), gives Status CmdIDs 2, 3 and 4 with
                // CmdRefs 3, 4 and 5.
                if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ATOMIC)
                        || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.SEQUENCE)) {
                    appendStatus(commandList.item(nodeCnt), statusNode);
                }
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.GET)) {
                // no status is appended for Get
            }
        }
    }

    /**
     * Collects one Leaf per Atomic, Sequence, Alert, Delete, Add or Replace element and recurses
     * into Atomic and Sequence after adding the container itself, in the same pre-order
     * appendStatus uses. Returns false at the first missing or non-numeric CmdID or non-numeric
     * msgId; leaves added before the failure stay in cmdlist.
     */
    private boolean createCommandList(List<Leaf> cmdlist, final Node moOperate, final String msgId) {

        String cmd = null;
        NodeList commandList = moOperate.getChildNodes();

        for (int nodeCnt = 0; nodeCnt < commandList.getLength(); nodeCnt++) {
            if (!isElementNode(commandList.item(nodeCnt))) {
                continue;
            }


            if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ATOMIC)) {
                cmd = SyncMlCommand.ATOMIC;
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.SEQUENCE)) {
                cmd = SyncMlCommand.SEQUENCE;
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ALERT)) {
                cmd = SyncMlCommand.ALERT;
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.DELETE)) {
                cmd = SyncMlCommand.DELETE;
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ADD)) {
                cmd = SyncMlCommand.ADD;
            } else if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.REPLACE)) {
                cmd = SyncMlCommand.REPLACE;
            } else {
                // Get and other elements produce no Leaf, matching appendStatus, which writes no
                // Status for Get.
                continue;
            }

            String commandId = getText(commandList.item(nodeCnt), MoOperateName.CMDID);
            if (null == commandId) {
                CustomLog.WngLog(CLASSNAME, "createCommandList error : not found text");
                CustomLog.VerLog(CLASSNAME, "createCommandList error : not found CmdID text");
                return false;
            }

            int cmdId;
            try {
                cmdId = Integer.parseInt(commandId);
            } catch (NumberFormatException e) {
                CustomLog.WngLog(CLASSNAME, "createCommandList error : illegal charcter");
                CustomLog.VerLog(CLASSNAME, "createCommandList error : illegal charcter cmdId");
                return false;
            }

            // msgId is parsed inside the loop, so a bad or null msgId is only detected when at
            // least one command element exists; Integer.parseInt also rejects null with
            // NumberFormatException. Example: msgId "1" and CmdID "4" give Leaf(1, 4, name).
            int msgIdNo;
            try {
                msgIdNo = Integer.parseInt(msgId);
            } catch (NumberFormatException e) {
                CustomLog.WngLog(CLASSNAME, "createCommandList error : illegal charcter");
                CustomLog.VerLog(CLASSNAME, "createCommandList error : illegal charcter msgId");
                return false;
            }

            cmdlist.add(new Leaf(msgIdNo, cmdId, cmd));

            if (cmd.equals(SyncMlCommand.ATOMIC) || cmd.equals(SyncMlCommand.SEQUENCE)) {
                // A failure inside a container aborts the whole walk.
                if (false == createCommandList(cmdlist, commandList.item(nodeCnt), msgId)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @return create MO operation or null
     * @brief create MO operation
     */
    MoOperate createMoOperate() {

        CustomLog.DbgLog(CLASSNAME, "createMoOperate Start");

        // document is not created
        if (null == mDocument) {
            CustomLog.WngLog(CLASSNAME, "createMoOperate error : Document not Created");
            return null;
        }

        MoOperate operate;

        try {
            // A new MoOperate is built on each call; its construction failures are logged and
            // turned into null.
            operate = new MoOperate();
        } catch (IllegalArgumentException e) {
            CustomLog.WngLog(CLASSNAME, "createMoOperate error : %s", e.getLocalizedMessage());
            return null;
        } catch (InstantiationException e) {
            CustomLog.WngLog(CLASSNAME, "createMoOperate error : %s", e.getLocalizedMessage());
            return null;
        }

        // Commands are taken only from the direct children of SyncBody under this tree's root; a
        // document without SyncBody yields null.
        Node body = getTargetNode(getRootNode(), SyncMlTag.SYNCBODY);
        if (null == body) {
            CustomLog.WngLog(CLASSNAME, "createMoOperate error : body is null");
            return null;
        }

        NodeList commandList = body.getChildNodes();

        for (int nodeCnt = 0; nodeCnt < commandList.getLength(); nodeCnt++) {
            if (!isElementNode(commandList.item(nodeCnt))) {
                continue;
            }

            // Unlike appendStatus, Get is included here. Each matching element is passed with the
            // new MoOperate's root to copyNodesOtherDocument in document order; the first failed
            // copy discards the operate and returns null.
            if (commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ATOMIC)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.SEQUENCE)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ALERT)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.DELETE)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.ADD)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.REPLACE)
                    || commandList.item(nodeCnt).getNodeName().equals(SyncMlCommand.GET)) {

                if (!copyNodesOtherDocument(commandList.item(nodeCnt), operate.getRootNode())) {
                    CustomLog.WngLog(CLASSNAME, "createMoOperate error : copyNodes failed");
                    return null;
                }
            }

        }

        CustomLog.DbgLog(CLASSNAME, "createMoOperate End");
        return operate;
    }

    /**
     * @param moOperate
     * @param generic
     * @brief create status to Generic Alert
     */
    void createResultStatus(final MoOperate moOperate, final int generic) {

        CustomLog.DbgLog(CLASSNAME, "createResultStatus Start");

        // document has not been created
        if (null == mDocument) {
            CustomLog.WngLog(CLASSNAME, "createResultStatus error : Document not Created");
            return;
        }

        // MO operation is null
        if (null == moOperate) {
            CustomLog.WngLog(CLASSNAME, "createResultStatus error : moOperate is null");
            return;
        }

        // message id is minus
        if (0 > generic) {
            CustomLog.WngLog(CLASSNAME, "createResultStatus error : moOperate is minus");
            return;
        }

        // Resets the shared counters on each call, so a second call restarts Status CmdIDs at 2
        // instead of continuing from the last value.
        mMessageID = generic;
        mCommandID = 2; // result report command id

        // The statuses for the whole MoOperate tree go into this one body node.
        Node body = getTargetNodeAutoGenerate(getRootNode(), SyncMlTag.SYNCBODY);

        appendStatus(moOperate.getRootNode(), body);

        CustomLog.DbgLog(CLASSNAME, "createResultStatus End");
    }

    /**
     * @param alertCon
     * @return true : every MO operate finished / false : all MO operate unfinished
     * @brief check status and command
     */
    boolean matchingCommandAndStatus(final TreeSyncMl alertCon) {

        CustomLog.DbgLog(CLASSNAME, "matchingCommandAndStatus Start");

        // document has not been created
        if (null == mDocument) {
            CustomLog.WngLog(CLASSNAME, "matchingCommandAndStatus error : Document not Created");
            return false;
        }

        // This tree is the reply being checked; its SyncBody must exist.
        Node bodyResultMsg = getTargetNode(getRootNode(), SyncMlTag.SYNCBODY);
        if (null == bodyResultMsg) {
            CustomLog.WngLog(CLASSNAME, "matchingCommandAndStatus error : bodySyncMl is null");
            return false;
        }

        Node bodySyncMl = null; // <SyncBody> node
        String msgId = null; // message ID

        // With an alert message, the expected commands come from its SyncBody and the message id
        // from SyncHdr/MsgID under its root; a missing body returns false.
        if (null != alertCon) {
            Node rootSyncMl = alertCon.getRootNode(); // <SyncML> node

            bodySyncMl = alertCon.getTargetNode(rootSyncMl, SyncMlTag.SYNCBODY);
            if (null == bodySyncMl) {
                CustomLog.WngLog(CLASSNAME,
                        "matchingCommandAndStatus error : bodySyncMl is null");
                return false;
            }

            msgId = alertCon.getText(rootSyncMl, PATH_MSG_ID);
        }

        List<Leaf> cmdList = new ArrayList<Leaf>();
        boolean isAlert = false;

        // Without an alert message the expected list is fixed: message 1, commands 1, 2 and 3.
        // Here isAlert only holds the createCommandList result and is reset before the status
        // scan.
        if (null != alertCon) {
            isAlert = createCommandList(cmdList, bodySyncMl, msgId);
            if (false == isAlert) {
                CustomLog.WngLog(CLASSNAME,
                        "matchingCommandAndStatus error : createCommandList falied");
                return false;
            }
        } else {
            // normal
            for (int nodeCnt = 1; nodeCnt <= 3; nodeCnt++) {
                cmdList.add(new Leaf(1, nodeCnt, null));
            }
        }

        List<Leaf> statusList = new ArrayList<Leaf>();

        NodeList nodeList = bodyResultMsg.getChildNodes();

        // From here isAlert records whether a Status with CmdRef 0 was seen.
        isAlert = false; // true : process alert / false : normal

        for (int nodeCnt = 0; nodeCnt < nodeList.getLength(); nodeCnt++) {
            if (!isElementNode(nodeList.item(nodeCnt))) {
                continue;
            }

            // Each Status must carry a numeric CmdRef; a Status without one fails the whole check.
            if (nodeList.item(nodeCnt).getNodeName().equals(StatusName.STATUS)) {
                String cmdRef = getText(nodeList.item(nodeCnt), StatusName.CMDREF);
                if (null == cmdRef) {
                    CustomLog.WngLog(CLASSNAME, "matchingCommandAndStatus error : not found text");
                    CustomLog.VerLog(CLASSNAME,
                            "matchingCommandAndStatus error : not found CmdID text");
                    return false;
                }

                int cmdRefNo;
                try {
                    cmdRefNo = Integer.parseInt(cmdRef);
                } catch (NumberFormatException e) {
                    CustomLog.WngLog(CLASSNAME,
                            "matchingCommandAndStatus error : illegal charcter");
                    CustomLog.VerLog(CLASSNAME,
                            "matchingCommandAndStatus error : illegal charcter cmdRef");
                    return false;
                }

                // CmdRef 0 refers to the SyncML header. Such a Status sets the flag but is not
                // added to statusList, so it plays no part in the count check. Every other Status
                // also needs a numeric MsgRef and a Data text.
                if (0 == cmdRefNo) {
                    isAlert = true;
                } else {
                    String msgRef = getText(nodeList.item(nodeCnt), StatusName.MSGREF);
                    if (null == msgRef) {
                        CustomLog.WngLog(CLASSNAME,
                                "matchingCommandAndStatus error : not found text");
                        CustomLog.VerLog(CLASSNAME,
                                "matchingCommandAndStatus error : not found MsgID text");
                        return false;
                    }

                    int msgRefNo;
                    try {
                        msgRefNo = Integer.parseInt(msgRef);
                    } catch (NumberFormatException e) {
                        CustomLog.WngLog(CLASSNAME,
                                "matchingCommandAndStatus error : illegal charcter");
                        CustomLog.VerLog(CLASSNAME,
                                "matchingCommandAndStatus error : illegal charcter msgRef");
                        return false;
                    }

                    String generic = getText(nodeList.item(nodeCnt), StatusName.DATA);
                    if (null == generic) {
                        return false;
                    }

                    statusList.add(new Leaf(msgRefNo, cmdRefNo, generic));
                }
            }
        }
        // check alert
        if (!isAlert) {
            return false;
        }

        // The counts must match exactly, so one extra or missing Status fails. Example: three
        // expected commands and four non-header statuses return false.
        if (cmdList.size() != statusList.size()) {
            return false;
        }

        // Stays true when cmdList is empty, so an empty expected list with a header Status and no
        // other Status returns true.
        boolean existCommand = true;

        // Each expected command needs some Status with the same message id, the same command id
        // and Data equal to 200; the first command without one stops the loop, and the method
        // returns false. Example: expected (1,1), (1,2), (1,3) with statuses (1,1,200), (1,2,500),
        // (1,3,200) fails at (1,2).
        for (int listCnt = 0; listCnt < cmdList.size(); listCnt++) {
            Leaf targetCommand = cmdList.get(listCnt);
            existCommand = false;

            for (int leafCnt = 0; leafCnt < statusList.size(); leafCnt++) {
                Leaf grobalStatus = statusList.get(leafCnt);
                if (targetCommand.mMsgIdNo != grobalStatus.mMsgIdNo) {
                    continue;
                }

                if (targetCommand.mCmdIdNo != grobalStatus.mCmdIdNo) {
                    continue;
                }

                // command execute result is error
                if (!grobalStatus.mGenericData.equals(EXECUTE_SUCCESS)) {
                    continue;
                }

                existCommand = true;
                break;
            }

            if (!existCommand) {
                break;
            }
        }

        CustomLog.DbgLog(CLASSNAME, "matchingCommandAndStatus End return %b", existCommand);
        return existCommand;
    }
}
