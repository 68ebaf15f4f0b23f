package utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file a camera photo is written to: in the app's pictures folder, which the file provider
 * shares. Its path is kept for the code that reads the photo once the camera returns.
 */
public final class CameraCapture {
    public static String photoPath;

    private CameraCapture() {
    }

    public static File createImageFile(Activity activity) throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = File.createTempFile("JPEG_" + time + "_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        photoPath = file.getAbsolutePath();
        return file;
    }
}
