/*
 * Base for chat message view holders, with two static binding helpers that subclasses call from
 * bind. applyAvatar picks the avatar image and its container card from the concrete holder type,
 * plus the item list and info layout for carousels. It loads the sender avatar through Glide with
 * the session JWT appended, then adjusts padding and card visibility to match. bindTimestamp shows
 * a date and time header above a message unless the previous entry in ChatAdapter.messages is at
 * most five minutes older. Both helpers read static state on ChatAdapter, so the adapter and its
 * fragment must be set up before any holder binds.
 */
package app.chat2;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.chat.ChatMessage;

import androidx.core.widget.TextViewCompat;

import com.mitanix.dimelosdk.R;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the same list object as ChatAdapter.messages at the moment this class initializes. It
     * sees later additions to that list but not a replacement of the field.
     */
    public static final ArrayList EMPTY_LIST;

    static {
        EMPTY_LIST = ChatAdapter.messages;
    }

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Any holder that is not a carousel, template, picker or system message holder is cast to
     * AgentMessageViewHolder. A new subclass passed here therefore throws ClassCastException until
     * it gets its own branch.
     */
    public static void applyAvatar(ChatMessage chatMessage, BaseMessageViewHolder holder) {
        ChatAdapter chatAdapter = (ChatAdapter) ChatAdapter.chatFragment.messageList.getAdapter();

        boolean isCarousel = holder instanceof CarouselViewHolder;
        boolean isMessageVH4 = holder instanceof TemplateViewHolder;

        View infoLayout = null;
        if (isCarousel) {
            infoLayout = ((CarouselViewHolder) holder).infoLayout;
        }

        View messageList = null;
        View cardView;
        AppCompatImageView avatarView;

        if (isCarousel) {
            messageList = (View) ((CarouselViewHolder) holder).itemsRecycler;
            cardView = (View) ((CarouselViewHolder) holder).cardView;
            avatarView = ((CarouselViewHolder) holder).avatarView;
        } else if (!isMessageVH4) {
            boolean isPicker = holder instanceof PickerViewHolder;
            boolean isMessageVH3 = holder instanceof SystemMessageViewHolder;

            if (isPicker) {
                cardView = (View) ((PickerViewHolder) holder).avatarCard;
                avatarView = ((PickerViewHolder) holder).avatar;
            } else if (isMessageVH3) {
                cardView = (View) ((SystemMessageViewHolder) holder).bubbleCard;
                avatarView = ((SystemMessageViewHolder) holder).avatarView;
            } else {
                cardView = (View) ((AgentMessageViewHolder) holder).cardView;
                avatarView = ((AgentMessageViewHolder) holder).avatarView;
            }
        } else {
            cardView = (View) ((TemplateViewHolder) holder).cardView;
            // For template holders the thumbnail view serves as the avatar target.
            avatarView = ((TemplateViewHolder) holder).thumbnailView;
        }

        chatAdapter.theme.getClass();

        // adapterListener on the shared adapter is used as a scratch slot for the pending request.
        // It is cleared on every call so a message without an avatar never reuses the previous
        // message's request.
        chatAdapter.adapterListener = null;
        if (chatMessage.avatar != null) {
            // Glide's global instance is created from the avatar's context if none exists yet.
            if (!Glide.isSetup()) {
                Glide.get(avatarView.getContext());
            }

            Context context = avatarView.getContext();
            RequestManager manager = Glide.with(context);

            String url = chatMessage.avatar.dataUrl;
            ChatManager2 sessionManager = ChatManager2.getInstance();
            String jwt = sessionManager.getJwt();
            // The avatar is fetched with the session JWT appended as a "jwt" query parameter.
            // SOURCE caching stores the original download on disk, and the override decodes it
            // center-cropped to a square of dmx_avatar_size pixels.
            String fullUrl = url + "?jwt=" + jwt;

            BitmapRequestBuilder<String, android.graphics.Bitmap> requestTask = manager.load(fullUrl).asBitmap();

            int avatarSize = avatarView.getContext().getResources().getDimensionPixelSize(R.dimen.dmx_avatar_size);
            requestTask.override(avatarSize, avatarSize);
            requestTask.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestTask.centerCrop();

            chatAdapter.adapterListener = requestTask;
        }

        if (chatAdapter.adapterListener != null) {
            // Carousels get a dmx_space_xxs top padding on their info layout when an avatar is
            // shown and zero when it is not; the other sides keep their current padding.
            if (infoLayout != null) {
                int left = infoLayout.getPaddingLeft();
                Context context = infoLayout.getContext();
                int top = context.getResources().getDimensionPixelSize(R.dimen.dmx_space_xxs);
                int right = infoLayout.getPaddingRight();
                int bottom = infoLayout.getPaddingBottom();
                infoLayout.setPadding(left, top, right, bottom);
            }

            chatAdapter.adapterListener.into(avatarView);

            if (messageList != null) {
                // With an avatar, the carousel item list is indented past it. For example, a 40 px
                // avatar and an 8 px dmx_space_s give a left padding of 40 + 16 = 56 px. Without
                // an avatar the indent falls back to a single dmx_space_s.
                int doubleSpace = messageList.getContext().getResources().getDimensionPixelSize(R.dimen.dmx_space_s) * 2;
                int avatarOffset = messageList.getContext().getResources().getDimensionPixelSize(R.dimen.dmx_avatar_size);
                messageList.setPadding(avatarOffset + doubleSpace, 0, 0, 0);
            }
        } else {
            if (infoLayout != null) {
                int left = infoLayout.getPaddingLeft();
                int right = infoLayout.getPaddingRight();
                int bottom = infoLayout.getPaddingBottom();
                infoLayout.setPadding(left, 0, right, bottom);
            }

            if (messageList != null) {
                int padding = messageList.getContext().getResources().getDimensionPixelSize(R.dimen.dmx_space_s);
                messageList.setPadding(padding, 0, 0, 0);
            }
        }

        ChatManager chatState = ChatAdapter.chatState.session;
        Object stateData = chatState.cache.welcomeMessage;
        String messageText = chatMessage.text;
        // The avatar card is hidden (8 is View.GONE) when the text equals the cached welcome
        // message or when the edited flag is false. It is shown (0 is View.VISIBLE) only
        // otherwise.
        if (messageText.equals(stateData) || !chatMessage.edited) {
            cardView.setVisibility(8);
        } else {
            cardView.setVisibility(0);
        }
    }

    /**
     * position indexes ChatAdapter.messages and must match the adapter position; message dates are
     * seconds since the epoch.
     */
    public static void bindTimestamp(ChatMessage message, AppCompatTextView statusText,
                                    AppCompatTextView timestampText, LinearLayoutCompat layoutCompat,
                                    int position, ThemeConfig style) {
        boolean shouldHideTimestamp;
        if (position != 0) {
            long numberOfSeconds = message.date.longValue();
            ArrayList messages = ChatAdapter.messages;
            ChatMessage lastMessage = (ChatMessage) messages.get(position - 1);
            long lastTime = lastMessage.date.longValue();
            long difference = numberOfSeconds - lastTime;
            // Consecutive messages within 300 seconds share the earlier header. A message at
            // 1,000,250 after one at 1,000,000 differs by 250 and hides all three views, while one
            // 301 seconds later shows them. Position 0 always shows the header.
            shouldHideTimestamp = difference <= 300l;
        } else {
            shouldHideTimestamp = false;
        }

        if (shouldHideTimestamp) {
            statusText.setVisibility(8);
            timestampText.setVisibility(8);
            layoutCompat.setVisibility(8);
            return;
        }

        // Seconds are scaled to milliseconds for Date.
        Date date = new Date(message.date.longValue() * 1000);

        style.getClass();
        int customStyle = R.style.Base_Widget_AppCompat_Toolbar;
        TextViewCompat.setTextAppearance(statusText, customStyle);

        String formattedDate;
        long timeMillis = date.getTime();

        // Today's messages show the localized "today" string. Dates in the current year use flags
        // 24 (FORMAT_SHOW_DATE with FORMAT_NO_YEAR), and older ones use 20 (FORMAT_SHOW_DATE with
        // FORMAT_SHOW_YEAR). Calendar field 1 is YEAR.
        if (DateUtils.isToday(timeMillis)) {
            formattedDate = statusText.getContext().getResources().getString(R.string.text_today);
        } else {
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTime(date);
            Calendar now = Calendar.getInstance();
            int messageYear = messageCalendar.get(1);
            int currentYear = now.get(1);

            if (messageYear == currentYear) {
                Context context = statusText.getContext();
                long time = date.getTime();
                int dateFlags = 24;
                formattedDate = DateUtils.formatDateTime(context, time, dateFlags);
            } else {
                Context context = statusText.getContext();
                long time = date.getTime();
                int dateFlags = 20;
                formattedDate = DateUtils.formatDateTime(context, time, dateFlags);
            }
        }

        // Style 3 is DateFormat.SHORT, giving hours and minutes in the default locale.
        String formattedTime = DateFormat.getTimeInstance(3).format(date);

        statusText.setText(formattedDate);
        timestampText.setText(formattedTime);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the ThemeConfig sizes are raw pixels. They are
        // set after setTextAppearance so they override that appearance's size and color.
        statusText.setTextSize(0, style.marginXLarge);
        statusText.setTextColor(style.maxLines);
        timestampText.setTextSize(0, style.marginLarge);
        timestampText.setTextColor(style.minTouchSize);

        statusText.setVisibility(0);
        timestampText.setVisibility(0);
        layoutCompat.setVisibility(0);
    }

    public abstract void bind(ChatMessage message, int position);
}
