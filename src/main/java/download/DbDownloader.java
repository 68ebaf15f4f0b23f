package download;

import com.ralnevio.documentreader.api.ResultListener;

import java.util.concurrent.Executor;

import errors.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One database download (or, with jsonOnly, only its description) into directory; the work runs
 * once on executor.
 */
public final class DbDownloader {
    /** Base URL of the database server, ending in "/"; null keeps the one DatabaseTask names. */
    public static String baseUrl;

    public final String directory;
    public final String databaseId;
    public final boolean jsonOnly;
    public Executor executor;
    private int lastPercent = -1;

    public DbDownloader(String directory, String databaseId, boolean jsonOnly) {
        this.directory = directory;
        this.databaseId = databaseId;
        this.jsonOnly = jsonOnly;
    }

    /** The description as JSON text, or null when the server's answer is no JSON object. */
    public String parseDescription(String text) {
        try {
            return new JSONObject(text).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Tells the listener when the whole percent changes. */
    public void reportProgress(int downloaded, int total, ResultListener listener) {
        ProgressInfo progress = new ProgressInfo(downloaded, total);
        if (progress.getPercent() != lastPercent) {
            lastPercent = progress.getPercent();
            listener.onPointsDetected(progress);
        }
    }

    public static void notifyResult(boolean success, String json, ErrorInfo error, ResultListener listener) {
        listener.onResult(success, json, error);
    }
}
