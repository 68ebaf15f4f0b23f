// Left out of the build (README, "Left out"): TaskRunner's library roles as the first commit had them: ids 0, 1
// (maps-utils' render-task callback), 2 (webview_flutter's weak-reference sweep), 5, 6, 7 (androidx.core's
// activity recreator), 9 (Material's carousel), 10, 11, 12 and 13 (Crashlytics' user metadata, the two flush
// methods), 15, 16 (the show-keyboard runnable), 17 (androidx.lifecycle's process lifecycle), 18, 19 (Material's
// side sheet), 20 (Flutter's loader), 21 to 23 (Batch), 24 (Material's time picker) and the default branch (a
// run-once action of an unidentified library), with the imports that only they used; and id 8, which calls
// CallbackAdapter.buildMergedSet, itself left out (left-out/passport/export/CallbackAdapter.java). They are
// library internals that R8 merged into this class: they read those libraries' private or package-private
// members or types that no file holds, so they can't compile, and nothing in the project constructs them.
// Their first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.tasks;

import tracking.ChatFragment2;

import capture.CaptureState;
import capture.CaptureConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.lifecycle.G_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.v_2;

import app.clustering.ClusterHandler;

import execution.TaskExecutor;

import store.RemoteStore;
import store.StateSnapshot;

import responses.NetworkResponse;
import network.RawNetworkResponse;
import passport.export.CallbackAdapter;
import scheduling.WorkQueue;
import work.QueuedTask;
import sync.Countdown;
import scanning.ScanController;
import actions.DelayedAction;
import bindings.ClientBinding;
import requests.NetworkRequest;
import events.EventReporter;
import events.EventCallback;
import recreation.ActivityRecreator;
import recreation.RecreationCallbacks;
import services.ServiceLookup;
import services.ServiceNames;
import counting.PendingCounter;
import dragging.DragHelper;
import engine.EngineStarter;
import jni.JniHolder;
import deferred.PendingAction;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import io.flutter.embedding.engine.FlutterJNI;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runnable that picks its action by the task id given at construction and casts the shared target
 * to the type that id expects, so a target of the wrong type for its id fails with a
 * ClassCastException only when run() reaches that branch. Each branch does one short piece of work
 * on its target; id 2 posts a new instance of itself to keep repeating.
 */
public final class TaskRunner implements Runnable {
            // in run()'s switch (taskId):
            case 0: {
                // The request is built with code 5 around the manager and submitted to the
                // manager's own executor; no request work is done inside this branch.
                TaskOwner manager = (TaskOwner) target;
                NetworkRequest request = new NetworkRequest(manager, 5);
                ((TaskExecutor) manager.executor).submit(request);
                break;
            }

            case 1: {
                // Only message 1 is sent here; whatever that message triggers happens when the
                // handler processes it, not during this run.
                ClusterHandler h = (ClusterHandler) target;
                h.sendEmptyMessage(1);
                break;
            }

            case 2: {
                // Drop cache entries whose keys were garbage collected, then check again later.
                ChatFragment2 fragment = (ChatFragment2) target;
                // Polls until the queue returns null, so every reference that is already enqueued
                // is handled in one pass; afterwards a fresh id-2 runner is posted for 30000 ms
                // later, so the sweep repeats about every 30 seconds for as long as that handler
                // keeps running posts.
                WeakReference ref;
                while ((ref = (WeakReference) ((ReferenceQueue) fragment.referenceQueue).poll()) != null) {
                    // Each enqueued reference is a key of entries whose value is the id used by
                    // both caches, so removing the reference yields the id to evict from each; a
                    // null id (no entry for that reference) leaves both caches untouched.
                    Long id = (Long) ((HashMap) fragment.entries).remove(ref);
                    if (id != null) {
                        ((HashMap) fragment.firstCache).remove(id);
                        ((HashMap) fragment.secondCache).remove(id);
                    }
                }
                ((Handler) fragment.handler).postDelayed(new TaskRunner(fragment, 2), 30000L);
                break;
            }

            // (ids 3 and 4 are the project's own)
            case 5: {
                EventReporter fragment = (EventReporter) target;
                // The report for the current context uses code 1028 and an EventCallback built
                // with 4, and it is sent before the listeners are released.
                fragment.report(fragment.currentContext(), 1028, new EventCallback(4));
                fragment.listeners.release();
                break;
            }

            case 6: {
                CaptureState state = (CaptureState) target;
                // The threshold is 300000 ms, which is five minutes: idleMs 300000 sets keep-alive
                // on the session config and restarts the idle count at 0, while 299999 changes
                // nothing.
                if (state.idleMs >= 300000L) {
                    ((CaptureConfig) state.session.config).keepAlive = true;
                    state.idleMs = 0L;
                }
                break;
            }

            case 7: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone; every other path below ends in a recreate or
                // in the reflective relaunch.
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        // Reading the static field forces ActivityRecreator's class
                        // initialization, which sets up its reflective members, before either path
                        // runs.
                        Class unused = ActivityRecreator.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class unused = ActivityRecreator.activityThreadClass;
                        // Only API 26 and 27 use the reflective relaunch method, so a missing
                        // relaunchMethod blocks the reflective path on those two versions only; on
                        // every version below 28 at least one of the two stop methods must also be
                        // found.
                        boolean shouldPatchConfig = (sdk == 26 || sdk == 27);
                        Method handleRelaunch = ActivityRecreator.relaunchMethod;
                        // Below API 28 the activity is relaunched through reflection, with lifecycle callbacks
                        // registered around it; any failure falls back to a plain recreate.
                        if ((!shouldPatchConfig || handleRelaunch != null) && (ActivityRecreator.fallbackStopMethod != null || ActivityRecreator.primaryStopMethod != null)) {
                            try {
                                // The token and the main thread are read reflectively from the
                                // activity; if either is null there is nothing to relaunch
                                // against, so a plain recreate is used.
                                Object token = ActivityRecreator.tokenField.get(activity);
                                if (token == null) {
                                    activity.recreate();
                                } else {
                                    Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (activityThread == null) {
                                        activity.recreate();
                                    } else {
                                        Application app = activity.getApplication();
                                        // The callbacks are registered before the relaunch, and a
                                        // DelayedAction with id 7 carrying the token is posted
                                        // ahead of it. The id-8 DelayedAction is posted in the
                                        // finally block, so it is queued whether or not the
                                        // relaunch throws.
                                        RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                        app.registerActivityLifecycleCallbacks(callbacks);
                                        Handler handler = ActivityRecreator.mainHandler;
                                        try {
                                            handler.post(new DelayedAction(callbacks, 7, token));
                                            boolean needsRelaunch = (sdk == 26 || sdk == 27);
                                            try {
                                                if (needsRelaunch) {
                                                    // On API 26 and 27 the relaunch is invoked on the
                                                    // activity thread with the token, null arguments, 0
                                                    // and false flags; other versions below 28 call
                                                    // recreate while the callbacks are registered.
                                                    handleRelaunch.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } finally {
                                                handler.post(new DelayedAction(app, 8, callbacks));
                                            }
                                        } catch (Throwable th) {
                                            activity.recreate();
                                        }
                                    }
                                }
                            } catch (Throwable th2) {
                                activity.recreate();
                            }
                        } else {
                            activity.recreate();
                        }
                    }
                }
                break;
            }

            case 8: {
                CallbackAdapter adapter = (CallbackAdapter) target;
                adapter.buildMergedSet();
                break;
            }

            case 9: {
                CarouselLayoutManager carouselManager = (CarouselLayoutManager) target;
                carouselManager.m0();
                break;
            }

            case 10: {
                // Always takes the head of the list, runs it, then removes it, so an action that
                // throws stays at the head. The loop stops on an empty list or once a run leaves
                // current non-null. For example, with [A, B] where A sets current, only A runs and
                // is removed, and B waits.
                WorkQueue queue = (WorkQueue) target;
                ArrayList pending = queue.pending;
                while (!pending.isEmpty() && queue.current == null) {
                    QueuedTask task = (QueuedTask) pending.get(0);
                    task.action.run();
                    pending.remove(0);
                }
                break;
            }

            case 11: {
                Countdown countdown = (Countdown) target;
                Object lock = countdown.lock;
                // Under the lock, and only if not cancelled, the count drops by one: reaching
                // exactly 0 completes, and going below 0 fails with an IllegalStateException. A
                // count of 1 therefore completes, and a count already at 0 fails, so an extra run
                // after completion is reported as a failure.
                synchronized (lock) {
                    if (!countdown.cancelled) {
                        long remaining = countdown.remaining;
                        remaining = remaining - 1;
                        countdown.remaining = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                countdown.fail(new IllegalStateException());
                            } else {
                                countdown.complete();
                            }
                        }
                    }
                }
                break;
            }

            case 12:
                flushPendingValue();
                break;

            case 13:
                flushPendingMap();
                break;

            // (id 14 is the project's own)
            case 15: {
                ScanController controller = (ScanController) target;
                controller.stop();
                break;
            }

            case 16: {
                View v = (View) target;
                // From API 23 the InputMethodManager is looked up by class. Below that, the class
                // is mapped to a service name through ServiceNames.byClass and the service is
                // fetched by name; it stays null when no name is found. Flag 1 is then passed to
                // showSoftInput.
                Context context = v.getContext();
                Object imm;
                if (Build.VERSION.SDK_INT >= 23) {
                    imm = ServiceLookup.getSystemService(context, InputMethodManager.class);
                } else {
                    String serviceName;
                    if (Build.VERSION.SDK_INT >= 23) {
                        serviceName = ServiceLookup.getSystemServiceName(context, InputMethodManager.class);
                    } else {
                        Object value = ServiceNames.byClass.get(InputMethodManager.class);
                        serviceName = (String) value;
                    }
                    Object service = null;
                    if (serviceName != null) {
                        service = context.getSystemService(serviceName);
                    }
                    imm = service;
                }
                ((InputMethodManager) imm).showSoftInput(v, 1);
                break;
            }

            case 17: {
                G_2 observer = (G_2) target;
                int creationCount = observer.b;
                v_2 lifecycleOwner = observer.f;
                if (creationCount == 0) {
                    observer.c = true;
                    Lifecycle.Event pauseEvent = Lifecycle.Event.ON_PAUSE;
                    lifecycleOwner.e(pauseEvent);
                }
                // The second check reads the flag that the first branch sets, so when both counts
                // are 0 a single run dispatches ON_PAUSE and then ON_STOP, in that order.
                int stopCount = observer.a;
                if (stopCount == 0 && observer.c) {
                    Lifecycle.Event stopEvent = Lifecycle.Event.ON_STOP;
                    lifecycleOwner.e(stopEvent);
                    observer.d = true;
                }
                break;
            }

            case 18: {
                PendingCounter manager = (PendingCounter) target;
                // Decrements the count. At exactly 0 the listener's onDone runs; below 0 an
                // IllegalStateException carrying the count as its message is thrown. For example,
                // 1 becomes 0 and onDone fires, while 0 becomes -1 and the exception message is
                // "-1".
                int remaining = manager.count;
                remaining = remaining - 1;
                manager.count = remaining;
                if (remaining <= 0) {
                    int check = remaining;
                    int cmp = check;
                    if (cmp >= 0) {
                        manager.listener.onDone();
                    } else {
                        String msg = String.valueOf(manager.count);
                        IllegalStateException ex = new IllegalStateException(msg);
                        throw ex;
                    }
                }
                break;
            }

            case 19: {
                RawNetworkResponse response = (RawNetworkResponse) target;
                // The scheduled flag is cleared before the settling check, so it is already false
                // when dispatch is called with the token below.
                response.scheduled = false;
                SideSheetBehavior behavior = (SideSheetBehavior) response.sideSheet;
                DragHelper helper = behavior.i;
                // While a helper exists and is still settling, the token is passed on through
                // dispatch. With no helper, or once settling has finished, the behavior is called
                // with the token only when its state value is 2; any other state does nothing.
                if (helper == null || !helper.continueSettling()) {
                    int state = behavior.h;
                    if (state == 2) {
                        int id = response.token;
                        behavior.r(id);
                    }
                } else {
                    int token = response.token;
                    response.dispatch(token);
                }
                break;
            }

            case 20: {
                EngineStarter manager = (EngineStarter) target;
                // The FlutterJNI instance is reached through the starter's holder before the font
                // manager prefetch is requested.
                JniHolder d = (JniHolder) manager.holder;
                FlutterJNI jni = (FlutterJNI) d.flutterJni;
                jni.prefetchDefaultFontManager();
                break;
            }

            case 21:
                com.batch.android.a1.d_2.a((com.batch.android.a1.d_2) target);
                break;

            case 22: {
                com.batch.android.b0.b_2 task = (com.batch.android.b0.b_2) target;
                task.m();
                break;
            }

            case 23:
                com.batch.android.c0.c_2.b((com.batch.android.c0.c_2) target);
                break;

            case 24: {
                com.google.android.material.timepicker.e_2 e = (com.google.android.material.timepicker.e_2) target;
                e.e();
                break;
            }

            // (ids 25 to 28 are the project's own)

            default: {
                // Runs the stored action at most once. The action is cleared only after it
                // returns, so a later run of this task does nothing, but an action that throws
                // stays in place.
                PendingAction action = (PendingAction) target;
                Runnable runnable = action.action;
                if (runnable != null) {
                    runnable.run();
                    action.action = null;
                }
                break;
            }
        // after run():

    private final void flushPendingMap() {
        // The pending reference is cleared first. Then, under the response's own monitor, a marked
        // state yields a map from its snapshot and loses its mark, so each marking produces at
        // most one write. The remote putMap call is made after the lock is released.
        NetworkResponse response = (NetworkResponse) target;
        AtomicReference pending = (AtomicReference) response.pending;
        Map map = null;
        pending.set(null);
        synchronized (response) {
            boolean marked = ((AtomicMarkableReference) response.state).isMarked();
            boolean shouldWrite = marked;
            if (shouldWrite) {
                StateSnapshot snap = (StateSnapshot) ((AtomicMarkableReference) response.state).getReference();
                map = snap.toMap();
                AtomicMarkableReference state1 = (AtomicMarkableReference) response.state;
                // The reference is read again and set back unchanged with the mark false; the
                // snapshot itself is kept.
                StateSnapshot cur = (StateSnapshot) state1.getReference();
                state1.set(cur, false);
            }
        }
        // The map stays null when the state was unmarked, and in that case nothing is sent.
        if (map != null) {
            ClientBinding binding = (ClientBinding) response.binding;
            ((RemoteStore) binding.client).putMap((String) binding.key, map, response.tag);
        }
    }

    /**
     * Same pattern for a single string, locking on the AtomicMarkableReference itself: a marked
     * value is taken and unmarked under the lock, then written with putValue outside it.
     */
    private final void flushPendingValue() {
        ClientBinding binding = (ClientBinding) target;
        String pendingValue = null;
        // Tracked apart from pendingValue because a marked null value must still be written;
        // testing pendingValue for null would skip that case.
        boolean hadPending = false;
        synchronized ((AtomicMarkableReference) binding.state) {
            boolean marked = ((AtomicMarkableReference) binding.state).isMarked();
            if (marked) {
                String value = (String) ((AtomicMarkableReference) binding.state).getReference();
                ((AtomicMarkableReference) binding.state).set(value, false);
                pendingValue = value;
                hadPending = true;
            } else {
                pendingValue = null;
            }
        }
        if (hadPending) {
            String key = (String) binding.key;
            ((RemoteStore) binding.client).putValue(key, pendingValue);
        }
    }
}
