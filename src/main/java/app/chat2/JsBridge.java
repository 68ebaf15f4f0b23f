package app.chat2;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.tasks.UiRunnable;

public final class JsBridge {
    public final ChatDialog dialog;

    public JsBridge(ChatDialog chatDialog) {
        this.dialog = chatDialog;
    }

    /**
     * Called from page JavaScript through the "EMWebviewMessageHandler" bridge. The listener runs
     * before the dialog is dismissed.
     */
    @JavascriptInterface
    public final void close() {
        ChatDialog chatDialog = this.dialog;
        chatDialog.dismissListener.onDismiss();
        chatDialog.dismiss();
    }

    @JavascriptInterface
    public final void setTitle(String str) {
        if (!TextUtils.isEmpty(str)) {
            ChatDialog chatDialog = this.dialog;
            // Empty and unchanged titles are skipped. JavaScript interface calls arrive off the UI
            // thread, so the view update is posted to it.
            if (!chatDialog.title.equals(str)) {
                chatDialog.getActivity().runOnUiThread(new UiRunnable(this, 6, str));
            }
        }
    }
}
