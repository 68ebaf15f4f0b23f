/*
 * Methods exposed to page JavaScript, which run off the UI thread. close notifies dismissListener
 * and then dismisses; setTitle posts a UiRunnable only for a non-empty title that differs from the
 * current one.
 */
package app.chat2;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.tasks.UiRunnable;

public final class JsBridge {
    public final WebViewDialog dialog;

    public JsBridge(WebViewDialog chatDialog) {
        this.dialog = chatDialog;
    }

    @JavascriptInterface
    public final void close() {
        WebViewDialog chatDialog = this.dialog;
        chatDialog.dismissListener.onDismiss();
        chatDialog.dismiss();
    }

    @JavascriptInterface
    public final void setTitle(String str) {
        if (!TextUtils.isEmpty(str)) {
            WebViewDialog chatDialog = this.dialog;
            if (!str.equals(chatDialog.title)) {
                chatDialog.getActivity().runOnUiThread(new UiRunnable(this, 6, str));
            }
        }
    }
}
