/*
 * Adapts one object to several callback interfaces: Volley errors, chat events, dialog dismissal
 * and profile-install results. It also carries helpers for network type, assets, a content
 * provider, attachment lists, view styles and image formats. Every instance holds a target, and
 * each method casts it to the type that method needs, so an instance must be built with the target
 * its caller will use. A method called on an instance holding another type fails with a
 * ClassCastException. The kind value picks the branch only in onErrorResponse.
 */
package passport.export;

import app.bridge.Dispatcher;

import app.chat.Attachment;
import app.chat.ChatError;
import app.chat.ConversationInfo;

import app.chat2.ChatCallback;
import app.chat2.ChatListener;
import app.chat2.ChatManager;
import app.chat2.TemplateViewHolder;
import app.chat2.DismissListener;
import app.chat2.DispatchCallback;
import app.chat2.ThreadListFragment;

import app.params.ViewStyle;

import com.android.volley.VolleyError;

import issuer.IssuerData;

import requests.RequestHolder;

import app.enums.ThemeColorKey;







import androidx.media3.exoplayer.RendererCapabilities;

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

import androidx.media3.common.util.Util;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import androidx.media3.common.MimeTypes;
import androidx.media3.common.Format;

public final class CallbackAdapter implements Response.ErrorListener, ChatListener, DismissListener, ChatCallback {
    /**
     * Read by onErrorResponse to pick where a Volley error goes. onStart and onMessageAdded read
     * it into a local and nothing else.
     */
    public final int kind;
    /**
     * Untyped receiver of every callback. Its expected type depends on which method is called, for
     * example ChatManager for onComplete or ArrayList of Attachment for the list helpers.
     */
    public Object target;

    /**
     * target stays null here.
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
     * Produces text like {"name":"e","parameters":{"k":"v"}}. An empty bundle gives
     * "parameters":{}. A JSONException from put reaches the caller.
     */
    public static String buildEventJson(String eventName, Bundle args) throws JSONException {
        JSONObject jsonEvent = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        // args must be non-null. Each value is put exactly as Bundle.get returns it, and
        // JSONObject decides how it serialises.
        Iterator it = args.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            jsonParams.put(str, args.get(str));
        }
        jsonEvent.put("name", eventName);
        jsonEvent.put("parameters", jsonParams);
        return jsonEvent.toString();
    }

    public long h(long packetStartOffset, long seekTime) {
        return 0L;
    }









    /**
     * Needs a ViewStyle target. An existing entry for the same key is replaced.
     */
    public final void putTimestamp(ThemeColorKey key, long timestamp) {
        ((ViewStyle) this.target).rfidLabelColors.put(key, timestamp);
    }


    @Override
    public void onComplete() {
        ChatManager r = (ChatManager) this.target;
        // Requests messages from the manager's own lastUpdateTime, so each completion fetches from
        // the latest known point rather than from the start.
        r.fetchMessages(10, r.lastUpdateTime, 0L, null, new Dispatcher((Object) null, 5));
    }

    @Override
    public void onStart() {
        int i = this.kind;
    }


    @Override
    public void onMessagesLoaded(ArrayList list) {
        // Opens the thread named by a notification once the list arrives. With no pending uuid,
        // the list is ignored.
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

                // The first entry whose uuid matches wins, and the scan stops there.
                if (currentMessagePayload.uuid.equals(str)) {
                    messageDraftPayload = currentMessagePayload;
                    break;
                }
            }

            if (messageDraftPayload != null) {
                fragment.openThread(messageDraftPayload);
                // Cleared only after a match, so later loads do not reopen the thread. If no entry
                // matched, the uuid is kept and a later load can still find it.
                fragment.threadUuidFromNotif = null;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError response) {
        switch (this.kind) {
            case 5:
                // With kind 5 the target is a RequestHolder. The error goes to the issuer's
                // listener, and when issuerData is null the error is dropped.
                IssuerData issuerData = ((RequestHolder) this.target).issuerData;
                if (issuerData != null) {
                    ((Response.ErrorListener) issuerData.listener).onErrorResponse(response);
                }

                return;
            // Kind 8 and every other kind wrap the Volley error with ChatError.from and pass it to
            // a DispatchCallback target.
            case 8:
                ((DispatchCallback) this.target).onError(ChatError.from(response));

                return;
            default:
                ((DispatchCallback) this.target).onError(ChatError.from(response));

                return;
        }
    }


    /**
     * Needs a ConnectivityManager target. Reports the active network as one of "wifi", "ethernet",
     * "vpn", "mobile", "bluetooth" or "none".
     */
    public String getNetworkType() {
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities =
                    ((ConnectivityManager) this.target).getNetworkCapabilities(
                            ((ConnectivityManager) this.target).getActiveNetwork());
            // A null capabilities object means there is no active network, so the result is "none"
            // at once. Capabilities that match none of the five checks do not return here; they
            // fall through to the older NetworkInfo lookup below.
            if (capabilities != null) {
                // Checks run in this order, so a network reporting several transports gets the
                // first match; a VPN over wifi, for example, reads as "wifi".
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
        // Also reached below SDK 23. A network that exists but is not connected counts as "none".
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }

        // Legacy type codes are folded into the same labels. For example, type 6 gives "wifi", and
        // types 4 and 5 give "mobile" like type 0.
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
     * Needs a Dispatcher target whose first field is an AssetManager. A null listing becomes an
     * empty mutable list; otherwise the fixed-size view from Arrays.asList is returned.
     */
    public List listAssets(String fileName) {
        try {
            String[] assets = ((AssetManager) ((Dispatcher) this.target).first).list(fileName);

            if (assets == null) {
                return new ArrayList();
            }
            return Arrays.asList(assets);
        } catch (IOException e) {
            // Only the message is kept; the IOException itself is not chained as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * Returns null both when no provider client was acquired and when the remote query fails, so
     * callers must handle null.
     */
    public Cursor k(
            android.net.Uri uri, String[] selection, String[] selectionArgs) {
        if ((android.content.ContentProviderClient) this.target == null) {
            return null;
        }

        try {
            // The second argument is passed as the projection, and a fixed selection "query = ?"
            // is bound to selectionArgs, with no sort order or cancellation signal.
            return ((android.content.ContentProviderClient) this.target)
                    .query(uri, selection, "query = ?", selectionArgs, null, null);
        } catch (android.os.RemoteException e) {
            android.util.Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    /**
     * Releases the client from the Context and Uri constructor. A null client, when none could be
     * acquired, is skipped.
     */
    public void close() {
        if ((android.content.ContentProviderClient) this.target != null) {
            ((android.content.ContentProviderClient) this.target).release();
        }
    }

    @Override
    public void onSent() {
    }

    @Override
    public void onDismiss() {
        ((TemplateViewHolder) this.target).listener.webViewDialog = null;
        TemplateViewHolder.sDebug = false;
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onMessageAdded(ChatError chatError) {
        int i = this.kind;
    }

    /**
     * Appends one Attachment per array element to the list target. On the first bad element it
     * logs and stops: earlier items stay added, later ones are skipped.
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
     * Writes only each attachment's uuid. If a put fails, the empty object is still appended, so
     * the output keeps one entry per attachment.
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
     * Copies every style field from source to target. Most are plain reference assignments, so
     * mutable objects such as matrices and drawables end up shared.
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
        // These four maps are copied into new HashMaps, so later puts on the target, as in
        // putTimestamp, leave the source unchanged. rfidResultIds is assigned by reference and
        // stays shared.
        target.rfidLabelColors = new HashMap(source.rfidLabelColors);
        target.rfidLabelIds = new HashMap(source.rfidLabelIds);
        target.rfidHintIds = new HashMap(source.rfidHintIds);
        target.rfidResultIds = source.rfidResultIds;
        target.rfidTitleIds = new HashMap(source.rfidTitleIds);
        target.footerText = source.footerText;
    }

    /**
     * Returns renderer capability flags built from the first argument of create. Null or non-image
     * MIME types give 0, and image types the switch accepts give 4. Other images give 1, as do
     * AVIF below SDK 34 and HEIC or HEIF below SDK 26. For example, "image/avif" on SDK 33 breaks
     * out of the switch and gets 1.
     */
    public int mimeToFlags(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType == null || !MimeTypes.isImage(mimeType)) {
            return RendererCapabilities.create(0, 0, 0, 0);
        }
        switch (mimeType) {
            case "image/avif":
                if (Util.SDK_INT >= 34) {
                    return RendererCapabilities.create(4, 0, 0, 0);
                }
                break;
            case "image/heic":
            case "image/heif":
                if (Util.SDK_INT >= 26) {
                    return RendererCapabilities.create(4, 0, 0, 0);
                }
                break;
            case "image/jpeg":
            case "image/png":
            case "image/bmp":
            case "image/webp":
                return RendererCapabilities.create(4, 0, 0, 0);
            default:
                break;
        }
        return RendererCapabilities.create(1, 0, 0, 0);
    }





    /**
     * Returns the same constant whatever the arguments, like the other small long- and
     * boolean-returning methods around it.
     */
    public long q(long bufferedPositionUs, long decodedPositionUs) {
        return -9223372036854775807L;
    }

    public long x() {
        return 0L;
    }

    public long A(long durationUs) {
        return 1L;
    }

    public long C(long decodedPositionUs, long allowedRepresentationIds) {
        return 1L;

    }

    public long b(long defaultValue){
        return 0L;
    }

    /**
     * Returns durationUs unchanged and ignores positionUs.
     */
    public long l(long positionUs, long durationUs) {
        return durationUs;
    }

    public long m(long positionUs, long durationUs) {
        return 0L;
    }

    public boolean s() {
        return true;
    }


    /**
     * Logs a profile-install result under the "ProfileInstaller" tag and then stores the code on a
     * ProfileInstallReceiver target. Codes not listed, such as 9, log an empty message.
     */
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
        // Only codes 6, 7 and 8 log at error level, and for them the serializable argument is cast
        // to Throwable. A non-Throwable value for those codes would throw ClassCastException
        // before setResultCode runs.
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


    public void v() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public CallbackAdapter(Context context, Uri uri) {
        this.kind = 28;
        // The acquired client may be null, and the query and close methods both check for it.
        // close must be called to release it.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }


    public CallbackAdapter(int i) {
        this.kind = i;
        // The switch has only a default branch, so every instance built this way holds a new empty
        // list, as fillFromJson and toJsonArray expect.
        switch (i) {
            default:
                this.target = new ArrayList();
                break;
        }
    }


}
