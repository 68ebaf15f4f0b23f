// Left out of the build (README, "Left out"): DispatchAdapter's library roles as the first commit had them:
// media3's DASH manifest and RTSP loader callbacks and RTSP header builder, Material's swipe-dismiss accessibility
// action, coordinatorlayout's insets listener, a transport-runtime factory, Tink's engine policy and play-services'
// telemetry call, with the imports that only they used. They are library internals that R8 merged into this class:
// they read those libraries' private or package-private members, so they can't compile against the real library,
// and nothing in the project constructs them. Their first-commit text follows unchanged, in its order; the build
// never compiles left-out/.
package app.dispatch;

import ui.MediaLog;
import ui.MediaUtil;

import crypto.CipherFactory;
import crypto.EngineProvider;

import datasource.CleartextNotPermittedException;
import datasource.DataSourceException;

import coordinator.ChildLayoutParams;

import dash.DashMediaSource;
import dash.IsoTimestampParser;
import dash.StaleManifestException;
import dash.UtcTimingCallback;

import manifest.DashManifest;
import manifest.UtcTimingElement;

import timing.TimestampParser;

import loaderror.LoadErrorAction;

import remote.RemoteCall;

import service.ServiceClient;
import service.TelemetryData;

import telemetry.TelemetryClient;
import telemetry.TelemetryService;

import parcel.ParcelUtils;

import rtsp.HeaderSet;
import rtsp.ImageCallback;
import rtsp.RtspSession;

import events.FaceFieldNumber;

import insets.WindowInsetsImpl;
import insets.WindowInsetsData;
import insets.GroupViewHolder;
import insets.FaceProtoMessage;

import upstream.LoaderCallback;
import upstream.Loadable;
import upstream.Loader;
import upstream.ChatFragment2;
import upstream.UnexpectedLoaderException;

import inject.InstanceFactory;

import accessibility.ViewCommand;

import di.ContextHolder;

import multimap.ListMultimapBuilder;

import collect.ChatSendCallback;
import collect.EntryChecks;

import parsing.ParserException;

/**
 * One class serves many roles: the int kind passed to the constructor selects a branch in each
 * switching method, and the single target field holds the object that each method casts to the
 * type it needs. Kind 28 holds a header multimap builder, kind 17 forwards manifest load callbacks
 * to a DashMediaSource, and the unswitched methods each assume their own target type, so calling a
 * method on an instance built for another role fails with a ClassCastException.
 */
public final class DispatchAdapter {
            // in DispatchAdapter(int kind)'s switch (kind):
            case 28:
                /**
                 * addHeader casts target back to ListMultimapBuilder, so only instances built with
                 * kind 28 can collect headers.
                 */
                this.target = new ListMultimapBuilder(26);
                break;

    public DispatchAdapter(int cseq, String userAgent, String session) {
        // Delegating to this(28) first makes target hold the builder before the addHeader calls
        // run. Headers are added in the order User-Agent, CSeq, then Session, and Session is
        // skipped when it is null; for example, cseq 3 is stored as the text "3".
        this(28);
        addHeader("User-Agent", userAgent);
        addHeader("CSeq", String.valueOf(cseq));
        if (session != null) {
            addHeader("Session", session);
        }
    }

    @Override
    public LoadErrorAction onLoadError(Loadable loadable, long eventDurationMs, long loadDurationMs, IOException error, int errorCount) {
        // Kind 17 handles manifest loads. Every other kind treats the loadable as an ImageCallback
        // and returns DONT_RETRY whether or not the session is released.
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
                // Parser, file-not-found, cleartext-not-permitted and unexpected-loader errors are
                // never retried.
                if (!(error instanceof ParserException) && !(error instanceof FileNotFoundException) && !(error instanceof CleartextNotPermittedException) && !(error instanceof UnexpectedLoaderException)) {
                    int defaultReason = DataSourceException.REASON_DEFAULT;
                    // The loop walks the cause chain and stops on the first DataSourceException
                    // with reason 2008, leaving cause non-null; otherwise cause ends as null and
                    // the delay grows one second per earlier error, capped at five seconds:
                    // errorCount 1 gives 0 ms, 3 gives 2000 ms, and 7 gives min(6000, 5000) = 5000
                    // ms.
                    Throwable cause = error;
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
                // The sentinel delay maps to the fatal no-retry action. wasCanceled is true
                // exactly when the action is not a retry, and it is reported to the dispatcher
                // before the action is returned.
                LoadErrorAction loadErrorAction =
                        retryDelayMs == -9223372036854775807L ? Loader.DONT_RETRY_FATAL
                                : new LoadErrorAction(0, retryDelayMs, false);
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
    public boolean performDismiss(View view) {
        // The view is only moved when r(view) accepts it; otherwise nothing changes and false is
        // returned.
        boolean bl = false;
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
        if (swipeDismissBehavior.r(view)) {
            WeakHashMap viewMap = GroupViewHolder.viewPropertyMap;
            boolean isRtl = view.getLayoutDirection() == 1;
            int i = swipeDismissBehavior.d;
            // Field d and the layout direction choose the slide: d 0 under right-to-left, or d 1
            // under left-to-right, slides left. For example, a 300 px view with d 0 in
            // right-to-left layout is offset by -300, then made fully transparent.
            bl = (i == 0 && isRtl) || (i == 1 && !isRtl);
            int width = view.getWidth();
            if (bl) {
                width = -width;
            }
            GroupViewHolder.offsetLeftAndRight(view, width);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    @Override
    public Object get() {
        ContextHolder module = (ContextHolder) target;
        String packageName = ((Context) module.context).getPackageName();
        // A null package name becomes a NullPointerException here rather than being returned to
        // callers.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // Work is done only when the insets differ from the stored ones, so repeated equal insets
        // cause no relayout. The insets are always returned unchanged.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            // Field o records whether a top system-window inset exists, and drawing is skipped
            // only when there is neither that inset nor a background.
            coordinatorLayout.o = insets.getSystemWindowInsetTop() > 0;
            coordinatorLayout.setWillNotDraw(!coordinatorLayout.o && coordinatorLayout.getBackground() == null);
            WindowInsetsImpl windowInsets = insets.impl;
            if (!windowInsets.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                // The scan visits children that fit system windows and stops early once a child
                // with a behavior sees the insets already consumed.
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
                // Completion is reported before the new manifest is checked, so even a rejected
                // manifest counts as a completed load.
                dashMediaSource.manifestEventDispatcher.loadCompleted(loadEventInfo, chunkedLoadable.type);
                DashManifest loadedManifest = (DashManifest) chunkedLoadable.result;
                DashManifest previousManifest = dashMediaSource.manifest;
                int previousPeriodCount =
                        previousManifest == null ? 0 : previousManifest
                                .periods.size();
                long updatedFirstPeriodStartTime = loadedManifest.getPeriod(0).startMs;
                // periodOffset counts the leading old periods that start before the new first
                // period. For example, old starts 0, 10000 and 20000 with a new first start of
                // 20000 give offset 2, which is later added to firstPeriodId.
                int periodOffset = 0;
                while (periodOffset < previousPeriodCount && dashMediaSource.manifest.getPeriod(periodOffset)
                        .startMs < updatedFirstPeriodStartTime) {
                    periodOffset++;
                }
                if (loadedManifest.dynamic) {
                    // out-of-sync and stale manifests are both reloaded
                    boolean manifestUsable = false;
                    // A manifest is out of sync when more old periods remain after the offset than
                    // the new manifest has: 3 old periods, offset 1 and 1 new period give 2 > 1.
                    if (previousPeriodCount - periodOffset > loadedManifest.periods.size()) {
                        MediaLog.w("DashMediaSource", "Loaded out of sync manifest");
                    } else {
                        long currentTimeMs = dashMediaSource.expiredManifestPublishTimeUs;
                        // The publish time is scaled from milliseconds to compare with the expired
                        // time in microseconds. The sentinel means no manifest has expired yet, so
                        // any publish time is accepted.
                        if (currentTimeMs == -9223372036854775807L || loadedManifest.publishTimeMs * 1000L > currentTimeMs) {
                            dashMediaSource.staleManifestReloadAttemptCount = 0;
                            manifestUsable = true;
                        } else {
                            MediaLog.w("DashMediaSource", "Loaded stale dynamic manifest: " + loadedManifest.publishTimeMs + ", " + dashMediaSource.expiredManifestPublishTimeUs);
                        }
                    }
                    if (!manifestUsable) {
                        // The post-increment compares the count before the increment, while the
                        // delay uses the count after it. With a minimum retry count of 3, the
                        // reloads wait 0, 1000 and 2000 ms, and the fourth rejection sets
                        // StaleManifestException. A rejected manifest is never stored.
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
                // A pending load stays pending only if the new manifest is dynamic.
                dashMediaSource.manifestLoadPending = dashMediaSource.manifestLoadPending &
                        dashMediaSource.manifest.dynamic;
                // The load start is derived by subtracting the duration from the completion time.
                dashMediaSource.manifestLoadStartTimestampMs = elapsedRealtimeMs - loadDurationMs;
                dashMediaSource.manifestLoadEndTimestampMs = elapsedRealtimeMs;
                dashMediaSource.firstPeriodId += periodOffset;
                // The manifest URI is read and written under its lock. It changes only when this
                // load used the same URI object as the current one, preferring the manifest's own
                // location and falling back to the last opened URI.
                synchronized (dashMediaSource.manifestUriLock) {
                    if (chunkedLoadable.dataSpec.uri == dashMediaSource.manifestUri) {
                        Uri nextLocation = dashMediaSource.manifest.location;
                        if (nextLocation == null) {
                            nextLocation = chunkedLoadable.dataSource.lastOpenedUri;
                        }
                        dashMediaSource.manifestUri = nextLocation;
                    }
                }
                DashManifest currentManifest = dashMediaSource.manifest;
                // The clock offset is resolved once, for dynamic manifests while it is still
                // unset. Static manifests, or those with a known offset, are processed at once.
                if (currentManifest.dynamic && dashMediaSource.elapsedRealtimeOffsetMs == -9223372036854775807L) {
                    UtcTimingElement utcTiming = currentManifest.utcTiming;
                    if (utcTiming != null) {
                        String scheme = utcTiming.schemeIdUri;
                        // The 2014 and 2012 variants of each scheme are treated alike. The direct
                        // scheme parses the timestamp carried in the manifest itself.
                        if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:direct:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:direct:2012")) {
                            try {
                                long utcTimestampMs =
                                        MediaUtil.parseXsDateTime(utcTiming.value);
                                // The offset is the server's UTC time minus local elapsed realtime
                                // at load end: a UTC value of 1,000,000 ms with an end of 400 ms
                                // gives 999,600.
                                dashMediaSource.elapsedRealtimeOffsetMs = utcTimestampMs - dashMediaSource.manifestLoadEndTimestampMs;
                                dashMediaSource.processManifest(true);
                            } catch (ParserException e) {
                                dashMediaSource.onUtcTimestampResolutionError(e);
                            }
                        } else if (MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-iso:2014") || MediaUtil.areEqual(scheme, "urn:mpeg:dash:utc:http-iso:2012")) {
                            // The http-iso and http-xsdate schemes start a separate load of type
                            // 5. UtcTimingCallback receives the result, so processManifest runs
                            // later rather than here.
                            IsoTimestampParser loader = new IsoTimestampParser();
                            ChatFragment2 timingLoadable = new ChatFragment2(dashMediaSource.dataSource, Uri.parse(utcTiming.value), 5, loader);
                            UtcTimingCallback clock = new UtcTimingCallback(dashMediaSource);
                            // The value returned by startLoading goes into the event info for the
                            // loadStarted event, which is sent with unset media times.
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
                        // A dynamic manifest with no timing element falls back to the NTP offset,
                        // the same as the ntp scheme.
                        dashMediaSource.loadNtpTimeOffset();
                    }
                } else {
                    dashMediaSource.processManifest(true);
                }
                break;
            }
            default: {
                // Other kinds do nothing on completion.
                ImageCallback imageCallback = (ImageCallback) loadable;
                break;
            }
        }
    }

    public void addHeader(String key, String value) {
        // Keys and values are trimmed and the key name normalized, so differently spaced or cased
        // copies of a name share one entry.
        key = HeaderSet.normalizeName(key.trim());
        value = value.trim();
        ListMultimapBuilder builderValidationParams = (ListMultimapBuilder) target;
        builderValidationParams.getClass();
        // Null checks run before the map is touched, so a rejected entry leaves it unchanged.
        EntryChecks.checkEntryNotNull(key, value);
        ChatSendCallback parsedHeaders = (ChatSendCallback) builderValidationParams.builderMap;
        Collection<String> valueAccumulator = (Collection) parsedHeaders.get(key);
        // Each key's value list is created on first use, so repeated keys keep every value in
        // insertion order.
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
            // The split stops at the first colon plus one optional space, so later colons stay in
            // the value. "Session: abc:1" gives key "Session" and value "abc:1", while lines
            // without a colon are skipped.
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
    public Object getInstance(String alias) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // The engine is requested for the alias with a null provider argument.
        return ((EngineProvider) target).getEngine(alias, null);
    }

    @Override
    public void accept(Object client, Object resultCollector) {
        try {
            ServiceClient scannerClient = (TelemetryClient) client;
            CompletionSource resultCollectorCallback = (CompletionSource) resultCollector;
            com.google.android.gms.internal.measurement.x_2 scannerService = (TelemetryService) scannerClient.getService();
            android.os.Parcel outgoingParcel = android.os.Parcel.obtain();
            // The parcel holds the interface token, then 0 for a null target, or 1 followed by the
            // telemetry data.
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
                // The transaction uses code 1 with flag 1, which is the Binder one-way flag, so no
                // reply parcel is passed. The finally block recycles the parcel even if transact
                // throws, and the result is set only after transact returns.
                scannerService.m.transact(1, outgoingParcel, null, 1);
            } finally {
                outgoingParcel.recycle();
            }
            resultCollectorCallback.setResult(null);
        } catch (Throwable undeclared) {
            // rethrows checked exceptions of the binder call unchanged
            throw rethrow(undeclared);
        }
    }

    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean canceled) {
        switch (kind) {
            case 17: {
                // Kind 17 forwards the cancellation to the media source without the canceled flag;
                // other kinds ignore it.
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
}
