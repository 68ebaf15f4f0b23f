/*
 * Wraps one unit of work as a Runnable so it can be posted to an executor or the main thread. The
 * action code picks the work, and owner and payload hold the objects that work needs, cast per
 * case. The work includes packing camera frames into core image data and submitting them, relaying
 * RFID result codes, reporting database download progress, adding an encoded video with metadata
 * to the core package, finalizing that package, and turning errors into completion callbacks.
 * Cases 4 and 8 call the core on the thread running this task, then build a follow-up from its
 * reply and execute it on the core's main executor.
 */
package com.ralnevio.documentreader.api;

import android.media.MediaMetadataRetriever;

import bridge.AnalyticsEvents;
import bridge.CallbackQueue;
import bridge.ResultHolder;
import handlers.RfidCallbackHandler;

import com.google.android.gms.internal.measurement.B1_2;

import delegates.ErrorDelegate;
import callbacks.ReaderDelegate;

import download.ProgressInfo;

import errors.ErrorInfo;

import support.JsonHelper;
import mitanix.core.ResultParser;

import imaging.FileUtils;
import imaging.ImageUtils;

import model.IssuerData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.json.JsonConverters;


import logging.LogController;

import kotlin.collections.MapsKt;

import org.json.JSONObject;

import kotlin.Pair;

import app.params.ScanParams;

import payloads.ResultPayload;




import model.ResultCode;

import params.FrameParams;
import params.RecognitionInput;
import ui.FrameData;


public final class ProcessingTask implements Runnable {
    /**
     * Selects the case in run. owner and payload must hold the types that case casts them to,
     * otherwise run throws ClassCastException.
     */
    public final int action;
    public final Object owner;
    public final Object payload;

    /**
     * Builds the video-finish task. The action is fixed at 10, and i is not stored.
     */
    public ProcessingTask(RecognitionCallback recognitionCallback, int i, ErrorInfo errorInfo) {
        this.action = 10;
        this.owner = recognitionCallback;
        this.payload = errorInfo;
    }

    @Override
    public final void run() {
        Object obj = this.payload;
        Object obj2 = this.owner;
        String str = null;
        switch (this.action) {
            case 0: {
                Object obj3 = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity3 = (CaptureActivity3) obj2;
                captureActivity3.getClass();
                FrameData[] frameDataArr = (FrameData[]) obj;
                // The output array has one slot per input frame; a null frame leaves its slot
                // null.
                CoreImageData[] coreImageDataArr = new CoreImageData[frameDataArr.length];
                for (int i = 0; i < frameDataArr.length; i++) {
                    if (frameDataArr[i] != null) {
                        FrameParams recognitionParams = (FrameParams) frameDataArr[i].params;
                        int i2 = recognitionParams.width;
                        CoreImageData coreImageData = new CoreImageData();
                        byte[] array = ((ByteBuffer) frameDataArr[i].imageData).array();
                        // When rotation is needed, only frames with light type 8 or 16 are rotated
                        // before packing.
                        if (ImageUtils.needsRotation()) {
                            int i3 = recognitionParams.lightType;
                            if (i3 == 8 || i3 == 16) {
                                array = ImageUtils.rotateFrame(array, i2, recognitionParams.height);
                            }
                        }
                        coreImageData.imgBytes = array;
                        coreImageData.height = recognitionParams.height;
                        coreImageData.width = i2;
                        frameDataArr[i].getClass();
                        coreImageData.pageIndex = frameDataArr[i].pageIndex;
                        coreImageData.light = recognitionParams.lightType;
                        coreImageData.exposure = frameDataArr[i].exposure;
                        coreImageData.type = recognitionParams.pixelFormat;
                        coreImageData.iso = recognitionParams.iso;
                        coreImageData.exposureTime = recognitionParams.exposureTime;
                        coreImageDataArr[i] = coreImageData;
                        FrameParams recognitionParams2 = recognitionParams;
                        ScanParams scanParams = DocumentReaderCore.getInstance().processParams;
                        captureActivity3.cameraFragment.getClass();
                        // Each frame overwrites the shared document type list, so after the loop
                        // it holds the detection from the last non-null frame.
                        scanParams.documentTypeList = captureActivity3.detectObjects(ByteBuffer.wrap(array), i2, recognitionParams.height, recognitionParams2.rotation, frameDataArr[i].rotation);
                    }
                }
                // Request params come from the first frame, or from the activity's last recorded
                // frame when that slot is null.
                FrameParams recognitionParams3 = (FrameParams) (frameDataArr[0] == null ? captureActivity3.state.lastFrame.params : frameDataArr[0].params);
                if (DocumentReaderCore.getInstance().results != null) {
                    // The id of any existing result is carried into the new request.
                    recognitionParams3.resultId = DocumentReaderCore.getInstance().results.resultId;
                }
                recognitionParams3.bleConnected = captureActivity3.isBleConnected();
                if (ImageUtils.needsRotation()) {
                    // needsRotation is true inside this block, so the request asks for -90 degrees
                    // with X mirrored and Y not.
                    recognitionParams3.rotationDegrees = -90;
                    recognitionParams3.mirrorX = ImageUtils.needsRotation();
                    recognitionParams3.mirrorY = !ImageUtils.needsRotation();
                }
                // BLE connected with capture mode 2 or the Capture scenario submits with code
                // 12104; every other case uses 12101.
                if (captureActivity3.isBleConnected() && (captureActivity3.captureMode == 2 || captureActivity3.scenario.name.equals("Capture"))) {
                    DocumentReaderCore instance2 = DocumentReaderCore.getInstance();
                    instance2.getClass();
                    if (ScenarioValidator.validate(captureActivity3, false, null, coreImageDataArr, recognitionParams3)) {
                        RecognitionInput recognitionRequest = new RecognitionInput(recognitionParams3, DocumentReaderCore.getInstance().processParams);
                        instance2.core.submitImages(12104, coreImageDataArr, recognitionRequest, captureActivity3);
                    }
                } else {
                    DocumentReaderCore instance = DocumentReaderCore.getInstance();
                    instance.getClass();
                    if (ScenarioValidator.validate(captureActivity3, false, null, coreImageDataArr, recognitionParams3)) {
                        RecognitionInput frameRequest = new RecognitionInput(recognitionParams3, DocumentReaderCore.getInstance().processParams);
                        instance.core.submitImages(12101, coreImageDataArr, frameRequest, captureActivity3);
                    }
                }
                return;
            }
            case 1: {
                UniversalDataTransceiver universalDataTransceiver = (UniversalDataTransceiver) obj2;
                RfidCallbackHandler readerSettings = universalDataTransceiver.settings;
                // If no handler is set, the result code is dropped.
                if (readerSettings != null) {
                    readerSettings.onResultCode((ResultCode) obj);
                }
                return;
            }
            case 2: {
                LogController logger = ((DocumentReaderCore) ((DbPrepareCallback) obj2).owner).logger;
                ProgressInfo progressInfo = (ProgressInfo) obj;
                // The logger is reached through the DbPrepareCallback's owner, which must be a
                // DocumentReaderCore.
                logger.log("Progress: " + progressInfo.getPercent());

                Integer valueOf = progressInfo.downloadedBytes;
                Integer valueOf2 = progressInfo.totalBytes;
                Integer valueOf3 = progressInfo.getPercent();
                // The downloaded bytes, total bytes and percentage are sent as one JSON event
                // named database_progress.
                Pair[] pairArr = {new Pair("downloadedBytes", valueOf), new Pair("totalBytes", valueOf2), new Pair("progress", valueOf3)};
                AnalyticsEvents.sendEvent(JsonConverters.mapToDeepJsonObject(MapsKt.mapOf(pairArr)), "database_progress");
                return;
            }
            // The result payload is converted to JSON before it reaches the holder's callback.
            case 3:
                ((ResultHolder) obj2).callback.onResult(CallbackQueue.toJson((ResultPayload) obj));
                return;
            case 4: {
                Object obj4 = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity32 = (CaptureActivity3) obj2;
                captureActivity32.getClass();
                File file = (File) obj;
                // The whole file is read into memory and sent as package data; its length is
                // reported as sizeBytes.
                byte[] c = FileUtils.readBytes(file);
                JSONObject jSONObject = null;
                if (file.exists()) {
                    MediaMetadataRetriever mediaMetadataRetriever = null;
                    try {
                        JSONObject jSONObject3 = new JSONObject();
                        mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                        // Keys 18, 19, 20, 12 and 9 are MediaMetadataRetriever's constants for
                        // video width, video height, bitrate, mimetype and duration.
                        jSONObject3.put("width", mediaMetadataRetriever.extractMetadata(18));
                        jSONObject3.put("height", mediaMetadataRetriever.extractMetadata(19));
                        jSONObject3.put("bitrate", mediaMetadataRetriever.extractMetadata(20));
                        jSONObject3.put("mimetype", mediaMetadataRetriever.extractMetadata(12));
                        jSONObject3.put("duration", mediaMetadataRetriever.extractMetadata(9));
                        // The metadata object is kept only if all five puts succeed, so a failure
                        // partway sends no metadata at all.
                        jSONObject = jSONObject3;
                    } catch (Exception e) {
                        // The video is sent without metadata
                    } finally {
                        // The retriever is released whether or not reading succeeded, and errors
                        // from the release are ignored.
                        if (mediaMetadataRetriever != null) {
                            try {
                                mediaMetadataRetriever.release();
                            } catch (Exception e3) {
                            }
                        }
                    }
                }
                DocumentReaderCore instance3 = DocumentReaderCore.getInstance();
                // The callback holds the activity and the file so that case 10 can finish encoding
                // and return the result.
                RecognitionCallback callback = new RecognitionCallback(captureActivity32, 2, file);
                NativeCore nativeCore4 = instance3.core;
                nativeCore4.getClass();
                JSONObject jSONObject4 = new JSONObject();
                JsonHelper.put(jSONObject4, "sizeBytes", Integer.valueOf(c.length));
                JsonHelper.put(jSONObject4, "dataName", "processingVideo");
                if (jSONObject != null) {
                    JsonHelper.put(jSONObject4, "metadata", jSONObject);
                }
                // The core call runs on this task's thread. Its reply is parsed for an action and
                // an optional error.
                String callNative = nativeCore4.process(12121, c, jSONObject4.toString());
                DocumentReaderCore.getInstance().logger.log("ePC_ProcMgr_AddDataToPackage response = " + callNative);
                HashMap parseCoreResults = ResultParser.parseCoreResults(callNative);
                int intValue = ((Integer) parseCoreResults.get("action")).intValue();
                // An error key in the reply becomes ErrorInfo 27, carrying the parsed error's
                // message or null.
                ErrorInfo errorInfo = parseCoreResults.containsKey("error") ? new ErrorInfo(27, parseCoreResults.get("error") != null ? ((ErrorInfo) parseCoreResults.get("error")).getMessage() : null) : null;
                // Built with the RecognitionCallback constructor, so the follow-up runs as case 10
                // on the main executor.
                ProcessingTask processingTask = new ProcessingTask(callback, intValue, errorInfo);
                ((MainThreadExecutor) nativeCore4.mainExecutor).execute(processingTask);
                return;
            }
            case 5: {
                Object obj5 = CaptureActivity3.frameLock;
                ((CaptureActivity3) obj2).showMessage(0, (String) obj, true);
                return;
            }
            case 6: {
                Object obj6 = CaptureActivity3.frameLock;
                ((CaptureActivity3) obj2).processOnline((ArrayList) obj);
                return;
            }
            case 7: {
                DocumentReaderCore.getInstance().configureLogging(false);
                // The delegate is held weakly. If it has been collected, the error is dropped and
                // sessionEnded is left as it is.
                ErrorDelegate errorDelegate = (ErrorDelegate) ((WeakReference) obj2).get();
                if (errorDelegate != null) {
                    errorDelegate.onError((ErrorInfo) obj);
                    // A null error is taken as success and marks the session ended.
                    if (obj == null) {
                        DocumentReaderCore.getInstance().sessionEnded = true;
                    }
                }
                return;
            }
            case 8: {
                NativeCore nativeCore5 = (NativeCore) obj2;
                nativeCore5.getClass();

                // Finalizing sends no data, only a request JSON built from the process params and
                // functionality.
                String callNative2 = nativeCore5.process(12122, null, B1_2.c(new RecognitionInput(null, DocumentReaderCore.getInstance().processParams), DocumentReaderCore.getInstance().functionality, null, null, null));
                DocumentReaderCore.getInstance().logger.log("ePC_ProcMgr_FinalizePackage response = " + callNative2);
                IssuerData issuerData = null;
                if (!(callNative2 == null || callNative2.isEmpty())) {
                    try {
                        JSONObject jSONObject5 = new JSONObject(callNative2);
                        // Issuer data is produced only when the reply has a non-empty
                        // transactionId; malformed JSON yields null.
                        if (!jSONObject5.optString("transactionId").isEmpty()) {
                            IssuerData issuerData2 = new IssuerData(18);
                            issuerData2.transactionId = jSONObject5.optString("transactionId");
                            issuerData2.tag = jSONObject5.optString("tag");
                            issuerData = issuerData2;
                        }
                    } catch (Exception e2) {
                        issuerData = null;
                    }
                }
                HashMap parseCoreResults2 = ResultParser.parseCoreResults(callNative2);
                int intValue2 = ((Integer) parseCoreResults2.get("action")).intValue();

                ErrorInfo errorInfo2 = null;

                if (parseCoreResults2.containsKey("error")) {
                    if (parseCoreResults2.get("error") != null) {
                        str = ((ErrorInfo) parseCoreResults2.get("error")).getMessage();
                    }
                    // Finalize errors use code 28, while add-data errors in case 4 use 27.
                    errorInfo2 = new ErrorInfo(28, str);
                }
                // The holder receives the action, the optional issuer data and the error through a
                // NotifyRunnable on the main executor.
                NotifyRunnable notifyRunnable = new NotifyRunnable((ResultHolder) obj, intValue2, issuerData, errorInfo2, 2);
                ((MainThreadExecutor) nativeCore5.mainExecutor).execute(notifyRunnable);
                return;
            }
            case 9:
                ((ReaderDelegate) obj2).onCompleted(4, null, (ErrorInfo) obj);
                return;
            case 10: {
                RecognitionCallback recognitionCallback = (RecognitionCallback) obj2;
                Object obj7 = CaptureActivity3.frameLock;
                File file2 = (File) recognitionCallback.payload;

                CaptureActivity3 captureActivity33 = (CaptureActivity3) recognitionCallback.owner;
                captureActivity33.getClass();
                // Encoding is finished for the file before the result action is checked.
                CaptureActivity3.finishVideoEncoding(file2);
                int i5 = captureActivity33.state.resultAction;
                // Only result actions 0 and 6 return a result here; any other action returns
                // nothing from this case.
                if (i5 == 0 || i5 == 6) {
                    captureActivity33.returnResult(i5, (ErrorInfo) obj);
                }
                return;
            }
            case 11: {
                // Out-of-memory here, and other exceptions in case 12, reach the delegate as
                // completion code 4 with no results.
                ErrorInfo errorInfo3 = new ErrorInfo((OutOfMemoryError) obj);
                ((ReaderDelegate) obj2).onCompleted(4, null, errorInfo3);
                return;
            }
            case 12: {
                ErrorInfo errorInfo4 = new ErrorInfo((Exception) obj);
                ((ReaderDelegate) obj2).onCompleted(4, null, errorInfo4);
                return;
            }
            default: {
                // Any action not listed, 13 and above included, is treated as an RFID activity
                // result code.
                RfidCallbackHandler callbackHandler = ((RfidActivity) obj2).callbackHandler;
                if (callbackHandler != null) {
                    callbackHandler.onResultCode((ResultCode) obj);
                }
                return;
            }
        }
    }

    /**
     * Progress-report constructor: the action is fixed at 2, and progressCallback is not stored.
     */
    public ProcessingTask(DbPrepareCallback dbPrepareCallback, DbCallback progressCallback, ProgressInfo progressInfo) {
        this.action = 2;
        this.owner = dbPrepareCallback;
        this.payload = progressInfo;
    }

    /**
     * General constructor for callers that choose the action, as CaptureCallbacks does with 4.
     */
    public ProcessingTask(Object obj, int i, Object obj2) {
        this.action = i;
        this.owner = obj;
        this.payload = obj2;
    }
}
