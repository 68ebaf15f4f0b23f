package app.chat2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitanix.dimelosdk.utilities.DMXShapesImage;

import animation.AnimationSpec;
import app.chat.Attachment;
import gif.AnimatedImage;
import imageload.AnimatedRequestBuilder;
import imageload.ImageLoader;
import imageload.ImageRequestBuilder;
import imageload.ImageRequestManager;
import modelload.StreamLoader;
import provider.DataProvider;
import provider.FixedProvider;
import retrieval.ManagerRetriever;
import transcode.Transcoder;
import transform.FrameTransformation;

import java.io.InputStream;

/**
 * Hides the image and placeholder views, then loads the attachment as an animated image into the
 * shape view.
 */
public final class AttachmentClickListener2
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
        this.imageView.setVisibility(8);
        this.placeholderView.setVisibility(8);
        ChatManager2.getInstance();

        // The loader is created on first use.
        if (ImageLoader.instance == null) {
            ImageLoader.initialize();
        }

        Context context =
                this.container.getContext();

        ManagerRetriever retriever =
                ManagerRetriever.shared;

        ImageRequestManager container =
                retriever.get(context);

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

        Class clazz = String.class;

        ImageRequestBuilder requestBuilder =
                container.requestFor((Class) clazz);
        requestBuilder.model = builderStr;

        requestBuilder.modelSet = true;

        StreamLoader modelLoader =
                requestBuilder.streamLoader;

        FixedProvider modelLoader2 = null;

        // Without a stream loader the provider stays null, and the animated builder is built with
        // null.
        if (modelLoader != null) {

            final ImageLoader loader =
                    requestBuilder.loader;

            Class imageClass = AnimatedImage.class;

            Transcoder transcoder =
                    loader.transcoderFor(imageClass, imageClass);

            DataProvider dataProvider =
                    loader.dataProviderFor(InputStream.class, AnimatedImage.class);

            modelLoader2 =
                    new FixedProvider(modelLoader, transcoder, dataProvider);

        }

        final AnimatedRequestBuilder drawableRequestBuilder =
                new AnimatedRequestBuilder(
                modelLoader2,
                        AnimatedImage.class,
                requestBuilder);

        drawableRequestBuilder.animation =
                new AnimationSpec(
                        18,
                        (byte) 0
                );
        ((ImageRequestManager) requestBuilder.optionsApplier.manager).getClass();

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

        drawableRequestBuilder.resize(
                dimenInt,
                    this.size);

        drawableRequestBuilder.priority = 3;
        drawableRequestBuilder.transformFrames(
                (FrameTransformation)
                drawableRequestBuilder.loader
                        .fitTransform);

        drawableRequestBuilder.into(
                this.shape);
    }

    public AttachmentClickListener2(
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
