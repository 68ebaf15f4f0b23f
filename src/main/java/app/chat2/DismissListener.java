/*
 * Single callback that WebViewDialog and JsBridge call when the dialog closes.
 */
package app.chat2;

public interface DismissListener {
    void onDismiss();
}
