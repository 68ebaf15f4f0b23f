package app.chat2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.mitanix.dimelosdk.R;

import app.chat.ActionCard;
import app.chat.ActionItem;
import app.dispatch.DispatchAdapter;

/**
 * Runs 400 ms after a card button was tapped (OptionClickListener): gives the button its normal
 * colours back, then performs its action. A "reply" button sends its title as the user's answer
 * to the card; a "url" button opens its link as the card's own link does.
 */
public final class OptionResetTask implements Runnable {
    public final TemplateViewHolder host;
    public final AppCompatTextView label;
    public final ActionCard card;
    public final ActionItem option;
    public final View root;
    public final int kind;

    public OptionResetTask(TemplateViewHolder host, AppCompatTextView label, ActionCard card, ActionItem option, View root, int kind) {
        this.host = host;
        this.label = label;
        this.card = card;
        this.option = option;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public void run() {
        ThemeConfig theme = host.theme;
        label.setTextColor(theme.arrowSize);
        // the same colours bindAttachments gave the buttons
        if (card.items.indexOf(option) == card.items.size() - 1) {
            boolean defaultBackground = theme.colorSurface == ContextCompat.getColor(root.getContext(), R.color.action_background);
            GradientDrawable background = (GradientDrawable) label.getBackground();
            background.setColor(defaultBackground ? theme.colorError : theme.colorSurface);
            label.setBackground(background);
        } else {
            label.setBackgroundColor(Color.TRANSPARENT);
        }
        ChatFragment fragment = host.listener;
        if ("reply".equals(option.type)) {
            fragment.updateIdentityContext();
            fragment.chatConfig.session.createMessage(option.title, option.uuid, option.inReplyToUuid, null, null, fragment.threadUuid, fragment.sendCallback, false);
        } else if ("url".equals(option.type)) {
            fragment.linkTarget = option.target;
            fragment.webViewHeight = option.webViewHeight;
            fragment.linkUrl = option.url;
            TemplateViewHolder.sDebug = true;
            fragment.openRichLink(new DispatchAdapter(host, 13));
        }
    }
}
