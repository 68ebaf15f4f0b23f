/*
 * Stand-in for the native document-reader engine (a native library, not served). It does plain
 * work from its input: initialisation asks the licence server (LicenseServer, which always
 * refuses), image commands locate the document by brightness, the chip read selects the passport
 * application and reads DG1 through the host (command 100 APDUs), and session/package commands
 * answer their status. While no licence is valid, every processing command answers
 * {"processCommandRes":4}.
 */
package com.ralnevio.core;

import android.graphics.Bitmap;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeEngine {
    /** The scenarios this engine offers (the "scenario" list of the init reply). */
    public static final String[] SCENARIOS = {"Mrz", "FullProcess", "Locate"};

    public Object sender;
    public boolean licenseValid;
    public boolean debug;
    public final List<PKDCertificate> certificates = new ArrayList<>();
    private int sessionPackageBytes;
    /** The page of the document being scanned (12106 moves to the next). */
    private int page;

    public void SetSender(Object sender) {
        this.sender = sender;
    }

    public void AddPKDCertificates(PKDCertificate[] added) {
        certificates.addAll(Arrays.asList(added));
    }

    /** Command 12100: checks the licence of lockdata.systemInfo with the licence server. */
    public String init(int command, byte[] resource, String lockdata) {
        try {
            JSONObject lock = new JSONObject(lockdata);
            JSONObject systemInfo = new JSONObject(lock.optString("systemInfo", "{}"));
            JSONObject license = LicenseServer.verify(systemInfo.optString("license", null));
            licenseValid = license.optBoolean("status");
            JSONArray scenarios = new JSONArray();
            for (String name : SCENARIOS) {
                scenarios.put(new JSONObject().put("name", name).put("caption", name).put("multiPageOff", 1)
                        .put("frameKWHLandscape", 1.42).put("frameKWHPortrait", 0.7).put("seriesProcessMode", true)
                        .put("manualCrop", false).toString());
            }
            return new JSONObject().put("license", license)
                    .put("initialized", new JSONObject().put("rfid", licenseValid))
                    .put("coreInfo", new JSONObject().put("CoreMode", "stand-in").put("CoreVersion", "0")
                            .put("DocList", resource == null ? "" : resource.length + " bytes of resources"))
                    .put("scenario", scenarios).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String process(int command, Object data, String params) {
        try {
            if (command == 12522) {
                JSONObject json = new JSONObject(params);
                debug = json.optBoolean("debug", debug);
                return status(0).put("debug", debug).toString();
            }
            if (command == 12107) {
                licenseValid = false;
                return status(0).toString();
            }
            if (!licenseValid) {
                return status(4).toString();
            }
            switch (command) {
                case 12101:
                case 12104:
                    return locate(command, data, new JSONObject(params == null ? "{}" : params)).toString();
                case 12105:
                    sessionPackageBytes = 0;
                    page = 0;
                    return status(0).put("sessionLogFolder", "").toString();
                case 12106:
                    page++;
                    return status(0).toString();
                case 12109:
                    return readChip().toString();
                case 12121:
                    sessionPackageBytes += data instanceof byte[] ? ((byte[]) data).length : 0;
                    return status(0).toString();
                case 12122:
                    return status(sessionPackageBytes > 0 ? 0 : 2)
                            .put("transactionId", sessionPackageBytes > 0 ? "tx-" + sessionPackageBytes : "")
                            .put("tag", "package").toString();
                default:
                    return status(2).toString();
            }
        } catch (JSONException e) {
            return "{\"processCommandRes\":2}";
        }
    }

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("processCommandRes", code);
    }

    /**
     * Finds the bounding box of the pixels that differ from the corner pixel by more than 48 in
     * brightness (a Bitmap, or NV21 bytes with width and height in params.imageInputParam).
     */
    private JSONObject locate(int command, Object data, JSONObject params) throws JSONException {
        int width;
        int height;
        int[] luma;
        if (data instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            luma = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (((p >> 16) & 255) * 3 + ((p >> 8) & 255) * 6 + (p & 255)) / 10;
            }
        } else if (data instanceof byte[] && params.optJSONObject("imageInputParam") != null) {
            width = params.getJSONObject("imageInputParam").getInt("width");
            height = params.getJSONObject("imageInputParam").getInt("height");
            luma = new int[width * height];
            byte[] bytes = (byte[]) data;
            for (int i = 0; i < luma.length && i < bytes.length; i++) {
                luma[i] = bytes[i] & 255;
            }
        } else {
            return status(2);
        }
        int background = luma[0];
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma[y * width + x] - background) > 48) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        JSONObject root = status(0);
        JSONArray list = new JSONArray();
        if (right >= 0) {
            int area = (int) (100L * (right - left + 1) * (bottom - top + 1) / ((long) width * height));
            JSONObject position = new JSONObject().put("docFormat", 0).put("Angle", 0).put("ObjArea", area)
                    .put("Width", right - left + 1).put("Height", bottom - top + 1)
                    .put("Center", point((left + right) / 2, (top + bottom) / 2))
                    .put("LeftTop", point(left, top)).put("RightTop", point(right, top))
                    .put("LeftBottom", point(left, bottom)).put("RightBottom", point(right, bottom));
            list.put(new JSONObject().put("result_type", 85).put("page_idx", 0).put("DocumentPosition", position));
        }
        // A single image (12104) is finished at once; a live frame (12101) only once the document is in it.
        root.put("ProcessingFinished", right >= 0 || command == 12104 ? 1 : 0);
        // A multi-page scan of a two-sided document asks for the back after the front.
        Object processParam = params.opt("processParam");
        JSONObject processing = processParam instanceof JSONObject ? (JSONObject) processParam : new JSONObject(processParam == null ? "{}" : processParam.toString());
        boolean morePages = right >= 0 && page == 0 && processing.optBoolean("multipageProcessing");
        root.put("morePagesAvailable", morePages ? 1 : 0);
        // The pages processed so far in this session (this one too when the document was found),
        // and, while the back is still to come, the pictures of the front (1) and back (2).
        root.put("pagesProcessed", right >= 0 ? page + 1 : page);
        if (morePages) {
            root.put("pageIcons", new JSONArray().put(1).put(2));
        }
        root.put("ContainerList", new JSONObject().put("List", list));
        return root;
    }

    private static JSONObject point(int x, int y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    /**
     * Selects the passport application and reads DG1 (file 0101) through the host; the MRZ of
     * DG1's tag 5F1F becomes the text result. resultRfid is 1 when DG1 was read, else 0x80010000
     * (chip not answering).
     */
    private JSONObject readChip() throws JSONException {
        notifyHost(65536, 0);
        byte[] select = apdu("00A4040C07A0000002471001");
        JSONObject root = status(0);
        if (!ok(select) || !ok(apdu("00A4020C020101"))) {
            return root.put("resultRfid", 0x80010000).put("ProcessingFinished", 1);
        }
        byte[] header = apdu("00B0000004");
        if (!ok(header) || header.length < 4) {
            return root.put("resultRfid", 0x80010000).put("ProcessingFinished", 1);
        }
        int length = (header[1] & 255) + 2;
        byte[] dg1 = new byte[0];
        for (int offset = 0; offset < length; offset += 0x70) {
            int chunk = Math.min(0x70, length - offset);
            byte[] part = apdu(String.format("00B0%04X%02X", offset, chunk));
            if (!ok(part)) {
                return root.put("resultRfid", 0x80010000).put("ProcessingFinished", 1);
            }
            byte[] joined = Arrays.copyOf(dg1, dg1.length + part.length - 2);
            System.arraycopy(part, 0, joined, dg1.length, part.length - 2);
            dg1 = joined;
            notifyHost(65537, offset * 100 / length);
        }
        String mrz = "";
        for (int i = 0; i + 2 < dg1.length; i++) {
            if ((dg1[i] & 255) == 0x5F && dg1[i + 1] == 0x1F) {
                mrz = new String(dg1, i + 3, Math.min(dg1[i + 2] & 255, dg1.length - i - 3), StandardCharsets.US_ASCII);
                break;
            }
        }
        JSONObject field = new JSONObject().put("fieldType", 51).put("value", mrz)
                .put("valueList", new JSONArray().put(new JSONObject().put("value", mrz).put("containerType", 102)));
        JSONObject text = new JSONObject().put("status", 1).put("fieldList", new JSONArray().put(field));
        JSONObject binary = new JSONObject().put("RFID_BINARY_DATA", new JSONObject()
                .put("DG1", Base64.encodeToString(dg1, Base64.NO_WRAP)));
        return root.put("resultRfid", 1).put("ProcessingFinished", 1).put("ContainerList", new JSONObject().put("List", new JSONArray()
                .put(new JSONObject().put("result_type", 36).put("Text", text))
                .put(new JSONObject().put("result_type", 104).put("TDocBinaryInfo", binary))));
    }

    private static boolean ok(byte[] reply) {
        return reply != null && reply.length >= 2 && (reply[reply.length - 2] & 255) == 0x90 && reply[reply.length - 1] == 0;
    }

    private byte[] apdu(String hex) {
        byte[] command = new byte[hex.length() / 2];
        for (int i = 0; i < command.length; i++) {
            command[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        RequestResponse reply = send(100, command, null);
        return reply != null && reply.command == 0 ? reply.buffer : null;
    }

    private void notifyHost(int code, int value) {
        send(101, null, ("{\"code\":" + code + ",\"value\":" + value + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Hands a request to the host's sender (its send(Object)) and copies the reply's fields back. */
    private RequestResponse send(int command, byte[] buffer, byte[] json) {
        if (sender == null) {
            return null;
        }
        RequestResponse request = new RequestResponse();
        request.command = command;
        request.buffer = buffer;
        request.json = json;
        try {
            Method send = sender.getClass().getMethod("send", Object.class);
            Object reply = send.invoke(sender, request);
            if (reply instanceof RequestResponse) {
                return (RequestResponse) reply;
            }
            if (reply == null) {
                return null;
            }
            RequestResponse copy = new RequestResponse();
            for (Field field : RequestResponse.class.getFields()) {
                field.set(copy, reply.getClass().getField(field.getName()).get(reply));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
