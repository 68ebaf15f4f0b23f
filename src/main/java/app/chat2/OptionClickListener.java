/*
 * Handles a tap on one option of an action card shown by a TemplateViewHolder. A reply option on
 * the holder's own message is ignored. Otherwise, when the debug flag is off, the option is linked
 * to the message's uuid and the label is recolored from the holder's theme. An OptionResetTask is
 * then posted with the holder, label, card, option and root view.
 */
package app.chat2;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.internal.measurement.B1_2;

import app.chat.ActionCard;
import app.chat.ActionItem;
import app.chat.ChatMessage;

import java.net.URISyntaxException;

public final class OptionClickListener
    implements View.OnClickListener {

    public final AppCompatTextView label;
    public final View rootView;

    public final ActionCard options;
    public final ActionItem option;
    public final ChatMessage message;

    public final TemplateViewHolder host;

    @Override
    public final void onClick(
            final View view) {

        if (host.isOwn && option.type.equals("reply")) {
            return;
        }

        boolean debug =
                TemplateViewHolder.sDebug;

        AppCompatTextView compatTextView =
                label;

        // Click sounds are muted while TemplateViewHolder.sDebug is set, and in that state nothing
        // below runs.
        compatTextView.setSoundEffectsEnabled(!debug);

        if (!TemplateViewHolder.sDebug) {
            option.inReplyToUuid =
                    message.uuid;

            ThemeConfig theme =
                    host.theme;

            int xmlCopy = theme.arrowInset;

            label.setTextColor(xmlCopy);

            // The last option in the card keeps its GradientDrawable background and has it
            // recolored in place, so its shape stays. Every other option gets a flat background
            // color instead.
            if (options.items.indexOf(option) == options.items.size() - 1) {
                GradientDrawable
                        gradientDrawable =
                        (GradientDrawable) this.label.getBackground();

                gradientDrawable.setColor(theme.colorOutline);
                label.setBackground(gradientDrawable);
            } else {
                label.setBackgroundColor(theme.colorOutline);
            }

            // The task goes to the main looper, so it runs on the UI thread 400 ms after the
            // click.
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                            new OptionResetTask(this.host,
                                    this.label,
                                    options,
                                    option,
                                    rootView,
                                0),
                            400);
            try {
                if (false) {
                    throw (URISyntaxException) null;
                }
                if (option.type.equals("url") && ChatManager2.getInstance() != null) {
                    ChatManager2.getInstance().getClass();
                }
            } catch (URISyntaxException e) {
                B1_2.b(e.getMessage());
            }
        }
    }

    public OptionClickListener(
            TemplateViewHolder messageViewHolder4,
            ActionItem option,
            AppCompatTextView appCompatTextView,
            ChatMessage message,
            ActionCard options,
            View view) {
        this.host = messageViewHolder4;
        this.option = option;
        this.label = appCompatTextView;
        this.message = message;
        this.options = options;
        this.rootView = view;
    }
}
