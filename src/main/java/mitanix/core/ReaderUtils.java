package mitanix.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.documentreader.api.DocumentReaderCore;

import app.lookup.ScenarioFinder;
import app.params.FieldValue;
import app.params.ScaleSettings;
import model.Scenario;

/**
 * The reader's settings as its callers ask for them: online processing, screen orientation and the
 * BLE reader.
 */
public final class ReaderUtils {
    /** The online-processing settings (a FieldValue); null for processing on the device. */
    public static Object current;
    /** Screen orientation of the reader's screens: 0 as the device, 1 portrait, 2-4 landscape. */
    public static int orientation;

    private ReaderUtils() {
    }

    public static FieldValue getScenarioInfo() {
        return (FieldValue) current;
    }

    public static boolean isOnline() {
        return current != null;
    }

    public static boolean isDebug() {
        return DocumentReaderCore.getInstance().logger.debug;
    }

    /** Options for pages kept for online processing: full size, best JPEG quality. */
    public static ScaleSettings getDefaultOptions() {
        return new ScaleSettings();
    }

    public static int getOrientation() {
        return orientation;
    }

    /** An external chip reader is usable when the BLE module is there and the licence allows it. */
    public static boolean isExternalRfidReader() {
        return DocumentReaderCore.getInstance().hasBleSupport();
    }

    /** True when the connected reader has no chip module, so the phone's NFC reads the chip. */
    public static boolean isNfcCapableDevice(BLEWrapper wrapper) {
        return wrapper != null && !wrapper.hasChipModule;
    }

    /** The current scenario needs the BLE reader. */
    public static boolean isBleDeviceRequired() {
        Scenario scenario = ScenarioFinder.find(DocumentReaderCore.getInstance().processParams.scenario, null);
        return scenario != null && scenario.bleRequired;
    }

    public static boolean supportsBatteryLevel(BLEWrapper wrapper) {
        return wrapper.isConnected() && wrapper.batteryLevel >= 0;
    }

    public static boolean isSessionActive() {
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        return core.sessionId != null && !core.sessionEnded;
    }

    // Capture screen.

    /** Preview frames only locate the document; a full picture is then recognised. */
    public static boolean isLocateMode() {
        return DocumentReaderCore.getInstance().functionality.locateMode;
    }

    public static boolean isVideoRecordingEnabled() {
        return DocumentReaderCore.getInstance().functionality.recordScanningProcess;
    }

    /** The camera opened is the device's IR camera (irCameraId -1: there is none). */
    public static boolean isInfraredCamera(int openedCameraId, int irCameraId) {
        return irCameraId != -1 && openedCameraId == irCameraId;
    }

    /** The first back-facing camera, else camera 0. */
    public static int getCameraId(Context context, Scenario scenario) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return 0;
    }

    /** The scenario's preview resolution "WxH": its width, 0 for any. */
    public static int getMaxWidth(Scenario scenario) {
        return resolution(scenario, 0);
    }

    public static int getMaxHeight(Scenario scenario) {
        return resolution(scenario, 1);
    }

    private static int resolution(Scenario scenario, int part) {
        String[] size = scenario == null || scenario.resolution == null ? new String[0] : scenario.resolution.split("x");
        try {
            return size.length == 2 ? Integer.parseInt(size[part].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 2 (Camera2) where the platform has it, else 1. */
    public static int getCameraApi(int maxWidth, int maxHeight) {
        return Build.VERSION.SDK_INT >= 21 ? 2 : 1;
    }

    /**
     * The frame drawn over the preview: "none" on the IR camera or when the user crops afterwards,
     * "id1" (the scenario's own proportions) when the scenario gives them, else "document".
     */
    public static String getMaskMode(Scenario scenario, boolean manualCrop, int openedCameraId, int irCameraId) {
        if (isInfraredCamera(openedCameraId, irCameraId) || manualCrop) {
            return "none";
        }
        return scenario != null && scenario.defaultWidthRatio > 0 ? "id1" : "document";
    }
}
