/*
 * Forwards a dialog cancel to an owner chosen by kind; for kind 0 target must be a WebViewDialog
 * whose dismiss listener is told, and other kinds do nothing.
 */
package app.chat2;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
	public final int kind;
	public final Object target;
	
	public CancelListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// kind decides how target is interpreted.
		switch (kind) {
			case 0: {
				((WebViewDialog)target).dismissListener.onDismiss();
				break;
			}
		}
	}
}
