/*
 * Routes results from two kinds of activity launchers back into the chat screen, chosen by
 * requestCode. Code 0 receives a map of permission names to grant flags. For the first granted
 * permission it checks, it either opens the attachment picker in camera mode or rebuilds the
 * fragment's views. Any other code receives an ActivityResult. On success it turns the returned
 * file URL, picked content URI or captured photo path into a new outgoing message through
 * ChatFragment.sendNewMessage. On cancel or any other result code it closes the gallery bottom
 * sheet or the shared progress dialog.
 */
package app.chat2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.bridge.Dispatcher;

import imaging.BitmapEntry;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.main.StartAndValidateAttachmentProvider;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import utils.CameraCapture;
import mitanix.core.DimensionUtils;
import mitanix.core.ImageUtils;

import java.util.Map;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int requestCode;
    public final ChatFragment fragment;

    public ActivityResultHandler(ChatFragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object payload) {
        // requestCode is fixed at construction, so one instance serves one launcher. The payload
        // type must match it, a Map for 0 and an ActivityResult otherwise, or the casts below
        // throw ClassCastException.
        switch (requestCode) {
            case 0: {
                Map permissions = (Map) payload;
                ChatFragment fragment = this.fragment;
                fragment.getClass();
                // The checks run in order and only the first granted entry acts. For example, a
                // map granting both CAMERA and READ_EXTERNAL_STORAGE only opens the picker.
                // Unboxing a present key whose value is null throws NullPointerException.
                if (permissions.containsKey("android.permission.CAMERA") &&
                        ((Boolean) permissions.get("android.permission.CAMERA")).booleanValue()) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("param", 0);

                    Intent intent = new Intent(fragment.getActivity(), StartAndValidateAttachmentProvider.class);
                    intent.putExtras(bundle);
                    // The picker reads "param" to choose its mode; 0 is the value the success path
                    // below treats as a camera capture.
                    intent.putExtra("param", 0);

                    fragment.launchFilePicker(intent);
                    fragment.restoreScrollState();
                } else if (permissions.containsKey("android.permission-group.LOCATION") &&
                        ((Boolean) permissions.get("android.permission-group.LOCATION")).booleanValue()) {
                    ChatManager2 sessionManager = ChatManager2.getInstance();
                    sessionManager.getClass();
                } else if (permissions.containsKey("android.permission.READ_EXTERNAL_STORAGE") &&
                        ((Boolean) permissions.get("android.permission.READ_EXTERNAL_STORAGE")).booleanValue()) {
                    View view = fragment.getView();
                    fragment.setupViews(view);
                } else if (permissions.containsKey("android.permission.READ_MEDIA_IMAGES")) {
                    boolean b = ((Boolean) permissions.get("android.permission.READ_MEDIA_IMAGES")).booleanValue();
                    if (b) {
                        View view = fragment.getView();
                        fragment.setupViews(view);
                    }
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) payload;
                ChatFragment fragment = this.fragment;
                fragment.getClass();
                int resultCode = result.getResultCode();
                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. The returned Intent must be
                // non-null and carry extras with a "param" key, or a NullPointerException follows.
                // Values outside 0 to 3 send nothing.
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    Bundle extras = intent.getExtras();
                    if (extras.get("param").equals(0) || extras.get("param").equals(1) ||
                            extras.get("param").equals(2) || extras.get("param").equals(3)) {

                        if (extras.get("param").equals(1) || extras.get("param").equals(2) ||
                                extras.get("param").equals(3)) {

                            // Params 1 to 3 are file attachments. A "fileUrl" extra is sent with
                            // the callback left in
                            // StartAndValidateAttachmentProvider.pendingCallback. Otherwise the
                            // picked content URI is resolved to a file path and sent with the
                            // pending BitmapEntry.
                            if (extras.get("fileUrl") != null) {
                                String fileUrl = (String) extras.get("fileUrl");
                                fragment.sendNewMessage(StartAndValidateAttachmentProvider.pendingCallback, fileUrl);
                            } else {
                                BitmapEntry bitMapEntry = StartAndValidateAttachmentProvider.pendingAttachment;
                                Dispatcher event = new Dispatcher(bitMapEntry);
                                Uri data = intent.getData();
                                Context context = fragment.getActivity();
                                String path = DimensionUtils.resolveFilePath(context, data);
                                fragment.sendNewMessage(event, path);
                            }
                        } else {
                            // Param 0 is a camera capture whose path is held in the static
                            // CameraCapture.photoPath. When no path was recorded, the bitmap stays
                            // null and the message is still sent with that null path.
                            String path = CameraCapture.photoPath;
                            Bitmap bitmap = null;
                            if (path != null) {
                                bitmap = ImageUtils.decodeFile(path);
                            }
                            path = CameraCapture.photoPath;
                            Context context = fragment.getActivity();
                            int sdkInt = Build.VERSION.SDK_INT;
                            // Below API 29 the photo is registered with MediaStore by raw file
                            // path in the "_data" column, typed as JPEG, so it appears among
                            // gallery images. From API 29 on this step is skipped.
                            if (sdkInt < 29) {
                                path = CameraCapture.photoPath;
                                if (path != null) {
                                    ContentValues values = new ContentValues();
                                    String photoFilePath = CameraCapture.photoPath;
                                    values.put("_data", photoFilePath);
                                    values.put("mime_type", "image/jpeg");
                                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    ContentResolver contentResolver = context.getContentResolver();
                                    contentResolver.insert(uri, values);
                                }
                            }

                            ChatFragment chatFragment = this.fragment;
                            chatFragment.initLoadMore();
                            Dispatcher event = new Dispatcher(new BitmapEntry(bitmap, null));
                            chatFragment.sendNewMessage(event, path);
                        }
                    }
                } else if (resultCode == 0) {
                    // On cancel, the gallery bottom sheet is hidden when the fragment still has a
                    // view. Otherwise, and for any other result code, only the static
                    // ChatFragment.progressDialog is dismissed, so it must be set by then.
                    View view = fragment.getView();
                    if (view != null) {
                        int soundFileId = R.id.gallery_scroll_recyclerview;
                        View soundFile = view.findViewById(soundFileId);
                        fragment.hideBottomSheet(soundFile);
                    } else {
                        ChatFragment.progressDialog.dismiss();
                    }
                } else {
                    ChatFragment.progressDialog.dismiss();
                }
            }
        }
    }
}
