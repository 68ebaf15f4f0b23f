/*
 * Serves both ends of a recognition request: process sends input to the native core and returns
 * its string result, and onCompleted routes the outcome. In process, mode 3 sends a JSONObject as
 * its string, and any other mode builds input parameters from a RecognitionInput and the core's
 * functionality settings and logs the time taken. In onCompleted, mode 0 forwards to an optional
 * delegate and then clears the transceiver's tag, certificate state and settings; any other mode
 * logs, stores the payload as the scenario and hands the results to a CaptureActivity3.
 */
package com.ralnevio.documentreader.api;

import com.google.android.gms.internal.measurement.B1_2;

import org.json.JSONObject;

import callbacks.ReaderDelegate;
import app.params.CaptureConfig;
import errors.ErrorInfo;
import model.CoreResults;
import params.RecognitionInput;

public final class RecognitionCallback implements ReaderDelegate, ProcessCallback {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public RecognitionCallback(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final String process() {
        // owner must be a NativeCore here, while onCompleted casts it to DocumentReaderCore or
        // CaptureActivity3, so an instance serves only one of the two methods.
        NativeCore core = (NativeCore) owner;
        
        switch (mode) {
            case 3: {
                JSONObject json = (JSONObject) payload;
                return core.process(12522, null, json.toString());
            }
            default: {
                RecognitionInput image = (RecognitionInput) payload;
                DocumentReaderCore.getInstance().logger.log("Process binary DTC: Passing to CORE");
                // The measured time covers building the input parameters and the native call; the
                // elapsed milliseconds are logged once the core returns.
                long startTime = System.currentTimeMillis();
                
                DocumentReaderCore docCore = DocumentReaderCore.getInstance();
                CaptureConfig config = docCore.functionality;
                String inputParams = B1_2.c(image, config, null, null, null);
                
                DocumentReaderCore.getInstance().logger.log("Binary | InputParams: " + inputParams);
                NativeCore nativeCore = (NativeCore) owner;
                String result = nativeCore.process(12104, null, inputParams);
                
                long elapsed = System.currentTimeMillis() - startTime;
                DocumentReaderCore.getInstance().logger.log(
                    String.format("Process: Received from CORE in %1$d ms", elapsed)
                );
                return result;
            }
        }
    }

    @Override
    public final void onCompleted(int action, CoreResults results, ErrorInfo error) {
        Object dataRef = payload;
        Object ownerRef = owner;
        
        switch (mode) {
            case 0: {
                DocumentReaderCore core = (DocumentReaderCore) ownerRef;
                ReaderDelegate delegate = (ReaderDelegate) dataRef;
                
                // A null delegate is allowed; the transceiver state is reset in either case.
                if (delegate != null) {
                    delegate.onCompleted(action, results, error);
                }
                
                UniversalDataTransceiver transceiver = core.transceiver;
                // Cleared only after the delegate has run, so the delegate is called while these
                // are still set.
                transceiver.nfcTag = null;
                transceiver.certificateState = null;
                transceiver.settings = null;
                return;
            }
            default: {
                Object mutex = CaptureActivity3.frameLock;
                CaptureActivity3 activity = (CaptureActivity3) ownerRef;
                
                DocumentReaderCore.getInstance().logger.log(
                    "Recognize bitmap result: action=" + action + " error=" + error
                );
                
                // The scenario is updated only when process params exist; in this mode payload
                // must be a String.
                if (DocumentReaderCore.getInstance().processParams != null) {
                    DocumentReaderCore.getInstance().processParams.scenario = (String) dataRef;
                }
                
                // Results go to the activity whatever the error; the error itself only reaches the
                // log above.
                activity.finishProcessing(results, 0);
                return;
            }
        }
    }
}
