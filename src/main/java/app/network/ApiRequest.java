/*
 * Volley first calls parseNetworkResponse on its network thread, then deliverResponse with the
 * bytes, which passes them to the listener kept from construction; the error listener goes to the
 * base Request.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A chat request whose reply is handed on as raw bytes (method: 0 GET, 3 DELETE, Volley's codes).
 */
public class ApiRequest extends Request<byte[]> {
    private final Response.Listener listener;

    public ApiRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Only cache headers are parsed; the body is never decoded, so any body, even an empty
        // one, counts as success.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        this.listener.onResponse(response);
    }
}
