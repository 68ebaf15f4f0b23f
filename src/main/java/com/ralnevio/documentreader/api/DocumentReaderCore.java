/*
 * Central singleton that holds the reader's configuration, session results and callbacks, and
 * routes work to the native core. Initialization, NFC reads, debug-mode changes, backend session
 * starts and deinitialization are queued on the core's single-thread executor, so they run one at
 * a time in submission order. Database checks and multi-bitmap recognition use executors of their
 * own. Session starts clear the shared results under sessionLock and then reopen file logging.
 * resetState tears down callbacks, transceiver state, the log file handler and the installed crash
 * handler. ReaderTransceiverAdapter.handleResult replaces pendingResult and fallbackCore, which
 * isInitialized, isNfcReady and hasBleSupport read.
 */
package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.internal.measurement.B1_2;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;

import app.tasks.TaskRunner;

import callbacks.ReaderDelegate;
import delegates.ErrorDelegate;
import certificates.CertificateState;
import kotlin.jvm.internal.Intrinsics;
import errors.ErrorInfo;
import handlers.ResultHolder;
import handlers.RfidCallbackHandler;
import handlers.UiConfig;
import handlers.UiState;
import model.IssuerData;
import log.CrashHandler;
import log.LogFormatter;
import log.SdkLogger;
import logging.LogController;
import app.params.CaptureConfig;
import app.params.ChipCommand;
import params.ExtraParams;
import app.params.ScanParams;
import app.params.ViewStyle;
import network.ProcessClient;
import params.RecognitionInput;
import model.CoreResults;
import rfid.RfidConfig;
import support.ByteUtils;
import support.JsonHelper;
import support.LogPaths;
import mitanix.core.ReaderUtils;
import support.RfidReaderState;
import telemetry.Diagnostics;
import utils.ContextProvider;

import download.DbDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.json.JSONObject;

public final class DocumentReaderCore {
    /**
     * Created by getInstance on first use. CropFragment and ReaderTransceiverAdapter also read and
     * replace this object's fields through it.
     */
    public static DocumentReaderCore instance;

    /**
     * ReaderTransceiverAdapter.handleResult replaces this whenever it receives non-null issuer
     * data.
     */
    public IssuerData configCallback;
    /**
     * startSession sends tag, tenant and env as fields of its 12105 request.
     */
    public String tag;
    public String tenant;
    public String env;
    public WeakReference activityRef;
    /**
     * initPaths sets this to the app's private files folder only while it is null;
     * checkDatabaseUpdate passes it to DbDownloader.
     */
    public String regulaPath;
    /**
     * Root of the tmp folder that holds timestamped log files; initPaths sets it only once.
     */
    public String externalPath;
    public String videoPath;
    /**
     * Carries the NFC tag, settings and certificate state for an RFID read. processNfcTag and
     * startRfidScan fill it, and resetState clears those three fields.
     */
    public UniversalDataTransceiver transceiver;
    /**
     * A fresh random UUID per session, assigned under sessionLock together with the reset of
     * results.
     */
    public UUID sessionId;
    /**
     * Receives the current operation's result. resetState nulls it, which is why finishWithResult
     * copies it out first.
     */
    public ReaderDelegate callback;
    /**
     * Listener of the initialization in flight; non-null means one is pending, and handleResult
     * clears it after reporting.
     */
    public ResultHolder resultCallback;
    public WeakReference weakCallback;
    public UiState uiState;
    public Diagnostics diagnostics;
    public boolean rfidStarted;
    /**
     * Set once RfidActivity has been started and passed to ScenarioValidator.canStart; resetState
     * clears this flag and rfidStarted.
     */
    public boolean rfidLaunched;
    /**
     * While true, startNewSession reports onError(null) instead of starting; tryStartProcess
     * clears it.
     */
    public boolean sessionEnded;
    /**
     * Attached to the root java.util.logging logger while file logging is on; configureLogging and
     * resetState detach and close it.
     */
    public FileHandler logFileHandler;
    /**
     * Cleared whenever logFileHandler is closed, so the next configureLogging picks a fresh path.
     */
    public File logFile;
    public LogController logger;
    /**
     * Its executor is a single-thread executor, so each task submitted to it runs alone and in
     * submission order.
     */
    public final NativeCore core;
    /**
     * Guards the pair of steps that assigns a new sessionId and clears or recreates results.
     */
    public final Object sessionLock;
    /**
     * Cleared in place rather than replaced when a session starts, so code holding this reference
     * sees it emptied.
     */
    public CoreResults results;
    public ArrayList sessionList;
    public CaptureConfig functionality;
    public ViewStyle customization;
    public ScanParams processParams;
    public ExtraParams extraParams;
    /**
     * Its initialized flag feeds isInitialized and its featuresEnabled flag gates NFC and BLE
     * support; handleResult swaps in each new native result.
     */
    public NativeResult pendingResult;
    /**
     * Its rfidAvailable flag gates isNfcReady and hasBleSupport; handleResult replaces it when
     * given a non-null LicenseInfo.
     */
    public LicenseInfo fallbackCore;
    /**
     * Stored by prepareDatabase before initialization starts.
     */
    public String databaseId;
    public DbDownloader dbDownloadService;
    // Capture screen: the app's listener for custom-layer clicks, the manual-crop launch flag,
    // offline/online recognition and the capture activity that a manual crop returns to.
    public View.OnClickListener clickListener;
    public boolean cropParams;
    public boolean onlineMode;
    public WeakReference captureActivity;

    /**
     * Builds the native core with a single-thread task executor and a main-thread executor, plus
     * default results and parameter objects. Debug logging starts off, and resetStatics nulls the
     * static fields it lists.
     */
    public DocumentReaderCore() {
        LogController logController = logger = new LogController(12);
        NativeCore nativeCore = new NativeCore();
        nativeCore.executor = Executors.newSingleThreadExecutor();
        nativeCore.mainExecutor = new MainThreadExecutor();
        core = nativeCore;
        sessionLock = new Object();
        results = new CoreResults();
        sessionList = new ArrayList<>();
        functionality = new CaptureConfig();
        customization = new ViewStyle();
        processParams = new ScanParams();
        extraParams = new ExtraParams();
        pendingResult = new NativeResult();
        fallbackCore = new LicenseInfo();
        logController.debug = false;
        resetStatics();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DocumentReaderCore getInstance() {
        if (instance == null) {
            instance = new DocumentReaderCore();
        }

        return instance;
    }

    public static void resetStatics() {
        B1_2.b = null;
        B1_2.c = null;
        B1_2.d = null;
        ReaderUtils.current = null;
    }

    /**
     * Returns the string for resId unless uiConfig's overrides JSON has a key equal to the
     * resource's entry name, in which case that value wins. With a null uiConfig the resource
     * string is returned as is.
     */
    public static String localizedString(Context ctx, UiConfig uiConfig, int resId) {
        try {
            String localized = ctx.getString(resId);
            if (uiConfig != null) {
                // A customized text in the UI config overrides the resource string
                String it = ctx.getResources().getResourceEntryName(resId);
                Intrinsics.checkNotNullExpressionValue(it, "it");
                JSONObject jsonObj = uiConfig.overrides;
                String valString;
                if (jsonObj.has(it)) {
                    valString = jsonObj.getString(it);
                } else {
                    valString = null;
                }
                if (valString != null) {
                    return valString;
                }
            }
            return localized;
        } catch (Throwable tr) {
            // rethrow passes any failure through unchanged, such as a missing resource or a JSON
            // error, without wrapping it.
            throw rethrow(tr);
        }
    }

    /**
     * True only when each of the five database and resource paths passes checkPath; the && chain
     * stops at the first one that fails.
     */
    public static boolean hasDatabaseFiles(String basePath) {
        return ByteUtils.checkPath(basePath + "/temp/db.dat") &&
                ByteUtils.checkPath(basePath + "/temp/db.dat_unfinished") &&
                ByteUtils.checkPath(basePath + "/update/db.dat") &&
                ByteUtils.checkPath(basePath + "/db.dat") &&
                ByteUtils.checkPath(basePath + "/resource.dat");
    }

    /**
     * Only reports success when the native wrapper already exists. Otherwise paths, wrapper and
     * debug mode are set up on the calling thread, and any exception there is reported as a
     * failure carrying it. On success the DatabaseTask goes to the core executor.
     */
    public final void initialize(Context appCtx, ChipCommand chipCommand, DbCallback resultCallback) {
        if (CoreWrapper.instance != null) {
            resultCallback.onResult(true, null);
            return;
        }
        try {
            this.initPaths(appCtx);
            CoreWrapper.prepare();
            // setDebugMode queues its DebugModeTask on the core executor before the DatabaseTask
            // below, so the debug setting is applied first.
            this.setDebugMode(getInstance().processParams.debugMode);
        } catch (Exception e) {
            this.logger.error(e);
            resultCallback.onResult(false, new ErrorInfo(e));
            return;
        }

        ((ExecutorService) this.core.executor).execute(
                new DatabaseTask(this, appCtx, chipCommand, resultCallback, 0)
        );
    }

    /**
     * Downloads database dbId into the reader's folder as update/db.dat once the native wrapper is
     * ready. Progress goes out as database_progress events, the outcome to the listener.
     */
    public final void prepareDatabase(Context context, String dbId, DbCallback listener) {
        this.databaseId = dbId;
        this.initialize(context, null, new DbDownloadCallback(this, listener, context, dbId, 2));
    }

    /**
     * Fetches only the description of database dbId; the listener gets its JSON, or null when the
     * server says there is nothing to download.
     */
    public final void checkDatabaseUpdate(Context context, String dbId, ResultListener listener) {
        // Uses its own single-thread executor instead of the core's, so the check does not wait
        // behind queued core work.
        DbDownloader checker = new DbDownloader(this.regulaPath, dbId, true);
        checker.executor = Executors.newSingleThreadExecutor();
        checker.executor.execute(new DatabaseTask(checker, context, dbId, listener, 4));
    }

    /**
     * Broadcasts finishActivity only within this app's package, then clears callbacks, RFID flags
     * and file logging through resetState.
     */
    public final void finishActivities(Context appCtx) {
        Intent intent = new Intent("finishActivity");
        intent.setPackage(appCtx.getPackageName());
        appCtx.sendBroadcast(intent);
        this.resetState();
    }

    /**
     * Each path is set only while still null, so a path set before this call is kept.
     */
    public final void initPaths(Context appCtx) {
        this.logger.log("initApplicationPath");
        // Stores the application context, not the context that was passed in.
        ContextProvider.context = appCtx.getApplicationContext();
        if (this.externalPath == null) {
            this.externalPath = (new File(appCtx.getExternalFilesDir(null), "Regula")).getPath();
        }

        if (this.regulaPath == null) {
            this.regulaPath = (new File(appCtx.getFilesDir(), "Regula")).getPath();
        }

        if (this.videoPath == null) {
            this.videoPath = (new File(appCtx.getFilesDir(), "ProcessingVideo")).getPath();
        }
    }

    /**
     * If already initialized, the listener gets true plus error 500 and nothing else runs.
     */
    public final void initializeAsync(Context context, ChipCommand chipCommand, ResultHolder resultHolder) {
        LogController logController = this.logger;
        if (this.isInitialized()) {
            logController.log("===Document Reader initialized already===");
            resultHolder.onInitCompleted(this.isInitialized(), new ErrorInfo(500, "Document Reader initialized already"));
            return;
        }
        logController.log("===Document Reader init started===");
        // A pending initialization only gets its listener replaced
        boolean alreadyPending = this.resultCallback != null;
        this.resultCallback = resultHolder;
        if (alreadyPending) {
            return;
        }
        // The DatabaseTask is wrapped in a CoreRunnable and submitted to the core executor.
        // handleResult reads resultCallback when it reports, so the latest listener set above is
        // the one told.
        DatabaseTask initRunnable = new DatabaseTask(this, context, chipCommand, resultHolder, 3);
        logController.log("prepareInitialization");
        ((ExecutorService) this.core.executor).submit(new CoreRunnable(this, context, initRunnable, 1));
    }

    /**
     * Needs features enabled, RFID available, and the BLE manager class present on the classpath,
     * checked by reflection on every call.
     */
    public final boolean hasBleSupport() {
        if (this.pendingResult.featuresEnabled && this.fallbackCore.rfidAvailable) {
            try {
                Class.forName("com.ralnevio.btdevice.RegulaBleManager");
                return true;
            } catch (ClassNotFoundException e) {
                // The optional BLE module is not bundled
            }
        }
        return false;
    }

    /**
     * Uses the same two license checks as hasBleSupport, plus the NFC availability flag.
     */
    public final boolean isNfcReady() {
        return this.pendingResult.featuresEnabled && this.fallbackCore.rfidAvailable && RfidReaderState.nfcAvailable;
    }

    /**
     * Both are needed: the native wrapper exists and the last native result marked initialization
     * done.
     */
    public final boolean isInitialized() {
        return CoreWrapper.instance != null && this.pendingResult.initialized;
    }

    /**
     * Trigger ids 3 and 6 reset shared state before the callback runs, so the callback already
     * sees callback, uiState and logging cleared. A null callback only gets that reset.
     */
    public final void notifyResult(int triggerId, CoreResults coreResults, ReaderDelegate senderCallback, ErrorInfo errorInfo) {
        if (triggerId == 3 || triggerId == 6) {
            this.resetState();
        }

        if (senderCallback != null) {
            senderCallback.onCompleted(triggerId, coreResults, errorInfo);
        }
    }

    public final void notifyCurrentResult(int action, ErrorInfo errorInfo) {
        this.notifyResult(action, this.results, this.callback, errorInfo);
    }

    /**
     * The callback is read before resetState nulls this.callback, then told the outcome, and only
     * then is the activity finished.
     */
    public final void finishWithResult(Activity activity, int cmd, CoreResults results, ErrorInfo errInfo) {
        ReaderDelegate senderCallback = this.callback;
        this.resetState();
        this.notifyResult(cmd, results, senderCallback, errInfo);
        activity.finish();
    }

    public final void finishActivityWithResult(Activity activityRef, int cmd, ErrorInfo mErrorInfo) {
        this.finishWithResult(activityRef, cmd, this.results, mErrorInfo);
    }

    /**
     * When the core is busy, fails with trigger 4 and an error. Otherwise it clears sessionEnded
     * and runs startSession synchronously on the calling thread.
     */
    public final boolean tryStartProcess(ReaderDelegate callback) {
        if (this.core.inProcess) {
            callback.onCompleted(4, null, new ErrorInfo("Recognition already in process"));
            return false;
        }
        this.sessionEnded = false;
        this.startSession();
        return true;
    }

    /**
     * Nothing happens when the tag is not ready. The tag, settings and certificate state go on the
     * transceiver even when the core is busy, but the read is only submitted when the core is
     * idle.
     */
    public final void processNfcTag(IUniversalNfcTag tag, RfidCallbackHandler configCallback, CertificateState issuerData) {
        if (!ScenarioValidator.isTagReady(configCallback, tag)) {
            return;
        }
        UniversalDataTransceiver dataTransceiver = this.transceiver;
        dataTransceiver.settings = configCallback;
        dataTransceiver.certificateState = issuerData;
        dataTransceiver.nfcTag = tag;
        NativeCore nativeCore = this.core;
        if (!nativeCore.inProcess) {
            RfidReaderState.reading = false;
            RecognitionCallback resultHandler = new RecognitionCallback(this, 0, configCallback);
            getInstance().logger.log("Processing read rfid started");
            CoreRunnable coreRunnable = new CoreRunnable(nativeCore, tag, resultHandler, 4);
            ((ExecutorService) nativeCore.executor).submit(coreRunnable);
        }
    }

    /**
     * Online mode hands the single bitmap to recognizeBitmaps, with the scenario's current params
     * in place of the given ones. Offline, it goes straight to the core as command 12104.
     */
    public final void recognizeBitmap(Bitmap inputBitmap, RecognitionInput recognitionParams, ReaderDelegate callback) {
        if (ReaderUtils.isOnline()) {
            this.recognizeBitmaps(
                    new Bitmap[]{inputBitmap},
                    new RecognitionInput(recognitionParams.input, ReaderUtils.getScenarioInfo().params, recognitionParams.options),
                    callback
            );
            return;
        }
        this.core.recognize(12104, inputBitmap, recognitionParams, callback);
    }

    /**
     * The scenario info is wrapped in a ProcessClient, then in a second ProcessClient that the
     * task gets. Each call gets its own executor; shutdown lets the queued task finish and the
     * thread end afterwards. The callback is told 7 at once on the calling thread, without waiting
     * for the task.
     */
    public final void recognizeBitmaps(Bitmap[] bitmaps, RecognitionInput recognitionParams, ReaderDelegate callback) {
        ProcessClient snapshot = new ProcessClient(ReaderUtils.getScenarioInfo());
        ProcessClient snapshotCopy = new ProcessClient(snapshot);
        ExecutorService recognitionExecutor = Executors.newSingleThreadExecutor();
        recognitionExecutor.execute(
                new DatabaseTask(this, bitmaps, recognitionParams, callback, snapshotCopy, 1)
        );
        recognitionExecutor.shutdown();
        callback.onCompleted(7, null, null);
    }

    /**
     * A null flag counts as false. The native change is queued on the core executor, while the
     * logger's debug flag changes at once on the calling thread.
     */
    public final void setDebugMode(Boolean debugModeEnabled) {
        NativeCore nativeCore = this.core;
        DebugModeTask debugModeTask;
        if (debugModeEnabled == null) {
            debugModeTask = new DebugModeTask(false);
            ((ExecutorService) nativeCore.executor).submit(debugModeTask);
            getInstance().logger.debug = false;
        } else {
            boolean isDebugModeEnabled = debugModeEnabled;
            debugModeTask = new DebugModeTask(isDebugModeEnabled);
            ((ExecutorService) nativeCore.executor).submit(debugModeTask);
            getInstance().logger.debug = debugModeEnabled;
        }
    }

    /**
     * Any open handler is detached and closed first, which also clears logFile, so each call that
     * enables logging opens a new file. Logging stays off unless processParams.logEnabled is true.
     * Timestamped files go under externalPath/tmp, named with the date-time pattern; otherwise the
     * file is android_log.txt in the session folder that startSession got from the core.
     */
    public final void configureLogging(boolean timestamped) {
        FileHandler fileHandler = this.logFileHandler;
        if (fileHandler != null) {
            this.logger.fileLogger = null;
            SdkLogger.instance.controller = null;
            LogManager.getLogManager().getLogger("").removeHandler(fileHandler);
            fileHandler.close();
            this.logFile = null;
        }

        Boolean logEnabled = this.processParams.logEnabled;
        if (logEnabled != null && logEnabled) {
            if (this.logFile == null) {
                if (timestamped) {
                    File logDir = new File(this.externalPath + "/tmp");
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }

                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
                    this.logFile = new File(logDir, "android_log_" + format.format(new Date(System.currentTimeMillis())) + ".txt");
                } else {
                    this.logFile = new File(LogPaths.sessionFolder, "android_log.txt");
                }
            }

            try {
                // The crash handler is installed only once and keeps the previous default handler,
                // which resetState puts back.
                if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                    CrashHandler crashHandler = new CrashHandler();
                    crashHandler.previous = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                }
                Logger rootLogger = LogManager.getLogManager().getLogger("");
                // Up to 15 MB, appended to an existing file
                (this.logFileHandler = new FileHandler(this.logFile.getAbsolutePath(), 15728640, 1, true)).setFormatter(new LogFormatter());
                rootLogger.addHandler(this.logFileHandler);
                LogController logController = this.logger;
                logController.fileLogger = rootLogger;
                SdkLogger.instance.controller = logController;
            } catch (IOException e) {
                SdkLogger.logError(e);
            }
        }
    }

    /**
     * Unlike startSession, this makes no synchronous core call. Without initialization it only
     * logs. After the session has ended it reports onError(null). Otherwise it resets the session
     * id and results.
     */
    public final void startNewSession(ErrorDelegate callback) {
        if (!this.isInitialized()) {
            this.logger.log("Start new session failed: DocumentReader not init");
            return;
        }
        if (this.sessionEnded) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        synchronized (this.sessionLock) {
            this.sessionId = UUID.randomUUID();
            CoreResults currentResults = this.results;
            if (currentResults != null) {
                currentResults.clear();
            } else {
                this.results = new CoreResults();
            }
            this.sessionId.toString();
            getInstance().logger.log("Start new backend session, results cleared");
        }

        this.sessionEnded = false;
        NativeCore nativeCore = this.core;
        ScanParams params = this.processParams;
        // Without a callback the core is not asked to start a backend session. A busy core is
        // reported as error 26. Otherwise the callback goes in by WeakReference, so the queued
        // task does not keep it alive.
        if (callback != null) {
            if (nativeCore.inProcess) {
                getInstance().logger.log("Already in process");
                callback.onError(new ErrorInfo(26, "Core is already in process"));
            } else {
                WeakReference reference = new WeakReference<>(callback);
                CoreRunnable coreRunnable = new CoreRunnable(nativeCore, params, reference, 6);
                ((ExecutorService) nativeCore.executor).submit(coreRunnable);
            }
        }
    }

    /**
     * Sends command 12106 with the current process parameters as processParam; the call runs on
     * the calling thread and its return value is ignored.
     */
    public final void startNewPage() {
        if (!this.isInitialized()) {
            getInstance().logger.log("Start new page failed: DocumentReader not init");
            return;
        }
        ScanParams params = this.processParams;
        NativeCore nativeCore = this.core;
        JSONObject object = new JSONObject();
        JsonHelper.putObject(object, "processParam", params.toJson());
        nativeCore.process(12106, null, object.toString());
    }

    /**
     * Runs command 12105 on the calling thread, not on the executor. The response's
     * sessionLogFolder is stored before configureLogging(false), which builds the log path from
     * it. When the core is busy or the response is empty, the previous folder is used.
     */
    public final void startSession() {
        if (!this.isInitialized()) {
            getInstance().logger.log("Start new session failed: DocumentReader not init");
            return;
        }
        synchronized (this.sessionLock) {
            this.sessionId = UUID.randomUUID();
            CoreResults currentResults = this.results;
            if (currentResults != null) {
                currentResults.clear();
            } else {
                this.results = new CoreResults();
            }
            if (ReaderUtils.isDebug()) {
                this.sessionId.toString();
            }
            getInstance().logger.log("Start new session, results cleared");
        }

        NativeCore nativeCore = this.core;
        ScanParams params = this.processParams;
        if (nativeCore.inProcess) {
            getInstance().logger.log("Already in process");
        } else {
            JSONObject object = new JSONObject();
            JsonHelper.putObject(object, "processParam", params.toJson());
            JsonHelper.putString(object, "tag", getInstance().tag);
            JsonHelper.putString(object, "tenant", getInstance().tenant);
            JsonHelper.putString(object, "env", getInstance().env);
            String response = nativeCore.process(12105, null, object.toString());
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    params.sessionLogFolder = responseJson.optString("sessionLogFolder");
                    LogPaths.sessionFolder = responseJson.optString("sessionLogFolder");
                } catch (Exception e) {
                    getInstance().logger.error(e);
                }
            }
        }
        this.configureLogging(false);
    }

    public final void startRfidScan(Context context, RfidCallbackHandler handler, CertificateState certificateState) {
        RfidConfig rfidConfig = new RfidConfig();
        rfidConfig.timeout = -1.0F;
        if (ScenarioValidator.canStart(context, handler, this.rfidLaunched, true, null)
                && ScenarioValidator.isHandlerReady(handler)) {
            try {
                this.callback = handler;
                this.configureLogging(false);
                UniversalDataTransceiver dataTransceiver = this.transceiver;
                dataTransceiver.certificateState = certificateState;
                dataTransceiver.settings = handler;
                Intent intent = new Intent(context, RfidActivity.class);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when context
                // is not an Activity.
                intent.setFlags(268435456);
                intent.putExtra("rfidConfig", rfidConfig);
                context.startActivity(intent);
                // Set only after startActivity returns, and fed back into canStart on later calls.
                this.rfidLaunched = true;
            } catch (Exception e) {
                getInstance().logger.error(e);
                // Any failure during launch is reported as trigger 4 with the exception, then all
                // shared state is reset.
                handler.onCompleted(4, null, new ErrorInfo(e));
                this.resetState();
            }
        }
    }

    /**
     * Starts the capture screen. Its result goes to callback; the screen itself reports a missing
     * camera permission (29) or camera (30).
     */
    public final void showScanner(Context context, ReaderDelegate callback) {
        this.callback = callback;
        Intent intent = new Intent(context, CaptureActivity3.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Permission and camera presence are checked once, at launch, and passed as extras.
        intent.putExtra("PermissionGranted", context.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
        intent.putExtra("AnyCameraAvailable", context.getPackageManager().hasSystemFeature("android.hardware.camera.any"));
        context.startActivity(intent);
    }

    /**
     * Deinitialises the reader on the core executor (TaskRunner 26): the core's 12107, then the native
     * engine is let go.
     */
    public final void deinitializeReader() {
        core.executor.execute(new TaskRunner(core, 26));
    }

    /**
     * Hands the certificates to the native engine on the core executor (TaskRunner 27); with no engine
     * loaded they are dropped.
     */
    public final void addPKDCertificates(ArrayList<PKDCertificate> certificates) {
        core.executor.execute(new TaskRunner(certificates, 27));
    }

    /**
     * Held weakly, so the stored activity can still be collected after it finishes.
     */
    public final void attachActivity(Activity activity) {
        captureActivity = new WeakReference(activity);
    }

    /**
     * Leaves results, parameters and the native core untouched.
     */
    public final void resetState() {
        this.callback = null;
        this.uiState = null;
        UniversalDataTransceiver dataTransceiver = this.transceiver;
        if (dataTransceiver != null) {
            dataTransceiver.certificateState = null;
            dataTransceiver.nfcTag = null;
            dataTransceiver.settings = null;
        }

        this.rfidStarted = false;
        this.rfidLaunched = false;
        FileHandler fileHandler = this.logFileHandler;
        if (fileHandler != null) {
            this.logger.fileLogger = null;
            SdkLogger.instance.controller = null;
            LogManager.getLogManager().getLogger("").removeHandler(fileHandler);
            fileHandler.close();
            this.logFile = null;
        }

        // Put back the handler that was active before logging was configured
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof CrashHandler) {
            Thread.UncaughtExceptionHandler previous = ((CrashHandler) defaultHandler).previous;
            // With no previous handler recorded, the CrashHandler stays installed.
            if (previous != null) {
                Thread.setDefaultUncaughtExceptionHandler(previous);
            }
        }
    }

    /**
     * The generic cast lets a checked Throwable be thrown from a method that does not declare it.
     * The RuntimeException return type lets callers write throw rethrow(t), so the compiler sees
     * that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
