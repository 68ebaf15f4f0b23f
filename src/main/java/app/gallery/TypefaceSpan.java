/*
 * A span that applies one typeface both when text is measured and when it is drawn, so line widths
 * match the drawn glyphs.
 */
package app.gallery;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    @Override
    public final void updateMeasureState(TextPaint ds) {
        ds.setTypeface(typeface);
    }
}
