/*
 * An AsyncTask whose background step takes a URL and a path string. It builds a ByteArrayRequest
 * whose Dispatcher receives this task and the path. It then creates a Volley RequestQueue with a
 * disk cache in the app cache's volley folder and four network threads, and queues the request.
 * The download runs on the queue's own threads. doInBackground returns as soon as the request is
 * queued, and the queue stops itself once that request finishes.
 */
package app.gallery;

import app.chat2.ChatFragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.bridge.Dispatcher;

import listeners.DownloadErrorListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Downloads the bytes at a URL in the background through a request queue.
 */
public final class LoadFilesTask extends AsyncTask {
    public final FragmentActivity owner;
    public final ChatFragment target;

    public LoadFilesTask(final FragmentActivity owner, final ChatFragment target) {
        this.owner = owner;
        this.target = target;
    }
    @Override
    public final Object doInBackground(Object[] arr) {
        // The caller must pass a String[] holding at least the URL and the path, in that order.
        String[] params = (String[]) arr;
        final String url = params[0];
        final String path = params[1];
        final ByteArrayRequest request = new ByteArrayRequest(
                url,
                new Dispatcher(this, 27, path),
                new DownloadErrorListener(5));
        Context mApplicationContext = owner.getApplicationContext();
        // Initialize the network stack.
        final HurlStack stack = new HurlStack();

        final File cacheDir = new File(mApplicationContext.getCacheDir(), "volley");
        try {
            String packageName = mApplicationContext.getPackageName();
            int versionCode = mApplicationContext
                    .getPackageManager()
                    .getPackageInfo(packageName, 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) { }
        // BasicNetwork performs requests over the HttpURLConnection-based HurlStack.
        final BasicNetwork network = new BasicNetwork(stack);

        // A new queue is built and started on every execution of this task and stopped once its
        // request has finished.
        final RequestQueue mRequestQueue = new RequestQueue(
                new DiskBasedCache(cacheDir),
                network,
                4);
        // The finished listener stops this one-request queue, so its threads do not outlive the
        // download.
        mRequestQueue.start();
        mRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                mRequestQueue.stop();
            }
        });
        mRequestQueue.add(request);
        // TRUE only means the request was queued, not that the download succeeded.
        return Boolean.TRUE;
    }
}
