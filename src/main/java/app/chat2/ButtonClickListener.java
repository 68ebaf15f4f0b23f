package app.chat2;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.Dispatcher;
import app.chat.DraftStore;
import app.tasks.DelayedAction;
import q.f1_2;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Kind 0 expects a ChatFragment, 1 and 2 dialog types, 3 o.b_2. Others expect a Toolbar.
     */
    public final int kind;
    public final Object target;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ChatFragment fragment = (ChatFragment) target;
                // The blank check ignores line breaks and surrounding spaces, so whitespace-only
                // input sends no text. The text actually sent keeps them.
                String str = fragment.messageInput.getText().toString().replaceAll("\\r|\\n", "").trim();
                if (!str.equals("")) {
                    ChatManager2.getInstance();
                    String messageText = null;
                    try {
                        // UTF-8 is always supported, so the catch does not run in practice. If it
                        // did, null would be sent.
                        messageText = new String(fragment.messageInput.getText().toString().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                    // Cleared after the text is read and before the send.
                    fragment.messageInput.setText("");
                    fragment.markIdentityInitiated();
                    fragment.sdkSession.chatManager.createMessage(messageText, null, null, null, null, fragment.threadUuid, fragment.sendCallback, false);

                    ChatManager2.getInstance();
                    if (ChatManager2.threadEnabled) {
                        DraftStore draftStore = fragment.sdkSession.chatManager.state;
                        SharedPreferences.Editor editor = ((SharedPreferences) ((Dispatcher) draftStore.dispatcher).second).edit();
                        // The key is "local_draft_text" plus "create_new_thread" for a new thread,
                        // or plus the uuid, e.g. "local_draft_textabc". With no uuid it is plain
                        // "local_draft_text".
                        editor.remove( (fragment.isNewThread ? "create_new_thread" : fragment.threadUuid) != null ? "local_draft_text" + (fragment.isNewThread ? "create_new_thread" : fragment.threadUuid) : "local_draft_text");
                        editor.apply();
                    } else {
                        DraftStore draftStore = fragment.sdkSession.chatManager.state;
                        SharedPreferences.Editor editor = ((SharedPreferences) ((Dispatcher) draftStore.dispatcher).second).edit();
                        editor.remove("local_draft_text");
                        editor.apply();
                    }
                }
                // Attachments are handled apart from the text, and only the first pending one is
                // sent per click. shutdown lets the queued task finish, then frees the thread.
                if (!fragment.pendingAttachments.isEmpty()) {
                    Object file = fragment.pendingAttachments.get(0);
                    fragment.markIdentityInitiated();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new DelayedAction(4, this, file, false));
                    executor.shutdown();
                }
                break;
            case 1:
                com.google.android.material.datepicker.k_2 kVar = (com.google.android.material.datepicker.k_2) target;
                int state = kVar.E;
                // Toggles E between 1 and 2; any other value is left alone.
                if (state == 2) {
                    kVar.B(1);
                } else if (state == 1) {
                    kVar.B(2);
                }
                break;
            case 2:
                k.h_2 holder = (k.h_2) target;
                Message msg = null;
                // Sends the message tied to the clicked button if one is set. Message 1 is then
                // sent on E for every click.
                if (v == holder.i && holder.k != null) {
                    msg = Message.obtain(holder.k);
                } else if (v == holder.l && holder.n != null) {
                    msg = Message.obtain(holder.n);
                } else if (v == holder.o && holder.q != null) {
                    msg = Message.obtain(holder.q);
                }
                if (msg != null) {
                    msg.sendToTarget();
                }
                holder.E.obtainMessage(1, holder.b).sendToTarget();
                break;
            case 3:
                ((o.b_2) this.target).a();
                return;
            default:
                f1_2 menu = ((Toolbar) this.target).M;
                // Collapses only when the menu and its item both exist.
                p.n_2 menuItem = menu == null ? null : menu.b;
                if (menuItem != null) {
                    menuItem.collapseActionView();
                }
                break;
        }
    }
}
