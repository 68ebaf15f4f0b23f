/*
 * Holds one unit of work for the native core, picked by kind, and runs it on whichever thread
 * executes it. Outcomes go back to the main thread through the core's mainExecutor. The HTTP
 * exchange is the exception: it writes into a response object cached under the request hash. That
 * exchange pairs with a CountDownLatch stored under the same hash, so any thread waiting on that
 * latch is released when the exchange ends.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import app.params.ScanParams;
import cache.RequestCache;
import commands.CoreCommand;
import errors.ErrorInfo;
import mitanix.core.ResultParser;
import support.JsonHelper;
import utils.ContextProvider;

import org.json.JSONObject;

/**
 * Work queued for the native core, by kind: 0 an HTTP exchange the core asked for (command 300),
 * 1 preparing initialisation, 2 a database step, 4 a chip read, 6 a session start.
 */
public final class CoreRunnable implements Runnable {
    /** Native command that reads the chip, talking to it through the transceiver. */
    public static final int RFID_READ = 12109;

    public final int kind;
    public final Object owner;
    public final Object input;
    /**
     * Its meaning depends on kind. It is the request hash for 0, the follow-up Runnable for 1, the
     * DbContext for 2, the RecognitionCallback for 4 and the object handed to ProcessingTask for
     * the rest.
     */
    public final Object extra;

    public CoreRunnable(Object owner, Object input, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                exchange((RequestResponseData) input, (String) extra);
                return;
            case 1:
                // The context is stored before the follow-up runs, so code it starts can read
                // ContextProvider.context. Keeping the application context in this static field
                // does not hold the given Context, which may be an Activity.
                ContextProvider.context = ((Context) input).getApplicationContext();
                ((Runnable) extra).run();
                return;
            case 2: {
                NativeCore core = (NativeCore) owner;
                CoreCommand command = (CoreCommand) input;
                DbContext dbContext = (DbContext) extra;
                JSONObject params = new JSONObject();
                JsonHelper.put(params, "databaseId", command.databaseId);
                JsonHelper.put(params, "databasePath", command.databasePath);
                // The core's reply is read only for its error. The callback gets success exactly
                // when no error came back.
                ErrorInfo error = (ErrorInfo) ResultParser.parseCoreResults(core.process(command.code, null, params.toString())).get("error");
                core.mainExecutor.execute(new ConfigTask(0, dbContext.callback, error, error == null));
                return;
            }
            case 4: {
                NativeCore core = (NativeCore) owner;
                // Set before the read starts, so submitBitmap refuses frames while the chip is
                // being read. deliver clears it afterwards.
                core.inProcess = true;
                core.deliver(core.process(RFID_READ, (IUniversalNfcTag) input, DocumentReaderCore.getInstance().processParams.toJson()),
                        (RecognitionCallback) extra);
                return;
            }
            // Kind 6 lands here, and so does any kind not listed above.
            default: {
                NativeCore core = (NativeCore) owner;
                JSONObject params = new JSONObject();
                JsonHelper.putObject(params, "processParam", ((ScanParams) input).toJson());
                String reply = core.process(12105, null, params.toString());
                ErrorInfo error = (ErrorInfo) ResultParser.parseCoreResults(reply).get("error");
                core.mainExecutor.execute(new ProcessingTask(extra, 7, error));
            }
        }
    }

    /**
     * The core's request JSON holds url, method, headers and body; the reply gets the HTTP status
     * as command (0 for 2xx, else 1), the body as buffer and {"code": status} as json.
     */
    private static void exchange(RequestResponseData request, String hash) {
        // Looked up before the request is sent. If no response is cached under the hash, the
        // exchange still runs but its result is dropped.
        RequestResponseData response = RequestCache.getInstance().getResponse(hash);
        HttpURLConnection connection = null;
        try {
            JSONObject json = new JSONObject(new String(request.json, StandardCharsets.UTF_8));
            connection = (HttpURLConnection) new URL(json.getString("url")).openConnection();
            // When the request names no method, it is sent as POST.
            connection.setRequestMethod(json.optString("method", "POST"));
            JSONObject headers = json.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }
            // With null as the default, a request without a body never opens the output stream.
            String body = json.optString("body", null);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream. That stream can be null,
            // which the null check below handles.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
            }
            if (response != null) {
                // For example, 204 gives 204/100 = 2 and so command 0; 302 and 404 both give 1.
                response.command = code / 100 == 2 ? 0 : 1;
                response.buffer = bytes.toByteArray();
                response.json = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            DocumentReaderCore.getInstance().logger.error(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The latch is counted down in finally, so a waiter is released even when the exchange
            // threw.
            CountDownLatch latch = RequestCache.getInstance().latches.get(hash);
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
