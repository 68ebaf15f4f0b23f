package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import app.lookup.ScenarioFinder;
import app.params.FieldValue;
import callbacks.ReaderDelegate;
import params.FrameParams;
import params.RecognitionInput;

/**
 * Checks before the reader starts a screen, a recognition or a chip read. A failed check tells the
 * delegate through ErrorRunnable and gives false.
 */
public final class ScenarioValidator {
    private ScenarioValidator() {
    }

    /** The reader's scenario must be one the core offered at initialisation. */
    public static boolean isValid(ReaderDelegate delegate) {
        if (ScenarioFinder.find(DocumentReaderCore.getInstance().processParams.scenario, null) != null) {
            return true;
        }
        new ErrorRunnable(delegate, 2).run();
        return false;
    }

    /**
     * Online, the service needs a URL; on the device, the reader must be initialised with an
     * offered scenario.
     */
    public static boolean canRecognize(ReaderDelegate delegate, boolean launched, FieldValue onlineConfig, Bitmap bitmap, RecognitionInput input) {
        if (onlineConfig != null) {
            if (onlineConfig.label == null || onlineConfig.label.isEmpty()) {
                new ErrorRunnable(delegate, 5).run();
                return false;
            }
            return true;
        }
        if (!DocumentReaderCore.getInstance().isInitialized()) {
            new ErrorRunnable(delegate, 3).run();
            return false;
        }
        return isValid(delegate);
    }

    /**
     * False when the screen is already launched. The chip screen (rfid) needs an initialised
     * reader; the manual-crop screen needs manual crop on and results to crop.
     */
    public static boolean canStart(Context context, ReaderDelegate delegate, boolean launched, boolean rfid, Object extra) {
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        if (launched) {
            core.logger.log("Already started");
            return false;
        }
        if (rfid) {
            if (!core.isInitialized()) {
                new ErrorRunnable(delegate, 3).run();
                return false;
            }
            return true;
        }
        if (!core.processParams.needsManualCrop()) {
            new ErrorRunnable(delegate, 0).run();
            return false;
        }
        if (core.results == null || core.results.docPositions.isEmpty()) {
            new ErrorRunnable(delegate, 1).run();
            return false;
        }
        return true;
    }

    /** A frame or image goes to the core only with its data and parameters, once initialised. */
    public static boolean validate(Context context, boolean online, Object extra, Object data, FrameParams params) {
        return data != null && params != null && (online || DocumentReaderCore.getInstance().isInitialized());
    }

    public static boolean isHandlerReady(ReaderDelegate delegate) {
        return delegate != null;
    }

    /** A tag can be read when there is a tag, a handler, and the transceiver init installed. */
    public static boolean isTagReady(ReaderDelegate delegate, IUniversalNfcTag tag) {
        return delegate != null && tag != null && DocumentReaderCore.getInstance().transceiver != null;
    }
}
