/*
 * Exercises the chat session layer under Robolectric against a backend started for each test. The
 * backend records each request line in requests, each JSON body in bodies, posted messages in
 * messages and uploaded bytes in files. Each test resets the ChatManager2 singleton through
 * freshBackend and builds a configured instance, usually registering the session. It then issues
 * calls and pumps the main looper with await until the listener-recording Calls object or the
 * backend shows the expected outcome. The backend's settings shape the next register reply, and
 * failNext makes the next request fail with the given status, so tests can drive both success and
 * error paths.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import app.chat.ChatError;
import app.chat.ChatMessage;
import chatbackend.ChatBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat core: session setup and configuration, the JWT and the chat API calls. */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {
    /**
     * Hex string of 32 characters that configure takes as the API secret; the tests recompute its
     * SHA-256 digest and its HMAC key from the hex-decoded bytes to check the values the SDK
     * derives.
     */
    static final String SECRET = "0123456789abcdef0123456789abcdef";
    Application app;
    ChatBackend backend;
    /**
     * Static so that the static await can put the backend's request log into its failure message;
     * freshBackend replaces it for each test.
     */
    static ChatBackend LAST;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = freshBackend();
    }

    /** Drops the SDK singleton and starts the chat backend stand-in, so that each test begins clean. */
    static ChatBackend freshBackend() throws Exception {
        // An instance left from an earlier test may still have requests queued, and cancelling
        // them keeps their replies from reaching this test's listeners.
        if (ChatManager2.instance != null) {
            ChatManager2.instance.chatConfig.client.cancelAll();
        }
        // These statics outlive a test in the same JVM: the singleton, threads mode, and the
        // session flag that an inactive-source reply clears.
        ChatManager2.instance = null;
        ChatManager2.threadEnabled = false;
        ChatSession.enabled = true;
        LAST = ChatBackend.start();
        return LAST;
    }

    /** Runs the main looper (Volley delivers there) until the condition holds. */
    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 rounds of a looper idle plus a 10 ms sleep, about five seconds in all.
        // The condition is checked before each round, so a condition that already holds costs
        // nothing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs callbacks posted after the final check; if the condition still fails,
        // the assertion message lists every request the backend logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out, requests: " + LAST.requests, done.getAsBoolean());
    }

    /**
     * Configures with the test secret, domain shop-1, the backend host, a JSON context whose page
     * is home, user u1 named Alice, and false as the last argument, which is the threads flag in
     * ChatScreensTest.configure.
     */
    ChatManager2 configured() {
        ChatManager2.setup(app);
        ChatManager2 sdk = ChatManager2.getInstance();
        sdk.configure("tok", "", false, SECRET, "shop-1", ChatBackend.HOST, "{\"page\":\"home\"}", null, "u1", "Alice", null, null, false);
        return sdk;
    }

    /** Records what a RequestListener / ChatListener is told. */
    static final class Calls implements RequestListener, ChatListener, ConversationCallback, BitmapLoadCallback {
        final List<String> events = new ArrayList<>();
        Object result;
        ChatError error;
        ArrayList messages;
        public void onStart() { events.add("start"); }
        public void onError(ChatError e) { error = e; events.add("error"); }
        public void onSuccess(Object o) { result = o; events.add("success"); }
        public void onFinish() { events.add("finish"); }
        public void onSent() { events.add("sent"); }
        public void onMessageAdded(ChatError e) { error = e; events.add("failed"); }
        public void onComplete() { events.add("complete"); }
        public void onMessagesLoaded(ArrayList list, long since, boolean more, boolean closed) { messages = list; events.add("loaded"); }
        public void onError() { events.add("error"); }
        public void onLoaded(imaging.BitmapEntry entry, boolean cached) { result = entry; events.add("image"); }
        public void onPending() { }
    }

    /**
     * Waits for either outcome, success or error, so callers go on even after a failed register;
     * tests that need success assert on client.state themselves.
     */
    ChatSession registered(ChatManager2 sdk) throws Exception {
        ChatSession client = sdk.chatConfig.client;
        Calls calls = new Calls();
        client.register(calls);
        await(() -> calls.result != null || calls.error != null);
        return client;
    }

    @Test
    public void setupMakesOneSessionWithAStoredInstallationId() {
        // Before setup, getInstance must throw IllegalStateException with a message pointing at
        // the setup call.
        try {
            ChatManager2.getInstance();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("cannot be called before \"Mitanix.setup()\""));
        }
        ChatManager2.setup(app);
        ChatManager2 first = ChatManager2.getInstance();
        // A second setup keeps the same instance rather than replacing it.
        ChatManager2.setup(app);
        assertSame(first, ChatManager2.getInstance());
        // The installation id is persisted in SharedPreferences. After the singleton is dropped,
        // getOrInit builds a new instance that reads back the stored id instead of making a new
        // one.
        String stored = app.getSharedPreferences("Mitanix_installationIdentifier", 0).getString("Mitanix_installationIdentifier", null);
        assertEquals(first.installationId, stored);
        ChatManager2.instance = null;
        assertEquals(stored, ChatManager2.getOrInit(app).installationId);
        // Before configure runs, the config's user id defaults to the application's package name.
        assertEquals(app.getPackageName(), first.chatConfig.userId);
    }

    @Test
    public void configureValidatesTheDomainAndHashesTheSecret() throws Exception {
        ChatManager2.setup(app);
        ChatManager2 sdk = ChatManager2.getInstance();
        // The host argument is empty here, so buildUrl composes the host from the domain shop-1,
        // as the next assertion shows.
        sdk.configure("tok", "", false, SECRET, "shop-1", "", "{\"page\":\"home\"}", null, "u1", "Alice", null, null, false);
        assertEquals("https://shop-1.chat.example/api/1.0/x", sdk.chatConfig.client.buildUrl("/x"));
        // The API key is expected to be the hex form of SHA-256 over the secret's hex-decoded
        // bytes: 32 digest bytes give 64 hex characters.
        String expected = mitanix.core.HexUtils.bytesToHex(java.security.MessageDigest.getInstance("SHA-256").digest(mitanix.core.HexUtils.hexToBytes(SECRET)));
        assertEquals(64, sdk._apiKey.length());
        assertEquals(expected, sdk._apiKey);
        assertEquals("home", sdk.messageContextInfo.getString("page"));
        try {
            // Domain and secret setters validate their input; "Shop" and "abc" are both rejected
            // with IllegalArgumentException and a fixed message.
            sdk.setDomainName("Shop");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Mitanix: Invalid domainName", e.getMessage());
        }
        try {
            sdk.setApiSecret("abc");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Mitanix: Invalid apiSecret", e.getMessage());
        }
    }

    @Test
    public void jwtIsSignedWithTheSecretAndRenewedOnAUserChange() throws Exception {
        ChatManager2 sdk = configured();
        // The token splits into header, claims and signature. The claims part is URL-safe Base64
        // of a JSON object carrying the configured user id and user name.
        String jwt = sdk.getJwt();
        String[] parts = jwt.split("\\.");
        assertEquals(3, parts.length);
        JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE)));
        assertEquals("u1", claims.getString("userId"));
        assertEquals("Alice", claims.getString("userName"));
        // The signature is recomputed as HMAC-SHA256 over "header.claims", keyed by the secret's
        // hex-decoded bytes, and must equal the third part encoded with the same Base64 flags.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mitanix.core.HexUtils.hexToBytes(SECRET), "HmacSHA256"));
        byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes("US-ASCII"));
        assertEquals(Base64.encodeToString(signature, 11), parts[2]);
        // Changing the user name produces a different token.
        sdk.setUserName("Bob");
        assertFalse(jwt.equals(sdk.getJwt()));
        // With both the signing key and the cached token cleared, getJwt has nothing to sign and
        // returns null.
        sdk._apiSecretKey = null;
        sdk.jwt = null;
        assertNull(sdk.getJwt());
    }

    @Test
    public void registerAppliesTheServerSettings() throws Exception {
        ChatManager2 sdk = configured();
        // These settings come back in the register reply and are applied to the session.
        backend.settings.put("welcomeMessage", "Hi").put("maxParallelOpenThreads", 3).put("enableRemoteDeletion", false);
        ChatSession client = registered(sdk);
        // State 2 follows a successful register and 0 a failed one, shown below. The welcome text
        // lands both in the session cache and in the preferences file named by prefsName, and
        // maxParallelOpenThreads ends up in retryCount.
        assertEquals(2, client.state);
        assertEquals("Hi", sdk.chatConfig.session.cache.welcomeMessage);
        assertEquals(3, client.retryCount);
        // Register is the first request with a body, so its body sits at index 0.
        JSONObject body = backend.bodies.get(0);
        assertEquals("tok", body.getString("deviceToken"));
        assertEquals("Alice", body.getString("userName"));
        assertEquals("fcm", body.getString("pushNotificationService"));
        assertEquals("Hi", app.getSharedPreferences(prefsName(sdk), 0).getString("welcome_message", null));

        // The next request fails with status 500; that code reaches onError as error.code, and the
        // state drops back to 0.
        backend.failNext = 500;
        Calls calls = new Calls();
        client.register(calls);
        await(() -> calls.error != null);
        assertEquals(500, calls.error.code);
        assertEquals(0, client.state);
    }

    /**
     * Builds the preferences file name the SDK uses for each host and user pair.
     */
    static String prefsName(ChatManager2 sdk) {
        return "mitanix_chat_" + sdk.hostName + "_" + sdk.userId;
    }

    // an inactive source disables later calls
    @Test
    public void inactiveSourceDisablesTheClient() throws Exception {
        ChatManager2 sdk = configured();
        // A register reply with active set to false clears the static ChatSession.enabled flag.
        // The fetch that follows ends in an error event without any looper idle, so the failure is
        // reported on the calling thread.
        backend.settings.put("active", false);
        registered(sdk);
        assertFalse(ChatSession.enabled);
        Calls calls = new Calls();
        sdk.chatConfig.session.fetchMessages(20, 0, 0, null, calls);
        assertEquals("error", calls.events.get(calls.events.size() - 1));
    }

    @Test
    public void fetchMessagesStoresThePageOldestFirst() throws Exception {
        ChatManager2 sdk = configured();
        backend.addAgentMessage("m1", "one", null);
        backend.addAgentMessage("m2", "two", null);
        backend.addAgentMessage("m3", "three", null);
        registered(sdk);
        ChatManager manager = sdk.chatConfig.session;
        Calls calls = new Calls();
        // With a limit of 2 the backend returns the newest two of three messages. The request line
        // sits at index 1 because register is at index 0. The store keeps the page oldest first,
        // m2 before m3, and the finished first load sets initialized.
        manager.fetchMessages(2, 0, 0, null, calls);
        await(() -> calls.messages != null);
        assertEquals("GET /api/1.0/messages?limit=2", backend.requests.get(1));
        ArrayList stored = manager.store.messages;
        assertEquals(2, stored.size());
        assertEquals("m2", ((ChatMessage) stored.get(0)).uuid);
        assertEquals("m3", ((ChatMessage) stored.get(1)).uuid);
        assertTrue(manager.initialized);
    }

    // a reply body that is not JSON ends the load with an error
    @Test
    public void messagesReplyThatIsNotJsonIsAnError() throws Exception {
        ChatManager2 sdk = configured();
        ChatSession client = registered(sdk);
        Calls calls = new Calls();
        // Calls the response handler directly with a body that is not JSON, with no network
        // involved; the parse failure must reach the listener's error path.
        new MessageCallback(client, new ConversationLoadCallback(sdk.chatConfig.session, calls, null, 0, 0)).onResponse("<html>busy</html>".getBytes("UTF-8"));
        assertTrue(calls.events.contains("error"));
    }

    @Test
    public void sendPostsTheMessageAndItsFile() throws Exception {
        ChatManager2 sdk = configured();
        registered(sdk);
        ChatManager manager = sdk.chatConfig.session;
        Calls calls = new Calls();
        // createMessage puts the message into the store at once, before the post completes.
        ChatMessage message = manager.createMessage("Hello", null, null, null, null, null, calls, false);
        assertSame(message, manager.store.findMessage(message.uuid));
        await(() -> calls.events.contains("sent"));
        JSONObject stored = backend.messages.get(0);
        assertEquals(message.uuid, stored.getString("uuid"));
        assertEquals("Hello", stored.getString("text"));

        // Maps the pdf extension so that the attachment's contentType resolves to application/pdf.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Calls second = new Calls();
        // A four-byte file is attached through a Dispatcher. The message gets one attachment, and
        // that attachment's uuid keys the uploaded bytes in backend.files.
        ChatMessage pdf = manager.createMessage("", null, null, new app.bridge.Dispatcher(new byte[] {37, 80, 68, 70}, 3), "/sdcard/a.pdf", null, second, false);
        await(() -> second.events.contains("sent"));
        String uuid = ((app.chat.Attachment) ((ArrayList) pdf.attachments.target).get(0)).uuid;
        assertEquals("application/pdf", backend.messages.get(1).getJSONArray("attachments").getJSONObject(0).getString("contentType"));
        assertEquals(4, backend.files.get(uuid).length);

        // After the source turns inactive, the next post is refused: onSent still fires, but the
        // message is flagged failed and the session is disabled.
        backend.settings.put("active", false);
        Calls third = new Calls();
        ChatMessage refused = manager.createMessage("late", null, null, null, null, null, third, false);
        await(() -> third.events.contains("sent"));
        assertTrue(refused.failed);
        assertFalse(ChatSession.enabled);
    }

    // a file whose extension the MIME map doesn't know is sent too
    @Test
    public void fileOfUnknownTypeIsSent() throws Exception {
        ChatManager2 sdk = configured();
        registered(sdk);
        Calls calls = new Calls();
        // The log extension has no MIME mapping here, yet the upload still arrives with all three
        // bytes.
        ChatMessage file = sdk.chatConfig.session.createMessage("", null, null, new app.bridge.Dispatcher(new byte[] {1, 2, 3}, 3), "/sdcard/app.log", null, calls, false);
        await(() -> calls.events.contains("sent"));
        assertEquals(3, backend.files.get(((app.chat.Attachment) ((ArrayList) file.attachments.target).get(0)).uuid).length);
    }

    @Test
    public void pendingMessagesAreResent() throws Exception {
        ChatManager2 sdk = configured();
        registered(sdk);
        ChatManager manager = sdk.chatConfig.session;
        // With nothing pending, no request follows register, so the log holds only the register
        // line.
        manager.sendPendingMessages(null);
        assertEquals(1, backend.requests.size());
        // A message built locally and added to the latest page is not yet synced with the server,
        // so the next sendPendingMessages posts it under its own uuid.
        ChatMessage unsent = new ChatMessage(null, "again", null, null);
        manager.store.addToLatestPage(unsent);
        manager.sendPendingMessages(null);
        await(() -> backend.messages.size() == 1);
        assertEquals(unsent.uuid, backend.messages.get(0).getString("uuid"));
    }

    @Test
    public void markReadSendsTheNewestDate() throws Exception {
        ChatManager2 sdk = configured();
        backend.addAgentMessage("m1", "one", null);
        ChatSession client = registered(sdk);
        // The read message carries date 1700000100. markReadMessages posts that date as
        // lastReadMessageDate together with the uuid list, and the MessageListCallback then sets
        // localIsRead, which the await waits for.
        ChatMessage read = new ChatMessage();
        read.uuid = "m1";
        read.text = "one";
        read.date = 1700000100L;
        ArrayList list = new ArrayList();
        list.add(read);
        ChatManager manager = sdk.chatConfig.session;
        client.markReadMessages(list, new MessageListCallback(manager, list));
        await(() -> read.localIsRead);
        JSONObject body = backend.bodies.get(1);
        assertEquals(1700000100L, body.getLong("lastReadMessageDate"));
        assertEquals("m1", body.getJSONArray("readMessageUUIDs").getString(0));
        assertEquals(0, manager.state.status);

        // With the session disabled, the call fails right away with error code 0, since the
        // assertion follows without any idle.
        ChatSession.enabled = false;
        Calls calls = new Calls();
        client.markReadMessages(new ArrayList(), calls);
        assertEquals(0, calls.error.code);
    }

    // a failed preview download is retried and the image handed over; past ten counted failures the error is reported
    @Test
    public void previewDownloadIsRetried() throws Exception {
        ChatSession client = registered(configured());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        backend.files.put("p1", png.toByteArray());
        app.chat.Attachment preview = new app.chat.Attachment();
        preview.previewUrl = "https://" + ChatBackend.HOST + "/files/p1";
        Calls calls = new Calls();
        // The first preview GET fails with 500 and the client retries it. The file is therefore
        // requested twice, one failure is counted, and the decoded bitmap ends up on the
        // attachment's thumbnail.
        backend.failNext = 500;
        client.fetchPreview(preview, calls);
        await(() -> calls.result != null);
        assertEquals(2, backend.requests.stream().filter(r -> r.equals("GET /files/p1")).count());
        assertEquals(1, client.failedCount);
        assertNotNull(preview.thumbnail);

        // The counter is preset to 11, beyond ten counted failures, so the next 500 is passed to
        // the listener as an error and failedCount is reset to 0.
        preview.previewUrl += "x";
        client.failedCount = 11;
        backend.failNext = 500;
        Calls failed = new Calls();
        client.fetchPreview(preview, failed);
        await(() -> failed.error != null);
        assertEquals(500, failed.error.code);
        assertEquals(0, client.failedCount);
    }

    // once a pending message is sent and the newer messages loaded, the next pending one is sent
    @Test
    public void pendingMessagesAreSentInTurn() throws Exception {
        ChatManager2 sdk = configured();
        registered(sdk);
        ChatManager manager = sdk.chatConfig.session;
        // Two unsent messages are queued. Waiting until the second is synced and then finding it
        // at index 1 of the backend's messages shows that the first was posted before it.
        manager.store.addToLatestPage(new ChatMessage(null, "one", null, null));
        ChatMessage two = new ChatMessage(null, "two", null, null);
        manager.store.addToLatestPage(two);
        manager.sendPendingMessages(null);
        await(() -> manager.store.findMessage(two.uuid).syncedWithServer);
        assertEquals(two.uuid, backend.messages.get(1).getString("uuid"));
    }
}
