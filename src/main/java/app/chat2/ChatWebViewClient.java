package app.chat2;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.internal.measurement.B1_2;

/**
 * Routes both error callbacks to one handler that logs the error and marks the host dialog's URL
 * as pending.
 */
public final class ChatWebViewClient extends WebViewClient {
    public final WebViewDialog host;

    public ChatWebViewClient(WebViewDialog host) {
        super();
        this.host = host;
    }

    /**
     * The request-based overload forwards main-frame errors to the older one so both platform
     * paths share a single handling; a failing subresource leaves the page as loaded.
     */
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        B1_2.a("Error", description + " errorCode: " + errorCode + " failingUrl: " + failingUrl);
        this.host.urlPending = true;
    }
}
