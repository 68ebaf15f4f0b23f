/*
 * Acts as one shared callback object that implements many unrelated listener interfaces, with the
 * int kind picked at construction deciding which role it plays. Every callback casts target to the
 * type its role expects, so a caller must pair each constructor with the kind and target type
 * whose callbacks will actually arrive. onResponse branches on kind: 14 marks a chat message
 * deleted, and other kinds go to onResponseBytes, which decodes a bitmap for kind 5 or parses JSON
 * otherwise. Volley errors retry the pending request through the chat session's queue under a
 * failure counter, and face detection builds detector options and schedules a background task
 * throttled per task id.
 */
package app.dispatch;





import app.chat2.ChatManager;
import app.chat2.ChatManager2;
import app.chat2.DismissListener;
import app.chat2.PendingRequest;
import app.chat2.ChatSession;
import app.chat2.MessageMenuUtils;
import app.chat2.ThemeConfig;
import app.chat2.TemplateViewHolder;
import app.chat2.ResponseHandler;
import app.chat2.UserMessageViewHolder;
import app.chat2.ConversationCallback;
import app.chat2.ChatFragment;
import app.chat2.ResultDispatcher;
import app.chat2.DispatchCallback;

import app.gallery.SizeOfWeigher;

import app.clustering.ClusterIconRenderer;

import app.chat.ChatError;

import mitanix.core.ImageUtils;

import app.bridge.Dispatcher;







import service.VersionLookup;


import com.google.android.gms.tasks.Task;



import playback.SessionListener;

import lifecycle.ListenerOwner;

import callbacks.ForwardingListener;

import java.util.LinkedHashMap;

import androidx.media3.decoder.CryptoInfo;

import listeners.ImageClickListener;







import com.android.volley.Response;
import com.android.volley.VolleyError;

import imaging.BitmapEntry;
import imagecache.BitmapListener;
import imagecache.BitmapLoadingRequest;

import holder.ObjectTriple;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;

import sqlite.OperationResult;

import io.flutter.plugin.common.MethodChannel;



import executors.BackgroundExecutor;

import jobs.LoggingTask;

import facedetect.FaceOptionsBuilder;
import facedetect.DetectRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.internal.measurement.B1_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.B7_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.I7_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.S4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.T4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.U4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.V4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.W4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.X4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.o5_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.p5_2;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;


import org.json.JSONException;
import org.json.JSONObject;


/**
 * Shared callback implementation; {@link #kind} selects the behaviour of the members that serve several roles.
 */
public final class DispatchAdapter implements Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener, ConversationCallback, BitmapListener,
        DismissListener, ResponseHandler, GoogleMap.OnInfoWindowClickListener, OperationResult, Response.Listener {
    /**
     * Static and volatile, so a write from one thread is visible to reads on any other thread.
     */
    public static volatile DispatchAdapter instance;
    /**
     * Role selector checked by the constructors and by onResponse and onResponseBytes; the values
     * tested in this class are 5, 10, 14, 15, 20 and 22.
     */
    public int kind;
    /**
     * Object that each callback casts to its own expected type; if the type does not match the
     * kind's role, the callback throws ClassCastException only when it is invoked.
     */
    public Object target;

    /**
     * Kind 20 gets an insertion-ordered map with capacity 5 and load factor 1.0, kind 22 leaves
     * target null, and every other kind gets the HashSet that getItems expects.
     */
    public DispatchAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                this.target = new LinkedHashMap(5, 1.0f, false);
                break;
            case 22:
                break;
            default:
                this.target = new HashSet();
                break;
        }
    }

    public DispatchAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchAdapter(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind at 15 and registers a ForwardingListener wrapping this adapter with the owner, so
     * the owner's events reach this object while target keeps the session listener.
     */
    public DispatchAdapter(ListenerOwner owner, SessionListener listener) {
        this.kind = 15;
        this.target = listener;
        owner.addListener(new ForwardingListener(this));
    }


    /**
     * The only work is the cast plus getClass, which throws on a null or wrongly typed target.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        ((ClusterIconRenderer) target).getClass();
    }


    public void waitUntilQueueingComplete() {

    }

    /**
     * Converts the media3 crypto description to the framework form before queueing, and always
     * passes offset 0 into the buffer.
     */
    public void queueSecureInputBuffer(int index, CryptoInfo info, long presentationTimeMs, int flags) {
        android.media.MediaCodec.CryptoInfo cryptoInfo = info.getFrameworkCryptoInfo();
        ((MediaCodec) target).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeMs, flags);
    }

    /**
     * Retries a failed request until the session has counted more than 10 failures. For example,
     * failedCount 11 resets to 0 and reports the error with no retry, while failedCount 3 with a
     * code other than -3 becomes 4 and the request is reissued. Errors with code -3 are retried
     * without raising the count.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        ChatError chatError = ChatError.from(error);
        PendingRequest httpClientWrapper = (PendingRequest) target;
        ChatSession chatClient = httpClientWrapper.client;
        int failedCount = chatClient.failedCount;
        String url = (String) httpClientWrapper.url;
        ResultDispatcher callback = (ResultDispatcher) httpClientWrapper.callback;
        if (failedCount > 10) {
            chatClient.failedCount = 0;
            callback.onError(chatError);
        } else {
            if (chatError.code != -3) {
                chatClient.failedCount = failedCount + 1;
            }
            // The retry is a new PendingRequest built from the same session, url and callback,
            // with 1 as its final argument.
            PendingRequest callbackWrapper = new PendingRequest(chatClient, url, callback, 1);
            // Refreshing first makes the run-now decision below use current connectivity rather
            // than a stale state.
            chatClient.refreshNetworkState();
            int i = 0;
            if (chatClient.state == 2 && chatClient.networkAvailable) {
                i = 1;
            }
            LinkedList linkedList = chatClient.pendingRequests;
            // The request runs at once only when the session is in state 2, the network is
            // available and the queue is empty; a non-empty queue means the retry waits behind
            // earlier requests so their order holds.
            if (i == 0 || !linkedList.isEmpty()) {
                linkedList.add(callbackWrapper);
            } else {
                callbackWrapper.run();
            }
        }
        // Runs on both the give-up path and the retry path.
        ChatSession.flushIfConnected(((PendingRequest) target).client, true);
    }


    @Override
    public void deliverSuccess(Serializable serializable) {
        ((MethodChannel.Result) target).success(serializable);
    }

    /**
     * Drops the listener's dialog reference and resets the static debug flag, which is shared by
     * every TemplateViewHolder.
     */
    @Override
    public void onDismiss() {
        ((TemplateViewHolder) target).listener.webViewDialog = null;
        TemplateViewHolder.sDebug = false;
    }

    public void flush() {

    }

    /**
     * Only kind 14 reads the response here, and it ignores the JSON content: the response's
     * arrival alone switches the message to its deleted look.
     */
    @Override
    public void onResponse(Object response) {
        if (kind != 14) {
            onResponseBytes(response);
            return;
        }
        JSONObject jsonObject = (JSONObject) response;
        UserMessageViewHolder viewHolder5 = (UserMessageViewHolder) target;
        // Messages with a payload show the flipper, so it is hidden and the plain bubble shown in
        // its place.
        if (viewHolder5.message.hasPayload) {
            viewHolder5.flipper.setVisibility(View.GONE);
            viewHolder5.bubble.setVisibility(View.VISIBLE);
        }
        viewHolder5.message.deleted = true;
        AppCompatTextView textView = viewHolder5.messageText;
        // Removing the context-menu listener means a long press on the deleted message no longer
        // opens its menu.
        textView.setOnCreateContextMenuListener(null);
        ChatFragment chatFragment = viewHolder5.chatScreen;
        ThemeConfig themeConfig = viewHolder5.theme2;
        MessageMenuUtils.styleStatusText(textView, chatFragment, themeConfig);
        // The bubble background is the theme's checked-state texture tinted with the accent
        // colour.
        viewHolder5.bubble.setBackground(ThemeConfig.tintDrawable(viewHolder5.itemView.getContext(), themeConfig.checkedIconState.textureId, themeConfig.colorAccent));
    }


    /**
     * Passes the bundle straight to the MediaCodec held in target.
     */
    public void setParameters(Bundle bundle) {
        ((MediaCodec) target).setParameters(bundle);
    }

    /**
     * Like queueSecureInputBuffer, always queues from offset 0, so size counts bytes from the
     * start of the buffer.
     */
    public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    public void maybeThrowException() {
    }

    /**
     * Reports a failure to the Flutter result with the fixed code "sqlite_error" and the given
     * message and details.
     */
    @Override
    public void deliverError(String errorMessage, HashMap details) {
        ((MethodChannel.Result) target).error("sqlite_error", errorMessage, details);
    }


    /**
     * Handles responses for every kind except 14: kind 5 decodes an image, and every other kind
     * parses JSON for a DispatchCallback.
     */
    public void onResponseBytes(Object response) {
        switch (kind) {
            // Nothing is decoded when the request carries no callback.
            case 5: {
                byte[] responseBytes = (byte[]) response;
                BitmapLoadingRequest bitmapLoadingRequest = (BitmapLoadingRequest) target;
                ObjectTriple bitmapCallback = bitmapLoadingRequest.callback;
                if (bitmapCallback != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the image dimensions and allocates no pixels, so
                    // ImageUtils.setSampleSize can choose a sample size before the second, real
                    // decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
                    ImageUtils.setSampleSize(options);
                    Bitmap decodedBitmap =
                            BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
                    // The entry keeps both the bitmap and the raw bytes, and is handed to the
                    // listener with forceLoad false before being stored.
                    BitmapEntry bitmapEntry = new BitmapEntry(decodedBitmap, responseBytes);
                    ((BitmapListener) bitmapCallback.first).onBitmapLoaded(bitmapEntry, false);
                    // The size-weighed store is reached through the nested triple's third element
                    // and is keyed by the triple's second element.
                    SizeOfWeigher weigher = (SizeOfWeigher) ((ObjectTriple) bitmapCallback.third).third;
                    weigher.put((String) bitmapCallback.second, bitmapEntry);
                }
                break;
            }
            // Kind 10 differs from the default branch only in the text passed to B1_2.b before
            // parsing.
            case 10: {
                byte[] responseBytes = (byte[]) response;
                try {
                    // The bytes are decoded as UTF-8 and must form a single JSON object for
                    // onSuccess to be called.
                    String responseString = new String(responseBytes, "UTF-8");
                    B1_2.b("Request \"/threads\" success: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    ((DispatchCallback) target).onSuccess(jsonObject);
                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                }
                break;
            }
            default: {
                byte[] responseBytes = (byte[]) response;
                try {
                    String responseString = new String(responseBytes, "UTF-8");
                    B1_2.b("Request \"/delete message\" success: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    ((DispatchCallback) target).onSuccess(jsonObject);
                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                }
                break;
            }
        }
    }

    /**
     * A null entry or an entry without a bitmap calls onStart instead of onLoaded.
     */
    @Override
    public void onBitmapLoaded(BitmapEntry bitmapEntry, boolean forceLoad) {
        PendingRequest cacheLoader = (PendingRequest) target;
        if (bitmapEntry == null || bitmapEntry.bitmap == null) {
            ((ResultDispatcher) cacheLoader.callback).onStart();
        } else {
            // The session is flushed only for loads that were not forced, and the flush runs
            // before the callback sees the bitmap.
            if (!forceLoad) {
                ChatSession.flushIfConnected(cacheLoader.client, true);
            }
            ((ResultDispatcher) cacheLoader.callback).onLoaded(bitmapEntry, forceLoad);
        }
    }

    /**
     * Failure and success of the message load lead to the same action: sending pending messages
     * for the id held in dispatcher.first.
     */
    @Override
    public void onError() {
        Dispatcher dispatcher = (Dispatcher) target;
        ((ChatManager) dispatcher.second).sendPendingMessages((String) dispatcher.first);
    }

    /**
     * The loaded messages and flags are ignored; only the completion of the load matters here.
     */
    @Override
    public void onMessagesLoaded(ArrayList messages, long source, boolean fromCache, boolean hasMore) {
        Dispatcher dispatcher = (Dispatcher) target;
        ((ChatManager) dispatcher.second).sendPendingMessages((String) dispatcher.first);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Reloads the fragment, scoped to its thread UUID when threads are enabled and with null
     * otherwise.
     */
    @Override
    public void onRefresh() {
        // Fetching the instance first, before the static flag below is read; getClass throws if
        // getInstance returns null.
        ChatManager2.getInstance().getClass();
        boolean booleanValue = ChatManager2.threadEnabled;
        ChatFragment chatFragment = (ChatFragment) target;
        if (booleanValue) {
            chatFragment.reload(chatFragment.threadUuid);
        } else {
            chatFragment.reload(null);
        }
    }



    public void shutdown() {

    }

    public void start() {

    }


    /**
     * Returns an unmodifiable view backed by the set, so it reflects later additions; it works
     * only for kinds whose constructor created a HashSet.
     */
    public Set getItems() {
        synchronized ((HashSet) target) {
            return Collections.unmodifiableSet((HashSet) target);
        }
    }

    /**
     * Each of the four mode settings is compared with 2: the value 2 selects the full option (all
     * classifications, landmarks, contours, or accurate mode), and any other value selects the off
     * or fast option.
     */
    public void scheduleFaceDetection(I7_2 faceDetectionSettings, p5_2 faceTaskId, o5_2 resultListener) {
        FaceOptionsBuilder detectorOptionsBuilder = new FaceOptionsBuilder();
        if (faceDetectionSettings.c == 2) {
            detectorOptionsBuilder.classificationMode = T4_2.ALL_CLASSIFICATIONS;
        } else {
            detectorOptionsBuilder.classificationMode = T4_2.NO_CLASSIFICATIONS;
        }
        if (faceDetectionSettings.b == 2) {
            detectorOptionsBuilder.landmarkMode = V4_2.ALL_LANDMARKS;
        } else {
            detectorOptionsBuilder.landmarkMode = V4_2.NO_LANDMARKS;
        }
        if (faceDetectionSettings.d == 2) {
            detectorOptionsBuilder.contourMode = U4_2.ALL_CONTOURS;
        } else {
            detectorOptionsBuilder.contourMode = U4_2.NO_CONTOURS;
        }
        if (faceDetectionSettings.a == 2) {
            detectorOptionsBuilder.performanceMode = W4.ACCURATE;
        } else {
            detectorOptionsBuilder.performanceMode = W4.FAST;
        }
        detectorOptionsBuilder.minFaceSize = faceDetectionSettings.f;
        detectorOptionsBuilder.trackingEnabled = faceDetectionSettings.e;
        X4_2 detectorOptions = new X4_2(detectorOptionsBuilder);
        // Eager initialisation is requested only for the create task, and it is passed on as 1
        // rather than 0.
        boolean eagerInit = faceTaskId == p5_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE;
        B7_2 faceDetector = (B7_2) target;
        // Per-task timestamps live on the detector held in target, so every adapter sharing that
        // detector shares the same throttle.
        HashMap lastLoadTimestamps = faceDetector.i;
        long currentTimestamp = SystemClock.elapsedRealtime();
        // logs at most once every 30 seconds per task
        if (lastLoadTimestamps.get(faceTaskId) == null || currentTimestamp - (Long) lastLoadTimestamps.get(faceTaskId) > TimeUnit.SECONDS.toMillis(30L)) {
            lastLoadTimestamps.put(faceTaskId, currentTimestamp);
            com.google.android.gms.internal.mlkit_vision_face_bundled.y_2 requestBuilder = new com.google.android.gms.internal.mlkit_vision_face_bundled.y_2();
            // Bundles the built options with the result listener for the request.
            ImageClickListener detectionTaskWrapper = new ImageClickListener(22);
            detectionTaskWrapper.options = detectorOptions;
            detectionTaskWrapper.listener = resultListener;
            requestBuilder.c = new S4_2(detectionTaskWrapper);
            DetectRequest detectInImageRequest = new DetectRequest(requestBuilder, eagerInit ? 1 : 0);
            Task apiFeatures = faceDetector.e;
            // Uses the task's result when it completed successfully, and otherwise falls back to
            // VersionLookup.
            String appId = apiFeatures.isSuccessful() ? (String) apiFeatures.getResult() : VersionLookup.INSTANCE.getVersion(faceDetector.g);
            BackgroundExecutor.INSTANCE.execute(new LoggingTask(faceDetector, detectInImageRequest, faceTaskId, appId, 2));
        }
    }



    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause; the method
     * never returns normally, and its return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
