package app.tasks;

import tracking.ChatFragment2;

import capture.CaptureState;
import capture.CaptureConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.G_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.v_2;

import app.clustering.ClusterHandler;

import execution.TaskExecutor;

import store.RemoteStore;
import store.StateSnapshot;

import responses.NetworkResponse;
import network.RawNetworkResponse;
import rfid.RfidViewModel;
import passport.export.CallbackAdapter;
import scheduling.WorkQueue;
import work.QueuedTask;
import sync.Countdown;
import scanning.ScanController;
import actions.DelayedAction;
import bindings.ClientBinding;
import app.bridge.Dispatcher;
import util.EmulatorCheck;
import util.ReflectionUtils;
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
import com.ralnevio.core.PKDCertificate;
import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.H_2;
import com.ralnevio.documentreader.api.L_2;
import com.ralnevio.documentreader.api.internal.utils.DrawRectangleView;
import com.ralnevio.documentreader.api.z_2;

import io.flutter.embedding.engine.FlutterJNI;

import listeners.JsonListener;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one of several fixed jobs chosen by taskId; target must have the type that job casts it to,
 * or run() throws ClassCastException. Any id outside 0 to 28 goes to the default branch and
 * expects a PendingAction.
 */
public final class TaskRunner implements Runnable {

    public final int taskId;
    public final Object target;

    public TaskRunner(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                TaskOwner manager = (TaskOwner) target;
                NetworkRequest request = new NetworkRequest(manager, 5);
                ((TaskExecutor) manager.executor).submit(request);
                break;
            }

            case 1: {
                ClusterHandler h = (ClusterHandler) target;
                h.sendEmptyMessage(1);
                break;
            }

            case 2: {
                // Drop cache entries whose keys were garbage collected, then check again later.
                ChatFragment2 fragment = (ChatFragment2) target;
                // The sweep reposts itself every 30000 ms (30 s) on the fragment's handler, so it
                // repeats as long as that handler keeps running.
                WeakReference ref;
                while ((ref = (WeakReference) ((ReferenceQueue) fragment.referenceQueue).poll()) != null) {
                    // A null id means the reference had no entry left, so the two caches are left
                    // untouched.
                    Long id = (Long) ((HashMap) fragment.entries).remove(ref);
                    if (id != null) {
                        ((HashMap) fragment.firstCache).remove(id);
                        ((HashMap) fragment.secondCache).remove(id);
                    }
                }
                ((Handler) fragment.handler).postDelayed(new TaskRunner(fragment, 2), 30000L);
                break;
            }

            case 3: {
                RfidViewModel vm = (RfidViewModel) target;
                vm.liveData.setValue(null);
                break;
            }

            case 4: {
                Dispatcher h = (Dispatcher) target;
                Toast toast = (Toast) h.second;
                if (toast != null) {
                    toast.show();
                }
                break;
            }

            case 5: {
                EventReporter fragment = (EventReporter) target;
                fragment.report(fragment.currentContext(), 1028, new EventCallback(4));
                fragment.listeners.release();
                break;
            }

            case 6: {
                CaptureState state = (CaptureState) target;
                // 300000 ms is 5 minutes. Resetting idleMs to 0 means keepAlive is set once per
                // crossing of that threshold, not on every run after it.
                if (state.idleMs >= 300000L) {
                    ((CaptureConfig) state.session.config).keepAlive = true;
                    state.idleMs = 0L;
                }
                break;
            }

            case 7: {
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 a plain recreate() is used; the reflective relaunch below is
                    // only tried on older versions.
                    if (sdk >= 28) {
                        // Reading this static field makes sure ActivityRecreator's static setup
                        // has run before its reflected members are used.
                        Class unused = ActivityRecreator.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class unused = ActivityRecreator.activityThreadClass;
                        // Only API 26 and 27 invoke relaunchMethod, so only they require it to be
                        // resolved. Every pre-28 path also requires at least one stop method.
                        boolean shouldPatchConfig = (sdk == 26 || sdk == 27);
                        Method handleRelaunch = ActivityRecreator.relaunchMethod;
                        // Below API 28 the activity is relaunched through reflection, with lifecycle callbacks
                        // registered around it; any failure falls back to a plain recreate.
                        if ((!shouldPatchConfig || handleRelaunch != null) && (ActivityRecreator.fallbackStopMethod != null || ActivityRecreator.primaryStopMethod != null)) {
                            try {
                                Object token = ActivityRecreator.tokenField.get(activity);
                                // A null token or main thread leaves nothing to relaunch through,
                                // so the plain recreate is used.
                                if (token == null) {
                                    activity.recreate();
                                } else {
                                    Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (activityThread == null) {
                                        activity.recreate();
                                    } else {
                                        Application app = activity.getApplication();
                                        RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                        // Callbacks are registered before the relaunch so they see
                                        // the new activity. The matching unregister-side action is
                                        // posted in the finally block, so it is queued even when
                                        // the relaunch throws.
                                        app.registerActivityLifecycleCallbacks(callbacks);
                                        Handler handler = ActivityRecreator.mainHandler;
                                        try {
                                            handler.post(new DelayedAction(callbacks, 7, token));
                                            boolean needsRelaunch = (sdk == 26 || sdk == 27);
                                            try {
                                                if (needsRelaunch) {
                                                    // The argument list must match the reflected
                                                    // method's parameters exactly; a mismatch throws and
                                                    // is caught below, falling back to recreate().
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
                WorkQueue queue = (WorkQueue) target;
                ArrayList pending = queue.pending;
                // The head task is removed only after its action returns, so a throwing action
                // stays at the head. The loop stops as soon as queue.current becomes non-null.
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
                synchronized (lock) {
                    // A cancelled countdown ignores ticks. A tick that reaches exactly 0 completes
                    // it; a further tick (0 to -1) fails it with IllegalStateException.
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

            case 14: {
                HandlerThread thread = (HandlerThread) target;
                thread.quit();
                break;
            }

            case 15: {
                ScanController controller = (ScanController) target;
                controller.stop();
                break;
            }

            case 16: {
                View v = (View) target;
                Context context = v.getContext();
                Object imm;
                // From API 23 the service is looked up by class; older versions resolve a service
                // name first, and a null name leaves imm null.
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
                // ON_PAUSE is sent only when b is 0, and it sets c. ON_STOP then needs a at 0 and
                // c set, so it never goes out unless a pause was recorded first.
                if (creationCount == 0) {
                    observer.c = true;
                    Lifecycle.Event pauseEvent = Lifecycle.Event.ON_PAUSE;
                    lifecycleOwner.e(pauseEvent);
                }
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
                // The count is not guarded by a lock here. Going from 1 to 0 calls onDone;
                // dropping below 0 throws IllegalStateException whose message is the count, for
                // example "-1".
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
                // scheduled is cleared first, so it is false whichever path follows.
                response.scheduled = false;
                SideSheetBehavior behavior = (SideSheetBehavior) response.sideSheet;
                DragHelper helper = behavior.i;
                // While the drag helper is still settling, the token is dispatched; otherwise r is
                // called only when h is 2.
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

            case 25: {
                z_2 listener = (z_2) target;
                CaptureActivity3 activity3 = (CaptureActivity3) listener.b;
                DialogFragment dialog = activity3.s;
                if (dialog != null) {
                    boolean visible = dialog.isVisible();
                    // Only a visible dialog is dismissed.
                    boolean shouldDismiss = visible;
                    if (shouldDismiss) {
                        activity3.s.dismiss();
                    }
                }
                if (activity3.x0) {
                    activity3.B.F(true);
                }
                // The battery value is read only when r exists and the device is not an emulator.
                if (activity3.r != null && !EmulatorCheck.isEmulator()) {
                    int battery = activity3.r.getBatteryValue();
                    activity3.m1.onBatteryValueReceived(battery);
                }
                break;
            }

            case 26: {
                H_2 core = (H_2) target;
                L_2.a().b.f("deinitializeReader called in background, call process");
                core.c(12107, null, null);
                L_2.a().b.f("deinit wrapper");
                // With pkdClient null, the certificate job (id 27) does nothing.
                JsonListener.pkdClient = null;
                L_2.a().b.f("deinit  called in background, finished");
                break;
            }

            case 27: {
                Object client = JsonListener.pkdClient;
                if (client != null) {
                    ArrayList certificates = (ArrayList) target;
                    // The array is created with the PKDCertificate component type, so its class is
                    // PKDCertificate[], which the method lookup below matches by parameter type.
                    Object array = Array.newInstance(PKDCertificate.class, certificates.size());
                    Object[] typedArray = (Object[]) array;
                    // Copy each certificate's public non-final fields into a core PKDCertificate.
                    for (int i = 0; i < certificates.size(); i++) {
                        Object reguleCert = certificates.get(i);
                        com.ralnevio.documentreader.api.params.rfid.PKDCertificate rawCert =
                            (com.ralnevio.documentreader.api.params.rfid.PKDCertificate) reguleCert;
                        Object nativeCert = null;
                        try {
                            // If instantiation fails, the error is logged and that slot is left
                            // null.
                            nativeCert = PKDCertificate.class.newInstance();
                        } catch (InstantiationException e) {
                            L_2.a().b.e(e);
                        } catch (IllegalAccessException e) {
                            L_2.a().b.e(e);
                        }
                        if (nativeCert != null) {
                            // getFields() returns only public fields. Each one needs a public
                            // field of the same name in the target class; a missing field is
                            // logged and skipped.
                            Field[] fields = rawCert.getClass().getFields();
                            for (Field field : fields) {
                                int modifiers = field.getModifiers();
                                boolean isFinal = Modifier.isFinal(modifiers);
                                if (!isFinal) {
                                    try {
                                        Field nativeField = PKDCertificate.class.getField(field.getName());
                                        Object value = field.get(rawCert);
                                        nativeField.set(nativeCert, value);
                                    } catch (IllegalAccessException e) {
                                        L_2.a().b.e(e);
                                    } catch (NoSuchFieldException e) {
                                        L_2.a().b.e(e);
                                    }
                                }
                            }
                        }
                        // The slot is always filled, with null when instantiation failed.
                        Array.set(typedArray, i, nativeCert);
                    }
                    Object client2 = JsonListener.createClient();
                    Class[] paramTypes = new Class[1];
                    paramTypes[0] = typedArray.getClass();
                    Object clientClass = client2;
                    String methodName = "AddPKDCertificates";
                    Method method = ReflectionUtils.findMethod(clientClass, methodName, paramTypes);
                    Object[] invokeArgs = new Object[1];
                    invokeArgs[0] = typedArray;
                    ReflectionUtils.invoke(client2, method, invokeArgs);
                }
                break;
            }

            case 28: {
                int unused = DrawRectangleView.v;
                DrawRectangleView view = (DrawRectangleView) target;
                // 0 is a fully transparent ARGB colour; invalidate() makes the view redraw with
                // it.
                view.setDrawingColor(0);
                view.invalidate();
                break;
            }

            default: {
                PendingAction action = (PendingAction) target;
                Runnable runnable = action.action;
                // The action runs at most once. It is cleared only after run() returns, so one
                // that throws stays set.
                if (runnable != null) {
                    runnable.run();
                    action.action = null;
                }
                break;
            }
        }
    }

    private final void flushPendingMap() {
        NetworkResponse response = (NetworkResponse) target;
        AtomicReference pending = (AtomicReference) response.pending;
        Map map = null;
        // pending is cleared before the state is read, outside the lock.
        pending.set(null);
        synchronized (response) {
            boolean marked = ((AtomicMarkableReference) response.state).isMarked();
            boolean shouldWrite = marked;
            // Only a marked state is written. The snapshot is turned into a map and the mark is
            // cleared inside the lock; the remote write happens outside it.
            if (shouldWrite) {
                StateSnapshot snap = (StateSnapshot) ((AtomicMarkableReference) response.state).getReference();
                map = snap.toMap();
                AtomicMarkableReference state1 = (AtomicMarkableReference) response.state;
                StateSnapshot cur = (StateSnapshot) state1.getReference();
                // The same reference is kept with the mark cleared, so setting the mark again
                // triggers another write.
                state1.set(cur, false);
            }
        }
        if (map != null) {
            ClientBinding binding = (ClientBinding) response.binding;
            ((RemoteStore) binding.client).putMap((String) binding.key, map, response.tag);
        }
    }

    private final void flushPendingValue() {
        ClientBinding binding = (ClientBinding) target;
        String pendingValue = null;
        // hadPending separates a marked null value, which is still written, from having nothing
        // marked at all.
        boolean hadPending = false;
        synchronized ((AtomicMarkableReference) binding.state) {
            boolean marked = ((AtomicMarkableReference) binding.state).isMarked();
            if (marked) {
                // The value is taken and its mark cleared under one lock, so each marked value is
                // handed out once.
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
