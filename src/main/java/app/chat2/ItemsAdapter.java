/*
 * Adapter for the cards inside one carousel message. It creates one card view per payload item
 * from the scene_support layout and forwards all binding to the TemplateViewHolder held by the
 * owning CarouselViewHolder.
 */
package app.chat2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.chat.ActionCard;
import app.chat.ChatMessage;

import com.mitanix.dimelosdk.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ItemsAdapter extends RecyclerView.Adapter {
    public final CarouselViewHolder holder;
    public final ArrayList items;
    public final ChatMessage conversation;

    public ItemsAdapter(CarouselViewHolder holder, ArrayList items, ChatMessage conversation) {
        this.holder = holder;
        this.items = items;
        this.conversation = conversation;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CarouselCardViewHolder messageViewHolder2 = (CarouselCardViewHolder) viewHolder;
        ArrayList theItems = this.items;
        ActionCard actionPack = (ActionCard) theItems.get(position);
        ActionCard actionPack1 = (ActionCard) theItems.get(0);
        TemplateViewHolder adapterListener = this.holder.callback;
        ChatMessage chatMessage = this.conversation;
        adapterListener.bindAttachments(chatMessage, actionPack, actionPack1, messageViewHolder2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarouselCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_support, parent, false));
    }
}
