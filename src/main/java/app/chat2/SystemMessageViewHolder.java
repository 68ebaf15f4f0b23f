/*
 * Binds a chat message into a bubble layout styled from ThemeConfig and supplies its long-press
 * menu. bind runs the parent binding first, then shows a short time. A message whose text equals
 * the cached welcome message is laid out centered and filling its container, without bubble
 * background, footer or time. Any other message is laid out start-aligned, wrapping its content
 * and themed. onCreateContextMenu highlights the row, hides the composer, sets the debug flag and
 * opens a menu. That menu's clicks and dismissal come back through MenuActionDelegate to
 * onMenuItemClick and onAction.
 */
package app.chat2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import app.chat.ChatMessage;

import java.text.DateFormat;

public final class SystemMessageViewHolder
        extends MediaViewHolder
        implements View.OnCreateContextMenuListener,
        MenuItem.OnMenuItemClickListener {

    public final ThemeConfig style;
    public final LinearLayoutCompat contentContainer;
    public final RelativeLayout bubbleLayout;
    public final AppCompatTextView timeText2;
    public final AppCompatImageView avatarView;
    public final CardView bubbleCard;
    public final LinearLayoutCompat backgroundContainer;


    public SystemMessageViewHolder(
            ChatFragment chatFragment,
            ChatConfig chatConfig,
            ThemeConfig chatTheme_t,
            View view) {
        super(chatFragment, chatConfig, chatTheme_t, view);
        this.style = chatTheme_t;
        this.contentContainer = view.findViewById(R.id.content_container);
        this.bubbleLayout = view.findViewById(R.id.img_layout);
        ((AppCompatTextView) view.findViewById(R.id.time_text)).setVisibility(8);
        this.timeText2 = view.findViewById(R.id.message_time);
        // message_time must sit in a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams before its margins are zeroed.
        ViewGroup.MarginLayoutParams layoutParams =
                (LinearLayout.LayoutParams) this.timeText2.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        this.timeText2.setLayoutParams(layoutParams);
        this.avatarView = view.findViewById(R.id.avatar_view);
        this.bubbleCard = view.findViewById(R.id.chat_card);
        this.backgroundContainer = view.findViewById(R.id.user_bubble_container);
    }

    /**
     * Reverses onCreateContextMenu by clearing the highlight. Unless the sheet is hidden, it
     * shows the composer again and clears the debug flag.
     */
    public final void onAction(PopupMenu uiState) {
        this.backgroundContainer.setBackgroundColor(0);
        ChatFragment chatFragment =
                this.chat;
        if (!chatFragment.sheetHidden) {
            chatFragment.setComposerVisible(true);
            MessageMenuUtils.setDebugFlag(false);
        }
    }

    @Override
    public final void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo contextMenuInfo) {
        this.backgroundContainer.setBackgroundColor(this.style.colorText);
        this.chat.setComposerVisible(false);
        MessageMenuUtils.setDebugFlag(true);

        // Two separate MenuActionDelegate instances serve as the click and dismiss callbacks, and
        // both route back to this holder.
        MessageMenuUtils.showMessageMenu(
                view, new MenuActionDelegate(this),
                new MenuActionDelegate(this),
                Boolean.FALSE,
                Boolean.TRUE,
                3,
                false);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {

        // The item with id menu_message_action_delete runs MessageMenuUtils.copyText on the
        // message text and consumes the click; any other item returns false.
        if (menuItem.getItemId() == R.id.menu_message_action_delete) {

            ChatFragment chatFragment =
                    this.chat;

            final AppCompatTextView appCompatTextView4 =
                    this.messageText;

            MessageMenuUtils.copyText(
                    chatFragment, appCompatTextView4);
            return true;
        }
        return false;
    }

    @Override
    public final void bind(ChatMessage chatMessage, int i) {
        super.bind(chatMessage, i);

        // chatMessage.date is in seconds and is scaled to milliseconds for Date, so 90 becomes
        // 90000. Style 3 is DateFormat.SHORT in the device locale.
        String timeForm =
                DateFormat.getTimeInstance(3)
                .format(new java.util.Date(1000L * chatMessage.date));

        this.timeText2.setText(timeForm);

        AppCompatTextView textView =
                this.timeText2;

        ThemeConfig theme = this.style;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so marginMedium is used as a raw pixel size.
        textView.setTextSize(0, theme.marginMedium);

        this.timeText2.setTextColor(theme.minHeight);

        Bounds bounds = theme.pressedInsets;
        // Padding is applied only when the theme defines pressedInsets; otherwise the view keeps
        // its current padding.
        if (bounds!= null) {
            this.timeText2.setPadding(
                    bounds.x, bounds.y,
                        bounds.width,
                            bounds.height);
        }

        ViewGroup.LayoutParams _params =
                this.contentContainer.getLayoutParams();
        ViewGroup.LayoutParams _params2 =
                this.bubble.getLayoutParams();

        // params and _params2 are the same object, so gravity and height set through either one
        // land on the bubble's params; the bubble must be in a LinearLayout for the cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _params2;
        // A message counts as the welcome message only when its text matches the cached text
        // exactly.
        boolean isSystemMessage =
                chatMessage.text.equals(
                        (String) this.controller.session.cache.welcomeMessage);
        View view = this.itemView;

        if (isSystemMessage) {
            // 17 is Gravity.CENTER and -1 is MATCH_PARENT, so the welcome message fills its
            // container and is centered.
            this.bubbleLayout.setGravity(17);
            this.bubble.setBackgroundResource(0);
            ((LinearLayout.LayoutParams) _params2).gravity = 17;
            params.height = -1;
            ((ViewGroup.LayoutParams) _params).height = -1;
            this.timeText2.setVisibility(8);

            this.footer.setVisibility(8);
            this.messageText.setGravity(17);
            this.messageText.setTextColor(style.iconPaddingTop);

        } else {
            // 8388611 is Gravity.START, -2 is WRAP_CONTENT, and 8388627 is START combined with
            // CENTER_VERTICAL.
            this.bubbleLayout.setGravity(8388611);
            ((LinearLayout.LayoutParams) _params2).gravity = 8388611;
            params.height = -2;
            ((ViewGroup.LayoutParams) _params).height = -2;

            this.timeText2.setVisibility(0);

            this.footer.setVisibility(0);
            this.messageText.setGravity(8388627);
            this.messageText.setTextColor(style.iconPaddingEnd);

            Texture textureRef =
                    this.style.pressedIconState;

            // With the plain white texture, the outgoing background is loaded and recolored in
            // place with pressedIconTint. Any other texture is tinted through
            // ThemeConfig.tintDrawable.
            if (textureRef.textureId == R.drawable.dml__white_background) {
                this.bubble.setBackgroundResource(R.drawable.dml__outgoing_mesage_background);
                GradientDrawable gradientDrawable =
                        (GradientDrawable)this.bubble.getBackground();
                ThemeConfig config = this.style;
                gradientDrawable.setColor(config.pressedIconTint);
                this.bubble.setBackground(gradientDrawable);
            } else {
                Drawable drawable =
                        ThemeConfig.tintDrawable(
                                view.getContext(),
                                textureRef.textureId,
                                this.style.pressedIconTint
                        );
                this.bubble.setBackground(drawable);
            }
        }

        // The changed params are set back so the views pick up the new gravity and height.
        this.bubble.setLayoutParams(_params2);
        this.contentContainer.setLayoutParams(_params);

        if (chatMessage.hasPayload) {
            final Texture textureRef =
                    this.style.focusedIconState;

            int textureIdentifier =
                    textureRef.textureId;

            CardView cardView = this.card;
            // Cards that use the incoming background get 20 dp corners: unit 1 is
            // COMPLEX_UNIT_DIP, so at density 3.0 this gives 60 px. Any other texture gets square
            // corners.
            if (textureIdentifier != R.drawable.dml__incoming_message_background) {
                cardView.setRadius(0.0f);
            } else {
                float f =
                        20.0F;
                int dimen = 1;

                cardView.setRadius(
                        TypedValue.applyDimension(
                            dimen, f,
                                cardView.getResources()
                                        .getDisplayMetrics()));

            }

            Context context = view.getContext();

            Drawable drawable =
                    ThemeConfig.tintDrawable(context,
                            textureRef.textureId,
                            this.style.focusedIconResId
                            );

            this.container.setBackground(drawable);
            Bounds bounds2 = this.style.tooltipInsets;
            if (bounds2!= null) {
                this.bubble.setPadding(
                        bounds2.x, bounds2.y,
                        bounds2.width,
                        bounds2.height);
            }
        }

        // iconInsets are applied after tooltipInsets, so when both exist the bubble ends up with
        // the iconInsets padding.
        Bounds iconBounds = this.style.iconInsets;
        if (iconBounds!= null) {
            this.bubble.setPadding(
                    iconBounds.x, iconBounds.y,
                        iconBounds.width,
                        iconBounds.height);
        }

        // The text size is again in raw pixels. Registering this holder as the context-menu
        // listener is what lets a long press on the text reach onCreateContextMenu.
        this.messageText.setTextSize(0,
                this.style.paddingLarge);
        this.messageText.setLinkTextColor(this.style.iconPaddingEnd);
        this.messageText.setOnCreateContextMenuListener(this);
        BaseMessageViewHolder.applyAvatar(chatMessage, this);
    }
}
