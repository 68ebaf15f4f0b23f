/*
 * Runnable that applies one icon update on the chat fragment, chosen by action. Actions 0 and 1
 * both refresh the send button tint on imageView. Any other value replaces the image with the star
 * drawable tinted in the fragment's accent color, read when run executes. Both inputs are fixed at
 * construction, so running an instance again repeats the same update.
 */
package app.chat2;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitanix.dimelosdk.R;


public final class DeferredAction implements Runnable {

    public final int action;
    public final ChatFragment fragment;
    public final AppCompatImageView imageView;

    public DeferredAction(ChatFragment fragment, AppCompatImageView imageView, int action) {
        this.action = action;
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                this.fragment.updateSendButtonTint(imageView);
                return;
            }
            case 1: {
                this.fragment.updateSendButtonTint(imageView);
                return;
            }
            default: {
                ChatFragment fragment = this.fragment;
                fragment.getClass();
                AppCompatImageView icon = this.imageView;
                icon.setImageDrawable(ThemeConfig.tintDrawable(icon.getContext(), R.drawable.dmx_ic_star,
                        fragment.getStyleParams().colorAccent));
            }
        }
    }
}
