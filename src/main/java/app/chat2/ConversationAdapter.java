package app.chat2;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mitanix.dimelosdk.utilities.DMXEllipsizeTextView;
import com.mitanix.dimelosdk.utilities.DMXMaxHeightLinearLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.chat.ConversationInfo;
import mitanix.core.DimensionUtils;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import app.gallery.TypefaceSpan;

/**
 * Lists conversations. Row 0 can be a company header instead of a conversation row.
 */
public final class ConversationAdapter extends RecyclerView.Adapter {

    public ArrayList messages;
    public ThreadListFragment listener;
    public Typeface titleTypeface;
    public Typeface boldTypeface;
    public TypefaceSpan boldSpan;
    public Typeface regularTypeface;
    public TypefaceSpan regularSpan;
    public ThemeConfig theme;
    public int maxHeight;

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    /**
     * Ids are positions, so an id changes when items shift.
     */
    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int position) {
        ConversationViewHolder conversationViewHolder = (ConversationViewHolder) viewHolderBase;
        DMXMaxHeightLinearLayout bubble = conversationViewHolder.bubbleLayout;
        AppCompatImageView avatarView = conversationViewHolder.avatarImage;
        // Set on every bind because holders are reused across rows.
        bubble.setMaxHeightPx(maxHeight);
        ConversationInfo conversation = (ConversationInfo) messages.get(position);
        String companyTitle = conversation.companyTitle;
        ThemeConfig chatStyle = theme;
        View containerView = conversationViewHolder.containerView;
        View bubbleLayout = conversationViewHolder.bubbleLayout;
        View dividerView = conversationViewHolder.dividerView;
        AppCompatTextView previewText = conversationViewHolder.previewText;
        AppCompatTextView nameText = conversationViewHolder.nameText;
        // The header layout is used only at position 0 and only when a company title or subtitle
        // exists. It hides the divider, shows the bubble and returns early, so none of the
        // conversation styling runs.
        if ((companyTitle != null || conversation.companySubtitle != null) && position == 0) {
            dividerView.setVisibility(8);
            bubbleLayout.setVisibility(0);
            containerView.setBackgroundColor(chatStyle.maxWidth);
            DMXEllipsizeTextView titleTextView = conversationViewHolder.titleText;
            if (titleTextView != null) {
                titleTextView.setTextColor(chatStyle.dividerHeight);
                // Typefaces and spans are built lazily once and shared across all rows.
                if (titleTypeface == null) {
                    titleTypeface = Typeface.create(nameText.getTypeface(), 1);
                }
                titleTextView.setTypeface(titleTypeface);
                titleTextView.setTextSize(0, (float) chatStyle.panelPadding);
                titleTextView.setText(conversation.companyTitle);
            }
            DMXEllipsizeTextView subtitleTextView = conversationViewHolder.subtitleText;
            if (subtitleTextView != null) {
                if (conversation.companySubtitle == null) {
                    subtitleTextView.setVisibility(8);
                }
                subtitleTextView.setTextColor(chatStyle.dividerInset);
                TextViewCompat.setTextAppearance(titleTextView, R.style.DEThemeConversation_Header_Title);
                subtitleTextView.setTextSize(0, (float) chatStyle.panelMargin);
                subtitleTextView.setText(conversation.companySubtitle);
                return;
            }
            return;
        }
        // Conversation row: show the divider, hide the header bubble.
        dividerView.setVisibility(0);
        bubbleLayout.setVisibility(8);
        View backgroundView = conversationViewHolder.backgroundView;
        backgroundView.setBackgroundColor(chatStyle.lineSpacing);
        previewText.setTextColor(chatStyle.buttonHeight);
        nameText.setTextColor(chatStyle.buttonMinWidth);
        AppCompatTextView timeText = conversationViewHolder.timeText;
        timeText.setTextColor(chatStyle.buttonPadding);
        AppCompatTextView unreadText = conversationViewHolder.unreadText;
        unreadText.setTextColor(chatStyle.letterSpacing);
        GradientDrawable drawable = (GradientDrawable) unreadText.getBackground();
        drawable.setColor(chatStyle.tintColors);
        unreadText.setBackground(drawable);
        unreadText.setTextSize(0, (float) chatStyle.gutterSmall);
        previewText.setTextSize(0, (float) chatStyle.rowHeight);
        nameText.setTextSize(0, (float) chatStyle.panelWidth);
        timeText.setTextSize(0, (float) chatStyle.panelHeight);
        String messageText = conversation.lastMessageText;
        // No last message clears the text, so a reused view never shows stale content.
        if (messageText == null || messageText.isEmpty()) {
            nameText.setText("");
        } else {
            int style = 0;
            // Messages not sent by "user" are shown plain, bold while unread; the user's own are
            // prefixed with a localized label.
            if (conversation.lastMessageSender == null || !conversation.lastMessageSender.equals("user")) {
                nameText.setText(conversation.lastMessageText);
                if (conversation.unreadCount > 0) {
                    style = 1;
                }
                nameText.setTypeface((Typeface) null, style);
            } else {
                if (boldTypeface == null) {
                    boldTypeface = Typeface.create(nameText.getTypeface(), 2);
                }
                if (regularTypeface == null) {
                    regularTypeface = Typeface.create(nameText.getTypeface(), 0);
                }
                if (boldSpan == null) {
                    boldSpan = new TypefaceSpan(boldTypeface);
                }
                if (regularSpan == null) {
                    regularSpan = new TypefaceSpan(regularTypeface);
                }
                String you = nameText.getContext().getResources().getString(2131886976);
                SpannableString spannableString = new SpannableString(you + " " + conversation.lastMessageText);
                // The first span covers the label. The second covers the space plus the text. For
                // example, label length 3 and text "hi" give ranges 0–3 and 3–6.
                spannableString.setSpan(boldSpan, 0, you.length(), 33);
                spannableString.setSpan(regularSpan, you.length(), you.length() + (" " + conversation.lastMessageText).length(), 33);
                nameText.setText(spannableString);
            }
        }
        String agentName = conversation.agentName;
        // The literal string "null" is treated the same as a missing agent name.
        if (agentName == null || agentName.isEmpty() || conversation.agentName.equals("null")) {
            previewText.setText(conversationViewHolder.itemView.getContext().getString(2131886975));
        } else {
            previewText.setText(conversation.agentName);
        }
        previewText.setTypeface((Typeface) null, conversation.unreadCount > 0 ? 1 : 0);
        // With no timestamp the old time text is left as it is.
        if (conversation.lastMessageAt != null) {
            // lastMessageAt is in seconds; multiplying by 1000 gives milliseconds, so 1700000000
            // becomes 1700000000000.
            long unixTime = conversation.lastMessageAt * 1000;
            String date = DateFormat.getTimeInstance(DateFormat.SHORT).format(Long.valueOf(unixTime));
            // Today shows only the time. Other days show a date, with a longer format when the
            // year differs from the current one.
            if (!DateUtils.isToday(unixTime)) {
                date = DateUtils.formatDateTime(timeText.getContext(), unixTime, 8);
                String dateAndTime = DateUtils.formatDateTime(timeText.getContext(), unixTime, 36);
                Calendar time = Calendar.getInstance();
                time.setTime(new Date(unixTime));
                Calendar now = Calendar.getInstance();
                if (time.get(1) != now.get(1)) {
                    date = dateAndTime;
                }
            }
            timeText.setText(date);
        }
        int unreadCount = conversation.unreadCount;
        // Counts over 99 are capped, so 150 shows "99+" and 7 shows "7".
        String countText = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
        unreadText.setText(countText);
        // The badge is hidden at zero unread.
        unreadText.setVisibility(conversation.unreadCount == 0 ? 8 : 0);
        DimensionUtils.setBadgeCount(unreadText, conversation.unreadCount);
        try {
            avatarView.setImageResource(R.drawable.ic_person_black_48dp);
        } catch (Resources.NotFoundException e) {
            avatarView.setImageResource(R.drawable.ic_person_black_48dp);
        }
        Drawable typeface = avatarView.getDrawable();
        // mutate() keeps the colour filter from leaking into other views that share this
        // drawable's state.
        typeface.mutate();
        if (Build.VERSION.SDK_INT >= 29) {
            typeface.setColorFilter(new BlendModeColorFilter(chatStyle.spacingLarge, BlendMode.SRC_IN));
        } else {
            typeface.setColorFilter(chatStyle.spacingLarge, PorterDuff.Mode.SRC_IN);
        }
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{16842919}, new ColorDrawable(chatStyle.spacingXLarge));
        // StateListDrawable uses the first matching state, so the wildcard entry must stay last.
        listDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
        containerView.setBackground(listDrawable);
        // The avatar is shown only for closed conversations with no unread messages.
        avatarView.setVisibility(conversation.unreadCount <= 0 && conversation.closed ? 0 : 8);
        // A new listener is attached on each bind so the click reports this row's current
        // position.
        conversationViewHolder.itemView.setOnClickListener(new MessageClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_conversation, viewGroup, false);
        ConversationViewHolder viewHolder = new ConversationViewHolder(view);
        viewHolder.nameText = (AppCompatTextView) view.findViewById(R.id.item_conversation_name);
        viewHolder.previewText = (AppCompatTextView) view.findViewById(R.id.item_conversation_preview);
        viewHolder.timeText = (AppCompatTextView) view.findViewById(R.id.item_conversation_time);
        viewHolder.unreadText = (AppCompatTextView) view.findViewById(R.id.item_conversation_unread_count);
        viewHolder.avatarImage = (AppCompatImageView) view.findViewById(R.id.item_conversation_avatar);
        viewHolder.backgroundView = view.findViewById(R.id.item_conversation_background);
        viewHolder.containerView = view.findViewById(R.id.item_conversation_cardview);
        viewHolder.titleText = (DMXEllipsizeTextView) view.findViewById(R.id.item_conversation_title_text);
        viewHolder.subtitleText = (DMXEllipsizeTextView) view.findViewById(R.id.item_conversation_subtitle_text);
        viewHolder.bubbleLayout = (DMXMaxHeightLinearLayout) view.findViewById(R.id.item_conversation_linear_text);
        viewHolder.dividerView = view.findViewById(R.id.item_conversation_divider);
        return viewHolder;
    }

    /**
     * Replaces the contents of the existing list in place and redraws everything.
     */
    public final void setItems(ArrayList items) {
        ArrayList current = messages;
        current.clear();
        current.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Every position is its own view type, so a holder is only reused for the same position.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }
}
