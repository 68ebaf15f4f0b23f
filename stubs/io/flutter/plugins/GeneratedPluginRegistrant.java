// Stand-in for the registrant that Flutter's tooling generates: the app's plugins that the engine attaches.
package io.flutter.plugins;

import app.mitanix.MitanixPlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine engine) {
        engine.add(new MitanixPlugin());
    }
}
