/*
 * Listener reporting a final outcome, with optional JSON and error, plus detected-point progress
 * updates.
 */
package com.ralnevio.documentreader.api;

import errors.ErrorInfo;
import download.ProgressInfo;

public interface ResultListener {
    void onResult(boolean completed, String json, ErrorInfo error);
    void onPointsDetected(ProgressInfo detectedPoint);
}
