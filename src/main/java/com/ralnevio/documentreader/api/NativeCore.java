package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;

import com.google.android.gms.internal.measurement.B1_2;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import callbacks.ReaderDelegate;
import errors.ErrorInfo;
import mitanix.core.ResultParser;
import model.CoreResults;

import org.json.JSONObject;

/**
 * Runs the native engine's work on one background thread and delivers results on the main thread.
 * inProcess is true while a recognition or chip read runs.
 */
public final class NativeCore {
    public Executor executor;
    public Executor mainExecutor;
    public volatile boolean inProcess;

    public String process(int command, Object data, String params) {
        DocumentReaderCore.getInstance().logger.debug("Core command " + command);
        return CoreWrapper.process(command, data, params);
    }

    /** Recognises one image with the core; the delegate gets the results on the main thread. */
    public void recognize(int command, Bitmap bitmap, Object request, ReaderDelegate callback) {
        inProcess = true;
        ((ExecutorService) executor).submit(() -> {
            String params = B1_2.c(request, DocumentReaderCore.getInstance().functionality, null, null, null);
            deliver(process(command, bitmap, params), callback);
        });
    }

    /** Submits a frame given as a bitmap; false while the core is busy. */
    public boolean submitBitmap(int command, Bitmap bitmap, Object request, ReaderDelegate callback) {
        if (inProcess) {
            return false;
        }
        recognize(command, bitmap, request, callback);
        return true;
    }

    /** Submits a lit series of frames; the core takes the first frame's bytes. */
    public void submitImages(int command, CoreImageData[] images, Object request, ReaderDelegate callback) {
        CoreImageData first = null;
        for (CoreImageData image : images) {
            if (first == null) {
                first = image;
            }
        }
        byte[] bytes = first != null ? first.imgBytes : null;
        runAsync(callback, () -> process(command, bytes, B1_2.c(request, DocumentReaderCore.getInstance().functionality, null, null, null)));
    }

    /** Runs the task on the core's thread and delivers its reply. */
    public void runAsync(ReaderDelegate callback, ProcessCallback task) {
        inProcess = true;
        ((ExecutorService) executor).submit(() -> deliver(task.process(), callback));
    }

    /** Turns a core reply into action, results and error, stores the results and tells the delegate. */
    public void deliver(String reply, ReaderDelegate callback) {
        HashMap parsed = ResultParser.parseCoreResults(reply);
        int action = (Integer) parsed.get("action");
        ErrorInfo error = (ErrorInfo) parsed.get("error");
        CoreResults results = null;
        if (action == 0) {
            try {
                results = ResultParser.parseRawResults(new JSONObject(reply));
                DocumentReaderCore.getInstance().results = results;
                // A frame the core hasn't finished with (no document yet) means: keep going (1).
                action = results.processingFinished == 0 ? 1 : 0;
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
                action = 4;
                error = new ErrorInfo(e);
            }
        }
        inProcess = false;
        int finalAction = action;
        CoreResults finalResults = results;
        ErrorInfo finalError = error;
        mainExecutor.execute(() -> {
            if (callback != null) {
                callback.onCompleted(finalAction, finalResults, finalError);
            }
        });
    }
}
