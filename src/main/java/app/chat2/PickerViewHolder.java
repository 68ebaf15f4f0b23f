/*
 * Renders a message whose payload card is an ActionCard as a set of selectable choices in a
 * DMXCollectionPicker. The constructor styles the picker once from the theme. bind turns each
 * ActionItem into a new, unselected PickerItem whose value is the item's uuid, sets the alignment,
 * attaches an ItemClickListener for the message and enables or disables the chat's text input
 * according to the card. It also styles the bubble, avatar and timestamp, and stores a
 * ListenerTask as the chat fragment's threadStateCallback, so the holder bound last owns that
 * callback.
 */
package app.chat2;

import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXCollectionPicker;

import java.util.ArrayList;

import picker.PickerItem;
import app.subtitle.ListenerTask;
import links.LinkClickHandler;
import app.gallery.HighlightLinkMovement;
import app.chat.ActionCard;
import app.chat.ActionItem;
import app.chat.ChatMessage;
import app.tasks.ItemClickListener;

public final class PickerViewHolder extends BaseMessageViewHolder {
    public final ChatFragment chat;
    public final ThemeConfig theme;
    public final DMXCollectionPicker picker;
    public final AppCompatTextView messageText;
    public final AppCompatTextView titleText;
    public final AppCompatTextView timeText;
    public final LinearLayoutCompat footer;
    public final View container;
    public final AppCompatImageView avatar;
    public final CardView avatarCard;

    public PickerViewHolder(View itemView, ChatFragment chat, ThemeConfig theme) {
        super(itemView);
        this.chat = chat;
        this.theme = theme;
        container = itemView.findViewById(R.id.layout_bubble);
        messageText = itemView.findViewById(R.id.message_text);

        itemView.findViewById(R.id.loading_view);


        titleText = itemView.findViewById(R.id.message_name);
        timeText = itemView.findViewById(R.id.subtitle);
        footer = itemView.findViewById(R.id.message_details);

        DMXCollectionPicker multimediaPicker = (DMXCollectionPicker) itemView.findViewById(R.id.multimedia_picker);
        picker = multimediaPicker;
        // Text size, colors, borders, margins and text paddings all come from theme fields.
        // contentInsets is read as left x, top y, right width and bottom height.
        multimediaPicker.setTextSize(theme.toolbarHeight);
        picker.setTextColor(theme.heightCompact);
        picker.setSelectedTextColor(theme.heightRegular);
        picker.setBorderWidth(theme.listItemHeight);
        picker.setBorderColor(theme.widthCompact);
        picker.setSelectedBorderColor(theme.widthRegular);
        picker.setLayoutBackgroundColorNormal(theme.gapSmall);
        picker.setLayoutBackgroundColorPressed(theme.gapLarge);
        picker.setItemHorizontalMargin(theme.listItemPadding);
        picker.setItemVerticalMargin(theme.listItemMargin);
        picker.setTextPaddingLeft(theme.contentInsets.x);
        picker.setTextPaddingRight(theme.contentInsets.width);
        picker.setTextPaddingTop(theme.contentInsets.y);
        picker.setTexPaddingBottom(theme.contentInsets.height);
        picker.setTextFont(null);
        avatar = itemView.findViewById(R.id.user_image);
        avatarCard = itemView.findViewById(R.id.card);
    }


    @Override
    public void bind(ChatMessage message, int position) {
        ArrayList<PickerItem> items = new ArrayList<>();
        // The cast assumes message.payload.card is an ActionCard; any other card type throws
        // ClassCastException.
        ArrayList<ActionItem> list = ((ActionCard)message.payload.card).items;
        for (ActionItem item : list) {
            String value = item.uuid;
            PickerItem pickerItem = new PickerItem();
            // Items are rebuilt on every bind and all start unselected, with the uuid as value and
            // the title as label.
            pickerItem.selected = false;
            pickerItem.value = value;
            pickerItem.label = item.title;
            items.add(pickerItem);
        }
        int gravity = ((ActionCard)message.payload.card).centerItems ? 1 : 5;
        picker.setGravity(gravity);
        picker.setItems(items);
        // The ChatRunnable is posted on the message list, so it runs 5 ms after this bind has
        // returned.
        chat.messageList.postDelayed(new ChatRunnable(chat, 2), 5L);
        picker.setOnItemClickListener(new ItemClickListener(this, 7, message));

        // The card's disableTextInput goes to setSheetHidden. LocationViewHolder.onAttached checks
        // sheetHidden before it shows the composer again.
        chat.setSheetHidden(((ActionCard)message.payload.card).disableTextInput);
        if (message.text.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            messageText.setText(message.text);
            HighlightLinkMovement h = new HighlightLinkMovement();
            h.urlHandler = new LinkClickHandler(11);
            messageText.setMovementMethod(h);
            Linkify.addLinks(messageText, 1);
        }
        bindTimestamp(message, titleText, timeText, footer, position, theme);
        // The circle-border texture gets a fixed background resource that is colored directly, so
        // that background must be a GradientDrawable. Other textures are tinted through
        // ThemeConfig.tintDrawable.
        if (theme.uncheckedIconState.textureId == R.drawable.border_chat_message_circle) {
            container.setBackgroundResource(2131231021);
            GradientDrawable drawable = (GradientDrawable) container.getBackground();
            drawable.setColor(theme.uncheckedIconTint);
            container.setBackground(drawable);
        } else {
            container.setBackground(ThemeConfig.tintDrawable(itemView.getContext(), theme.uncheckedIconState.textureId, theme.uncheckedIconTint));
        }

        BaseMessageViewHolder.applyAvatar(message, this);
        // When hoverInsets is null, the container keeps its current padding.
        Bounds padding = theme.hoverInsets;
        if (padding != null) {
            container.setPadding(padding.x, padding.y, padding.width, padding.height);
        }
        // Text size and color are set after the background, and the link color matches the text.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.paddingSmall);
        messageText.setTextColor(theme.alphaDisabled);
        messageText.setLinkTextColor(theme.alphaDisabled);
        // Overwrites any callback that an earlier picker holder installed.
        chat.threadStateCallback = new ListenerTask(this, 22);
    }
}
