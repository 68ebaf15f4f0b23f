/*
 * Plays an image card's attachment as an animation when its GIF icon is tapped. TemplateViewHolder
 * attaches it to the icon and hands over the icon, the overlay view beside it, the row view, the
 * attachment, the image height it computed, and the shape view that holds the still picture. On a
 * click, the icon and overlay are hidden. Glide then loads the same data URL with the session
 * token, this time as a GIF, into the shape view in place of the still picture.
 */
package app.chat2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitanix.dimelosdk.utilities.DMXShapesImage;

import app.chat.Attachment;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.InputStream;

/**
 * Hides the image and placeholder views, then loads the attachment as an animated image into the
 * shape view.
 */
public final class GifClickListener
    implements View.OnClickListener {

    public final View container;
    public final AppCompatImageView imageView;
    public final View placeholderView;

    public final Attachment attachment;
    public final int size;
    public final DMXShapesImage shape;

    @Override
    public final void onClick(
            final View _attach) {
        // 8 is View.GONE. Both views stay hidden until the holder is bound again.
        this.imageView.setVisibility(8);
        this.placeholderView.setVisibility(8);
        ChatManager2.getInstance();

        // The loader is created on first use.
        if (!Glide.isSetup()) {
            Glide.get(this.container.getContext());
        }

        Context context =
                this.container.getContext();

        RequestManager container =
                Glide.with(context);

        StringBuilder builder =
                new StringBuilder();

        // The model is dataUrl followed by "?jwt=" and the current session token.
        builder.append(
                this.attachment.dataUrl);

        builder.append("?jwt=");

        String jwt =
                ChatManager2.getInstance()
                        .getJwt();

        builder.append(jwt);

        String builderStr = builder.toString();

        // asGif means the loaded resource is animated. The still picture shown before came from
        // the same URL loaded with asBitmap.
        GifTypeRequest<String> drawableRequestBuilder =
                container.load(builderStr).asGif();

        Context context2 =
                this.container.getContext();

        Resources resources =
                context2.getResources();

        // Width comes from the message_image_width dimension and height from the size given to the
        // constructor.
        int dimenInt =
                resources.
                getDimensionPixelSize(
                        R.dimen.message_image_width);

        // The height matches the height the holder gave the image area, so the animation fills the
        // same box as the still picture.
        drawableRequestBuilder.override(
                dimenInt,
                    this.size);

        // SOURCE keeps the downloaded original on disk, so the same URL can be decoded again
        // without another download.
        drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        drawableRequestBuilder.fitCenter();

        drawableRequestBuilder.into(
                this.shape);
    }

    /**
     * No argument is checked here. Each one is used only when the click arrives.
     */
    public GifClickListener(
            AppCompatImageView imageView,
            View placeholderView,
            View view,
            Attachment attachment,
            int size,
            DMXShapesImage dMXShapesImage) {

        this.imageView = imageView;
        this.placeholderView = placeholderView;
        this.container = view;
        this.attachment = attachment;
        this.size = size;
        this.shape = dMXShapesImage;
    }

}
