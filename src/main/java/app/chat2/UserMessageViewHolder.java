/*
 * Shows a message the user sent in a chat row and wires its interactions. bind lets the
 * MediaViewHolder base fill the content, then picks listeners: a location message gets a touch
 * handler that opens a map, while other messages get a context menu on their text and, when recent
 * and remote deletion is enabled, on their media. It then styles the attachment card and the text
 * bubble from ThemeConfig and shows a loading, retry, time or status indicator depending on
 * whether the message failed or synced. The context menu highlights the row and hides the composer
 * until dismissal, and routes its choices back to this holder.
 */
package app.chat2;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.chat.ChatMessage;
import mitanix.core.DimensionUtils;
import app.dispatch.DispatchAdapter;

public final class UserMessageViewHolder extends MediaViewHolder implements View.OnTouchListener, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    /**
     * Handed, together with the current message, to the confirmation dialog opened from the
     * context menu.
     */
    public final DispatchAdapter deleteAction = new DispatchAdapter(this, 14);
    public final View timeView;
    public final AppCompatImageView retryIcon;
    public final AppCompatImageView statusIcon;
    public final ChatFragment chatScreen;
    public final ThemeConfig theme2;
    public final ChatConfig settings;

    public UserMessageViewHolder(ChatFragment chatScreen, ChatConfig settings, ThemeConfig theme, View view) {
        super(chatScreen, settings, theme, view);
        this.timeView = view.findViewById(R.id.fragment_chat_item_bubble_datetime_holder);
        this.statusIcon = (AppCompatImageView) view.findViewById(R.id.fragment_chat_item_bubble_error_image_status);
        this.retryIcon = (AppCompatImageView) view.findViewById(R.id.fragment_chat_item_bubble_error_image_retry);
        this.chatScreen = chatScreen;
        this.theme2 = theme;
        this.settings = settings;
        Drawable drawable = this.statusIcon.getDrawable();
        // mutate gives each icon its own drawable state, so the colour filter does not spread to
        // other views sharing the same resource.
        drawable.mutate();
        // Both icons are tinted with theme.shadowRadius in SRC_IN mode, which keeps each icon's
        // shape and replaces its colour.
        drawable.setColorFilter(theme.shadowRadius, PorterDuff.Mode.SRC_IN);
        Drawable drawable2 = this.retryIcon.getDrawable();
        drawable2.mutate();
        drawable2.setColorFilter(theme.shadowRadius, PorterDuff.Mode.SRC_IN);
    }

    public final void onDismiss(PopupMenu viewState) {
        // Clears the highlight that onCreateContextMenu painted on both side layouts.
        this.leftLayout.setBackgroundColor(0);
        this.rightLayout.setBackgroundColor(0);
        ChatFragment chatScreen = this.chatScreen;
        // The composer and the menu flag are restored only while the chat screen's sheet is not
        // hidden.
        if (!chatScreen.sheetHidden) {
            chatScreen.setComposerVisible(true);
            MessageMenuUtils.setDebugFlag(false);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Highlights the row while the menu is open; onDismiss clears it again.
        this.leftLayout.setBackgroundColor(this.theme2.colorText);
        this.rightLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.mitanix_theme_color_accent));
        this.chatScreen.setComposerVisible(false);
        MessageMenuUtils.setDebugFlag(true);
        // Deletion of a plain message needs a recent date and remote deletion enabled in the
        // session cache. A message with a payload is then always offered delete and never copy.
        // For example, an old text message gets only copy, and any attachment gets only delete.
        boolean canDelete = !this.message.hasPayload && DimensionUtils.isRecent(this.message.date) && this.settings.session.cache.remoteDeletionEnabled;
        boolean canCopy = true;
        if (canDelete || this.message.hasPayload) {
            canDelete = true;
        }
        if (this.message.hasPayload) {
            canCopy = false;
        }
        // Two separate MenuItemListener instances serve as dismiss and click listeners; both
        // forward to this holder.
        MessageMenuUtils.showMessageMenu(view, new MenuItemListener(this), new MenuItemListener(this), canDelete, canCopy, 5, this.message.flagged);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Only the edit item id opens the confirmation dialog; every other item falls through to
        // copying the message text.
        if (menuItem.getItemId() == R.id.menu_message_action_edit) {
            this.chatScreen.showConfirmDialog(this.deleteAction, this.message);
            return true;
        }
        MessageMenuUtils.copyText(this.chatScreen, this.messageText);
        return true;
    }

    /**
     * Every touch is consumed; lifting the finger opens the location as a geo: URI.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // With lat 48.85, lng 2.35 and address "Main St", the URI becomes
        // geo:0,0?q=48.85,2.35(Main%20St); the encoded address is the label shown on the map.
        Uri parse = Uri.parse("geo:0,0?q=" + this.message.location.lat + "," + this.message.location.lng + "(" + Uri.encode(this.message.location.address) + ")");
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        // Without this check, startActivity would throw ActivityNotFoundException on a device that
        // has no map handler.
        if (intent.resolveActivity(this.messageText.getContext().getPackageManager()) == null) {
            return true;
        }
        this.messageText.getContext().startActivity(intent);
        return true;
    }

    @Override
    public final void bind(ChatMessage chatMessage, int i) {
        super.bind(chatMessage, i);
        // Holders are recycled, so every listener is cleared before being set again; otherwise a
        // previous message's menus would stay attached.
        if (!chatMessage.hasLocation()) {
            this.messageText.setOnTouchListener((View.OnTouchListener) null);
            this.imageView.setOnCreateContextMenuListener((View.OnCreateContextMenuListener) null);
            this.attachmentList.setOnCreateContextMenuListener((View.OnCreateContextMenuListener) null);
            this.fallbackView.setOnCreateContextMenuListener((View.OnCreateContextMenuListener) null);
            this.messageText.setOnCreateContextMenuListener((View.OnCreateContextMenuListener) null);
            // Deleted messages get no text menu.
            if (!chatMessage.deleted) {
                this.messageText.setOnCreateContextMenuListener(this);
            }
            // Media menus follow the same rule as deletion: recent, not deleted, and remote
            // deletion enabled.
            if (DimensionUtils.isRecent(chatMessage.date) && !chatMessage.deleted && this.settings.session.cache.remoteDeletionEnabled) {
                this.imageView.setOnCreateContextMenuListener(this);
                this.attachmentList.setOnCreateContextMenuListener(this);
                this.fallbackView.setOnCreateContextMenuListener(this);
            }
        } else {
            // Overwrites the message's own text with the location's string, so the text view and
            // the empty-text check below use it.
            chatMessage.text = chatMessage.location.toString();
            this.messageText.setOnTouchListener(this);
        }
        if (chatMessage.hasPayload && !chatMessage.deleted) {
            CardView cardView = this.card;
            View view = this.container;
            ThemeConfig chatStyle = this.theme2;
            // A custom attachment texture gets equal margins around the image and square card
            // corners; the default texture gets a rounded background and corners of 20 dp, since
            // unit 1 in applyDimension is density-independent pixels.
            if (chatStyle.hoverIconState.textureId != R.drawable.dmx_bubble_user_attachment) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                View imageView = this.imageView;
                layoutParams.setMargins(imageView.getContext().getResources().getDimensionPixelSize(R.dimen.load_more_message_margin_left), this.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.load_more_message_margin_left), this.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.load_more_message_margin_left), this.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.load_more_message_margin_left));
                this.imageView.setLayoutParams(layoutParams);
                this.card.setRadius(0.0f);
            } else {
                view.setBackgroundResource(R.drawable.custom_message_rounded_corners);
                GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
                view.setBackground(gradientDrawable);
                cardView.setRadius(TypedValue.applyDimension(1, 20.0f, cardView.getResources().getDisplayMetrics()));
            }
            ThemeConfig style = this.theme2;
            // Replaces the container background chosen above with the attachment texture tinted by
            // checkedIconResId.
            view.setBackground(ThemeConfig.tintDrawable(this.itemView.getContext(), style.hoverIconState.textureId, style.checkedIconResId));
            if (this.theme2.checkedInsets != null) {
                Bounds checkedInsets = this.theme2.checkedInsets;
                // Bounds supplies left, top, right and bottom padding in that order, using width
                // and height as right and bottom.
                view.setPadding(checkedInsets.x, checkedInsets.y, checkedInsets.width, checkedInsets.height);
            }
        }
        // A row with empty text shows media, so its state appears as the loading spinner or retry
        // icon, and the time and status views stay hidden. Visibility 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (chatMessage.text.isEmpty()) {
            if (chatMessage.failed) {
                this.loadingView.setVisibility(8);
                this.retryIcon.setVisibility(0);
                AppCompatImageView retry = this.retryIcon;
                // The click handler receives the retry icon, the loading view and the message, so
                // a retry can swap the indicators back.
                retry.setOnClickListener(new ClickHandler(retry, this.loadingView, chatMessage, 0));
            } else {
                // The spinner stays visible until the message is synced with the server.
                this.loadingView.setVisibility(chatMessage.syncedWithServer ? 8 : 0);
                this.retryIcon.setVisibility(8);
            }
            this.timeView.setVisibility(8);
            this.statusIcon.setVisibility(8);
        } else {
            // Text rows show the status icon instead of the time view when sending failed.
            if (chatMessage.failed) {
                this.timeView.setVisibility(8);
                this.statusIcon.setVisibility(0);
                AppCompatImageView status = this.statusIcon;
                status.setOnClickListener(new ClickHandler(status, this.timeView, chatMessage, 0));
            } else {
                // The time view shows only while the message is not yet synced.
                this.timeView.setVisibility(chatMessage.syncedWithServer ? 8 : 0);
                this.statusIcon.setVisibility(8);
            }
            this.retryIcon.setVisibility(8);
            // plainBubble is 1 when the checked texture id equals this fixed resource id; that
            // case uses a chat_bubble_background shape filled with checkedIconTint, and any other
            // texture is tinted as a whole drawable.
            int plainBubble = this.theme2.checkedIconState.textureId != 2131231094 ? 0 : 1;
            Texture texture = this.theme2.checkedIconState;
            if (plainBubble != 0) {
                View bubbleView = this.bubble;
                bubbleView.setBackgroundResource(R.drawable.chat_bubble_background);
                // The cast holds only while chat_bubble_background is a shape drawable; any other
                // drawable type would throw ClassCastException.
                GradientDrawable bubbleBackground = (GradientDrawable) bubbleView.getBackground();
                bubbleBackground.setColor(this.theme2.checkedIconTint);
                bubbleView.setBackground(bubbleBackground);
            } else {
                View bubbleView = this.bubble;
                bubbleView.setBackground(ThemeConfig.tintDrawable(this.itemView.getContext(), texture.textureId, this.theme2.checkedIconTint));
            }
            if (this.theme2.focusedInsets != null) {
                Bounds focusedInsets = this.theme2.focusedInsets;
                View bubbleView = this.bubble;
                bubbleView.setPadding(focusedInsets.x, focusedInsets.y, focusedInsets.width, focusedInsets.height);
            }
            // Unit 0 is pixels, so paddingSmall is read as a pixel size; links share the text
            // colour.
            this.messageText.setTextSize(0, (float) this.theme2.paddingSmall);
            this.messageText.setTextColor(this.theme2.iconPaddingStart);
            this.messageText.setLinkTextColor(this.theme2.iconPaddingStart);
            // Deleted messages get status-text styling, and the bubble is tinted again with
            // colorAccent, overriding the background set above.
            if (chatMessage.deleted) {
                MessageMenuUtils.styleStatusText(this.messageText, this.chatScreen, this.theme2);
                View bubbleView = this.bubble;
                bubbleView.setBackground(ThemeConfig.tintDrawable(this.itemView.getContext(), texture.textureId, this.theme2.colorAccent));
            }
        }
    }
}
