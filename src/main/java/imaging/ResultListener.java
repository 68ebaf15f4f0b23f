package imaging;

import com.android.volley.VolleyError;

/**
 * An attachment preview load's outcome: a failed download (retried by the listener) or the image.
 */
public interface ResultListener {
    void onDataReceived(VolleyError networkError);

    void applyResult(BitmapEntry entry, boolean immediate);
}
