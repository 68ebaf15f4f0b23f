/*
 * Connects Flutter calls to the native chat screens. onAttachedToEngine must run first: it creates
 * the DimeloViewFactory, and the activity callbacks store or clear the activity only on a factory
 * that exists. onMethodCall serves two methods. "setup" initialises through MitanixSetupHelper and
 * saves customer details to SharedPreferences. "open" needs the stored activity, installs a
 * BatchBridgeHandler as the ChatManager2 listener and starts a chat or thread list activity.
 */
package app.mitanix;

import app.chat2.ChatManager2;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ThreadsListActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.Map;

import mitanix.core.MitanixSetupHelper;

import platformview.DimeloViewFactory;

/**
 * Registers the "com.ml.dim.mitanix.android" method channel and the "odimelo" platform view. It
 * keeps the current activity in the factory so "open" can start screens.
 */
public final class MitanixPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Set on engine attach; setup passes it to MitanixSetupHelper and opens preferences with it.
     */
    public Context applicationContext;
    public DimeloViewFactory channelHandler;

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            // The host activity must be a FragmentActivity, or this cast throws.
            channelHandler.activity = (FragmentActivity) binding.getActivity();
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // The channel object is not stored; this plugin is registered as its handler.
        new MethodChannel(binding.getBinaryMessenger(), "com.ml.dim.mitanix.android").setMethodCallHandler(this);
        this.applicationContext = binding.getApplicationContext();
        // StandardMessageCodec decodes the creation parameters that each new platform view
        // receives.
        this.channelHandler = new DimeloViewFactory(StandardMessageCodec.INSTANCE);
        PlatformViewRegistry registry = binding.getPlatformViewRegistry();
        DimeloViewFactory factory = this.channelHandler;
        registry.registerViewFactory("odimelo", factory);
    }

    @Override
    public final void onDetachedFromActivity() {
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            // Clearing the activity makes "open" reply NO_ACTIVITY until an activity is attached
            // again.
            channelHandler.activity = null;
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            // The activity is cleared during a configuration change too;
            // onReattachedToActivityForConfigChanges sets it again.
            channelHandler.activity = null;
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only checks the parameter; the factory and context fields keep their values.
        Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        boolean isSetup = Intrinsics.areEqual(method, "setup");
        // Each branch replies once and then leaves the labelled block.
        dispatch: {
            if (isSetup) {
                Object customerArg = call.argument("customer");
                // A missing customer argument throws here instead of replying with an error.
                Intrinsics.checkNotNull(customerArg);
                Map customer = (Map) customerArg;
                Boolean threadEnabledArg = (Boolean) call.argument("threadEnabled");
                boolean threadEnabled = threadEnabledArg != null ? threadEnabledArg : false;
                Object initResult = MitanixSetupHelper.setupMitanix(this.applicationContext, customer, threadEnabled);
                // On a null init result the error is sent and nothing is persisted.
                if (initResult == null) {
                    result.error("SETUP_FAILED", "Mitanix initialisation failed", null);
                    break dispatch;
                }
                Context applicationContext = this.applicationContext;
                if (applicationContext != null) {
                    // One preferences file per app, named "<package name>.FLUTTER_MITANIX".
                    String prefName = applicationContext.getPackageName() + ".FLUTTER_MITANIX";
                    Log.i("OMitanix", "Pref name: " + prefName);
                    SharedPreferences sh = applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    if (sh != null) {
                        SharedPreferences.Editor editor = sh.edit();
                        Object userName = customer.get("userName");
                        // Values are stored through toString, so a numeric 42 becomes "42". A
                        // missing value is written as null, which removes the key.
                        editor.putString("MITANIX_USER_NAME", userName != null ? userName.toString() : null);
                        Object userId = customer.get("userId");
                        editor.putString("MITANIX_USER_ID", userId != null ? userId.toString() : null);
                        editor.putBoolean("MITANIX_THREAD_ENABLED", threadEnabled);
                        Log.i("OMitanix", "Persisting customer info");
                        // apply writes in the background, so the reply below does not wait for the
                        // disk.
                        editor.apply();
                    }
                }
                // Replies "Success" once init has succeeded.
                Map rb = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("status", "Success"));
                result.success(rb);
                break dispatch;
            }

            if (Intrinsics.areEqual(method, "open")) {
                DimeloViewFactory channelHandler = this.channelHandler;
                FragmentActivity fragmentActivity = null;

                if (channelHandler != null) {
                    fragmentActivity = (FragmentActivity) channelHandler.activity;
                }
                if (fragmentActivity == null) {
                    result.error("NO_ACTIVITY", "No activity is attached", null);
                    break dispatch;
                }

                // The whole argument object is used as the map. No arguments gives an empty map,
                // and a non-map argument throws ClassCastException.
                Map dataCollectionEditor = (Map) call.arguments;
                if (dataCollectionEditor == null) {
                    dataCollectionEditor = kotlin.collections.MapsKt.emptyMap();
                }

                // Each open replaces the listener with one holding this call's map.
                ChatManager2.getInstance().listener = new BatchBridgeHandler(dataCollectionEditor);
                // Unboxing the static flag throws if it is null.
                Class activityClass = ChatManager2.threadEnabled.booleanValue() ? ThreadsListActivity.class : ChatActivity.class;
                Intent intent = new Intent((Context) fragmentActivity, activityClass);
                intent.putExtra("addActionBar", true);
                fragmentActivity.startActivity(intent);
                Map rb = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("status", "Success"));
                result.success(rb);
            } else {
                // Any other method name gets notImplemented.
                result.notImplemented();
            }
        }
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.activity = (FragmentActivity) binding.getActivity();
        }
    }
}
