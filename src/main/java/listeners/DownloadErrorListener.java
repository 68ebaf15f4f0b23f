package listeners;

import android.app.ProgressDialog;

import app.chat2.ChatFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.gms.internal.measurement.B1_2;

/**
 * Error listener of a chat download (kind 5, the attachment download of LoadFilesTask): closes
 * the chat's progress dialog and logs the failure.
 */
public final class DownloadErrorListener implements Response.ErrorListener {
    public final int kind;

    public DownloadErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ProgressDialog dialog = ChatFragment.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        B1_2.b("Request \"download\" failed: " + error);
    }
}
