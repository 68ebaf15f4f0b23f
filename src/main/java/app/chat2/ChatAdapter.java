/*
 * RecyclerView adapter for the chat conversation, which draws each message with a holder chosen
 * from its sender, payload, place in the list and location. getItemViewType computes a code,
 * onCreateViewHolder maps that code to a layout and holder, and onBindViewHolder fills the holder
 * and adjusts spacing, the bottom sheet and nested carousel scroll. The message list, fragment and
 * chat state are static and shared with classes that read the adapter's list directly. Carousel
 * scroll positions are saved in savedStates when a holder is recycled and restored on the next
 * bind of the same key.
 */
package app.chat2;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance, ChatClickListener and AdapterUpdateTask share one list.
     * Each constructor call replaces it.
     */
    public static ArrayList messages = new ArrayList();
    /**
     * The constructor overwrites this and chatState as well, so holders created afterwards receive
     * the latest fragment and state.
     */
    public static ChatFragment chatFragment;
    public static ChatConfig chatState;
    public final ThemeConfig theme;
    /**
     * Maps carousel keys to the saved layout-manager state of each inner list.
     */
    public final HashMap savedStates;
    /**
     * Run when the first row is bound while more than one message exists; may be null.
     */
    public final ChatRunnable firstItemRunnable;
    public com.bumptech.glide.BitmapRequestBuilder<String, android.graphics.Bitmap> adapterListener;

    public ChatAdapter(ChatFragment chatFragment, ChatConfig chatState, ThemeConfig theme, ArrayList data, ChatRunnable firstItemRunnable) {
        ChatAdapter.chatFragment = chatFragment;
        messages = data;
        this.firstItemRunnable = firstItemRunnable;
        ChatAdapter.chatState = chatState;
        this.theme = theme;
        savedStates = new HashMap();
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The type codes are: 0 for a user or unknown sender, 1 for agent text, 2 for system text,
        // 3 for the last selection message, 4 for a template, 5 for a carousel, 6 for a rich link,
        // 8 for a video-call selection, and 9 for a video-call selection that follows another one.
        // A message with a location adds 10.
        int type = 2;
        ChatMessage message = (ChatMessage) messages.get(position);
        String sender = message.sender;
        switch (sender) {
            case "system":
            case "agent": {
                // The index comes from indexOf, which finds the first element equal to the
                // message, and is compared with the last index, so only a final selection message
                // gets the picker type.
                int index = messages.indexOf(message);
                if (message.isSelect() && index == messages.size() - 1) {
                    type = 3;
                    break;
                }
                if (message.payload != null && ((String) message.payload.type).equals("template")) {
                    type = 4;
                    break;
                }
                if (message.payload != null && ((String) message.payload.type).equals("carousel")) {
                    type = 5;
                    break;
                }
                if (message.payload != null && ((String) message.payload.type).equals("rich_link")) {
                    type = 6;
                    break;
                }
                // System messages keep the initial type.
                if (message.sender.equals("system")) {
                    break;
                }
                type = 1;
                break;
            }
            case "user":
                // A user message gets type 9 only when both it and the message before it are
                // video-call selections; the first message has no predecessor and falls through to
                // 8 or 0.
                if (messages.indexOf(message) > 0 && messages.indexOf(message) < messages.size()) {
                    ChatMessage previous = (ChatMessage) messages.get(messages.indexOf(message) - 1);
                    if (previous.isVideoCallSelect() && message.isVideoCallSelect()) {
                        type = 9;
                        break;
                    }
                }
                if (message.isVideoCallSelect()) {
                    type = 8;
                    break;
                }
                // falls through
            default:
                type = 0;
                break;
        }
        // An agent template message with a location yields 4 + 10 = 14, which onCreateViewHolder
        // sends to its default branch.
        return message.hasLocation() ? type + 10 : type;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Saves the carousel's inner scroll position under its key so that the next bind of that
        // key can restore it.
        BaseMessageViewHolder base = (BaseMessageViewHolder) holder;
        if (base instanceof CarouselViewHolder) {
            CarouselViewHolder carousel = (CarouselViewHolder) base;
            savedStates.put(carousel.getKey(), carousel.itemsRecycler.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ThemeConfig theme = this.theme;
        BaseMessageViewHolder holder;
        // Codes without their own case, including every location code from 10 up, reach the
        // default branch and get a location holder with the form layout.
        switch (viewType) {
            case 0:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_user_message, parent, false);
                holder = new UserMessageViewHolder(chatFragment, chatState, theme, inflated);
                break;
            }
            case 1:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_user_message, parent, false);
                holder = new AgentMessageViewHolder(chatFragment, chatState, theme, inflated);
                break;
            }
            case 2:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_message, parent, false);
                holder = new SystemMessageViewHolder(chatFragment, chatState, theme, inflated);
                break;
            }
            case 3:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_message, parent, false);
                holder = new PickerViewHolder(inflated, chatFragment, theme);
                break;
            }
            case 4:
            // Template and rich-link messages share the template layout and holder.
            case 6:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_message, parent, false);
                holder = new TemplateViewHolder(inflated, chatFragment, theme);
                break;
            }
            // A carousel holder wraps a separately inflated template holder together with its own
            // carousel layout.
            case 5:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_message, parent, false);
                TemplateViewHolder template = new TemplateViewHolder(inflated, chatFragment, theme);
                View carousel = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_message, parent, false);
                holder = new CarouselViewHolder(carousel, theme, template);
                break;
            }
            case 8:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_video_message_orientation, parent, false);
                holder = new ReplyViewHolder(inflated, theme);
                break;
            }
            case 9:{
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_video_message, parent, false);
                holder = new ReplyViewHolder(inflated, theme);
                break;
            }
            default:{
                View inflated;
                inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_message, parent, false);
                holder = new LocationViewHolder(chatFragment, chatState, theme, inflated);
                break;
            }
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean last;
        BaseMessageViewHolder message = (BaseMessageViewHolder) holder;
        ChatMessage chatMessage = (ChatMessage) messages.get(position);
        ChatMessage previous = null;
        // bind runs first, and the padding and margin below are applied after it.
        message.bind(chatMessage, position);
        if (position != 0) {
            previous = (ChatMessage) messages.get(position - 1);
        }
        View itemView = message.itemView;
        // Top padding becomes fab_width where the sender side switches between user and non-user;
        // for example, a user row followed by an agent row gives the agent row that padding.
        // Video-call selection rows keep their current padding, and all other rows get
        // md_spacing_xnormal.
        if (previous != null && ((chatMessage.isUserSender() && !previous.isUserSender()) || (!chatMessage.isUserSender() && previous.isUserSender()))) {
            int left = itemView.getPaddingLeft();
            int right = itemView.getPaddingRight();
            int bottom = itemView.getPaddingBottom();
            int topPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.fab_width);
            itemView.setPadding(left, topPadding, right, bottom);
        } else if (chatMessage.isVideoCallSelect()) {
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
        } else {
            int left = itemView.getPaddingLeft();
            int right = itemView.getPaddingRight();
            int bottom = itemView.getPaddingBottom();
            int topPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.md_spacing_xnormal);
            itemView.setPadding(left, topPadding, right, bottom);
        }
        // Fires on every bind of position 0, not just once, as long as the list holds at least two
        // messages.
        if (position == 0 && messages.size() > 1 && firstItemRunnable != null) {
            firstItemRunnable.run();
        }
        // The bottom sheet is shown when the last row is not a selection message. A closed thread
        // on the last row hides it, and because that check runs second, it wins when both hold.
        if (position == messages.size() - 1 && !chatMessage.isSelect()) {
            chatFragment.setSheetHidden(false);
        }
        if (chatMessage.threadClosed && position == messages.size() - 1) {
            chatFragment.setSheetHidden(true);
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The last-row test uses the size of the session store's list, not the adapter's list.
        // Only that row gets the extra bottom margin, and all other margins are set to 0.
        last = position == chatState.session.store.messages.size() - 1;
        int bottomMargin = last ? itemView.getContext().getResources().getDimensionPixelSize(R.dimen.list_last_item_margin) : 0;
        params.setMargins(0, 0, 0, bottomMargin);
        itemView.setLayoutParams(params);
        if (message instanceof CarouselViewHolder) {
            CarouselViewHolder carousel = (CarouselViewHolder) message;
            Parcelable state = (Parcelable) savedStates.get(carousel.getKey());
            RecyclerView itemsRecycler = carousel.itemsRecycler;
            // With no saved state for the key, the inner carousel starts at item 0, so a reused
            // holder does not keep another carousel's scroll offset.
            if (state != null) {
                itemsRecycler.getLayoutManager().onRestoreInstanceState(state);
            } else {
                itemsRecycler.getLayoutManager().scrollToPosition(0);
            }
        }
    }
}
