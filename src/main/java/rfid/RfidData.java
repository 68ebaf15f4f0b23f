package rfid;

import java.util.ArrayList;

import org.json.JSONObject;

/** What the chip reading gave: the raw data groups, and the session's overall status. */
public final class RfidData {
    public ArrayList fields = new ArrayList();
    public int status;

    public static RfidData fromJson(JSONObject json) {
        RfidData data = new RfidData();
        data.status = json.optInt("Status");
        return data;
    }
}
