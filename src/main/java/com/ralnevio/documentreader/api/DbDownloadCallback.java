/*
 * Reacts to the native wrapper's readiness result and passes work to the next stage, chosen by the
 * mode fixed at construction. Mode 1 submits an InitTask to the native core's executor, or on
 * failure clears the core's pending init callback and completes it. Mode 0 submits a CoreRunnable
 * carrying a CoreCommand and a DbContext. Any other mode creates a DbDownloader and runs a
 * DatabaseTask on a fresh single-thread executor, with a DbPrepareCallback receiving its results.
 * The callback, context and dbName fields are untyped and cast per mode; in mode 1, dbName holds
 * the Context and context holds the ChipCommand.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.params.ChipCommand;
import commands.CoreCommand;
import download.DbDownloader;
import errors.ErrorInfo;
import handlers.ResultHolder;

/**
 * Mode 0 queues preparation on the native core's executor, mode 1 continues an initialisation
 * with InitTask. Every other mode starts a DbDownloader download.
 */
public final class DbDownloadCallback implements DbCallback {
    /**
     * Selects the branch of onResult; every value other than 0 and 1 takes the download path.
     */
    public final int mode;
    public final DocumentReaderCore core;
    /**
     * Cast to DbCallback in modes other than 1, where failures are reported to it directly and it
     * is passed on to the next stage; mode 1 does not read it.
     */
    public final Object callback;
    public final Object context;
    public final Object dbName;

    public DbDownloadCallback(DocumentReaderCore core, Object callback, Object context, Object dbName, int mode) {
        this.mode = mode;
        this.core = core;
        this.callback = callback;
        this.context = context;
        this.dbName = dbName;
    }

    @Override
    public final void onResult(boolean ready, ErrorInfo error) {
        DocumentReaderCore core = this.core;
        if (mode == 1) {
            // Initialisation: once the wrapper is ready, InitTask runs on the core's executor.
            if (ready && error == null) {
                ((ExecutorService) core.core.executor).submit(new InitTask((Context) this.dbName, (ChipCommand) this.context, new ReaderTransceiverAdapter(core)));
                return;
            }
            // The pending result callback is read and cleared before it is called, so this init
            // completes it once; when error is null but the wrapper is not ready, a generic 500
            // ErrorInfo is reported instead.
            ResultHolder holder = core.resultCallback;
            core.resultCallback = null;
            holder.onInitCompleted(false, error != null ? error : new ErrorInfo(500, "Native wrapper is not ready"));
            return;
        }
        DbCallback callback = (DbCallback) this.callback;
        
        switch (mode) {
            case 0: {
                // Error is checked before the ready flag, so a supplied error is passed on
                // unchanged even when ready is true.
                if (error != null) {
                    callback.onResult(false, error);
                    return;
                }
                if (!ready) {
                    callback.onResult(false, new ErrorInfo(500, "Native wrapper is not ready"));
                    return;
                }

                // Built from the core's database id and regulaPath; CoreRunnable runs it on the
                // native core's executor and reports through the DbContext, which carries the
                // Android context, the database name and the callback.
                CoreCommand task = new CoreCommand(5, core.databaseId, core.regulaPath);
                DbContext context = new DbContext(core, (Context) this.context, (String) this.dbName, callback);
                NativeCore nativeCore = core.core;
                CoreRunnable bg = new CoreRunnable(nativeCore, task, context, 2);
                ExecutorService executor = (ExecutorService) nativeCore.executor;
                executor.submit(bg);
                return;
            }
            default: {
                if (error != null) {
                    callback.onResult(false, error);
                    return;
                }
                if (!ready) {
                    callback.onResult(false, new ErrorInfo(500, "Native wrapper is not ready"));
                    return;
                }

                try {
                    Context ctx = (Context) this.context;
                    String dbName = (String) this.dbName;
                    
                    // Stored on the core before the download starts; DbPrepareCallback.onResult
                    // sets it back to null when preparation ends, and the catch block below does
                    // the same if setup throws.
                    core.dbDownloadService = new DbDownloader(core.regulaPath, core.databaseId, false);
                    // One thread and an unbounded queue, so progress events leave in the order
                    // they were produced. This executor
                    // becomes the requestKey that DbPrepareCallback submits detected points to.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
                    // Lets the idle worker thread exit after 60 seconds, so the executor holds no
                    // thread once events stop.
                    executor.allowCoreThreadTimeOut(true);
                    
                    DbDownloader service = core.dbDownloadService;
                    DbPrepareCallback prepareCallback = new DbPrepareCallback(core, executor, callback, 3);
                    ExecutorService executorService = (ExecutorService) service.executor;
                    
                    // The download runs only once per service instance
                    if (executorService == null) {
                        executorService = Executors.newSingleThreadExecutor();
                        service.executor = executorService;
                        DatabaseTask dbTask = new DatabaseTask(service, ctx, dbName, prepareCallback, 4);
                        executorService.execute(dbTask);
                        // shutdown refuses new submissions but lets the queued DatabaseTask
                        // finish; the non-null executor left on the service is what the check
                        // above relies on.
                        executorService.shutdown();
                    }
                } catch (Exception e) {
                    // An exception during setup clears the half-built service and reports a 500
                    // error, so the caller still receives a result.
                    core.dbDownloadService = null;
                    callback.onResult(false, new ErrorInfo(500, "Cannot start DbDownloadService"));
                }
            }
        }
    }
}
