package bridge;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Base64;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import errors.ErrorInfo;
import kotlin.Pair;
import model.IssuerData;
import payloads.ResultPayload;
import support.ByteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the reader's results, errors and fonts into the JSON the Dart side reads. Objects become
 * JSON objects of their public fields, byte arrays and bitmaps Base64 text.
 */
public final class CallbackQueue {
    /** Completions waiting for the Dart side. */
    public static final ArrayList queue = new ArrayList();
    /** Results of the current session's pages. */
    public static final ArrayList sessionResults = new ArrayList();

    private CallbackQueue() {
    }

    public static String toJson(ResultPayload payload) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", payload.action);
        json.put("results", serialize(payload.results));
        json.put("error", errorToJson(payload.error));
        return json.toString();
    }

    public static Object serialize(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof ErrorInfo) {
            return errorToJson((ErrorInfo) value);
        }
        if (value instanceof IssuerData) {
            return issuerToJson((IssuerData) value);
        }
        if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Bitmap) {
            return Base64.encodeToString(ByteUtils.fromBitmap((Bitmap) value, null), Base64.NO_WRAP);
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            Object[] items = value instanceof Collection ? ((Collection) value).toArray() : boxed(value);
            for (Object item : items) {
                array.put(serialize(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        if (value instanceof Map) {
            for (Object entry : ((Map) value).entrySet()) {
                json.put(String.valueOf(((Map.Entry) entry).getKey()), serialize(((Map.Entry) entry).getValue()));
            }
            return json;
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    json.put(field.getName(), serialize(field.get(value)));
                } catch (IllegalAccessException e) {
                    // a field that can't be read stays out
                }
            }
        }
        return json;
    }

    private static Object[] boxed(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }

    public static Object issuerToJson(IssuerData data) throws JSONException {
        if (data == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        json.put("transactionId", data.transactionId);
        json.put("tag", data.tag);
        return json;
    }

    public static Object errorToJson(ErrorInfo error) throws JSONException {
        if (error == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        json.put("code", error.code);
        json.put("message", error.getMessage());
        return json;
    }

    public static String buildResult(boolean success, ErrorInfo error) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("error", errorToJson(error));
        return json.toString();
    }

    public static JSONObject fontToJson(Typeface typeface, Integer size) throws JSONException {
        if (typeface == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("style", typeface.getStyle());
        json.put("size", size);
        return json;
    }

    public static Pair<Typeface, Integer> jsonToFont(JSONObject json) {
        Typeface typeface = Typeface.create(json.optString("name", null), json.optInt("style", Typeface.NORMAL));
        return new Pair<>(typeface, json.has("size") ? json.optInt("size") : null);
    }
}
