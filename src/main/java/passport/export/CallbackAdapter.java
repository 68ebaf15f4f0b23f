package passport.export;

import app.bridge.Dispatcher;

import app.chat.Attachment;
import app.chat.ChatError;
import app.chat.ConversationInfo;

import app.chat2.ChatCallback;
import app.chat2.ChatListener;
import app.chat2.ChatManager;
import app.chat2.ChatView;
import app.chat2.DismissListener;
import app.chat2.DispatchCallback;
import app.chat2.ThreadListFragment;

import app.params.ViewStyle;

import handlers.ChatResponseHandler;

import issuer.IssuerData;

import requests.ErrorForwarder;
import requests.RequestHolder;

import theme.ThemeColorKey;

import C5.i_2;
import C5.k_2;

import J0.j_2;

import L1.f_2;

import M0.l;
import M0.r_2;

import S0.p_2;
import S0.s_2;
import S0.u_2;

import W0.T_2;
import W0.W_2;
import W0.X_2;
import W0.c0_2;

import a1.m_2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import k5.J_2;
import k5.d0_2;

import o3.h_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p5.o_2;

import z0.C_2;
import z0.P_2;

/**
 * One class serves many listener roles. kind records which role an instance was built for, and
 * target holds the object that role's methods cast to. A method called on an instance whose target
 * has another type fails with ClassCastException.
 */
public final class CallbackAdapter implements i_2, h_2, ChatListener, DismissListener, ChatCallback, j_2, W_2, N5.b_2, O5.a_2, O0.c_2, R1.a_2, a1.h_2, T_2, U.a_2 {
    public final int kind;
    public Object target;

    /**
     * target stays null here until n() assigns it; u() does nothing while it is null.
     */
    public CallbackAdapter(int i, boolean flag) {
        this.kind = i;
    }

    private final void ignoreEvent(ChatError event) {
    }

    private final void ignoreResult(ChatError chatError) {
    }

    private final void clearPending() {
    }

    private final void resetPending() {
    }

    /**
     * The null check runs before secretKey is used. The result is built through the (Object, int)
     * constructor with kind 4.
     */
    public static CallbackAdapter ofSecretKey(byte[] secretKey, o_2 secretKeyAccess) {
        Objects.requireNonNull(secretKeyAccess, "SecretKeyAccess required");
        return new CallbackAdapter(D5.a_2.a(secretKey), 4);
    }

    /**
     * Produces text like {"name":"e","parameters":{"k":"v"}}. An empty bundle gives
     * "parameters":{}. A JSONException from put reaches the caller; u() catches it.
     */
    public static String buildEventJson(String eventName, Bundle args) throws JSONException {
        JSONObject jsonEvent = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        Iterator it = args.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            jsonParams.put(str, args.get(str));
        }
        jsonEvent.put("name", eventName);
        jsonEvent.put("parameters", jsonParams);
        return jsonEvent.toString();
    }

    @Override
    public long h(long packetStartOffset, long seekTime) {
        return 0L;
    }



    /**
     * Rebuilds the merged array only on the call that brings period.r down to zero or below.
     * Earlier calls just count down. The first pass sizes the array and the second copies into it.
     * Both must see the same children in the same order with the same counts, or index overruns or
     * slots stay null. Example: children holding 2 and 3 entries give 5 slots, filled in child
     * order.
     */
    public final void buildMergedSet() {
        l period = (l) this.target;
        if (--period.r > 0) {
            return;
        }
        int layoutSize = 0;
        for (r_2 child : period.t) {
            child.a();
            layoutSize += child.I.a;
        }
        P_2[] formats = new P_2[layoutSize];
        int index = 0;

        for (r_2 child : period.t) {
            child.a();
            for (int j = 0, layoutCount = child.I.a; j < layoutCount; j++) {
                child.a();
                formats[index++] = child.I.a(j);
            }
        }
        period.s = new c0_2(formats);
        period.q.w(period);
    }

    @Override
    public void i(X_2 home) {
        l period = (l) this.target;
        period.q.i(period);
    }

    /**
     * A u_2 error while state.v is false goes to s_2.x instead of being stored. Any other error
     * replaces what is in state.l.
     */
    public final void setError(J0.a_2 chunkError) {
        s_2 state = (s_2) this.target;
        if (chunkError instanceof u_2 && !state.v) {
            s_2.x(state);
        } else {
            state.l = chunkError;
        }
    }



    public final void setFailure(String message, IOException cause) {
        // The cause is attached only when given, so a null cause yields a plain message-only
        // exception.
        IOException error = cause == null ? new IOException(message) : new IOException(message, cause);
        ((s_2) this.target).k = error;
    }

    public final void putTimestamp(ThemeColorKey key, long timestamp) {
        ((ViewStyle) this.target).rfidLabelColors.put(key, timestamp);
    }

    @Override
    public void n(P5.r_2 breadcrumbReceiver) {
        // Must be assigned before u() can forward events. Level 3 is Log.DEBUG.
        target = breadcrumbReceiver;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public void onRetry() {
        ChatManager r = (ChatManager) this.target;
        r.sendRequest(10, r.lastUpdateTime, 0L, null, new ChatResponseHandler(5));
    }

    @Override
    public void onStart() {
        int i = this.kind;
    }

    /**
     * With state.s false, the error is stored in k and m_2.e is returned. A BindException only
     * bumps state.u. Post-increment means that with u starting at 0, the first three such failures
     * return m_2.d and the fourth onward return m_2.e. u is not reset here. Other errors are
     * wrapped into state.l with the chunk's b.b text.
     */
    @Override
    public f_2 B(
            a1.j_2 loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            IOException error,
            int errorCount) {
        S0.f_2 chunk = (S0.f_2) loadable;
        s_2 state = (s_2) this.target;
        if (!state.s) {
            state.k = error;
        } else if (error.getCause() instanceof BindException) {
            int i = state.u++;
            if (i < 3) {
                return m_2.d;
            }
        } else {
            state.l = new J0.a_2(chunk.b.b.toString(), error);
        }
        return m_2.e;
    }

    @Override
    public void onMessagesLoaded(ArrayList list) {
        // Opens only the first loaded item whose uuid matches the pending notification uuid. The
        // pending uuid is cleared only after a match, so a later load can still find it. Every
        // item's uuid must be non-null for equals to run.
        ThreadListFragment fragment = (ThreadListFragment) this.target;
        String str = fragment.threadUuidFromNotif;

        if (str != null) {
            ConversationInfo messageDraftPayload = null;
            Iterator messageIterator = list.iterator();

            while (true) {
                if (!messageIterator.hasNext()) {
                    break;
                }
                ConversationInfo currentMessagePayload = (ConversationInfo) messageIterator.next();

                if (currentMessagePayload.uuid.equals(str)) {
                    messageDraftPayload = currentMessagePayload;
                    break;
                }
            }

            if (messageDraftPayload != null) {
                fragment.openThread(messageDraftPayload);
                fragment.threadUuidFromNotif = null;
            }
        }
    }

    @Override
    public void c(o3.j_2 response) {
        // Kind 5 forwards the raw response to the issuer's listener, and does nothing when there
        // is no issuer. All other kinds convert it to a ChatError first.
        switch (this.kind) {
            case 5:
                IssuerData issuerData = ((RequestHolder) this.target).issuerData;
                if (issuerData != null) {
                    ((ErrorForwarder) issuerData.listener).c(response);
                }

                return;
            case 8:
                ((DispatchCallback) this.target).onError(ChatError.from(response));

                return;
            default:
                ((DispatchCallback) this.target).onError(ChatError.from(response));

                return;
        }
    }

    public T2.d_2 createBuilder() {
        return new T2.d_2(this);
    }

    /**
     * On API 23 and above, transports are checked in this order: wifi, ethernet, vpn, cellular,
     * bluetooth. Capabilities with none of these fall through to the legacy NetworkInfo check
     * below instead of returning "none".
     */
    public String getNetworkType() {
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities =
                    ((ConnectivityManager) this.target).getNetworkCapabilities(
                            ((ConnectivityManager) this.target).getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(1)) {
                    return "wifi";
                } else if (capabilities.hasTransport(3)) {
                    return "ethernet";
                } else if (capabilities.hasTransport(4)) {
                    return "vpn";
                } else if (capabilities.hasTransport(0)) {
                    return "mobile";
                } else if (capabilities.hasTransport(2)) {
                    return "bluetooth";
                }
            } else {
                return "none";
            }
        }

        NetworkInfo activeNetwork =
                ((ConnectivityManager) this.target).getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }

        // Legacy types: 9 ethernet, 1 wifi, 6 WiMAX (reported as wifi), 0/4/5 mobile variants, 7
        // bluetooth, 17 VPN. Types 2 and 3 and any others report "none".
        switch (activeNetwork.getType()) {
            case 9:
                return "ethernet";
            case 1:
            case 6:
                return "wifi";
            case 0:
                return "mobile";
            case 7:
                return "bluetooth";
            case 17:
                return "vpn";
            case 4:
            case 5:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * A null listing becomes an empty ArrayList. Otherwise the result is a fixed-size
     * Arrays.asList view, so callers cannot add to it. IOException is rethrown unchecked with only
     * its message.
     */
    public List listAssets(String fileName) {
        try {
            String[] assets = ((AssetManager) ((Dispatcher) this.target).first).list(fileName);

            if (assets == null) {
                return new ArrayList();
            }
            return Arrays.asList(assets);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Keeps at most 20 entries. Extra offers are dropped, and older entries are never evicted.
     * Kind 27 creates the deque with this same capacity.
     */
    public void enqueueLimited(T2.d_2 r) {
        if (((ArrayDeque) this.target).size() < 20) {
            ((ArrayDeque) this.target).offer(r);
        }
    }

    @Override
    public Cursor k(
            android.net.Uri uri, String[] selection, String[] selectionArgs) {
        if ((android.content.ContentProviderClient) this.target == null) {
            return null;
        }

        try {
            return ((android.content.ContentProviderClient) this.target)
                    .query(uri, selection, "query = ?", selectionArgs, null, null);
        } catch (android.os.RemoteException e) {
            android.util.Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public void close() {
        if ((android.content.ContentProviderClient) this.target != null) {
            ((android.content.ContentProviderClient) this.target).release();
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * dialogVisible is static, so dismissing one view clears the flag for every ChatView.
     */
    @Override
    public void onDismiss() {
        ((ChatView) this.target).parent.activeDialog = null;
        ChatView.dialogVisible = false;
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onMessageAdded(ChatError chatError) {
        int i = this.kind;
    }

    /**
     * Stops at the first element that is not a JSON object. Attachments added before it stay in
     * the list.
     */
    public void fillFromJson(JSONArray array) {
        int i;
        for (i = 0; i < array.length(); i++) {
            try {
                ((ArrayList<Attachment>) this.target).add(new Attachment(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Writes only each attachment's uuid. A failed put still appends an empty object, so the array
     * length always equals the list size.
     */
    public JSONArray toJsonArray() {
        JSONArray jSONArray = new JSONArray();
        Iterator<Attachment> it = ((ArrayList<Attachment>) this.target).iterator();
        while (it.hasNext()) {
            Attachment attachment = it.next();
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("uuid", attachment.uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jSONArray.put(jSONObject);
        }
        return jSONArray;
    }

    /**
     * The rfid colour, label, hint and title maps are copied into new HashMaps, so putTimestamp on
     * target leaves source unchanged. rfidResultIds and every other field stay shared references.
     */
    public static void copyFields(ViewStyle target, ViewStyle source) {
        target.styledLoadingText = source.styledLoadingText;
        target.errorText = source.errorText;
        target.resultColor = source.resultColor;
        target.overlayAlpha = source.overlayAlpha;
        target.loadingBarDrawable = source.loadingBarDrawable;
        target.resultMatrix = source.resultMatrix;
        target.resultScaleType = source.resultScaleType;
        target.resultText = source.resultText;
        target.screenColor = source.screenColor;
        target.strokeWidth = source.strokeWidth;
        target.progressText = source.progressText;
        target.titleTextSize = source.titleTextSize;
        target.strokeCap = source.strokeCap;
        target.textSize = source.textSize;
        target.hintTextSpacing = source.hintTextSpacing;
        target.cancelColor = source.cancelColor;
        target.progressTextSpacing = source.progressTextSpacing;
        target.progressColor = source.progressColor;
        target.shadowOffset = source.shadowOffset;
        target.screenDrawable = source.screenDrawable;
        target.screenMatrix = source.screenMatrix;
        target.screenScaleType = source.screenScaleType;
        target.progressBarBackgroundDrawable = source.progressBarBackgroundDrawable;
        target.progressMatrix = source.progressMatrix;
        target.progressScaleType = source.progressScaleType;
        target.progressBarDrawable = source.progressBarDrawable;
        target.hintMatrix = source.hintMatrix;
        target.hintScaleType = source.hintScaleType;
        target.loadingText = source.loadingText;
        target.hintText = source.hintText;
        target.torchText = source.torchText;
        target.animated = source.animated;
        target.progressTextSize = source.progressTextSize;
        target.closeText = source.closeText;
        target.bodyTypeface = source.bodyTypeface;
        target.titleColor = source.titleColor;
        target.titleText = source.titleText;
        target.showTorch = source.showTorch;
        target.showHint = source.showHint;
        target.showLabel = source.showLabel;
        target.leftInset = source.leftInset;
        target.topInset = source.topInset;
        target.showProgress = source.showProgress;
        target.hintTextSize = source.hintTextSize;
        target.cancelText = source.cancelText;
        target.helpText = source.helpText;
        target.titleTypeface = source.titleTypeface;
        target.hintColor = source.hintColor;
        target.resultLabel = source.resultLabel;
        target.hintLabelBackground = source.hintLabelBackground;
        target.shadowSpacing = source.shadowSpacing;
        target.loadingScaleType = source.loadingScaleType;
        target.loadingMatrix = source.loadingMatrix;
        target.progressLabelDrawable = source.progressLabelDrawable;
        target.resultLabelDrawable = source.resultLabelDrawable;
        target.torchButtonDrawable = source.torchButtonDrawable;
        target.hintLabelTextDrawable = source.hintLabelTextDrawable;
        target.cancelButtonDrawable = source.cancelButtonDrawable;
        target.closeButtonDrawable = source.closeButtonDrawable;
        target.helpButtonDrawable = source.helpButtonDrawable;
        target.shadowRadius = source.shadowRadius;
        target.styleJson = source.styleJson;
        target.footerLabel = source.footerLabel;
        target.rfidLabelColors = new HashMap(source.rfidLabelColors);
        target.rfidLabelIds = new HashMap(source.rfidLabelIds);
        target.rfidHintIds = new HashMap(source.rfidHintIds);
        target.rfidResultIds = source.rfidResultIds;
        target.rfidTitleIds = new HashMap(source.rfidTitleIds);
        target.footerText = source.footerText;
    }

    /**
     * A null type, or one C_2.i rejects, yields c(0,0,0,0). JPEG, PNG, BMP and WebP always yield
     * 4. AVIF needs C0.C_2.a at least 34 and HEIC/HEIF at least 26 to yield 4. Below that, and for
     * any other type, the result is 1.
     */
    public int mimeToFlags(z0.o_2 format) {
        String mimeType = format.m;
        if (mimeType == null || !C_2.i(mimeType)) {
            return O1.a_2.c(0, 0, 0, 0);
        }
        switch (mimeType) {
            case "image/avif":
                if (C0.C_2.a >= 34) {
                    return O1.a_2.c(4, 0, 0, 0);
                }
                break;
            case "image/heic":
            case "image/heif":
                if (C0.C_2.a >= 26) {
                    return O1.a_2.c(4, 0, 0, 0);
                }
                break;
            case "image/jpeg":
            case "image/png":
            case "image/bmp":
            case "image/webp":
                return O1.a_2.c(4, 0, 0, 0);
            default:
                break;
        }
        return O1.a_2.c(1, 0, 0, 0);
    }

    /**
     * When m() is nonzero, only the first iterator whose a.b is this chunk gets a(); d.o is set to
     * 1 even if none matched. Otherwise s_2.x runs unless v is set.
     */
    @Override
    public void p(a1.j_2 loadable, long elapsedRealtimeMs, long loadDurationMs) {
        S0.f_2 chunk = (S0.f_2) loadable;
        if (((s_2) this.target).m() != 0) {
            int chunkIndex = 0;
            while (chunkIndex < ((s_2) this.target).e.size()) {
                S0.r_2 mediaChunkIterator = (S0.r_2) ((s_2) this.target).e.get(chunkIndex);
                if (mediaChunkIterator.a.b == chunk) {
                    mediaChunkIterator.a();
                    break;
                }
                chunkIndex++;
            }
            ((s_2) this.target).d.o = 1;
            return;
        } else if (!((s_2) this.target).v) {
            s_2.x((s_2) this.target);
        }
    }

    @Override
    public K0.j_2 r(long bufferedPositionUs) {
        return (K0.j_2) this.target;
    }

    @Override
    public void y(a1.j_2 loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        S0.f_2 chunk = (S0.f_2) loadable;
    }

    @Override
    public void z() {
        ((s_2) this.target).b.post(new p_2((s_2) this.target, 1));
    }

    @Override
    public long q(long bufferedPositionUs, long decodedPositionUs) {
        return -9223372036854775807L;
    }

    @Override
    public long x() {
        return 0L;
    }

    @Override
    public long A(long durationUs) {
        return 1L;
    }

    @Override
    public long C(long decodedPositionUs, long allowedRepresentationIds) {
        return 1L;

    }

    @Override
    public long b(long defaultValue){
        return 0L;
    }

    @Override
    public long l(long positionUs, long durationUs) {
        return durationUs;
    }

    @Override
    public long m(long positionUs, long durationUs) {
        return 0L;
    }

    @Override
    public boolean s() {
        return true;
    }

    /**
     * Providers are tried in this fixed order, and unregistered ones are skipped. The first
     * success is returned. Only the first failure is kept as the cause; it is null when no
     * provider was registered.
     */
    @Override
    public Object t(String algorithm) throws GeneralSecurityException {
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList<Provider> providers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception firstError = null;
        for (Provider provider : providers) {
            try {
                return ((k_2) this.target).d(algorithm, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", firstError);
    }

    /**
     * Codes 9 and any unknown code log an empty string. Codes 6 to 8 log at error level and need
     * serializable to be a Throwable or null, or the cast fails. The result code is set for every
     * input.
     */
    @Override
    public void j(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(i);
    }

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The breadcrumb is prefixed "$A$:". Its timestamp is milliseconds elapsed since core.d. If
     * serialization fails, the event is logged and dropped.
     */
    @Override
    public void u(String str, Bundle bundle) {
        P5.r_2 receiver = (P5.r_2) this.target;
        if (receiver != null) {
            try {
                String breadcrumb = "$A$:" + buildEventJson(str, bundle);
                P5.s_2 core = receiver.a;
                long timestamp = System.currentTimeMillis() - core.d;
                core.p.a.a(new P5.o_2(core, timestamp, breadcrumb, 1));
            } catch (JSONException unused) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    @Override
    public void v() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches; k() and close()
     * check for that.
     */
    public CallbackAdapter(Context context, Uri uri) {
        this.kind = 28;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    public CallbackAdapter(d0_2 r22) {
        this.kind = 26;
        this.target = J_2.r(r22);
    }

    /**
     * Kind 27 gets a deque sized for the limit in enqueueLimited. Other unlisted kinds get the
     * ArrayList used by fillFromJson and toJsonArray.
     */
    public CallbackAdapter(int i) {
        this.kind = i;
        switch (i) {
            case 21:
                this.target = new H0.c_2(23);
                break;
            case 27:
                // reads the shared char table of n3.h_2; the value itself is not used
                char[] chars = n3.h_2.a;
                this.target = new ArrayDeque<>(20);
                break;
            default:
                this.target = new ArrayList();
                break;
        }
    }

    /**
     * Every entry uses the same key, DataGroupJson.class. The map ends with at most one entry: the
     * last ValueHolder's key in the set's iteration order. An empty set leaves it empty.
     */
    public CallbackAdapter(Set<? extends ValueHolder> set) {
        this.kind = 0;
        this.target = new HashMap();
        for (ValueHolder valueHolder : set) {
            ((HashMap) this.target).put(DataGroupJson.class, valueHolder.key);
        }
    }

}
