/*
 * Shows text cut to fit its lines or height, ending in an ellipsis followed by the last
 * suffixLength characters of the full text. fullText keeps the text as set by callers, while
 * ellipsize writes a shortened display text with storeText turned off, so fullText is not
 * overwritten. Each onMeasure restores fullText, measures, and calls ellipsize when the layout has
 * more lines than maxLines or is taller than the space inside the padding.
 */
package com.mitanix.dimelosdk.utilities;

import com.mitanix.dimelosdk.R;

import app.gallery.IntRange;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DMXEllipsizeTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * The uncut text, replaced only by setText calls made while storeText is true.
     */
    public CharSequence fullText;
    public int maxLines;
    public boolean storeText = true;
    /**
     * True when the last width spec was EXACTLY; setText then requests a new layout.
     */
    public boolean exactWidth;

    /**
     * Count of trailing characters of fullText kept after the ellipsis, read from styleable index
     * 0 with default 0. fullText must be at least this long, since ellipsize takes the suffix with
     * subSequence.
     */
    public final int suffixLength;
    public final CharSequence ellipsis;

    public DMXEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DMXEllipsizeTextView);

        suffixLength = a.getInt(0, 0);
        final CharSequence ellipsisText = a.getText(1);

        a.recycle();

        // Without a styled ellipsis, the three-dot string is used.
        if (ellipsisText == null)
        {
            ellipsis = "...";
        }
        else
        {
            ellipsis = ellipsisText;
        }
    }

    public final void ellipsize(Layout layout) {
        final CharSequence source = fullText;
        final CharSequence suffix = source.subSequence(source.length() - suffixLength, source.length());

        final int width = layout.getWidth();
        int height = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        int i;
        for (i = 0; i < layout.getLineCount(); i++) {
            if (height < layout.getLineBottom(i)) {
                break;
            }
        }
        i = Math.max(1, i) - 1;
        final int line = i;
        final int lastLineWidth = (int) layout.getLineWidth(line);
        int end = layout.getLineEnd(line);

        final float ellipsisWidth = Layout.getDesiredWidth(this.ellipsis, this.getPaint());
        // Width needed after the kept text: the suffix plus the ellipsis, plus one pixel to make
        // up for truncation to int.
        final int suffixWidth = (int) (Layout.getDesiredWidth(suffix, this.getPaint()) + ellipsisWidth) + 1;

        this.storeText = false;

        // delta is how far the last line plus the suffix would run past the layout width.
        if (lastLineWidth + suffixWidth > width) {
            final int delta = lastLineWidth + suffixWidth - width;
            final CharSequence cutLine = source.subSequence(0, end);
            int deltaEnd = 0;

            if (!TextUtils.isEmpty(cutLine)) {
                final SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(cutLine);
                final List<IntRange> spans;
                final CharacterStyle[] changes = ssb.getSpans(0, ssb.length(), CharacterStyle.class);

                if (changes != null && changes.length != 0) {
                    // the line contains style changes
                    spans = new ArrayList<IntRange>();

                    for (CharacterStyle change : changes) {
                        spans.add(new IntRange(ssb.getSpanStart(change), ssb.getSpanEnd(change)));
                    }
                } else {
                    // the line does not contain style changes
                    spans = Collections.emptyList();
                }

                final String string = cutLine.toString();
                final int stringLength = cutLine.length();
                int codePointCount = string.codePointCount(0, cutLine.length());
                int lengthOfLetter = 0;

                // drop letters from the end until the removed part is wider than the overflow
                while (codePointCount > 0 && delta > lengthOfLetter) {
                    int offsetByCodePoints = string.offsetByCodePoints(0, --codePointCount);

                    IntRange changeInterval = null;
                    for (IntRange span : spans) {
                        boolean betweenLower = offsetByCodePoints >= span.lower;
                        boolean betweenUpper = offsetByCodePoints < span.upper;

                        if (betweenLower && betweenUpper) {
                            changeInterval = span;
                            break;
                        }
                    }

                    if (changeInterval != null) {
                        // the letter sits inside a style span,
                        // so cut from the first letter of that span
                        offsetByCodePoints = changeInterval.lower;
                        // Moving codePointCount back to the span start means a styled span is
                        // dropped whole rather than split.
                        codePointCount = string.codePointCount(0, offsetByCodePoints);
                    }

                    CharSequence nextLetters = cutLine.subSequence(offsetByCodePoints, stringLength);
                    lengthOfLetter = (int) Layout.getDesiredWidth(nextLetters, this.getPaint());
                }

                // deltaEnd turns the remaining code points back into a count of chars to drop, so
                // a surrogate pair is removed whole.
                deltaEnd = stringLength - string.offsetByCodePoints(0, codePointCount);
            }

            // The shown text keeps fullText up to the fitting line's end minus deltaEnd, then adds
            // the ellipsis and the suffix.
            this.setText(source.subSequence(0, end - deltaEnd));
            this.append(ellipsis);
            this.append(suffix);
        } else {
            // will fit to one line
            this.setText(source.subSequence(0, end));
            this.append(ellipsis);
            this.append(suffix);
        }

        this.storeText = true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starting from fullText means every pass measures the uncut text, not the previous
        // shortened one.
        this.setText(this.fullText);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            this.exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
            final Layout layout = this.getLayout();
            if(layout != null)
            {
                // Grouped as (more lines than a positive maxLines) or (taller than the padded
                // content height); a maxLines of 0 leaves only the height test. Exceptions inside
                // are printed, and the measured size stays as measured.
                if (layout.getLineCount() > this.maxLines && this.maxLines > 0 ||
                        layout.getHeight() > this.getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) {
                    this.ellipsize(layout);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void setMaxLines(int maxLines) {
        // The value is also kept here because onMeasure reads this field; setting the same value
        // again does nothing.
        if (this.maxLines != maxLines) {
            super.setMaxLines(maxLines);
            this.maxLines = maxLines;
        }
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // do not store changes that we make for purposes of display
        if (this.storeText) {
            fullText = text;
        }

        super.setText(text, type);

        // since we forbid text to go out of bounds
        // we need to remeasure ourselves
        if (exactWidth) {
            requestLayout();
        }
    }
}
