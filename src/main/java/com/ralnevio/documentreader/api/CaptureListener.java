package com.ralnevio.documentreader.api;

/**
 * The host of a ScanPreviewFragment. Its users cast it to CaptureActivity3.
 */
public interface CaptureListener {
}
