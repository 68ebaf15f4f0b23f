package util;

import android.content.Context;

import java.io.File;

/**
 * The reader's database folder.
 */
public final class DbFiles {
    private DbFiles() {
    }

    /** Creates the folder and moves a downloaded update/db.dat over db.dat. */
    public static void prepare(Context context, String regulaPath) {
        File folder = new File(regulaPath);
        folder.mkdirs();
        File update = new File(folder, "update/db.dat");
        if (update.exists()) {
            File database = new File(folder, "db.dat");
            database.delete();
            update.renameTo(database);
        }
    }
}
