/*
 * Local HTTP server that answers the menu, one-touch and index paths and treats every other path
 * as a SyncML station. The menu and station replies are built from public fields a test sets. The
 * station records each request body in received and parses it as XML. It replies with a header
 * status, a status of 200 for each command, and a Replace of display on message 1 or of
 * serverResult on message 2. Any parse failure gives 400.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the provisioning web servers (menu, one-touch, index) and the device-management
 * station server, on this machine. It answers the paths of the URLs in ServerEnvironment, from the
 * fields below, which a run sets. Start it with its main (port as argument) and point the app at
 * it with -Daumail.server=http://127.0.0.1:PORT.
 */
public class ProvisioningServer {
    /** Menu page: HTTP code, Prov_Status header (null: none) and page; 12 answers nextpageURI= */
    public int menuHttpCode = 200;
    public String menuProvStatus = null;
    public String menuPage = "<html><body><h1>Other settings menu</h1></body></html>";
    public String nextPagePath = "/oppf/index.jsp";
    /** Station: HTTP code and Prov_Status of its answers, Status for the client's SyncHdr */
    public int stationHttpCode = 200;
    public String stationProvStatus = null;
    public String headerStatus = "200";
    /** Station: display page of the first answer and server result of the second */
    public String display = "<html><body><h1>Mail settings are being made</h1></body></html>";
    public String serverResult = "200";
    /** Every SyncML package the station received */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public ProvisioningServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi2010/oputl_menu.cgi", this::menu);
        server.createContext("/onetouch/oppf/onetouch.jsp", this::onetouch);
        server.createContext("/oppf/index.jsp", exchange -> send(exchange, 200, null,
                "<html><body><h1>Mail settings index</h1></body></html>"));
        server.createContext("/", this::station);
    }

    public ProvisioningServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new ProvisioningServer(port).start();
        System.out.println("provisioning stand-in on http://127.0.0.1:" + port);
    }

    private void menu(HttpExchange exchange) throws IOException {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = "12".equals(menuProvStatus) ? "nextpageURI=" + host + nextPagePath : menuPage;
        send(exchange, menuHttpCode, menuProvStatus, menuHttpCode == 200 ? body : "");
    }

    private void onetouch(HttpExchange exchange) throws IOException {
        String address = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("d=")) {
                address = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        send(exchange, 200, null, "<html><body><h1>Reject mail from</h1><p>"
                + address.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
    }

    private void station(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(request);
        if (stationHttpCode != 200) {
            send(exchange, stationHttpCode, stationProvStatus, "");
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            int msgId = Integer.parseInt(text(doc, "MsgID"));
            String respUri = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/dm";
            StringBuilder body = new StringBuilder();
            int cmdId = 1;
            body.append(status(cmdId++, msgId, 0, headerStatus));
            // a Status for each command of the client's package
            for (Node n = doc.getElementsByTagName("SyncBody").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !"Status".equals(n.getNodeName()) && !"Final".equals(n.getNodeName())) {
                    int ref = Integer.parseInt(text((Element) n, "CmdID"));
                    body.append(status(cmdId++, msgId, ref, "200"));
                }
            }
            String cred = "";
            if (msgId == 1) {
                cred = "<Cred><Meta><Format>b64</Format></Meta><Data>c3RhdGlvbg==</Data></Cred>";
                body.append(replace(cmdId, "./MailProv/display", "<![CDATA[" + display + "]]>"));
            } else if (msgId == 2) {
                body.append(replace(cmdId, "./MailProv/serverResult", serverResult));
            }
            String reply = "<SyncML xmlns=\"SYNCML:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto>"
                    + "<SessionID>" + text(doc, "SessionID") + "</SessionID><MsgID>" + msgId + "</MsgID>"
                    + "<Target><LocURI>" + text(doc, "Source") + "</LocURI></Target>"
                    + "<Source><LocURI>" + text(doc, "Target") + "</LocURI></Source>"
                    + "<RespURI>" + respUri + "</RespURI>" + cred + "</SyncHdr>"
                    + "<SyncBody>" + body + "<Final/></SyncBody></SyncML>";
            send(exchange, 200, null, reply);
        } catch (Exception e) {
            send(exchange, 400, null, "");
        }
    }

    private static String status(int cmdId, int msgRef, int cmdRef, String data) {
        return "<Status><CmdID>" + cmdId + "</CmdID><MsgRef>" + msgRef + "</MsgRef><CmdRef>" + cmdRef
                + "</CmdRef><Cmd>" + (cmdRef == 0 ? "SyncHdr" : "Cmd") + "</Cmd><Data>" + data + "</Data></Status>";
    }

    private static String replace(int cmdId, String target, String data) {
        return "<Replace><CmdID>" + cmdId + "</CmdID><Item><Target><LocURI>" + target + "</LocURI></Target>"
                + "<Meta><Format>chr</Format></Meta><Data>" + data + "</Data></Item></Replace>";
    }

    /** Text of the first element of that name; for Source and Target, of its LocURI */
    private static String text(Document doc, String name) {
        return text(doc.getDocumentElement(), name);
    }

    private static String text(Element parent, String name) {
        Element e = (Element) parent.getElementsByTagName(name).item(0);
        if (name.equals("Source") || name.equals("Target")) {
            e = (Element) e.getElementsByTagName("LocURI").item(0);
        }
        return e.getTextContent().trim();
    }

    private static void send(HttpExchange exchange, int code, String provStatus, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        if (provStatus != null) {
            exchange.getResponseHeaders().set("Prov_Status", provStatus);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
