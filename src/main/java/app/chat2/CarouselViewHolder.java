/*
 * Binds a carousel chat message: a horizontally scrolling list of cards plus sender name, time,
 * date header and avatar. The constructor wires the list once with a horizontal layout manager and
 * a start-gravity snap helper. Each bind stores the message uuid as key, gives the list a fresh
 * ItemsAdapter over the payload items and styles the header from ThemeConfig. Card binding is
 * delegated through ItemsAdapter to the TemplateViewHolder passed in as callback. The shared
 * helpers in BaseMessageViewHolder finish the date header and the avatar.
 */
package app.chat2;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessage;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXCustomLinearLayoutManager;



import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CarouselViewHolder extends BaseMessageViewHolder {
    public final ThemeConfig config;
    /**
     * One pool per holder, reattached on every bind so card views can be reused after the adapter
     * is replaced.
     */
    public final RecyclerView.RecycledViewPool recycledPool;
    public final AppCompatTextView titleView;
    public final RecyclerView itemsRecycler;
    public final TemplateViewHolder callback;
    public final AppCompatTextView timeView;
    public final LinearLayoutCompat headerLayout;
    public final AppCompatImageView avatarView;
    public final CardView cardView;
    public final LinearLayoutCompat infoLayout;
    public final AppCompatTextView senderView;
    public final AppCompatTextView statusView;
    public String key;

    public CarouselViewHolder(View view, ThemeConfig chatStyle, TemplateViewHolder callback) {
        super(view);
        this.config = chatStyle;
        this.recycledPool = new RecyclerView.RecycledViewPool();
        this.titleView = (AppCompatTextView) view.findViewById(R.id.reply_link_title);
        this.timeView = (AppCompatTextView) view.findViewById(R.id.response_loading);
        this.headerLayout = (LinearLayoutCompat) view.findViewById(R.id.product_card_layout);
        this.avatarView = (AppCompatImageView) view.findViewById(R.id.carousel_avatar);
        this.cardView = (CardView) view.findViewById(R.id.carousel_card_view);
        this.infoLayout = (LinearLayoutCompat) view.findViewById(R.id.bubble_avatar_container);
        this.senderView = (AppCompatTextView) view.findViewById(R.id.product_card_sender);
        this.statusView = (AppCompatTextView) view.findViewById(R.id.response_messages_wrapper);
        this.callback = callback;
        this.itemsRecycler = (RecyclerView) view.findViewById(R.id.response_cancel_button);
        this.itemsRecycler.setHasFixedSize(false);
        view.getContext();
        DMXCustomLinearLayoutManager dMXCustomLinearLayoutManager = new DMXCustomLinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        // The custom layout manager is given the list it drives before it is attached to that
        // list.
        dMXCustomLinearLayoutManager.recyclerView = this.itemsRecycler;
        this.itemsRecycler.setLayoutManager(dMXCustomLinearLayoutManager);
        // With no item animator, rebinding cards shows no change animations.
        this.itemsRecycler.setItemAnimator(null);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        // setScrollMsPerInch sets how fast a snap scrolls. Snapping to padding makes the start
        // edge respect the left padding that applyAvatar sets on this list. A fraction of 1.0 caps
        // a fling at one list width.
        snapHelper.setScrollMsPerInch(100.0f);
        // Gravity.START
        snapHelper.setGravity(Gravity.START);
        snapHelper.setMaxFlingDistance(-1);
        snapHelper.setMaxFlingSizeFraction(1.0f);
        snapHelper.setSnapToPadding(true);
        snapHelper.attachToRecyclerView(this.itemsRecycler);
    }

    /** Key of the carousel's saved scroll state in ChatAdapter: the uuid of the bound message. */
    public final String getKey() {
        return key;
    }

    @Override
    public final void bind(ChatMessage chatMessage, int i) {
        key = chatMessage.uuid;
        ArrayList cardItems = (ArrayList) chatMessage.payload.items;
        // A new adapter is built on each bind, so the list's contents always come from the message
        // just bound.
        ItemsAdapter adapter = new ItemsAdapter(this, cardItems, chatMessage);
        RecyclerView recyclerView = this.itemsRecycler;
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(this.recycledPool);
        String userName = chatMessage.userName;
        ThemeConfig config = this.config;
        AppCompatTextView timeView = this.timeView;
        AppCompatTextView titleView = this.titleView;
        // A null or empty userName hides both the name and its time. Otherwise the time is the
        // message date in seconds scaled to milliseconds and formatted SHORT, and text sizes are
        // in pixels (unit 0).
        if (userName == null || userName.equals("")) {
            titleView.setVisibility(8);
            timeView.setVisibility(8);
        } else {
            titleView.setVisibility(0);
            titleView.setText(chatMessage.userName);
            titleView.setTextSize(0, config.marginSmall);
            titleView.setTextColor(config.iconPaddingBottom);
            timeView.setVisibility(0);
            timeView.setText(DateFormat.getTimeInstance(3).format(new Date(chatMessage.date.longValue() * 1000)));
            timeView.setTextSize(0, config.marginMedium);
            timeView.setTextColor(config.minHeight);
        }
        // Either Bounds may be null, in which case the layout's own padding stays.
        Bounds bounds = config.buttonInsets;
        if (bounds != null) {
            titleView.setPadding(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        Bounds bounds2 = config.pressedInsets;
        if (bounds2 != null) {
            timeView.setPadding(bounds2.x, bounds2.y, bounds2.width, bounds2.height);
        }
        AppCompatTextView statusView = this.statusView;
        AppCompatTextView senderView = this.senderView;
        LinearLayoutCompat layout = this.headerLayout;
        ChatMessage message = chatMessage;
        int index = i;
        // The date header uses senderView as the date text, statusView as the time text and
        // headerLayout as the row to hide. applyAvatar then also sets this list's left padding.
        bindTimestamp(message, senderView, statusView, layout, index, config);
        applyAvatar(chatMessage, this);
    }
}
