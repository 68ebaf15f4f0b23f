package support;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import app.params.ScaleSettings;

/**
 * Byte helpers of the reader: database files, hashes, numbers and bitmaps.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** A database path is fine when nothing is there or the file can be read. */
    public static boolean checkPath(String path) {
        File file = new File(path);
        return !file.exists() || file.canRead();
    }

    /** Compares the file's SHA-1 (40 hex digits) or SHA-256 (64) with the given hex hash. */
    public static boolean verifyHash(File file, String hash) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(hash.length() == 40 ? "SHA-1" : "SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(hash);
    }

    /** Eight bytes, big-endian. */
    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /** The bitmap as JPEG bytes, scaled and with the quality of the options (ScaleSettings). */
    public static byte[] fromBitmap(Bitmap bitmap, Object options) {
        ScaleSettings settings = options instanceof ScaleSettings ? (ScaleSettings) options : new ScaleSettings();
        Bitmap scaled = bitmap;
        if (settings.scale != 1.0f) {
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * settings.scale)),
                    Math.max(1, (int) (bitmap.getHeight() * settings.scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, settings.quality, out);
        return out.toByteArray();
    }

    public static void copy(File from, File to) throws IOException {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
