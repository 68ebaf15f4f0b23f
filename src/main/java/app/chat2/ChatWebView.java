package app.chat2;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.WebView;

public final class ChatWebView extends WebView {
	
	public ChatWebView(Context context) {
		super(context);
	}
	
	/**
	 * Reporting itself as a text editor lets the input method attach to fields in the page.
	 */
	@Override
	public final boolean onCheckIsTextEditor() {
		return true;
	}
	
	// Always reports the view as focused to the base implementation.
	@Override
	public final void onFocusChanged(boolean b, int i, Rect rect) {
		super.onFocusChanged(true, i, rect);
	}
}
