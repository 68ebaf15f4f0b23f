/*
 * A Volley GET request that skips the response cache, sends no extra headers and keeps the raw
 * response body as a byte array. The bytes are passed to the Dispatcher given at construction.
 */
package app.gallery;

import app.bridge.Dispatcher;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import listeners.DownloadErrorListener;

import java.util.Collections;
import java.util.Map;

/**
 * Byte array request.
 */
public final class ByteArrayRequest extends Request {
    public final Dispatcher dispatcher;

    public ByteArrayRequest(final String url, final Dispatcher dispatcher,
                            final DownloadErrorListener errorListener)
    {
        // Method 0 is Volley's GET. Errors go to the given listener.
        super(0, url, errorListener);
        setShouldCache(false);
        this.dispatcher = dispatcher;
    }

    @Override
    public final void deliverResponse(final Object response) {
        // parseNetworkResponse stores the body as a byte[], so this cast holds for every
        // successful response.
        dispatcher.dispatch((byte[])response);
    }

    @Override
    public final Map getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public final Response parseNetworkResponse(final NetworkResponse response) {
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
