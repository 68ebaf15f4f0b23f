package mitanix.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the chat SDK: screen metrics, permission and network checks, styled text, the unread
 * badge and file paths of picked content.
 */
public final class DimensionUtils {
    public static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    private DimensionUtils() {
    }

    /** The screen's toolbar shows the up arrow, which goes back as the back key does. */
    public static void styleToolbar(AppCompatActivity activity, Toolbar toolbar) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }

    /** Tints the up arrow, unless the colour is -2 (none given). */
    public static void tintBackButton(AppCompatActivity activity, int color) {
        if (color == -2) {
            return;
        }
        Drawable arrow = ContextCompat.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material).mutate();
        arrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(arrow);
    }

    public static void refreshMetrics(Activity activity) {
        metrics = activity.getResources().getDisplayMetrics();
    }

    /** A message date (seconds) the server gave: only such messages may be deleted remotely. */
    public static boolean isRecent(Long date) {
        return date != null && date > 0;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics.density);
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionMissing(Context context, String permission) {
        return !hasPermission(context, permission);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The text in the given colour and size (px), e.g. for menu items and dialog titles.
     */
    public static CharSequence styledText(int color, int sizePx, String text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new ForegroundColorSpan(color), 0, styled.length(), 0);
        styled.setSpan(new AbsoluteSizeSpan(sizePx), 0, styled.length(), 0);
        return styled;
    }

    /**
     * The unread badge: "99+" above 99, hidden at 0.
     */
    public static void setBadgeCount(TextView badge, int count) {
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A file path for picked content: the file itself, the media store's path, or else a copy of
     * the content in the cache folder under its display name. Null when the content can't be read.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                if (data >= 0 && cursor.getString(data) != null) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    name = cursor.getString(display);
                }
            }
        } catch (RuntimeException e) {
            // No provider answers queries for this uri: the content is copied below.
        }
        File copy = new File(context.getCacheDir(), new File(name == null ? "attachment" : name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
