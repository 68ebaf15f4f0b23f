package app.chat2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import org.json.JSONObject;

/**
 * The request body is a fresh snapshot of the buffer on every getBody() call. Bytes written to the
 * buffer later show up in later calls.
 */
public final class ByteArrayRequest extends JsonObjectRequest {

    public final ByteArrayOutputStream buffer;
    public final HashMap<String, String> headers = new HashMap<>();

    public ByteArrayRequest(String str, JSONObject jSONObject, Response.Listener issuerData, Response.ErrorListener issuerData2,
                            ByteArrayOutputStream byteArrayOutputStream) {
        super(str, jSONObject, issuerData, issuerData2);
        this.buffer = byteArrayOutputStream;
    }

    public final void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    // Request body is the buffered bytes
    @Override
    public final byte[] getBody() {
        return this.buffer.toByteArray();
    }
}
