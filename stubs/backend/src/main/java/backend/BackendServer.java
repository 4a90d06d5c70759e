// Replacement of the TelteBex backend, which can't be had here: the HTTP API and the skin_update WebSocket that
// the mod talks to, with skins kept in memory. The whitelist and the accepted mod versions come from the command
// line (none given: everyone, every version).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class BackendServer {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final Set<String> whitelist;
    private final Set<String> versions;
    /** url -> PNG bytes, and uuid -> the player's session. */
    private final Map<String, byte[]> skins = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final WebSocketServer sockets;
    private final CountDownLatch socketsStarted = new CountDownLatch(1);

    public BackendServer(int httpPort, int wsPort, Set<String> whitelist, Set<String> versions) throws IOException {
        this.whitelist = whitelist.stream().map(BackendServer::normalize).collect(Collectors.toSet());
        this.versions = versions;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!handshake.getResourceDescriptor().equals("/ws")) conn.close(1008, "Unknown path");
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.err.println("WebSocket error: " + ex);
            }

            @Override
            public void onStart() {
                socketsStarted.countDown();
            }
        };
        sockets.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        sockets.start();
        socketsStarted.await();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        sockets.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return sockets.getPort();
    }

    /** --http-port 8080 --ws-port 8081 [--whitelist uuid,...] [--versions v,...] */
    public static void main(String[] args) throws Exception {
        List<String> list = Arrays.asList(args);
        BackendServer server = new BackendServer(Integer.parseInt(option(list, "--http-port", "8080")),
                Integer.parseInt(option(list, "--ws-port", "8081")),
                Set.of(option(list, "--whitelist", "").split(",")).stream().filter(s -> !s.isEmpty()).collect(Collectors.toSet()),
                Set.of(option(list, "--versions", "").split(",")).stream().filter(s -> !s.isEmpty()).collect(Collectors.toSet()));
        server.start();
        System.out.println("TelteBex backend replacement: http://127.0.0.1:" + server.httpPort() + ", ws://127.0.0.1:" + server.wsPort() + "/ws");
    }

    private static String option(List<String> args, String name, String fallback) {
        int index = args.indexOf(name);
        return index >= 0 ? args.get(index + 1) : fallback;
    }

    private static String normalize(String uuid) {
        return UUID.fromString(uuid).toString();
    }

    private boolean whitelisted(String uuid) {
        return whitelist.isEmpty() || whitelist.contains(uuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        try {
            if (method.equals("GET") && path.equals("/api/health")) {
                send(exchange, 200, message("status", "ok"));
            } else if (method.equals("GET") && path.equals("/api/access")) {
                access(exchange, normalize(query.get("uuid")), query.get("version"));
            } else if (method.equals("POST") && path.equals("/api/upload")) {
                upload(exchange, normalize(query.get("uuid")), query.getOrDefault("arm", "classic"), Boolean.parseBoolean(query.get("voice")));
            } else if (method.equals("GET") && path.startsWith("/api/session/")) {
                JsonObject session = sessions.get(normalize(path.substring("/api/session/".length())));
                send(exchange, session != null ? 200 : 404, session != null ? session : message("error", "No session"));
            } else if (method.equals("GET") && skins.containsKey(path)) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, skins.get(path));
            } else {
                send(exchange, 404, message("error", "Not found"));
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            send(exchange, 400, message("error", "Bad request: " + e.getMessage()));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
    }

    /** The version is refused with a message; a missing version is not checked. */
    private void access(HttpExchange exchange, String uuid, String version) throws IOException {
        boolean versionOk = versions.isEmpty() || version == null || versions.contains(version);
        JsonObject answer = new JsonObject();
        answer.addProperty("whitelisted", whitelisted(uuid));
        answer.addProperty("versionOk", versionOk);
        answer.addProperty("message", versionOk ? null
                : "TelteBex " + version + " is not accepted here - please update to " + String.join(" or ", versions));
        send(exchange, 200, answer);
    }

    /** Each accepted skin is served at its url and pushed to the WebSocket clients; a normal one becomes the session. */
    private void upload(HttpExchange exchange, String uuid, String arm, boolean voice) throws IOException {
        byte[] png = exchange.getRequestBody().readAllBytes();
        if (!whitelisted(uuid)) {
            send(exchange, 403, message("error", "Not whitelisted for skin changes"));
            return;
        }
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_SIGNATURE)) {
            send(exchange, 400, message("error", "Not a PNG"));
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(png);
        String url = "/skins/" + uuid + "/" + Long.toHexString(crc.getValue()) + ".png";
        skins.put(url, png);
        JsonObject update = new JsonObject();
        update.addProperty("type", "skin_update");
        update.addProperty("uuid", uuid);
        update.addProperty("url", url);
        update.addProperty("arm", arm);
        update.addProperty("voice", voice);
        if (!voice) {
            JsonObject session = update.deepCopy();
            session.remove("type");
            session.remove("uuid");
            sessions.put(uuid, session);
        }
        sockets.broadcast(update.toString());
        send(exchange, 200, message("url", url));
    }

    private static JsonObject message(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
