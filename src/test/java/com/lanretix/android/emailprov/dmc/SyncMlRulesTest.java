/*
 * Unit checks of the SyncML tree rules that a session relies on: received statuses must answer the
 * sent commands, MO commands run only where the MO tree allows them, and trees survive copying,
 * writing and reading back. tree wraps a body in a SyncML envelope whose header MsgID is 1, and
 * status builds a Status that refers back to that message. A DmcService is created before each
 * test because the MO tree is read through the running service.
 */
package com.lanretix.android.emailprov.dmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks each received package goes through: statuses for the sent commands, MO permissions. */
@RunWith(RobolectricTestRunner.class)
public class SyncMlRulesTest {
    @Before
    public void service() {
        // the MO tree is read through the running service
        Robolectric.buildService(DmcService.class).create();
    }

    private static TreeSyncMl tree(String body) throws Exception {
        TreeSyncMl tree = new TreeSyncMl();
        // The build is asserted, so a malformed body fails here and not in a later check.
        assertTrue(tree.buildTreeFromXmlString("<SyncML><SyncHdr><MsgID>1</MsgID></SyncHdr><SyncBody>"
                + body + "</SyncBody></SyncML>"));
        return tree;
    }

    private static String status(int cmdRef, String data) {
        // MsgRef 1 matches the MsgID 1 that tree puts in every header.
        return "<Status><MsgRef>1</MsgRef><CmdRef>" + cmdRef + "</CmdRef><Data>" + data + "</Data></Status>";
    }

    @Test
    public void firstReplyNeedsTheHeaderStatusAndSuccessForEachOfTheThreeCommands() throws Exception {
        // CmdRef 0 is the header. CmdRefs 1 to 3 are the three commands of the first package.
        String commands = status(1, "200") + status(2, "200") + status(3, "200");
        // null means no package has been sent, so the reply is checked as the first reply.
        assertTrue(tree(status(0, "200") + commands).matchingCommandAndStatus(null));
        // The header status (CmdRef 0) is missing.
        assertFalse(tree(commands).matchingCommandAndStatus(null));
        // The status for command 3 is missing.
        assertFalse(tree(status(0, "200") + status(1, "200") + status(2, "200")).matchingCommandAndStatus(null));
        // Data 500 for command 3 is not success.
        assertFalse(tree(status(0, "200") + status(1, "200") + status(2, "200") + status(3, "500"))
                .matchingCommandAndStatus(null));
    }

    @Test
    public void laterRepliesAnswerTheCommandsOfTheSentPackage() throws Exception {
        // The sent package holds a Replace with CmdID 4, which the reply must answer.
        TreeSyncMl sent = tree("<Replace><CmdID>4</CmdID></Replace><Status><CmdRef>0</CmdRef></Status>");
        assertTrue(tree(status(0, "200") + status(4, "200")).matchingCommandAndStatus(sent));
        // A status for CmdID 5 answers a command that was never sent.
        assertFalse(tree(status(0, "200") + status(5, "200")).matchingCommandAndStatus(sent));
    }

    private static String replace(String target, String data) {
        // CmdID is 2 in every Replace this helper builds. The target goes in LocURI.
        return "<Replace><CmdID>2</CmdID><Item><Target><LocURI>" + target + "</LocURI></Target>"
                + "<Data>" + data + "</Data></Item></Replace>";
    }

    @Test
    public void commandsRunOnlyWhereTheMoTreePermitsThem() throws Exception {
        // Writing serverResult is allowed, so the overall Result is true.
        TreeBase result = tree(replace("./MailProv/serverResult", "200")).createMoOperate().execute(true);
        assertEquals("true", result.getText("MoCommandResult/Result"));
        // The written data shows up in the result under serverResult.
        assertEquals("200", result.getText("MoCommandResult/serverResult/Data"));
        // SubscriberId may only be read, and an unknown node is refused
        result = tree(replace("./MailProv/SubscriberId", "1")).createMoOperate().execute(true);
        assertEquals("false", result.getText("MoCommandResult/Result"));
        result = tree(replace("./MailProv/unknown", "1")).createMoOperate().execute(true);
        assertEquals("false", result.getText("MoCommandResult/Result"));
        // A refused command leaves nothing under serverResult.
        assertNull(result.getText("MoCommandResult/serverResult/Data"));
    }

    @Test
    public void partialSuccessDecidesWhetherOneFailureFailsEveryCommand() throws Exception {
        String ok = replace("./MailProv/serverResult", "200");
        // A single allowed command also succeeds when execute is given false.
        assertEquals("true", tree(ok).createMoOperate().execute(false).getText("MoCommandResult/Result"));
        MoOperate operate = tree(ok + replace("./MailProv/unknown", "1")).createMoOperate();
        assertEquals("false", operate.execute(true).getText("MoCommandResult/Result"));
        // With true, the allowed Replace keeps its own 200 while the overall Result is false.
        assertEquals("200", operate.getText("MoOperate/Replace/Result"));
        // A new tree and operation are built for the run with false.
        operate = tree(ok + replace("./MailProv/unknown", "1")).createMoOperate();
        operate.execute(false);
        // With false, the unknown node's failure gives the allowed Replace 216 as well.
        assertEquals("216", operate.getText("MoOperate/Replace/Result"));
    }

    @Test
    public void copiedAttributesAreEscapedOnceWhenWritten() throws Exception {
        // The attribute is parsed as a&b and must be written back escaped once, as a&amp;b.
        TreeSyncMl source = tree("<Item><Data x=\"a&amp;b\">t</Data></Item>");
        TreeSyncMl copy = new TreeSyncMl();
        // The Item node of the source is copied under the root of another document.
        copy.copyNodesOtherDocument(source.getTargetNode(source.getRootNode(), "SyncBody/Item"), copy.getRootNode());
        assertTrue(copy.toString().contains("x=\"a&amp;b\""));
    }

    @Test
    public void aWrittenTreeReadsBackWithItsTexts() throws Exception {
        TreeSyncMl written = tree("<Item><Data>a &lt; b</Data><Meta><Format>chr</Format></Meta></Item>");
        // Written to the file tree.xml in the application's storage, then parsed again below.
        assertTrue(written.writeXmlFile(RuntimeEnvironment.getApplication(), "tree.xml"));
        TreeSyncMl read = new TreeSyncMl();
        assertTrue(read.buildTreeFromXmlFile(RuntimeEnvironment.getApplication(), "tree.xml"));
        assertEquals("1", read.getText("SyncML/SyncHdr/MsgID"));
        // The &lt; entity comes back as a plain <.
        assertEquals("a < b", read.getText("SyncML/SyncBody/Item/Data"));
        assertEquals("chr", read.getText("SyncML/SyncBody/Item/Meta/Format"));
    }
}
