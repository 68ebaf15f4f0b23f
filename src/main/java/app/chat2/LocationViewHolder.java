/*
 * Renders a chat message that shares a location. bind fills the bubble with an underlined link to
 * a map search, built from the address or, when there is none, from latitude and longitude; it
 * also sets the failed-send and deleted states. A long press on the text or the map image builds a
 * context menu in onCreateContextMenu, which highlights the bubble, hides the composer and
 * detaches link and map clicks; onAttached resets those changes. Choosing the edit item passes the
 * message and contextAction to the chat fragment's confirm dialog. bind sets message, placeName
 * and place, and the later callbacks read them, so bind must run first.
 */
package app.chat2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;

import app.chat.ChatMessage;
import media.queue.ContentHolder;
import mitanix.core.DimensionUtils;

public final class LocationViewHolder extends BaseMessageViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
    public final ChatFragment chat;
    public final ThemeConfig theme;
    public final ChatConfig controller;
    public final View bubble;
    public final LinearLayoutCompat bubbleLayout;
    public final AppCompatTextView messageText;
    public final AppCompatImageView mapImage;
    public final View spacer;
    public final AppCompatTextView label;
    public final AppCompatTextView subtitle;
    public final LinearLayoutCompat footer;
    public final AppCompatImageView notSent;
    public String placeName;
    public String place;
    public ChatMessage message;
    /**
     * Passed together with the current message to the chat fragment's confirm dialog when the edit
     * menu item is chosen.
     */
    public final ContentHolder contextAction = new ContentHolder(this, 10);

    public LocationViewHolder(ChatFragment chat, ChatConfig controller, ThemeConfig theme, View itemView) {
        super(itemView);
        bubble = itemView.findViewById(R.id.layout_bubble);
        bubbleLayout = itemView.findViewById(R.id.bubble);
        messageText = itemView.findViewById(R.id.message_text);
        mapImage = itemView.findViewById(R.id.map_image);
        spacer = itemView.findViewById(R.id.spacer);
        label = itemView.findViewById(R.id.message_name);
        subtitle = itemView.findViewById(R.id.subtitle);
        footer = itemView.findViewById(R.id.message_details);
        notSent = itemView.findViewById(R.id.msg_not_sent_button);
        Drawable drawable = notSent.getDrawable();
        // mutate gives this view its own drawable state, so the color filter below does not tint
        // other views that share the same icon resource.
        drawable.mutate();

        this.theme = theme;
        this.controller = controller;

        drawable.setColorFilter(theme.colorText, PorterDuff.Mode.SRC_IN);

        this.chat = chat;
    }


    /**
     * Undoes the context-menu state: it makes the bubble background transparent, makes links
     * clickable again and installs a new click handler on the map image.
     */
    public void onAttached(PopupMenu item) {
        bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // The composer is shown again only when the sheet is not hidden. PickerViewHolder passes a
        // card's disableTextInput to setSheetHidden.
        if(!chat.sheetHidden) {
            chat.setComposerVisible(true);
            MessageMenuUtils.setDebugFlag(false);
        }
        ClickHandler2 mapAction = new ClickHandler2(this, 0);
        mapImage.setOnClickListener(mapAction);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // While the menu is open, the bubble takes the theme text color. Removing the movement
        // method and the map click listener stops taps from opening links or the map until
        // onAttached puts them back.
        bubbleLayout.setBackgroundColor(theme.colorText);
        chat.setComposerVisible(false);
        messageText.setMovementMethod(null);
        mapImage.setOnClickListener(null);
        MessageMenuUtils.setDebugFlag(true);
        // message.flagged is read from the message stored by bind, so bind must have run before
        // any long press.
        MessageMenuUtils.showMessageMenu(view, new CreateMenuListener(this), new CreateMenuListener(this), true, false, 5, message.flagged);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the edit item is handled here. Returning false for any other item leaves it to
        // other menu handlers.
        if (menuItem.getItemId() == R.id.menu_message_action_edit) {
            ChatMessage message2 = message;
            chat.showConfirmDialog(contextAction, message2);
            return true;
        }
        return false;
    }


    @Override
    public void bind(ChatMessage elem, int i) {
        bindTimestamp(elem, label, subtitle, footer, i, theme);

        this.message = elem;

        // The local placeName is the raw address and shadows the field. Example: address "Main St
        // 1" gives placeName "Main St 1" and place "Main%20St%201". A null address with lat 48.8
        // and lng 2.3 gives the fixed fallback label and place "48.8,2.3".
        String placeName = elem.location.address;
        this.placeName = placeName != null ? placeName : "Google Maps";
        String encodedPlace = placeName != null ? Uri.encode(placeName) : null;
        this.place = encodedPlace != null ? encodedPlace : elem.location.lat + "," + elem.location.lng;

        // A failed send shows the not-sent icon with a ClickHandler bound to this message.
        // Otherwise the icon is removed from the layout.
        if (elem.failed) {
            notSent.setVisibility(View.VISIBLE);
            notSent.setOnClickListener(new ClickHandler(notSent, null, elem, 0));
        } else {
            notSent.setVisibility(View.GONE);
        }
        if (!elem.deleted) {
            ChatManager2.getInstance().getClass();
            bubble.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
            // place is already URI-encoded, and both values are HTML-escaped before they go into
            // the anchor, so quotes or angle brackets in an address stay as text and do not become
            // markup.
            String text = "<a href='https://www.google.com/maps/search/?api=1&query=" + TextUtils.htmlEncode(this.place) + "'><u>" + TextUtils.htmlEncode(this.placeName) + "</u></a>";
            Spanned result;
            // The flags overload of Html.fromHtml exists only from API 24. Older devices use the
            // single-argument form, which behaves like legacy mode.
            if (Build.VERSION.SDK_INT >= 24)
                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            else
                result = Html.fromHtml(text);
            Bounds paddingFocused;
            ThemeConfig theme2 = theme;
            // The incoming-selected texture is swapped for its flipped shape and colored directly,
            // so that resource's background must be a GradientDrawable. Any other texture is
            // tinted through ThemeConfig.tintDrawable.
            if (theme2.checkedIconState.textureId == R.drawable.shape_chat_incoming_selected) {
                bubble.setBackgroundResource(R.drawable.shape_chat_incoming_flipped);
                GradientDrawable drawable = (GradientDrawable) bubble.getBackground();
                drawable.setColor(theme2.checkedIconTint);
                bubble.setBackground(drawable);
            } else {
                bubble.setBackground(ThemeConfig.tintDrawable(itemView.getContext(), theme2.checkedIconState.textureId, theme2.checkedIconTint));
            }
            // Bounds is read as left x, top y, right width and bottom height. When there are no
            // focused insets, the existing padding stays.
            if ((paddingFocused = theme2.focusedInsets) != null) {
                bubble.setPadding(paddingFocused.x, paddingFocused.y, paddingFocused.width, paddingFocused.height);
            }
            // Auto-linking is turned off, so the built anchor is the only link, and
            // LinkMovementMethod makes it respond to taps.
            messageText.setAutoLinkMask(0);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme2.paddingSmall);
            messageText.setTextColor(theme2.iconPaddingStart);
            messageText.setLinkTextColor(theme2.iconPaddingStart);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setOnCreateContextMenuListener(this::onCreateContextMenu);
            messageText.setText(result);
        } else {
            // A deleted message keeps its bubble but shows styled status text, loses the text
            // context menu and gets the accent-tinted background.
            bubble.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
            ThemeConfig theme3 = theme;
            MessageMenuUtils.styleStatusText(messageText, chat, theme3);
            messageText.setOnCreateContextMenuListener(null);
            bubble.setBackground(ThemeConfig.tintDrawable(itemView.getContext(), theme3.checkedIconState.textureId, theme3.colorAccent));
        }
        // Map taps go to a ClickDispatcher for this message. It replaces any listener left by an
        // earlier bind or by onAttached.
        ClickDispatcher mapAction = new ClickDispatcher(this, 0, elem);
        mapImage.setOnClickListener(mapAction);
        // A long press on the map is offered only for a recent, undeleted message when the session
        // cache allows remote deletion. Otherwise the listener is cleared, because the holder may
        // be reused.
        if (DimensionUtils.isRecent(elem.date) && !elem.deleted && controller.session.cache.remoteDeletionEnabled) {
            mapImage.setOnCreateContextMenuListener(this::onCreateContextMenu);
        } else {
            mapImage.setOnCreateContextMenuListener(null);
        }
    }
}
