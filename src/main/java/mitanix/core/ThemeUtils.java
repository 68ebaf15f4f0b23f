package mitanix.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.ralnevio.documentreader.api.R;

/**
 * The capture screen's default look: frame, status and progress colours and its stock icons.
 */
public final class ThemeUtils {
    public static Drawable getTorchOffIcon(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_torch_off, null);
    }

    public static int getFrameDefaultColor() {
        return Color.WHITE;
    }

    /** The picture of a document side for the next-page and liveness animations (type 2: back). */
    public static int getDocumentIcon(int type) {
        return type == 2 ? R.drawable.help_document_back : R.drawable.help_document_front;
    }

    public static int getStatusBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.capture_label_background);
    }

    public static int getActivityIndicatorColor(Context context) {
        return Color.WHITE;
    }

    /** 0 keeps the layout's size. */
    public static int getActivityIndicatorSize(Context context) {
        return 0;
    }
}
