/*
 * Click listener whose kind picks one of three actions: opening a message's location in a map app,
 * opening an attachment through a preview listener's chat, or opening a template card's rich link.
 * The rich-link branch copies the card's target, height and URL into the fragment before calling
 * openRichLink. A static flag on TemplateViewHolder blocks further link opens while it is true.
 */
package app.chat2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.chat.ActionCard;
import app.chat.Attachment;
import app.chat.ChatMessage;
import callbacks.PreviewLoadListener;
import passport.export.CallbackAdapter;

// Dispatches clicks to the matching owner method based on a kind cookie.
public final class ClickDispatcher
        implements View.OnClickListener {

    /**
     * Kind 0 expects a LocationViewHolder with a ChatMessage. Kind 1 expects PreviewLoadListener with an
     * Attachment. Others expect a TemplateViewHolder with an ActionCard.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ClickDispatcher(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                LocationViewHolder holder = (LocationViewHolder) owner;
                ChatMessage message = (ChatMessage) payload;
                // Builds a geo URI such as geo:48.85,2.35?q=Main%20St; the address is encoded so
                // that spaces and commas stay inside the query.
                Uri loc = Uri.parse("geo:" + message.location.lat + "," + message.location.lng + "?q=" + Uri.encode(message.location.address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, loc);
                View mapView = holder.mapImage;
                // The intent starts only when some activity can handle it, so a device without a
                // map app ignores the click instead of throwing.
                if (mapIntent.resolveActivity(mapView.getContext().getPackageManager()) != null) {
                    mapView.getContext().startActivity(mapIntent);
                }
                break;
            case 1:
                ((PreviewLoadListener) owner).holder.chat.openAttachment((Attachment) payload);
                return;
            default:
                TemplateViewHolder holderMsg = (TemplateViewHolder) owner;
                if (!TemplateViewHolder.sDebug) {
                    ActionCard card = (ActionCard) payload;
                    card.autoOpenWebView = false;
                    CallbackAdapter callback = new CallbackAdapter(holderMsg, 11);
                    ChatFragment chatFragment = holderMsg.listener;
                    chatFragment.linkTarget = card.target;
                    chatFragment.webViewHeight = card.webViewHeight;
                    chatFragment.linkUrl = card.url;
                    // Set before openRichLink, so later clicks are ignored while the flag stays
                    // true.
                    TemplateViewHolder.sDebug = true;
                    chatFragment.openRichLink(callback);
                }
                return;
        }
    }
}
