/*
 * Represents one chat message, built either locally from text plus an optional picked image or
 * file, or from stored JSON. The local constructor turns the dispatcher's bitmap entry or raw
 * bytes into an Attachment, downscaling and JPEG-encoding images, and adds it to the attachments
 * list. toJson writes the message with its attachments, avatar and location as nested JSON.
 * fromJson reads that form back, building the avatar and location through the Attachment and
 * GeoLocation JSON constructors.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.Dispatcher;
import imaging.BitmapEntry;
import passport.export.CallbackAdapter;

public final class ChatMessage {
    public Long date;
    public String draftText;
    public boolean flagged;
    public boolean hasPayload;
    public boolean localIsRead;
    public boolean starred;
    public boolean syncedWithServer;
    public String threadTitle;
    public String uuid;
    public String sender;
    public String text;
    public String userName;
    public String threadUuid;
    public boolean threadClosed;
    public boolean deleted;
    public boolean edited;
    public boolean pinned;
    public int status;
    public boolean failed;
    public app.payload.StructuredContent payload;
    public CallbackAdapter attachments;
    public CallbackAdapter structuredAttachments;
    public Attachment avatar;
    public GeoLocation location;

    /**
     * Shortcut for an open thread whose sender is "user", the value that isUserSender tests for.
     */
    public ChatMessage(String threadUuid, String text, Dispatcher dispatcher, String path) {
        this(threadUuid, false, text, dispatcher, path, "user");
    }

    public final boolean hasLocation() {
        return this.location != null;
    }

    public final boolean isSelect() {
        app.payload.StructuredContent currentPayload = this.payload;
        return currentPayload != null ? ((String) currentPayload.type).equals("select") : false;
    }

    public final boolean isUserSender() {
        return this.sender.equals("user");
    }

    public final boolean isVideoCallSelect() {
        app.payload.StructuredContent currentPayload = this.payload;
        return currentPayload != null ? ((String) currentPayload.type).equals("video_call_select") : false;
    }

    /**
     * attachments must be non-null, because its list is read without a check;
     * structuredAttachments, avatar and location are written only when present. Fields such as
     * starred, pinned, edited and status are not written, so they do not survive a fromJson round
     * trip.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", this.uuid);
            json.put("sender", this.sender);
            json.put("date", this.date);
            json.put("text", this.text);
            json.put("userName", this.userName);
            JSONArray array = new JSONArray();
            for (Attachment attachment : (ArrayList<Attachment>) this.attachments.target) {
                array.put(attachment.toJson());
            }
            json.put("attachments", array);
            json.put("threadUuid", this.threadUuid);
            json.put("threadClosed", this.threadClosed);
            if (this.structuredAttachments != null) {
                JSONArray array2 = new JSONArray();
                for (Attachment attachment : (ArrayList<Attachment>) this.structuredAttachments.target) {
                    array2.put(attachment.toJson());
                }
                json.put("structured_attachments", array2);
            }
            if (this.avatar != null) {
                json.put("avatar", this.avatar.toJson());
            }
            if (this.location != null) {
                json.put("location", this.location.toJson());
            }
            // These keys use underscores, matching the names fromJson reads.
            json.put("local_is_read", this.localIsRead);
            json.put("synced_with_server", this.syncedWithServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds an outgoing message with a random uuid, the current time in whole seconds (5999 ms
     * would become 5), and empty text when the text is null. With a dispatcher, its second value
     * is tried as an image first, and its first value is used as raw file bytes only when that is
     * not an image. hasPayload is true whenever a dispatcher is given, even if neither value
     * yields an attachment.
     */
    public ChatMessage(String threadUuid, boolean threadClosed, String text, Dispatcher dispatcher, String path, String sender) {
        String extension;
        this.uuid = UUID.randomUUID().toString();
        this.sender = sender;
        this.text = text == null ? "" : text;
        this.threadUuid = threadUuid;
        this.threadClosed = threadClosed;
        this.date = new Date().getTime() / 1000L;
        this.userName = "";
        this.attachments = new CallbackAdapter(1);
        if (dispatcher != null) {
            ArrayList items = (ArrayList) this.attachments.target;
            BitmapEntry image = (BitmapEntry) dispatcher.second;
            if (image != null && image.isImage()) {
                Attachment attachment = new Attachment();
                int format = image.format;
                // Format codes map 1 to png, 2 to jpeg, 3 to gif and 4 to unknown; any other code
                // throws NullPointerException.
                if (format != 1) {
                    if (format != 2) {
                        if (format != 3) {
                            extension = "unknown";
                            if (format != 4) {
                                throw null;
                            }
                        } else {
                            extension = "gif";
                        }
                    } else {
                        extension = "jpeg";
                    }
                } else {
                    extension = "png";
                }
                attachment.initFromUrl(path, extension, "");
                // Format 3 keeps the raw bytes unchanged as both data and thumbnail, without
                // decoding. Other formats are downscaled and then encoded as JPEG at quality 70,
                // once for data and again for the thumbnail.
                if (image.format == 3) {
                    byte[] imageData = image.data;
                    attachment.thumbnail = imageData;
                    attachment.data = imageData;
                } else {
                    Bitmap limited = Attachment.limitBitmapSize(image.bitmap);
                    // Stored back because limitBitmapSize may recycle the original bitmap.
                    image.bitmap = limited;
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    limited.compress(Bitmap.CompressFormat.JPEG, 70, dataStream);
                    attachment.data = dataStream.toByteArray();
                    Bitmap bitmap = image.bitmap;
                    ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, thumbnailStream);
                    attachment.thumbnail = thumbnailStream.toByteArray();
                }
                // replace removes every "file:" occurrence, so "file:/sdcard/a.png" becomes
                // "/sdcard/a.png".
                if (path.contains("file:")) {
                    attachment.localImagePath = path.replace("file:", "");
                } else {
                    attachment.localImagePath = path;
                }
                // Reached when no bitmap exists, as on the format 3 path, so the size is taken
                // from the raw bytes. The first decode, with inJustDecodeBounds set, only fills
                // options; the second decodes using the options after setSampleSize has handled
                // them.
                if (image.bitmap == null) {
                    byte[] imageData = image.data;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    mitanix.core.ImageUtils.setSampleSize(options);
                    image.bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                }
                int[] size = new int[2];
                attachment.imageSize = size;
                size[0] = image.bitmap.getWidth();
                attachment.imageSize[1] = image.bitmap.getHeight();
                // The bitmap is recycled once its size is recorded, so image.bitmap must not be
                // drawn after this constructor returns.
                image.bitmap.recycle();
                items.add(attachment);
            } else {
                byte[] fileData = (byte[]) dispatcher.first;
                if (fileData != null) {
                    Attachment attachment2 = new Attachment();
                    MimeTypeMap.getSingleton();
                    // The extension comes from the whitespace-stripped path, or "unknown" when
                    // none is found. The filename is then rebuilt from the uuid that initFromUrl
                    // assigned, giving for example "<uuid>.pdf", and updateIconRes replaces the
                    // default icon that initFromUrl set.
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(path.replaceAll("\\s+", ""));
                    if (fileExtensionFromUrl == null || fileExtensionFromUrl.isEmpty()) {
                        fileExtensionFromUrl = "unknown";
                    }
                    attachment2.initFromUrl(path, fileExtensionFromUrl, attachment2.uuid + "." + attachment2.extension);
                    attachment2.data = fileData;
                    attachment2.filename = attachment2.uuid + "." + attachment2.extension;
                    attachment2.updateIconRes();
                    items.add(attachment2);
                }
            }
            this.hasPayload = true;
        } else {
            this.hasPayload = false;
        }
        // A locally built message counts as read and starts unsynced and not failed.
        this.localIsRead = true;
        this.syncedWithServer = false;
        this.failed = false;
    }

    public ChatMessage() {}

    /**
     * Reads back what toJson wrote (the stored pages).
     */
    public static ChatMessage fromJson(JSONObject json) throws JSONException {
        ChatMessage message = new ChatMessage();
        // uuid, sender and date are required and throw JSONException when missing; the other
        // fields fall back to defaults.
        message.uuid = json.getString("uuid");
        message.sender = json.getString("sender");
        message.date = json.getLong("date");
        message.text = json.optString("text", "");
        message.userName = json.optString("userName", "");
        // A missing threadUuid yields null here, not an empty string.
        message.threadUuid = json.optString("threadUuid", null);
        message.threadClosed = json.optBoolean("threadClosed");
        message.attachments = new CallbackAdapter(1);
        // The attachments array is required. hasPayload is derived from the size of the filled
        // list rather than stored.
        message.attachments.fillFromJson(json.getJSONArray("attachments"));
        message.hasPayload = ((ArrayList) message.attachments.target).size() > 0;
        // structuredAttachments is always non-null after fromJson, whereas the local constructor
        // leaves it null.
        message.structuredAttachments = new CallbackAdapter(1);
        if (json.has("structured_attachments")) {
            message.structuredAttachments.fillFromJson(json.getJSONArray("structured_attachments"));
        }
        if (json.has("avatar")) {
            message.avatar = new Attachment(json.getJSONObject("avatar"));
        }
        if (json.has("location")) {
            message.location = new GeoLocation(json.getJSONObject("location"));
        }
        message.localIsRead = json.optBoolean("local_is_read");
        // A missing sync flag counts as synced, whereas a missing read flag counts as unread.
        message.syncedWithServer = json.optBoolean("synced_with_server", true);
        return message;
    }
}
