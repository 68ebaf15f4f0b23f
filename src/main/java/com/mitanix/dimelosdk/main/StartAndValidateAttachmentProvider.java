/*
 * Opens one attachment source chosen by the "param" extra: camera (0), image gallery (1), image or
 * video picker (2), or document picker (3). The caller gets the outcome through finishWithResult.
 * The four ActivityResultLaunchers are registered as field initialisers, each with an
 * AttachmentResultHandler tagged 0 to 3. The static fields pendingAttachment, pendingImageUri and
 * pendingCallback hold state outside any single instance, and launchCamera stores the camera
 * output URI in pendingImageUri. A headless RetainedFragment is added under a fixed tag and its
 * sdk reference is cleared on finish or on back. Sources are launched only on first creation, not
 * when the activity is recreated.
 */
package com.mitanix.dimelosdk.main;

import retained.RetainedFragment;

import imaging.BitmapEntry;

import app.chat2.AttachmentResultHandler;
import app.chat2.PermissionInfo;
import app.chat2.PermissionHelper;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentTransaction;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.internal.measurement.B1_2;

import java.io.File;
import java.io.IOException;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatActivity;

import utils.BitmapCompressor;
import utils.CameraCapture;

import app.bridge.Dispatcher;

import app.setup.MessagingCheck;

public class StartAndValidateAttachmentProvider extends AppCompatActivity {
    /**
     * registerForActivityResult must be called before the activity is started, which field
     * initialisers guarantee. This permission launcher is handed to checkPermission by the gallery
     * and media cases.
     */
    public final ActivityResultLauncher photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new AttachmentResultHandler(this, 0));
    public final ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AttachmentResultHandler(this, 1));
    public final ActivityResultLauncher mediaPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AttachmentResultHandler(this, 2));
    public final ActivityResultLauncher documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AttachmentResultHandler(this, 3));

    /**
     * Static, so these values outlive this instance. finishWithResult compresses pendingAttachment
     * to JPEG, and onBackPressed recycles its bitmap.
     */
    public static BitmapEntry pendingAttachment;
    public static Uri pendingImageUri;
    public static Dispatcher pendingCallback;

    /**
     * Set as the result intent's data in finishWithResult and written to the saved state under
     * "bitmap_uri_key".
     */
    public String bitmapUri;
    public int sourceType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // -1 when there are no extras; it matches no case, so nothing is launched.
        sourceType = b != null ? b.getInt("param") : -1;

        // commitAllowingStateLoss lets the add go through even if the state has already been
        // saved.
        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(retainedFragment, "mitanix_start_and_validate_attachment_retained_fragment");
            transaction.commitAllowingStateLoss();
        }

        // A recreated activity already has its picker or camera running, so nothing is launched
        // again.
        if (savedInstanceState == null) {
            switch (sourceType) {
                case 0:
                    // The camera case goes ahead only when MessagingCheck.isFilePickerEnabled
                    // returns true; otherwise nothing is launched.
                    Boolean startCameraRequested = MessagingCheck.isFilePickerEnabled(this);
                    if (!startCameraRequested) {
                        break;
                    }

                    // Entry 2 of PermissionHelper's list is the permission checked before the
                    // camera opens.
                    PermissionInfo info = PermissionHelper.getPermissions(this)[2];
                    Boolean hasPemission;
                    if (ContextCompat.checkSelfPermission(this, info.permission) == PackageManager.PERMISSION_GRANTED) {
                        hasPemission = Boolean.TRUE;
                    } else {
                        String permission = info.permission;
                        // When a rationale is shown, no request is made here and the camera is not
                        // launched by this path.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            PermissionHelper.showRationale(this, info);
                        } else {
                            // Request code 2 is what onRequestPermissionsResult matches to start
                            // the camera on a grant.
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{permission},
                                    2
                            );
                        }
                        hasPemission = Boolean.FALSE;
                    }
                    if (hasPemission) {
                        launchCamera();
                    }
                    break;
                case 1:
                    // The permission index passed to checkPermission depends on whether the API
                    // level is below 33; the picker opens only when it returns true.
                    boolean startPhotoPickerRequested = Build.VERSION.SDK_INT < 33 ?
                            PermissionHelper.checkPermission(this, 5, false, photoPickerLauncher)
                            : PermissionHelper.checkPermission(this, 6, false, photoPickerLauncher);
                    if (startPhotoPickerRequested) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The gallery result is handled by mediaPickerLauncher, the same launcher
                        // used by case 2.
                        mediaPickerLauncher.launch(photoPickerIntent);
                    }
                    break;
                case 2:
                    boolean startMediaPickerRequested = Build.VERSION.SDK_INT < 33 ?
                            PermissionHelper.checkPermission(this, 5, false, photoPickerLauncher)
                            : PermissionHelper.checkPermission(this, 6, false, photoPickerLauncher);
                    if (startMediaPickerRequested) {
                        Intent mediaPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        mediaPickerIntent.setType("*/*");
                        String[] mimeTypes = new String[]{"video/*", "image/*"};
                        mediaPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        mediaPickerLauncher.launch(mediaPickerIntent);
                    }
                    break;
                case 3:
                    // No runtime permission is asked for here; the system document picker grants
                    // access to the file the user picks.
                    Intent documentPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                    // CATEGORY_OPENABLE limits the picker to documents that can be opened as a
                    // stream.
                    documentPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    documentPickerIntent.setType("*/*");
                    String[] mimeTypes = new String[]{"text/plain", "application/pdf",
                            "application/vnd.ms-powerpoint", "application/msword", "application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};

                    documentPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

                    documentLauncher.launch(documentPickerIntent);
                    break;
            }
        }
    }

    /**
     * Opens the camera and stores its output URI in pendingImageUri. If no camera app resolves,
     * nothing launches and pendingImageUri becomes null. If the image file cannot be created, the
     * camera still launches, but without EXTRA_OUTPUT and with a null pendingImageUri.
     */
    public final void launchCamera() {
        Uri imageUri = null;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = CameraCapture.createImageFile(this);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                //create an URI from the file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".mitanix.fileprovider", photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            cameraLauncher.launch(takePictureIntent);
        }
        pendingImageUri = imageUri;
    }

    /**
     * The camera permission asked for with code 2 in onCreate: once granted, the camera starts;
     * refused, the screen finishes with a cancel result.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else if (requestCode == 2) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * data must be non-null because its URI is set on it. When a live bitmap is pending, it is
     * compressed as JPEG in place before the result is set. The retained fragment is expected to
     * exist under its tag.
     */
    public final void finishWithResult(Intent data) {
        if (bitmapUri != null) {
            data.setData(Uri.parse(bitmapUri));
        }

        if (pendingAttachment != null && pendingAttachment.hasBitmap() && !pendingAttachment.bitmap.isRecycled()) {
            try {
                BitmapCompressor.compress(pendingAttachment, Bitmap.CompressFormat.JPEG);
            } catch (OutOfMemoryError ex) {
                B1_2.b("Failed to compress image (OutOfMemoryError), it will be sent without compression");
            }
        }

        setResult(RESULT_OK, data);
        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
        // The SDK reference is dropped before finishing, the same as on the back path.
        retainedFragment.sdk = null;
        finish();
    }

    @Override
    public final void onBackPressed() {
        if (pendingAttachment != null && pendingAttachment.hasBitmap() && !pendingAttachment.bitmap.isRecycled()) {
            // Recycling frees the pixel memory of an attachment the user backed out of; the
            // recycled bitmap stays in the static field, which is why the other checks test
            // isRecycled.
            pendingAttachment.bitmap.recycle();
        }

        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
        retainedFragment.sdk = null;
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (bitmapUri != null) {
            // Nothing is saved when bitmapUri is null.
            savedInstanceState.putString("bitmap_uri_key", bitmapUri);
        }
    }
}
