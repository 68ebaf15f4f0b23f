// Stand-in for the Flutter host activity (FlutterFragmentActivity; the engine is not served): on
// create it starts the engine stand-in, registers the app's plugins and attaches them to itself; its
// content is a FrameLayout where the Dart side's platform views are shown.
package core;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class BaseActivity extends FragmentActivity {
    public FlutterEngine engine;
    public FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        setContentView(content);
        engine = new FlutterEngine(this);
        GeneratedPluginRegistrant.registerWith(engine);
        engine.attachToActivity(this);
    }

    /** What a Dart-side `AndroidView(viewType: ...)` asks of the engine: the view, shown in the content. */
    public PlatformView createPlatformView(String viewType, int viewId, Object args) {
        PlatformViewFactory factory = engine.platformViewRegistry.factories.get(viewType);
        if (factory == null) throw new IllegalStateException("no platform view factory registered for " + viewType);
        PlatformView view = factory.create(this, viewId, args);
        content.addView(view.getView());
        return view;
    }

    @Override
    protected void onDestroy() {
        engine.detachFromActivity(isChangingConfigurations());
        engine.destroy();
        super.onDestroy();
    }
}
