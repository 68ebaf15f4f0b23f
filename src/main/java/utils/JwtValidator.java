package utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** The chat screens' session check: a JWT is valid only when well formed and its "exp" claim (seconds) is still ahead. */
public final class JwtValidator {
    private JwtValidator() {
    }

    public static boolean isValid(String jwt) {
        if (jwt == null) {
            return false;
        }
        try {
            String claims = new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
            return new JSONObject(claims).getLong("exp") * 1000 > System.currentTimeMillis();
        } catch (JSONException | IllegalArgumentException | ArrayIndexOutOfBoundsException | UnsupportedEncodingException e) {
            return false;
        }
    }
}
