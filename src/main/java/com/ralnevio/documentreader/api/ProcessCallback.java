package com.ralnevio.documentreader.api;

/**
 * Work the native core runs on its own thread; it gives the core's reply.
 */
public interface ProcessCallback {
    String process();
}
