package imaging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File reads for the reader's uploads.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The file's bytes, or none when it can't be read. */
    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
