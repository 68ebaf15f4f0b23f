/*
 * Base holder for chat messages that carry files or images. bind shows the text bubble; then, for
 * an undeleted message with a payload, it fills in the file name, size and type icon for each
 * attachment and takes one of three paths. Images load asynchronously through a
 * PreviewLoadListener. Documents and videos that have a preview URL load through a Dispatcher. Any
 * other attachment shows a tinted type icon. showBitmap places a loaded bitmap and sizes the image
 * and list views with fitSize. cachedBitmap holds at most one bitmap, which is recycled before it
 * is replaced.
 */
package app.chat2;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import java.text.NumberFormat;

import app.bridge.Dispatcher;
import app.chat.Attachment;
import app.chat.ChatMessage;
import callbacks.PreviewLoadListener;
import links.LinkClickHandler;
import app.gallery.HighlightLinkMovement;

public abstract class MediaViewHolder extends BaseMessageViewHolder {
    public final ChatFragment chat;
    public final ThemeConfig theme;
    public final ChatConfig controller;
    public final View bubble;
    public final AppCompatTextView messageText;
    public final ViewFlipper flipper;
    public final View placeholder;
    public final View fallbackView;
    public final View container;
    public final CardView card;
    public final AppCompatImageView imageView;
    public final LinearLayoutCompat leftLayout;
    public final LinearLayoutCompat rightLayout;
    public final View loadingView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final LinearLayoutCompat footer;
    public final AppCompatTextView timeText;
    public final LinearLayoutCompat gifBadge;
    public final LinearLayoutCompat attachmentList;
    public final AppCompatTextView fileSizeText;
    public final AppCompatTextView fileNameText;
    public final AppCompatImageView typeIcon;
    public final AppCompatImageView previewImage;

    /**
     * Set by showBitmap only for verified bitmaps. It is recycled when the next non-null bitmap
     * arrives, so nothing may draw it after that.
     */
    public Bitmap cachedBitmap;
    public ChatMessage message;


    public MediaViewHolder(ChatFragment chat, ChatConfig controller, ThemeConfig theme, View view) {
        super(view);
        this.chat = chat;
        this.theme = theme;
        this.controller = controller;
        bubble = view.findViewById(R.id.layout_bubble);
        messageText = view.findViewById(R.id.message_text);
        flipper = view.findViewById(R.id.view_switcher);
        placeholder = view.findViewById(R.id.loading_layout);
        fallbackView = view.findViewById(R.id.icon_layout);
        container = view.findViewById(R.id.layout_multimedia);
        imageView = view.findViewById(R.id.multimedia_image);
        card = view.findViewById(R.id.card_multimedia);
        AppCompatImageView loadingIcon = (AppCompatImageView) view.findViewById(R.id.loading_icon);
        leftLayout = view.findViewById(R.id.left_layout);
        rightLayout = view.findViewById(R.id.right_layout);
        // Accessibility labels for the preview image and the reload icon come from ChatManager2,
        // looked up by resource id and key name.
        imageView.setContentDescription(ChatManager2.getInstance().getStringResource(R.string.attachment_img, imageView.getContext(), "attachment_img"));
        loadingIcon.setContentDescription(ChatManager2.getInstance().getStringResource(R.string.reload_img, imageView.getContext(), "reload_img"));
        loadingView = view.findViewById(R.id.loading_view);
        titleText = view.findViewById(R.id.message_name);
        subtitleText = view.findViewById(R.id.subtitle);
        footer = view.findViewById(R.id.message_details);
        timeText = view.findViewById(R.id.message_file_details);
        gifBadge = view.findViewById(R.id.layout_gif);
        AppCompatTextView gifLabel = (AppCompatTextView) view.findViewById(R.id.gif_mark);
        // A typeface is loaded from assets for every holder created. createFromAsset throws if the
        // font asset cannot be read.
        gifLabel.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "TrebuchetBold.ttf"));
        // For any unchecked texture other than the circle border, the GIF label is lifted by
        // hoverInsets.height minus 8 pixels; for example, a height of 20 gives a bottom margin of
        // 12. The cast assumes the label sits in a LinearLayoutCompat.
        if(theme.uncheckedIconState.textureId != R.drawable.border_chat_message_circle) {
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) gifLabel.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, theme.hoverInsets.height - 8);
            gifLabel.setLayoutParams(layoutParams);
        }
        fileNameText = view.findViewById(R.id.message_file_name);
        fileSizeText = view.findViewById(R.id.message_file_size);
        attachmentList = view.findViewById(R.id.container_list_files);
        typeIcon = view.findViewById(R.id.document_icon);
        previewImage = view.findViewById(R.id.document_preview);
        LinearLayoutCompat extraLayout = (LinearLayoutCompat) view.findViewById(R.id.container_list_emails);

        message = null;

    }

    @Override
    public void bind(ChatMessage element, int position) {
        message = element;
        // An empty text hides the text bubble. element.text must be non-null.
        if (element.text.isEmpty()) {
            bubble.setVisibility(View.GONE);
        } else {
            bubble.setVisibility(View.VISIBLE);
            messageText.setText(element.text);
            HighlightLinkMovement h = new HighlightLinkMovement();
            h.urlHandler = new LinkClickHandler(11);
            messageText.setMovementMethod(h);
            // Mask 1 is Linkify.WEB_URLS, so only web addresses become links, and
            // HighlightLinkMovement with a LinkClickHandler handles taps on them.
            Linkify.addLinks(messageText, 1);
        }
        if (element.hasPayload && !element.deleted) {
            flipper.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            // The cast assumes attachments.target holds an ArrayList of Attachment objects.
            for (Attachment attachment : (java.util.ArrayList<Attachment>) element.attachments.target) {
                String fileSizeFormatted;
                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(2);
                // Sizes of 1048576 bytes or more are shown in megabytes, smaller ones in
                // kilobytes, with at most two fraction digits in the default locale. For example,
                // 1572864 bytes gives "1.5" plus the megabyte string, and 1536 bytes gives "1.5"
                // plus the kilobyte string.
                if (attachment.length >= 1048576) {
                    fileSizeFormatted = format.format(attachment.length / 1048576.0) + " " + itemView.getContext().getResources().getString(R.string.megabyte);
                } else {
                    fileSizeFormatted = format.format(attachment.length / 1024.0) + " " + itemView.getContext().getResources().getString(R.string.kilobyte);
                }
                String fileName = attachment.filename;
                fileNameText.setText(fileName);
                fileSizeText.setText(fileSizeFormatted);
                timeText.setText(fileName + " - " + fileSizeFormatted);
                timeText.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(attachment.iconRes);
                // For the user's own messages, the file name and size take the theme's
                // iconPaddingStart color.
                if (element.isUserSender()) {
                    fileNameText.setTextColor(theme.iconPaddingStart);
                    fileSizeText.setTextColor(theme.iconPaddingStart);
                }

                // Tapping the preview image opens this attachment through AttachmentClickListener
                // mode 0.
                imageView.setOnClickListener(new AttachmentClickListener(this, attachment, 0));

                // Any content type that contains "image/" counts as an image. Only the exact type
                // image/gif shows the GIF badge.
                boolean isImage = attachment.contentType.contains("image/");
                if (isImage) {
                    if (attachment.contentType.equals("image/gif")) {
                        gifBadge.setVisibility(View.VISIBLE);
                    } else {
                        gifBadge.setVisibility(View.GONE);
                    }
                    timeText.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                    fallbackView.setVisibility(View.GONE);
                    attachmentList.setVisibility(View.GONE);
                    // Loading is asynchronous. The placeholder stays visible, and the file list is
                    // hidden, until the listener places the result.
                    controller.session.loadImage(element, attachment, itemView.getContext(), new PreviewLoadListener(this, attachment, element, 13, false));
                } else if (attachment.previewUrl != null && (attachment.isDocument() || attachment.isVideo())) {
                    controller.session.loadImage(element, attachment, itemView.getContext(), new Dispatcher(this, 23, element));
                } else {
                    placeholder.setVisibility(View.GONE);
                    fallbackView.setVisibility(View.VISIBLE);
                    int drawableId = attachment.iconRes;
                    // Own messages tint the icon with iconPaddingStart, and others with
                    // alphaDisabled. LightingColorFilter multiplies each pixel by this color and
                    // then adds the same color.
                    int tintColor = element.isUserSender() ? theme.iconPaddingStart : theme.alphaDisabled;
                    LightingColorFilter colorFilter = new LightingColorFilter(tintColor, tintColor);
                    previewImage.setColorFilter(colorFilter);
                    previewImage.setImageResource(drawableId);
                    // Child 1 of the flipper is the content side, which showBitmap also selects.
                    flipper.setDisplayedChild(1);

                    loadingView.setVisibility(View.GONE);
                    // Tapping the fallback icon opens the attachment through mode 1.
                    fallbackView.setOnClickListener(new AttachmentClickListener(this, attachment, 1));
                }
            }
        } else {
            flipper.setVisibility(View.GONE);
        }
        // Deletion is applied after the attachment part, so a deleted message always shows its
        // bubble with status text and the accent background, even when its text was empty.
        if (element.deleted) {
            bubble.setVisibility(View.VISIBLE);
            MessageMenuUtils.styleStatusText(messageText, chat, theme);
            bubble.setBackground(ThemeConfig.tintDrawable(itemView.getContext(), theme.checkedIconState.textureId, theme.colorAccent));
        }
        bindTimestamp(element, titleText, subtitleText, footer, position, theme);
    }


    /**
     * A null bitmap skips the replacement and resizing but still switches the flipper to child 1,
     * hides the loading view and resets the container to wrap its content.
     */
    public static void showBitmap(MediaViewHolder holder, Bitmap bitmap, boolean verified, boolean shouldRotate) {
        AppCompatImageView imageView = holder.imageView;
        ViewGroup.LayoutParams viewLayoutParameters = imageView.getLayoutParams();
        ViewGroup.LayoutParams listLayoutParameters = holder.attachmentList.getLayoutParams();
        ViewGroup.LayoutParams imageLayoutParameters = holder.container.getLayoutParams();

        if (bitmap != null) {
            // An unverified bitmap is shown but not stored, so a later call will not recycle it.
            if (holder.cachedBitmap != null) {
                holder.cachedBitmap.recycle();
                holder.cachedBitmap = null;
            }
            if (verified) {
                holder.cachedBitmap = bitmap;
            }
            imageView.setImageBitmap(bitmap);
            // The image view and the attachment list both get their preview size from the bitmap's
            // proportions.
            holder.fitSize(viewLayoutParameters, bitmap.getWidth(), bitmap.getHeight());
            holder.fitSize(listLayoutParameters, bitmap.getWidth(), bitmap.getHeight());
        }
        imageView.setLayoutParams(viewLayoutParameters);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.attachmentList.setLayoutParams(listLayoutParameters);
        holder.flipper.setDisplayedChild(1);
        holder.loadingView.setVisibility(View.GONE);
        imageLayoutParameters.width = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        imageLayoutParameters.height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        holder.container.setLayoutParams(imageLayoutParameters);
    }

    /**
     * A landscape or square bitmap gets the fixed preview width and wraps its height; a portrait
     * bitmap gets the fixed preview height and wraps its width. For example, 800x600 uses
     * chat_preview_width and 600x800 uses chat_preview_height.
     */
    public final void fitSize(ViewGroup.LayoutParams params, int ws, int hs) {
        if (ws >= hs) {
            params.width = this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.chat_preview_width);
            params.height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        } else if (ws < hs) {
            params.height = this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.chat_preview_height);
            params.width = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        }
    }
}
