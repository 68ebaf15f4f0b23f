/*
 * Scroll listener for the chat message list that acts only for kind 0 with a ChatFragment owner.
 * While the list scrolls, it turns off stack-from-end once the first child sits below the list's
 * top padding, so the list lays out from the top again. When the scroll state changes, it re-tints
 * the attachment icon with the secondary colour if the footer is present, and it clears the
 * selected attachments.
 */
package app.chat2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;


// Anonymous scroll listeners.
public final class ChatScrollListener extends RecyclerView.OnScrollListener {
    
    public final int kind;
    public final Object owner;

    public ChatScrollListener (Object owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                // If the first child has moved below the top padding, clear the layout manager's flag.
                ChatFragment fragment = (ChatFragment) owner;
                fragment.chatAdapter.getClass();
                // Reads the adapter's static message list; when it has no messages, nothing
                // changes.
                if (ChatAdapter.messages.size() > 0) {
                    View firstView = fragment.layoutManager.getChildAt(0);
                    // Example: with a top padding of 16, a first child at y 40 triggers the
                    // change, and one at y 16 or less does not.
                    if (firstView != null && firstView.getY() > (float) fragment.messageList.getPaddingTop()) {
                        if (fragment.layoutManager.getStackFromEnd()) {
                            fragment.layoutManager.setStackFromEnd(false);
                        }
                    }
                    fragment.styleParams.getClass();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (this.kind) {
            case 0:
                ChatFragment chatFragment = (ChatFragment) owner;
                if (chatFragment.getView() != null) {
                    if (chatFragment.getView().findViewById(R.id.footerFragment) != null) {
                        ((AppCompatImageView) chatFragment.getView().findViewById(R.id.mitanixActionAttachment)).setImageDrawable(
                            ThemeConfig.tintDrawable(chatFragment.getActivity(), R.drawable.mitanix_ic_attach_file_24,
                                chatFragment.styleParams.colorSecondary));
                    }
                    // Runs on every state change while the view exists, even when the footer is
                    // absent.
                    chatFragment.clearSelectedAttachments();
                }
                chatFragment.layoutManager.findLastCompletelyVisibleItemPosition();
                chatFragment.styleParams.getClass();
                break;
            default:
                break;
        }
    }
}
