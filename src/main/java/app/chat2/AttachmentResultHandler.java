/*
 * Handles the activity results that drive picking an attachment, choosing a branch by mode. A
 * permission result (a Map of permission name to Boolean) launches the camera or the gallery, or
 * cancels. A camera result loads the captured image, a media-picker result loads an image or reads
 * a video, and any other mode reads a picked file. The branches share static state on
 * StartAndValidateAttachmentProvider: pendingAttachment holds the loaded image entry,
 * pendingImageUri the camera image's URI and pendingCallback the raw bytes of a video or file.
 * Each result branch finishes the provider activity with RESULT_CANCELED or with an intent
 * carrying a "param" extra.
 */
package app.chat2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mitanix.dimelosdk.main.StartAndValidateAttachmentProvider;
import com.google.android.gms.internal.measurement.B1_2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import retained.RetainedFragment;
import app.bridge.Dispatcher;
import imaging.BitmapEntry;
import mitanix.core.DimensionUtils;
import mitanix.core.ImageUtils;
import utils.BitmapCompressor;

public final class AttachmentResultHandler implements ActivityResultCallback {
    // 0: permission result, 1: camera result, 2: image/video picker result, other: file picker result
    public final int mode;
    public final StartAndValidateAttachmentProvider provider;

    public AttachmentResultHandler(StartAndValidateAttachmentProvider provider, int mode) {
        this.mode = mode;
        this.provider = provider;
    }

    @Override
    public final void onActivityResult(Object result) {
        StartAndValidateAttachmentProvider provider = this.provider;
        switch (this.mode) {
            case 0:
                // The map lists the requested permissions. A permission absent from it counts as
                // not granted, so a request that asked only for storage access can still reach the
                // gallery.
                Map perms = (Map) result;
                BitmapEntry current = StartAndValidateAttachmentProvider.pendingAttachment;
                provider.getClass();
                // Camera wins. If camera permission is granted, the camera opens even when storage
                // is granted too. Otherwise either storage or media-image permission opens the
                // gallery. With neither, the activity finishes with a cancel result.
                if (perms.containsKey(Manifest.permission.CAMERA)
                        && (Boolean) perms.get(Manifest.permission.CAMERA)) {
                    provider.launchCamera();
                } else if (perms.containsKey(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && (Boolean) perms.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || perms.containsKey(Manifest.permission.READ_MEDIA_IMAGES)
                        && (Boolean) perms.get(Manifest.permission.READ_MEDIA_IMAGES)) {
                    // The pick intent targets the external images collection, so this path offers
                    // images only. The gallery's result comes back through mediaPickerLauncher,
                    // not through this branch.
                    Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    provider.mediaPickerLauncher.launch(pickIntent);
                } else {
                    // Reached when neither the camera permission nor either storage permission was
                    // granted. setResult comes before finish so the caller receives the cancel
                    // code.
                    provider.setResult(Activity.RESULT_CANCELED);
                    provider.finish();
                }
                return;
            case 1:
                BitmapEntry previous = StartAndValidateAttachmentProvider.pendingAttachment;
                provider.getClass();
                // Any code but RESULT_OK clears pendingImageUri and cancels in the else at the end
                // of this case.
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    // The captured image is read from pendingImageUri, not from the result intent,
                    // so that URI must already be set when this result arrives; a null there would
                    // fail at toString below.
                    Uri imageUri = StartAndValidateAttachmentProvider.pendingImageUri;
                    // Recycling the previous entry's bitmap frees its pixel memory before the
                    // reference is dropped. The isRecycled test keeps an already recycled bitmap
                    // from being recycled a second time.
                    if (StartAndValidateAttachmentProvider.pendingAttachment != null && StartAndValidateAttachmentProvider.pendingAttachment.hasBitmap()
                            && !StartAndValidateAttachmentProvider.pendingAttachment.bitmap.isRecycled()) {
                        StartAndValidateAttachmentProvider.pendingAttachment.bitmap.recycle();
                    }

                    StartAndValidateAttachmentProvider.pendingAttachment = null;
                    provider.bitmapUri = imageUri.toString();

                    // A null MIME type means the resolver cannot say what the URI holds. That is
                    // treated as no usable image and ends with a cancel.
                    if (provider.getContentResolver().getType(imageUri) == null) {
                        provider.setResult(Activity.RESULT_CANCELED);
                        provider.finish();
                    } else {
                        try {
                            // An IOException from loading is only printed and leaves
                            // pendingAttachment null, which the check below turns into a cancel.
                            StartAndValidateAttachmentProvider.pendingAttachment = ImageUtils.loadEntry(provider,
                                    imageUri);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }

                        if (StartAndValidateAttachmentProvider.pendingAttachment == null) {
                            StartAndValidateAttachmentProvider.pendingImageUri = null;
                            provider.setResult(Activity.RESULT_CANCELED);
                            provider.finish();
                        } else {
                            // findFragmentByTag returns null when no fragment has that tag, so the
                            // retained fragment must have been added before this result arrives.
                            // The loaded entry is stored in its sdk field.
                            RetainedFragment ref = (RetainedFragment) provider
                                    .getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                            ref.sdk = StartAndValidateAttachmentProvider.pendingAttachment;
                            Intent resultIntent = new Intent();
                            if (provider.bitmapUri != null) {
                                resultIntent.setData(Uri.parse(provider.bitmapUri));
                            }

                            // "param" is 2 for camera and media-picker results and 3 for picked
                            // files, as set in the branches below.
                            resultIntent.putExtra("param", 2);
                            provider.finishWithResult(resultIntent);
                            StartAndValidateAttachmentProvider.pendingImageUri = null;
                        }
                    }
                } else {
                    StartAndValidateAttachmentProvider.pendingImageUri = null;
                    provider.setResult(Activity.RESULT_CANCELED);
                    provider.finish();
                }
                return;
            case 2:
                BitmapEntry existing = StartAndValidateAttachmentProvider.pendingAttachment;
                provider.getClass();
                // This is the same RESULT_OK gate as in the camera branch; any other code cancels
                // in the else at the end of this case.
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    if (StartAndValidateAttachmentProvider.pendingAttachment != null && StartAndValidateAttachmentProvider.pendingAttachment.hasBitmap()
                            && !StartAndValidateAttachmentProvider.pendingAttachment.bitmap.isRecycled()) {
                        StartAndValidateAttachmentProvider.pendingAttachment.bitmap.recycle();
                    }

                    // The old entry is dropped before the MIME check, so even a picked video
                    // leaves pendingAttachment null.
                    StartAndValidateAttachmentProvider.pendingAttachment = null;

                    // The picked content's URI comes from the result intent, which must carry
                    // data. bitmapUri keeps its string form for the reply intent.
                    Intent data = ((ActivityResult) result).getData();
                    provider.bitmapUri = data.getDataString();
                    String mimeType = provider.getApplicationContext().getContentResolver().getType(data.getData());
                    if (mimeType == null) {
                        provider.setResult(Activity.RESULT_CANCELED);
                        provider.finish();
                    } else {
                        // The match is a case-insensitive substring test. A type such as
                        // "video/mp4" takes the byte path here, while "image/jpeg" or any other
                        // non-null type is decoded as an image below.
                        if (mimeType.toLowerCase().contains("video")) {
                            try {
                                Uri videoUri = data.getData();
                                // The whole picked video is read into memory, wrapped in a
                                // Dispatcher with the same constant 3 the file branch uses, and
                                // kept in the static pendingCallback. The resolved file path
                                // travels as the "fileUrl" extra.
                                String filePath = DimensionUtils.resolveFilePath(provider.getApplicationContext(), videoUri);
                                StartAndValidateAttachmentProvider.pendingCallback = new Dispatcher(ImageUtils
                                        .readBytes(provider.getApplicationContext(), data.getData()), 3);
                                Intent videoIntent = new Intent();
                                if (provider.bitmapUri != null) {
                                    videoIntent.setData(Uri.parse(provider.bitmapUri));
                                }

                                videoIntent.putExtra("param", 2);
                                videoIntent.putExtra("fileUrl", filePath);
                                if (provider.bitmapUri != null) {
                                    videoIntent.setData(Uri.parse(provider.bitmapUri));
                                }

                                // The video result is set directly with RESULT_OK instead of
                                // through finishWithResult. The retained fragment's sdk is cleared
                                // so no earlier image entry is sent along with it.
                                provider.setResult(Activity.RESULT_OK, videoIntent);
                                RetainedFragment videoFragment = (RetainedFragment)
                                        provider.getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                                videoFragment.sdk = null;
                                provider.finish();
                            } catch (FileNotFoundException exception) {
                                exception.printStackTrace();
                                provider.setResult(Activity.RESULT_CANCELED);
                                provider.finish();
                            }
                        } else {
                            try {
                                // This is the same load and null check as in the camera branch. An
                                // IOException here also ends in a cancel because pendingAttachment
                                // stays null.
                                StartAndValidateAttachmentProvider.pendingAttachment = ImageUtils.loadEntry(provider,
                                        data.getData());
                            } catch (IOException exception) {
                                exception.printStackTrace();
                            }

                            if (StartAndValidateAttachmentProvider.pendingAttachment == null) {
                                provider.setResult(Activity.RESULT_CANCELED);
                                provider.finish();
                            } else {
                                RetainedFragment imageFragment = (RetainedFragment) provider
                                        .getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                                // The fragment receives the entry before compression, so the
                                // fragment and pendingAttachment refer to the same entry object
                                // that is compressed next.
                                imageFragment.sdk = StartAndValidateAttachmentProvider.pendingAttachment;
                                Intent imageIntent = new Intent();
                                if (provider.bitmapUri != null) {
                                    imageIntent.setData(Uri.parse(provider.bitmapUri));
                                }

                                if (StartAndValidateAttachmentProvider.pendingAttachment != null && StartAndValidateAttachmentProvider.pendingAttachment.hasBitmap()
                                        && !StartAndValidateAttachmentProvider.pendingAttachment.bitmap.isRecycled()) {
                                    try {
                                        // JPEG compression runs only for an entry with a live
                                        // bitmap. An OutOfMemoryError is caught and reported, and
                                        // the result is still sent, uncompressed.
                                        BitmapCompressor.compress(StartAndValidateAttachmentProvider.pendingAttachment, Bitmap.CompressFormat.JPEG);
                                    } catch (OutOfMemoryError error) {
                                        B1_2.b("Failed to compress image (OutOfMemoryError), it will be sent without compression");
                                    }
                                }

                                imageIntent.putExtra("param", 2);
                                provider.finishWithResult(imageIntent);
                            }
                        }
                    }
                } else {
                    provider.setResult(Activity.RESULT_CANCELED);
                    provider.finish();
                }

                return;
            default:
                // Any mode other than 0, 1 and 2 treats the result as a picked document. Its path
                // and bytes are handled as in the video branch, but with "param" 3 and without an
                // image entry.
                BitmapEntry pending = StartAndValidateAttachmentProvider.pendingAttachment;
                provider.getClass();
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    Intent fileData = ((ActivityResult) result).getData();
                    try {
                        provider.bitmapUri = fileData.getDataString();
                        Uri fileUri = fileData.getData();
                        // Both calls sit in one try, and FileNotFoundException is a subclass of
                        // IOException, so a missing file or a failed read cancels the pick.
                        String fileUrl = DimensionUtils.resolveFilePath(provider.getApplicationContext(), fileUri);
                        StartAndValidateAttachmentProvider.pendingCallback = new Dispatcher(ImageUtils
                                .readBytes(provider.getApplicationContext(), fileData.getData()), 3);
                        Intent fileIntent = new Intent();
                        if (provider.bitmapUri != null) {
                            fileIntent.setData(Uri.parse(provider.bitmapUri));
                        }

                        fileIntent.putExtra("fileUrl", fileUrl);
                        fileIntent.putExtra("param", 3);
                        if (provider.bitmapUri != null) {
                            fileIntent.setData(Uri.parse(provider.bitmapUri));
                        }

                        // -1 is the value of Activity.RESULT_OK. The fragment's sdk is cleared
                        // after the result is set, and then the activity finishes.
                        provider.setResult(-1, fileIntent);
                        RetainedFragment fileFragment = (RetainedFragment) provider.getSupportFragmentManager()
                                .findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                        fileFragment.sdk = null;
                        provider.finish();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        provider.setResult(Activity.RESULT_CANCELED);
                        provider.finish();
                    }
                } else {
                    provider.setResult(Activity.RESULT_CANCELED);
                    provider.finish();
                }
        }
    }
}
