/*
 * Runs the management-object commands of the parsed request document held by this TreeBase and
 * builds a separate result tree for the caller. execute looks up the MoInformation, creates a
 * fresh result tree, and then hands the root to executeChildCommand, which sends each Atomic,
 * Sequence, Alert, Delete, Add, Replace or Get element to its handler. Atomic and Sequence loop
 * back into executeChildCommand, while Add, Delete, Replace and Get pass each Item to a per-item
 * handler that resolves Target/LocURI through mMoInfo. Each command handler writes a Result code
 * into its own node of the request document, and replaceResultErrorCodes can overwrite all of them
 * with failure codes afterwards. mMoInfo and mTreeResult are set only while execute runs, so the
 * handlers depend on being reached from execute.
 */
package com.lanretix.android.emailprov.dmc;

import com.lanretix.android.emailprov.common.CustomLog;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * MO操作.<br>
 *     MO操作要求XMLを解析した結果に応じて
 *     処理を実施する.<br>
 */
class MoOperate extends TreeBase {

    /** <Data> */
    private static final String DATA = "Data";

    /** <Meta/Format> */
    private static final String FORMAT = "Meta/Format";

    /** <Meta> */
    private static final String META = "Meta";

    /** パス区切り */
    private static final String SEPARATOR = "/";

    /** CLASS NAME */
    private final String CLASSNAME = MoOperate.class.getSimpleName();


    /** MO情報 */
    private MoInformation mMoInfo = null;

    /** MO操作結果 */
    TreeBase mTreeResult = null;
    
    /** IMSI */
    String mImsi = null;

    /** UIM書き込みバッチ指定 */
    boolean mUimBatchWriteFlag = false;

    /**
     * <pre>
     * コンストラクタ.<br>
     */
    MoOperate() throws InstantiationException {
        // The fixed name goes to TreeBase, and any InstantiationException it throws reaches the
        // caller unchanged, so no half-built instance is returned.
        super("MoOperate");

        CustomLog.DbgLog(CLASSNAME, "Constructor Start-End");
    }

    /**
     * <pre>
     * 子要素のMO操作.<br>
     * 
     * 子要素のAtomic,Sequence,Alert,Delete,Add,Replace,Getをそれぞれ実行する.<br>
     */
    private boolean executeChildCommand(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeChildCommand Start");

        // Starting at true means a parent with no recognised command children counts as success,
        // so an empty request root returns true.
        boolean bRet = true;
        NodeList nodLstChild = nodParent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            // DOM child lists also hold whitespace text and comment nodes, and these are skipped
            // so that only element tags are dispatched.
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            // Tags other than the seven command names fall through every branch below and are
            // ignored; they do not change bRet.
            String tagName = nodLstChild.item(iRow).getNodeName();

            if (tagName.equals(MoCommand.ATOMIC)) {
                // The handler call sits on the left of && so that it always runs, even after an
                // earlier failure. With bRet first, short-circuiting would skip every later
                // command. Example: with children Add (fails) and Get (succeeds), both run, both
                // record Result codes, and bRet ends as false.
                bRet = executeCommandForAtomic(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.SEQUENCE)) {
                bRet = executeCommandForSequence(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.ALERT)) {
                bRet = executeCommandForAlert(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.DELETE)) {
                bRet = executeCommandForDelete(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.ADD)) {
                bRet = executeCommandForAdd(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.REPLACE)) {
                bRet = executeCommandForReplace(nodLstChild.item(iRow)) && bRet;
            } else if (tagName.equals(MoCommand.GET)) {
                bRet = executeCommandForGet(nodLstChild.item(iRow)) && bRet;
            }
        }

        CustomLog.DbgLog(CLASSNAME, "executeChildCommand End");
        return bRet;
    }

    /**
     * <pre>
     * MO操作（Add）.<br>
     * Addコマンドの実行.<br>
     * 
     * SyncMLの<Add>コマンドの各<Item>を処理する.
     * <Item>が無い場合は失敗とする.
     */
    private boolean executeCommandForAdd(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForAdd Start");

        // bRet first acts as a flag for whether any Item was found, and bSuccess collects the Item
        // outcomes; the two are merged after the loop.
        boolean bRet = false;
        boolean bSuccess = true;
        NodeList nodLstChild = nodParent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            if (nodLstChild.item(iRow).getNodeName().equals(MoOperateTag.ITEM)) {
                // The Item is processed before && bSuccess so that every Item runs even after one
                // has failed.
                bSuccess = executeItemForAdd(nodLstChild.item(iRow)) && bSuccess;
                bRet = true;
            }
        }
        // Only when at least one Item was seen does the collected outcome become the result.
        // Example: no Items gives false, and so a failure code; three Items with one failing also
        // give false; three successes give true.
        if (bRet) {
            bRet = bSuccess;
        }

        /* 結果ツリーに追加 */
        addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.ADD));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForAdd End");

        return bRet;
    }

    /**
     * <pre>
     * MO操作（Alert）.<br>
     * 
     * SyncMLの<Alert>コマンドは常に成功として結果を記録する.
     */
    private boolean executeCommandForAlert(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForAlert Start");

        // No Item or target is examined, so an Alert always records the success code and never
        // causes the overall result to fail.
        boolean bRet = true;

        /* 結果ツリーに追加 */
        addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.ALERT));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForAlert End");
        return bRet;
    }

    /**
     * <pre>
     * MO操作（Atomic）.<br>
     * Atomicコマンドの実行.<br>
     * 
     * SyncMLの<Atomic>コマンドを実行する.
     * コマンドを一つも含まないものは不正とみなす.
     */
    private boolean executeCommandForAtomic(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForAtomic Start");

        // Before running any child, the Atomic element is checked for at least one command child,
        // which makes an empty Atomic invalid.
        NodeList nodLstChild = nodParent.getChildNodes();
        int iCount = 0;

        boolean bRet = false;

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            /* 正しい構造かチェック */
            if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ATOMIC)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.SEQUENCE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.ALERT)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.DELETE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.ADD)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.REPLACE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.GET)) {
                // Because of the break, iCount can only be 0 or 1, so the test below means "at
                // least one command child exists". Other, unknown children are still allowed.
                iCount++;
                break;
            }
        }
        if (iCount == 1) {
            // executeChildCommand walks every child again and runs each command, so nested Atomic
            // or Sequence blocks are handled by mutual recursion. The block succeeds only if every
            // child command succeeds.
            bRet = executeChildCommand(nodParent);

            /* 結果ツリーに追加 */
            addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.ATOMIC));

            CustomLog.DbgLog(CLASSNAME, "executeCommandForAtomic End return %b", bRet);

            return bRet;
        }
        // When no command child is present, nothing is run and the Atomic failure code is recorded
        // directly.
        addText(nodParent, ResultCommand.RESULT, getResultCode(false, MoCommand.ATOMIC));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForAtomic End return false");
        bRet = false;

        return bRet;
    }

    /**
     * <pre>
     * MO操作（Delete）.<br>
     * Deleteコマンドの実行.<br>
     * 
     * SyncMLの<Delete>コマンドの各<Item>を処理する.<br>
     * <Item>が無い場合は失敗とする.<br>
     */
    private boolean executeCommandForDelete(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForDelete Start");

        // Delete follows the same Item-count pattern as Add: no Items, or any failing Item, gives
        // false and the Delete failure code.
        boolean bRet = false;
        boolean bSuccess = true;
        NodeList nodLstChild = nodParent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            if (nodLstChild.item(iRow).getNodeName().equals(MoOperateTag.ITEM)) {
                // Running the Item before && bSuccess keeps the remaining Items running after a
                // failure.
                bSuccess = executeItemForDelete(nodLstChild.item(iRow)) && bSuccess;
                bRet = true;
            }
        }
        if (bRet) {
            bRet = bSuccess;
        }

        /* 結果ツリーに追加 */
        addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.DELETE));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForDelete End");
        return bRet;
    }

    /**
     * <pre>
     * MO操作（Get）.<br>
     * Getコマンドの実行.<br>
     * 
     * SyncMLの<Get>コマンドの各<Item>を処理する.
     * 結果ツリーには常に成功の結果コードを記録し、戻り値は<Item>の処理結果とする.
     */
    private boolean executeCommandForGet(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForGet Start");

        // Unlike the other Item commands, the value returned here and the recorded Result code can
        // disagree.
        boolean bRet = false;
        boolean bSuccess = true;
        NodeList nodLstChild = nodParent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            if (nodLstChild.item(iRow).getNodeName().equals(MoOperateTag.ITEM)) {
                bSuccess = executeItemForGet(nodLstChild.item(iRow)) && bSuccess;
                bRet = true;
            }
        }
        // The return value still reflects the Items: no Items, or any failed Item, gives false.
        // That makes the parent and execute fail, even though the success code is written just
        // below. If partial success is disabled, replaceResultErrorCodes later overwrites that
        // code with the Get failure code.
        if (bRet) {
            bRet = bSuccess;
        }

        /* 結果ツリーに追加（結果コードは常に成功） */
        addText(nodParent, ResultCommand.RESULT, getResultCode(true, MoCommand.GET));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForGet End");
        return bRet;
    }

    /**
     * <pre>
     * MO操作（Replace）.<br>
     * 
     * SyncMLの<Replace>コマンドの各<Item>を処理する.
     * <Item>が無い場合は失敗とする.
     */
    private boolean executeCommandForReplace(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForReplace Start");

        // Replace uses the same pattern as Add and Delete: at least one Item must exist and all
        // Items must succeed.
        boolean bRet = false;
        boolean bSuccess = true;
        NodeList nodLstChild = nodParent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            if (nodLstChild.item(iRow).getNodeName().equals(MoOperateTag.ITEM)) {
                // The Item handler runs before && bSuccess so that one failure does not skip later
                // Items.
                bSuccess = executeItemForReplace(nodLstChild.item(iRow)) && bSuccess;
                bRet = true;
            }
        }
        if (bRet) {
            bRet = bSuccess;
        }

        /* 結果ツリーに追加 */
        addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.REPLACE));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForReplace End");

        return bRet;
    }

    /**
     * <pre>
     * MO操作（Sequence）.<br>
     * Sequenceコマンドの実行.<br>
     * 
     * SyncMLの<Sequence>コマンドを実行する.
     * コマンドを一つも含まないものは不正とみなす.
     */
    private boolean executeCommandForSequence(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeCommandForSequence Start");

        // Sequence performs the same structural check as Atomic and differs only in the failure
        // code it records.
        NodeList nodLstChild = nodParent.getChildNodes();
        int iCount = 0;

        boolean bRet = false;

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            /* 正しい構造かチェック */
            if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ATOMIC)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.SEQUENCE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.ALERT)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.DELETE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.ADD)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.REPLACE)
                    || nodLstChild.item(iRow).getNodeName().equals(MoCommand.GET)) {
                // The break limits iCount to 0 or 1, so any single command child makes the
                // Sequence valid.
                iCount++;
                break;
            }
        }
        if (iCount == 1) {
            // Each child command runs in document order through executeChildCommand, and the
            // Sequence fails if any of them fails.
            bRet = executeChildCommand(nodParent);

            /* 結果ツリーに追加 */
            addText(nodParent, ResultCommand.RESULT, getResultCode(bRet, MoCommand.SEQUENCE));

            CustomLog.DbgLog(CLASSNAME, "executeCommandForSequence End return %b", bRet);
            return bRet;
        }
        // A Sequence with no command child is not executed and records its failure code.
        addText(nodParent, ResultCommand.RESULT, getResultCode(false, MoCommand.SEQUENCE));

        CustomLog.DbgLog(CLASSNAME, "executeCommandForSequence End return false");
        bRet = false;

        return bRet;
    }

    /**
     * <pre>
     * <Item>コマンド（Add）の実行処理.<br>
     *
     * TARGETがserverResultの場合は結果ツリーに<Data>の内容を追加する.
     * TARGETがdisplayの場合は結果ツリーに<Meta>と<Data>の内容を追加する.
     * TARGETがuim/sftbox/sysptyの場合はAccessUriと<Data>が取得できることを確認する.
     * TARGETがnoneの場合は何もしない.
     */
    private boolean executeItemForAdd(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeItemForAdd Start");

        /* Target取得 */
        final String TARGETURI = getText(nodParent, MoOperatePath.TARGET_LOC_URI);
        // An Item without a readable Target/LocURI text fails at once, and nothing is added to the
        // result tree.
        if (TARGETURI == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : getText failed.");
            return false;
        }

        /* MO情報から該当する項目を取得する */
        Node nodTarget = mMoInfo.getTargetNodeFromMo(TARGETURI);
        // The target URI is resolved against the MO information; a URI with no matching MO node
        // fails this Item.
        if (nodTarget == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : getTargetNodeFromMo failed.");
            return false;
        }
        /* サーバ操作可否判定 */
        if (!mMoInfo.isEnableCommand(nodTarget, MoCommand.ADD)) {
            // The MO node itself decides whether Add is allowed on it, and a refused target fails
            // the Item before its device is looked at.
            CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : disabled command .");
            return false;
        }

        /* デバイス取得 */
        final String DEVICE = mMoInfo.getDevice(nodTarget);
        // The device string of the MO node selects the branch below; a node with no device fails.
        if (DEVICE == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : getDevice failed.");
            return false;
        }

        // Devices are compared with case-sensitive equals against the Device constants, so any
        // other spelling ends in the unknown-device failure at the end.
        if (DEVICE.equals(Device.NONE)) {
            /* 何もしない */
            CustomLog.DbgLog(CLASSNAME, "executeItemForAdd NOP. device is none.");
            return true;

        } else if (DEVICE.equals(Device.SERVERRESULT)) {
            /* serverResultである場合 <Data>の内容をそのままツリーに追加する */
            Node nodeBase = mTreeResult
                    .addEmptyNode(mTreeResult.getRootNode(), Device.SERVERRESULT);
            // The request's Data subtree is copied into a new serverResult node under the result
            // tree root. addEmptyNode is called once per Item, so each such Item gets its own base
            // node.
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.DATA), nodeBase);
            return true;
            
        } else if (DEVICE.equals(Device.DISPLAY)) {
            /* displayの場合 <Meta>と<Data>の内容をそのままツリーに追加する */
            Node nodeBase = mTreeResult.addEmptyNode(mTreeResult.getRootNode(), Device.DISPLAY);
            // Meta is copied before Data, so in the display node the copied Meta content comes
            // first.
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.META), nodeBase);
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.DATA), nodeBase);
            return true;

        } else if (DEVICE.equals(Device.UIM) || DEVICE.equals(Device.SAFETYBOX)
                || DEVICE.equals(Device.SYSTEMPROP)) {
            /* ACCESSURI取得 */
            final String ACCESSURI = mMoInfo.getAccessUri(nodTarget);
            // For uim, sftbox and syspty, success requires a non-null access URI from the MO node
            // and a non-null Data text in the Item. No result-tree content is produced for these
            // devices.
            if (ACCESSURI == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : getAccessUri failed.");
                return false;
            }

            /* <Item/Data>取得 */
            final String DATA = getText(nodParent, MoOperate.DATA);
            // getText on the Item returns null when there is no Data, which fails the Item; an
            // empty Data text is still non-null and passes.
            if (DATA == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : getText failed.");
                return false;
            }

            CustomLog.DbgLog(CLASSNAME, "executeItemForAdd End");
            return true;
        }
        // Reached only when the device matches none of the six known values.
        CustomLog.WngLog(CLASSNAME, "executeItemForAdd error : unknown device.");
        return false;
    }


    /**
     * <pre>
     * <Item>コマンド（Delete）の実行処理.<br>
     *
     * Target/LocURIに該当するMOのノードを取得し、再帰処理に渡す.
     */
    private boolean executeItemForDelete(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeItemForDelete Start");

        /* Target取得 */
        final String TARGETURI = getText(nodParent, MoOperatePath.TARGET_LOC_URI);
        // Delete resolves its target the same way as Add but does not check permission here; the
        // check happens at each leaf in executeResursiveItemForDelete.
        if (TARGETURI == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForDelete error : getText failed.");
            return false;
        }

        /* MO情報から該当する項目を取得する */
        Node nodTarget = mMoInfo.getTargetNodeFromMo(TARGETURI);
        // An unknown URI fails the Item without recursing.
        if (nodTarget == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForDelete error : getTargetNodeFromMo failed.");
            return false;
        }

        /* 再帰処理に投げる */
        boolean ret = executeResursiveItemForDelete(nodTarget);

        // The Item succeeds only if every leaf under the target passes its own permission and
        // device checks.
        CustomLog.DbgLog(CLASSNAME, "executeItemForDelete End");
        return ret;
    }

    /**
     * <pre>
     * <Item>コマンド（Get）の実行処理.<br>
     *
     * uim/sftbox/sysptyの場合はAccessUriとFormatが取得できることを確認する.
     * display/serverResult/noneの場合は何もしない.
     */
    private boolean executeItemForGet(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeItemForGet Start");

        /* Target取得 */
        final String TARGETURI = getText(nodParent, MoOperatePath.TARGET_LOC_URI);
        // Get resolves its target and checks permission in the same order as Add and Replace.
        if (TARGETURI == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForGet error : getText failed.");
            return false;
        }

        /* MO情報から該当する項目を取得する */
        Node nodTarget = mMoInfo.getTargetNodeFromMo(TARGETURI);
        if (nodTarget == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForGet error : getTargetNodeFromMo failed.");
            return false;
        }

        /* サーバ操作可否判定 */
        if (!mMoInfo.isEnableCommand(nodTarget, MoCommand.GET)) {
            // A target that refuses Get fails the Item, which gives a false return even though the
            // Get Result code is written as success.
            CustomLog.WngLog(CLASSNAME, "executeItemForGet error : disabled command .");
            return false;
        }

        /* デバイス取得 */
        final String DEVICE = mMoInfo.getDevice(nodTarget);
        if (DEVICE == null) {
            // This failure is logged at debug level rather than as a warning, unlike the other
            // handlers, but it still returns false.
            CustomLog.DbgLog(CLASSNAME, "executeItemForGet error : getDevice failed.");
            return false;
        }

        // none, serverResult and display do nothing and fall through to the true return at the
        // end.
        if (DEVICE.equals(Device.NONE)) {
            /* 何もしない */
            CustomLog.DbgLog(CLASSNAME, "executeItemForGet NOP. device is none.");

        } else if (DEVICE.equals(Device.SERVERRESULT)) {
            /* 何もしない */
            CustomLog.DbgLog(CLASSNAME, "executeItemForGet NOP. device is serverResult.");

        } else if (DEVICE.equals(Device.DISPLAY)) {
            /* 何もしない */
            CustomLog.DbgLog(CLASSNAME, "executeItemForGet NOP. device is display.");

        } else {
            /* ACCESSURI取得 */
            final String ACCESSURI = mMoInfo.getAccessUri(nodTarget);
            // Every other device, including unknown ones, must first supply an access URI and a
            // Meta/Format text from the MO node. Only after that is the device name checked.
            if (ACCESSURI == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForGet error : getAccessUri failed.");
                return false;
            }

            /* FORMAT取得 */
            final String FORMAT = mMoInfo.getText(nodTarget, MoOperate.FORMAT);
            // FORMAT is read from the MO node nodTarget, not from the request Item, so a missing
            // format in the MO definition fails the Item.
            if (FORMAT == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForGet error : getText failed.");
                return false;
            }

            // An unknown device that passed both lookups is rejected here, so unknown devices
            // always end in false whichever check stops them.
            if (!DEVICE.equals(Device.UIM) && !DEVICE.equals(Device.SAFETYBOX) && !DEVICE.equals(Device.SYSTEMPROP)) {
                CustomLog.WngLog(CLASSNAME, "executeItemForGet error : unknown device.");
                return false;
            }
            CustomLog.DbgLog(CLASSNAME, "executeItemForGet End");

        }
        // The shared success exit for the three no-op devices and the validated uim, sftbox and
        // syspty devices.
        return true;
    }

    /**
     * <pre>
     * <Item>コマンド（Replace）の実行処理.<br>
     * 
     * TARGETがserverResultの場合は結果ツリーに<Data>の内容を追加する.
     * TARGETがdisplayの場合は結果ツリーに<Meta>と<Data>の内容を追加する.
     * TARGETがuim/sftbox/sysptyの場合はAccessUriと<Data>が取得できることを確認する.
     * TARGETがnoneの場合は何もしない.
     */
    private boolean executeItemForReplace(Node nodParent) {
        CustomLog.DbgLog(CLASSNAME, "executeItemForReplace Start");

        /* Target取得 */
        String strTargetUri = getText(nodParent, MoOperatePath.TARGET_LOC_URI);
        // Replace follows the same steps as executeItemForAdd, but checks the Replace permission
        // instead of the Add permission.
        if (strTargetUri == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : getText failed.");
            return false;
        }

        /* MO情報から該当する項目を取得する */
        Node nodTarget = mMoInfo.getTargetNodeFromMo(strTargetUri);
        if (nodTarget == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : getTargetNodeFromMo failed.");
            return false;
        }

        // The permission is checked before the device is read, so a refused target fails even if
        // its device is none.
        if (!mMoInfo.isEnableCommand(nodTarget, MoCommand.REPLACE)) {
            CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : disabled command .");
            return false;
        }

        /* デバイス取得 */
        String strDevice = mMoInfo.getDevice(nodTarget);
        if (strDevice == null) {
            CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : getDevice failed.");
            return false;
        }

        // A none device succeeds without touching the result tree.
        if (strDevice.equals(Device.NONE)) {
            /* 何もしない */
            CustomLog.DbgLog(CLASSNAME, "executeItemForReplace NOP. device is none.");
            return true;
            
        } else if (strDevice.equals(Device.SERVERRESULT)) {
            /* serverResultである場合 <Data>の内容をそのままツリーに追加する */
            Node nodeBase = mTreeResult
                    .addEmptyNode(mTreeResult.getRootNode(), Device.SERVERRESULT);
            // The Data subtree is copied under a new serverResult node, once for each Item that
            // targets such a device.
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.DATA), nodeBase);
            return true;
            
        } else if (strDevice.equals(Device.DISPLAY)) {
            /* displayの場合 <Meta>と<Data>の内容をそのままツリーに追加する */
            Node nodeBase = mTreeResult.addEmptyNode(mTreeResult.getRootNode(), Device.DISPLAY);
            // Meta is copied before Data into the display node, the same as for Add.
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.META), nodeBase);
            mTreeResult.copyNodesOtherDocument(getTargetNode(nodParent, MoOperate.DATA), nodeBase);
            return true;

        } else if (strDevice.equals(Device.UIM) || strDevice.equals(Device.SAFETYBOX)
                || strDevice.equals(Device.SYSTEMPROP)) {

            /* ACCESSURI取得 */
            final String ACCESSURI = mMoInfo.getAccessUri(nodTarget);
            // For uim, sftbox and syspty, both the access URI and the Item's Data text must be
            // non-null for success.
            if (ACCESSURI == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : getAccessUri failed.");
                return false;
            }

            /* <Item/Data>取得 */
            final String strChangeData = getText(nodParent, MoOperate.DATA);
            // A missing Data element fails the Item; an empty one does not.
            if (strChangeData == null) {
                CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : getText failed.");
                return false;
            }

            CustomLog.DbgLog(CLASSNAME, "executeItemForReplace End");
            return true;
        }

        // Any device string outside the six known values fails the Item.
        CustomLog.WngLog(CLASSNAME, "executeItemForReplace error : unknown device.");
        return false;
    }

    /**
     * <pre>
     * <Item>コマンド（Delete）の再帰処理.<br>
     * 
     *  子のNodeを持つ場合は子のみを再帰的に処理する.
     *  子のNodeを持たない場合は削除可否とデバイスを確認する.
     */
    private boolean executeResursiveItemForDelete(Node nodParent) {
        // Interior MO nodes are not checked themselves; only leaves, meaning nodes without Node
        // element children, are checked for permission and device.
        boolean bRet = true;
        NodeList nodLstChild = nodParent.getChildNodes();
        int iCount = 0;

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            // Each child Node is processed before && bRet so that all leaves are visited even
            // after a failure.
            if (nodLstChild.item(iRow).getNodeName().equals("Node")) {
                bRet = executeResursiveItemForDelete(nodLstChild.item(iRow)) && bRet;
                iCount++;
            }
        }
        // For an interior node, the result is the combined result of its children. Example: a
        // target with two leaf children, one allowing Delete and one refusing it, returns false,
        // and both leaves are still checked.
        if (iCount != 0) {
            /* 子要素が存在する場合はここでは処理しない */
            return bRet;
        }

        // A leaf must allow Delete itself; a refused leaf fails the whole Item through the &&
        // chain above.
        if (mMoInfo.isEnableCommand(nodParent, MoCommand.DELETE)) {
            /* デバイス取得 */
            final String DEVICE = mMoInfo.getDevice(nodParent);
            if (DEVICE == null) {
                CustomLog.WngLog(CLASSNAME, "deleteMoInfo error : getDevice failed.");
                return false;
            }

            // none, serverResult, display, uim and syspty leaves succeed without further work.
            if (DEVICE.equals(Device.NONE)) {
                /* 何もしない */
                CustomLog.DbgLog(CLASSNAME, "executeResursiveItemForDelete NOP. device is none.");
                bRet = true;
            } else if (DEVICE.equals(Device.SERVERRESULT)) {
                /* 何もしない */
                CustomLog.DbgLog(CLASSNAME, 
                        "executeResursiveItemForDelete NOP. device is serverResult.");
                bRet = true;
            } else if (DEVICE.equals(Device.DISPLAY)) {
                /* 何もしない */
                CustomLog.DbgLog(CLASSNAME, "executeResursiveItemForDelete NOP. device is display.");
                bRet = true;
            } else if (DEVICE.equals(Device.UIM)) {
                /* 何もしない */
                CustomLog.DbgLog(CLASSNAME, "executeResursiveItemForDelete NOP. device is uim.");
                bRet = true;
            } else if (DEVICE.equals(Device.SYSTEMPROP)) {
                /* 何もしない */
                CustomLog.DbgLog(CLASSNAME, 
                        "executeResursiveItemForDelete NOP. device is system property.");
                bRet = true;
            } else if (DEVICE.equals(Device.SAFETYBOX)) {

                /* ACCESSURI取得 */
                final String ACCESSURI = mMoInfo.getAccessUri(nodParent);
                // Only an sftbox leaf needs an access URI; without one, the leaf fails.
                if (ACCESSURI == null) {
                    CustomLog.WngLog(CLASSNAME, "deleteMoInfo error : getAccessUri failed.");
                    return false;
                }
                bRet = true;
            } else {
                // A leaf with an unrecognised device string fails.
                CustomLog.WngLog(CLASSNAME, "deleteMoInfo error : unknown device.");
                return false;
            }
        } else {
            CustomLog.WngLog(CLASSNAME, "deleteMoInfo error : disabled command .");
            return false;
        }

        return bRet;
    }

    /**
     * <pre>
     * 指定されたCommandのItemをTargetURIで検索する.<br>
     * 
     * Atomic/Sequenceのネスト構造がある場合は再帰で処理する.
     * 指定のCommandに当てはまり、かつ<Target/LocURI>が指定URIと一致する<Item>を返す.
     */
    private Node findTargetItemNode(Node nodPrent, String strCommandName, String strTargetUri) {
        // The search is depth-first in document order, and the first matching Item is returned.
        NodeList nodLstChild = nodPrent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (isElementNode(nodLstChild.item(iRow))) {
                // Atomic and Sequence are searched recursively. If nothing is found inside,
                // control falls through to the name check below, so they can also match when
                // strCommandName names them.
                if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ATOMIC)) {
                    /* Atomicのネスト構造を再帰検索 */
                    Node nodeRet = findTargetItemNode(nodLstChild.item(iRow), strCommandName,
                            strTargetUri);
                    if (nodeRet != null) {
                        /* 目的のノードを見つけたら返す */
                        return nodeRet;
                    }

                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.SEQUENCE)) {
                    /* Sequenceのネスト構造を再帰検索 */
                    Node nodeRet = findTargetItemNode(nodLstChild.item(iRow), strCommandName,
                            strTargetUri);
                    if (nodeRet != null) {
                        /* 目的のノードを見つけたら返す */
                        return nodeRet;
                    }

                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ALERT)) {
                    /* Alertは検索対象外 */
                    continue;
                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.DELETE)) {
                    /* 検索対象 */
                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ADD)) {
                    /* 検索対象 */
                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.REPLACE)) {
                    /* 検索対象 */
                } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.GET)) {
                    /* 検索対象 */
                } else {
                    /* その他のタグは検索対象外 */
                    continue;
                }
            }

            // Non-element children also reach this check, but their node names (such as #text)
            // never equal a command tag, so they never match.
            if (nodLstChild.item(iRow).getNodeName().equals(strCommandName)) {
                /* 指定コマンドが見つかったらItemを探す */
                NodeList nodLstItem = nodLstChild.item(iRow).getChildNodes();

                for (int iItem = 0; iItem < nodLstItem.getLength(); iItem++) {
                    if (!isElementNode(nodLstItem.item(iItem))) {
                        continue;
                    }

                    if (nodLstItem.item(iItem).getNodeName().equals(MoOperateTag.ITEM)) {
                        /* Targetを探す */
                        String strTarget =
                                getText(nodLstItem.item(iItem), MoOperatePath.TARGET_LOC_URI);
                        // Items without a Target/LocURI are skipped. The comparison is exact
                        // string equality with the requested URI.
                        if (strTarget != null) {
                            if (strTarget.equals(strTargetUri)) {
                                /* 目的のURIを見つけた */
                                return nodLstItem.item(iItem);
                            }
                        }
                    }
                }
            }
        }

        /* みつからなかった */
        return null;
    }

    /**
     * <pre>
     * 実行結果の結果コードを作成する.<br>
     * 
     * Command種別とresultから結果コードを返す.
     * 未知のCommandの場合は"999"を返す.
     */
    private String getResultCode(boolean result, String commandName) {
        CustomLog.DbgLog(CLASSNAME, "getErrorCode Start result = %b, command = %s ", result,
                commandName);

        // The result depends only on the command name and the success flag. A success gives "200"
        // for every known command.
        String strRet = null;

        // Failure codes differ by command: Atomic gives "507", Sequence and Alert give "500",
        // Delete, Add and Replace give "216", and Get gives "215". An unknown name gives "999"
        // whatever the flag is. Example: (false, "Delete") returns "216".
        if (commandName.equals(MoCommand.ATOMIC)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "507";
            }
        } else if (commandName.equals(MoCommand.SEQUENCE)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "500";
            }
        } else if (commandName.equals(MoCommand.ALERT)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "500";
            }
        } else if (commandName.equals(MoCommand.DELETE)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "216";
            }
        } else if (commandName.equals(MoCommand.ADD)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "216";
            }
        } else if (commandName.equals(MoCommand.REPLACE)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "216";
            }
        } else if (commandName.equals(MoCommand.GET)) {
            if (result) {
                /* 成功 */
                strRet = "200"; /* OK */
            } else {
                /* 失敗 */
                strRet = "215";
            }
        } else {
            /* 失敗 */
            /* コマンドが誤っている,または指定なし */
            strRet = "999";
        }

        // The returned code is logged only at verbose level, and the Start and End debug lines use
        // the name getErrorCode.
        CustomLog.DbgLog(CLASSNAME, "getErrorCode End");
        CustomLog.VerLog(CLASSNAME, "getErrorCode End return %s ", strRet);
        return strRet;
    }

    /**
     * <pre>
     * MO操作結果ツリーのResultタグを失敗のものに置き換える.<br>
     * 
     * Atomic,Sequence,Alert,Delete,Add,Replace,Get
     * に対して失敗のResult Codeを記録する.
     * Atomic,Sequenceは再帰的に子要素も置き換える.
     * Item及びNodeは何もしない.
     */
    private void replaceResultErrorCodes(Node nodPrent) {
        // The walk covers the same request tree that the command handlers wrote Result codes into,
        // so it runs after executeChildCommand.
        NodeList nodLstChild = nodPrent.getChildNodes();

        for (int iRow = 0; iRow < nodLstChild.getLength(); iRow++) {
            if (!isElementNode(nodLstChild.item(iRow))) {
                continue;
            }

            // These flags are reset for each child, so a tag that is not a command, such as an
            // Item, is left untouched.
            boolean bReplace = false;
            boolean bRecursive = false;
            String strCommand = null;

            if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ATOMIC)) {
                /* Atomic発見 */
                bReplace = true;
                bRecursive = true;
                strCommand = MoCommand.ATOMIC;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.SEQUENCE)) {
                /* Sequence発見 */
                bReplace = true;
                bRecursive = true;
                strCommand = MoCommand.SEQUENCE;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ALERT)) {
                /* Alert発見 */
                bReplace = true;
                strCommand = MoCommand.ALERT;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.DELETE)) {
                bReplace = true;
                strCommand = MoCommand.DELETE;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.ADD)) {
                bReplace = true;
                strCommand = MoCommand.ADD;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.REPLACE)) {
                bReplace = true;
                strCommand = MoCommand.REPLACE;
            } else if (nodLstChild.item(iRow).getNodeName().equals(MoCommand.GET)) {
                bReplace = true;
                strCommand = MoCommand.GET;
            }

            if (bReplace) {
                /* Resultタグの内容を置き換える */
                String strNewCode = getResultCode(false, strCommand);
                // Every command's Result is overwritten with its failure code, including commands
                // that succeeded. Example: a Get that recorded "200" becomes "215".
                replaceText(nodLstChild.item(iRow), ResultCommand.RESULT, strNewCode);
                // Only Atomic and Sequence are descended into, because only they hold nested
                // commands. Alert and the Item commands contain Items, which get no Result.
                if (bRecursive) {
                    replaceResultErrorCodes(nodLstChild.item(iRow));
                }
            }
        }
    }

    /**
     * <pre>
     * MO操作.<br>
     *
     * 要求XMLに記載されたコマンドの処理を行う.<br>
     * bEnableParialSuccessがfalseの場合は全体を失敗とする.<br>
     */
    TreeBase execute(boolean bEnableParialSuccess) {
        // Returns the new result tree, or null when the document, MO information or root node is
        // missing, or when the result tree cannot be created.
        CustomLog.DbgLog(CLASSNAME, "execute Start");
        boolean bResultWork;

        // mDocument comes from TreeBase and must already hold the parsed request before execute is
        // called.
        if (null == mDocument) {
            /* mDocument が存在しない場合はエラー */
            CustomLog.WngLog(CLASSNAME, "execute error : Document not Created");
            return null;
        }

        /* MO情報を取得する */
        mMoInfo = DmcService.getMoInformation();
        // mMoInfo must be set before any handler runs, because every Item handler dereferences it.
        if (mMoInfo == null) {
            CustomLog.WngLog(CLASSNAME, "execute error : getMoInformation failed.");
            return null;
        }

        /* 結果ツリーを作成する */
        TreeBase treeWork;
        try {
            // The result tree is kept both in a local variable and in the field. The handlers
            // write to the field, and the local copy survives the clearing of the field so it can
            // be returned.
            treeWork = new TreeBase(ResultCommand.RESULTROOT);
            mTreeResult = treeWork;
        } catch (IllegalArgumentException | InstantiationException e) {
            CustomLog.WngLog(CLASSNAME, "execute error : %s", e.getLocalizedMessage());
            return null;
        }

        // The root of the request document is the starting point for dispatch. A document without
        // a root is rejected before anything runs.
        Node nodWork = getRootNode();
        if (null == nodWork) {
            /* ルートノードが存在しない */
            CustomLog.WngLog(CLASSNAME, "execute error : have not root node.");
            return null;
        }

        /* XML解析結果に従い処理を実行する */
        bResultWork = executeChildCommand(nodWork);
        // When a command failed and bEnableParialSuccess is false, every Result code is replaced
        // with a failure code. With partial success allowed, each command keeps its own code.
        if (!bResultWork) {
            /* 部分成功が許可されていない場合は全体を失敗とする */
            if (!bEnableParialSuccess) {
                /* 全てのResultを失敗に置き換える */
                replaceResultErrorCodes(nodWork);
            }
        }

        /* 結果をまとめる */
        StringBuffer sbWork = new StringBuffer();
        // The overall outcome is written at MoCommandResult/Result as the text "true" or "false".
        // It records whether every command succeeded, not the partial-success setting.
        sbWork.append(ResultCommand.RESULTROOT);
        sbWork.append(MoOperate.SEPARATOR);
        sbWork.append(ResultCommand.RESULT);
        mTreeResult.addText(sbWork.toString(), bResultWork ? "true" : "false");

        /* 変数をクリア */
        mMoInfo = null;
        // Clearing the fields after use means a later call to a handler outside execute would find
        // them null.
        mTreeResult = null;
        mImsi = null;

        /* 操作結果ツリーをログ出力 */
        CustomLog.VerLog(CLASSNAME, "after execute %s", this.toMultiLineString());

        CustomLog.DbgLog(CLASSNAME, "execute End");

        // treeWork still refers to the result tree that was just cleared from the field, so the
        // caller gets the built tree.
        return treeWork;
    }


    /**
     * <pre>
     * コマンド、ターゲットURIに対応する検索対象のNodeを取得する.<br>
     * 
     * 指定されたコマンドでターゲットURIを持つItemのノードを返す.
     */
    Node findTargetItemNode(String strCommandName, String strTargetUri) {

        CustomLog.DbgLog(CLASSNAME, "findTargetItemNode Start");

        // All three inputs are checked before searching, and any missing one returns null instead
        // of throwing.
        if (null == mDocument) {
            /* mDocument が存在しない場合はエラー */
            CustomLog.WngLog(CLASSNAME, "findTargetItemNode error : Document not Created");
            return null;

        } else if (strCommandName == null) {
            /* ターゲットコマンドnullの場合はnull */
            CustomLog.WngLog(CLASSNAME, "findTargetItemNode error : command is null.");
            return null;

        } else if (strTargetUri == null) {
            /* ターゲットURIがnullの場合はnull */
            CustomLog.WngLog(CLASSNAME, "findTargetItemNode error : accessUri is null.");
            return null;
        }

        /* ルートノードから再帰で探す */
        Node nodRet = findTargetItemNode(getRootNode(), strCommandName, strTargetUri);

        // Returns null when no Item under the root matches both the command name and the URI.
        CustomLog.DbgLog(CLASSNAME, "findTargetItemNode end");
        return nodRet;
    }


    /**
     * <pre>
     * XML解析クラスのパス一覧.<br>
     *
     */
    private static final class MoOperatePath {
        /**
         * A path relative to an Item element, resolved by getText to the text of Target/LocURI.
         */
        private static final String TARGET_LOC_URI = "Target/LocURI";
    }


    /**
     * <pre>
     * XML解析クラスのタグ一覧.<br>
     *
     */
    private static final class MoOperateTag {
        /**
         * Element name that the Add, Delete, Replace and Get handlers look for among their
         * children.
         */
        private static final String ITEM = "Item";

    }


    /**
     * <pre>
     * Result用コマンド一覧.<br>
     *
     */
    private static final class ResultCommand {
        /** <MoCommandResult> */
        private static final String RESULTROOT = "MoCommandResult";

        /** <Result> */
        private static final String RESULT = "Result";

        /** <serverResult> */
        private static final String SERVERRESULT = "serverResult";
        
        /** <display> */
        private static final String DISPLAY = "display";

    }
    
    /**
     * <pre>
     * デバイス種別定数一覧.<br>
     *
     */
    private static final class Device {
        /**
         * These device strings are compared with case-sensitive equals against the value
         * MoInformation.getDevice returns for an MO node.
         */
        private static final String NONE = "none";
        private static final String SERVERRESULT = "serverResult";
        private static final String DISPLAY = "display";
        private static final String UIM = "uim";
        private static final String SAFETYBOX = "sftbox";
        private static final String SYSTEMPROP = "syspty";
    }


    /**
     * <pre>
     * コマンド判定用コマンド定数.<br>
     *
     */
    private static final class MoCommand {
        /**
         * Request element names compared with equals against DOM node names, so the match is
         * case-sensitive and ignores namespace prefixes.
         */
        private static final String ATOMIC = "Atomic";
        private static final String SEQUENCE = "Sequence";
        private static final String ALERT = "Alert";
        private static final String DELETE = "Delete";
        private static final String ADD = "Add";
        private static final String REPLACE = "Replace";
        private static final String GET = "Get";
    }
    
}
