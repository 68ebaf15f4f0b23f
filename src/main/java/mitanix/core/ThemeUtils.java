package mitanix.core;

import android.content.Context;
import android.graphics.Color;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralnevio.documentreader.api.DocumentReaderCore;
import com.ralnevio.documentreader.api.R;

import app.enums.ThemeColorKey;
import app.theme.ThemeLabelKey;

/**
 * The reader screens' look: the capture screen's default colours and stock icons, and the RFID
 * screen's colours, fonts and text sizes as the app customised them.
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

    /** The RFID screen's colour for key: a colour resource id (0x01…, 0x7f…) or a colour. */
    public static long getColor(ThemeColorKey key, Resources resources) {
        Long value = (Long) DocumentReaderCore.getInstance().customization.rfidLabelColors.get(key);
        if (value == null) {
            return 0;
        }
        int packageId = (int) (value >>> 24);
        return packageId == 0x01 || packageId == 0x7f ? resources.getColor(value.intValue()) : value;
    }

    public static void applyLabelFont(ThemeLabelKey key, Context context, TextView view) {
        Typeface typeface = (Typeface) DocumentReaderCore.getInstance().customization.rfidHintIds.get(key);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /** The size in sp, when the app set one. */
    public static void applyLabelSize(ThemeLabelKey key, Context context, TextView view) {
        Integer size = (Integer) DocumentReaderCore.getInstance().customization.rfidTitleIds.get(key);
        if (size != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
