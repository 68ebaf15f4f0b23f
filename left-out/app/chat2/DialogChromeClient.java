// Left out of the build (README, "Left out"): DialogChromeClient's mode 1 as the first commit had it: url_launcher's
// popup-window client of its WebViewActivity.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class DialogChromeClient {
        // in onCreateWindow()'s switch (this.mode):
            case 1: {
                // Each new-window request gets a fresh WebView built from the activity view's
                // context. Returning true tells the WebView that the window was supplied.
                y9.h_2 popupClient = new y9.h_2(this);
                WebView popupWebView = new WebView(((WebViewActivity) this.target).c.getContext());
                popupWebView.setWebViewClient(popupClient);
                ((WebView.WebViewTransport) message.obj).setWebView(popupWebView);
                message.sendToTarget();
                return true;
            }

}
