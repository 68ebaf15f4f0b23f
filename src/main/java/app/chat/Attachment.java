/*
 * Holds one chat attachment and converts it to and from a JSONObject whose keys mirror the fields,
 * with byte arrays stored as Base64 text. The JSON constructor reads what toJson writes, with two
 * differences: the icon is recomputed from contentType rather than read back, and the extension is
 * never written. New attachments start from the no-argument constructor and initFromUrl, which
 * takes the MIME type from the URL. The static bitmap helpers cap an image's pixel area before it
 * is encoded.
 */
package app.chat;

import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.google.android.gms.internal.measurement.B1_2;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Attachment {
    public String contentType;
    public byte[] data;
    public String dataUrl;
    public boolean syncedWithServer;
    public String extension;
    public String filename;
    public int iconRes;
    public int[] imageSize;
    public long length;
    public String localImagePath;
    public String previewUrl;
    public byte[] thumbnail;
    public String uuid;

    /**
     * Missing keys leave defaults: contentType becomes "unknown", filename, dataUrl and
     * localImagePath become empty strings, and the other fields keep their Java defaults. One
     * catch covers every read, so a key of the wrong type stops parsing there and leaves all later
     * fields at their defaults.
     */
    public Attachment(JSONObject json) {
        try {
            if (json.has("uuid")) {
                this.uuid = json.getString("uuid");
            }
            if (json.has("contentType")) {
                this.contentType = json.getString("contentType");
            } else {
                this.contentType = "unknown";
            }
            if (json.has("previewURL") && !json.isNull("previewURL")) {
                this.previewUrl = json.getString("previewURL");
            } else {
                this.previewUrl = null;
            }
            if (json.has("filename")) {
                this.filename = json.getString("filename");
            } else {
                this.filename = "";
            }
            // Needs a non-null contentType, which the "unknown" default above guarantees.
            updateIconRes();
            if (json.has("dataURL")) {
                this.dataUrl = json.getString("dataURL");
            } else {
                this.dataUrl = "";
            }
            if (json.has("length")) {
                this.length = json.getLong("length");
            }
            if (json.has("imageSize")) {
                JSONArray array = json.getJSONArray("imageSize");
                if (this.imageSize == null) {
                    this.imageSize = new int[2];
                }
                // A pair of JSON nulls gives a 0 by 0 size. Otherwise both entries are read as
                // integers, and an array with fewer than two entries throws JSONException, which
                // ends parsing.
                if (array.get(0) == null && array.get(1) == null) {
                    this.imageSize[0] = 0;
                    this.imageSize[1] = 0;
                } else if (array.isNull(0) && array.isNull(1)) {
                    this.imageSize[0] = 0;
                    this.imageSize[1] = 0;
                } else {
                    this.imageSize[0] = array.getInt(0);
                    this.imageSize[1] = array.getInt(1);
                }
            }
            if (json.has("localImagePath")) {
                this.localImagePath = json.getString("localImagePath");
            } else {
                this.localImagePath = "";
            }
            if (json.has("data")) {
                this.data = Base64.decode(json.getString("data"), 0);
            }
            if (json.has("thumbnail")) {
                this.thumbnail = Base64.decode(json.getString("thumbnail"), 0);
            }
            if (json.has("syncedWithServer")) {
                this.syncedWithServer = json.getBoolean("syncedWithServer");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the aspect ratio and makes the longer side 1920. For example, 4000 by 3000 has ratio
     * 1.333 and becomes 1920 by 1440, and 3000 by 4000 has ratio 0.75 and becomes 1440 by 1920. A
     * square takes the else branch and becomes 1920 by 1920.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int height;
        float width = (float) bitmap.getWidth() / bitmap.getHeight();
        int width2 = 1920;
        if (width > 1.0f) {
            height = (int) (1920 / width);
        } else {
            width2 = (int) (1920 * width);
            height = 1920;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width2, height, true);
        // createScaledBitmap may return the input itself when the size is unchanged, and then
        // nothing is recycled. Otherwise the input is recycled, and only the returned bitmap may
        // be used afterwards.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 3686400 is 1920 times 1920, so only larger areas are scaled: 2000 by 2000 (4000000 pixels)
     * becomes 1920 by 1920, while 1920 by 1080 is returned as is. Callers must replace their
     * reference with the result, because the input may be recycled.
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        if (bitmap.getWidth() * bitmap.getHeight() > 3686400) {
            B1_2.b("Attachment Size too high " + (bitmap.getWidth() * bitmap.getHeight()) + " => Reducing it to 3686400");
            bitmap = scaleBitmap(bitmap);
        }
        return bitmap;
    }

    public final boolean isDocument() {
        return this.contentType.equals("application/msword") || this.contentType.equals("application/vnd.ms-word.document.macroEnabled.12") || this.contentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || this.contentType.equals("application/vnd.ms-word.template.macroEnabled.12") || this.contentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.template") || this.contentType.equals("application/x-iwork-pages") || this.contentType.equals("application/vnd.oasis.opendocument.text") || this.contentType.equals("application/pdf") || this.contentType.equals("text/plain") || this.contentType.equals("application/vnd.ms-powerpoint") || this.contentType.equals("application/vnd.ms-excel") || this.contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") || this.contentType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || this.contentType.equals("application/vnd.oasis.opendocument.text-template");
    }

    public final boolean isVideo() {
        return this.contentType.equals("video/mp4") || this.contentType.equals("video/x-flv") || this.contentType.equals("video/x-m4v") || this.contentType.equals("video/x-matroska") || this.contentType.equals("video/quicktime") || this.contentType.equals("video/mpeg") || this.contentType.equals("video/x-ms-wmv") || this.contentType.equals("audio/x-ms-wmv");
    }

    /**
     * contentType comes from the URL's extension, while the extension argument is stored
     * unchanged. Whitespace is removed before the lookup, so "my photo.png" yields "png". Each
     * call sets a fresh random uuid and resets previewUrl, dataUrl, the sync flag and the icon, so
     * callers that want a type-specific icon call updateIconRes afterwards.
     */
    public final void initFromUrl(String url, String extension, String filename) {
        String mimeTypeFromExtension;
        MimeTypeMap.getSingleton();
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url.replaceAll("\\s+", ""));
        if (fileExtensionFromUrl == null || fileExtensionFromUrl.isEmpty()) {
            fileExtensionFromUrl = "unknown";
        }
        if (fileExtensionFromUrl != "unknown") {
            mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            if (mimeTypeFromExtension == null) {
                mimeTypeFromExtension = "unknown";
            }
        } else {
            mimeTypeFromExtension = "unknown";
        }
        this.contentType = mimeTypeFromExtension;
        this.uuid = UUID.randomUUID().toString();
        this.previewUrl = null;
        this.dataUrl = "";
        this.filename = filename;
        this.extension = extension;
        this.iconRes = R.drawable.default_file;
        this.syncedWithServer = false;
    }

    /**
     * Branch order decides the icon: PDF first, then video types, then any type that isDocument
     * accepts, plus plain text or CSV, gets the word icon. Because that check comes first, the
     * xlsx and pptx types listed in isDocument also get the word icon. Only other spreadsheet or
     * presentation types reach the later branches, and everything else gets the default icon.
     */
    public final void updateIconRes() {
        if (this.contentType.equals("application/pdf")) {
            this.iconRes = R.drawable.file_pdf;
            return;
        }
        if (isVideo()) {
            this.iconRes = R.drawable.camera;
            return;
        }
        if (!isDocument() && !this.contentType.equals("text/plain") && !this.contentType.equals("text/comma-separated-values")) {
            if (!this.contentType.equals("application/excel") && !this.contentType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml") && !this.contentType.equals("application/vnd.ms-excel.template.macroEnabled.12")) {
                if (!this.contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") && !this.contentType.equals("application/powerpoint") && !this.contentType.equals("application/x-iwork-keynote")) {
                    this.iconRes = R.drawable.default_file;
                    return;
                } else {
                    this.iconRes = R.drawable.file_powerpoint;
                    return;
                }
            }
            this.iconRes = R.drawable.file_excel;
            return;
        }
        this.iconRes = R.drawable.file_word;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", this.uuid);
            json.put("contentType", this.contentType);
            // Android's JSONObject.put removes the key when the value is null, so a null
            // previewUrl or uuid is absent from the output and reads back as null.
            json.put("previewURL", this.previewUrl);
            json.put("filename", this.filename);
            json.put("icon", this.iconRes);
            json.put("dataURL", this.dataUrl);
            json.put("length", this.length);
            if (this.imageSize != null) {
                JSONArray array = new JSONArray();
                array.put(this.imageSize[0]);
                array.put(this.imageSize[1]);
                json.put("imageSize", array);
            }
            json.put("localImagePath", this.localImagePath);
            if (this.data != null) {
                json.put("data", Base64.encodeToString(this.data, 0));
            }
            if (this.thumbnail != null) {
                json.put("thumbnail", Base64.encodeToString(this.thumbnail, 0));
            }
            json.put("syncedWithServer", this.syncedWithServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Attachment() {}
}
