/*
 * Shows one chat attachment image in a zoomable view and lets the user share it through the system
 * chooser. onCreate reads the toolbar colours and the image address (dataURL) from the intent
 * extras and styles the toolbar. It then builds a PendingRequest for that address whose result
 * goes to a Dispatcher holding the ViewFlipper; the request runs at once or waits in the session's
 * queue. The share item reads the attachment field, writes its image into app-private storage, and
 * sends it through a FileProvider content URI. The activity finishes immediately when no
 * ChatManager2 instance exists.
 */
package com.mitanix.dimelosdk.main;

import imaging.BitmapEntry;

import app.chat2.PendingRequest;
import app.chat2.ChatManager;
import app.chat2.ChatManager2;
import app.chat2.ResultDispatcher;

import androidx.core.content.FileProvider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXZoomageView.DMXZoomageView;
import com.mitanix.dimelosdk.utilities.MitanixBinder;
import com.google.android.gms.internal.measurement.B1_2;

import mitanix.core.DimensionUtils;

import app.bridge.Dispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.appcompat.app.AppCompatActivity;

import formats.ImageFormats;

public class AttachmentActivity extends AppCompatActivity {
    /**
     * Read by the share action: while it is null, has no bitmap, or has format 4, the share item
     * falls through to the home check and the superclass.
     */
    public BitmapEntry attachment;
    public DMXZoomageView zoomageView;
    /**
     * Colour for the share menu icon's filter; -2 when the launching intent did not supply it.
     */
    public int itemTintColor;
    public int backItemTintColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mitanix_activity_attachment);
        Bundle b = getIntent().getExtras();
        // -2 is the fallback for both tints, and it reaches setColorFilter and tintBackButton
        // unchanged.
        itemTintColor = b.getInt("navigationBarItemTintColor", -2);
        backItemTintColor = b.getInt("navigationBackItemTintColor", -2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        int color = b.getInt("navigationBarTitleColor", -2);

        // The title colour is set on the toolbar before it becomes the support action bar, so the
        // action bar starts with it.
        toolbar.setTitleTextColor(color);

        setSupportActionBar(toolbar);
        DimensionUtils.styleToolbar(this, toolbar);

        // getIdentifier returns 0 when the host app defines no such bool, so a missing resource
        // counts as true and the title is shown.
        int resId = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getPackageName());
        if(resId == 0 || getResources().getBoolean(resId))
        {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The title text is replaced only when the host app supplies a mitanix_toolbar_title
            // string; otherwise the default title stays.
            resId = getResources().getIdentifier("mitanix_toolbar_title", "string", getPackageName());
            if (resId != 0) {
                getSupportActionBar().setTitle(getString(resId));
                if (getIntent().getExtras() != null && getIntent().getExtras().getBinder("navigationBarTitleFont") != null) {
                    MitanixBinder binder = (MitanixBinder) getIntent().getExtras().getBinder("navigationBarTitleFont");
                }
            }
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DimensionUtils.tintBackButton(this, backItemTintColor);

        // An empty string is used when no dataURL extra is present, and it is passed to the
        // request as it is.
        String attachmentUri = b.getString("dataURL", "");

        final ViewFlipper viewFlipper = findViewById(R.id.viewFlipper);
        zoomageView = findViewById(R.id.zoom_image);

        final ImageView reload = findViewById(R.id.reload);

        // Both content descriptions come from ChatManager2.resolveStringId, given the built-in
        // string resource and a key.
        zoomageView.setContentDescription(getString(ChatManager2.resolveStringId(R.string.mitanix_attachment_img, this, "attachment_img")));
        reload.setContentDescription(getString(ChatManager2.resolveStringId(R.string.mitanix_reload_img, this, "reload_img")));

        // Without a ChatManager2 instance there is no session to load through, so the screen
        // closes at once.
        if (ChatManager2.instance != null) {
            ChatManager chatManager2 = ChatManager2.getOrInit(this).chatConfig.session;
            // The load result is delivered through a ResultDispatcher that wraps a Dispatcher
            // holding this activity and the ViewFlipper.
            ResultDispatcher resultDispatcher = new ResultDispatcher(new Dispatcher(this, 19, viewFlipper), 0);
            PendingRequest resourceLoader = new PendingRequest(chatManager2.api, attachmentUri, resultDispatcher, 1);
            // Refreshing first makes the networkAvailable check below read the current connection
            // state.
            chatManager2.api.refreshNetworkState();
            // run right away only when the session is ready, connected and nothing is queued
            if (chatManager2.api.state == 2 && chatManager2.api.networkAvailable
                    && chatManager2.api.pendingRequests.isEmpty()) {
                resourceLoader.run();
            } else {
                // Adding to the tail of the queue keeps this load behind any requests already
                // waiting.
                chatManager2.api.pendingRequests.add(resourceLoader);
            }
        }
        else{
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_share, menu);
        menu.getItem(0).setTitle(getString(ChatManager2.resolveStringId(R.string.mitanix_share , this, "share")));
        Drawable drawable = menu.getItem(0).getIcon();
        // mutate gives this icon its own drawable state, so the colour filter does not tint other
        // uses of the same resource.
        drawable.mutate();
        drawable.setColorFilter(itemTintColor, PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sharing is attempted only with a loaded bitmap whose format is not 4.
            if (attachment != null && attachment.hasBitmap() && attachment.format != 4) {
                File file = null;
                // A fixed folder under the app's private files directory; the FileProvider
                // authority used further down has to cover it.
                File cachePath = new File(this.getFilesDir(), "mitanix_shared_images");

                // format index 0: PNG, 1: JPEG, 2: GIF
                switch (ImageFormats.indexOf(attachment.format)) {
                    // Each format always writes to the same file name, so a new share overwrites
                    // the previous image of that type; an index outside 0 to 2 leaves file null.
                    case 0:
                        file = new File(cachePath, "shared_image.png");
                        break;
                    case 1:
                        file = new File(cachePath, "shared_image.jpeg");
                        break;
                    case 2:
                        file = new File(cachePath, "shared_image.gif");
                        break;
                }

                FileOutputStream fileOutputStream = null;
                try {
                    // getFilesDir already exists, so mkdir only has to create the one subfolder;
                    // if that fails, the item is reported as not handled.
                    if (!cachePath.exists() && !cachePath.mkdir()) {
                        return false;
                    }

                    // An existing file is reused, and FileOutputStream truncates it before
                    // writing.
                    if (!file.exists() && !file.createNewFile()) {
                        return false;
                    }

                    //write the image to the file
                    fileOutputStream = new FileOutputStream(file);
                    // GIFs are written from their original bytes
                    boolean notCompressed = attachment.format == 3;
                    if (!notCompressed) {
                        try {
                            int formatIndex = ImageFormats.indexOf(attachment.format);
                            // Quality 100 keeps JPEG at its highest setting; PNG is lossless and
                            // ignores the quality value.
                            attachment.bitmap.compress(formatIndex == 0 ? Bitmap.CompressFormat.PNG
                                    : formatIndex == 1 ? Bitmap.CompressFormat.JPEG : null, 100, fileOutputStream);
                        } catch (OutOfMemoryError ex) {
                            // The error is only logged, and the method goes on to share whatever
                            // was written to the file.
                            B1_2.b("Failed to compress image (OutOfMemoryError), it will be shared without compression");
                        }
                    } else {
                        fileOutputStream.write(attachment.data, 0, attachment.data.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // The finally block closes the stream on the success path and on the exception
                    // path; the two early returns happen before the stream is opened.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The authority is the package name plus ".mitanix.fileprovider", the same form
                // launchCamera uses, and it must match the provider declared by the app.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".mitanix.fileprovider", file);

                Intent shareIntent = new Intent();

                String shareExtra = null;
                // The MIME type is picked by the same index as the file extension above, so the
                // type and the file name agree.
                switch (ImageFormats.indexOf(this.attachment.format)) {
                    case 0:
                        shareExtra = "image/png";
                        break;
                    case 1:
                        shareExtra = "image/jpeg";
                        break;
                    case 2:
                        shareExtra = "image/gif";
                        break;
                }

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(shareExtra);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read grant lets the app chosen by the user open the content URI without any
                // storage permission of its own.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                this.startActivity(Intent.createChooser(shareIntent, getString(ChatManager2.resolveStringId(R.string.mitanix_share , this, "share"))));
                return true;
            }
        }
        // The toolbar's Up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
