/*
 * Receives results from database preparation and from certificate or data lookups, and forwards
 * each to its next consumer. onResult clears the core's download service, logs, and posts a
 * ConfigTask to the main thread; onPointsDetected hands progress to the executor held in
 * requestKey. onCertificatesReceived and onDataReceived turn their input into JSON on the
 * RequestCache entry keyed by requestKey and release the latch a waiting thread blocks on. owner,
 * requestKey and extraTag are untyped and cast differently per method, so an instance suits only
 * the methods that match how it was built.
 */
package com.ralnevio.documentreader.api;

import android.os.Handler;
import android.os.Looper;

import cache.RequestCache;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;

import download.ProgressInfo;
import errors.ErrorInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

public final class DbPrepareCallback implements ResultListener {
    public final int mode;
    public final Object owner;
    public final Object requestKey;
    public final Object extraTag;

    public DbPrepareCallback(Object owner, Object requestKey, Object extraTag, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestKey = requestKey;
        this.extraTag = extraTag;
    }

    @Override
    public final void onResult(boolean success, String databaseID, ErrorInfo error) {
        DocumentReaderCore readerCore = (DocumentReaderCore) owner;
        // Cleared whatever the outcome, so the core no longer refers to the finished downloader.
        readerCore.dbDownloadService = null;
        readerCore.logger.log("Prepare db completed: " + success + ", error: " + error);
        DbCallback callback = (DbCallback) extraTag;
        // The result reaches the DbCallback on the main thread, wrapped in a ConfigTask with the
        // error and the success flag.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ConfigTask(0, callback, error, success));
    }

    public final void onCertificatesReceived(PKDCertificate[] certificates) {
        switch (mode) {
            case 0: {
                String pkdID = (String) requestKey;
                RequestResponseData responseData = RequestCache.getInstance().getResponse(pkdID);
                // With no cached response for this id there is nothing to fill, and this call does
                // not count the latch down.
                if (responseData == null) return;
                // Null certificates leave the cached json unchanged but still release the latch,
                // so the waiter wakes with the response as it was.
                if (certificates != null) {
                    String countryCode = (String) extraTag;
                    String json = UniversalDataTransceiver.buildCertificatesJson((UniversalDataTransceiver) owner, certificates, countryCode);
                    responseData.json = json.getBytes();
                }
                // Counting down wakes the thread waiting on this id's latch; a missing latch is
                // skipped.
                CountDownLatch latch = RequestCache.getInstance().latches.get(pkdID);
                if (latch != null) latch.countDown();
                return;
            }
            // Same steps as mode 0; the mode changes nothing in this method.
            default: {
                String pkdID = (String) requestKey;
                RequestResponseData responseData = RequestCache.getInstance().getResponse(pkdID);
                if (responseData == null) return;
                if (certificates != null) {
                    String countryCode = (String) extraTag;
                    String json = UniversalDataTransceiver.buildCertificatesJson((UniversalDataTransceiver) owner, certificates, countryCode);
                    responseData.json = json.getBytes();
                }
                CountDownLatch latch = RequestCache.getInstance().latches.get(pkdID);
                if (latch != null) latch.countDown();
            }
        }
    }

    @Override
    public final void onPointsDetected(ProgressInfo points) {
        // The task carries this callback, the DbCallback from extraTag and the progress info, and
        // runs off the caller's thread.
        ProcessingTask task = new ProcessingTask(this, (DbCallback) extraTag, points);
        ((ThreadPoolExecutor) requestKey).submit(task);
    }

    public final void onDataReceived(byte[] data) {
        String pkdID = (String) requestKey;
        RequestResponseData responseData = RequestCache.getInstance().getResponse(pkdID);
        if (responseData == null) return;
        if (data != null) {
            // The raw bytes are wrapped in a one-element Object array so the same JSON builder
            // used for certificates can take them.
            Object[] byteArray = {data};
            String countryCode = (String) extraTag;
            String json = UniversalDataTransceiver.buildCertificatesJson((UniversalDataTransceiver) owner, byteArray, countryCode);
            responseData.json = json.getBytes();
        }
        CountDownLatch latch = RequestCache.getInstance().latches.get(pkdID);
        if (latch != null) latch.countDown();
    }
}
