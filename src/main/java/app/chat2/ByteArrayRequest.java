package app.chat2;

import java.io.ByteArrayOutputStream;

import app.data.IssuerData;
import org.json.JSONObject;

/**
 * The request body is a fresh snapshot of the buffer on every d() call. Bytes written to the
 * buffer later show up in later calls.
 */
public final class ByteArrayRequest extends G2.c_2 {

    public final ByteArrayOutputStream buffer;

    public ByteArrayRequest(String str, JSONObject jSONObject, IssuerData issuerData, IssuerData issuerData2,
                            ByteArrayOutputStream byteArrayOutputStream) {
        super(str, jSONObject, issuerData, issuerData2);
        this.buffer = byteArrayOutputStream;
    }

    // Request body is the buffered bytes
    @Override
    public final byte[] d() {
        return this.buffer.toByteArray();
    }
}
