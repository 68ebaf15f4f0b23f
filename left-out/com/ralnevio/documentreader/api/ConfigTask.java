// Left out of the build (README, "Left out"): ConfigTask's branches 1 and default as the first commit had them:
// Firebase Analytics' collection switch (it reads the measurement client's internal members) and Firebase
// Messaging's notification-delegate task (it calls an in-app-webview plugin's internal helper). They are library
// internals that R8 merged into this class: they can't compile against the real libraries, and nothing in the
// project constructs them. Their first-commit text follows unchanged, in its order; the build never compiles
// left-out/.
package com.ralnevio.documentreader.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.google.android.gms.internal.measurement.Z_2;
import com.google.android.gms.internal.measurement.m0_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pichillilorenzo.flutter_inappwebview_android.webview.in_app_webview.a_2;

import analytics.AnalyticsHolder;
import checks.Checks;
import helpers.PreferenceStore;
import system.SystemServices;
import tasks.TaskCompletion;

public final class ConfigTask implements Runnable {
    // in run()'s switch (this.type), after case 0:
            case 1: {
                AnalyticsHolder analyticsHolder = (AnalyticsHolder) this.target;
                boolean enabled = this.flag;
                TaskCompletion taskCompletion = (TaskCompletion) this.extra;
                try {
                    FirebaseAnalytics firebaseAnalytics = analyticsHolder.analytics;
                    if (firebaseAnalytics == null) {
                        // A missing analytics instance lands in the catch and fails the task
                        // instead of escaping the runnable.
                        Checks.throwUninitialized("analytics");
                        throw null;
                    }
                    Boolean collectionEnabled = enabled;
                    m0_2 measurement = firebaseAnalytics.a;
                    measurement.a(new Z_2(measurement, collectionEnabled));
                    // The result is set only after the setting has been handed to measurement.a.
                    taskCompletion.setResult(null);
                } catch (Exception e) {
                    taskCompletion.setException(e);
                }
                return;
            }
            default: {
                Context context = (Context) this.target;
                TaskCompletion taskCompletion = (TaskCompletion) this.extra;
                try {
                    // The change goes ahead only when the caller's uid is this app's own.
                    // Otherwise it logs, and the task still completes.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        SharedPreferences.Editor edit = PreferenceStore.get(context).edit();
                        // The initialized flag is written before the delegate is changed.
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = (NotificationManager) SystemServices.getNotificationService(context);
                        if (this.flag) {
                            a_2.k(notificationManager);
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            a_2.v(notificationManager);
                        }
                    }
                } finally {
                    // The task always completes with a null result, including on a uid mismatch or
                    // a thrown exception.
                    taskCompletion.trySetResult(null);
                }
                return;
            }
}
