package authenticity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The authenticity checks of the results: each check as the core gave it (JSON), and the overall
 * status (security).
 */
public final class AuthenticityCheck {
    public int status;
    public int pageIndex;
    public ArrayList items = new ArrayList();

    public AuthenticityCheck(int status) {
        this.status = status;
    }

    /** The checks of a check list ("List"), or the overall status ("security"); null for none. */
    public static AuthenticityCheck fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AuthenticityCheck check = new AuthenticityCheck(json.optInt("security", json.optInt("Result", 2)));
        check.pageIndex = json.optInt("page_idx");
        JSONArray list = json.optJSONArray("List");
        for (int i = 0; list != null && i < list.length(); i++) {
            check.items.add(list.optJSONObject(i));
        }
        return check;
    }
}
