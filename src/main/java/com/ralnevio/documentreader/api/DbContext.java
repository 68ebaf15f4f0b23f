/*
 * Immutable holder bundling a reader core, Android context, directory path and DbCallback so they
 * travel together as one object.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

public final class DbContext {
    public final DocumentReaderCore reader;
    public final Context context;
    public final String directory;
    public final DbCallback callback;

    public DbContext(DocumentReaderCore readerCore, Context context, String directory, DbCallback callback) {
        this.reader = readerCore;
        this.context = context;
        this.directory = directory;
        this.callback = callback;
    }
}
