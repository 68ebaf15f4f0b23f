/*
 * Stand-in for the reader's database server (outside server, not reachable here): a local HTTP
 * server that serves, for each database id it holds, GET /<id>/db.json (the description with the
 * file's URL and SHA-256) and GET /files/<id>.dat (the file, with Range requests). The reader is
 * pointed at it through DbDownloader.baseUrl = url().
 */
package dbserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseServer {
    private final HttpServer server;
    private final Map<String, byte[]> databases = new HashMap<>();
    /** The Range header of the last file request, or null. */
    public volatile String lastRange;

    public DatabaseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void put(String id, byte[] database) {
        databases.put(id, database);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        int status = 404;
        if (path.length == 3 && path[2].equals("db.json") && databases.containsKey(path[1])) {
            body = ("{\"url\":\"" + url() + "files/" + path[1] + ".dat\",\"hash_sha\":\"" + sha256(databases.get(path[1]))
                    + "\",\"id\":\"" + path[1] + "\"}").getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else if (path.length == 3 && path[1].equals("files") && databases.containsKey(path[2].replace(".dat", ""))) {
            body = databases.get(path[2].replace(".dat", ""));
            lastRange = exchange.getRequestHeaders().getFirst("Range");
            status = 200;
            if (lastRange != null && lastRange.startsWith("bytes=")) {
                int from = Integer.parseInt(lastRange.substring(6, lastRange.indexOf('-')));
                body = Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
                status = 206;
            }
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
