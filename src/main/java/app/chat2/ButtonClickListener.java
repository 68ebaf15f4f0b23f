/*
 * Handles clicks for two kinds of target, chosen by an integer kind. Kind 0 treats the target as a
 * ChatFragment and sends its composer text and first selected attachment. Text is sent only when
 * it is non-blank after line breaks are dropped, and the stored draft is then removed from the
 * dispatcher's SharedPreferences. The attachment task runs on a one-shot background executor. Kind
 * 3 finishes an action mode, and any other kind does nothing.
 */
package app.chat2;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.Dispatcher;
import app.chat.ChatState;
import app.tasks.DelayedAction;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick and so fixes which type target must be; a target of the wrong
     * type fails at the cast.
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
                // Used only for the blank check: input such as "\n  " counts as empty, but the
                // message sent below is built from the untrimmed text.
                String str = fragment.composerInput.getText().toString().replaceAll("\\r|\\n", "").trim();
                if (!str.equals("")) {
                    ChatManager2.getInstance();
                    String messageText = null;
                    try {
                        messageText = new String(fragment.composerInput.getText().toString().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                    fragment.composerInput.setText("");
                    fragment.updateIdentityContext();
                    fragment.chatConfig.session.createMessage(messageText, null, null, null, null, fragment.threadUuid, fragment.sendCallback, false);

                    ChatManager2.getInstance();
                    if (ChatManager2.threadEnabled) {
                        ChatState draftStore = fragment.chatConfig.session.state;
                        SharedPreferences.Editor editor = ((SharedPreferences) ((Dispatcher) draftStore.dispatcher).second).edit();
                        // With threads enabled the draft key gets a suffix: "create_new_thread"
                        // for a new thread, otherwise the thread UUID, e.g. "local_draft_text" +
                        // uuid. A null UUID falls back to the bare key.
                        editor.remove( (fragment.isNewThread ? "create_new_thread" : fragment.threadUuid) != null ? "local_draft_text" + (fragment.isNewThread ? "create_new_thread" : fragment.threadUuid) : "local_draft_text");
                        editor.apply();
                    } else {
                        ChatState draftStore = fragment.chatConfig.session.state;
                        SharedPreferences.Editor editor = ((SharedPreferences) ((Dispatcher) draftStore.dispatcher).second).edit();
                        editor.remove("local_draft_text");
                        editor.apply();
                    }
                }
                // Runs whether or not text was sent, and only the first attachment in the list is
                // handed to the task.
                if (!fragment.selectedAttachments.isEmpty()) {
                    Object file = fragment.selectedAttachments.get(0);
                    fragment.updateIdentityContext();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new DelayedAction(4, this, file, false));
                    executor.shutdown();
                }
                break;
            case 3:
                ((androidx.appcompat.view.ActionMode) this.target).finish();
                return;
        }
    }
}
