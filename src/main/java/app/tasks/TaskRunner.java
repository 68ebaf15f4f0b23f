/*
 * Performs one small job, chosen by the integer id fixed at construction, against a target object
 * that each job casts to the type it needs. The jobs cover several areas: clearing a view model
 * result, showing a toast, stopping a handler thread, updating the capture screen after a
 * Bluetooth connection, tearing down the native reader core, loading PKD certificates into that
 * core, and resetting a rectangle overlay. Jobs 26 and 27 share CoreWrapper.instance. Once job 26
 * clears it, later certificate jobs return without doing anything.
 */
package app.tasks;

import android.os.HandlerThread;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import viewmodel.RfidViewModel;
import app.bridge.Dispatcher;
import util.EmulatorCheck;
import utils.ReflectionUtils;
import com.ralnevio.core.PKDCertificate;
import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.NativeCore;
import com.ralnevio.documentreader.api.DocumentReaderCore;
import com.ralnevio.documentreader.api.internal.utils.DrawRectangleView;
import com.ralnevio.documentreader.api.BleEventListener;


import com.ralnevio.documentreader.api.CoreWrapper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Runs one of several fixed jobs chosen by taskId; target must have the type that job casts it to,
 * or run() throws ClassCastException. Other ids do nothing: their library roles are in left-out/.
 */
public final class TaskRunner implements Runnable {

    /**
     * Selects the switch branch in run(). It must be paired with a target of the type that branch
     * casts to.
     */
    public final int taskId;
    public final Object target;

    public TaskRunner(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 3: {
                RfidViewModel vm = (RfidViewModel) target;
                // Stores null into the view model's completion holder, so anything reading it sees
                // no result.
                vm.completion.setValue(null);
                break;
            }

            case 4: {
                Dispatcher h = (Dispatcher) target;
                // The dispatcher's second slot is expected to hold a Toast. A null slot means
                // nothing is shown, while a non-Toast value throws ClassCastException.
                Toast toast = (Toast) h.second;
                if (toast != null) {
                    toast.show();
                }
                break;
            }

            case 14: {
                HandlerThread thread = (HandlerThread) target;
                // Stops the thread's looper. Messages posted to it after this are not delivered.
                thread.quit();
                break;
            }

            case 25: {
                BleEventListener listener = (BleEventListener) target;
                CaptureActivity3 activity3 = (CaptureActivity3) listener.activity;
                DialogFragment dialog = activity3.readerFragment;
                // The reader dialog is dismissed only when it exists and is currently visible. A
                // null or hidden fragment is left alone.
                if (dialog != null) {
                    boolean visible = dialog.isVisible();
                    boolean shouldDismiss = visible;
                    if (shouldDismiss) {
                        activity3.readerFragment.dismiss();
                    }
                }
                // The capture view is marked as connected only once the camera is ready.
                if (activity3.cameraReady) {
                    activity3.captureView.setBleConnected(true);
                }
                // Reading the battery level is skipped when there is no Bluetooth wrapper or when
                // running on an emulator.
                if (activity3.bleWrapper != null && !EmulatorCheck.isEmulator()) {
                    int battery = activity3.bleWrapper.getBatteryValue();
                    activity3.cameraCallbacks.onBatteryValueReceived(battery);
                }
                break;
            }

            case 26: {
                NativeCore core = (NativeCore) target;
                DocumentReaderCore.getInstance().logger.info("deinitializeReader called in background, call process");
                // The native teardown call runs before the wrapper instance is cleared, so case 27
                // can still see a live core until this call returns.
                core.process(12107, null, null);
                DocumentReaderCore.getInstance().logger.info("deinit wrapper");
                CoreWrapper.instance = null;
                DocumentReaderCore.getInstance().logger.info("deinit  called in background, finished");
                break;
            }

            case 27: {
                // A null instance, for example after case 26 has run, means the certificate list
                // is ignored entirely.
                Object client = CoreWrapper.instance;
                if (client != null) {
                    ArrayList certificates = (ArrayList) target;
                    // The array has the same length as the list, so an empty list still produces a
                    // zero-length array that is passed to AddPKDCertificates.
                    Object array = Array.newInstance(PKDCertificate.class, certificates.size());
                    Object[] typedArray = (Object[]) array;
                    // Copy each certificate's public non-final fields into a core PKDCertificate.
                    for (int i = 0; i < certificates.size(); i++) {
                        Object reguleCert = certificates.get(i);
                        com.ralnevio.documentreader.api.params.rfid.PKDCertificate rawCert =
                            (com.ralnevio.documentreader.api.params.rfid.PKDCertificate) reguleCert;
                        Object nativeCert = null;
                        try {
                            // If construction fails, the error is logged and this slot stays null
                            // in the array.
                            nativeCert = PKDCertificate.class.newInstance();
                        } catch (InstantiationException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        } catch (IllegalAccessException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                        if (nativeCert != null) {
                            // Copies every public field of the source certificate by name. Final
                            // fields are skipped because they cannot be set. A name missing on the
                            // core class is logged, and that field keeps its default value.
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
                                        DocumentReaderCore.getInstance().logger.error(e);
                                    } catch (NoSuchFieldException e) {
                                        DocumentReaderCore.getInstance().logger.error(e);
                                    }
                                }
                            }
                        }
                        Array.set(typedArray, i, nativeCert);
                    }
                    Object client2 = CoreWrapper.getCore();
                    Class[] paramTypes = new Class[1];
                    // The method is looked up by this exact array type, so only an
                    // AddPKDCertificates that takes an array of the core PKDCertificate class
                    // matches.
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
                DrawRectangleView view = (DrawRectangleView) target;
                // Sets the drawing color to 0 and then invalidates the view so that it redraws
                // with the new color.
                view.setDrawingColor(0);
                view.invalidate();
                break;
            }
        }
    }
}
