/*
 * Values reach Dart as JSON text built mostly by serialize, which recurses through a value: errors
 * and issuer data get fixed shapes, enums their names, bytes and bitmaps Base64, collections and
 * arrays JSON arrays, maps JSON objects, other objects their public instance fields. toJson and
 * buildResult wrap results in envelopes whose "error" comes from errorToJson; fontToJson and
 * jsonToFont carry a typeface and size both ways. Neither static list is read or written here.
 */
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
import support.JsonHelper;

import org.json.JSONArray;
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

    /**
     * The envelope has "action", "results" and "error"; since results pass through serialize and
     * error through errorToJson, a null for either becomes JSON null.
     */
    public static String toJson(ResultPayload payload) {
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "action", payload.action);
        JsonHelper.put(json, "results", serialize(payload.results));
        JsonHelper.put(json, "error", errorToJson(payload.error));
        return json.toString();
    }

    /**
     * Order matters: ErrorInfo and IssuerData are caught before the field walk, so they keep their
     * fixed shapes instead of listing every public field.
     */
    public static Object serialize(Object value) {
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
            // name() rather than toString(), so LogLevel.INFO gives "INFO", not the core's "Info".
            return ((Enum) value).name();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Bitmap) {
            return Base64.encodeToString(ByteUtils.fromBitmap((Bitmap) value, null), Base64.NO_WRAP);
        }
        // Primitive arrays can't be cast to Object[], so boxed copies each element out; an int[]
        // of 1 and 2 becomes [1, 2].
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
                // Keys become text through String.valueOf: a key 3 with value "a" gives {"3":
                // "a"}.
                JsonHelper.put(json, String.valueOf(((Map.Entry) entry).getKey()), serialize(((Map.Entry) entry).getValue()));
            }
            return json;
        }
        // getFields lists only public fields, inherited ones included; static ones are skipped and
        // each value is serialized in turn.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    JsonHelper.put(json, field.getName(), serialize(field.get(value)));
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

    public static Object issuerToJson(IssuerData data) {
        if (data == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "transactionId", data.transactionId);
        JsonHelper.put(json, "tag", data.tag);
        return json;
    }

    /**
     * Only the code and getMessage() are sent.
     */
    public static Object errorToJson(ErrorInfo error) {
        if (error == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "code", error.code);
        JsonHelper.put(json, "message", error.getMessage());
        return json;
    }

    /**
     * buildResult(true, null) gives {"success": true, "error": null}.
     */
    public static String buildResult(boolean success, ErrorInfo error) {
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "success", success);
        JsonHelper.put(json, "error", errorToJson(error));
        return json.toString();
    }

    public static JSONObject fontToJson(Typeface typeface, Integer size) {
        // A null typeface yields Java null, not JSON null, leaving the caller to decide what to
        // write.
        if (typeface == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "style", typeface.getStyle());
        JsonHelper.put(json, "size", size);
        return json;
    }

    public static Pair<Typeface, Integer> jsonToFont(JSONObject json) {
        // Without "name" the family is null, which Typeface.create takes as the default family;
        // style defaults to NORMAL.
        Typeface typeface = Typeface.create(json.optString("name", null), json.optInt("style", Typeface.NORMAL));
        // Size is null when the key is absent, so a stored 0 stays distinct from none.
        return new Pair<>(typeface, json.has("size") ? json.optInt("size") : null);
    }
}
