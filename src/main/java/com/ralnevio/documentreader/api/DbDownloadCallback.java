package com.ralnevio.documentreader.api;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import commands.CoreCommand;
import download.DbDownloadService;
import errors.ErrorInfo;
import prepare.PrepareListener;

/**
 * Mode 0 queues preparation on the native core's executor. Every other mode starts a
 * DbDownloadService download.
 */
public final class DbDownloadCallback implements DbCallback {
    public final int mode;
    public final DocumentReaderCore core;
    public final PrepareListener callback;
    public final Context context;
    public final String dbName;

    public DbDownloadCallback(DocumentReaderCore core, PrepareListener callback, Context context, String dbName, int mode) {
        this.mode = mode;
        this.core = core;
        this.callback = callback;
        this.context = context;
        this.dbName = dbName;
    }

    @Override
    public final void onReady(boolean ready, ErrorInfo error) {
        DocumentReaderCore core = this.core;
        PrepareListener callback = this.callback;
        
        switch (mode) {
            case 0: {
                // The error is checked before the ready flag, so a supplied error is reported
                // unchanged even when ready is false.
                if (error != null) {
                    callback.onPrepared(false, error);
                    return;
                }
                if (!ready) {
                    callback.onPrepared(false, new ErrorInfo(500, "Native wrapper is not ready"));
                    return;
                }

                CoreCommand task = new CoreCommand(5, core.databaseId, core.databasePath);
                DbContext context = new DbContext(core, this.context, this.dbName, callback);
                NativeCore nativeCore = core.nativeCore;
                // The command runs on the native core's executor, not on the thread that delivered
                // onReady.
                BackgroundTask bg = new BackgroundTask(nativeCore, task, context, 2);
                ExecutorService executor = (ExecutorService) nativeCore.executor;
                executor.submit(bg);
                return;
            }
            default: {
                if (error != null) {
                    callback.onPrepared(false, error);
                    return;
                }
                if (!ready) {
                    callback.onPrepared(false, new ErrorInfo(500, "Native wrapper is not ready"));
                    return;
                }

                try {
                    Context ctx = this.context;
                    String dbName = this.dbName;
                    
                    core.dbDownloadService = new DbDownloadService(core.databasePath, core.databaseId, false);
                    // Five fixed threads and a queue bounded at 5. When both are full, further
                    // submissions are rejected with RejectedExecutionException. This executor
                    // becomes the requestKey that DbPrepareCallback submits detected points to.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(5));
                    
                    DbDownloadService service = core.dbDownloadService;
                    // Mode 3 takes the default branch of onCertificatesReceived, and the listener
                    // travels as extraTag.
                    DbPrepareCallback prepareCallback = new DbPrepareCallback(core, executor, callback, 3);
                    ExecutorService executorService = (ExecutorService) service.executor;
                    
                    // The download runs only once per service instance
                    if (executorService == null) {
                        executorService = Executors.newSingleThreadExecutor();
                        service.executor = executorService;
                        DatabaseTask dbTask = new DatabaseTask(service, ctx, dbName, prepareCallback, 4);
                        executorService.execute(dbTask);
                    }
                } catch (Exception e) {
                    // On failure the partly built service is dropped, so the core keeps no
                    // reference to it, and the listener receives a 500 error.
                    core.dbDownloadService = null;
                    callback.onPrepared(false, new ErrorInfo(500, "Cannot start DbDownloadService"));
                }
            }
        }
    }
}
