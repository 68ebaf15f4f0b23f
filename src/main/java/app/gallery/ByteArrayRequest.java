package app.gallery;

import app.bridge.Dispatcher;

import requests.RequestBase;
import listeners.RetryPolicy;
import responses.RawNetworkResponse;
import results.NetworkResponse;
import networking.HttpHeaderParser;

import java.util.Map;

/**
 * Byte array request.
 */
public final class ByteArrayRequest extends RequestBase {
    public final Dispatcher dispatcher;

    public ByteArrayRequest(final String url, final Dispatcher dispatcher,
                            final RetryPolicy retryPolicy)
    {
        super(0, url, retryPolicy);
        // Responses skip the cache; the body bytes go to the dispatcher unchanged.
        this.shouldCache = false;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void deliverResponse(final Object response) {
        dispatcher.dispatch((byte[])response);
    }

    @Override
    public final Map getHeaders() {
        return null;
    }

    @Override
    public final NetworkResponse parseNetworkResponse(final RawNetworkResponse response) {
        // The raw body is passed through, with cache metadata parsed from the response headers.
        return new NetworkResponse((byte[])response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
