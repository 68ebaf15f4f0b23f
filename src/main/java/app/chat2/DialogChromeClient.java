package app.chat2;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * One client serves two hosts, picked by mode. In mode 0 the target is cast to WebViewDialog, in mode
 * 1 to WebViewActivity. A mismatched pair throws ClassCastException on the first event.
 */
public final class DialogChromeClient extends WebChromeClient {
    // 0: chat dialog web view, 1: popup windows of the URL launcher activity
    public final int mode;
    public final Object target;

    public DialogChromeClient(Object chatDialog, int mode) {
        this.mode = mode;
        this.target = chatDialog;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        switch (this.mode) {
            default:
                return super.onCreateWindow(webView, z, z2, message);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        switch (this.mode) {
            default:
                super.onProgressChanged(webView, i);
                return;

            case 0:
                super.onProgressChanged(webView, i);

                WebViewDialog chatDialog = (WebViewDialog) this.target;
                chatDialog.progress = i;
                // Any progress event hides the offline spinner (8 is GONE). The horizontal bar
                // stays visible until progress reaches 100.
                chatDialog.progressBar.setVisibility(8);
                chatDialog.loadingBar.setProgress(i);
                chatDialog.loadingBar.setVisibility(i != 100 ? View.VISIBLE : View.GONE);
                chatDialog.updateNavButtons();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String str) {
        switch (this.mode) {
            default:
                super.onReceivedTitle(webView, str);
                return;

            case 0:
                super.onReceivedTitle(webView, str);
                // Empty or null titles are ignored, so the last non-empty title stays on screen.
                if (!TextUtils.isEmpty(str)) {
                    WebViewDialog chatDialog = (WebViewDialog) this.target;
                    chatDialog.title = str;
                    chatDialog.titleView.setText(str);
                }
        }
    }
}
