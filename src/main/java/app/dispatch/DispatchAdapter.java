package app.dispatch;

import ui.MediaLog;
import ui.MediaUtil;

import crypto.CipherFactory;
import crypto.EngineProvider;

import datasource.CleartextNotPermittedException;
import datasource.DataSourceException;

import coordinator.ChildLayoutParams;

import app.chat2.ChatManager;
import app.chat2.ChatManager2;
import app.chat2.DismissListener;
import app.chat2.PendingRequest;
import app.chat2.ChatClient;
import app.chat2.MessageMenuUtils;
import app.chat2.ThemeConfig;
import app.chat2.MessageViewHolder4;
import app.chat2.ResponseHandler;
import app.chat2.MessageViewHolder5;
import app.chat2.ConversationCallback;
import app.chat2.ChatFragment;
import app.chat2.ResultDispatcher;
import app.chat2.DispatchCallback;

import app.gallery.SizeOfWeigher;

import app.clustering.ClusterIconRenderer;

import app.chat.ChatError;

import app.bridge.Dispatcher;

import dash.DashMediaSource;
import dash.IsoTimestampParser;
import dash.StaleManifestException;
import dash.UtcTimingCallback;

import manifest.DashManifest;
import manifest.UtcTimingElement;

import timing.TimestampParser;

import loaderror.LoadErrorAction;

import http.ResponseListener;

import remote.RemoteCall;

import service.ServiceClient;
import service.TelemetryData;
import service.VersionLookup;

import telemetry.TelemetryClient;
import telemetry.TelemetryService;

import tasks.CompletionSource;
import tasks.PendingResult;

import parcel.ParcelUtils;

import rtsp.HeaderSet;
import rtsp.ImageCallback;
import rtsp.RtspSession;

import playback.SessionListener;

import lifecycle.ListenerOwner;

import callbacks.ForwardingListener;

import sampling.SampleConfig;

import decoder.CryptoData;

import listeners.ImageClickListener;

import events.FaceFieldNumber;

import insets.WindowInsetsImpl;
import insets.WindowInsetsData;
import insets.GroupViewHolder;
import insets.FaceProtoMessage;

import codec.ResultRunnable;

import upstream.LoaderCallback;
import upstream.Loadable;
import upstream.Loader;
import upstream.ChatFragment2;
import upstream.UnexpectedLoaderException;

import inject.InstanceFactory;

import accessibility.ViewCommand;

import network.ErrorListener;
import network.NetworkError;

import imagecache.BitmapEntry;
import imagecache.BitmapListener;
import imagecache.BitmapLoadingRequest;

import holder.ObjectTriple;

import markers.MarkerCallback;

import mapmodel.MarkerSettings;

import sqlite.OperationResult;

import channel.MethodResult;

import di.ContextHolder;

import multimap.ListMultimapBuilder;

import executors.BackgroundExecutor;

import jobs.LoggingTask;

import facedetect.FaceOptionsBuilder;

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

import mitanix.core.B1_2;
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

import collect.ChatSendCallback;
import collect.EntryChecks;

import org.json.JSONException;
import org.json.JSONObject;

import parsing.ParserException;

/**
 * Shared callback implementation; {@link #kind} selects the behaviour of the members that serve several roles.
 */
public final class DispatchAdapter implements InstanceFactory, CipherFactory, ViewCommand, ErrorListener, FaceProtoMessage, SwipeRefreshLayout.OnRefreshListener, ConversationCallback, BitmapListener,
        DismissListener, ResponseHandler, ResultRunnable, LoaderCallback, MarkerCallback, OperationResult, RemoteCall, ResponseListener {
    public static volatile DispatchAdapter instance;
    /**
     * Each method casts target to the type its role expects, so pairing a kind or target with the
     * wrong method fails with ClassCastException.
     */
    public int kind;
    public Object target;

    /**
     * Kind 22 leaves target null. Any kind not listed gets an empty HashSet, which getItems relies
     * on.
     */
    public DispatchAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 28:
                this.target = new ListMultimapBuilder(26);
                break;
            case 20:
                this.target = new SampleConfig(5, 1.0f, false);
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
     * The owner receives a forwarding listener wrapping this adapter, while target keeps the
     * session listener.
     */
    public DispatchAdapter(ListenerOwner owner, SessionListener listener) {
        this.kind = 15;
        this.target = listener;
        owner.addListener(new ForwardingListener(this));
    }

    /**
     * Builds an RTSP header set. User-Agent is added before CSeq, and Session only when non-null.
     */
    public DispatchAdapter(int cseq, String userAgent, String session) {
        this(28);
        addHeader("User-Agent", userAgent);
        addHeader("CSeq", String.valueOf(cseq));
        if (session != null) {
            addHeader("Session", session);
        }
    }

    @Override
    public void applyMarkerSettings(MarkerSettings options) {
        ((ClusterIconRenderer) target).getClass();
    }

    /**
     * Only kind 17 applies a retry policy, and every other kind returns DONT_RETRY.
     */
    @Override
    public LoadErrorAction onLoadError(Loadable loadable, long eventDurationMs, long loadDurationMs, IOException error, int errorCount) {
        switch (kind) {
            case 17: {
                ChatFragment2 manifestLoadable = (ChatFragment2) loadable;
                DashMediaSource dashMediaSource = (DashMediaSource) target;
                dashMediaSource.getClass();
                Object manifestEvent = FaceFieldNumber.idSource;
                long chunkLength = manifestLoadable.loadTaskId;
                Uri uri = manifestLoadable.dataSource.lastOpenedUri;
                FaceFieldNumber loadEventInfo =
                        new FaceFieldNumber(loadDurationMs);
                dashMediaSource.loadErrorHandlingPolicy.getClass();
                long retryDelayMs;
                // Parser, missing-file, cleartext and unexpected-loader errors are not retried at
                // all. Other errors are retried with a delay unless the cause chain holds reason
                // 2008.
                if (!(error instanceof ParserException) && !(error instanceof FileNotFoundException) && !(error instanceof CleartextNotPermittedException) && !(error instanceof UnexpectedLoaderException)) {
                    int defaultReason = DataSourceException.REASON_DEFAULT;
                    Throwable cause = error;
                    // Ends with cause null when no DataSourceException with reason 2008 is found
                    // anywhere in the chain, including the error itself.
                    while (cause != null) {
                        if (!(cause instanceof DataSourceException) || ((DataSourceException) cause).reason != 2008) {
                            cause = cause.getCause();
                        } else {
                            break;
                        }
                    }
                    // a data source error with reason 2008 in the cause chain is not retried
                    retryDelayMs = cause == null ? Math.min((errorCount - 1) * 1000, 5000) : -9223372036854775807L;
                } else {
                    retryDelayMs = -9223372036854775807L;
                }
                LoadErrorAction loadErrorAction =
                        retryDelayMs == -9223372036854775807L ? Loader.DONT_RETRY_FATAL
                                : new LoadErrorAction(0, retryDelayMs, false);
                // Any action that is not a retry is reported to the dispatcher as canceled.
                boolean wasCanceled = !loadErrorAction.isRetry();
                dashMediaSource.manifestEventDispatcher.loadError(loadEventInfo, manifestLoadable.type, error, wasCanceled);
                return loadErrorAction;
            }
            default: {
                ImageCallback imageCallback = (ImageCallback) loadable;
                if (!((RtspSession) target).released) {
                    SessionListener listener = ((RtspSession) target).listener;
                }
                return Loader.DONT_RETRY;
            }
        }
    }

    @Override
    public void waitUntilQueueingComplete() {

    }

    @Override
    public void queueSecureInputBuffer(int index, CryptoData info, long presentationTimeMs, int flags) {
        // Offset 0 is always passed, so the data must start at the beginning of the buffer.
        android.media.MediaCodec.CryptoInfo cryptoInfo = info.frameworkCryptoInfo;
        ((MediaCodec) target).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeMs, flags);
    }

    @Override
    public void onErrorResponse(NetworkError error) {
        ChatError chatError = ChatError.from(error);
        PendingRequest httpClientWrapper = (PendingRequest) target;
        ChatClient chatClient = (ChatClient) httpClientWrapper.client;
        int failedCount = chatClient.failedCount;
        String url = (String) httpClientWrapper.url;
        ResultDispatcher callback = (ResultDispatcher) httpClientWrapper.callback;
        // The counter is reset when the error is handed to the callback, so the next request
        // starts again from 0. Only failures beyond 10 counted ones reach this branch.
        if (failedCount > 10) {
            chatClient.failedCount = 0;
            callback.onError2(chatError);
        } else {
            // Errors with code -3 do not advance the counter, so a run of them alone keeps the
            // request retrying.
            if (chatError.code != -3) {
                chatClient.failedCount = failedCount + 1;
            }
            PendingRequest callbackWrapper = new PendingRequest(chatClient, url, callback, 1);
            chatClient.refreshNetworkState();
            int i = 0;
            if (chatClient.state == 2 && chatClient.networkAvailable) {
                i = 1;
            }
            LinkedList linkedList = chatClient.pendingRequests;
            // A request runs at once only when the client is in state 2, the network is available
            // and nothing is already queued. Otherwise it joins the end of the queue, so earlier
            // requests keep their order.
            if (i == 0 || !linkedList.isEmpty()) {
                linkedList.add(callbackWrapper);
            } else {
                callbackWrapper.run();
            }
        }
        // Runs after both the give-up and the retry paths.
        ChatClient.flushIfConnected((ChatClient) ((PendingRequest) target).client, true);
    }

    @Override
    public boolean performDismiss(View view) {
        boolean bl = false;
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
        if (swipeDismissBehavior.r(view)) {
            WeakHashMap viewMap = GroupViewHolder.viewPropertyMap;
            boolean isRtl = view.getLayoutDirection() == 1;
            int i = swipeDismissBehavior.d;
            // The view slides left (negative width) for direction 0 in RTL or direction 1 in LTR,
            // and right otherwise. 1 is the RTL layout direction.
            bl = (i == 0 && isRtl) || (i == 1 && !isRtl);
            int width = view.getWidth();
            if (bl) {
                width = -width;
            }
            // The view is moved a full width aside and made fully transparent, and the dismiss is
            // reported as handled.
            GroupViewHolder.offsetLeftAndRight(view, width);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    @Override
    public void deliverSuccess(Serializable serializable) {
        ((MethodResult) target).success(serializable);
    }

    @Override
    public void onDismiss() {
        ((MessageViewHolder4) target).listener.activePopup = null;
        MessageViewHolder4.sDebug = false;
    }

    @Override
    public void flush() {

    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        MessageViewHolder5 viewHolder5 = (MessageViewHolder5) target;
        if (viewHolder5.message.awaitingResponse) {
            // 8 is GONE and 0 is VISIBLE. The progress view is swapped out only while a response
            // is still awaited.
            viewHolder5.progressView.setVisibility(8);
            viewHolder5.bubbleView.setVisibility(0);
        }
        viewHolder5.message.delivered = true;
        AppCompatTextView textView = viewHolder5.textView;
        // Delivered messages lose their context menu before the status styling is applied.
        textView.setOnCreateContextMenuListener(null);
        ChatFragment chatFragment = viewHolder5.chatScreen;
        ThemeConfig themeConfig = viewHolder5.theme2;
        MessageMenuUtils.styleStatusText(textView, chatFragment, themeConfig);
        viewHolder5.bubbleView.setBackground(ThemeConfig.createBackground(viewHolder5.itemView.getContext(), themeConfig.checkedIconState.color, themeConfig.colorAccent));
    }

    @Override
    public Object get() {
        ContextHolder module = (ContextHolder) target;
        String packageName = ((Context) module.context).getPackageName();
        // A null package name is reported with this message instead of being returned.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) target).setParameters(bundle);
    }

    /**
     * Offset 0 is always passed, and size counts from the buffer start.
     */
    @Override
    public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public void maybeThrowException() {
    }

    /**
     * Every failure is reported with the fixed code "sqlite_error".
     */
    @Override
    public void deliverError(String errorMessage, HashMap details) {
        ((MethodResult) target).error("sqlite_error", errorMessage, details);
    }

    @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // Only changed insets are reapplied. Drawing is skipped only when there is no top inset
        // and no background.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            coordinatorLayout.o = insets.getSystemWindowInsetTop() > 0;
            coordinatorLayout.setWillNotDraw(!coordinatorLayout.o && coordinatorLayout.getBackground() == null);
            WindowInsetsImpl windowInsets = insets.impl;
            if (!windowInsets.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                    View child = coordinatorLayout.getChildAt(childIndex);
                    WeakHashMap viewMap = GroupViewHolder.viewPropertyMap;
                    if (child.getFitsSystemWindows()) {
                        ChildLayoutParams layoutParams = (ChildLayoutParams) child.getLayoutParams();
                        if (layoutParams.behavior != null && windowInsets.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public void onResponseBytes(Object response) {
        switch (kind) {
            case 5: {
                byte[] responseBytes = (byte[]) response;
                BitmapLoadingRequest bitmapLoadingRequest = (BitmapLoadingRequest) target;
                ObjectTriple bitmapCallback = bitmapLoadingRequest.callback;
                if (bitmapCallback != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass only reads bounds and fills the options. The second decode
                    // reuses the same options object after the call on the next line.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
                    android.support.v4.media.session.e_2.i(options);
                    Bitmap decodedBitmap =
                            BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
                    BitmapEntry bitmapEntry = new BitmapEntry(decodedBitmap, responseBytes);
                    ((BitmapListener) bitmapCallback.first).onBitmapLoaded(bitmapEntry, false);
                    SizeOfWeigher weigher = (SizeOfWeigher) ((ObjectTriple) bitmapCallback.third).third;
                    weigher.put((String) bitmapCallback.second, bitmapEntry);
                }
                break;
            }
            case 10: {
                byte[] responseBytes = (byte[]) response;
                try {
                    // Bytes are decoded as UTF-8. If decoding or JSON parsing fails, onSuccess is
                    // not called.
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

    @Override
    public void onBitmapLoaded(BitmapEntry bitmapEntry, boolean forceLoad) {
        PendingRequest cacheLoader = (PendingRequest) target;
        // A missing entry or bitmap restarts the callback through onStart instead of delivering a
        // result.
        if (bitmapEntry == null || bitmapEntry.bitmap == null) {
            ((ResultDispatcher) cacheLoader.callback).onStart();
        } else {
            // The client is flushed only for loads that were not forced.
            if (!forceLoad) {
                ChatClient.flushIfConnected((ChatClient) cacheLoader.client, true);
            }
            ((ResultDispatcher) cacheLoader.callback).onLoaded(bitmapEntry, forceLoad);
        }
    }

    @Override
    public void onError() {
        Dispatcher dispatcher = (Dispatcher) target;
        ((ChatManager) dispatcher.second).sendPendingMessages((String) dispatcher.first);
    }

    @Override
    public void onMessagesLoaded(ArrayList messages, long source, boolean fromCache, boolean hasMore) {
        Dispatcher dispatcher = (Dispatcher) target;
        ((ChatManager) dispatcher.second).sendPendingMessages((String) dispatcher.first);
    }

    @Override
    public void onRefresh() {
        ChatManager2.getInstance().getClass();
        boolean booleanValue = ChatManager2.resumeFromAnchor;
        ChatFragment chatFragment = (ChatFragment) target;
        // When the flag is set, reload resumes from the stored anchor. Otherwise it starts from
        // the beginning.
        if (booleanValue) {
            chatFragment.reload(chatFragment.refreshAnchor);
        } else {
            chatFragment.reload(null);
        }
    }

    /**
     * Only kind 17 handles manifest loads, and the other kinds ignore completion.
     */
    @Override
    public void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        switch (kind) {
            case 17: {
                ChatFragment2 chunkedLoadable = (ChatFragment2) loadable;
                DashMediaSource dashMediaSource = (DashMediaSource) target;
                dashMediaSource.getClass();
                Object loadCompletedEvent = FaceFieldNumber.idSource;
                long chunkLength = chunkedLoadable.loadTaskId;
                Uri uri = chunkedLoadable.dataSource.lastOpenedUri;
                FaceFieldNumber loadEventInfo =
                        new FaceFieldNumber(loadDurationMs);
                dashMediaSource.loadErrorHandlingPolicy.getClass();
                dashMediaSource.manifestEventDispatcher.loadCompleted(loadEventInfo, chunkedLoadable.type);
                DashManifest loadedManifest = (DashManifest) chunkedLoadable.result;
                DashManifest previousManifest = dashMediaSource.manifest;
                int previousPeriodCount =
                        previousManifest == null ? 0 : previousManifest
                                .periods.size();
                long updatedFirstPeriodStartTime = loadedManifest.getPeriod(0).startMs;
                int periodOffset = 0;
                // Counts the leading periods of the previous manifest that start before the new
                // first period. Example: previous periods start at 0, 10000 and 20000 ms and the
                // new first starts at 20000, so the offset is 2 and firstPeriodId advances by 2.
                while (periodOffset < previousPeriodCount && dashMediaSource.manifest.getPeriod(periodOffset)
                        .startMs < updatedFirstPeriodStartTime) {
                    periodOffset++;
                }
                if (loadedManifest.dynamic) {
                    // out-of-sync and stale manifests are both reloaded
                    boolean manifestUsable = false;
                    // Out of sync when the periods the old manifest still shares outnumber the new
                    // list. Example: 3 previous periods, offset 1, new manifest has 1 period, and
                    // 2 > 1.
                    if (previousPeriodCount - periodOffset > loadedManifest.periods.size()) {
                        MediaLog.w("DashMediaSource", "Loaded out of sync manifest");
                    } else {
                        long currentTimeMs = dashMediaSource.expiredManifestPublishTimeUs;
                        // publishTimeMs is scaled to microseconds to match
                        // expiredManifestPublishTimeUs. The sentinel means no expiry is recorded.
                        // Otherwise only a strictly newer manifest is accepted, and acceptance
                        // resets the stale counter.
                        if (currentTimeMs == -9223372036854775807L || loadedManifest.publishTimeMs * 1000L > currentTimeMs) {
                            dashMediaSource.staleManifestReloadAttemptCount = 0;
                            manifestUsable = true;
                        } else {
                            MediaLog.w("DashMediaSource", "Loaded stale dynamic manifest: " + loadedManifest.publishTimeMs + ", " + dashMediaSource.expiredManifestPublishTimeUs);
                        }
                    }
                    if (!manifestUsable) {
                        // Post-increment: the count before this attempt is compared with the retry
                        // limit, and the incremented count sets the delay. Counts 1, 2 and 7 give
                        // 0 ms, 1000 ms and 5000 ms (capped). Both branches return before the
                        // manifest is replaced, so the previous manifest stays in use.
                        if (dashMediaSource.staleManifestReloadAttemptCount++ < dashMediaSource.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(chunkedLoadable.type)) {
                            long retryDelayMs = Math.min((dashMediaSource.staleManifestReloadAttemptCount - 1) * 1000, 5000);
                            dashMediaSource.handler.postDelayed(dashMediaSource.refreshManifestRunnable, retryDelayMs);
                            return;
                        }
                        dashMediaSource.manifestFatalError = new StaleManifestException();
                        return;
                    }
                }
                dashMediaSource.manifest = loadedManifest;
                // The pending flag can only be cleared here, never set, and it survives only while
                // the manifest is dynamic.
                dashMediaSource.manifestLoadPending = dashMediaSource.manifestLoadPending &
                        dashMediaSource.manifest.dynamic;
                // Start is reconstructed from the end time. Example: elapsed 50,000 ms with a 300
                // ms load gives 49,700 ms.
                dashMediaSource.manifestLoadStartTimestampMs = elapsedRealtimeMs - loadDurationMs;
                dashMediaSource.manifestLoadEndTimestampMs = elapsedRealtimeMs;
                dashMediaSource.firstPeriodId += periodOffset;
                synchronized (dashMediaSource.manifestUriLock) {
                    // The URI is compared by reference under the lock. If manifestUri was replaced
                    // while this load ran, even by an equal Uri, the newer value is kept.
                    if (chunkedLoadable.dataSpec.uri == dashMediaSource.manifestUri) {
                        Uri nextLocation = dashMediaSource.manifest.location;
                        // The manifest's own location wins. Without one, the URI the data source
                        // actually opened is used for the next load.
                        if (nextLocation == null) {
                            nextLocation = chunkedLoadable.dataSource.lastOpenedUri;
                        }
                        dashMediaSource.manifestUri = nextLocation;
                    }
                }
                DashManifest currentManifest = dashMediaSource.manifest;
                // The clock offset is resolved only once, for dynamic manifests. Direct timing
                // processes the manifest at once. The HTTP schemes start a timing load and leave
                // processing to UtcTimingCallback. A missing timing element falls back to NTP.
                if (currentManifest.dynamic && dashMediaSource.elapsedRealtimeOffsetMs == -9223372036854775807L) {
                    UtcTimingElement utcTiming = currentManifest.utcTiming;
                    if (utcTiming != null) {
                        String scheme = utcTiming.schemeIdUri;
                        if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:direct:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:direct:2012")) {
                            try {
                                long utcTimestampMs =
                                        MediaUtil.parseXsDateTime(utcTiming.value);
                                // Offset is server UTC minus the elapsed-realtime end of the load.
                                // Example: 1,000,000 ms UTC with a load ending at 40,000 ms gives
                                // 960,000 ms.
                                dashMediaSource.elapsedRealtimeOffsetMs = utcTimestampMs - dashMediaSource.manifestLoadEndTimestampMs;
                                dashMediaSource.processManifest(true);
                            } catch (ParserException e) {
                                dashMediaSource.onUtcTimestampResolutionError(e);
                            }
                        } else if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-iso:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-iso:2012")) {
                            IsoTimestampParser loader = new IsoTimestampParser();
                            ChatFragment2 timingLoadable = new ChatFragment2(dashMediaSource.dataSource, Uri.parse(utcTiming.value), 5, loader);
                            UtcTimingCallback clock = new UtcTimingCallback(dashMediaSource);
                            long retryDelay = dashMediaSource.loader.startLoading(timingLoadable, clock, 1);
                            FaceFieldNumber eventInfo =
                                    new FaceFieldNumber(timingLoadable.loadTaskId, timingLoadable.dataSpec, retryDelay);
                            dashMediaSource.manifestEventDispatcher.loadStarted(eventInfo, timingLoadable.type, -1, null, 0, null, -9223372036854775807L,
                                    -9223372036854775807L);
                        } else if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-xsdate:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-xsdate:2012")) {
                            TimestampParser loader = new TimestampParser(5);
                            ChatFragment2 timingLoadable = new ChatFragment2(dashMediaSource.dataSource, Uri.parse(utcTiming.value), 5, loader);
                            UtcTimingCallback clock = new UtcTimingCallback(dashMediaSource);
                            long retryDelay = dashMediaSource.loader.startLoading(timingLoadable, clock, 1);
                            FaceFieldNumber eventInfo =
                                    new FaceFieldNumber(timingLoadable.loadTaskId, timingLoadable.dataSpec, retryDelay);
                            dashMediaSource.manifestEventDispatcher.loadStarted(eventInfo, timingLoadable.type, -1, null, 0, null, -9223372036854775807L,
                                    -9223372036854775807L);
                        } else if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:ntp:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:ntp:2012")) {
                            dashMediaSource.loadNtpTimeOffset();
                        } else {
                            dashMediaSource.onUtcTimestampResolutionError(new IOException("Unsupported UTC timing scheme"));
                        }
                    } else {
                        dashMediaSource.loadNtpTimeOffset();
                    }
                } else {
                    dashMediaSource.processManifest(true);
                }
                break;
            }
            default: {
                ImageCallback imageCallback = (ImageCallback) loadable;
                break;
            }
        }
    }

    public void addHeader(String key, String value) {
        // Names are trimmed and normalized, and values trimmed, before storage. Repeated names
        // append their values in arrival order.
        key = HeaderSet.normalizeName(key.trim());
        value = value.trim();
        ListMultimapBuilder builderValidationParams = (ListMultimapBuilder) target;
        builderValidationParams.getClass();
        EntryChecks.checkEntryNotNull(key, value);
        ChatSendCallback parsedHeaders = (ChatSendCallback) builderValidationParams.builderMap;
        Collection<String> valueAccumulator = (Collection) parsedHeaders.get(key);
        if (valueAccumulator == null) {
            valueAccumulator = new ArrayList<>();
            parsedHeaders.put(key, valueAccumulator);
        }
        valueAccumulator.add(value);
    }

    public void addHeaders(List headers) {
        for (int i = 0; i < headers.size(); i++) {
            String headerField = (String) headers.get(i);
            int sdkInt = MediaUtil.SDK_INT;
            // Splits at the first colon plus at most one whitespace character. The limit of 2
            // keeps later colons in the value: "Range: npt=0.000-" gives "Range" and "npt=0.000-".
            // Lines without a colon are skipped.
            String[] headerParts = headerField.split(":\\s?", 2);
            if (headerParts.length == 2) {
                addHeader(headerParts[0], headerParts[1]);
            }
        }
    }

    public HeaderSet newBuilder() {
        return new HeaderSet(this);
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void start() {

    }

    @Override
    public Object getInstance(String alias) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((EngineProvider) target).getEngine(alias, null);
    }

    /**
     * Returns a read-only view backed by the set, so later changes show through it.
     */
    public Set getItems() {
        synchronized ((HashSet) target) {
            return Collections.unmodifiableSet((HashSet) target);
        }
    }

    public void scheduleFaceDetection(I7_2 faceDetectionSettings, p5_2 faceTaskId, o5_2 resultListener) {
        FaceOptionsBuilder detectorOptionsBuilder = new FaceOptionsBuilder();
        // For each of these four settings, only the value 2 selects the full mode, and any other
        // value selects the minimal one.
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
        // Only the create task asks for eager initialization, passed on as 1.
        boolean eagerInit = faceTaskId == p5_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE;
        B7_2 faceDetector = (B7_2) target;
        HashMap lastLoadTimestamps = faceDetector.i;
        long currentTimestamp = SystemClock.elapsedRealtime();
        // logs at most once every 30 seconds per task
        if (lastLoadTimestamps.get(faceTaskId) == null || currentTimestamp - (Long) lastLoadTimestamps.get(faceTaskId) > TimeUnit.SECONDS.toMillis(30L)) {
            lastLoadTimestamps.put(faceTaskId, currentTimestamp);
            com.google.android.gms.internal.mlkit_vision_face_bundled.y_2 requestBuilder = new com.google.android.gms.internal.mlkit_vision_face_bundled.y_2();
            ImageClickListener detectionTaskWrapper = new ImageClickListener(22);
            detectionTaskWrapper.options = detectorOptions;
            detectionTaskWrapper.listener = resultListener;
            requestBuilder.c = new S4_2(detectionTaskWrapper);
            ChatError detectInImageRequest = new ChatError(requestBuilder, eagerInit ? 1 : 0);
            PendingResult apiFeatures = faceDetector.e;
            // Uses the resolved value when that task succeeded, otherwise the version lookup
            // result.
            String appId = apiFeatures.isSuccessful() ? (String) apiFeatures.getResult() : VersionLookup.INSTANCE.getVersion(faceDetector.g);
            BackgroundExecutor.INSTANCE.execute(new LoggingTask(faceDetector, detectInImageRequest, faceTaskId, appId, 2));
        }
    }

    @Override
    public void accept(Object client, Object resultCollector) {
        try {
            ServiceClient scannerClient = (TelemetryClient) client;
            CompletionSource resultCollectorCallback = (CompletionSource) resultCollector;
            com.google.android.gms.internal.measurement.x_2 scannerService = (TelemetryService) scannerClient.getService();
            android.os.Parcel outgoingParcel = android.os.Parcel.obtain();
            // The parcel holds the interface token, a 0/1 presence flag, then the data when
            // present, in the order the receiving side reads it.
            outgoingParcel.writeInterfaceToken(scannerService.n);
            int i = ParcelUtils.DEFAULT_FLAGS;
            TelemetryData loggerEvent = (TelemetryData) target;
            if (loggerEvent == null) {
                outgoingParcel.writeInt(0);
            } else {
                outgoingParcel.writeInt(1);
                loggerEvent.writeToParcel(outgoingParcel, 0);
            }
            try {
                // Flag 1 is the one-way binder flag, so no reply parcel is passed. The parcel is
                // recycled even when transact throws.
                scannerService.m.transact(1, outgoingParcel, null, 1);
            } finally {
                outgoingParcel.recycle();
            }
            // Completed with null only after transact returns without throwing.
            resultCollectorCallback.setResult(null);
        } catch (Throwable undeclared) {
            // rethrows checked exceptions of the binder call unchanged
            throw rethrow(undeclared);
        }
    }

    /**
     * Kind 17 passes the cancel to the media source, and every other kind ignores it.
     */
    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean canceled) {
        switch (kind) {
            case 17: {
                ChatFragment2 cancelledLoadable = (ChatFragment2) loadable;
                DashMediaSource dashMediaSource = (DashMediaSource) target;
                dashMediaSource.onLoadCanceled(cancelledLoadable, elapsedRealtimeMs, loadDurationMs);
                break;
            }
            default: {
                ImageCallback imageCallback = (ImageCallback) loadable;
                break;
            }
        }
    }

    /**
     * Erasure makes this cast unchecked, so a checked throwable leaves without wrapping. The
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
