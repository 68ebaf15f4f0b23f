package app.gallery;

import app.chat2.ChatAdapter;
import app.chat2.ChatManager2;

import links.LinkClickHandler;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import mitanix.core.B1_2;

import java.net.URI;

/**
 * LinkMovementMethod that highlights the touched ClickableSpan and,
 * when a link handler is set, opens the link with a VIEW intent on release.
 */
public final class HighlightLinkMovement extends LinkMovementMethod {
    /**
     * Span under the finger at ACTION_DOWN; a click fires on ACTION_UP only if the finger is still
     * on this same span.
     */
    public ClickableSpan pressedSpan;
    public boolean dragging = false;
    public boolean highlighted = false;
    public LinkClickHandler urlHandler;
    public int lastViewHash;
    public final RectF lineBounds = new RectF();

    /**
     * Adds one background span over the link and selects its text. The highlighted flag makes
     * repeat calls no-ops until clearHighlight runs, so moves never stack spans. The span is
     * stored in the view tag for later removal.
     */
    public final void highlightSpan(final TextView widget, final ClickableSpan clickableSpan,
                                    final Spannable stringSpan)
    {
        if (highlighted)
            return;
        highlighted = true;

        int start = stringSpan.getSpanStart(clickableSpan);
        int end = stringSpan.getSpanEnd(clickableSpan);
        BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(widget.getHighlightColor());
        stringSpan.setSpan(backgroundSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        widget.setTag(2131296814, backgroundSpan);

        // Select the clicked text.
        Selection.setSelection(stringSpan, start, end);
    }

    /**
     * Removes the span stored in the view tag by highlightSpan, so both calls must use the same
     * widget.
     */
    public final void clearHighlight(final TextView widget) {
        // Abort if no highlighting has been applied.
        if (!highlighted)
            return;

        highlighted = false;
        Spannable stringSpan = (Spannable)widget.getText();
        BackgroundColorSpan backgroundSpan =
                (BackgroundColorSpan)widget.getTag(2131296814);
        stringSpan.removeSpan(backgroundSpan);
        Selection.removeSelection(stringSpan);
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Auto-link detection is switched off once per widget, tracked by hash code, so later
        // setText calls add no links of their own.
        if (lastViewHash != widget.hashCode()) {
            lastViewHash = widget.hashCode();
            widget.setAutoLinkMask(0);
        }
        int action = event.getAction();

        int x = (int)event.getX();
        int y = (int)event.getY();
        // Converts the touch point into layout coordinates by removing padding and adding scroll,
        // e.g. x 50 with 16 left padding and no scroll gives 34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(y);
        final int off = layout.getOffsetForHorizontal(line, x);
        lineBounds.left = layout.getLineLeft(line);
        lineBounds.top = layout.getLineTop(line);
        lineBounds.right = lineBounds.left + layout.getLineWidth(line);
        lineBounds.bottom = layout.getLineBottom(line);

        ClickableSpan touchedSpan = null;
        // Without this check, a touch past the end of a short line maps to that line's last offset
        // and can hit a link there.
        if (lineBounds.contains(x, y)) {
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            for (final Object linke : links) {
                final Object span = linke;
                if (!(span instanceof ClickableSpan))
                    continue;
                touchedSpan = ((ClickableSpan)span);
                break;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = touchedSpan;
        }
        // Read before the switch, because UP clears pressedSpan; the return value reports whether
        // the gesture began on a span.
        final boolean pressing = pressedSpan != null;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchedSpan != null)
                    highlightSpan(widget, touchedSpan, buffer);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (touchedSpan != null)
                        highlightSpan(widget, touchedSpan, buffer);
                    else
                        clearHighlight(widget);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pressedSpan = null;
                clearHighlight(widget);
                return false;
            case MotionEvent.ACTION_UP:
                // A drag or lifting over a different span cancels the click.
                if (!dragging && pressing && touchedSpan == pressedSpan) {
                    Spanned buf = (Spanned)widget.getText();
                    String text = (touchedSpan instanceof URLSpan)
                            ? ((URLSpan)touchedSpan).getURL()
                            : buf.subSequence(buf.getSpanStart(touchedSpan),
                            buf.getSpanEnd(touchedSpan)).toString();

                    if (urlHandler != null) {
                        try {
                            URI uri = new URI(text);

                            if (uri.getScheme() == null)
                                uri = new URI("https://" + text);

                            if (ChatManager2.getInstance() != null) {
                                ChatManager2.getInstance().getClass();
                            }
                            // The view intent is started from the chat fragment's activity;
                            // urlHandler is only tested for null here.
                            ChatAdapter.chatFragment.getActivity().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));

                        } catch (Exception e) {
                            // Any parse or launch failure is logged and the touch is still
                            // consumed normally.
                            B1_2.b("Invalid URL");
                        }
                    }
                }
                dragging = false;
                pressedSpan = null;
                clearHighlight(widget);
                break;
            default:
                return false;
        }
        return pressing;
    }
}
