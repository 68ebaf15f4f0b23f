/*
 * Sends chat API calls through a Volley RequestQueue and holds work back until the session is
 * registered and the device is online. enqueue and fetchPreview either hand work to Volley at once
 * or append a Runnable to pendingRequests. drainQueue and runNextRequest later run those entries
 * one at a time, and drainQueue starts register when state is 0. register, and sendMessage while
 * offline, go straight to addToQueue. settings and appInfo are not set by the constructor and must
 * be assigned before any URL or request body is built.
 */
package app.chat2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import app.chat.Attachment;
import app.chat.ChatError;
import app.chat.ChatMessage;
import app.chat.GeoLocation;
import app.gallery.SizeOfWeigher;
import com.google.android.gms.internal.measurement.B1_2;
import mitanix.core.DimensionUtils;
import app.tasks.DelayedAction;
import passport.export.CallbackAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatSession {
    /**
     * When false, fetchPreview, markReadMessages and register answer through sendDisabledError
     * instead of making a request.
     */
    public static boolean enabled = true;
    public final SizeOfWeigher imageCache;
    public int failedCount;
    /**
     * A FIFO of Runnables, such as DelayedAction and PendingRequest entries, waiting for
     * readiness. Each drain step runs only the head entry.
     */
    public final LinkedList pendingRequests;
    public final RequestQueue requestQueue;
    public int retryCount = 1;
    public final Context context;
    public int sentCount;
    public ChatConfig appInfo;
    public boolean networkAvailable;
    public ChatManager2 settings;
    /**
     * Only 2 counts as ready. register sets 0 and then 1 while its request is out, and drainQueue
     * starts a registration when it finds 0.
     */
    public int state;

    public ChatSession(Context context) {
        this.sentCount = 0;
        this.failedCount = 0;
        this.context = context;
        // Connectivity is sampled here and again in enqueue, fetchPreview and sendMessage.
        // networkAvailable is only as fresh as the last of those calls.
        refreshNetworkState();
        Context applicationContext = context.getApplicationContext();
        File file = new File(applicationContext.getCacheDir(), "volley");
        HurlStack baseHttpStack = new HurlStack();
        BasicNetwork basicNetwork = new BasicNetwork(baseHttpStack);
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(file), basicNetwork);
        requestQueue.start();
        this.requestQueue = requestQueue;
        this.pendingRequests = new LinkedList();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The capacity is 12 per screen pixel, so a 1080 x 1920 display gives 12 x 2,073,600 =
        // 24,883,200.
        int heapMem = 12 * displayMetrics.widthPixels * displayMetrics.heightPixels;
        SizeOfWeigher sizeOfWeigher = new SizeOfWeigher(heapMem, 0);
        this.imageCache = sizeOfWeigher;
    }

    /**
     * Runs at most one pending entry when z is true. settings must be non-null because getClass is
     * called on it either way.
     */
    public static void flushIfConnected(ChatSession chatClient, boolean z) {
        if (z) {
            chatClient.drainQueue();
        }
        chatClient.settings.getClass();
    }

    public static void writePart(Object value, ByteArrayOutputStream byteArrayOutputStream, byte[] bArr, String name, String contentType, String filename, boolean addCrlf) throws IOException {
        // Despite its name, this holds the CRLF that ends the previous part. The first part of a
        // body passes false.
        String boundary = addCrlf ? "\r\n" : "";

        String fieldName = "file";
        if (name != null) {
            fieldName = name;
        }

        String fileNamePart = "";
        // filename must be non-null. An empty filename leaves out the filename parameter.
        if (filename.length() > 0) {
            fileNamePart = "; filename=\"" + filename + "\"";
        }

        // This boundary literal must match the closing delimiter and the Content-Type header in
        // sendMessage, or the parts cannot be split. With name "message" and no filename the
        // header is the dashed boundary, form-data; name="message", the Content-Type and a blank
        // line.
        String str2 = new StringBuilder().append(boundary).append("--DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219\r\nContent-Disposition: form-data; name=\"").append(fieldName).append("\"").append(fileNamePart) + "\r\nContent-Type: " + contentType + "\r\nContent-Transfer-Encoding: binary\r\n\r\n";

        // A text part appends String.valueOf(value) in UTF-8. A binary part writes the header as
        // ASCII, then the raw bytes, and ignores value.
        if (bArr == null) {
            byteArrayOutputStream.write((str2 + value).getBytes(Charset.forName("UTF-8")));
        } else {
            byteArrayOutputStream.write(str2.getBytes(Charset.forName("ASCII")));
            byteArrayOutputStream.write(bArr);
        }
    }

    /**
     * obj must be a RequestListener or a BitmapLoadCallback, or the cast throws. A null obj only
     * logs.
     */
    public static void sendDisabledError(Object obj, String requestPath) {
        StringBuilder sb = new StringBuilder("Request \"/");
        sb.append(requestPath);
        sb.append("\" Error: ");
        sb.append("0 and Source disabled");
        B1_2.b(sb.toString());
        if (obj != null) {
            if (obj instanceof RequestListener) {
                ((RequestListener) obj).onError(new ChatError(0, "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            } else {
                ((BitmapLoadCallback) obj).onError(new ChatError(0, "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            }
        }
    }

    public final String buildUrl(String path) {
        String hostName = this.settings.hostName;
        if (hostName == null) {
            hostName = this.settings.domainName + ".chat.example";
        }
        return "https://" + hostName + "/api/1.0" + path;
    }

    /**
     * On an empty list it.next() throws NoSuchElementException, and the catch absorbs it along
     * with anything the entry throws.
     */
    public final void runNextRequest() {
        LinkedList linkedList = this.pendingRequests;
        Iterator it = linkedList.iterator();
        Runnable runnable;

        try {
            runnable = (Runnable) it.next();
            linkedList.remove(runnable);
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart always fires first. When the session is ready and nothing is pending, the request
     * goes straight to Volley with no onFinish here. Otherwise onFinish fires now and the request
     * queues behind earlier entries, and when ready drainQueue runs the oldest entry so order is
     * kept.
     */
    public final void enqueue(Request request, RequestListener callback) {
        callback.onStart();
        refreshNetworkState();
        boolean ready = this.state == 2 && this.networkAvailable;
        if (ready) {
            if (this.pendingRequests.isEmpty()) {
                addToQueue(request);
            } else {
                callback.onFinish();
                this.pendingRequests.add(new DelayedAction(5, this, request, false));
                drainQueue();
            }
        } else {
            callback.onFinish();
            this.pendingRequests.add(new DelayedAction(5, this, request, false));
        }
    }

    /**
     * Runs at most one entry per call. In state 1 nothing happens, so a registration already in
     * flight is not duplicated.
     */
    public final void drainQueue() {
        LinkedList linkedList = this.pendingRequests;
        if (linkedList == null) {
            return;
        }
        int currentState = this.state;

        if (currentState == 2) {
            if (linkedList.size() > 0) {
                Object obj = linkedList.get(0);
                linkedList.remove(0);
                ((Runnable) obj).run();
            }
        } else if (currentState == 0) {
            register(null);
        }
    }

    /**
     * Both the global switch and a previewUrl are required; if either is missing, the callback
     * gets the disabled error. The task runs now only when ready with nothing queued; otherwise
     * onPending fires and the task waits.
     */
    public final void fetchPreview(Attachment attachment, BitmapLoadCallback callback) {
        if (enabled && attachment.previewUrl != null) {
            PendingRequest previewTask = new PendingRequest(this, attachment, callback, 0);
            refreshNetworkState();
            boolean ready = this.state == 2 && this.networkAvailable;
            LinkedList linkedList = this.pendingRequests;
            if (ready && linkedList.isEmpty()) {
                previewTask.run();
            } else {
                callback.onPending();
                linkedList.add(previewTask);
            }
        } else {
            sendDisabledError(callback, "previewURL");
        }
    }

    public final void cancelAll() {
        // Only this client's requests (tagged with it) are cancelled.
        this.requestQueue.cancelAll(this);
        // Queued Runnables are dropped without any callback being invoked.
        this.pendingRequests.clear();
    }

    public final void markReadMessages(ArrayList messages, RequestListener callback) {
        if (!enabled) {
            sendDisabledError(callback, "markReadMessages");
            return;
        }
        // lastDate ends as the newest message date. An empty list sends an empty UUID array and 0.
        long lastDate = 0;
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()) {
            ChatMessage message = (ChatMessage) iterator.next();
            lastDate = Math.max(lastDate, message.date.longValue());
            jSONArray.put(message.uuid);
            StringBuilder sb = new StringBuilder();
            sb.append("markReadMessages: ");
            sb.append("add message: ");
            sb.append(message.text);
            B1_2.b(sb.toString());
        }

        try {
            jSONObject.put("readMessageUUIDs", jSONArray);
            jSONObject.put("lastReadMessageDate", lastDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder sb2 = new StringBuilder();
        sb2.append("markReadMessages: ");
        sb2.append("messages: ");
        sb2.append(messages.size());
        sb2.append(" and ");
        sb2.append(jSONObject);
        B1_2.b(sb2.toString());

        // Both listeners wrap the caller's callback, and the last argument picks their role: 0 and
        // 1 here and in sendMessage, 2 and 3 in register.
        JsonObjectRequest request = new JsonObjectRequest(buildUrl("/mark_messages"), jSONObject, new RegisterCallback(this, callback, 0), new RegisterCallback(this, callback, 1));

        StringBuilder sb3 = new StringBuilder();
        sb3.append("markReadMessages sent !");
        B1_2.b(sb3.toString());

        enqueue(request, callback);
    }

    public final void refreshNetworkState() {
        this.networkAvailable = DimensionUtils.isOnline(this.context);
    }

    /**
     * Skips enqueue because enqueue would park the request while state is not 2, and parked
     * entries run only in state 2. callback may be null, as it is when drainQueue calls this.
     */
    public final void register(RequestListener callback) {
        if (!enabled) {
            sendDisabledError(null, "register");
            return;
        }
        this.state = 0;
        JSONObject jSONObject = new JSONObject();
        try {
            // An empty device token or user name is left out of the body rather than sent blank.
            if (!this.settings.getDeviceToken().isEmpty()) {
                jSONObject.put("deviceToken", this.settings.getDeviceToken());
            }
            if (!this.settings.getUserName().isEmpty()) {
                jSONObject.put("userName", this.settings.getUserName());
            }
            jSONObject.put("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL + "; " + Build.VERSION.RELEASE);
            jSONObject.put("appId", this.appInfo.userId);
            jSONObject.put("appVersion", this.appInfo.apiKey);
            this.settings.getClass();
            jSONObject.put("pushNotificationService", ChatManager2.pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = buildUrl("/register");
        JsonObjectRequest request = new JsonObjectRequest(url, jSONObject, new RegisterCallback(this, callback, 2), new RegisterCallback(this, callback, 3));

        // state becomes 1 before queueing, so drainQueue calls made while the request is out do
        // nothing.
        this.state = 1;
        addToQueue(request);
    }

    public final void sendMessage(ChatMessage message, RequestListener callback) {
        JSONObject jsonMessage;
        Attachment attachment;

        JSONObject jSONObject = new JSONObject();
        JSONObject messageContextInfo = this.settings.messageContextInfo;

        try {
            jSONObject.put("uuid", message.uuid);
            jSONObject.put("sender", message.sender);

            String str = message.text;
            if (str != null && !str.isEmpty()) {
                // A video-call selection sends an i18n key plus fixed structured content with
                // accept and reject replies in place of the text. Other messages send their text
                // as is.
                if (message.isVideoCallSelect()) {
                    jSONObject.put("text", "embedded_video.customer_content.body");
                    jSONObject.put("text_as_i18n_key", true);
                    jsonMessage = new JSONObject("{\"type\":\"video_call_select\",\"center_items\":false,\"disable_text_input\":false,\"items\":[{\"action\":\"start_video_call\",\"title\":\"embedded_video.customer_content.replies.accept\"},{\"action\":\"reject_video_call\",\"title\":\"embedded_video.customer_content.replies.reject\"}]}}");
                    jSONObject.put("structured_content", jsonMessage);
                } else {
                    jSONObject.put("text", message.text);
                }
            }

            GeoLocation location = message.location;
            if (location != null) {
                JSONObject locationJson = location.toJson();
                jSONObject.put("location", locationJson);
            }

            if (((ArrayList) message.attachments.target).size() > 0) {
                JSONArray attachmentsJson = message.attachments.toJsonArray();
                jSONObject.put("attachments", attachmentsJson);
            }

            JSONObject settingsMessageContextInfo = this.settings.messageContextInfo;
            if (settingsMessageContextInfo != null) {
                jSONObject.put("context", settingsMessageContextInfo);
            }

            String replyUuid = message.threadTitle;
            // Reply fields are sent only when both threadTitle and draftText are non-empty.
            if ((replyUuid != null && replyUuid.length() > 0) && message.draftText != null && message.draftText.length() > 0) {
                String structuredReplyUuid = message.threadTitle;
                jSONObject.put("structured_reply_uuid", structuredReplyUuid);

                String replyTo = message.draftText;
                jSONObject.put("in_reply_to_uuid", replyTo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            // The message JSON comes first with no leading CRLF, then an optional threadUuid part,
            // then one binary part per attachment that has data. Attachments without data appear
            // only in the JSON.
            writePart(jSONObject, bodyStream, null, "message", "application/json", "", false);

            String returnUuid = message.threadUuid;
            if (returnUuid != null) {
                writePart(returnUuid, bodyStream, null, "threadUuid", "application/json", "", true);
            }

            if (((ArrayList) message.attachments.target).size() > 0) {
                Iterator attachmentIterator = ((ArrayList) message.attachments.target).iterator();

                while (attachmentIterator.hasNext()) {
                    attachment = (Attachment) attachmentIterator.next();
                    byte[] bArr = attachment.data;
                    if (bArr != null) {
                        String contentType = attachment.contentType;
                        String fileName = attachment.uuid;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(attachment.uuid);
                        sb2.append(".");
                        sb2.append(attachment.extension);
                        String fileExtension = sb2.toString();

                        // Each part is named by the attachment uuid with filename uuid.extension,
                        // for example "ab12.jpg". jSONObject is ignored because bytes are present.
                        writePart(jSONObject, bodyStream, bArr, fileName, contentType, fileExtension, true);
                    }
                }
            }

            bodyStream.write(new StringBuilder().append("\r\n--").append("DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219").append("--").toString().getBytes(Charset.forName("UTF-8")));

            String apiUrl = buildUrl("/messages");
            RegisterCallback issuationCallback = new RegisterCallback(this, callback, 1);
            ByteArrayRequest request = new ByteArrayRequest(apiUrl, jSONObject, new RegisterCallback(this, callback, 0), issuationCallback, bodyStream);
            request.addHeader("Accept-Encoding", "gzip,deflate");
            request.addHeader("Content-Type", "multipart/form-data; boundary=" + "DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219" );

            B1_2.b("Request \"/sendMessages\" sent !");

            // When online, the request follows enqueue's rules. When offline, it skips
            // pendingRequests and goes to Volley at once, with onStart but no onFinish from here.
            refreshNetworkState();
            if (networkAvailable) {
                enqueue(request, callback);
            } else {
                callback.onStart();
                addToQueue(request);
            }
        } catch (IOException e) {
            B1_2.b("Request \"/sendMessages\" failed ! " + e.getLocalizedMessage());
            // A failure while building the body is reported to the callback with code -4, and
            // nothing is sent.
            callback.onError(new ChatError(-4, e.getLocalizedMessage(), e.getLocalizedMessage(), 3));
        }

    }

    /**
     * Requests are uncached and tagged with this session so cancelAll matches them. They retry up
     * to 3 times with a 30000 ms initial timeout and Volley's default backoff multiplier.
     */
    public final void addToQueue(Request request) {
        request.setShouldCache(false);
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueue.add(request);
    }
}
