/*
 * Receives a success flag and an error; DatabaseTask passes null.
 */
package com.ralnevio.documentreader.api;

import errors.ErrorInfo;

public interface DbCallback {
    void onResult(boolean success, ErrorInfo readerError);
}
