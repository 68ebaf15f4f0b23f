/*
 * Binds a chat row that shows an action card: an optional sender line and time, the card's title
 * and subtitle, a link footer, an optional image attachment, and a column of option buttons. bind
 * fills the sender line and then calls bindAttachments with no previous card.
 * CarouselCardViewHolder rows can be laid out by the same bindAttachments, which picks each view
 * from whichever holder type it is given, so one set of layout rules serves both. Each option
 * button gets an OptionClickListener, and OptionResetTask later reads this holder's theme and
 * listener. Image cards get a GifClickListener on their GIF icon.
 */
package app.chat2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXShapesImage;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.chat.ActionCard;
import app.chat.ActionItem;
import app.chat.Attachment;
import app.chat.ChatMessage;
import app.subtitle.ListenerTask;
import passport.export.CallbackAdapter;
import mitanix.core.DimensionUtils;

public final class TemplateViewHolder extends BaseMessageViewHolder {
    public final AppCompatTextView nameText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView linkText;
    public final LinearLayoutCompat linkLayout;
    public final AppCompatTextView messageText;
    public final LinearLayoutCompat footerLayout;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final LinearLayoutCompat attachmentLayout;
    public final AppCompatTextView sizeText;
    public final LinearLayoutCompat attachmentContainer;
    public final DMXShapesImage imageView;
    public final AppCompatImageView avatarView;
    public final View separatorView;
    public final RelativeLayout threadLayout;
    public final ChatFragment listener;
    public final LinearLayoutCompat actionLayout;
    public final LinearLayoutCompat bottomLayout;
    public final ThemeConfig theme;
    /**
     * Set from the message's threadClosed flag on every bindAttachments call.
     */
    public boolean isOwn;
    public final View dividerView;
    public final CardView cardView;
    public final AppCompatImageView thumbnailView;
    /**
     * Static, so it is shared by every holder. OptionResetTask sets it to true before opening a
     * "url" option's link.
     */
    public static boolean sDebug;

    public TemplateViewHolder(View view, ChatFragment listener, ThemeConfig theme) {
        super(view);
        this.listener = listener;
        this.theme = theme;
        nameText = view.findViewById(R.id.txt_name);
        messageText = view.findViewById(R.id.txt_message);
        timeText = view.findViewById(R.id.txt_desc);
        linkLayout = view.findViewById(R.id.layout_link);
        linkText = view.findViewById(R.id.txt_link_desc);
        footerLayout = view.findViewById(R.id.layout_footer);
        titleText = view.findViewById(R.id.txt_title);
        subtitleText = view.findViewById(R.id.txt_subtitle);
        attachmentLayout = view.findViewById(R.id.layout_attachment);
        sizeText = view.findViewById(R.id.txt_size);
        attachmentContainer = view.findViewById(R.id.layout_file);
        imageView = view.findViewById(R.id.img_pic);
        Drawable mDrawable = view.getResources().getDrawable(R.drawable.msg_action_box_top);
        // The shape drawable is set once per holder here. Binding never changes it.
        imageView.setShapeDrawable(mDrawable);
        avatarView = view.findViewById(R.id.img_icon);
        separatorView = view.findViewById(R.id.view_separator);
        threadLayout = view.findViewById(R.id.layout_thread);
        actionLayout = view.findViewById(R.id.layout_action);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        dividerView = view.findViewById(R.id.view_divider);
        thumbnailView = view.findViewById(R.id.img_thumbnail);
        cardView = view.findViewById(R.id.card_view);
    }

    @Override
    public final void bind(ChatMessage msg,int session) {
        // A null or empty userName hides both the sender text and the time, and leaves their
        // styling untouched.
        if (msg.userName != null && !msg.userName.equals("")) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(msg.userName);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.marginSmall);
            messageText.setTextColor(theme.iconPaddingBottom);
            timeText.setVisibility(View.VISIBLE);
            // date is in seconds. For example, 1700000000 becomes 1700000000000 ms before SHORT
            // time formatting.
            timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(msg.date * 1000L)));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.marginMedium);
            timeText.setTextColor(theme.minHeight);
        } else {
            messageText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
        // Null insets leave the existing padding as it is. The same holds for pressedInsets below.
        if (theme.buttonInsets != null) {
            messageText.setPadding(theme.buttonInsets.x,theme.buttonInsets.y,theme.buttonInsets.width,theme.buttonInsets.height);
        }
        if (theme.pressedInsets != null) {
            timeText.setPadding(theme.pressedInsets.x,theme.pressedInsets.y,theme.pressedInsets.width,theme.pressedInsets.height);
        }
        BaseMessageViewHolder.bindTimestamp(msg, nameText,linkText,linkLayout,session,theme);
        BaseMessageViewHolder.applyAvatar(msg, this);
        // The cast requires the payload card to be an ActionCard. Passing null as the previous
        // card selects the single-card sizing path.
        ActionCard actionCard = (ActionCard) msg.payload.card;
        bindAttachments(msg, actionCard,null,this);
    }

    /**
     * current is the card to show. last is read only when viewHolder is a CarouselCardViewHolder,
     * and then only for the image height. viewHolder must be a CarouselCardViewHolder or a
     * TemplateViewHolder, or the casts throw ClassCastException. Whichever holder is passed, the
     * theme, listener and isOwn used are this holder's.
     */
    public final void bindAttachments(
            final ChatMessage msg,
            final ActionCard current,final ActionCard last, RecyclerView.ViewHolder viewHolder) {
        final AppCompatTextView v;
        // Each pair maps a carousel view to its counterpart here, so v through a name the same
        // role in both layouts.
        if (viewHolder instanceof CarouselCardViewHolder) {
            v = ((CarouselCardViewHolder) viewHolder).title;
        } else {
            v = ((TemplateViewHolder) viewHolder).titleText;
        }
        final AppCompatTextView v2;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v2 = ((CarouselCardViewHolder) viewHolder).subtitle;
        } else {
            v2 = ((TemplateViewHolder) viewHolder).subtitleText;
        }
        final AppCompatTextView v3;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v3 = ((CarouselCardViewHolder) viewHolder).caption;
        } else {
            v3 = ((TemplateViewHolder) viewHolder).sizeText;
        }
        final View v4;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v4 = ((CarouselCardViewHolder) viewHolder).footer;
        } else {
            v4 = ((TemplateViewHolder) viewHolder).attachmentLayout;
        }
        LinearLayoutCompat v5;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v5 = ((CarouselCardViewHolder) viewHolder).actionsLayout;
        } else {
            v5 = ((TemplateViewHolder) viewHolder).attachmentContainer;
        }
        DMXShapesImage v6;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v6 = ((CarouselCardViewHolder) viewHolder).avatarImage;
        } else {
            v6 = ((TemplateViewHolder) viewHolder).imageView;
        }
        final AppCompatImageView v7;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v7 = ((CarouselCardViewHolder) viewHolder).statusIcon;
        } else {
            v7 = ((TemplateViewHolder) viewHolder).avatarView;
        }
        final View v8;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v8 = ((CarouselCardViewHolder) viewHolder).divider;
        } else {
            v8 = ((TemplateViewHolder) viewHolder).separatorView;
        }
        final View v9;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v9 = ((CarouselCardViewHolder) viewHolder).bubbleLayout;
        } else {
            v9 = ((TemplateViewHolder) viewHolder).threadLayout;
        }
        final View v10;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v10 = ((CarouselCardViewHolder) viewHolder).replyLayout;
        } else {
            v10 = ((TemplateViewHolder) viewHolder).actionLayout;
        }
        final View v11;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v11 = ((CarouselCardViewHolder) viewHolder).header;
        } else {
            v11 = ((TemplateViewHolder) viewHolder).footerLayout;
        }
        final View v12;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v12 = ((CarouselCardViewHolder) viewHolder).reactionsLayout;
        } else {
            v12 = ((TemplateViewHolder) viewHolder).bottomLayout;
        }
        final View v13;
        if (viewHolder instanceof CarouselCardViewHolder) {
            v13 = ((CarouselCardViewHolder) viewHolder).spacer;
        } else {
            v13 = ((TemplateViewHolder) viewHolder).dividerView;
        }
        final View a;
        if (viewHolder instanceof CarouselCardViewHolder) {
            a = ((CarouselCardViewHolder) viewHolder).itemView;
        } else {
            a = ((TemplateViewHolder) viewHolder).itemView;
        }
        isOwn = msg.threadClosed;

        // Replaced on every bind, so the fragment keeps the callback of the most recently bound
        // holder.
        listener.threadStateCallback = new ListenerTask(this,23);

        v.setTextColor(theme.shadowOffsetX);
        v2.setTextColor(theme.shadowOffsetY);
        v3.setTextColor(theme.strokeInset);

        ((AppCompatTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.offsetLarge);
        ((AppCompatTextView) v2).setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.inset);
        ((AppCompatTextView) v3).setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.insetStart);

        // The header background must be a GradientDrawable. It gets a 1dp stroke in the hint
        // colour, and the spacer below uses the same colour.
        GradientDrawable bg = (GradientDrawable) v11.getBackground();
        bg.setStroke(a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_1),theme.colorHint);
        v11.setBackground(bg);

        v13.setBackgroundColor(theme.colorHint);

        // When the theme's surface colour equals the default action_background colour, colorError
        // is used instead. OptionResetTask applies the same rule when it restores the last button.
        boolean isDefaultActionButtonBackground = theme.colorSurface == ContextCompat.getColor(a.getContext(), R.color.action_background);

        GradientDrawable bottomBg = (GradientDrawable) v12.getBackground();
        bottomBg.setColor(isDefaultActionButtonBackground ? theme.colorError : theme.colorSurface);
        v12.setBackground(bottomBg);

        String title = current.title;
        if (title != null && title.length() > 0) {
            v.setVisibility(View.VISIBLE);
            ((AppCompatTextView) v).setText(current.title);
        } else {
            v.setVisibility(View.GONE);
        }

        String description = current.subtitle;
        if (description != null && description.length() > 0) {
            v2.setVisibility(View.VISIBLE);
            ((AppCompatTextView) v2).setText(description);
            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) v2.getLayoutParams();
            // The subtitle gets its top margin only when it is shown.
            layoutParams.setMargins(0,theme.thumbSize,0,0);
            v2.setLayoutParams(layoutParams);
        } else {
            v2.setVisibility(View.GONE);
        }

        // attachment of this card, looked up by its id in the message's attachments
        Attachment filesData = null;
        String tempAttachments = current.attachmentUuid;
        CallbackAdapter attachments = msg.structuredAttachments;
        // The loop keeps the first attachment whose uuid equals the card's attachmentUuid. If none
        // matches, filesData stays null and the card is laid out with no image. The target list
        // must hold Attachment objects.
        for (Attachment attach : (ArrayList<Attachment>) attachments.target) {
            if (attach.uuid.equals(tempAttachments)) {
                filesData = attach;
                break;
            }
        }

        final String url = current.url;
        // The footer and both click listeners exist only when the card has a non-empty url.
        // Otherwise the listeners are cleared, so a recycled row keeps none from an earlier card.
        if (url != null && url.length() > 0 ) {
            v4.setVisibility(View.VISIBLE);
            String urlText = current.urlText;
            if (urlText != null && urlText.length() > 0) {
                ((AppCompatTextView) v3).setText(urlText);
            } else {
                // With no urlText, only the URL's host is shown. A string that java.net.URL cannot
                // parse is shown whole instead.
                try {
                    URL temp = new URL(url);
                    ((AppCompatTextView) v3).setText(temp.getHost());

                } catch (MalformedURLException e) {
                    v3.setText(url);
                    e.printStackTrace();
                }
            }

            v10.setOnClickListener(new ClickHandler(this, v10, current,1));

            final Attachment finalFilesData = filesData;
            // GIF attachments get no image click listener, because their icon plays them instead.
            if (finalFilesData != null && !finalFilesData.contentType.equals("image/gif")) {
                v6.setOnClickListener(new ClickDispatcher(this,2, current));
            } else {
                v6.setOnClickListener(null);
            }

            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) v4.getLayoutParams();
            layoutParams.setMargins(0,theme.thumbInset,0,0);
            v4.setLayoutParams(layoutParams);
        } else {
            v4.setVisibility(View.GONE);

            v10.setOnClickListener(null);

            v6.setOnClickListener(null);
        }

        ArrayList<ActionItem> temp = current.items;
        // The drawable depends on two things. Buttons with no image give msg_action_box_top,
        // buttons with an image give msg_action, no buttons and no image give msg_action_box, and
        // no buttons with an image give msg_action_retry.
        if (temp != null && temp.size() > 0) {
            v10.setBackgroundResource(filesData == null ? R.drawable.msg_action_box_top : R.drawable.msg_action);
        } else {
            v10.setBackgroundResource(filesData == null ? R.drawable.msg_action_box : R.drawable.msg_action_retry);
        }

        LinearLayoutCompat.LayoutParams params4 = (LinearLayoutCompat.LayoutParams) v10.getLayoutParams();
        // mutate() gives this view its own drawable state, so the colour set below does not change
        // other views that use the same resource.
        bg = (GradientDrawable) v10.getBackground().mutate();
        ViewGroup.LayoutParams layoutParams3 = v10.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = v11.getLayoutParams();

        // The image area is shown only for a matched attachment with a non-empty dataUrl.
        if (filesData != null && filesData.dataUrl != null && filesData.dataUrl.length() > 0) {
            v9.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params2 = v9.getLayoutParams();
            // If the first imageSize entry is larger than the second, the height is dp_172,
            // otherwise action_image_height. For example, 800×600 takes dp_172 and 600×800 takes
            // action_image_height. Carousel cards with a previous card size their image from that
            // card's attachment instead.
            if (viewHolder instanceof CarouselCardViewHolder && last != null) {
                String tempAttachments1 = last.attachmentUuid;

                Attachment lastAttachment = null;
                for (Attachment attach : (ArrayList<Attachment>) attachments.target) {
                    if (attach.uuid.equals(tempAttachments1)) {
                        lastAttachment = attach;
                        break;
                    }
                }
                params2.height = lastAttachment.imageSize[0] > lastAttachment.imageSize[1] ? a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_172) : a.getContext().getResources().getDimensionPixelSize(R.dimen.action_image_height);
            } else {
                params2.height = filesData.imageSize[0] > filesData.imageSize[1] ? a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_172) : a.getContext().getResources().getDimensionPixelSize(R.dimen.action_image_height);
            }

            // This height is used again for the Glide override and for GifClickListener, so the
            // still picture and the animation share one box.
            int calcHeight = params2.height;
            v9.setLayoutParams(params2);

            ChatManager2.getInstance();
            if (!Glide.isSetup()) {
                Glide.get(a.getContext());
            }

            Context ctxt = a.getContext();
            RequestManager requestManager = Glide.with(ctxt);

            // The attachment URL is requested with "?jwt=" and the current session token appended,
            // the same form GifClickListener uses.
            String uriString = filesData.dataUrl + "?jwt=" + ChatManager2.getInstance().getJwt();
            BitmapRequestBuilder<String, android.graphics.Bitmap> temp2 = requestManager.load(uriString).asBitmap();
            // The image is decoded at the card's maximum width and the computed height, and
            // centerCrop fills that box. The placeholder shows until the load finishes.
            temp2.override(a.getContext().getResources().getDimensionPixelSize(R.dimen.action_card_max_width),calcHeight);

            temp2.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            temp2.placeholder(R.drawable.ic_placeholder);

            temp2.centerCrop();
            temp2.into(v6);

            bg.setColor(theme.colorError);

            // The width is the card's maximum width minus 1dp on each side. For example, 300px
            // with dp_1 at 2px gives 296px, which keeps the action block inside the header's 1dp
            // stroke.
            int width = a.getContext().getResources().getDimensionPixelSize(R.dimen.action_card_max_width) -
                    a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_1) * 2;
            layoutParams3.width = width;
            v10.setLayoutParams(layoutParams3);

            int width1 = a.getContext().getResources().getDimensionPixelSize(R.dimen.action_card_max_width);
            layoutParams2.width = width1;
            v11.setLayoutParams(layoutParams2);

            // The GIF icon and its overlay view are visible only for image/gif attachments.
            v8.setVisibility(filesData.contentType.equals("image/gif") ? View.VISIBLE : View.GONE);
            v7.setVisibility(filesData.contentType.equals("image/gif") ? View.VISIBLE : View.GONE);
            // The listener is set for every image, but a hidden icon receives no taps.
            v7.setOnClickListener(new GifClickListener(v7,v8,a,filesData,calcHeight,v6));

            // The top margin is 0 when an image sits above the actions, and 1dp in the branch
            // without an image.
            params4.setMargins(params4.leftMargin,0,params4.rightMargin,params4.bottomMargin);

        } else {

            // Without an image, cards with buttons still get the fixed widths, and cards without
            // buttons shrink to their content.
            if (temp != null && temp.size() > 0) {
                int width = a.getContext().getResources().getDimensionPixelSize(R.dimen.action_card_max_width) -
                        a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_1) * 2;
                layoutParams3.width = width;

                int width1 = a.getContext().getResources().getDimensionPixelSize(R.dimen.action_card_max_width);
                layoutParams2.width = width1;
            } else {
                layoutParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            v10.setLayoutParams(layoutParams3);
            v11.setLayoutParams(layoutParams2);

            params4.setMargins(params4.leftMargin,DimensionUtils.dpToPx(1),params4.rightMargin,params4.bottomMargin);

            bg.setColor(theme.colorBackground);
            v9.setVisibility(View.GONE);
        }
        v10.setBackground(bg);
        // Recycled rows still hold the buttons from their previous bind, so the container is
        // emptied before new buttons are added.
        v5.removeAllViews();

        if (temp != null && temp.size() > 0) {

            v12.setVisibility(View.VISIBLE);
            // Each option becomes a text view. A 1dp hint-coloured separator follows every button
            // except the last. dialogInsets must be non-null here.
            for (ActionItem item : temp) {

                View view2 = new View(v5.getContext());
                view2.setBackgroundColor(theme.colorHint);
                ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        a.getContext().getResources().getDimensionPixelSize(R.dimen.dp_1));

                view2.setLayoutParams(layoutParams1);

                AppCompatTextView textView = new AppCompatTextView(v5.getContext(),null);
                textView.setTextColor(theme.arrowSize);
                textView.setText(item.title);
                // 49 is TOP (48) | CENTER_HORIZONTAL (1).
                textView.setGravity(49);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.insetEnd);
                textView.setPadding(theme.dialogInsets.x,theme.dialogInsets.y,theme.dialogInsets.width,theme.dialogInsets.height);

                v12.setBackground(bottomBg);

                // The last button gets the bottom-rounded background, a variant chosen by holder
                // type. OptionResetTask recolours the same drawable after a tap.
                if (temp.indexOf(item) == temp.size() - 1) {
                    textView.setBackgroundResource(viewHolder instanceof CarouselCardViewHolder ? R.drawable.action_btn_last_bg_glide : R.drawable.btn_action_last_message);
                    GradientDrawable gd = (GradientDrawable) textView.getBackground();
                    textView.setBackground(gd);
                }

                // A tap on the button is handled by OptionClickListener, which then schedules
                // OptionResetTask.
                textView.setOnClickListener(new OptionClickListener(this, item, textView, msg, current, a));

                v5.addView(textView);

                if (temp.indexOf(item) != temp.size() - 1) {
                    v5.addView(view2);
                }
            }

            // With buttons present, the bottom block carries the bottom edge, so the action block
            // drops its bottom margin. Without buttons, the block is hidden and a 1dp bottom
            // margin is kept.
            params4.setMargins(params4.leftMargin,params4.topMargin,
                    params4.rightMargin,0);
        } else {

            params4.setMargins(params4.leftMargin,params4.topMargin,
                params4.rightMargin, DimensionUtils.dpToPx(1));

            v12.setVisibility(View.GONE);
        }

        // windowInsets is used without a null check, so the theme must always provide it.
        v10.setPadding(theme.windowInsets.x,theme.windowInsets.y,theme.windowInsets.width,theme.windowInsets.height);
    }
}
