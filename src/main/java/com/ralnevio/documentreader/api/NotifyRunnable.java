/*
 * Delivers a completion event, made of an action code, a payload and an ErrorInfo, to a listener
 * when run. Modes 0 and 1 call ReaderDelegate.onCompleted, mode 1 logging the action first; any
 * other mode builds a JSON object with keys action, info and error and sends it through a
 * ResultHolder's sink. The typed constructor always selects mode 1.
 */
package com.ralnevio.documentreader.api;

import java.util.ArrayList;

import org.json.JSONObject;

import bridge.CallbackQueue;
import bridge.ResultHolder;
import callbacks.ReaderDelegate;
import errors.ErrorInfo;
import model.IssuerData;
import model.CoreResults;

public final class NotifyRunnable implements Runnable {
    public final int mode;
    public final int action;
    public final Object target;
    public final Object info;
    public final ErrorInfo error;

    /**
     * Fixes mode 1, the delegate path that logs before notifying.
     */
    public NotifyRunnable(int action, CoreResults info, ReaderDelegate target, ErrorInfo error) {
        this.mode = 1;
        this.action = action;
        this.target = target;
        this.info = info;
        this.error = error;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    ((ReaderDelegate) target).onCompleted(action, (CoreResults) info, error);
                    return;
                }
                case 1: {
                    DocumentReaderCore readerCore = DocumentReaderCore.getInstance();
                    readerCore.logger.log("Notify document reader completion with action: " + action);
                    
                    ReaderDelegate readerDelegate = (ReaderDelegate) target;
                    CoreResults results = (CoreResults) info;
                    ErrorInfo errorInfo = error;
                    readerDelegate.onCompleted(action, results, errorInfo);
                    return;
                }
                default: {
                    ResultHolder eventChannel = (ResultHolder) target;
                    IssuerData data = (IssuerData) info;
                    
                    ArrayList sessionResults = CallbackQueue.sessionResults;
                    JSONObject json = new JSONObject();
                    json.put("action", action);
                    
                    // Here the payload is read as IssuerData, not the CoreResults of the delegate
                    // modes, and CallbackQueue converts it before sending.
                    json.put("info", CallbackQueue.issuerToJson(data));
                    
                    ErrorInfo errInfo = error;
                    json.put("error", CallbackQueue.errorToJson(errInfo));
                    
                    eventChannel.sink.send(json);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked JSONException from put, leaves run unwrapped;
            // sneakyThrow throws itself, so this throw statement is never reached.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * General constructor; target and info must match the types that the chosen mode casts them to
     * in run.
     */
    public NotifyRunnable(Object target, int action, Object info, ErrorInfo error, int mode) {
        this.mode = mode;
        this.target = target;
        this.action = action;
        this.info = info;
        this.error = error;
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
