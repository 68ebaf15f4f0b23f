package retained;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A view-less fragment kept across activity recreation: it holds one object (the chat
 * configuration, the SDK singleton or a pending attachment) for the screen that added it.
 */
public final class RetainedFragment extends Fragment {
    public Object sdk;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }
}
