// Stand-in for the Flutter engine (not served, and no Dart runs here): it holds the messenger that
// Dart-side calls arrive on, the platform view registry and the attached plugins, and attaches them
// to the host activity as the engine does.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger, platformViewRegistry);
    }

    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void attachToActivity(Activity activity) {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware aware) aware.onAttachedToActivity(new ActivityPluginBinding(activity));
        }
    }

    public void detachFromActivity(boolean forConfigChanges) {
        for (FlutterPlugin plugin : plugins) {
            if (!(plugin instanceof ActivityAware aware)) continue;
            if (forConfigChanges) aware.onDetachedFromActivityForConfigChanges(); else aware.onDetachedFromActivity();
        }
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
