/*
 * Handles the back key for a WebViewDialog on key release only, so one press acts once: it steps
 * back in page history while possible, otherwise dismisses the dialog.
 */
package app.chat2;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
	public final WebViewDialog dialog;
	
	public BackKeyListener(WebViewDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			WebView view = dialog.webView;
			if (view.canGoBack()) {
				view.goBack();
				return true;
			} else {
				// Closing the dialog leaves the key event unconsumed.
				dialog.dismiss();
			}
		}
		return false;
	}
}
