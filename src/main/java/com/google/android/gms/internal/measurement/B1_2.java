package com.google.android.gms.internal.measurement;

import android.util.Base64;
import android.util.Log;

import com.ralnevio.documentreader.api.DocumentReaderCore;
import com.ralnevio.documentreader.api.params.ImageInputData;

import app.chat2.ChatManager2;
import app.params.FieldValue;
import app.params.ScanParams;
import params.FrameParams;
import params.RecognitionInput;
import support.ByteUtils;
import support.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class that R8 moved into this package: the reader's request builder (the JSON a recognition
 * sends to the core or to the processing service) and the chat SDK's log (debug lines only when the
 * session is in debug mode, errors always).
 */
public final class B1_2 {
    /** Request parts kept between calls; the reader clears them when it is created. */
    public static Object b;
    public static Object c;
    public static Object d;

    private B1_2() {
    }

    public static void b(String message) {
        if (ChatManager2.instance != null && ChatManager2.instance.debug) {
            Log.d("Mitanix", String.valueOf(message));
        }
    }

    public static void a(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * {"processParam": {...}, "imageInputParam": {frame parameters}, "List": [{"ImageData": {"image":
     * b64}, "light": 6, "page_idx": i}]}.
     * The processing parameters come from the request, else from the online config, else from the
     * reader; images come from imagesB64 or, failing that, from images.
     */
    public static String c(Object request, Object functionality, FieldValue onlineConfig, String[] imagesB64, ImageInputData[] images) {
        ScanParams processParams = request instanceof RecognitionInput ? ((RecognitionInput) request).processParams : null;
        if (processParams == null && onlineConfig != null) {
            processParams = onlineConfig.params;
        }
        if (processParams == null) {
            processParams = DocumentReaderCore.getInstance().processParams;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putObject(json, "processParam", processParams.toJson());
        if (request instanceof RecognitionInput && ((RecognitionInput) request).input instanceof FrameParams) {
            JsonHelper.put(json, "imageInputParam", ((FrameParams) ((RecognitionInput) request).input).toJson());
        }
        JSONArray list = new JSONArray();
        if (imagesB64 != null) {
            for (int i = 0; i < imagesB64.length; i++) {
                list.put(page(imagesB64[i], 6, i));
            }
        } else if (images != null) {
            for (ImageInputData image : images) {
                list.put(page(Base64.encodeToString(ByteUtils.fromBitmap(image.bitmap, null), Base64.NO_WRAP), image.light, image.pageIndex));
            }
        }
        if (list.length() > 0) {
            JsonHelper.put(json, "List", list);
        }
        return json.toString();
    }

    private static JSONObject page(String imageB64, int light, int pageIndex) {
        JSONObject image = new JSONObject();
        JsonHelper.put(image, "image", imageB64);
        JSONObject page = new JSONObject();
        JsonHelper.put(page, "ImageData", image);
        JsonHelper.put(page, "light", light);
        JsonHelper.put(page, "page_idx", pageIndex);
        return page;
    }
}
