package mitanix.core;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the claims of a JWT given by the host app (no signature check): userId, userName and
 * extra. A null or unreadable token gives an empty map.
 */
public final class JwtDecoder {
    private JwtDecoder() {}

    public static HashMap<String, Object> decode(String jwt) {
        HashMap<String, Object> map = new HashMap<>();
        if (jwt == null) {
            return map;
        }
        String[] parts = jwt.split("\\.");
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            map.put("userId", claims.optString("userId", null));
            map.put("userName", claims.optString("userName", null));
            map.put("extra", claims.optJSONObject("extra"));
        } catch (JSONException | IllegalArgumentException | ArrayIndexOutOfBoundsException | java.io.UnsupportedEncodingException e) {
            B1_2.b("Invalid JWT: " + e.getMessage());
        }
        return map;
    }
}
