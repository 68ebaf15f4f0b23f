package app.tasks;

import app.chat.ActionCard;
import app.chat.ChatMessage;
import app.chat2.ChatFragment;
import app.chat2.PickerViewHolder;
import app.chat2.DismissListener;
import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXCollectionPicker;
import picker.PickerItem;

/**
 * Listener bound to a message; kind says what it does. 6: the rich-link web view opened by itself
 * for the message was closed, so the fragment forgets the dialog and the card does not open again.
 * 7: a choice of the picker message was tapped (message cells).
 */
public final class ItemClickListener implements DismissListener, DMXCollectionPicker.OnItemClickListener {
    public final Object target;
    public final int kind;
    public final ChatMessage message;

    public ItemClickListener(Object target, int kind, ChatMessage message) {
        this.target = target;
        this.kind = kind;
        this.message = message;
    }

    @Override
    public final void onDismiss() {
        ((ChatFragment) target).webViewDialog = null;
        ((ActionCard) message.payload.card).autoOpenWebView = false;
    }

    @Override
    public final void onClick(PickerItem item, int position) {
        // the chosen label is sent as the user's answer to the picker message (its value is the
        // chosen item's uuid), and the composer comes back
        ChatFragment fragment = ((PickerViewHolder) target).chat;
        fragment.updateIdentityContext();
        fragment.chatConfig.session.createMessage(item.label, item.value, message.uuid, null, null, fragment.threadUuid, fragment.sendCallback, false);
        fragment.setSheetHidden(false);
    }
}
