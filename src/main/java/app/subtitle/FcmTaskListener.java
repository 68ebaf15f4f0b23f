package app.subtitle;

import android.util.Log;

import app.chat2.ChatManager2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion of a Firebase task. Kind 4 is the device token request: the token becomes the chat
 * singleton's device token; a failed request is logged.
 */
public final class FcmTaskListener implements OnCompleteListener<String> {
    public final int kind;

    public FcmTaskListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (kind != 4) {
            return;
        }
        if (task.isSuccessful()) {
            ChatManager2.getInstance().setApiKey(task.getResult());
        } else {
            Log.w("OMitanix", "Fetching the FCM token failed", task.getException());
        }
    }
}
