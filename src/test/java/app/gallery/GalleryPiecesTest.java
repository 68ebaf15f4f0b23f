/*
 * Unit tests for four small gallery helpers, each checked on its own with no shared state: the
 * margin animation, the debounced delayed task, the typeface span and the integer range.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryPiecesTest {

    @Test // the composer's left margin slides linearly from start to end
    public void marginAnimationMovesTheLeftMargin() {
        MarginAnimation animation = new MarginAnimation();
        animation.view = new View(RuntimeEnvironment.getApplication());
        animation.layoutParams = new ViewGroup.MarginLayoutParams(10, 10);
        animation.startMargin = 100;
        animation.endMargin = 20;
        // The left margin is start plus (end − start) × interpolated time: 100 + (20 − 100) × 0.25
        // = 80, and at 1 it reaches the end value 20.
        animation.applyTransformation(0.25f, null);
        assertEquals(80, animation.layoutParams.leftMargin);
        animation.applyTransformation(1f, null);
        assertEquals(20, animation.layoutParams.leftMargin);
    }

    @Test // one run 5 s after schedule(), however often it is called meanwhile
    public void delayedTaskRunsOnceAfterFiveSeconds() {
        AtomicInteger runs = new AtomicInteger();
        DelayedTask task = new DelayedTask(runs::incrementAndGet);
        task.schedule();
        // A second schedule before the delay has elapsed adds no run. After the looper advances
        // 4,999 ms nothing has run, and one more millisecond gives exactly one run.
        task.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());
    }

    @Test // a thread row's bold run is bold when drawn and when measured
    public void typefaceSpanAppliesToDrawAndMeasure() {
        TypefaceSpan span = new TypefaceSpan(Typeface.DEFAULT_BOLD);
        TextPaint draw = new TextPaint(), measure = new TextPaint();
        // The span sets the same typeface on the paint used for drawing and on the paint used for
        // measuring, so measured widths match the drawn bold text.
        span.updateDrawState(draw);
        span.updateMeasureState(measure);
        assertSame(Typeface.DEFAULT_BOLD, draw.getTypeface());
        assertSame(Typeface.DEFAULT_BOLD, measure.getTypeface());
    }

    @Test // a span range may be empty but not reversed
    public void intRangeRejectsReversedBounds() {
        // Equal bounds are accepted as an empty range; a lower bound above the upper one throws,
        // with the message checked below.
        assertEquals(3, (int) new IntRange(3, 3).upper);
        assertEquals("lower must be less than or equal to upper",
                assertThrows(IllegalArgumentException.class, () -> new IntRange(5, 2)).getMessage());
    }
}
