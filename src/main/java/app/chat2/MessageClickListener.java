/*
 * Click listener tied to one adapter position; a click asks the adapter's listener to open the
 * thread there.
 */
package app.chat2;

import android.view.View;

public final class MessageClickListener implements View.OnClickListener {

    /**
     * Fixed at construction, so it does not follow later moves of the item.
     */
    public final int position;
    public final ConversationAdapter adapter;

    public MessageClickListener(ConversationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.listener.openThreadAt(position);
    }
}
