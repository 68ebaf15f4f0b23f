package chatbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chat backend (a server that can't be had): a small local HTTP server with real
 * state. It answers the chat SDK's requests (register, messages GET and multipart POST,
 * mark_messages, threads, message DELETE, submit_answer_feedback) and serves the uploaded files
 * as the attachments' previewURL/dataURL. Messages are dated by the clock (seconds, each later
 * than the one before).
 * The session's host-name setting names this machine ("localhost"); the SDK keeps its URL form
 * https://host/api/1.0, and start() maps https URLs of that host onto this server's port (plain
 * HTTP), so no certificate or privileged port is needed. route(host) adds a host name that maps
 * here, as a hosts entry on this machine would (the app's start routes the chat host it builds).
 */
public final class ChatBackend {
    public static final String HOST = "localhost";
    private static ChatBackend running;
    /** host names whose https URLs reach this server. */
    private static final Set<String> routed = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    /** register settings answered to /register ("active", "welcomeMessage", ...). */
    public final JSONObject settings = new JSONObject();
    /** what the SDK sent, in order: "METHOD path" and the bodies of register/mark/feedback and of the sent messages. */
    public final List<String> requests = new ArrayList<>();
    public final List<JSONObject> bodies = new ArrayList<>();
    /** all messages, oldest first; each as the API gives it. */
    public final List<JSONObject> messages = new ArrayList<>();
    public final Map<String, JSONObject> threads = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> feedback = new HashMap<>();
    /** the status answered to the next request instead of serving it (0: none). */
    public int failNext;
    /** the device's network is down: the routed hosts can't be reached. */
    public static volatile boolean offline;
    /** the date of the last message stored, in seconds. */
    private long clock;

    private ChatBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    private synchronized void defaults() {
        try {
            settings.put("active", true).put("maxParallelOpenThreads", 1).put("sourceInfo", new JSONObject())
                    .put("welcomeMessage", "Welcome").put("enableEmbeddedVideo", false).put("enableRemoteDeletion", true)
                    .put("companyMessageTitle", JSONObject.NULL).put("companyMessageSubtitle", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server once per process (state is reset on each call) and maps https://localhost to it. */
    public static synchronized ChatBackend start() throws IOException {
        if (running == null) {
            running = new ChatBackend();
            final int port = running.server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOST.equals(u.getHost()) && !routed.contains(u.getHost()) || offline) {
                        throw new IOException("stand-in: no network for " + u.getHost());
                    }
                    return new URL("http", HOST, port, u.getFile()).openConnection();
                }
            });
        } else {
            running.reset();
        }
        return running;
    }

    /** Maps https URLs of this host name onto the server too, as a hosts entry would. */
    public static void route(String host) {
        routed.add(host);
    }

    private synchronized void reset() {
        requests.clear();
        bodies.clear();
        messages.clear();
        threads.clear();
        files.clear();
        feedback.clear();
        failNext = 0;
        offline = false;
        defaults();
    }

    /** Now in seconds, later than the date given before. */
    private long nextDate() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    /** What /register answers from now on: the keys given replace the ones it answered. */
    public synchronized void settings(JSONObject given) throws JSONException {
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.put(key, given.get(key));
        }
    }

    /** An agent's message as the backend would store it (thread null outside thread mode). */
    public synchronized JSONObject addAgentMessage(String uuid, String text, String threadUuid) throws JSONException, IOException {
        return addAgentMessage(new JSONObject().put("uuid", uuid).put("text", text), threadUuid);
    }

    /**
     * A message that the agent's side sends, in the form /messages gives it: uuid, sender (agent),
     * userName (Ann), attachments and local_is_read are filled in when missing, and it is dated
     * now. An attachment (or structured attachment) with "file", a file of this machine, is
     * stored and served as an uploaded file is, with its uuid, contentType, filename, length,
     * imageSize (images) and URLs filled in where missing.
     */
    public synchronized JSONObject addAgentMessage(JSONObject message, String threadUuid) throws JSONException, IOException {
        if (!message.has("uuid")) {
            message.put("uuid", UUID.randomUUID().toString());
        }
        message.put("sender", message.optString("sender", "agent")).put("userName", message.optString("userName", "Ann")).put("date", nextDate())
                .put("attachments", message.optJSONArray("attachments") != null ? message.getJSONArray("attachments") : new JSONArray())
                .put("local_is_read", message.optBoolean("local_is_read"));
        for (String key : new String[]{"attachments", "structured_attachments"}) {
            JSONArray attachments = message.optJSONArray(key);
            for (int i = 0; attachments != null && i < attachments.length(); i++) {
                JSONObject a = attachments.getJSONObject(i);
                if (a.has("file")) {
                    serve(a, Paths.get((String) a.remove("file")));
                }
            }
        }
        if (threadUuid != null) {
            message.put("threadUuid", threadUuid);
            thread(threadUuid);
        }
        messages.add(message);
        return message;
    }

    /** Stores a file of this machine as this attachment's, served under /files/ as an uploaded one. */
    private void serve(JSONObject attachment, Path file) throws JSONException, IOException {
        byte[] data = Files.readAllBytes(file);
        String uuid = attachment.optString("uuid", UUID.randomUUID().toString());
        files.put(uuid, data);
        String url = "https://" + HOST + "/files/" + uuid;
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        attachment.put("uuid", uuid).put("contentType", attachment.optString("contentType", type != null ? type : "application/octet-stream"))
                .put("filename", attachment.optString("filename", file.getFileName().toString())).put("length", data.length)
                .put("previewURL", attachment.optString("previewURL", url)).put("dataURL", attachment.optString("dataURL", url));
        BufferedImage image = attachment.has("imageSize") ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (image != null) {
            attachment.put("imageSize", new JSONArray().put(image.getWidth()).put(image.getHeight()));
        }
    }

    /** The data of the push that the server sends for a stored agent message (a data-only chat push that can be answered). */
    public synchronized Map<String, String> push(JSONObject message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("mitanix", "2");
        data.put("t", "m");
        data.put("uuid", message.optString("uuid"));
        data.put("s", "a");
        data.put("u", message.optString("userName"));
        data.put("d", String.valueOf(message.optLong("date")));
        data.put("alert", message.optString("text"));
        if (message.optJSONArray("attachments") != null && message.optJSONArray("attachments").length() > 0) {
            data.put("a", "true");
        }
        if (message.has("structured_content")) {
            data.put("structured", "true");
        }
        if (message.has("threadUuid")) {
            data.put("t_uuid", message.optString("threadUuid"));
        }
        data.put("n", String.valueOf(unread(null)));
        data.put("category", "interactive");
        return data;
    }

    private JSONObject thread(String uuid) throws JSONException {
        JSONObject thread = threads.get(uuid);
        if (thread == null) {
            thread = new JSONObject().put("uuid", uuid).put("closed", false).put("agent", new JSONObject().put("name", "Ann"));
            threads.put(uuid, thread);
        }
        return thread;
    }

    private int unread(String threadUuid) {
        int n = 0;
        for (JSONObject m : messages) {
            if (!"user".equals(m.optString("sender")) && !m.optBoolean("local_is_read")
                    && (threadUuid == null || threadUuid.equals(m.optString("threadUuid")))) {
                n++;
            }
        }
        return n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(method + " " + path + (query != null ? "?" + query : ""));
        if (failNext != 0) {
            int status = failNext;
            failNext = 0;
            reply(exchange, status, "{\"error\":\"stand-in failure\",\"localizedError\":\"stand-in failure\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        try {
            if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring(7));
                reply(exchange, file != null ? 200 : 404, file != null ? file : new byte[0], "application/octet-stream");
                return;
            }
            String api = path.startsWith("/api/1.0") ? path.substring(8) : path;
            JSONObject answer;
            if (api.equals("/register")) {
                bodies.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                answer = settings;
            } else if (api.equals("/messages") && method.equals("GET")) {
                answer = listMessages(query);
            } else if (api.equals("/messages") && method.equals("POST")) {
                answer = storeMessage(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (api.equals("/mark_messages")) {
                JSONObject mark = new JSONObject(new String(body, StandardCharsets.UTF_8));
                bodies.add(mark);
                JSONArray uuids = mark.getJSONArray("readMessageUUIDs");
                for (JSONObject m : messages) {
                    for (int i = 0; i < uuids.length(); i++) {
                        if (uuids.getString(i).equals(m.optString("uuid"))) {
                            m.put("local_is_read", true);
                        }
                    }
                }
                answer = new JSONObject().put("unread_count", unread(null));
            } else if (api.equals("/threads")) {
                JSONArray list = new JSONArray();
                for (JSONObject thread : threads.values()) {
                    JSONObject last = null;
                    for (JSONObject m : messages) {
                        if (thread.getString("uuid").equals(m.optString("threadUuid"))) {
                            last = m;
                        }
                    }
                    if (last != null) {
                        thread.put("last_message", new JSONObject().put("sender", last.optString("sender")).put("text", last.opt("text")));
                        thread.put("last_message_at", last.optLong("date"));
                    }
                    list.put(thread.put("unread_count", unread(thread.getString("uuid"))));
                }
                answer = new JSONObject().put("threads", list);
            } else if (api.startsWith("/messages/") && api.endsWith("/submit_answer_feedback")) {
                String uuid = api.substring(10, api.length() - 23);
                feedback.put(uuid, new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("rating"));
                answer = new JSONObject();
            } else if (api.startsWith("/messages/") && method.equals("DELETE")) {
                JSONObject found = find(api.substring(10));
                if (found == null) {
                    reply(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                    return;
                }
                found.put("remotelyDeleted", true).put("text", "");
                answer = new JSONObject();
            } else {
                reply(exchange, 404, "{\"error\":\"unknown request\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject find(String uuid) {
        for (JSONObject m : messages) {
            if (uuid.equals(m.optString("uuid"))) {
                return m;
            }
        }
        return null;
    }

    /** since < date < until (0: no bound), at most limit, newest first. */
    private JSONObject listMessages(String query) throws JSONException {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        long since = Long.parseLong(q.getOrDefault("since", "0"));
        long until = Long.parseLong(q.getOrDefault("until", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        String threadUuid = q.get("threadUuid");
        JSONArray page = new JSONArray();
        int matching = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            long date = m.getLong("date");
            if ((since == 0 || date > since) && (until == 0 || date < until)
                    && (threadUuid == null || threadUuid.equals(m.optString("threadUuid")))) {
                if (matching++ < limit) {
                    page.put(m);
                }
            }
        }
        JSONObject thread = threadUuid != null ? threads.get(threadUuid) : null;
        return new JSONObject().put("messages", page).put("moreMessages", matching > limit)
                .put("threadClosed", thread != null && thread.optBoolean("closed")).put("unread_count", unread(threadUuid));
    }

    /** A multipart/form-data send: part "message" (JSON), "threadUuid", one part per file. */
    private JSONObject storeMessage(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject message = null;
        String threadUuid = null;
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("message")) {
                message = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } else if (name.equals("threadUuid")) {
                threadUuid = value;
            } else {
                parts.put(name, bytes);
                int typeAt = part.indexOf("Content-Type: ");
                types.put(name, part.substring(typeAt + 14, part.indexOf("\r\n", typeAt)));
                int fileAt = part.indexOf("filename=\"");
                if (fileAt >= 0 && fileAt < headerEnd) {
                    names.put(name, part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)));
                }
            }
        }
        bodies.add(message);
        JSONObject stored = find(message.getString("uuid"));
        if (stored == null) {
            stored = new JSONObject();
            messages.add(stored);
        }
        stored.put("uuid", message.getString("uuid")).put("sender", "user").put("date", nextDate())
                .put("text", message.optString("text", "")).put("userName", "").put("synced_with_server", true).put("local_is_read", true);
        if (message.has("location")) {
            stored.put("location", message.get("location"));
        }
        if (message.has("structured_content")) {
            stored.put("structured_content", message.get("structured_content"));
        }
        JSONArray attachments = new JSONArray();
        JSONArray sent = message.optJSONArray("attachments");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            String uuid = a.getString("uuid");
            byte[] data = parts.getOrDefault(uuid, new byte[0]);
            files.put(uuid, data);
            String url = "https://" + HOST + "/files/" + uuid;
            attachments.put(new JSONObject().put("uuid", uuid).put("contentType", types.getOrDefault(uuid, a.optString("contentType", "application/octet-stream")))
                    .put("filename", !a.optString("filename").isEmpty() ? a.optString("filename") : names.getOrDefault(uuid, uuid)).put("previewURL", url).put("dataURL", url).put("length", data.length));
        }
        stored.put("attachments", attachments);
        if (threadUuid != null) {
            stored.put("threadUuid", threadUuid);
            thread(threadUuid);
        }
        return new JSONObject().put("active", settings.optBoolean("active", true)).put("unread_count", unread(threadUuid));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
