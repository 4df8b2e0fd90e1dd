package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Synapse partner-service API (service list, notifications, event batches) and
 * for the ad-id sync server, on this machine. It answers from the fields below, which a run sets,
 * and keeps the requests and event batches it receives. Start it with its main (port as argument)
 * and point the library at it with -Dsynapse.server=http://127.0.0.1:PORT.
 */
public class SynapseServer {
    /** JSON bodies of the service list and notification answers; HTTP status of both */
    public String serviceList = "{\"id\":\"1\",\"service_list_items\":[]}";
    public String notifications = "{\"service_notifications\":[]}";
    public int status = 200;
    /** Expires header of the answers (null: none) and the uuid cookie they set (null: none) */
    public String expires = null;
    public String uuidCookie = null;
    /** Answer of the ad-id sync */
    public String dmpString = "dmp-segments";
    /** Each request as "METHOD path?query Cookie: value", and each event batch body */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> eventBatches = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public SynapseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/kddi/service_lists/show.json", exchange -> answer(exchange, serviceList));
        server.createContext("/api/kddi/service_notifications.json", exchange -> answer(exchange, notifications));
        server.createContext("/api/kddi/events/send.json", exchange -> {
            eventBatches.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "{}");
        });
        server.createContext("/aux/idsync", exchange -> answer(exchange, dmpString));
    }

    public SynapseServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        new SynapseServer(port).start();
        System.out.println("synapse stand-in on http://127.0.0.1:" + port);
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (expires != null) {
            exchange.getResponseHeaders().set("Expires", expires);
        }
        if (uuidCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", uuidCookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
