/*
 * Runnable that carries a delayed RecyclerView change notice for the chat list, picked by an
 * action code. Action 0 reports one inserted message and keeps the list at its end. Action 1
 * reports a removed range, and every other code reports a moved item. The owner is cast
 * differently for each action: to a ChatFragment for 0 and 1, and otherwise to an observer whose
 * target is the fragment. So the owner passed to the constructor has to match the action.
 */
package app.chat2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessage;

public final class AdapterUpdateTask implements Runnable
{
    public final int action;
    public final Object owner;
    /**
     * For action 1, secondPosition is the number of removed items rather than an index; for the
     * other actions it is an index.
     */
    public final int position;
    public final int secondPosition;
    
    public AdapterUpdateTask(final Object owner, final int position, final int secondPosition, final int action) {
        this.action = action;
        this.owner = owner;
        this.position = position;
        this.secondPosition = secondPosition;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            default: {
                final ChatFragment chatFragment = (ChatFragment) ((RecyclerAdapterObserver)this.owner).target;
                chatFragment.chatAdapter.notifyItemMoved(this.position, this.secondPosition);
                // After the move, the row at its new index is refreshed as a one-item change.
                chatFragment.chatAdapter.notifyItemRangeChanged(this.secondPosition, 1);
                break;
            }
            case 1: {
                final ChatFragment chatFragment = (ChatFragment)this.owner;
                chatFragment.chatAdapter.notifyItemRangeRemoved(this.position, this.secondPosition);
                break;
            }
            case 0: {
                final ChatFragment chatFragment = (ChatFragment)this.owner;
                chatFragment.chatAdapter.notifyItemRangeInserted(this.position, 1);
                // When the fragment reports that it is not visible, the list jumps to the last
                // message; with 12 messages it scrolls to index 11.
                if (!chatFragment.isFragmentVisible()) {
                    final RecyclerView messageList = chatFragment.messageList;
                    messageList.scrollToPosition(ChatAdapter.messages.size() - 1);
                    break;
                }
                if (this.secondPosition == ChatAdapter.messages.size() - 1) {
                    chatFragment.messageList.scrollToPosition(this.secondPosition);
                    // The same secondPosition indexes both the adapter's shared list and the
                    // session store's list, so this lookup relies on it being valid in both.
                    final ChatMessage chatMessage = (ChatMessage)chatFragment.chatConfig.session.store.messages.get(this.secondPosition);
                    if (chatMessage.hasPayload || chatMessage.hasLocation()) {
                        final View itemView = chatFragment.layoutManager.findViewByPosition(this.secondPosition);
                        int height;
                        if (itemView == null) {
                            height = 0;
                        }
                        else {
                            height = itemView.getHeight();
                        }
                        // Scrolls an extra half of the row height, for example 40 px for an 80 px
                        // row; a row not yet laid out gives height 0 and no extra scroll.
                        chatFragment.messageList.scrollBy(0, height / 2);
                    }
                }
                break;
            }
        }
    }
}
