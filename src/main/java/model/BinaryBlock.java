package model;

import org.json.JSONObject;

/** A block of binary data of the results (base64), with its length; null for no JSON. */
public final class BinaryBlock {
    public String data;
    public int length;

    public static BinaryBlock fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BinaryBlock block = new BinaryBlock();
        block.data = json.optString("Data", null);
        block.length = json.optInt("Length");
        return block;
    }
}
