/*
 * Exercises four gallery pieces under Robolectric: the cursor-backed image grid adapter with its
 * single selection, the file download task, the link movement method that highlights a pressed
 * URL, and the bitmap cache sized in bytes. The selection test goes through bind, which creates a
 * fresh holder on every call, so each assertion reads what onBindViewHolder derives from the
 * adapter's own state. The download test runs a loopback HTTP server and uses waitFor to run
 * main-looper work until results appear. The only state the tests share is the static
 * ChatFragment.progressDialog, which the download test clears in finally.
 */
package app.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.chat2.ChatFragment;
import app.chat2.ChatLoadNoop;
import com.sun.net.httpserver.HttpServer;
import imaging.BitmapEntry;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import links.LinkClickHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryChatTest {

    static RecyclerView.ViewHolder bind(CursorGalleryAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        // Binding is what applies selection state to a holder; a click only changes adapter state,
        // so callers bind again to observe its result.
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test // one thumbnail per image; a single selection mirrored in the pending attachments
    public void galleryKeepsOneSelectedImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ChatFragment fragment = new ChatFragment();
        fragment.selectedAttachments = new ArrayList();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {11});
        cursor.addRow(new Object[] {12});
        CursorGalleryAdapter adapter = new CursorGalleryAdapter(cursor, new ChatLoadNoop(fragment));
        assertEquals(2, adapter.getItemCount());
        Uri first = Uri.parse("content://media/external/images/media/11");

        ((GalleryViewHolder) bind(adapter, parent, 0)).selectOverlay.performClick();
        assertTrue(bind(adapter, parent, 0).itemView.isSelected());
        assertEquals(first, fragment.selectedAttachments.get(0));
        assertEquals(activity.getString(0x7f120371), ((GalleryViewHolder) bind(adapter, parent, 1)).thumbnail.getContentDescription());

        ((GalleryViewHolder) bind(adapter, parent, 1)).selectOverlay.performClick();
        bind(adapter, parent, 1);
        assertEquals(1, fragment.selectedAttachments.size());
        assertEquals(Uri.parse("content://media/external/images/media/12"), fragment.selectedAttachments.get(0));
        ((GalleryViewHolder) bind(adapter, parent, 1)).selectOverlay.performClick();
        assertTrue(fragment.selectedAttachments.isEmpty());
        assertEquals(-1, adapter.selectedPosition);

        // A replacement cursor without an _id column is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> adapter.swapCursor(new MatrixCursor(new String[] {"name"})));
        cursor.close();
        // After the cursor is closed, invalidation through the adapter's observer makes it report
        // zero items.
        adapter.observer.onInvalidated();
        assertEquals(0, adapter.getItemCount());
    }

    @Test // an attachment is downloaded by URL and its bytes stored; a 404 closes the dialog
    public void attachmentDownloadStoresTheBytes() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers 200 only for the query
        // jwt=t and 404 otherwise, and in both cases it writes the same eight-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f/a.pdf", exchange -> {
            byte[] body = "%PDF-1.4".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().equals("jwt=t") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/f/a.pdf?jwt=";
            File file = new File(activity.getFilesDir(), "a.pdf");
            // doInBackground is called directly with the URL and the target path; the file may
            // appear only after later main-looper work, so waitFor polls for it.
            new LoadFilesTask((androidx.fragment.app.FragmentActivity) activity, null).doInBackground(new String[] {base + "t", file.getPath()});
            waitFor(file::exists);
            assertArrayEquals("%PDF-1.4".getBytes(), Files.readAllBytes(file.toPath()));

            // The static dialog is shown so the failing download can be seen dismissing it; the
            // 404 must also leave no file at the second path.
            ChatFragment.progressDialog = new ProgressDialog(activity);
            ChatFragment.progressDialog.show();
            new LoadFilesTask((androidx.fragment.app.FragmentActivity) activity, null).doInBackground(new String[] {base + "x", file.getPath() + "2"});
            waitFor(() -> !ChatFragment.progressDialog.isShowing());
            assertFalse(new File(file.getPath() + "2").exists());
        } finally {
            // Cleared so the static dialog does not reach other tests.
            ChatFragment.progressDialog = null;
            server.stop(0);
        }
    }

    /**
     * Checks up to 100 times, sleeping 50 ms and running pending main-looper work between checks,
     * so about five seconds at most; the final assertTrue fails the test if the condition never
     * held.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test // a pressed link is highlighted and the highlight goes on release
    public void linkIsHighlightedWhilePressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        SpannableString content = new SpannableString("https://example.org");
        content.setSpan(new URLSpan("https://example.org"), 0, content.length(), 0);
        HighlightLinkMovement movement = new HighlightLinkMovement();
        movement.urlHandler = new LinkClickHandler(11);
        text.setText(content, TextView.BufferType.SPANNABLE);
        text.setMovementMethod(movement);
        activity.setContentView(text);
        // Measuring and laying out gives the TextView a layout, which is needed to map touch
        // coordinates to characters of the link.
        text.measure(0, 0);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        Spannable buffer = (Spannable) text.getText();
        long now = SystemClock.uptimeMillis();

        // A press at (2, 2) lands inside the link, so the event is consumed, and a
        // BackgroundColorSpan is kept as a view tag and set on the buffer from offset 0.
        assertTrue(movement.onTouchEvent(text, buffer, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0)));
        BackgroundColorSpan highlight = (BackgroundColorSpan) text.getTag(0x7f09022e);
        assertEquals(0, buffer.getSpanStart(highlight));
        // no chat screen is open: the link can't be shown and is logged as invalid
        assertTrue(movement.onTouchEvent(text, buffer, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0)));
        // getSpanStart gives -1 for a span no longer attached, so release has removed the
        // highlight.
        assertEquals(-1, buffer.getSpanStart(highlight));
        // A press at y = 500, well below the laid-out line, hits no link, so the event is not
        // consumed.
        assertFalse(movement.onTouchEvent(text, buffer, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 500, 0)));
    }

    @Test // the image cache weighs an entry as pixel bytes plus its data and evicts the oldest
    public void imageCacheIsSizedInBytes() {
        SizeOfWeigher cache = new SizeOfWeigher(200_000, 0);
        Bitmap bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        cache.put("a", new BitmapEntry(bitmap, new byte[1000]));
        // An ARGB_8888 bitmap of 100 by 300 takes 100 × 300 × 4 = 120,000 bytes, and the
        // 1,000-byte data brings the entry to 121,000.
        assertEquals(121_000, cache.size());
        // A second entry would bring the total to 242,000, above the 200,000 limit, so the older
        // entry a is evicted and the size stays 121,000.
        cache.put("b", new BitmapEntry(bitmap, new byte[1000]));
        assertNull(cache.get("a"));
        assertEquals(121_000, cache.size());
    }
}
