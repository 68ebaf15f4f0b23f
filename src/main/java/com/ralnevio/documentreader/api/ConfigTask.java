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
import errors.ReaderError;
import helpers.PreferenceStore;
import process.ProcessCallback;
import system.SystemServices;
import tasks.TaskCompletion;

/**
 * `type` selects the branch; `flag` and `extra` mean different things in each branch.
 */
public final class ConfigTask implements Runnable {
    public final int type;
    public final boolean flag;
    public final Object target;
    public final Object extra;

    public ConfigTask(int type, Object target, Object extra, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ProcessCallback) this.target).complete(this.flag, (ReaderError) this.extra);
                return;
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
    }
}
