package model;

import org.json.JSONObject;

/** One barcode the core read: its type, status, page and data (base64). */
public final class BarcodeField {
    public int barcodeType;
    public int status;
    public int pageIndex;
    public String data;

    public static BarcodeField fromJson(JSONObject json) {
        BarcodeField field = new BarcodeField();
        field.barcodeType = json.optInt("bcType_DECODE");
        field.status = json.optInt("bcCodeResult");
        field.pageIndex = json.optInt("page_idx");
        field.data = json.optString("bcDataByteArray", null);
        return field;
    }
}
