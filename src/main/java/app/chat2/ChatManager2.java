/*
 * Holds one process-wide chat session: API credentials, user identity, signed token, device token,
 * host or domain, and the registered chat and thread-list fragments. setup builds the single
 * instance with its config, session, client and a stored installation identifier, and getInstance
 * throws until that has run. configure then validates and stores host or domain, key, secret,
 * context and authentication data, user and token; the setters mostly raise pendingRefresh and
 * post a delayed refresh on a main-looper Handler. handleNotification filters a push by user or
 * installation id and builds a ChatMessage from it. It then either refreshes visible fragments or
 * posts a system notification, optionally with an inline reply; getJwt signs a token on demand and
 * putSessionExtras copies the session into Intents.
 */
package app.chat2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import app.chat.ChatMessage;
import app.chat.ChatState;
import app.mitanix.BatchBridgeHandler;
import app.gallery.DelayedTask;
import app.bridge.Dispatcher;
import app.setup.MessagingCheck;
import app.ui.UnreadBadgeRunnable;
import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ConnectionChangeReceiver;
import com.mitanix.dimelosdk.main.ReplyBroadcastReceiver;
import com.mitanix.dimelosdk.main.ThreadsListActivity;
import com.google.android.gms.internal.measurement.B1_2;
import com.orange.myorange.obw.SAMEAFirebaseMessagingService;
import mitanix.core.BundleJson;
import mitanix.core.HexUtils;
import mitanix.core.JwtDecoder;
import media.queue.ContentHolder;
import passport.export.CallbackAdapter;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the SDK session: user's authentication data (userId, userName and JWT token),
 * API credentials and device token.
 */
public final class ChatManager2 {
    public boolean initialized;
    /**
     * Raised by setup, configure and the host, domain, key, secret, user id and user name setters;
     * nothing in this class sets it back to false.
     */
    public boolean pendingRefresh;
    /**
     * Raw list whose entries are cast to ChatFragment on every read; handleNotification,
     * scrollThreads and countActiveChats read it, and removeChatActivity drops entries. setup
     * creates it empty.
     */
    public ArrayList chatActivities;
    /**
     * Raw list whose entries are cast to ThreadListFragment; handleNotification reloads the first
     * one and countActiveThreads counts the visible ones.
     */
    public ArrayList threadsActivities;
    public ChatConfig chatConfig;
    /**
     * Created lazily on the main looper by scheduleRefresh and shared by all instances, so every
     * posted refresh runs on the main thread.
     */
    public static Handler handler;
    /**
     * Written once in setup under the instance lock and read under the same lock in
     * handleNotification and getJwt; also persisted in shared preferences so it survives restarts.
     */
    public String installationId;

    public DelayedTask apiClient;
    /**
     * Raw bytes decoded from the hex secret; getJwt signs only while this is non-null, and
     * putSessionExtras sends it back out as hex.
     */
    public byte _apiSecretKey[];
    public String _apiKey;

    public String userId;
    public String userName;
    public String jwt;
    /**
     * Lazily refilled from the "device_token" preference by getDeviceToken whenever it is null or
     * empty; setApiKey writes both this field and that preference.
     */
    public String deviceToken;
    public String domainName;
    public String hostName;
    public JSONObject authenticationInfo;
    public JSONObject messageContextInfo;
    public boolean debug;
    /**
     * Thread shown on screen; handleNotification compares it with the push's thread to decide
     * whether to store the message and how to compute the unread badge.
     */
    public String openThreadUuid;
    /**
     * Static, so configure switches thread mode for the whole process, and putSessionExtras and
     * handleNotification read it without an instance.
     */
    public static Boolean threadEnabled = false;
    /**
     * Updated from the "t_uuid" field of each accepted push while thread mode is on.
     */
    public static String currentThreadUuid;
    public static ChatManager2 instance = null;
    /**
     * Whole-string match of lowercase letters and digits with hyphens only inside: "my-site1"
     * matches, while "-site", "site-" and "Site" fail. Compiling the pattern of a compiled pattern
     * yields the same regex.
     */
    public final Pattern subdomainPattern = Pattern.compile(Pattern.compile("\\A[a-z\\d]([a-z\\d\\-]*[a-z\\d])?\\z").pattern());
    /**
     * Dot-separated labels of letters and digits with inner hyphens, anchored at both ends so
     * find() must cover the whole name: "chat.example.com" matches, while "a..b", "a.b." and
     * "-a.b" fail.
     */
    public final Pattern hostPattern = Pattern.compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*" +
            "([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$");
    /**
     * Only consulted on API 24 and above, where it decides whether the notification gets an inline
     * reply action.
     */
    public boolean replyEnabled = true;
    public final ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();
    /**
     * When false, handleNotification still updates session state and parses the message but
     * returns before any refresh or notification.
     */
    public boolean showNotifications = true;
    public BatchBridgeHandler listener = null;

    /**
     * Inside handleNotification the parameter of the same name hides this field.
     */
    public static String pushType = "fcm";

    /**
     * Fills a given Intent with the current user session data
     * @param intent, as given by an Activity
     * @return same Intent with added session data
     */
    public static Intent putSessionExtras(Intent intent) {
        // Thread extras are added only in thread mode; the unread count is always sent as 0 and
        // the sender name and avatar as empty strings.
        if (ChatManager2.threadEnabled) {
            intent.putExtra("threadUuidFromNotif", ChatManager2.currentThreadUuid != null ? ChatManager2.currentThreadUuid : "");
            intent.putExtra("mitanix_user_name_from_notif", "");
            intent.putExtra("mitanix_avatar_url_from_notif", "");
            intent.putExtra("rc_threadUuid", ChatManager2.currentThreadUuid);
            intent.putExtra("rc_threadEnabled", ChatManager2.threadEnabled);
            intent.putExtra("mitanix_current_thread_unread_count", 0);
        }
        // Reads instance directly, so setup must have run. Null values become empty strings so the
        // receiver can read them as strings.
        intent.putExtra("mitanix_device_token", ChatManager2.instance.getDeviceToken() != null ? ChatManager2.instance.getDeviceToken() : "");
        intent.putExtra("mitanix_api_key", ChatManager2.instance._apiKey != null ? ChatManager2.instance._apiKey : "");
        // The secret travels as a hex string so the receiver can rebuild the same bytes.
        intent.putExtra("mitanix_api_secret", ChatManager2.instance._apiSecretKey != null && HexUtils.bytesToHex(ChatManager2.instance._apiSecretKey) != null ? HexUtils.bytesToHex(ChatManager2.instance._apiSecretKey) : "");
        intent.putExtra("mitanix_debug", ChatManager2.instance.debug);
        intent.putExtra("mitanix_domain_name", ChatManager2.instance.domainName != null ? ChatManager2.instance.domainName : "");
        intent.putExtra("mitanix_host_name", ChatManager2.instance.hostName != null ? ChatManager2.instance.hostName : "");
        intent.putExtra("mitanix_messageContext_info", ChatManager2.instance.messageContextInfo != null ? ChatManager2.instance.messageContextInfo.toString() : "");
        intent.putExtra("mitanix_authentication_info", ChatManager2.instance.authenticationInfo != null ? ChatManager2.instance.authenticationInfo.toString() : "");
        intent.putExtra("mitanix_user_identifier", ChatManager2.instance.userId != null ? ChatManager2.instance.userId.toString() : "");
        intent.putExtra("mitanix_user_name", ChatManager2.instance.getUserName() != null ? ChatManager2.instance.getUserName().toString() : "");
        // Unlike the other extras, a missing token is put as null; calling getJwt here may also
        // sign and cache a new token as a side effect.
        intent.putExtra("mitanix_jwt", ChatManager2.instance.getJwt() != null ? ChatManager2.instance.getJwt().toString() : null);
        return intent;
    }

    /**
     * Fails fast rather than returning null, so callers that may run before setup should use
     * getOrInit.
     */
    public static ChatManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("\"Mitanix.getInstance()\" cannot be called before \"Mitanix.setup()\" (Mitanix must be initialized)");
        }
        return instance;
    }

    /**
     * Lazily runs setup on first use; later calls ignore the context.
     */
    public static ChatManager2 getOrInit(Context context) {
        if (instance == null) {
            setup(context);
        }
        return instance;
    }

    /**
     * The pushType argument, when non-null, is parsed as the push JSON; otherwise the Bundle is
     * converted. Returns false only when the push is muted by an id mismatch or its JSON cannot be
     * read, and true in every other case, including when nothing is shown.
     */
    public final boolean handleNotification(final String pushType, final Bundle data, SAMEAFirebaseMessagingService messageService, ContentHolder holder) {
        JSONObject rootObject;
        try {
            rootObject = pushType != null ? new JSONObject(pushType) : BundleJson.toJson(data);
            // Muting by uid needs a string uid and a known local userId: uid "u1" against userId
            // "u2" returns false, while a null local userId lets the push through.
            if (rootObject.has("uid") && rootObject.get("uid") instanceof String && userId != null && !rootObject.get("uid").equals(userId)) {
                B1_2.b("Mitanix notification muted because of a userId/installationId mismatch");
                return false;
            } else if (!rootObject.has("uid") && rootObject.has("i") && rootObject.get("i") instanceof String) {
                String currentInstallationId;
                synchronized (this) {
                    currentInstallationId = this.installationId;
                }
                if (!rootObject.get("i").equals(currentInstallationId)) {
                    B1_2.b("Mitanix notification muted because of a userId/installationId mismatch");
                    return false;
                }
            }
            // State is updated for every push that passes the id checks, before any visibility or
            // notification decision, so it also happens when showNotifications is false.
            this.chatConfig.session.state.updateFromPush(rootObject);
            if (threadEnabled && rootObject.has("t_uuid")) {
                currentThreadUuid = rootObject.getString("t_uuid");
            }
        } catch (JSONException | NumberFormatException e) {
            B1_2.b(e.getLocalizedMessage());
            return false;
        }
        // Starts with default fields; a break out of parseMessage leaves it that way and skips the
        // localIsRead assignment below.
        ChatMessage chatMessage = new ChatMessage();
        // A "mitanix" value of 2 marks a data-only push whose fields sit directly in the Bundle.
        // Otherwise the message fields arrive as a JSON string under "appdata".
        boolean isDataOnly = Double.valueOf(data.getString("mitanix")) == 2;
        B1_2.b((isDataOnly ? "data: " + data : "appDataString: " + data.getString("appdata")) + (data.containsKey("alert") ? " and alert: " + data.getString("alert") : ""));
        parseMessage:
        {
            try {
                JSONObject jsonObject = isDataOnly ? BundleJson.toJson(data) : new JSONObject(data.getString("appdata"));
                // Only payloads of type "m" that carry a uuid are read as chat messages; anything
                // else breaks out with the default message.
                if (jsonObject.optString("t").equals("m") && jsonObject.has("uuid")) {
                    chatMessage.pinned = jsonObject.optBoolean("structured");
                    // A missing "s" field counts as an agent message.
                    switch (jsonObject.has("s") ? jsonObject.optString("s") : "a") {
                        case "u":
                            chatMessage.sender = "user";
                            break;
                        case "a":
                            chatMessage.sender = "agent";
                            break;
                        case "s":
                            chatMessage.sender = "system";
                            break;
                        default:
                            // unknown sender type: the message is left unparsed
                            break parseMessage;
                    }
                    if (jsonObject.has("u")) {
                        chatMessage.userName = jsonObject.optString("u");
                    }
                    chatMessage.uuid = jsonObject.optString("uuid");
                    chatMessage.threadUuid = jsonObject.optString("t_uuid");
                    chatMessage.threadClosed = false;
                    // Text comes from the "alert" key, else from the "alert" inside the "aps"
                    // JSON, else it is empty.
                    chatMessage.text = data.containsKey("alert") ? data.getString("alert") : (data.containsKey("aps") ? new JSONObject(data.getString("aps")).optString("alert") : "");
                    chatMessage.starred = jsonObject.optBoolean("tr");
                    chatMessage.deleted = jsonObject.optBoolean("remotely_deleted");
                    chatMessage.date = jsonObject.optLong("d");
                    if (jsonObject.has("a")) {
                        chatMessage.hasPayload = jsonObject.optBoolean("a");
                    }
                    // The edited flag is set whenever the payload carries a non-empty avatar_url.
                    chatMessage.edited = !jsonObject.optString("avatar_url").isEmpty();
                    chatMessage.attachments = new CallbackAdapter(1);
                    chatMessage.syncedWithServer = false;
                    chatMessage.failed = false;
                } else {
                    break parseMessage;
                }
            } catch (JSONException e) {
                // A parse error keeps whatever fields were already filled and still falls through
                // to mark the message unread.
                e.printStackTrace();
            }
            chatMessage.localIsRead = false;
        }
        // Notifications are off: the push is still accepted, since state and thread were already
        // updated above.
        if (!this.showNotifications) {
            return true;
        }
        // Only plain messages go through the store. If saveNewMessage returns false, handling
        // stops with true and shows nothing. In thread mode the store is asked only for messages
        // of the open thread, and without threads only for messages with a date.
        if (!chatMessage.hasPayload && !chatMessage.starred && !chatMessage.pinned) {
            if (ChatManager2.threadEnabled) {
                if (this.openThreadUuid != null && chatMessage.threadUuid != null && chatMessage.threadUuid.equals(this.openThreadUuid)
                        && !this.chatConfig.session.store.saveNewMessage(chatMessage)) {
                    return true;
                }
            } else if (chatMessage.date != null && !this.chatConfig.session.store.saveNewMessage(chatMessage)) {
                return true;
            }
        }
        // a chat or thread list is shown: refresh it instead of posting a notification
        if (ChatActivity.activeInstances.get() > 0 && countActiveChats() > 0 ||
                ThreadsListActivity.instanceCount.get() > 0 && countActiveThreads() > 0 ||
                (!threadsActivities.isEmpty() ? countActiveThreads() != 0 :
                        (!chatActivities.isEmpty() && countActiveChats() != 0))) {
            // Only the first registered thread list is reloaded.
            if (ChatManager2.threadEnabled && threadsActivities.size() > 0) {
                ((ThreadListFragment) threadsActivities.get(0)).loadThreads(null);
            }

            if (chatActivities.size() > 0) {
                int unreadCount;
                // When the open thread is the push's thread, the badge is the total minus that
                // thread's count: n=5 and current_thread_n=2 give 3; otherwise the session state's
                // status is used.
                if (ChatManager2.threadEnabled && this.openThreadUuid != null && this.openThreadUuid.equals(ChatManager2.currentThreadUuid)) {
                    unreadCount = rootObject.optInt("n") - rootObject.optInt("current_thread_n");
                } else {
                    unreadCount = this.chatConfig.session.state.status;
                }

                // Only the first registered chat fragment gets the badge, and only when it has a
                // bubble view; the update is posted to its activity's UI thread.
                ChatFragment chat = (ChatFragment) chatActivities.get(0);
                if (chat.chatBubble != null) {
                    chat.getActivity().runOnUiThread(new UnreadBadgeRunnable(unreadCount, 1, chat));
                }
            }
        } else {
            // No visible chat or thread list: a system notification is posted instead.
            String message = chatMessage.text;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(messageService);
            // The channel must exist before notifying on API 26 and above, even when no chat
            // screen has run yet.
            ensureChannel(messageService);
            // The pre-23 path builds with no channel and never offers an inline reply.
            if (Build.VERSION.SDK_INT < 23) {
                NotificationCompat.Builder nb = new NotificationCompat.Builder(messageService, (String) null);
                nb.setAutoCancel(true);
                nb.setSmallIcon(messageService.getApplicationInfo().icon);
                nb.setContentText(message);
                // The badge number shown in the notification comes from the session state's
                // status.
                nb.setNumber(ChatManager2.getInstance().chatConfig.session.state.status);
                nb.setContentTitle(messageService.getApplicationInfo().loadLabel(messageService.getPackageManager()).toString());
                nb.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                if (messageService.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED)
                    nb.setVibrate(new long[]{200, 400, 200, 400});
                int color;
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = messageService.getTheme();
                // The accent colour follows the app theme's colorPrimary and falls back to the SDK
                // colour resource when the theme lacks it.
                if (theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)) {
                    color = typedValue.data;
                } else {
                    color = ContextCompat.getColor(messageService, R.color.rc_notification_color);
                }
                nb.setColor(color);
                nb.setCategory("msg");
                nb.setContentIntent(holder.buildRestartPendingIntent(messageService));
                nb.setTicker(message);
                nb.setPriority(1);
                // The same null tag and id are used on both paths, so each new push replaces the
                // previous chat notification instead of stacking.
                notificationManager.notify(null, 5347, nb.build());
            } else { // api 23+
                NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(messageService, "5350");
                nBuilder.setAutoCancel(true);
                nBuilder.setSmallIcon(messageService.getApplicationInfo().icon);
                nBuilder.setContentText(message);
                nBuilder.setContentTitle(messageService.getApplicationInfo().loadLabel(messageService.getPackageManager()).toString());
                nBuilder.setNumber(ChatManager2.getInstance().chatConfig.session.state.status);
                nBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                if (messageService.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED)
                    nBuilder.setVibrate(new long[]{200, 400, 200, 400});
                int color;
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = messageService.getTheme();
                if (theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)) {
                    color = typedValue.data;
                } else {
                    color = ContextCompat.getColor(messageService, R.color.rc_notification_color);
                }
                nBuilder.setColor(color);
                nBuilder.setCategory("msg");
                nBuilder.setContentIntent(holder.buildRestartPendingIntent(messageService));
                nBuilder.setTicker(message);

                // The reply broadcast carries the whole session through putSessionExtras.
                if (Build.VERSION.SDK_INT >= 24 && instance.replyEnabled) {
                    Intent replyIntent = putSessionExtras(new Intent(messageService, ReplyBroadcastReceiver.class));
                    PendingIntent replyPendingIntent = PendingIntent.getBroadcast(messageService,
                            0,
                            replyIntent,
                            Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                    HashSet remoteInputs = new HashSet();
                    Bundle resultsBundle = new Bundle();

                    // The label and title go through getStringResource, so an app string with the
                    // legacy key name overrides the SDK resource.
                    RemoteInput remoteInput = new RemoteInput.Builder("KEY_INLINE_REPLY").setLabel(getInstance().getStringResource(R.string.rc_notification_reply_response, messageService, "notification_reply_response")).build();

                    NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(android.R.drawable.ic_input_get, getInstance().getStringResource(R.string.rc_notification_reply_title, messageService, "notification_reply_title"), replyPendingIntent);
                    replyAction.addRemoteInput(remoteInput);
                    replyAction.setAllowGeneratedReplies(false);

                    NotificationCompat.Action action = replyAction.build();

                    nBuilder.addAction(action);
                }

                if (Build.VERSION.SDK_INT >= 26) {
                    // Matches the channel id created in ensureChannel.
                    nBuilder.setChannelId("5350");
                }
                nBuilder.setPriority(1);

                notificationManager.notify(null, 5347, nBuilder.build());
            }
        }
        return true;
    }

    /**
     * tempHostName must not be null. A non-empty host is validated and takes over, and the domain
     * argument is then not used; an empty host routes through setDomainName instead.
     */
    public final void configure(String apiKey, String domainName, boolean debugMode, String apiSecret, String tempDomainName, String tempHostName, String messageContextString, String authInfoString,
                           String userIdentifier, String tempUserName, String tempJwt, String tempOpenThreadUuid, boolean tempThreadEnabled) {
        if (tempHostName.isEmpty()) {
            setDomainName(tempDomainName);
        } else {
            boolean hostReset;
            boolean stored = hostPattern.matcher(tempHostName).find();
            if (!stored) {
                throw new IllegalArgumentException("Mitanix: Invalid hostName");
            } else {
                // Only a new or changed host resets the session and posts a refresh; repeating the
                // same host leaves the session untouched.
                if (this.hostName != null) {
                    if (!this.hostName.equals(tempHostName)) {
                        this.hostName = tempHostName;
                        pendingRefresh = true;
                        hostReset = true;
                    } else {
                        hostReset = false;
                    }
                } else {
                    this.hostName = tempHostName;
                    pendingRefresh = true;
                    hostReset = true;
                }
                if (hostReset) {
                    this.chatConfig.session.reset();
                    this.chatConfig.session.state.getClass();
                    scheduleRefresh();
                }
            }
        }
        // setApiKey stores its argument as the device token. _apiKey then takes the domainName
        // argument, and setApiSecret below replaces it with the secret's hash when a secret is
        // given.
        setApiKey(apiKey);
        _apiKey = domainName;
        pendingRefresh = true;
        chatConfig.session.state.getClass();
        scheduleRefresh();
        // A null or empty secret is only logged, but a non-empty odd-length one makes setApiSecret
        // throw.
        if (apiSecret != null && apiSecret.length() > 0) {
            setApiSecret(apiSecret);
        } else {
            B1_2.a("Error", "Invalid apiSecret");
        }
        try {
            if (messageContextString != null && !messageContextString.equals(""))
                setMessageContextInfo(new JSONObject(messageContextString));
            // New authentication data clears the cached token so the next getJwt signs it into the
            // "extra" claim; its keys are only checked and logged.
            if (authInfoString != null && !authInfoString.equals("")) {
                authenticationInfo = new JSONObject(authInfoString);
                checkKeys("authenticationInfo", authenticationInfo);
                jwt = null;
                this.pendingRefresh = true;
                chatConfig.session.state.getClass();
                if (authenticationInfo != null)
                    authenticationInfo.toString();
                scheduleRefresh();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // Both setters clear jwt and post a refresh, and setUserId also resets the session.
        setUserId(userIdentifier);
        setUserName(tempUserName);
        this.debug = debugMode;
        chatConfig.session.state.getClass();
        // A given token's userId, userName and "extra" claims replace the values set from the
        // separate arguments, and a claim missing from the token leaves the matching field null.
        if (tempJwt != null && (jwt == null || !jwt.equals(tempJwt))) {
            // Because setUserId and setUserName just cleared jwt, any non-null tempJwt reaches
            // this point.
            jwt = tempJwt;
            pendingRefresh = true;
            // The decoded claims are cast directly, so userId and userName must be strings and
            // "extra" a JSONObject.
            HashMap<String, Object> map = JwtDecoder.decode(jwt);
            userId = (String) map.get("userId");
            userName = (String) map.get("userName");
            authenticationInfo = (JSONObject) map.get("extra");
            chatConfig.session.state.getClass();
            chatConfig.session.state.getClass();
            getUserName();
            chatConfig.session.state.getClass();
            if (authenticationInfo != null)
                authenticationInfo.toString();
            chatConfig.session.reset();
            scheduleRefresh();
        }
        // A null thread id keeps the previously open thread.
        if (tempOpenThreadUuid != null)
            openThreadUuid = tempOpenThreadUuid;
        threadEnabled = tempThreadEnabled;
    }

    /**
     * An empty or null field is reloaded from preferences on every call; with nothing stored the
     * result is an empty string.
     */
    public final String getDeviceToken() {
        if (this.deviceToken == null || this.deviceToken.equals("")) {
            this.deviceToken = this.chatConfig.session.socketHandler.preferences.getString("device_token", "");
        }
        return this.deviceToken;
    }

    /**
     * Signs a new HS256 token only when none is cached and a secret is set; otherwise returns the
     * cached value, which may be null. The claims are extra, userId, userName, apiKey and
     * installationId.
     */
    public final String getJwt() {
        if (jwt == null && _apiSecretKey != null) {
            JSONObject payload = new JSONObject();
            try {
                if (authenticationInfo != null) {
                    payload.put("extra", authenticationInfo);
                }
                if (userId != null) {
                    payload.put("userId", userId);
                }
                if (userName != null) {
                    payload.put("userName", userName);
                }
                payload.put("apiKey", _apiKey);
                String currentInstallationId;
                synchronized (this) {
                    currentInstallationId = this.installationId;
                }
                payload.put("installationId", currentInstallationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            byte[] sk = _apiSecretKey;
            JSONObject header = new JSONObject();
            try {
                header.put("typ", "JWT");
                // The header is always new here, so alg is always HS256.
                if (!header.has("alg")) {
                    header.put("alg", "HS256");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Header and claims are encoded separately and joined with a dot; the signature is
            // computed over the ASCII bytes of that joined string.
            String headerStr = Base64.encodeToString(header.toString().getBytes(), 11);
            String claimsStr = Base64.encodeToString(payload.toString().getBytes(), 11);
            String signedPortion = headerStr + "." + claimsStr;
            String alg;
            byte[] mac = null;
            try {
                String algorithm = null;
                byte[] signedPortionBytes = signedPortion.getBytes(Charset.forName("US-ASCII"));
                alg = header.getString("alg");
                // Only HS256 maps to a JCA name; any other alg leaves algorithm null, so no
                // signature is made.
                if (alg.equals("HS256")) {
                    algorithm = "HmacSHA256";
                } else if (alg.equals("HS512")) {
                    // HS512 signing is not supported
                }
                if (algorithm != null) {
                    try {
                        Mac hmac = Mac.getInstance(algorithm);
                        hmac.init(new SecretKeySpec(sk, algorithm));
                        mac = hmac.doFinal(signedPortionBytes);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a signature jwt stays null, the method returns null and the next call tries
            // again.
            if (mac != null) {
                String sig = Base64.encodeToString(mac, 11);
                jwt = signedPortion + "." + sig;
            }
        }
        return this.jwt;
    }

    /**
     * Stores an empty string for a null name, so later reads and token claims see "" instead of
     * null.
     */
    public final String getUserName() {
        if (this.userName == null) {
            this.userName = "";
        }
        return this.userName;
    }

    /**
     * Applies to every registered chat fragment; with toBottom false the loop has no effect.
     */
    public final void scrollThreads(boolean toBottom) {
        Iterator it = this.chatActivities.iterator();

        while (it.hasNext()) {
            ChatFragment chatFragment = (ChatFragment) it.next();
            if (toBottom) {
                chatFragment.closeBottomSheet();
                // Scrolls only when the last message is already visible, so a user reading older
                // messages is not pulled down.
                if (chatFragment.layoutManager.findLastVisibleItemPosition() == ChatAdapter.messages.size() - 1) {
                    chatFragment.messageList.scrollToPosition(ChatAdapter.messages.size() - 1);
                }

                if (ChatAdapter.messages.size() > 0) {
                    View itemView = chatFragment.layoutManager.getChildAt(0);
                    // Stack-from-end is set true only when a first child exists, stacking is off
                    // and that child is not at the top padding; every other case sets it false, so
                    // a call with stacking already on turns it off.
                    if (itemView != null && !chatFragment.layoutManager.getStackFromEnd() && itemView.getY() != (float) chatFragment.messageList.getPaddingTop()) {
                        chatFragment.layoutManager.setStackFromEnd(true);
                    } else {
                        chatFragment.layoutManager.setStackFromEnd(false);
                    }
                }
            } else {
                chatFragment.getClass();
            }
        }
    }

    /**
     * Each call posts its own runnable 500 ms later; calls are not merged, so one configure can
     * queue several refreshes.
     */
    public final void scheduleRefresh() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new ActionRunnable(this, 0), 500);
    }

    /**
     * Stores the argument as the device token and persists it under "device_token" only when it
     * differs; an equal value triggers no refresh.
     */
    public final void setApiKey(String apiKey) {
        if (this.deviceToken == null || !this.deviceToken.equals(apiKey)) {
            this.deviceToken = apiKey;
            this.pendingRefresh = true;
            ChatState state = this.chatConfig.session.state;
            state.getClass();
            // With an empty apiKey this reloads the field from preferences before the empty value
            // is written there.
            this.getDeviceToken();
            Dispatcher dispatcher = state.dispatcher;
            dispatcher.preferences.edit().putString("device_token", apiKey).apply();
            this.scheduleRefresh();
        } else {
            this.deviceToken = apiKey;
            return;
        }
    }

    /**
     * Null or a name failing the subdomain pattern throws: "support" passes and "Support" fails. A
     * changed domain resets the session, but unlike the other setters no refresh is posted here.
     */
    public final void setDomainName(String newDomain) {
        if (newDomain == null) {
            throw new IllegalArgumentException("Mitanix: Invalid domainName");
        } else {
            boolean newDomainIsValid = subdomainPattern.matcher(newDomain).find();
            if (!newDomainIsValid) {
                throw new IllegalArgumentException("Mitanix: Invalid domainName");
            } else {
                if (!(this.domainName != null && this.domainName.equals(newDomain))) {
                    this.domainName = newDomain;

                    pendingRefresh = true;

                    chatConfig.session.reset();
                    ChatState state = chatConfig.session.state;
                    state.getClass();
                    Dispatcher dispatcher = state.dispatcher;
                    dispatcher.getClass();
                }
            }
        }
    }

    public final void setApiSecret(String newSecret) {
        // Needs non-empty, even-length hex: "0a1b" becomes two bytes, while "abc" throws.
        if (newSecret != null && !newSecret.isEmpty() && newSecret.length() % 2 != 1) {
            _apiSecretKey = HexUtils.hexToBytes(newSecret);
            chatConfig.session.state.getClass();
            MessageDigest digest;
            byte[] result = null;
            HexUtils.hexToBytes(this._apiSecretKey == null ? null : HexUtils.bytesToHex(this._apiSecretKey));
            try {
                digest = MessageDigest.getInstance("SHA-256");
                result = digest.digest(_apiSecretKey);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // _apiKey becomes the hex SHA-256 of the secret bytes, 64 hex characters.
            this._apiKey = HexUtils.bytesToHex(result);
            pendingRefresh = true;
            chatConfig.session.state.getClass();
            scheduleRefresh();
        } else {
            throw new IllegalArgumentException("Mitanix: Invalid apiSecret");
        }
    }

    /**
     * Keys are only checked and logged, never removed; this setter posts no refresh.
     */
    public final void setMessageContextInfo(JSONObject info) {
        messageContextInfo = info;
        checkKeys("messageContextInfo", messageContextInfo);
        chatConfig.session.state.getClass();
        if (messageContextInfo != null) messageContextInfo.toString();
    }


    /**
     * Clearing jwt makes the next getJwt sign the new user id; the session is also reset.
     */
    public final void setUserId(String userIdentifier) {
        userId = userIdentifier;
        jwt = null;

        pendingRefresh = true;
        chatConfig.session.reset();

        ChatState state = chatConfig.session.state;
        state.getClass();
        Dispatcher dispatcher = state.dispatcher;
        dispatcher.getClass();
        this.scheduleRefresh();
    }

    /**
     * Also clears jwt, but unlike setUserId it leaves the session unreset.
     */
    public final void setUserName(String tempUserName) {
        userName = tempUserName;
        jwt = null;

        pendingRefresh = true;

        ChatState state = chatConfig.session.state;
        state.getClass();
        getUserName();
        Dispatcher dispatcher = state.dispatcher;
        dispatcher.getClass();
        this.scheduleRefresh();
    }

    /**
     * Absent fragments are ignored, so removing twice is harmless.
     */
    public final void removeChatActivity(ChatFragment chatFragment) {
        if (chatActivities.contains(chatFragment)) {
            chatActivities.remove(chatFragment);
        }
    }

    public final void removeThreadsActivity(ThreadListFragment threadsFragment) {
        if (threadsActivities.contains(threadsFragment)) {
            threadsActivities.remove(threadsFragment);
        }
    }

    /**
     * Returns the app's legacy-named string when one exists, otherwise the given resource.
     */
    public static String getStringResource(int id, Context context, String replacement) {
        int newId = resolveStringId(id, context, replacement);
        return context.getString(newId);
    }

    /**
     * An app string named like replacement, without the rc_ prefix, wins over id: if the app
     * defines "notification_reply_title", that string replaces
     * R.string.rc_notification_reply_title. The warning is logged only in debug mode.
     */
    public static int resolveStringId(int id, Context context, String replacement) {
        if (context.getResources().getIdentifier(replacement, "string", context.getPackageName()) != 0) {
            String message = replacement + " key is deprecated, please use rc_" + replacement;
            // instance is tested first because getInstance would throw before setup.
            if (ChatManager2.instance != null && ChatManager2.getInstance() != null && ChatManager2.getInstance().debug) {
                Log.w("Engage Digital Messaging - v3.1.1", message);
            }
            id = context.getResources().getIdentifier(replacement, "string", context.getPackageName());
        }
        return id;
    }

    /**
     * Only logs keys that are blank or contain "." or "$", such as " " or "a.b"; the object itself
     * is never changed and nothing is thrown.
     */
    public static void checkKeys(String namespace, JSONObject info) {
        Iterator it;
        String key;
        if (info != null) {
            it = info.keys();
            while (it.hasNext()) {
                key = ((String) it.next());
                if (key.trim().isEmpty() || key.contains(".") || key.contains("$")) {
                    B1_2.b("invalid " + namespace + " key: " + key);
                }
            }
        }
    }

    /**
     * Only the first call builds the instance; later calls keep it and ignore their context.
     */
    public static void setup(Context context) {
        ChatSession client;
        if (instance == null) {
            instance = new ChatManager2();
            instance.chatActivities = new ArrayList();
            instance.threadsActivities = new ArrayList();
            instance.chatConfig = new ChatConfig();
            // chatConfig.userId receives the package name, and the package lookup below uses it to
            // fill apiKey with the version name.
            instance.chatConfig.userId = context.getPackageName();

            MessagingCheck.prepare(context);
            MessagingCheck.initialize(context);

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(instance.chatConfig.userId, 0);
                instance.chatConfig.apiKey = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The preference file and the key share one name; a new random UUID is saved only when
            // none is stored, so the id persists across launches.
            synchronized (instance) {
                if (instance.installationId == null) {
                    final String PREFS_NAME = "Mitanix_installationIdentifier";
                    SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 0);

                    instance.installationId = pref.getString(PREFS_NAME, null);

                    if (instance.installationId == null) {
                        instance.installationId = UUID.randomUUID().toString();
                        SharedPreferences.Editor pEdit = pref.edit();
                        pEdit.putString(PREFS_NAME, instance.installationId);
                        pEdit.apply();
                    }
                }
            }

            // The session is built after the config so it can receive it, and the client then gets
            // back-references to this instance and the config.
            instance.chatConfig.client = new ChatSession(context);
            instance.chatConfig.session = new ChatManager(context, instance.chatConfig);
            instance.pendingRefresh = true;

            ChatConfig config = instance.chatConfig;
            client = config.client;
            client.settings = instance;
            client.appInfo = config;
        }
        ChatManager2.getInstance();
    }

    /**
     * A push may come before any chat screen made the notification channel: it is made here then,
     * as the chat screen makes it.
     */
    static void ensureChannel(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel("5350") == null) {
            int identifier = context.getResources().getIdentifier("mitanix_notification_channel_name", "string", context.getPackageName());
            String name = identifier != 0 ? context.getString(identifier) : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            android.app.NotificationChannel channel = new android.app.NotificationChannel("5350", name, 4);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * handleNotification treats any count above zero as a visible chat that should be refreshed
     * instead of notified.
     */
    public final int countActiveChats() {
        int activeInstances = 0;
        Iterator it = chatActivities.iterator();
        while (it.hasNext()) {
            ChatFragment chatActivity = (ChatFragment) it.next();
            if (chatActivity.isFragmentVisible()) activeInstances++;
        }
        return activeInstances;
    }

    /**
     * Counts thread-list fragments whose getIsChatVisible reports true, for the same decision in
     * handleNotification.
     */
    public final int countActiveThreads() {
        int activeInstances = 0;
        Iterator it = threadsActivities.iterator();
        while (it.hasNext()) {
            ThreadListFragment threadActivity = (ThreadListFragment) it.next();
            if (threadActivity.getIsChatVisible()) activeInstances++;
        }
        return activeInstances;
    }
}
