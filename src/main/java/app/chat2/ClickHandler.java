/*
 * Click listener with two behaviors chosen by kind. Kind 0 treats target as a view and asks the
 * user to confirm resending a message, handing the message to ResendConfirmListener. Any other
 * kind treats target as a TemplateViewHolder and opens the clicked ActionCard's link through
 * ChatFragment.openRichLink. That path is guarded by the static TemplateViewHolder.sDebug flag, so
 * further clicks are ignored while it is set.
 */
package app.chat2;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.chat.ActionCard;
import app.chat.ChatMessage;
import app.dispatch.DispatchAdapter;

import com.mitanix.dimelosdk.R;

import androidx.appcompat.app.AlertDialog;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final View view;
    public final Object data;

    public ClickHandler(Object target, View view, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                View anchorView = (View) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(anchorView.getContext());
                builder.setCancelable(false);
                builder.setMessage(anchorView.getContext().getResources().getString(R.string.resend_message));
                // On confirm, ResendConfirmListener shows view and hides target. The dialog cannot
                // be cancelled by tapping outside, and the negative button only closes it.
                builder.setPositiveButton(R.string.text_resend, new ResendConfirmListener(view, (ChatMessage) data, anchorView));
                builder.setNegativeButton(R.string.question_delete_common, null);
                builder.create().show();
                return;
            }
            default: {
                TemplateViewHolder actionHandler = (TemplateViewHolder) target;
                actionHandler.getClass();
                boolean enableClick = TemplateViewHolder.sDebug ? false : true;
                ((LinearLayoutCompat) view).setSoundEffectsEnabled(enableClick);
                if (TemplateViewHolder.sDebug) return;

                ActionCard actionPack = (ActionCard) data;
                actionPack.autoOpenWebView = false;
                DispatchAdapter callback = new DispatchAdapter(actionHandler, 13);
                ChatFragment listener = actionHandler.listener;
                listener.getClass();
                // Link target, height and URL are copied onto the fragment first, since
                // openRichLink is then given a DispatchAdapter of kind 13 wrapping the holder.
                listener.linkTarget = actionPack.target;
                listener.webViewHeight = actionPack.webViewHeight;
                listener.linkUrl = actionPack.url;
                TemplateViewHolder.sDebug = true;
                listener.openRichLink(callback);
            }
        }
    }
}
