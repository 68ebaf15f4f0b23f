package platformview;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.mitanix.MitanixPlatformView;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates the "odimelo" platform view for the engine, in the activity that the plugin was last
 * attached to.
 */
public final class DimeloViewFactory extends PlatformViewFactory {
    public FragmentActivity activity;

    public DimeloViewFactory(MessageCodec<Object> createArgsCodec) {
        super(createArgsCodec);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new MitanixPlatformView(context, (Map) args, activity);
    }
}
