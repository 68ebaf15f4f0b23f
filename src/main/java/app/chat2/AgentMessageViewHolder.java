/*
 * Binds a ChatMessage into a list row and runs its long-press menu. bind lets MediaViewHolder.bind
 * run first, then styles the sender header, media card, text bubble and padding from the
 * ThemeConfig. A long press on the message text reaches onCreateContextMenu, which highlights the
 * row, hides the composer and opens the message menu through MenuItemAdapter wrappers. Item clicks
 * come back through onMenuItemClick, and dismissal comes back through bindState, which undoes the
 * highlight.
 */
package app.chat2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import java.text.DateFormat;
import java.util.Date;

import app.chat.ChatMessage;
import mitanix.core.DimensionUtils;
import app.events.EventHandler;

public final class AgentMessageViewHolder extends MediaViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
    /**
     * One handler is created per holder and passed with every vote to chat.submitFeedback.
     */
    public final EventHandler eventHandler;
    public final AppCompatTextView titleView;
    public final AppCompatTextView timeView;
    public final AppCompatImageView avatarView;
    public final CardView cardView;
    public final ThemeConfig style;
    public final LinearLayoutCompat rootLayout;


    public AgentMessageViewHolder(ChatFragment chatFragment, ChatConfig appInfo, ThemeConfig chatStyle, View view) {
        super(chatFragment, appInfo, chatStyle, view);
        this.eventHandler = new EventHandler(5);
        this.titleView = (AppCompatTextView) view.findViewById(2131296337);
        this.timeView = (AppCompatTextView) view.findViewById(2131296615);
        this.avatarView = (AppCompatImageView) view.findViewById(2131296362);
        this.cardView = (CardView) view.findViewById(2131296363);
        this.style = chatStyle;

        LinearLayoutCompat linearLayoutCompat2 = (LinearLayoutCompat) view.findViewById(2131296698);
        this.rootLayout = linearLayoutCompat2;
    }

    /**
     * Reached from MenuItemAdapter.onDismiss. Color 0 has zero alpha, so the highlight set in
     * onCreateContextMenu is cleared. The composer and debug flag are restored only when
     * chat.sheetHidden is false; otherwise the composer stays as the menu left it.
     */
    public final void bindState(PopupMenu popupMenu) {
        this.rootLayout.setBackgroundColor(0);
        if (!this.chat.sheetHidden) {
            this.chat.setComposerVisible(true);
            MessageMenuUtils.setDebugFlag(false);
        }
    }

    @Override // android.view.View.OnCreateContextMenuListener
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The row stays in this color while the menu is open, and bindState resets it, so the two
        // calls must stay paired.
        int i = this.style.colorText;
        this.rootLayout.setBackgroundColor(i);
        this.chat.setComposerVisible(false);
        MessageMenuUtils.setDebugFlag(true);
        // Both adapters forward to this holder, so clicks land in onMenuItemClick and dismissal
        // lands in bindState. The message's flagged value is passed through to the menu.
        MessageMenuUtils.showMessageMenu(view, new MenuItemAdapter(this), new MenuItemAdapter(this),
                Boolean.FALSE, Boolean.TRUE, 3, this.message.flagged);
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Three item ids map to copying the message text, a THUMBS_UP vote and a THUMBS_DOWN vote.
        // Any other id returns false and leaves the click unconsumed.
        if (menuItem.getItemId() == 2131296475) {
            MessageMenuUtils.copyText(this.chat, this.messageText);
            return true;
        } else if (menuItem.getItemId() == 2131296653) {
            this.chat.submitFeedback(this.eventHandler, this.message, Vote.THUMBS_UP);
            return true;
        } else if (menuItem.getItemId() != 2131296524) {
            return false;
        } else {
            this.chat.submitFeedback(this.eventHandler, this.message, Vote.THUMBS_DOWN);
            return true;
        }
    }

    @Override
    public final void bind(ChatMessage chatMessage, int i) {
        super.bind(chatMessage, i);
        String str = chatMessage.userName;
        ThemeConfig chatStyle = this.style;
        AppCompatTextView appCompatTextView = this.timeView;
        AppCompatTextView appCompatTextView2 = this.titleView;
        // A null or empty userName gives both header views the same visibility value and skips
        // their text and styling. Otherwise the name is shown and the time is formatted from date,
        // which must then be non-null.
        if (str == null || str.equals("")) {
            appCompatTextView2.setVisibility(8);
            appCompatTextView.setVisibility(8);
        } else {
            appCompatTextView2.setVisibility(0);
            appCompatTextView2.setText(chatMessage.userName);
            appCompatTextView2.setTextSize(0, chatStyle.marginSmall);
            appCompatTextView2.setTextColor(chatStyle.iconPaddingBottom);
            appCompatTextView.setVisibility(0);
            // date is treated as seconds and converted to milliseconds for Date, so 1,700 becomes
            // 1,700,000.
            appCompatTextView.setText(DateFormat.getTimeInstance(3).format(new Date(chatMessage.date.longValue() * 1000)));
            appCompatTextView.setTextSize(0, chatStyle.marginMedium);
            appCompatTextView.setTextColor(chatStyle.minHeight);
        }
        // Insets are applied only when the theme supplies them, as left, top, right and bottom
        // from x, y, width and height. A null Bounds keeps the current padding.
        Bounds chatPadding = chatStyle.buttonInsets;
        if (chatPadding != null) {
            appCompatTextView2.setPadding(chatPadding.x, chatPadding.y, chatPadding.width, chatPadding.height);
        }
        Bounds chatPadding2 = chatStyle.pressedInsets;
        if (chatPadding2 != null) {
            appCompatTextView.setPadding(chatPadding2.x, chatPadding2.y, chatPadding2.width, chatPadding2.height);
        }
        if (chatMessage.hasPayload) {
            Texture texture = chatStyle.disabledIconState;
            // One texture id gives a 20 dp rounded card (40 px at density 2.0) filled with
            // uncheckedIconTint. Any other id puts equal margins from one dimension resource on
            // all four sides of imageView and squares the card with color 0. The cast requires
            // RelativeLayout params.
            if (texture.textureId == 2131231089) {
                this.card.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.card.getResources().getDisplayMetrics()));
                this.card.setCardBackgroundColor(chatStyle.uncheckedIconTint);
            } else {
                ViewGroup.MarginLayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                marginLayoutParams.setMargins(this.imageView.getContext().getResources().getDimensionPixelSize(2131166070), this.imageView.getContext().getResources().getDimensionPixelSize(2131166070), this.imageView.getContext().getResources().getDimensionPixelSize(2131166070), this.imageView.getContext().getResources().getDimensionPixelSize(2131166070));
                this.imageView.setLayoutParams(marginLayoutParams);
                this.card.setRadius(0.0f);
                this.card.setCardBackgroundColor(0);
            }
            Drawable tintDrawable = ThemeConfig.tintDrawable(this.itemView.getContext(), texture.textureId, chatStyle.disabledIconResId);
            this.container.setBackground(tintDrawable);
            Bounds chatPadding3 = chatStyle.dividerInsets;
            if (chatPadding3 != null) {
                this.container.setPadding(chatPadding3.x, chatPadding3.y, chatPadding3.width, chatPadding3.height);
            }
        }
        Texture texture2 = chatStyle.uncheckedIconState;
        // For one texture id the bubble takes a fixed drawable that must inflate to a
        // GradientDrawable, or the cast throws, and is then filled with uncheckedIconTint. Other
        // ids are tinted through ThemeConfig.tintDrawable.
        boolean rounded = texture2.textureId == 2131231090;
        if (rounded) {
            this.bubble.setBackgroundResource(2131231021);
            GradientDrawable gradientDrawable = (GradientDrawable) this.bubble.getBackground();
            gradientDrawable.setColor(chatStyle.uncheckedIconTint);
            this.bubble.setBackground(gradientDrawable);
        } else {
            this.bubble.setBackground(ThemeConfig.tintDrawable(this.itemView.getContext(), texture2.textureId, chatStyle.uncheckedIconTint));
        }
        // hoverInsets is read without a null check, so the theme must always provide it.
        Bounds chatPadding4 = chatStyle.hoverInsets;
        this.bubble.setPadding(chatPadding4.x, chatPadding4.y, chatPadding4.width, chatPadding4.height);

        this.messageText.setTextSize(0, chatStyle.paddingSmall);
        this.messageText.setTextColor(chatStyle.alphaDisabled);

        int linkColor = chatStyle.alphaDisabled;
        this.messageText.setLinkTextColor(linkColor);
        this.messageText.setOnCreateContextMenuListener(this);
        // The 4 dp top gap appears only when media and non-empty text share the row. text is read
        // only for payload messages.
        if (chatMessage.hasPayload && !chatMessage.text.isEmpty()) {
            this.flipper.setPadding(0, DimensionUtils.dpToPx(4), 0, 0);
        } else {
            this.flipper.setPadding(0, 0, 0, 0);
        }
        BaseMessageViewHolder.applyAvatar(chatMessage, this);
    }
}
