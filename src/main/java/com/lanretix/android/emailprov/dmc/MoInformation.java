/*
 * Navigates a management-object tree held in the inherited mDocument, whose top element is MoTree.
 * getMoRootNode finds that top element, and getTargetNodeFromMo descends from it one path segment
 * at a time by matching child Node elements through the text of their Name child. getDevice,
 * getAccessUri and isEnableCommand then read DataSource values or CommandPermission entries below
 * a node found that way. The document must be loaded into mDocument before lookups give results;
 * the methods that check it return null or false while it is null.
 */
package com.lanretix.android.emailprov.dmc;

import com.lanretix.android.emailprov.common.CustomLog;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class MoInformation extends TreeBase {

    private final String CLASSNAME = MoInformation.class.getSimpleName();

    // data path of mobject
    private final static class MoAccessPath {
        private static final String DEVICE = "DataSource/Device";
        private static final String ACCESS_URI = "DataSource/AccessURI";
    }

    /**
     * Element names of the MO tree: ROOTNODE is handed to TreeBase and also matched by
     * getMoRootNode, NODE and NODENAME drive isEqualsNodeName, and CMD_PERMISSION holds the
     * allowed command elements.
     */
    private final static class MoInfoTag {
        private static final String ROOTNODE = "MoTree";
        private static final String NODE = "Node";
        private static final String NODENAME = "Name";
        private static final String CMD_PERMISSION = "CommandPermission";
    }

    /**
     * Registers MoTree as the root tag with TreeBase; an InstantiationException from the TreeBase
     * constructor reaches the caller.
     */
    MoInformation() throws InstantiationException {
        super(MoInfoTag.ROOTNODE);
        CustomLog.DbgLog(CLASSNAME, "Constructor Start-End");
    }

    /**
     * @return device
     * @brief get device from node in MO
     */
    String getDevice(final Node current) {
        CustomLog.VerLog(CLASSNAME, "getDevice Start");

        // document is not created
        if (null == mDocument) {
            CustomLog.WngLog(CLASSNAME, "getDevice error : Document not Created");
            return null;
        }

        // current is null
        if (null == current) {
            CustomLog.WngLog(CLASSNAME, "getDevice error : current is null");
            return null;
        }

        CustomLog.VerLog(CLASSNAME, "getDevice Start current = %s", current.getNodeName());

        // Resolves DataSource/Device below current. A missing element gives null, the same result
        // as a missing document or a null current, so callers can tell these causes apart only
        // through the log.
        Node node = getTargetNode(current, MoAccessPath.DEVICE);
        if (null == node) {
            CustomLog.WngLog(CLASSNAME, "getDevice Error : not exist device");
            CustomLog.VerLog(CLASSNAME, "getDevice Error : not exist %s", MoAccessPath.DEVICE);
            return null;
        }

        // The value comes from the node returned by getFirstTextNode; when that is null, for
        // example an element with no text, the method returns null.
        Node textNode = getFirstTextNode(node);
        if (null == textNode) {
            CustomLog.WngLog(CLASSNAME, "getDevice Error : not exist <Device> text");
            return null;
        }

        String device = textNode.getNodeValue();
        CustomLog.VerLog(CLASSNAME, "getDevice End return %s", device);

        return device;
    }

    /**
     * @return AccessURI
     * @brief get AccessURI from node in MO
     */
    String getAccessUri(final Node current) {
        CustomLog.VerLog(CLASSNAME, "getAccessUri Start");

        // document is not created
        if (null == mDocument) {
            CustomLog.WngLog(CLASSNAME, "getAccessUri error : Document not Created");
            return null;
        }

        // current is null
        if (null == current) {
            CustomLog.WngLog(CLASSNAME, "getAccessUri error : current is null");
            return null;
        }

        CustomLog.VerLog(CLASSNAME, "getAccessUri Start current = %s", current.getNodeName());

        // Same lookup pattern as getDevice, with DataSource/AccessURI as the relative path; each
        // failed step returns null.
        Node node = getTargetNode(current, MoAccessPath.ACCESS_URI);
        if (null == node) {
            CustomLog.WngLog(CLASSNAME, "getAccessUri Error : not exist access path");
            CustomLog.VerLog(CLASSNAME, "getAccessUri Error : not exist %s", MoAccessPath.ACCESS_URI);
            return null;
        }

        Node textNode = getFirstTextNode(node);
        if (null == textNode) {
            CustomLog.WngLog(CLASSNAME, "getAccessUri Error : not exist <AccessURI> text", false);
            return null;
        }

        String accessUri = textNode.getNodeValue();
        CustomLog.VerLog(CLASSNAME, "getAccessUri End return %s", accessUri);

        return accessUri;
    }

    /**
     * @return node of root
     * @brief get node of MO Root From Document
     */
    Node getMoRootNode() {
        CustomLog.DbgLog(CLASSNAME, "getMoRootNode Start");

        Node rootNode = null;

        // Only the document's direct children are searched, and the first element named MoTree
        // wins. A document whose top element has another name gives null, which
        // getTargetNodeFromMo(String) then passes on as a null base.
        NodeList nodeList = mDocument.getChildNodes();
        for (int nodeCnt = 0; nodeCnt < nodeList.getLength(); nodeCnt++) {
            if (isElementNode(nodeList.item(nodeCnt))
                    && nodeList.item(nodeCnt).getNodeName().equals(MoInfoTag.ROOTNODE)) {
                rootNode = nodeList.item(nodeCnt);
                break;
            }
        }

        if (null == rootNode) {
            CustomLog.DbgLog(CLASSNAME, "getMoRootNode error : not exist root node");
            return null;
        }

        CustomLog.DbgLog(CLASSNAME, "getMoRootNode End");
        CustomLog.VerLog(CLASSNAME, "getMoRootNode End : Return %s", rootNode.getNodeName());
        return rootNode;
    }

    /**
     * @param pathMo
     * @return node or null
     * @brief get target node from node in MO
     */
    Node getTargetNodeFromMo(final String pathMo) {
        CustomLog.VerLog(CLASSNAME, "getTargetNodeFromMo Start pathMo = %s", pathMo);

        // With no MO root the base is null and the two-argument overload returns null, so this
        // method returns null too.
        Node base = getMoRootNode(); // base node
        Node target = getTargetNodeFromMo(base, pathMo); // target node

        if (null == target) {
            CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : not exist target node");
            return null;
        }

        // The name is read only for the log line; the returned node is target itself.
        String name = getTargetNode(target, MoInfoTag.NODENAME).getNodeName();
        CustomLog.VerLog(CLASSNAME, "getTargetNodeFromMo End return %s", name);
        return target;
    }

    /**
     * @return node of MO
     * @brief get node according to pathMo
     */
    Node getTargetNodeFromMo(final Node base, final String pathMo) {
        CustomLog.VerLog(CLASSNAME, "getTargetNodeFromMo Start base, pathMo = %s", pathMo);

        // document hasn't been created
        if (null == mDocument) {
            CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : Document not Created");
            return null;
        }

        // pathMO is null
        if (null == pathMo) {
            CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : pathMo is null");
            return null;
        }

        // base is null
        if (null == base) {
            CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : base is null");
            return null;
        }

        // Each element of the array from parsePath is matched as one tree level; a null array ends
        // the lookup.
        String[] path = parsePath(pathMo); // parsed pathMO

        // parse failed
        if (null == path) {
            CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : parsePath failed");
            return null;
        }

        // Starts at base; if the array is empty the loop does not run and base itself is returned.
        Node trgtNode = base; // target node

        // For each segment, the first child Node element whose Name text equals the segment
        // becomes the new current node, and later siblings with the same Name are never reached.
        // Example: segments A then B from MoTree select MoTree's child Node with Name A, then that
        // node's child Node with Name B; if no child matches B the method returns null.
        for (int pathCnt = 0; pathCnt < path.length; pathCnt++) {
            NodeList nodeList = trgtNode.getChildNodes();

            boolean exists = false;

            for (int nodeCnt = 0; nodeCnt < nodeList.getLength(); nodeCnt++) {
                if (isEqualsNodeName(nodeList.item(nodeCnt), path[pathCnt])) {
                    trgtNode = nodeList.item(nodeCnt);
                    exists = true;
                    break;
                }
            }

            // does not exist node of path
            if (!exists) {
                CustomLog.DbgLog(CLASSNAME, "getTargetNodeFromMo error : not exist node");
                return null;
            }
        }

        String name = getTargetNode(trgtNode, MoInfoTag.NODENAME).getNodeName(); // node name
        CustomLog.VerLog(CLASSNAME, "getTargetNodeFromMo End return %s", name);
        return trgtNode;
    }

    /**
     * @param current
     * @param commandMo
     * @return true : supported command / false : not supported command
     * @brief check command about target node
     */
    boolean isEnableCommand(final Node current, final String commandMo) {
        CustomLog.VerLog(CLASSNAME, "isEnableCommand Start");

        // document has not been created
        if (null == mDocument) {
            CustomLog.DbgLog(CLASSNAME, "isEnableCommand error : Document not Created");
            return false;
        }

        // current is null
        if (null == current) {
            CustomLog.DbgLog(CLASSNAME, "isEnableCommand error : current is null");
            return false;
        }

        // command MO is null
        if (null == commandMo) {
            CustomLog.DbgLog(CLASSNAME, "isEnableCommand error : commandMo is null");
            return false;
        }

        CustomLog.VerLog(CLASSNAME, "isEnableCommand Start current = %s, commandMo = %s",
                current.getNodeName(), commandMo);

        boolean enablelist = false; // supported command
        // Looks up the CommandPermission child of current; a node without one permits no command.
        Node cmdPermitNode = getTargetNode(current, MoInfoTag.CMD_PERMISSION); // command
        // permission node
        if (null == cmdPermitNode) {
            CustomLog.DbgLog(CLASSNAME, "isEnableCommand Error : not exist <CommandPermission>",
                    false);
            return false;
        }

        // The command is allowed when any child of CommandPermission has a node name exactly equal
        // to commandMo (case-sensitive String.equals). Example: with children Get and Replace,
        // "Get" returns true and "Delete" returns false. Text children carry the DOM name #text
        // and so match no command name.
        NodeList cmdNodeList = cmdPermitNode.getChildNodes();
        for (int nodeCnt = 0; nodeCnt < cmdNodeList.getLength(); nodeCnt++) {
            if (cmdNodeList.item(nodeCnt).getNodeName().equals(commandMo)) {
                enablelist = true;
                CustomLog.DbgLog(CLASSNAME, "isEnableCommand End true");
                return enablelist;
            }
        }

        CustomLog.VerLog(CLASSNAME, "isEnableCommand End return %b", enablelist);
        return enablelist;
    }

    /**
     * @param node
     * @param nodeName
     * @return true : node's name is nodeName / false : no
     * @brief check nodeNode in target node
     */
    boolean isEqualsNodeName(final Node node, final String nodeName) {

        // parent isn't "Node"
        if (!node.getNodeName().equals(MoInfoTag.NODE)) {
            return false;
        }

        NodeList children = node.getChildNodes();
        // Every Name element child is checked, so when there are several Name children, any one
        // whose text equals nodeName makes the result true.
        for (int childNum = 0; childNum < children.getLength(); childNum++) {
            // only parse element type
            if (!isElementNode(children.item(childNum))) {
                continue;
            }

            // case Name
            if (children.item(childNum).getNodeName().equals(MoInfoTag.NODENAME)) {

                Node text = getFirstTextNode(children.item(childNum));
                if (null == text) {
                    // Name node without text node, check the next child
                    continue;
                }

                // equals name
                if (text.getNodeValue().equals(nodeName)) {
                    return true;
                }
            }
        }

        // Reached when no Name child holds matching text, or when node has no Name child at all.
        return false;
    }
}
