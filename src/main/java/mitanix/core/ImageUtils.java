package mitanix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import imaging.BitmapEntry;

/**
 * Image decoding of the chat SDK. Large images are decoded at a power-of-two sample size so that
 * they stay under 3,686,400 pixels.
 */
public final class ImageUtils {
    private ImageUtils() {}

    /**
     * options must hold the bounds of a first decode; sets the sample size for the real decode.
     */
    public static void setSampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > 3686400L) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
    }

    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        setSampleSize(options);
        return decodeStream(context, uri, options);
    }

    /** Decodes the uri's content with the options, closing the stream; a failed close is ignored. */
    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * The picked or captured image as an entry to send; null when it can't be decoded.
     */
    public static BitmapEntry loadEntry(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeUri(context, uri);
        return bitmap == null ? null : new BitmapEntry(bitmap, null);
    }

    /**
     * The bytes of picked content (a video or a document) to send as they are.
     */
    public static byte[] readBytes(Context context, Uri uri) throws FileNotFoundException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
