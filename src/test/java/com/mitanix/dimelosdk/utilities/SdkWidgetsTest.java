/*
 * Checks the layout helpers of the utilities package under Robolectric. DMXMaxHeightLinearLayout
 * caps its measured height, and DMXShapesImage sizes its drawing buffer from its bounds.
 * ReactToFooterBehavior moves a view along with the footer, and the SDK's FileProvider authority
 * maps only its configured folders. DMXCustomLinearLayoutManager sizes a horizontal list to its
 * tallest item. Each test builds its own views; the file provider test clears the provider's
 * static root cache first.
 */
package com.mitanix.dimelosdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mitanix.dimelosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The SDK's widgets (utilities package) as the chat screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SdkWidgetsTest {
    final Context context = RuntimeEnvironment.getApplication();

    static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    // the bubble never gets taller than its cap, and grows no more than its content
    @Test
    public void maxHeightLayoutCapsItsContent() {
        DMXMaxHeightLinearLayout layout = new DMXMaxHeightLinearLayout(context, null);
        layout.addView(new View(context), new ViewGroup.LayoutParams(100, 500));
        // A 500 px child under a 200 px cap measures 200.
        layout.setMaxHeightPx(200);
        layout.measure(exactly(300), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, layout.getMeasuredHeight());
        layout.setMaxHeightPx(1000);
        layout.measure(exactly(300), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With a 1000 px cap, the layout takes its content's 500 px, not the cap.
        assertEquals(500, layout.getMeasuredHeight());
    }

    // the image draws through a buffer of its own size, masked by the shape; zero size draws nothing
    @Test
    public void shapesImageDrawsThroughItsMask() {
        DMXShapesImage image = new DMXShapesImage(context, null);
        image.setShapeDrawable(context.getResources().getDrawable(R.drawable.msg_action_box_top));
        image.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // At zero size, drawing leaves the buffer width at 0.
        image.layout(0, 0, 0, 0);
        image.draw(canvas);
        assertEquals(0, image.bufferWidth);
        // Bounds of 100 by 50, the offset aside, give a 100 by 50 buffer and shape bounds 100 px
        // wide.
        image.layout(10, 20, 110, 70);
        image.draw(canvas);
        assertEquals(100, image.bufferWidth);
        assertEquals(50, image.bufferHeight);
        assertEquals(100, image.shapeDrawable.getBounds().width());
    }

    // views under the footer follow it; only vertical scrolls are taken
    @Test
    public void reactToFooterFollowsTheFooter() {
        ReactToFooterBehavior behavior = new ReactToFooterBehavior(context, null);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View list = new View(context);
        View footer = new View(context);
        // The footerFragment id is what makes the list depend on this view.
        footer.setId(R.id.footerFragment);
        assertTrue(behavior.onStartNestedScroll(parent, list, list, list, View.SCROLL_AXIS_VERTICAL, 0));
        assertFalse(behavior.onStartNestedScroll(parent, list, list, list, View.SCROLL_AXIS_HORIZONTAL, 0));
        assertTrue(behavior.layoutDependsOn(parent, list, footer));
        // The footer does not depend on itself.
        assertFalse(behavior.layoutDependsOn(parent, footer, footer));
        footer.layout(0, 0, 100, 60);
        footer.setTranslationY(20);
        behavior.onDependentViewChanged(parent, list, footer);
        // The footer is 60 px tall and translated by 20, so the list moves to 20 - 60 = -40.
        assertEquals(-40f, list.getTranslationY(), 0f);
    }

    // files of the app's folders are shared as content URIs, others are refused
    @Test
    public void fileProviderSharesOnlyConfiguredPaths() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; each test has its own data dir
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The SDK's provider authority is the app's package name plus ".mitanix.fileprovider".
        String authority = context.getPackageName() + ".mitanix.fileprovider";
        File photo = new File(context.getCacheDir(), "photo.jpg");
        photo.createNewFile();
        Uri uri = FileProvider.getUriForFile(context, authority, photo);
        // A file in the cache folder maps under the "cache" path of the URI.
        assertEquals("content://" + authority + "/cache/photo.jpg", uri.toString());
        try {
            // A file outside the configured roots is refused with an IllegalArgumentException.
            FileProvider.getUriForFile(context, authority, new File("/etc/hosts"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    // the carousel list is as tall as its tallest card, before all cards are laid out
    @Test
    public void carouselListTakesTheTallestCard() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        DMXCustomLinearLayoutManager manager = new DMXCustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // The list is assigned to the manager's field before setLayoutManager, so the manager
        // already holds the list when layout starts.
        manager.recyclerView = list;
        list.setLayoutManager(manager);
        // Item heights are 50, 120 and 80, so the list must end up 120 tall.
        final int[] heights = {50, 120, 80};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each card is 200 px wide, so in a 300 px list not all three fit at first.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(200, heights[position]));
            }

            @Override
            public int getItemCount() {
                return heights.length;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling runs the pending layout passes.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the list's layout params and its laid-out height take the tallest card's 120.
        assertEquals(120, list.getLayoutParams().height);
        assertEquals(120, list.getHeight());
    }
}
