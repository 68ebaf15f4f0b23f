/*
 * Toolbar click handler for a WebViewDialog: kind 0 goes back and 1 goes forward, each only when
 * history allows. Any other kind notifies the dismiss listener before closing the dialog.
 */
package app.chat2;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {
	public final int kind;
	public final WebViewDialog dialog;
	
	public NavClickListener(WebViewDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0: {
				if (dialog.webView.canGoBack()) {
					dialog.webView.goBack();
				}
				break;
			}
			case 1: {
				if (dialog.webView.canGoForward()) {
					dialog.webView.goForward();
				}
				break;
			}
			default: {
				dialog.dismissListener.onDismiss();
				dialog.dismiss();
				break;
			}
		}
	}
}
