/*
 * Measures and drives the text widgets under Robolectric. DMXEllipsizeTextView cuts a one-line
 * title at a given width and keeps a configured suffix. DMXCollectionPicker lays out item chips by
 * gravity and reports taps. HideFooterBehavior tracks a hide once per scroll gesture. Views are
 * measured with an exact width from the exactly helper and an unspecified height, so only the
 * width decides a cut or wrap.
 */
package com.mitanix.dimelosdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXCollectionPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import picker.PickerItem;

/** The SDK widgets that show text: ellipsized titles, the quick-reply picker, the hiding footer. */
@RunWith(RobolectricTestRunner.class)
public class SdkTextWidgetsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * An EXACTLY measure spec of the given pixel size.
     */
    static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    // a title that overflows its one line is cut, and keeps its last characters after the ellipsis
    // (Robolectric's text layout breaks lines only at line feeds, so the titles carry one)
    @Test
    public void ellipsizedTitleKeepsItsSuffix() {
        DMXEllipsizeTextView title = new DMXEllipsizeTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.dmx_ellipsizeSuffixLength, "4").build());
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setMaxLines(1);
        title.setText("quarterly report final\nversion.pdf");
        // An exact width of 20 px with unbounded height; the cut comes from the one-line limit.
        title.measure(exactly(20), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The result is "quarterly r", then "...", then the four-character suffix ".pdf"; the line
        // feed marks where the layout breaks.
        assertEquals("quarterly r....pdf", title.getText().toString());
        // fullText keeps the text as it was set, apart from the cut shown.
        assertEquals("quarterly report final\nversion.pdf", title.fullText.toString());
        title.setText("a.pdf");
        title.measure(exactly(20), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A title that fits is left as it was set.
        assertEquals("a.pdf", title.getText().toString());
    }

    // the cut never splits a styled span
    @Test
    public void ellipsisDoesNotSplitAStyledSpan() {
        DMXEllipsizeTextView title = new DMXEllipsizeTextView(context, null);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setMaxLines(1);
        SpannableString text = new SpannableString("plain words and then a bold part\nend");
        // Characters 23 up to 32 are "bold part".
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 23, 32, 0);
        title.setText(text);
        title.measure(exactly(30), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The cut falls at 23, before the bold span, and no suffix follows, since this view was
        // built without the suffix attribute.
        assertEquals("plain words and then a ...", title.getText().toString());
    }

    // chips wrap into rows aligned by the gravity; a tap selects the chip and reports it
    @Test
    public void pickerLaysOutChipsAndReportsTheTap() {
        DMXCollectionPicker picker = new DMXCollectionPicker(context, null);
        ArrayList<PickerItem> items = new ArrayList<>();
        for (String label : new String[]{"Yes", "No"}) {
            PickerItem item = new PickerItem();
            item.label = label;
            item.value = label.toLowerCase();
            items.add(item);
        }
        // Two items, "Yes" and "No", with lower-case values.
        picker.setItems(items);
        final PickerItem[] tapped = new PickerItem[1];
        picker.setOnItemClickListener((item, position) -> tapped[0] = item);
        // With right gravity, the row's last chip ends at the right edge, 400.
        picker.setGravity(Gravity.RIGHT);
        picker.measure(exactly(400), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 400, picker.getMeasuredHeight());
        assertEquals(400, picker.getChildAt(1).getRight());
        picker.setGravity(Gravity.CENTER_HORIZONTAL);
        picker.measure(exactly(400), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 400, picker.getMeasuredHeight());
        View first = picker.getChildAt(0);
        // When centred, the gap left of the first chip equals the gap right of the last one,
        // within 1 px.
        assertEquals(400 - picker.getChildAt(1).getRight(), first.getLeft(), 1.0);
        first.performClick();
        assertEquals("yes", tapped[0].value);
        // A tap marks the tapped item selected and the other one not selected.
        assertTrue(items.get(0).selected);
        assertFalse(items.get(1).selected);
    }

    // a vertical scroll hides the footer once per gesture
    @Test
    public void footerHidesOncePerGesture() {
        HideFooterBehavior behavior = new HideFooterBehavior(context, null);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View footer = new View(context);
        footer.layout(0, 0, 100, 60);
        // Only the vertical axis starts the behaviour; the horizontal one is refused.
        assertTrue(behavior.onStartNestedScroll(parent, footer, footer, footer, View.SCROLL_AXIS_VERTICAL, 0));
        assertFalse(behavior.onStartNestedScroll(parent, footer, footer, footer, View.SCROLL_AXIS_HORIZONTAL, 0));
        // A pre-scroll with dy of 12 sets hideTriggered for this gesture.
        behavior.onNestedPreScroll(parent, footer, footer, 0, 12, new int[2], 0);
        assertTrue(behavior.hideTriggered);
        behavior.onStopNestedScroll(parent, footer, footer, 0);
        // Stopping the scroll clears the flag, so the next gesture can hide the footer again.
        assertFalse(behavior.hideTriggered);
    }
}
