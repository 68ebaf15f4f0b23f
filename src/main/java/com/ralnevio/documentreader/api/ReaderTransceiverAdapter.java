/*
 * Bridges native callbacks into the reader. Init results are mapped to public error codes and sent
 * to the pending init listener, and a finished crop recognition closes the crop screen with its
 * outcome. Transport requests are copied field by field into the HTTP type, sent, and the reply
 * copied back.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.core.RequestResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;

import callbacks.ReaderDelegate;
import errors.ErrorInfo;
import handlers.ResultHolder;
import model.IssuerData;
import log.SdkLogger;
import model.CoreResults;

/**
 * One adapter serves several roles, and each method casts target to the type it needs:
 * DocumentReaderCore for handleResult, CropImageActivity for onCompleted and
 * CoreWrapper.DataTransceiver for send. Any other target makes that call throw ClassCastException.
 */
public final class ReaderTransceiverAdapter implements CoreWrapper.DataTransceiverWrapper, ReaderDelegate {

    public final Object target;

    public ReaderTransceiverAdapter(Object obj) {
        this.target = obj;
    }

    /**
     * Non-null arguments replace the singleton's license, native result and issuer data before the
     * code is read. A null native result gives code -1 and message unknown, which falls to the
     * default case.
     */
    public void handleResult(LicenseInfo nativeCore, NativeResult nativeResult, IssuerData issuerData) {
        if (nativeCore != null) {
            DocumentReaderCore.getInstance().fallbackCore = nativeCore;
        }
        if (nativeResult != null) {
            DocumentReaderCore.getInstance().pendingResult = nativeResult;
        }
        if (issuerData != null) {
            DocumentReaderCore.getInstance().configCallback = issuerData;
        }
        int i = nativeResult != null ? nativeResult.code : -1;
        String str = nativeResult != null ? nativeResult.message : "unknown";
        DocumentReaderCore documentReaderCore = (DocumentReaderCore) this.target;
        ResultHolder resultHolder = documentReaderCore.resultCallback;
        // Native result codes are translated into the public error codes
        switch (i) {
            // Success counts only if the reader now reports initialized; otherwise the listener
            // gets false with error 1.
            case 0: {
                boolean isInitialized = DocumentReaderCore.getInstance().isInitialized();
                ErrorInfo info = new ErrorInfo(1, str);
                if (isInitialized) {
                    info = null;
                }
                resultHolder.onInitCompleted(isInitialized, info);
                break;
            }
            // Native codes 1 to 7 map to 13 to 19, and 10 and 11 to 22 and 23; for example code 3
            // gives error 15. Codes 8, 9 and any others get error 1 in default.
            case 1:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(13, str));
                break;
            case 2:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(14, str));
                break;
            case 3:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(15, str));
                break;
            case 4:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(16, str));
                break;
            case 5:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(17, str));
                break;
            case 6:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(18, str));
                break;
            case 7:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(19, str));
                break;
            case 10:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(22, str));
                break;
            case 11:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(23, str));
                break;
            default:
                resultHolder.onInitCompleted(DocumentReaderCore.getInstance().isInitialized(), new ErrorInfo(1, str));
                break;
        }
        // Clearing the listener ends the pending state, so a later initializeAsync starts a new
        // initialization instead of only swapping the listener.
        documentReaderCore.resultCallback = null;
    }

    @Override
    public void onCompleted(int triggerId, CoreResults coreResults, ErrorInfo errorInfo) {
        CropImageActivity cropImageActivity = (CropImageActivity) this.target;
        cropImageActivity.progressView.setVisibility(8);
        DocumentReaderCore.getInstance().processParams.docPosition = null;
        DocumentReaderCore.getInstance().finishWithResult((CropImageActivity) this.target, triggerId, coreResults, errorInfo);
    }

    @Override
    public Object send(Object obj) throws JSONException {
        Object obj2;
        RequestResponseData requestResponseData = new RequestResponseData();
        // Copy the writable public fields into the transport object by name
        for (Field field : obj.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers)) {
                try {
                    // Fields are matched by name; a field missing from the other type or not
                    // accessible is logged and skipped, so the copy can be partial.
                    RequestResponseData.class.getField(field.getName()).set(requestResponseData, field.get(obj));
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    SdkLogger.logError(e);
                }
            }
        }
        // Sent through the target on the calling thread. The reply is copied into a new
        // RequestResponse created by reflection, and null is returned if that creation fails.
        RequestResponseData send = ((CoreWrapper.DataTransceiver) this.target).send(requestResponseData);
        try {
            obj2 = RequestResponse.class.newInstance();
        } catch (InstantiationException | IllegalAccessException e2) {
            SdkLogger.logError(e2);
            obj2 = null;
        }
        if (obj2 == null) {
            return null;
        }
        for (Field field2 : send.getClass().getFields()) {
            int modifiers2 = field2.getModifiers();
            if (!Modifier.isFinal(modifiers2) && !Modifier.isPrivate(modifiers2)) {
                try {
                    RequestResponse.class.getField(field2.getName()).set(obj2, field2.get(send));
                } catch (IllegalAccessException | NoSuchFieldException e3) {
                    SdkLogger.logError(e3);
                }
            }
        }
        return obj2;
    }
}
