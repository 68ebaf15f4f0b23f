package app.mitanix;

import H2.E_2;

import R9.h_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ThreadsListActivity;

import h9.i_2;

import i9.o_2;
import i9.p_2;
import i9.q_2;
import i9.w_2;

import io.flutter.plugin.platform.n_2;

import java.util.Map;

import mitanix.core.MitanixSetupHelper;

import platformview.DimeloViewFactory;

/**
 * Registers the "com.ml.dim.mitanix.android" method channel and the "odimelo" platform view. It
 * keeps the current activity in the factory so "open" can start screens.
 */
public final class MitanixPlugin implements e9.c_2, o_2, f9.a_2 {
    public Context applicationContext;
    public DimeloViewFactory channelHandler;

    @Override
    public final void onAttachedToActivity(f9.b_2 binding) {
        h_2.e(binding, "binding");
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            // The activity is cleared on every detach and set again on reattach, so "open" uses
            // whichever activity was attached last.
            channelHandler.activity = (FragmentActivity) ((V5.c_2) binding).a;
        }
    }

    @Override
    public final void onAttachedToEngine(e9.b_2 binding) {
        h_2.e(binding, "binding");
        new q_2(binding.b, "com.ml.dim.mitanix.android").b(this);
        this.applicationContext = binding.a;
        this.channelHandler = new DimeloViewFactory(w_2.a);
        n_2 registry = (n_2) binding.d;
        DimeloViewFactory factory = this.channelHandler;
        // This view type string must match the one used on the Dart side.
        registry.j("odimelo", factory);
    }

    @Override
    public final void onDetachedFromActivity() {
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.activity = null;
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.activity = null;
        }
    }

    @Override
    public final void onDetachedFromEngine(e9.b_2 binding) {
        h_2.e(binding, "binding");
    }

    @Override
    public final void onMethodCall(i9.n_2 call, p_2 result) {
        h_2.e(call, "call");
        String method = call.a;
        boolean isSetup = h_2.a(method, "setup");
        dispatch: {
            if (isSetup) {
                Object customerArg = call.a("customer");
                h_2.b(customerArg);
                Map customer = (Map) customerArg;
                Boolean threadEnabledArg = (Boolean) call.a("threadEnabled");
                // threadEnabled defaults to false when it is absent.
                boolean threadEnabled = threadEnabledArg != null ? threadEnabledArg : false;
                MitanixSetupHelper.init(this.applicationContext, customer, threadEnabled);
                Context applicationContext = this.applicationContext;
                if (applicationContext != null) {
                    // One preferences file per app, named "<package name>.FLUTTER_MITANIX".
                    String prefName = applicationContext.getPackageName() + ".FLUTTER_MITANIX";
                    Log.i("OMitanix", "Pref name: " + prefName);
                    SharedPreferences sh = applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    if (sh != null) {
                        SharedPreferences.Editor editor = sh.edit();
                        Object userName = customer.get("userName");
                        // A missing userName or userId is written as null, which removes that key
                        // from the preferences.
                        editor.putString("MITANIX_USER_NAME", userName != null ? userName.toString() : null);
                        Object userId = customer.get("userId");
                        editor.putString("MITANIX_USER_ID", userId != null ? userId.toString() : null);
                        editor.putBoolean("MITANIX_THREAD_ENABLED", threadEnabled);
                        Log.i("OMitanix", "Persisting customer info");
                        // apply() writes asynchronously, so the reply below can arrive before the
                        // data reaches disk.
                        editor.apply();
                    }
                }
                // Replies "Success" whatever init returned.
                Map rb = H9.p_2.c(new G9.d_2("status", "Success"));
                ((i_2) result).success(rb);
                break dispatch;
            }

            if (h_2.a(method, "open")) {
                DimeloViewFactory channelHandler = this.channelHandler;
                FragmentActivity fragmentActivity = null;

                if (channelHandler != null) {
                    fragmentActivity = (FragmentActivity) channelHandler.activity;
                }

                // The call arguments are handed to E_2 before the activity starts. Missing
                // arguments fall back to H9.n_2.a.
                Map dataCollectionEditor = (Map) call.b;
                if (dataCollectionEditor == null) {
                    dataCollectionEditor = H9.n_2.a;
                }

                E_2.e().y = new BatchBridgeHandler(dataCollectionEditor);
                // E_2.z is unboxed here, so it must be non-null.
                Class activityClass = E_2.z.booleanValue() ? ThreadsListActivity.class : ChatActivity.class;
                Intent intent = new Intent((Context) fragmentActivity, activityClass);
                intent.putExtra("addActionBar", true);
                fragmentActivity.startActivity(intent);
                Map rb = H9.p_2.c(new G9.d_2("status", "Success"));
                ((i_2) result).success(rb);
            } else {
                ((i_2) result).notImplemented();
            }
        }
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(f9.b_2 binding) {
        h_2.e(binding, "binding");
        DimeloViewFactory channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.activity = (FragmentActivity) ((V5.c_2) binding).a;
        }
    }
}
