/*
 * Runs the camera screen of a document reader. It opens a camera fragment and turns each preview
 * frame into a FrameData carrying exposure, rotation, light and crop parameters. Frames go to the
 * recognition core one at a time, gated by the shared CaptureState and frameLock. Results return
 * through onCompleted, which either keeps scanning, collects a lit series of UV, white and
 * left/right IR frames through a BLE device or the device's own LEDs, enters white-light liveness
 * mode, starts another page, or finishes through finishProcessing and returnResult. Sensors,
 * screen rotation, an optional frame-dump video encoder and many UI customization values feed the
 * same loop. Setup runs through onCreate, onResume, onCameraOpened and resumeCapture; onPause and
 * onDestroy tear it down.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.internal.measurement.B1_2;
import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.common.customization.CustomizationLayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import animation.LivenessAnimator;
import background.BackgroundTask;
import app.document.DocumentType;
import ble.BleConnectionListener;
import camera.Camera1Fragment;
import camera.Camera2Fragment;
import camera.CameraFragment;
import camera.CameraListener;
import chameleon.ChameleonLights;
import callbacks.ReaderDelegate;
import detection.DetectorSession;
import log.SdkLogger;
import errors.ErrorInfo;
import ui.FrameData;
import gestures.TapGestureListener;
import androidx.constraintlayout.widget.ConstraintLayout;
import layouts.PreviewLayoutListener;
import listeners.AnimatorEndListener;
import network.ProcessClient;
import params.FrameParams;
import params.RecognitionInput;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import model.CoreResults;
import model.PositionInfo;
import app.params.FieldValue;
import model.ImageList;
import model.ImageQualityCheck;
import model.QualityCheckList;
import model.ImageValue;
import model.TextField;
import model.TextResults;
import model.ValueItem;
import model.Scenario;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import mitanix.core.ReaderUtils;
import mitanix.core.ThemeUtils;
import startup.DetectorInitTask;
import bridge.AnalyticsEvents;
import sysfs.LedControl;
import util.DeviceInfo;
import util.DeviceUtils;
import util.FrameWriter;
import util.Rotation;
import app.lookup.ScenarioFinder;
import video.MuxerTask;
import video.VideoEncoder;
import vision.Detector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as camera, capture, sensor and reader listener at once. The onCompleted override is where
 * the core reports each processed frame or series. The preview fragment's host listener is cast
 * back to this class, so the fragment and this activity share state directly.
 */
public class CaptureActivity3 extends BleActivity implements CameraListener, CaptureListener, SensorEventListener, ReaderDelegate {
    /**
     * Static lock that guards some writes to the frame-gating values touched by the camera, sensor
     * and worker threads: skippedFrames, deviceMoving, animating, lastFrame, readyForFrame, status
     * and pageIndexCounter. Because it is static, every instance of this activity shares it.
     */
    public static final Object frameLock = new Object();
    public View rootView;
    /**
     * Set once finishCaptureSetup has shown the skip-next-page button. While it is true,
     * resumeCapture shows that button again after the camera restarts.
     */
    public boolean overlayVisible;
    public ScanPreviewFragment captureView;
    /**
     * When true, scheduleNextFrame posts nothing, and resumeCapture makes rotateRightButton
     * visible.
     */
    public boolean processingDone;
    /**
     * Number of cameras reported in onCreate by whichever camera API the scenario uses.
     * resumeCapture reads it to decide whether the switch-camera button appears.
     */
    public int cameraCount;
    /**
     * Set when another page or picture is expected. finishCaptureSetup does its work only while
     * this flag is true and clears it at once, so a repeated call does nothing.
     */
    public boolean resultPending;
    /**
     * Set in onCameraOpened. resumeCapture sizes the preview hint and may show the help animation
     * only after it is set, and onOrientationChanged restarts recording only once it is set.
     */
    public boolean cameraSwitchingFlag;
    /**
     * Forces onOrientationChanged to apply a rotation even when it equals displayRotation. The
     * flag is cleared on that first pass; onResume sets it for orientation mode 2.
     */
    public boolean orientationChanged;
    /**
     * Copied in onCreate from functionality.captureMode, or 2 when the scenario lacks capture-mode
     * support. Modes 1 and 2 keep onPreviewFrame from processing frames on its own while status is
     * 1, and only mode 0 records video.
     */
    public int captureMode;
    /**
     * Set by startFlashing. On non-chameleon devices a true value makes startFlashing refuse
     * another flash request.
     */
    public boolean flashing;
    public Scenario scenario;
    /**
     * Visibility codes for the top and bottom labels, chosen in onBleResumeAction (0 visible, 4
     * invisible). showMessage reapplies them on each call.
     */
    public int topVisibility;
    /**
     * Mask mode from ReaderUtils.getMaskMode. The value "none" disables crop-region setup and
     * hides the frame button; "max" selects the max frame image in getHintDrawable.
     */
    public String maskMode;
    public int bottomVisibility;
    /**
     * The manager and sensors are looked up once in onCreate. linearAccelSensor exists only when
     * motion detection is on. The lastAccelX/Y/Z fields hold the previous linear-acceleration
     * sample that onSensorChanged compares against.
     */
    public SensorManager sensorManager;
    public Sensor linearAccelSensor;
    public float lastAccelX;
    public Sensor lightSensor;
    public float lastAccelY;
    public Sensor accelerometer;
    public float lastAccelZ;
    /**
     * Enabled in onResume or applyCameraState, disabled in stopSensors, onPause and when a page
     * finishes. onDestroy sets it to null.
     */
    public ScreenOrientationListener orientationListener;
    /**
     * Created lazily by detectObjects. It is closed in onPause and onDestroy, and also when the
     * camera fails to open.
     */
    public DetectorSession detectorSession;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Start time of a lit series, set by startFlashing. The Test, Test2 and Test3 timing fields
     * and the FullAuth timer measure elapsed time from it.
     */
    public long captureStartMs;
    /**
     * Holds the intermediate result when finishProcessing moves on to another page.
     */
    public CoreResults currentResult;
    public String overlayShownText;
    /**
     * Created on demand in recognize's scenario-code-0 branch. Its size plus one is compared with
     * functionality.maxResults to decide whether another page follows.
     */
    public ArrayList multiPageImages;
    public ProcessClient serviceClient;
    /**
     * Written by onSensorChanged under frameLock. While motionCheckEnabled is set, onPreviewFrame
     * drops frames when this is true.
     */
    public boolean deviceMoving;
    /**
     * While true, onPreviewFrame drops frames. finishCaptureSetup sets it during the next-page
     * prompt, the help animation sets it through the fragment host, and resumeCapture clears it.
     */
    public boolean animating;
    public boolean dataSent;
    public boolean restartingCamera;
    /**
     * ISO and exposure time saved when white-light mode starts; applyCameraState writes them back.
     * The exposure is in seconds and is converted to nanoseconds when restored.
     */
    public Integer savedIso;
    public Float savedExposureTime;
    /**
     * Shut down and cleared in onDestroy.
     */
    public ScheduledExecutorService executor;
    /**
     * When set, showMessage ignores calls for that label, so a customization status text stays on
     * screen. onBleResumeAction sets and clears both flags.
     */
    public boolean topTextLocked;
    public boolean bottomTextLocked;
    /**
     * Records that the help animation has been shown, so resumeCapture does not show it again for
     * this activity.
     */
    public boolean overlayShown;
    /**
     * False until resumeCapture runs. buildFrameData, recognize and showMessage do nothing while
     * it is false, and onResume clears it before posting setup for fixed rotations.
     */
    public boolean cameraReady;
    /**
     * setCropRegion compares the screen positions of these two layouts to move the frame rectangle
     * into container coordinates.
     */
    public RelativeLayout previewLayout;
    public RelativeLayout cameraContainer;
    /**
     * Screen rotation index, -1 until first known. The code branches on 0, 1 and 2, and
     * Rotation.toDegrees converts the index to degrees for frame rotation.
     */
    public int displayRotation = -1;
    /**
     * Last accepted raw angle in onOrientationChanged; -1 means no reading yet. A new rotation is
     * applied only after the angle moves more than 15 degrees away from it.
     */
    public int lastOrientation = -1;
    /**
     * Raised by finishCaptureSetup for each new page. onCompleted uses it to index docPositions
     * and to pick the quality-check group of the current page.
     */
    public int pageIndexCounter = 0;
    /**
     * Time of the last linear-acceleration sample. It limits the motion test to one sample every
     * 30 ms.
     */
    public long lastSensorTimeMs = 0L;
    /**
     * Shared capture state: flags and stored frames that onPreviewFrame, onCompleted and the frame
     * helpers all read and write.
     */
    public final CaptureState state;
    public boolean flashRequested;
    /**
     * onCompleted ignores every result once either destroyed or backPressed is set; backPressed
     * also stops onPreviewFrame.
     */
    public boolean destroyed;
    public boolean backPressed;
    /**
     * Time base for the switch-camera and first-IR-frame log timings. finishProcessing resets it
     * when it switches cameras for the next page.
     */
    public long createdTimeMs;
    /**
     * Elapsed time from captureStartMs to the right IR frame, logged as the FullAuth time.
     */
    public long fullAuthTimeMs;
    /**
     * Infrared camera id resolved in onCreate, -1 when there is none. ReaderUtils.isInfraredCamera
     * compares the open camera's id (cameraFragment.cameraId) against it.
     */
    public int cameraId;
    public final Object sessionLock;
    /**
     * -1 until the first result of a page arrives. onCompleted measures the 3-second refocus wait
     * from it, and finishCaptureSetup resets it for each page.
     */
    public long lastResultTimeMs;
    /**
     * Passed to startNewSession in onCreate when capture is allowed.
     */
    public final RecognitionErrorHandler resultListener;
    public final TapGestureListener gestureListener;
    public final ZoomGestureListener scaleListener;
    /**
     * These UI tasks are created once so that showMessage and showDebugText can cancel the same
     * instance with removeCallbacks before posting it again. A new object per call would leave
     * earlier clears pending.
     */
    public final CaptureUiTask clearBottomTextTask;
    public final CaptureRunnable clearTopTextTask;
    public final CaptureUiTask clearStatusTask;
    public final CaptureUiTask clearDebugTask;
    /**
     * Returned by getConnectionListener and passed to ChameleonLights.startFlashing, so BLE events
     * and chameleon flash events reach this activity.
     */
    public final BleEventListener cameraCallbacks;
    /**
     * Replaced by createCameraFragment when the IR stage switches cameras. Most frame helpers read
     * size, rotation and exposure from it.
     */
    public CameraFragment cameraFragment;
    /**
     * Null while nothing is recording. startVideoRecording creates it only when it is null, so
     * every restart first sets it to null.
     */
    public VideoEncoder videoEncoder;
    /** The rotation the recording runs in; -1 until the screen rotation is first known. */
    public int videoOrientation = -1;
    /**
     * True once recording has started. onPreviewFrame dumps frames only while it is set, and
     * onOrientationChanged starts recording when it is still false.
     */
    public boolean videoCaptureActive;
    /** When the last frame went to the video (0: none yet). */
    public long lastBleTimestamp;

    /**
     * Seeds CaptureState so capture can begin: paused until the camera is set up, ready for a
     * frame, sending to the core, motion checks on, status 1, no result action (-1) and no stored
     * frames. The listener and UI task objects are built here once so the same instances can be
     * reused and cancelled later.
     */
    public CaptureActivity3() {
        CaptureState captureState = new CaptureState();
        captureState.paused = true;
        captureState.readyForFrame = true;
        captureState.sendToCore = true;
        captureState.motionCheckEnabled = true;
        captureState.needUvFirstPage = false;
        captureState.needUvSecondPage = false;
        captureState.needWhiteSecondPage = false;
        captureState.status = 1;
        captureState.resultAction = -1;
        captureState.baseFrame = null;
        captureState.whiteFrame = null;
        captureState.uvFrameFirst = null;
        captureState.uvFrameSecond = null;
        captureState.irLeftFrame = null;
        captureState.irRightFrame = null;
        captureState.lastFrame = null;
        captureState.processingFrame = null;
        state = captureState;
        flashRequested = false;
        destroyed = false;
        backPressed = false;
        createdTimeMs = System.currentTimeMillis();
        fullAuthTimeMs = 0L;
        cameraId = -1;
        sessionLock = new Object();
        lastResultTimeMs = -1L;
        resultListener = new RecognitionErrorHandler(this);
        gestureListener = new TapGestureListener(this, 1);
        scaleListener = new ZoomGestureListener(this);
        clearBottomTextTask = new CaptureUiTask(this, 0);
        clearTopTextTask = new CaptureRunnable(this, 10);
        clearStatusTask = new CaptureUiTask(this, 1);
        clearDebugTask = new CaptureUiTask(this, 2);
        cameraCallbacks = new BleEventListener(this, 0);
    }

    /**
     * Sends the finished video's path as a "video_encoder_completion" analytics event. Nothing is
     * sent unless the core's weak callback still refers to a live object.
     */
    public static void finishVideoEncoding(File video) {
        if ((DocumentReaderCore.getInstance().weakCallback != null ? DocumentReaderCore.getInstance().weakCallback.get() : null) != null) {
            DocumentReaderCore.getInstance().sessionId.toString();
            AnalyticsEvents.sendEvent(video.getPath(), "video_encoder_completion");
        }
    }

    /**
     * Shows a status text and the progress indicator, then makes the flash overlay fully opaque
     * and fades it to transparent over 250 ms.
     */
    public static void showCaptureFlash(CaptureActivity3 activity) {
        activity.showMessage(0, DocumentReaderCore.localizedString(activity, activity.uiConfig, 2131887771), true);
        activity.captureView.setProgressVisible(true);
        ScanPreviewFragment view = activity.captureView;
        view.flashView.setAlpha(1.0F);
        view.flashView.setVisibility(0);
        view.flashView.animate().alpha(0.0F).setDuration(250L).start();
    }

    /**
     * Posts ProcessingTask code 5 with the text to the main handler, so the UI update runs on the
     * main looper whatever thread calls this.
     */
    public static void postMessage(CaptureActivity3 activity, String text) {
        activity.mainHandler.post(new ProcessingTask(activity, 5, text));
    }

    /**
     * Disables the frame, hint and controls and resets the frame, then stops the orientation
     * listener and the linear-acceleration and light sensors. The plain accelerometer is left
     * alone here because onSensorChanged unregisters it after a single reading.
     */
    public final void stopSensors() {
        captureView.setFrameEnabled(false);
        captureView.setHintEnabled(false);
        captureView.setControlsEnabled(false);
        captureView.resetFrame();
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.disable();
        }
        Sensor sensor = linearAccelSensor;
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        Sensor sensor1 = lightSensor;
        if (sensor1 != null) {
            sensorManager.unregisterListener(this, sensor1);
        }
    }

    /**
     * Returns null until the camera is ready, when the fragment, its view or the preview is
     * missing, or when a JPEG preview cannot be decoded. A JPEG preview is decoded only to learn
     * its real size and uses format 254; other previews use the preview size with format 17.
     */
    public final FrameData buildFrameData(byte[] data, int lightType, int pageIndex) {
        if (!cameraReady) {
            return null;
        }
        CameraFragment fragment = this.cameraFragment;
        if (fragment != null && captureView != null) {
            if (fragment.getView() == null) {
                return null;
            }
            FrameParams params;
            if (fragment.isJpegPreview()) {
                Bitmap bitmap = DeviceUtils.decodeBitmap(data, fragment.getPictureWidth(), fragment.getPictureHeight());
                if (bitmap == null) {
                    return null;
                }
                params = createOnCameraFrameParams(bitmap.getWidth(), bitmap.getHeight(), 254);
            } else {
                params = createOnCameraFrameParams(fragment.getPreviewWidth(), fragment.getPreviewHeight(), 17);
            }
            // A lightType of 0 keeps the type chosen by createOnCameraFrameParams. The series code
            // passes 128 for the stored UV frames and 6 for the white frame.
            if (lightType != 0) {
                params.lightType = lightType;
            }
            params.jpegFrame = fragment.isJpegPreview() ? 1 : 0;
            params.bleConnected = isBleConnected();
            // pixelFormat is always 17 here, even for JPEG previews whose FrameParams were built
            // with format 254.
            params.pixelFormat = 17;
            setCropRegion(params);
            // Counts quarter turns between screen and sensor as a magnitude. With
            // Rotation.toDegrees at 0 and sensor 90: (0 - 90) / 90 = -1, stored as 1. At 270
            // against 90: 180 / 90 = 2. A full turn of 4 wraps to 0.
            int quarterTurns = (Rotation.toDegrees(displayRotation) - fragment.sensorOrientation) / 90;
            if (quarterTurns < 0) {
                quarterTurns *= -1;
            }
            int rotation = quarterTurns == 4 ? 0 : quarterTurns;
            FrameData frame = new FrameData(0);
            // Copies the bytes so the FrameData owns its own array rather than sharing the
            // caller's buffer.
            frame.imageData = ByteBuffer.wrap(Arrays.copyOf(data, data.length));
            frame.params = params;
            frame.pageIndex = pageIndex;
            frame.rotation = rotation;
            return frame;
        }
        return null;
    }

    /**
     * Returns null unless the scenario asks for object detection. The DetectorSession is built on
     * first use. Its DetectorInitTask runs on a new single-thread executor only when Google Play
     * services report 0 (success), but the session is stored and queried either way.
     */
    public final DocumentType[] detectObjects(ByteBuffer buffer, int width, int height, int stride, int rotation) {
        if (!scenario.detectObjects) {
            return null;
        }
        if (detectorSession == null) {
            Context applicationContext = getApplicationContext();
            DetectorSession session = new DetectorSession(9, false);
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(applicationContext, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
                Executors.newSingleThreadExecutor().execute(new DetectorInitTask(session, 12, applicationContext));
            }
            detectorSession = session;
        }
        return detectorSession.detect(buffer, width, height, stride, rotation, 0);
    }

    /**
     * Converts a point given relative to the preview frame rectangle into the point passed to the
     * camera focus call. Returns null when touch focus is off or the frame rectangle is unknown.
     */
    public final Point mapToCameraPoint(float x, float y) {
        if (!this.cameraFragment.touchFocusEnabled) {
            return null;
        }
        Rect rect = captureView.getFrameRect();
        if (rect == null) {
            return null;
        }
        int screenX;
        int screenY;
        // Rotation 1 measures the point back from the frame's right and bottom edges. Every other
        // rotation adds it to the frame's top-left corner.
        if (displayRotation == 1) {
            screenX = rect.right - (int) x;
            screenY = rect.bottom - (int) y;
        } else {
            screenX = rect.left + (int) x;
            screenY = rect.top + (int) y;
        }
        Point point = new Point((int) x, (int) y);
        int rotation = displayRotation;
        // Rotations 1 and 2 return the screen point unchanged, rotation 0 rotates it, and any
        // other rotation returns the raw x and y.
        if (rotation != 2 && rotation != 1) {
            if (rotation == 0) {
                Point screenPoint = new Point(screenX, screenY);
                CameraFragment fragment = this.cameraFragment;
                int degrees = fragment.sensorOrientation;
                View view = fragment.previewView;
                int viewWidth = view == null ? 0 : fragment.surfaceWidth;
                int viewHeight;
                if (view == null) {
                    viewHeight = 0;
                } else {
                    viewHeight = fragment.surfaceHeight;
                }
                Matrix matrix = new Matrix();
                // Rotates by sensor orientation plus 90 degrees about the surface centre, then
                // swaps axes into (viewHeight - y, x). Example: sensor 90 gives 180 degrees, so a
                // point 10 px right of centre lands 10 px left of it before the swap.
                degrees += 90;
                matrix.setRotate(degrees, viewWidth / 2.0F, viewHeight / 2.0F);
                float[] coords = {screenPoint.x, screenPoint.y};
                matrix.mapPoints(coords);
                point = new Point(viewHeight - (int) coords[1], (int) coords[0]);
            }
        } else {
            point = new Point(screenX, screenY);
        }
        return point;
    }

    /**
     * Mode "max" picks the max frame image and any other mode picks the none image. A
     * customization drawable, when set, wins over the bundled resource.
     */
    public final Drawable getHintDrawable(String mode) {
        if (mode.equals("max")) {
            Drawable drawable = getResources().getDrawable(2131231051);
            return DocumentReaderCore.getInstance().customization.cameraFrameMaxImage != null ? DocumentReaderCore.getInstance().customization.cameraFrameMaxImage : drawable;
        }
        Drawable drawable = getResources().getDrawable(2131231055);
        return DocumentReaderCore.getInstance().customization.cameraFrameNoneImage != null ? DocumentReaderCore.getInstance().customization.cameraFrameNoneImage : drawable;
    }

    /**
     * Builds FrameParams from the camera's current ISO, focus distance and exposure time (each -1
     * when unknown). Brightness is computed from exposure, ISO and aperture; rotation and light
     * type are derived from the camera and the light setup.
     */
    public final FrameParams createOnCameraFrameParams(int width, int height, int format) {
        int lightsAvailable;
        // Lights count as available on chameleon devices. On other devices they need a connected
        // BLE wrapper.
        if (!DeviceUtils.isChameleonDevice()) {
            BLEWrapper wrapper = bleWrapper;
            if (wrapper == null || !wrapper.isConnected()) {
                lightsAvailable = 0;
            } else {
                lightsAvailable = 1;
            }
        } else {
            lightsAvailable = 1;
        }
        // Light type is 24 for the infrared camera when lights are available, 67108870 when the
        // torch is on during white-light mode, and 6 otherwise.
        int lightType = ReaderUtils.isInfraredCamera(this.cameraFragment.cameraId, cameraId) && lightsAvailable != 0 ? 24
                : this.cameraFragment.isTorchOn() && state.whiteLightMode ? 67108870 : 6;
        CameraFragment fragment = this.cameraFragment;
        int rotation = displayRotation;
        FrameParams params = new FrameParams(width, height, format);
        Integer iso = fragment.getIso();
        Float focusDistance = fragment.getFocusDistance();
        Float exposureTime = fragment.getExposureTime();
        params.iso = iso != null ? iso.intValue() : -1;
        params.focusDistance = focusDistance != null ? focusDistance.floatValue() : -1.0;
        params.exposureTime = exposureTime != null ? exposureTime.floatValue() : -1.0;
        params.brightness = DeviceUtils.computeBrightness(exposureTime, iso, fragment.getAperture());
        // Camera type 2 uses (screen degrees - sensor orientation) mod 360; other types use
        // -(sensor + screen degrees). Example: sensor 90 at screen 90 gives 0 for type 2 and -180
        // otherwise.
        if (fragment.getCameraType(null, fragment.cameraId) == 2) {
            params.rotation = (Rotation.toDegrees(rotation) - fragment.sensorOrientation) % 360;
        } else {
            params.rotation = -fragment.sensorOrientation - Rotation.toDegrees(rotation);
        }
        params.lightType = lightType;
        // On chameleon devices three results are folded: -270 becomes 90, 270 becomes -90 and -180
        // becomes 0. Example: sensor 270 at screen 0 on the non-type-2 path gives -270, which is
        // stored as 90.
        if (DeviceUtils.isChameleonDevice()) {
            int frameRotation = params.rotation;
            if (frameRotation == -270) {
                params.rotation = 90;
            } else if (frameRotation == 270) {
                params.rotation = -90;
            } else if (frameRotation == -180) {
                params.rotation = 0;
            }
        }
        return params;
    }

    /**
     * Uses Camera2Fragment when ReaderUtils.getCameraApi returns 2 for the scenario's maximum
     * frame size, and Camera1Fragment otherwise.
     */
    public final CameraFragment createCameraFragment() {
        return ReaderUtils.getCameraApi(ReaderUtils.getMaxWidth(scenario), ReaderUtils.getMaxHeight(scenario)) == 2 ? new Camera2Fragment() : new Camera1Fragment();
    }

    /**
     * Chooses what follows a final core status: start the next page, pass portraits to a
     * background task, wait for the video encoder, open manual cropping, or return the result.
     */
    public final void finishProcessing(CoreResults results, int action) {
        CaptureState captureState = state;
        // Leaves white-light mode first, so torch, ISO and exposure are restored before any next
        // step.
        if (captureState.whiteLightMode) {
            applyCameraState();
        }
        boolean skipped = false;
        if (results != null) {
            Boolean multipage = DocumentReaderCore.getInstance().processParams.multipageProcessing;
            // A positive page limit overrides multipage. Example: maxResults 2 with 2 pages
            // processed sets multipage to false, so the session finishes instead of asking for a
            // third page.
            if (DocumentReaderCore.getInstance().functionality.maxResults > 0 && results.summary.pageInfo.pagesProcessed >= DocumentReaderCore.getInstance().functionality.maxResults) {
                multipage = Boolean.FALSE;
            }
            // Another page starts only for scenarios that are not single-page, while core results
            // are not being skipped, multipage is true and the result says more pages exist.
            if (!scenario.singlePage && !captureState.skipCoreResults && multipage != null && multipage && results.morePagesAvailable != 0) {
                DocumentReaderCore.getInstance().logger.log("Visual Processing finished: More pages available for document");
                currentResult = results;
                DocumentReaderCore.getInstance().notifyCurrentResult(2, null);
                DocumentReaderCore.getInstance().startNewPage();
                captureView.setProgressVisible(false);
                OrientationEventListener listener = orientationListener;
                if (listener != null && listener.canDetectOrientation()) {
                    orientationListener.disable();
                }
                captureView.setFrameEnabled(true);
                captureView.setHintEnabled(true);
                captureView.resetFrame();
                // resultPending must be set before finishCaptureSetup is reached, because that
                // method returns at once without it.
                resultPending = true;
                captureState.paused = false;
                // On devices with a built-in IR camera, a FullAuth page that ended on the infrared
                // camera reopens the scenario's usual camera. The method returns with
                // resultPending still set. onCameraOpened then calls resumeCapture while
                // cameraReady holds, and resumeCapture ends in finishCaptureSetup.
                if (DeviceUtils.hasBuiltInIrCamera() && ReaderUtils.isInfraredCamera(this.cameraFragment.cameraId, cameraId) && scenario.name.equals("FullAuth")) {
                    int nextCameraId = ReaderUtils.getCameraId(this, scenario);
                    createdTimeMs = System.currentTimeMillis();
                    applyCameraSettings();
                    CameraFragment fragment = this.cameraFragment;
                    fragment.closeCamera();
                    fragment.cameraId = nextCameraId;
                    fragment.openCamera();
                    fragment.exposureStable = false;
                    fragment.focusing = false;
                    return;
                }
                finishCaptureSetup();
                return;
            }
        }
        // From here the session is ending, so recording is stopped before any result leaves.
        releaseCurrentSession();
        // Scenario code 1 with portrait images (field type 207) passes them to a background task
        // and leaves before any result is returned here.
        if ((ReaderUtils.getScenarioInfo() != null ? ReaderUtils.getScenarioInfo().code : -1) == 1 && processPortraitImages()) {
            return;
        }
        ReaderDelegate completion = DocumentReaderCore.getInstance().callback;
        DocumentReaderCore.getInstance().logger.log("Processing finished: closing CaptureActivity");
        captureState.resultAction = action;
        VideoEncoder encoder = this.videoEncoder;
        int finishNow;
        // With a live encoder (state other than 4), capture allowed and recording enabled, the
        // screen freezes with progress shown and finishNow stays 0, so returnResult is skipped
        // below.
        if (encoder != null && encoder.state != 4 && isCaptureAllowed() && ReaderUtils.isVideoRecordingEnabled()) {
            stopSensors();
            captureView.setProgressVisible(true);
            captureView.setControlsEnabled(true);
            showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131886604), false);
            CameraFragment fragment = this.cameraFragment;
            if (fragment != null) {
                fragment.pausePreview();
            }
            finishNow = 0;
        } else {
            finishNow = 1;
        }
        // Manual cropping needs results, and ScenarioValidator.canStart decides whether to
        // continue. The crop activity opens only when the core still wants manual crop and holds
        // results; otherwise an ErrorRunnable reports on the main looper. This path never calls
        // returnResult.
        if (DocumentReaderCore.getInstance().processParams.needsManualCrop() && results != null) {
            DocumentReaderCore.getInstance().attachActivity(this);
            DocumentReaderCore.getInstance().logger.log("Processing finished: start Manual Crop process");
            DocumentReaderCore core = DocumentReaderCore.getInstance();
            if (ScenarioValidator.canStart(this, completion, core.cropParams, false, null)) {
                Handler handler = new Handler(Looper.getMainLooper());
                if (!DocumentReaderCore.getInstance().processParams.needsManualCrop()) {
                    handler.post(new ErrorRunnable(completion, 0));
                } else if (core.results == null) {
                    handler.post(new ErrorRunnable(completion, 1));
                } else {
                    try {
                        core.callback = completion;
                        // Hands the completion callback to the core and clears the in-process flag
                        // that recognize checks before starting the crop screen. Any failure is
                        // logged, reported through ExceptionRunnable, and the core state is reset.
                        core.core.inProcess = false;
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.setFlags(268435456);
                        startActivity(intent);
                    } catch (Exception e) {
                        core.logger.error(e);
                        handler.post(new ExceptionRunnable(completion, e, 0));
                        core.resetState();
                    }
                }
            }
        } else {
            // Logs true when results are null; the second operand is always false.
            DocumentReaderCore.getInstance().logger
                    .log(new StringBuilder("Processing finished: skip manual crop, results is null: ")
                    .append(results == null ? true : skipped).toString());
            if (finishNow != 0) {
                returnResult(captureState.resultAction, null);
            }
        }
    }

    /**
     * Ends the recording of this capture session. Once the video is written, the encoder's callback
     * packs it for the core and returns the result that waits for it (CaptureCallbacks.onVideoEncoded).
     */
    public final void releaseCurrentSession() {
        VideoEncoder encoder = this.videoEncoder;
        if (encoder != null) {
            encoder.stop();
        }
    }

    /**
     * True only when backend processing params are set, the reader is not online, and manual
     * capture is not combined with captureMode 2. It gates session start, the paused flag and the
     * video-wait path in finishProcessing.
     */
    public final boolean isCaptureAllowed() {
        return DocumentReaderCore.getInstance().processParams.backendProcessing != null && !ReaderUtils.isOnline()
                && (!DocumentReaderCore.getInstance().functionality.captureManual || captureMode != 2);
    }

    /**
     * Non-chameleon devices need a connected BLE wrapper first. After that the result is
     * isBleRequired(), so a chameleon device reports true whenever BLE is required.
     */
    public final boolean isBleConnected() {
        if (!DeviceUtils.isChameleonDevice()) {
            BLEWrapper wrapper = bleWrapper;
            if (wrapper == null || !wrapper.isConnected()) {
                return false;
            }
        }
        if (isBleRequired()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the torch state before flipping it, then sets the icon for the new state: the custom
     * or bundled torch-on image when turning on, the theme's off icon when turning off.
     */
    public final void toggleWhiteLight() {
        boolean torchOn = cameraFragment.isTorchOn();
        cameraFragment.setTorch(!torchOn);
        if (!torchOn) {
            ScanPreviewFragment view = captureView;
            Drawable drawable = getResources().getDrawable(2131231060);
            view.setTorchIcon(DocumentReaderCore.getInstance().customization.torchOnImage != null ? DocumentReaderCore.getInstance().customization.torchOnImage : drawable);
        } else {
            captureView.setTorchIcon(ThemeUtils.getTorchOffIcon(this));
        }
    }

    /**
     * Stops frames reaching the core before the core finishes the activity. Afterwards it restores
     * the scenario that onCreate saved in locate mode.
     */
    public final void returnResult(int status, ErrorInfo errorInfo) {
        state.sendToCore = false;
        DocumentReaderCore.getInstance().finishActivityWithResult(this, status, errorInfo);
        if (overlayShownText != null) {
            DocumentReaderCore.getInstance().processParams.scenario = overlayShownText;
        }
    }

    /**
     * Resets the three-frame warm-up skip and keeps paused only when capture is allowed. A failed
     * open closes the detector and returns error 30 with a localized text.
     */
    public final void onCameraOpened(boolean opened) {
        DocumentReaderCore.getInstance().logger.log("switch camera, ms: " + (System.currentTimeMillis() - createdTimeMs));
        CaptureState captureState = state;
        boolean fallback = false;
        captureState.skippedFrames = 0;
        captureState.paused = isCaptureAllowed() && captureState.paused;
        if (!opened) {
            DetectorSession session = detectorSession;
            if (session != null) {
                session.closed = true;
                Detector detector = (Detector) session.detector;
                if (detector != null) {
                    detector.close();
                }
            }
            String text = DocumentReaderCore.localizedString(this, uiConfig, 2131887114);
            returnResult(4, new ErrorInfo(30, text));
            return;
        }
        int openedCameraId = cameraFragment.cameraId;
        maskMode = ReaderUtils.getMaskMode(scenario, DocumentReaderCore.getInstance().processParams.needsManualCrop(), openedCameraId, cameraId);
        // On chameleon devices, opening the infrared camera turns its LED on through the ir_led
        // brightness file and pauses frames. CaptureRunnable code 5 runs 300 ms later.
        if (DeviceUtils.isChameleonDevice() && openedCameraId == cameraId) {
            ChameleonLights.irOn = true;
            LedControl.write(1, 100, "/sys/class/leds/ir_led/brightness");
            captureState.paused = true;
            mainHandler.postDelayed(new CaptureRunnable(this, 5), 300L);
        }
        cameraSwitchingFlag = true;
        Sensor sensor = linearAccelSensor;
        if (sensor != null) {
            SensorManager manager = sensorManager;
            if (manager != null) {
                // Motion is sampled at delay 2 and light at delay 3, the SensorManager UI and
                // normal rates.
                manager.registerListener(this, sensor, 2);
            }
        }
        Sensor sensor1 = lightSensor;
        if (sensor1 != null) {
            SensorManager manager = sensorManager;
            if (manager != null) {
                manager.registerListener(this, sensor1, 3);
            }
        }
        // Starts a fresh encoder unless the IR stage is reopening the camera (restartingCamera).
        // The flag is cleared right after, so the next open records again.
        if (videoOrientation != -1 && !restartingCamera) {
            videoEncoder = null;
            startVideoRecording();
            videoCaptureActive = ReaderUtils.isVideoRecordingEnabled();
        }
        restartingCamera = false;
        boolean torchByDefault = DocumentReaderCore.getInstance().functionality.torchOnByDefault;
        boolean manualTorch = Boolean.TRUE.equals(DocumentReaderCore.getInstance().processParams.manualTorchMode);
        // Torch-on-by-default applies only outside FullAuth and without manual torch mode;
        // otherwise the condition falls to false.
        if ((!DocumentReaderCore.getInstance().processParams.getScenario().equals("FullAuth") && !manualTorch ? torchByDefault : fallback) && !cameraFragment.isTorchOn()) {
            toggleWhiteLight();
        }
        // Resumes only when an earlier resumeCapture already marked the camera ready, as after a
        // camera switch; the first open is resumed from the layout setup instead.
        if (cameraReady) {
            resumeCapture();
        }
    }

    /**
     * Entry point for each preview frame. It first feeds the video frame dump, then drops the
     * frame unless the warm-up, focus-pause, paused, motion and animation checks pass. A surviving
     * frame is stored as lastFrame and routed by status: plain recognition at status 1, UV/white
     * series collection, or the IR stage at status 103.
     */
    public final void onPreviewFrame(byte[] data) {
        int orientation = videoOrientation;
        if (orientation != -1) {
            VideoEncoder encoder = this.videoEncoder;
            if (encoder != null && videoCaptureActive && orientation != -1) {
                // Frames whose size differs from the encoder's setup size are left out of the
                // dump, for example after a preview size change.
                if (encoder.width != this.cameraFragment.getPreviewWidth() || this.videoEncoder.height != this.cameraFragment.getPreviewHeight()) {
                    SdkLogger.debug("Skip frame which is not the same size as was set up");
                } else {
                    long frameInterval;
                    // Interval since the previous dumped frame, 0 for the first one; it is passed
                    // to FrameWriter with the frame.
                    if (lastBleTimestamp > 0L) {
                        frameInterval = System.currentTimeMillis() - lastBleTimestamp;
                        SdkLogger.debug("Performance: Time between video frames " + frameInterval);
                    } else {
                        frameInterval = 0L;
                    }
                    lastBleTimestamp = System.currentTimeMillis();
                    VideoEncoder currentEncoder = this.videoEncoder;
                    int currentOrientation = videoOrientation;
                    CameraFragment fragment = this.cameraFragment;
                    boolean cameraRotate = fragment.getCameraType(null, fragment.cameraId) == 2;
                    List pendingFrames = currentEncoder.frames;
                    int encoderState = currentEncoder.state;
                    // Encoder states 2, 3 and 4 take no frames, and at most 15 writer threads run
                    // at once; extra frames are dropped. Each frame goes to
                    // Live_<time>_<orientation>_<cameraRotate>.nv21 in the encoder's output
                    // directory.
                    if (encoderState != 2 && encoderState != 3 && encoderState != 4 && data != null) {
                        CopyOnWriteArrayList threads = currentEncoder.writerThreads;
                        if (threads.size() < 15) {
                            long currentTimeMillis = System.currentTimeMillis();
                            File file = new File(currentEncoder.outputDir + "/Live_" + currentTimeMillis + "_" + currentOrientation + "_" + cameraRotate + ".nv21");
                            Thread thread = new Thread(new FrameWriter(currentEncoder, data, file, frameInterval));
                            threads.add(thread);
                            thread.start();
                            SdkLogger.debug("Current thread count: " + threads.size());
                        }
                    }
                }
            }
        }
        CaptureState captureState = state;
        // The first three frames after each camera open are skipped; onCameraOpened resets the
        // count.
        if (captureState.skippedFrames < 3) {
            DocumentReaderCore.getInstance().logger.log("Skipping frame " + state.skippedFrames + " of 3");
            synchronized (CaptureActivity3.frameLock) {
                state.skippedFrames++;
            }
        } else if (captureState.focusPauseEnabled && this.cameraFragment.focusing && captureState.motionCheckEnabled) {
            DocumentReaderCore.getInstance().logger.log("Focusing pause, ignoring");
        } else if (!captureState.paused && cameraReady) {
            int mode = captureMode;
            // Capture modes 1 and 2 do not auto-process frames while status is 1; such frames fall
            // through to the final skip log.
            if (mode != 1 && mode != 2 || captureState.status != 1) {
                if (captureState.status == 0) {
                    DocumentReaderCore.getInstance().logger.log("onFrame: Preview frame when completed already, ignoring");
                } else if (deviceMoving && captureState.motionCheckEnabled) {
                    DocumentReaderCore.getInstance().logger.log("onFrame: Device is moving, ignoring");
                } else if (animating) {
                    DocumentReaderCore.getInstance().logger.log("onFrame: Animation pause, ignoring");
                } else {
                    // A back press sends the frame to the "Processing canceled" log.
                    if (!backPressed) {
                        // Only the first matching entry in expectedPass is checked. When
                        // brightness and threshold are both known, a darker frame is dropped with
                        // a debug line and a message. A missing value just logs that the check was
                        // skipped.
                        int[] expectedPass = (int[]) DocumentReaderCore.getInstance().processParams.imageQaParams.expectedPass;
                        if (expectedPass != null) {
                            for (int check : expectedPass) {
                                // 9 is the brightness check
                                if (check == 9) {
                                    Integer iso = this.cameraFragment.getIso();
                                    Float brightness = DeviceUtils.computeBrightness(this.cameraFragment.getExposureTime(), iso, this.cameraFragment.getAperture());
                                    Double threshold = (Double) DocumentReaderCore.getInstance().processParams.imageQaParams.brightnessThreshold;
                                    if (brightness != null && threshold != null) {
                                        if (brightness.floatValue() < threshold) {
                                            DocumentReaderCore.getInstance().logger
                                                    .log("Skip frame by brightness, current brightnessValue: " + brightness
                                                    + ", brightnessThreshold: " + threshold);
                                            showDebugText(DocumentReaderCore.localizedString(this, uiConfig, 2131887595) + ": " + brightness);
                                            showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131886591), false);
                                            DocumentReaderCore.getInstance().logger.log("Skip frame");
                                            return;
                                        }
                                        break;
                                    }
                                    DocumentReaderCore.getInstance().logger
                                            .log("Skip brightness check, brightnessValue=" + brightness + ", brightnessThreshold="
                                            + threshold);
                                    break;
                                }
                            }
                        }
                        if (this.cameraFragment.exposureStable) {
                            DocumentReaderCore.getInstance().logger.log("exposure stable");
                        }
                        // Every accepted frame replaces lastFrame, so the newest frame is ready to
                        // send as soon as the core finishes the current one.
                        state.lastFrame = buildFrameData(data, 0, 0);
                        DocumentReaderCore.getInstance().logger.log("onFrame: last frame saved to memory");
                        CaptureState current = state;
                        int uvMode;
                        // UV mode means a UV series was requested and a frame may be taken, or the
                        // core answered with status 102.
                        if (current.uvRequested && current.readyForFrame || current.status == 102) {
                            uvMode = 1;
                        } else {
                            uvMode = 0;
                        }
                        flashCheck: {
                            // When BLE is required, non-chameleon frames wait while the wrapper is
                            // missing, searching, or in states 0 or 1. A series starts only in UV
                            // mode, and for BLE only in state 2; while a UV frame is missing, a
                            // successful startFlashing ends this frame.
                            if (isBleRequired()) {
                                if (DeviceUtils.isChameleonDevice()) {
                                    if (uvMode == 0) {
                                        break flashCheck;
                                    }
                                } else {
                                    BLEWrapper wrapper = bleWrapper;
                                    if (wrapper == null) {
                                        return;
                                    }
                                    if (wrapper.getConnectionState() == BLEWrapper.STATE_SEARCHING) {
                                        DocumentReaderCore.getInstance().logger.log("Searching BLE device, pausing");
                                        return;
                                    }
                                    if (bleWrapper.getConnectionState() == 1 || bleWrapper.getConnectionState() == 0) {
                                        DocumentReaderCore.getInstance().logger.log("BLE device is connecting, pausing");
                                        return;
                                    }
                                    if (uvMode == 0 || bleWrapper.getConnectionState() != 2) {
                                        break flashCheck;
                                    }
                                }
                                CaptureState flashState = state;
                                if ((flashState.uvFrameFirst == null || flashState.uvFrameSecond == null) && startFlashing()) {
                                    return;
                                }
                            }
                        }
                        // Stored frames are used only once the preview runs and focus is ready.
                        if (this.cameraFragment.isPreviewStarted() && this.cameraFragment.isFocusReady()) {
                            if (uvMode != 0) {
                                if (!state.readyForFrame) {
                                    return;
                                }
                                boolean chameleon = DeviceUtils.isChameleonDevice();
                                CaptureState frames = state;
                                // While the UV light is on, the first frame fills UV page 0 and
                                // unlocks camera settings. The next fills UV page 1 and clears the
                                // white frame so a fresh white frame follows. With the light off,
                                // the white page-1 frame is taken.
                                if (chameleon && ChameleonLights.uvOn || bleWrapper.isFlashing()) {
                                    if (frames.needUvFirstPage && frames.uvFrameFirst == null) {
                                        DocumentReaderCore.getInstance().logger.log("processFindingCoupleImages: Stored UV Image with pageIndex: 0");
                                        frames.uvFrameFirst = buildFrameData(data, 128, 0);
                                        DocumentReaderCore.getInstance().logger.log("Unlock camera settings");
                                        this.cameraFragment.setSettingsLocked(false, false);
                                        flashRequested = false;
                                    } else if (frames.needUvSecondPage && frames.uvFrameSecond == null) {
                                        DocumentReaderCore.getInstance().logger.log("processFindingCoupleImages: Stored UV Image with pageIndex: 1");
                                        frames.uvFrameSecond = buildFrameData(data, 128, 1);
                                        frames.whiteFrame = null;
                                    }
                                } else if (frames.needWhiteSecondPage && frames.whiteFrame == null) {
                                    DocumentReaderCore.getInstance().logger.log("processFindingCoupleImages: Stored White with pageIndex: 1");
                                    frames.whiteFrame = buildFrameData(data, 6, 1);
                                }
                                // The series waits until UV page 0, UV page 1 and the white frame
                                // all exist.
                                if (frames.uvFrameFirst == null || frames.uvFrameSecond == null || frames.whiteFrame == null) {
                                    return;
                                }
                                CaptureState pending = state;
                                pending.baseFrame = pending.processingFrame;
                                // Without IR hardware the four frames go to recognition now. With
                                // it, status 103 starts the IR stage: the IR light is requested,
                                // and the camera fragment is replaced by one on the infrared
                                // camera id, with size limits, zoom and buffer count applied
                                // again.
                                if (!DeviceUtils.hasBuiltInIrCamera() && !DeviceUtils.isChameleonDevice()) {
                                    captureView.setProgressVisible(true);
                                    CaptureState collected = state;
                                    recognizeSerialImages(collected.processingFrame, collected.uvFrameFirst, collected.uvFrameSecond, collected.whiteFrame);
                                } else {
                                    state.status = 103;
                                    // Scenario Test3 uses the last frame as the base and requests
                                    // full IR flashing instead of the left IR light.
                                    if (DocumentReaderCore.getInstance().processParams.scenario.equals("Test3")) {
                                        CaptureState testState = state;
                                        testState.baseFrame = testState.lastFrame;
                                        if (!DeviceUtils.isChameleonDevice()) {
                                            bleWrapper.requestFlashingFullIR();
                                        }
                                    } else if (!DeviceUtils.isChameleonDevice()) {
                                        bleWrapper.requestFlashingLeftIR();
                                    }
                                    CaptureState irState = state;
                                    irState.uvRequested = false;
                                    irState.skipCoreResults = false;
                                    // restartingCamera keeps onCameraOpened from starting a new
                                    // encoder for this camera switch.
                                    restartingCamera = true;
                                    this.cameraFragment = createCameraFragment();
                                    Bundle arguments = new Bundle();
                                    arguments.putInt("cameraID", cameraId);
                                    this.cameraFragment.setArguments(arguments);
                                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                                    supportFragmentManager.beginTransaction().replace(R.id.camera_container, this.cameraFragment, "cameraFragmentTag").commit();
                                    applyCameraSettings();
                                    CameraFragment fragment = this.cameraFragment;
                                    int maxWidth = ReaderUtils.getMaxWidth(scenario);
                                    int maxHeight = ReaderUtils.getMaxHeight(scenario);
                                    if (maxWidth > 0) {
                                        fragment.maxWidth = maxWidth;
                                    }
                                    if (maxHeight > 0) {
                                        fragment.maxHeight = maxHeight;
                                    }
                                    CameraFragment zoomFragment = this.cameraFragment;
                                    float zoom = DocumentReaderCore.getInstance().functionality.zoomLevel;
                                    if (zoom >= 1.0F) {
                                        // Zoom is clamped to the range 1 to 10: 0.5 becomes 1 and
                                        // 15 becomes 10.
                                        zoomFragment.zoom = Math.min(zoom, 10.0F);
                                    } else {
                                        zoomFragment.zoom = 1.0F;
                                    }
                                    if (zoomFragment.started) {
                                        zoomFragment.applyZoom(zoomFragment.getZoomLevel());
                                    }
                                    // Uses 3 camera buffers from API 26 on and 4 below it.
                                    this.cameraFragment.bufferCount = Build.VERSION.SDK_INT >= 26 ? 3 : 4;
                                }
                                // Motion checks return for the next stage after startFlashing
                                // turned them off.
                                state.motionCheckEnabled = true;
                            } else if (state.status == 1) {
                                // Scenarios Test and Test2 on the infrared camera end capture at
                                // the first status-1 frame. The result has one text field holding
                                // the elapsed time since captureStartMs and is returned with
                                // status 0.
                                if (ReaderUtils.isInfraredCamera(this.cameraFragment.cameraId, cameraId)
                                        && (DocumentReaderCore.getInstance().processParams.scenario.equals("Test") || DocumentReaderCore.getInstance().processParams.scenario.equals("Test2"))) {
                                    state.status = 0;
                                    if (DocumentReaderCore.getInstance().results == null) {
                                        DocumentReaderCore.getInstance().results = new CoreResults();
                                    }
                                    long currentTimeMillis = System.currentTimeMillis();
                                    DocumentReaderCore.getInstance().results.textResults = new TextResults();
                                    TextField field = new TextField();
                                    field.fieldType = 25;
                                    ValueItem value = new ValueItem();
                                    value.containerType = 3;
                                    value.value = "Time: " + (currentTimeMillis - captureStartMs) + " ms";
                                    field.valueList.add(value);
                                    if (DocumentReaderCore.getInstance().results.textResults == null) {
                                        DocumentReaderCore.getInstance().results.textResults = new TextResults();
                                    }
                                    TextResults textResult = DocumentReaderCore.getInstance().results.textResults;
                                    textResult.fieldList.add(field);
                                    returnResult(0, null);
                                    return;
                                }
                                // Only one frame is with the core at a time: processFrame clears
                                // readyForFrame until resetFrameState or onCompleted allows the
                                // next frame.
                                if (state.readyForFrame) {
                                    DocumentReaderCore.getInstance().logger.log("onFrame: starting frame processing from camera");
                                    processFrame(state.lastFrame);
                                }
                            } else if (ReaderUtils.isInfraredCamera(this.cameraFragment.cameraId, cameraId) && state.status == 103) {
                                if (DocumentReaderCore.getInstance().processParams.scenario.equals("Test3")) {
                                    state.status = 0;
                                    long currentTimeMillis = System.currentTimeMillis();
                                    DocumentReaderCore.getInstance().results.textResults = new TextResults();
                                    TextField field = new TextField();
                                    field.fieldType = 25;
                                    ValueItem value = new ValueItem();
                                    value.containerType = 3;
                                    value.value = "Time: " + (currentTimeMillis - captureStartMs) + " ms";
                                    field.valueList.add(value);
                                    DocumentReaderCore.getInstance().results.textResults.fieldList.add(field);
                                    bleWrapper.requestTurnOffAll();
                                    this.cameraFragment.pausePreview();
                                    returnResult(0, null);
                                    return;
                                }
                                CaptureState irFrames = state;
                                // The first IR frame becomes the left image with light type 8, and
                                // setSettingsLocked(false, true) is called. The right IR light is
                                // requested and frames pause; CaptureRunnable code 6 runs 100 ms
                                // later.
                                if (irFrames.irLeftFrame == null) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    DocumentReaderCore.getInstance().logger.log("first IR frame, ms: " + (currentTimeMillis - createdTimeMs));
                                    this.cameraFragment.setSettingsLocked(false, true);
                                    CaptureState leftState = state;
                                    ((FrameParams) (leftState.irLeftFrame = leftState.lastFrame).params).lightType = 8;
                                    if (!DeviceUtils.isChameleonDevice()) {
                                        bleWrapper.requestFlashingRightIR();
                                    }
                                    state.paused = true;
                                    mainHandler.postDelayed(new CaptureRunnable(this, 6), 100L);
                                } else if (irFrames.irRightFrame == null) {
                                    fullAuthTimeMs = System.currentTimeMillis() - captureStartMs;
                                    String timerText = "Time: " + fullAuthTimeMs + " ms";
                                    DocumentReaderCore.getInstance().logger.log("FullAuth time: " + timerText);
                                    CaptureState rightState = state;
                                    ((FrameParams) (rightState.irRightFrame = rightState.lastFrame).params).lightType = 16;
                                    rightState.paused = true;
                                    captureView.setProgressVisible(true);
                                    CameraFragment fragment = this.cameraFragment;
                                    if (fragment != null) {
                                        fragment.setSettingsLocked(false, false);
                                        flashRequested = false;
                                        if (DeviceUtils.isChameleonDevice()) {
                                            if (ChameleonLights.irOn) {
                                                ChameleonLights.irOn = false;
                                                LedControl.write(0, 0, "/sys/class/leds/ir_led/brightness");
                                            }
                                        } else {
                                            bleWrapper.requestTurnOffAll();
                                        }
                                        this.cameraFragment.pausePreview();
                                    }
                                    releaseCurrentSession();
                                    CaptureState collected = state;
                                    recognizeSerialImages(collected.baseFrame, collected.uvFrameFirst, collected.uvFrameSecond, collected.whiteFrame, collected.irLeftFrame, collected.irRightFrame);
                                }
                            }
                        }
                        return;
                    }
                    DocumentReaderCore.getInstance().logger.log("onFrame: Processing canceled");
                }
            }
        }
        DocumentReaderCore.getInstance().logger.log("Skip frame");
    }

    /**
     * Finishes camera setup once the preview exists. It marks the camera ready, starts recording,
     * applies customization, shows the prompt, sizes the hint and help animation, schedules the
     * next-frame timer, sets button visibility and BLE indicators, and ends with
     * finishCaptureSetup for a pending page.
     */
    public final void resumeCapture() {
        if (scenario == null) {
            return;
        }
        if (captureView == null) {
            return;
        }
        startVideoRecording();
        ScanPreviewFragment view = captureView;
        cameraReady = true;
        animating = false;
        onBleResumeAction();
        // While capture is allowed and still paused, a progress indicator shows until processing
        // can begin.
        if (isCaptureAllowed() && state.paused) {
            captureView.setProgressVisible(true);
        }
        statusMessage: {
            // No prompt is shown on the infrared camera, nor without a connected BLE device when
            // BLE is required. Manual modes 1 and 2 get their own prompt.
            if (!ReaderUtils.isInfraredCamera(this.cameraFragment.cameraId, cameraId)) {
                int mode = captureMode;
                if (mode != 1 && mode != 2) {
                    if (isBleRequired()) {
                        BLEWrapper wrapper = bleWrapper;
                        if (wrapper == null || !wrapper.isConnected()) {
                            break statusMessage;
                        }
                    }
                    showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887639), true);
                } else {
                    showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887774), true);
                }
            }
        }
        view.cameraSettings = scenario;
        Boolean frameHighlight = DocumentReaderCore.getInstance().processParams.doublePageSpread;
        view.isAnimating = frameHighlight != null && frameHighlight;
        if (cameraSwitchingFlag) {
            CameraFragment fragment = this.cameraFragment;
            int orientation = fragment.sensorOrientation;
            View previewView = fragment.previewView;
            int surfaceHeight;
            if (previewView == null) {
                surfaceHeight = 0;
            } else {
                surfaceHeight = fragment.surfaceHeight;
            }
            int surfaceWidth;
            if (previewView == null) {
                surfaceWidth = 0;
            } else {
                surfaceWidth = fragment.surfaceWidth;
            }
            // Surface width and height go into flipCount and hintCount in one order when sensor
            // orientation differs from Rotation.toDegrees(0), and swapped otherwise.
            if (orientation != Rotation.toDegrees(0)) {
                view.flipCount = surfaceWidth;
                view.hintCount = surfaceHeight;
            } else {
                view.flipCount = surfaceHeight;
                view.hintCount = surfaceWidth;
            }
            view.frontFacing = this.cameraFragment.frontFacing;
            String mask = maskMode;
            view.showLabelText(ThemeUtils.getFrameDefaultColor(), mask);
            // The help animation shows at most once per activity. A custom image wins; otherwise
            // the image follows the scenario name. It appears only when the view is ready and not
            // flipping, and then it sets animating on the host, so frames pause during it.
            if (DocumentReaderCore.getInstance().customization.showHelpAnimation && !overlayShown) {
                Scenario currentScenario = scenario;
                Drawable drawable = DocumentReaderCore.getInstance().customization.helpAnimationImage;
                if (drawable == null) {
                    String name = currentScenario.name;
                    switch (name) {
                        case "Mrz":
                            {
                                Resources resources = getResources();
                                drawable = ResourcesCompat.getDrawable(resources, R.drawable.help_mrz, null);
                                break;
                            }
                        case "Barcode":
                            {
                                Resources resources = getResources();
                                drawable = ResourcesCompat.getDrawable(resources, R.drawable.help_barcode, null);
                                break;
                            }
                        case "CreditCard":
                            {
                                Resources resources = getResources();
                                drawable = ResourcesCompat.getDrawable(resources, R.drawable.help_credit_card, null);
                                break;
                            }
                        default:
                            {
                                Resources resources = getResources();
                                drawable = ResourcesCompat.getDrawable(resources, R.drawable.help_document_front, null);
                                break;
                            }
                    }
                }
                ImageView.ScaleType type = ImageView.ScaleType.CENTER_INSIDE;
                ImageView.ScaleType customType = DocumentReaderCore.getInstance().customization.helpAnimationScaleType;
                if (customType != null) {
                    type = customType;
                }
                Matrix matrix = DocumentReaderCore.getInstance().customization.helpAnimationMatrix;
                boolean shown;
                if (!view.isReady() || view.flipping) {
                    shown = false;
                } else {
                    CaptureListener listener = view.host;
                    if (listener != null) {
                        ((CaptureActivity3) listener).animating = true;
                    }
                    view.loadingIcon.setImageDrawable(drawable);
                    if (type != null) {
                        ImageView.ScaleType matrixType = ImageView.ScaleType.MATRIX;
                        if (type == matrixType && matrix != null) {
                            view.loadingIcon.setScaleType(matrixType);
                            view.loadingIcon.setImageMatrix(matrix);
                        } else {
                            view.loadingIcon.setScaleType(type);
                        }
                    }
                    view.loadingIcon.post(new LayoutUpdateTask(view, 2));
                    shown = true;
                }
                overlayShown = shown;
            }
        }
        if (overlayVisible && view.isReady()) {
            view.captureButton.getBackground().setColorFilter(view.multipageButtonColor, PorterDuff.Mode.SRC);
            view.captureButton.setVisibility(View.VISIBLE);
        }
        boolean captureModeSupported = scenario.captureModeSupported;
        int functionalityMode = DocumentReaderCore.getInstance().functionality.captureMode;
        long delay = 0L;
        // The hold delay is in seconds, since scheduleNextFrame multiplies by 1000. maxHoldTimeMs
        // of 5 gives 5 s; values below 0 or from 60 up give 10 s. Manual modes and scenarios
        // without capture mode use 0.
        if (functionalityMode != 2 && DocumentReaderCore.getInstance().functionality.captureMode != 1 && captureModeSupported) {
            long hintDelay = DocumentReaderCore.getInstance().functionality.maxHoldTimeMs;
            delay = hintDelay < 0L || hintDelay >= 60L ? 10L : hintDelay;
        }
        scheduleNextFrame(delay);
        Scenario currentScenario = scenario;
        int cameras = cameraCount;
        CameraFragment fragment = this.cameraFragment;
        boolean showSwitchCamera;
        switchCamera: {
            // FullAuth hides switch-camera when only one camera is not of type 2. Example: 3
            // cameras with 2 of type 2 leaves 1, so the button is hidden. Otherwise the button
            // needs more than one camera and showSwitchCamera.
            if (currentScenario.name.equals("FullAuth")) {
                int specialCameras = 0;
                for (int index = 0; index < cameras; index++) {
                    if (fragment.getCameraType(this, index) == 2) {
                        specialCameras++;
                    }
                }
                if (cameras - specialCameras == 1) {
                    showSwitchCamera = false;
                    break switchCamera;
                }
            }
            if (cameras > 1) {
                showSwitchCamera = DocumentReaderCore.getInstance().functionality.showSwitchCamera;
            } else {
                showSwitchCamera = false;
            }
        }
        boolean ready = view.isReady();
        int hidden = 4;
        if (ready) {
            view.rotateLeftButton.setVisibility(showSwitchCamera ? 0 : 4);
        }
        // The torch button needs flash hardware and showTorchButton. The frame button needs
        // showFrameButton and a mask mode other than "none".
        int showTorch = this.cameraFragment.flashSupported && DocumentReaderCore.getInstance().functionality.showTorchButton ? 1 : 0;
        if (view.isReady()) {
            view.actionButton.setVisibility(showTorch != 0 ? 0 : 4);
        }
        boolean showClose = DocumentReaderCore.getInstance().functionality.showCloseButton;
        if (view.isReady()) {
            view.backButton.setVisibility(showClose ? 0 : 4);
        }
        int showFrame = DocumentReaderCore.getInstance().functionality.showFrameButton && !maskMode.equals("none") ? 1 : 0;
        if (view.isReady()) {
            view.helpButton.setVisibility(showFrame != 0 ? 0 : 4);
        }
        boolean showCapture = processingDone;
        if (view.isReady()) {
            view.rotateRightButton.setVisibility(showCapture ? 0 : hidden);
        }
        // BLE indicators appear only when BLE is required, and the indicator itself is hidden on
        // chameleon devices. Battery level shows for a connected device without built-in IR when
        // ReaderUtils says the device supports it.
        if (isBleRequired()) {
            if (!DeviceUtils.isChameleonDevice()) {
                view.setBleIndicatorVisible(true);
            }
            BLEWrapper wrapper = bleWrapper;
            if (wrapper != null && wrapper.isConnected()) {
                view.setBleConnected(true);
                if (!DeviceUtils.hasBuiltInIrCamera() && ReaderUtils.supportsBatteryLevel(bleWrapper)) {
                    BleActivity.showBatteryLevel(bleWrapper.getBatteryValue(), view.batteryView);
                }
            } else {
                view.setBleConnected(false);
            }
        } else {
            view.setBleIndicatorVisible(false);
        }
        finishCaptureSetup();
    }

    /**
     * Maps a raw angle to a screen rotation index and applies it when it changed. An angle of -1
     * is ignored.
     */
    public final void onOrientationChanged(int angle) {
        if (angle == -1) {
            return;
        }
        int previousOrientation = lastOrientation;
        int rotation = 1;
        int firstReading;
        if (previousOrientation == -1) {
            lastOrientation = angle;
            firstReading = 1;
        } else {
            firstReading = 0;
        }
        int currentRotation = displayRotation;
        // Angles within 25 of 0, above 335, or in (155, 205] give 0. (65, 155] gives 1. (205, 295]
        // or (-205, -115) give 2. Other angles keep the current rotation. So 10 and 180 give 0, 90
        // gives 1, 250 gives 2, and 30 keeps the current value.
        if (angle <= 335 && (angle > 25 || angle <= -25) && (angle > 205 || angle <= 155)) {
            if (angle <= 65 || angle > 155) {
                if (angle > 205 && angle <= 295 || angle < -115 && angle > -205) {
                    rotation = 2;
                } else {
                    rotation = currentRotation;
                }
            }
        } else {
            rotation = 0;
        }
        // Landscape-locked setups (orientation 2) never switch to rotation 0; they keep the
        // current one.
        if ((ReaderUtils.getOrientation() == 2 || scenario.orientation == 2) && rotation == 0) {
            rotation = displayRotation;
        }
        if (displayRotation != rotation || orientationChanged) {
            orientationChanged = false;
            // A change applies only after the angle moves more than 15 degrees from the last
            // accepted one, or on the first reading. Example: last 60 and new 70 give rotation 1,
            // but a 10-degree move is ignored; a new reading of 80 applies it.
            if (Math.abs(lastOrientation - angle) > 15 || firstReading != 0) {
                displayRotation = rotation;
                // videoOrientation takes the first known rotation, and recording cannot start
                // before it is set.
                if (videoOrientation == -1) {
                    videoOrientation = rotation;
                }
                if (!videoCaptureActive && cameraSwitchingFlag) {
                    this.videoEncoder = null;
                    startVideoRecording();
                    videoCaptureActive = ReaderUtils.isVideoRecordingEnabled();
                }
                CaptureRunnable task = new CaptureRunnable(this, 14);
                mainHandler.post(task);
                lastOrientation = angle;
                // Drops the stored frame, which carries the old rotation. A running encoder is
                // stopped and restarted in the new rotation.
                state.lastFrame = null;
                VideoEncoder encoder = this.videoEncoder;
                if (encoder != null) {
                    encoder.stop();
                    videoOrientation = displayRotation;
                    this.videoEncoder = null;
                    startVideoRecording();
                }
                // After the first reading, automatic capture mode 0 runs BackgroundTask code 2 on
                // a new thread; other modes return.
                if (firstReading == 0 && !DocumentReaderCore.getInstance().functionality.captureManual) {
                    if (captureMode != 0) {
                        return;
                    }
                    Executors.newSingleThreadExecutor().execute(new BackgroundTask(2));
                }
            }
        }
    }

    /**
     * Collects images of field type 207 from the core's image list. When any exist, ProcessingTask
     * code 6 handles them on a background thread, and true tells finishProcessing to stop there.
     */
    public final boolean processPortraitImages() {
        if (DocumentReaderCore.getInstance().results != null && DocumentReaderCore.getInstance().results.imageList != null) {
            CoreResults results = DocumentReaderCore.getInstance().results;
            ArrayList list = new ArrayList<>();
            if (results != null) {
                ImageList images = results.imageList;
                if (images != null) {
                    for (ImageValue image : (ArrayList<ImageValue>) images.items) {
                        if (image.fieldType == 207) {
                            list.add(image.getValue());
                        }
                    }
                }
            }
            if (list.size() > 0) {
                Executors.newSingleThreadExecutor().execute(new ProcessingTask(this, 6, list));
                return true;
            }
        }
        return false;
    }

    /**
     * Recognizes a still picture. Scenario code 0 hands the bitmap to PictureRecognizeTask and
     * marks another page pending while pages remain. Otherwise it builds frame params from the
     * bitmap, switches the core scenario to pictureName and runs bitmap recognition, offline when
     * no backend processing is set.
     */
    public final void recognize(String pictureName, Bitmap bitmap) {
        if (!cameraReady) {
            return;
        }
        if ((ReaderUtils.getScenarioInfo() != null ? ReaderUtils.getScenarioInfo().code : -1) == 0) {
            state.sendToCore = true;
            if (multiPageImages == null) {
                multiPageImages = new ArrayList<>();
            }
            int maxPages = DocumentReaderCore.getInstance().functionality.maxResults;
            // Example: maxResults 3 with one stored image gives nextPage 2, and 3 > 2 asks for
            // another page; with two stored images no further page is requested.
            int nextPage = multiPageImages.size() + 1;
            Handler handler = mainHandler;
            if (maxPages > nextPage) {
                resultPending = true;
                handler.post(new CaptureRunnable(this, 9));
            }
            Executors.newSingleThreadExecutor().execute(new PictureRecognizeTask(this, bitmap, 1));
            handler.post(new CaptureRunnable(this, 11));
            return;
        }
        if (bitmap == null) {
            returnResult(4, new ErrorInfo(500, "Bitmap taken by the camera is null"));
            return;
        }
        FrameParams params = createOnCameraFrameParams(bitmap.getWidth(), bitmap.getHeight(), 254);
        setCropRegion(params);
        // The scenario in force before the switch is passed to RecognitionCallback together with
        // the result.
        String previousScenario = DocumentReaderCore.getInstance().processParams.getScenario();
        DocumentReaderCore.getInstance().processParams.scenario = pictureName;
        DocumentReaderCore.getInstance().logger.log("Recognize bitmap");
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        RecognitionInput input = new RecognitionInput(params, DocumentReaderCore.getInstance().processParams);
        RecognitionCallback callback = new RecognitionCallback(this, 1, previousScenario);
        if (ScenarioValidator.canRecognize(callback, false, ReaderUtils.getScenarioInfo(), bitmap, input)) {
            // A core already in process reports "Recognition already in process" through the same
            // callback instead of starting a second run.
            if (core.core.inProcess) {
                callback.onCompleted(4, null, new ErrorInfo("Recognition already in process"));
            } else {
                if (core.processParams.backendProcessing == null) {
                    core.onlineMode = false;
                    core.startSession();
                }
                core.recognizeBitmap(bitmap, input, callback);
            }
        }
    }

    /**
     * Drops the stored frame and sets whether a new frame may be taken, under frameLock because
     * the camera thread reads both values.
     */
    public final void resetFrameState(boolean ready) {
        DocumentReaderCore.getInstance().logger.log("Recognition task frame finished without frame: " + ready);
        synchronized (frameLock) {
            CaptureState captureState = state;
            captureState.lastFrame = null;
            captureState.readyForFrame = ready;
        }
    }

    /**
     * Sends one frame to the core. With sending off, or an empty or zero-size frame, it only marks
     * the pipeline ready again. Otherwise readyForFrame goes false and CaptureRunnable code 4 runs
     * on its own single-thread executor. shutdown() lets that queued task finish and then ends the
     * thread.
     */
    public final void processFrame(FrameData frame) {
        DocumentReaderCore.getInstance().logger.log("recognizeImageProcessing");
        CaptureState captureState = state;
        if (!captureState.sendToCore) {
            captureState.readyForFrame = true;
            DocumentReaderCore.getInstance().logger.log("Do not send frame to core");
            return;
        }
        if (frame != null && (ByteBuffer) frame.imageData != null) {
            FrameParams params = (FrameParams) frame.params;
            if (params.width != 0 && params.height != 0) {
                DocumentReaderCore.getInstance().logger.log("Recognition process has started");
                captureState.readyForFrame = false;
                captureState.processingFrame = frame;
                ExecutorService recognitionExecutor = Executors.newSingleThreadExecutor();
                recognitionExecutor.execute(new CaptureRunnable(this, 4));
                recognitionExecutor.shutdown();
                return;
            }
        }
        DocumentReaderCore.getInstance().logger.log("Empty data to recognition frame");
        captureState.readyForFrame = true;
    }

    /**
     * Sends a lit frame series. It refuses when sending is off or a frame is already with the
     * core. The recognizing flag blocks onBackPressed and hides the back button until onCompleted
     * clears it.
     */
    public final void recognizeSerialImages(FrameData... frames) {
        DocumentReaderCore.getInstance().logger.log("recognizeSerialImages: starting recognizing serial images");
        CaptureState captureState = state;
        if (!captureState.sendToCore) {
            DocumentReaderCore.getInstance().logger.log("Do not send frames to core");
            captureState.readyForFrame = true;
            return;
        }
        if (!captureState.readyForFrame) {
            DocumentReaderCore.getInstance().logger.log("Skip recognize image frames");
            return;
        }
        captureState.recognizing = true;
        captureState.readyForFrame = false;
        ScanPreviewFragment view = captureView;
        if (view != null && view.isReady()) {
            view.backButton.setVisibility(View.INVISIBLE);
        }
        Executors.newSingleThreadExecutor().execute(new ProcessingTask(this, 0, frames));
    }

    /**
     * Posts CaptureRunnable code 7, builds a request from the scenario params, functionality and
     * the given strings, and sends it through serviceClient with CaptureCallbacks code 3.
     * serviceClient is created in onCreate only in online mode.
     */
    public final void processOnline(ArrayList list) {
        mainHandler.post(new CaptureRunnable(this, 7));
        dataSent = true;
        String request = B1_2.c(new RecognitionInput(null, ReaderUtils.getScenarioInfo().params), DocumentReaderCore.getInstance().functionality,
                ReaderUtils.getScenarioInfo(), (String[]) list.toArray(new String[0]), null);
        serviceClient.sendRequest(request, new CaptureCallbacks(this, 3));
    }

    /**
     * Copies the focus-pause switch into CaptureState and the external-RFID flag into the
     * fragment. It is called whenever a new fragment is installed.
     */
    public final void applyCameraSettings() {
        if (cameraFragment == null) {
            return;
        }
        boolean focusPause = DocumentReaderCore.getInstance().functionality.focusPauseEnabled;
        state.focusPauseEnabled = focusPause;
        cameraFragment.bleEnabled = ReaderUtils.isExternalRfidReader();
    }

    /**
     * Sets the top or bottom label text. Nothing happens before the camera is ready or while that
     * label is locked by customization. A positive delay schedules the clearing task and cancels
     * any pending one first, so only the latest message's timer counts.
     */
    public final void showMessage(int delay, String text, boolean top) {
        if (!cameraReady) {
            return;
        }
        if (topTextLocked && top || bottomTextLocked && !top) {
            return;
        }
        if (top) {
            ScanPreviewFragment view = captureView;
            if (view.isReady()) {
                view.topLabel.setText(text);
            }
        } else {
            ScanPreviewFragment view = captureView;
            if (view.isReady()) {
                view.bottomLabel.setText(text);
            }
        }
        int visibility = top ? topVisibility : bottomVisibility;
        captureView.setStatusVisibility(visibility, top);
        if (delay > 0) {
            Handler handler = mainHandler;
            if (top) {
                CaptureRunnable topTask = this.clearTopTextTask;
                handler.removeCallbacks(topTask);
                handler.postDelayed(topTask, delay);
            } else {
                CaptureUiTask bottomTask = this.clearBottomTextTask;
                handler.removeCallbacks(bottomTask);
                handler.postDelayed(bottomTask, delay);
            }
        }
    }

    /**
     * Posts CaptureRunnable code 8 after delaySeconds * 1000 ms; for example 5 gives 5000 ms.
     * Nothing is posted once processingDone is set, nor in automatic mode 0 when the capture
     * button is hidden.
     */
    public final void scheduleNextFrame(long delaySeconds) {
        if (!processingDone && (scenario.captureModeSupported && DocumentReaderCore.getInstance().functionality.captureMode == 0 ? DocumentReaderCore.getInstance().functionality.showCaptureButton : true)) {
            CaptureRunnable task = new CaptureRunnable(this, 8);
            mainHandler.postDelayed(task, delaySeconds * 1000L);
        }
    }

    /**
     * Starts the optional recording only when it is enabled, the rotation is known and captureMode
     * is 0, and only when no encoder exists yet. It sizes the encoder to the preview, aligns the
     * size, configures an H.264 codec and muxer, and starts the encode and muxer threads.
     */
    public final void startVideoRecording() {
        if (ReaderUtils.isVideoRecordingEnabled() && videoOrientation != -1) {
            if (captureMode != 0) {
                return;
            }
            if (this.videoEncoder == null) {
                VideoEncoder encoder = new VideoEncoder(this, DocumentReaderCore.getInstance().videoPath);
                this.videoEncoder = encoder;
                lastBleTimestamp = 0L;
                int width = cameraFragment.getPreviewWidth();
                int height = cameraFragment.getPreviewHeight();
                encoder.width = width;
                encoder.height = height;
                // The aligned size is w / a, plus 1 when that quotient is odd, times a, so the
                // block count is rounded up to even. With getAlignment() 16: 1080 gives 67, which
                // becomes 68, so 1088; 1920 gives 120, kept, so 1920.
                int alignedWidth = width / encoder.getAlignment();
                encoder.alignedWidth = (width / encoder.getAlignment() % 2 + alignedWidth) * encoder.getAlignment();
                int alignedHeight = height / encoder.getAlignment();
                encoder.alignedHeight = (height / encoder.getAlignment() % 2 + alignedHeight) * encoder.getAlignment();
                VideoEncoder current = this.videoEncoder;
                int orientation = cameraFragment.sensorOrientation;
                // A portrait screen (rotation 0) with a sideways sensor (90 or 270) swaps
                // dimensions: an aligned 1920x1088 becomes a 1088x1920 format.
                current.swapDimensions = (orientation == 90 || orientation == 270) && videoOrientation == 0;
                CaptureCallbacks callback = new CaptureCallbacks(this, 1);
                SdkLogger.debug("start encode video");
                // state is set to 0 just above, so the start block below always runs.
                current.state = 0;
                File dir = new File(current.outputDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                int encoderState = current.state;
                if (encoderState != 2 && encoderState != 3) {
                    current.callback = callback;
                    current.startTime = System.currentTimeMillis();
                    current.running = true;
                    current.frameIndex = 0;
                    current.encodedFrames = 0;
                    try {
                        current.bufferInfo = new MediaCodec.BufferInfo();
                        MediaCodecInfo info = current.codecInfo;
                        current.codec = info != null ? MediaCodec.createByCodecName(info.getName())
                                : MediaCodec.createEncoderByType("video/avc");
                        MediaFormat format;
                        if (current.swapDimensions) {
                            format = MediaFormat.createVideoFormat("video/avc", current.alignedHeight, current.alignedWidth);
                        } else {
                            format = MediaFormat.createVideoFormat("video/avc", current.alignedWidth, current.alignedHeight);
                        }
                        // Encodes at 3.6 Mbit/s and 30 fps, with a key frame every 5 s and the
                        // encoder's colour format. Flag 1 configures the codec as an encoder, and
                        // muxer format 0 is MPEG-4 output.
                        format.setInteger("bitrate", 3600000);
                        format.setInteger("frame-rate", 30);
                        format.setInteger("i-frame-interval", 5);
                        format.setInteger("color-format", current.colorFormat);
                        current.codec.configure(format, null, null, 1);
                        current.codec.start();
                        current.muxer = new MediaMuxer(current.outputPath, 0);
                    } catch (Exception e) {
                        SdkLogger.logError(new RuntimeException("MediaMuxer creation failed", e));
                    }
                    current.state = 1;
                    (current.encodeThread = new Thread(current.encodeRunnable)).setName("EncodeThread");
                    current.encodeThread.start();
                    (current.muxerThread = new Thread(new MuxerTask(current))).start();
                }
                videoCaptureActive = true;
            }
        }
    }

    /**
     * Prepares the next page. It runs only while resultPending is set and clears it, restarts the
     * refocus timer, and shows the next-page text for three times an integer resource value in ms.
     * Frames pause through animating until the task posted with that same delay runs.
     */
    public final void finishCaptureSetup() {
        if (!resultPending) {
            return;
        }
        cameraFragment.refreshCamera();
        this.lastResultTimeMs = -1L;
        resultPending = false;
        Object lock = CaptureActivity3.frameLock;
        synchronized (lock) {
            String text = DocumentReaderCore.localizedString(this, uiConfig, 2131887802);
            showMessage(getResources().getInteger(2131361862) * 3, text, false);
            animating = true;
        }
        CaptureRunnable task;
        if (DocumentReaderCore.getInstance().customization.showNextPageAnimation) {
            // The next-page animation takes its front and back images from the result's first and
            // second page icons, or from bundled front and back images. Customization images and
            // scale types win over both.
            int[] pageIcons;
            if (DocumentReaderCore.getInstance().results != null) {
                pageIcons = DocumentReaderCore.getInstance().results.pageIcons;
            } else {
                pageIcons = null;
            }
            ScanPreviewFragment view = captureView;
            Drawable drawable;
            if (pageIcons != null && pageIcons.length > 0) {
                Resources resources = getResources();
                int iconId = ThemeUtils.getDocumentIcon(pageIcons[0]);
                drawable = ResourcesCompat.getDrawable(resources, iconId, null);
            } else {
                Resources resources = getResources();
                drawable = ResourcesCompat.getDrawable(resources, R.drawable.help_document_front, null);
            }
            Drawable customFront = DocumentReaderCore.getInstance().customization.nextPageFrontImage;
            Drawable frontImage = customFront == null ? drawable : customFront;
            ImageView.ScaleType defaultType = ImageView.ScaleType.CENTER_INSIDE;
            ImageView.ScaleType customFrontType = DocumentReaderCore.getInstance().customization.nextPageFrontScaleType;
            ImageView.ScaleType frontScaleType = customFrontType == null ? defaultType : customFrontType;
            Matrix frontMatrix = DocumentReaderCore.getInstance().customization.nextPageFrontMatrix;
            Drawable defaultBack = pageIcons != null && pageIcons.length > 1 ? ResourcesCompat.getDrawable(getResources(), ThemeUtils.getDocumentIcon(pageIcons[1]), null)
                    : ResourcesCompat.getDrawable(getResources(), R.drawable.help_document_back, null);
            Drawable customBack = DocumentReaderCore.getInstance().customization.nextPageBackImage;
            Drawable backImage = customBack == null ? defaultBack : customBack;
            ImageView.ScaleType backScaleType = DocumentReaderCore.getInstance().customization.nextPageBackScaleType;
            view.showNextPageAnimation(frontImage, frontScaleType, frontMatrix, backImage, backScaleType != null ? backScaleType : defaultType, DocumentReaderCore.getInstance().customization.nextPageAnimationOption, pageIcons);
            task = new CaptureRunnable(this, 0);
        } else {
            task = new CaptureRunnable(this, 1);
        }
        mainHandler.postDelayed(task, getResources().getInteger(2131361862) * 3L);
        // Shows the skip-next-page button and records that in overlayVisible, so resumeCapture can
        // show it again.
        if (DocumentReaderCore.getInstance().functionality.showSkipNextPageButton) {
            overlayVisible = true;
            ScanPreviewFragment view = captureView;
            if (view.isReady()) {
                view.captureButton.getBackground().setColorFilter(view.multipageButtonColor, PorterDuff.Mode.SRC);
                view.captureButton.setVisibility(View.VISIBLE);
            }
        }
        // Setting status 1 and raising pageIndexCounter makes onCompleted read the next page's
        // position and checks.
        synchronized (frameLock) {
            state.status = 1;
            pageIndexCounter++;
        }
        ScanPreviewFragment view = captureView;
        String mask = maskMode;
        view.showLabelText(ThemeUtils.getFrameDefaultColor(), mask);
        state.readyForFrame = true;
    }

    /**
     * Starts a UV/white series. Returns false when the lights are busy or no base frame exists.
     * Otherwise it clears earlier series frames, asks for UV pages 0 and 1 and white page 1, locks
     * camera settings, turns motion checks off and triggers the lights. A true result tells
     * onPreviewFrame to stop handling the current frame.
     */
    public final boolean startFlashing() {
        if (DeviceUtils.isChameleonDevice()) {
            if (ChameleonLights.flashing || ChameleonLights.uvOn) {
                DocumentReaderCore.getInstance().logger.log("Already flashing chameleon");
                return false;
            }
        } else {
            BLEWrapper wrapper = bleWrapper;
            if (wrapper == null || flashing || wrapper.isFlashing() || bleWrapper.isCommandWriting()) {
                DocumentReaderCore.getInstance().logger.log("Already flashing using 1120 or 1110");
                return false;
            }
        }
        DocumentReaderCore.getInstance().logger.log("Start request flashing");
        CaptureState captureState = state;
        captureState.uvFrameFirst = null;
        captureState.uvFrameSecond = null;
        captureState.whiteFrame = null;
        captureState.irLeftFrame = null;
        captureState.irRightFrame = null;
        captureState.needUvFirstPage = captureState.needUvSecondPage = captureState.needWhiteSecondPage = true;
        flashing = true;
        // The frame already being processed stays the base; when there is none, the latest stored
        // frame is used.
        if (captureState.processingFrame == null) {
            captureState.processingFrame = captureState.lastFrame;
        }
        if (captureState.processingFrame == null) {
            return false;
        }
        captureStartMs = System.currentTimeMillis();
        CameraFragment fragment = this.cameraFragment;
        if (fragment != null) {
            fragment.setSettingsLocked(true, true);
            flashRequested = true;
        }
        captureState.motionCheckEnabled = false;
        if (DeviceUtils.isChameleonDevice()) {
            ChameleonLights.startFlashing(cameraCallbacks);
        } else {
            bleWrapper.requestFlashing();
        }
        return true;
    }

    /**
     * Receives the core's result. After destroy or back press it does nothing. It records the
     * status, restores the back button after a series and shows exposure debug text. Then status 4
     * returns an error, 0 and 6 go to the finish path, 1, 5 and 102 run result analysis, and every
     * non-final status shows position and quality feedback before choosing the next frame.
     */
    @Override
    public final void onCompleted(int action, CoreResults results, ErrorInfo error) {
        int positionFound = 0;
        DocumentReaderCore.getInstance().logger.log("onFrameProcessingCompleted: action, " + action + ", error: " + error + ", isActivityDestroyed: " + destroyed);
        if (!destroyed && !backPressed) {
            CaptureState captureState = state;
            captureState.status = action;
            if (captureState.recognizing) {
                captureState.recognizing = false;
                boolean showClose = DocumentReaderCore.getInstance().functionality.showCloseButton;
                ScanPreviewFragment view = captureView;
                if (view != null && view.isReady()) {
                    view.backButton.setVisibility(showClose ? 0 : 4);
                }
            }
            Integer iso = this.cameraFragment.getIso();
            Float exposureTime = this.cameraFragment.getExposureTime();
            StringBuilder builder = new StringBuilder();
            if (iso != null) {
                builder.append("iso: ");
                builder.append(iso);
            }
            if (exposureTime != null) {
                builder.append(" exp time: ");
                // Exposure time is in seconds and is multiplied by 1e9 for formatNanos, so 0.02 s
                // becomes 20,000,000 ns.
                builder.append(DeviceUtils.formatNanos((long) (exposureTime.floatValue() * 1E09F)));
            }
            FrameData processingFrame = captureState.processingFrame;
            if (processingFrame != null) {
                FrameParams params = (FrameParams) processingFrame.params;
                if (params != null && params.brightness != null && (Double) DocumentReaderCore.getInstance().processParams.imageQaParams.brightnessThreshold != null) {
                    builder.append("\n");
                    builder.append(DocumentReaderCore.localizedString(this, uiConfig, 2131887595));
                    builder.append(": ");
                    builder.append(((FrameParams) captureState.processingFrame.params).brightness);
                }
            }
            showDebugText(builder.toString());
            if (results != null && ReaderUtils.isVideoRecordingEnabled() && DocumentReaderCore.getInstance().sessionId != null) {
                DocumentReaderCore.getInstance().sessionId.toString();
            }
            int status = captureState.status;
            Handler handler = mainHandler;
            CaptureUiTask statusTask = this.clearStatusTask;
            finished: {
                if (status != 0) {
                    analyzed: {
                        if (status != 1) {
                            if (status == 4) {
                                releaseCurrentSession();
                                returnResult(4, error);
                                return;
                            }
                            if (status != 5) {
                                if (status == 6) {
                                    break finished;
                                }
                                if (status != 102) {
                                    break analyzed;
                                }
                            }
                        }
                        // While core results are skipped, which locate mode sets before taking a
                        // picture, the result is dropped, the pipeline made ready and status set
                        // back to 1.
                        if (captureState.skipCoreResults) {
                            DocumentReaderCore.getInstance().logger.log("Skip analyzing core results");
                            resetFrameState(true);
                            captureState.status = 1;
                            return;
                        }
                        if (results != null) {
                            CameraFragment fragment = this.cameraFragment;
                            if (fragment != null) {
                                fragment.updateFrameResult(results.detectionInfo);
                            }
                        }
                        // Action 102 asks for a flash series: frame and hint are hidden, earlier
                        // series frames are cleared and startFlashing is called.
                        if (action == 102) {
                            captureView.setFrameEnabled(false);
                            captureView.setHintEnabled(false);
                            captureState.uvFrameFirst = null;
                            captureState.uvFrameSecond = null;
                            captureState.whiteFrame = null;
                            captureState.irLeftFrame = null;
                            captureState.irRightFrame = null;
                            captureState.focusPauseEnabled = DocumentReaderCore.getInstance().functionality.focusPauseEnabled;
                            startFlashing();
                        } else {
                            CameraFragment fragment = this.cameraFragment;
                            if (fragment != null && fragment.flashSupported) {
                                int currentStatus = captureState.status;
                                if (currentStatus != 1) {
                                    // On cameras with flash, status 5 enters white-light liveness
                                    // mode: the frame is hidden, the result reported, motion
                                    // checks turned off and focus pause turned on.
                                    if (currentStatus == 5) {
                                        OrientationEventListener listener = orientationListener;
                                        if (listener != null) {
                                            listener.disable();
                                        }
                                        captureView.setFrameEnabled(false);
                                        captureView.setHintEnabled(false);
                                        DocumentReaderCore.getInstance().notifyCurrentResult(action, error);
                                        captureView.resetFrame();
                                        captureState.motionCheckEnabled = false;
                                        captureState.focusPauseEnabled = true;
                                        // On first entry (not yet in white light, or torch off) it
                                        // remembers ISO and exposure for applyCameraState, turns
                                        // the torch on, starts the liveness animation and returns
                                        // to wait for lit frames.
                                        if (!captureState.whiteLightMode || !this.cameraFragment.isTorchOn()) {
                                            captureState.whiteLightMode = true;
                                            this.cameraFragment.refreshCamera();
                                            this.savedIso = this.cameraFragment.getIso();
                                            savedExposureTime = this.cameraFragment.getExposureTime();
                                            DocumentReaderCore.getInstance().logger.log("saveCameraState iso = " + this.savedIso + " exposureTime = " + savedExposureTime);
                                            setWhiteLight(true);
                                            if (results != null) {
                                                int animationType = results.hologramTiltType;
                                                int imageType = results.livenessAnimationImage;
                                                ScanPreviewFragment view = captureView;
                                                Drawable drawable = DocumentReaderCore.getInstance().customization.livenessAnimationImage;
                                                if (drawable == null) {
                                                    Resources resources = getResources();
                                                    int iconId = ThemeUtils.getDocumentIcon(imageType);
                                                    drawable = ResourcesCompat.getDrawable(resources, iconId, null);
                                                }
                                                double multiplier;
                                                // A non-negative multiplier scales the image's share
                                                // of the parent width: 1.2 gives 1.2 * 50 / 100 =
                                                // 0.6. A value of 1.0 leaves the layout unchanged.
                                                if (DocumentReaderCore.getInstance().customization.livenessAnimationPositionMultiplier != null && DocumentReaderCore.getInstance().customization.livenessAnimationPositionMultiplier >= 0.0F) {
                                                    multiplier = DocumentReaderCore.getInstance().customization.livenessAnimationPositionMultiplier.floatValue();
                                                } else {
                                                    multiplier = 1.0;
                                                }
                                                ImageView.ScaleType type = ImageView.ScaleType.CENTER_INSIDE;
                                                ImageView.ScaleType customType = DocumentReaderCore.getInstance().customization.livenessAnimationScaleType;
                                                if (customType != null) {
                                                    type = customType;
                                                }
                                                Matrix matrix = DocumentReaderCore.getInstance().customization.livenessAnimationMatrix;
                                                view.hologramState = new LivenessAnimator(view.livenessImageView, view.livenessRectsView);
                                                if (view.isReady()) {
                                                    view.livenessImageView.setImageDrawable(drawable);
                                                    if (type != null) {
                                                        ImageView.ScaleType matrixType = ImageView.ScaleType.MATRIX;
                                                        if (type == matrixType && matrix != null) {
                                                            view.livenessImageView.setScaleType(matrixType);
                                                            view.livenessImageView.setImageMatrix(matrix);
                                                        } else {
                                                            view.livenessImageView.setScaleType(type);
                                                        }
                                                    }
                                                }
                                                float scale = view.computeScale(view.livenessImageView);
                                                view.livenessImageView.setScaleX(scale);
                                                view.livenessImageView.setScaleY(scale);
                                                // Camera distance is 3000 times the screen density;
                                                // a density of 2.0 gives 6000.
                                                float cameraDistance = view.getResources().getDisplayMetrics().density * 3000.0F;
                                                view.livenessImageView.setCameraDistance(cameraDistance);
                                                if (multiplier != 1.0) {
                                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.livenessImageView.getLayoutParams();
                                                    layoutParams.matchConstraintPercentWidth = (float) (multiplier * 50.0 / 100.0);
                                                    view.livenessImageView.setLayoutParams(layoutParams);
                                                }
                                                LivenessAnimator animator = view.hologramState;
                                                // Any earlier animation set and its children are
                                                // cancelled before a new set is built.
                                                for (Animator child : ((AnimatorSet) animator.animatorSet).getChildAnimations()) {
                                                    child.cancel();
                                                }
                                                ((AnimatorSet) animator.animatorSet).cancel();
                                                AnimatorSet set = new AnimatorSet();
                                                animator.animatorSet = set;
                                                ImageView target = (ImageView) animator.target;
                                                // Types 0 and 4 tilt about Y from -20 to 20 while X
                                                // goes from 20 to -20. Type 1 swings about Y, 2
                                                // swings about X, and 8 tilts both from -20 to 20.
                                                // Other values add no animation. The set starts
                                                // after 400 ms.
                                                if (animationType != 0) {
                                                    if (animationType == 1) {
                                                        set.playTogether(LivenessAnimator.swing(target, View.ROTATION_Y));
                                                    } else if (animationType == 2) {
                                                        set.playTogether(LivenessAnimator.swing(target, View.ROTATION_X));
                                                    } else if (animationType != 4) {
                                                        if (animationType == 8) {
                                                            set.playTogether(LivenessAnimator.tilt(target, View.ROTATION_Y, -20.0F,
                                                                    20.0F),
                                                                    LivenessAnimator.tilt(target, View.ROTATION_X, -20.0F, 20.0F));
                                                        }
                                                    } else {
                                                        set.playTogether(LivenessAnimator.tilt(target, View.ROTATION_Y, -20.0F, 20.0F),
                                                                LivenessAnimator.tilt(target, View.ROTATION_X, 20.0F, -20.0F));
                                                    }
                                                } else {
                                                    set.playTogether(LivenessAnimator.tilt(target, View.ROTATION_Y, -20.0F, 20.0F),
                                                            LivenessAnimator.tilt(target, View.ROTATION_X, 20.0F, -20.0F));
                                                }
                                                ((AnimatorSet) animator.animatorSet).setStartDelay(400L);
                                                ((AnimatorSet) animator.animatorSet).start();
                                                ((AnimatorSet) animator.animatorSet).addListener(new AnimatorEndListener(animator, 2));
                                                target.setVisibility(0);
                                            }
                                            showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887934), false);
                                            return;
                                        }
                                        // Already in white light: status goes back to 1, and the
                                        // result's liveness rectangles are drawn, or hidden when
                                        // there are none.
                                        captureState.status = 1;
                                        if (results != null) {
                                            ScanPreviewFragment view = captureView;
                                            ArrayList livenessRects = results.docLivenessRects;
                                            if (view.livenessRectsView != null) {
                                                if (livenessRects != null && livenessRects.size() > 0) {
                                                    view.livenessRectsView.setVisibility(0);
                                                    view.livenessRectsView.setDocLivenessRects(livenessRects);
                                                } else {
                                                    view.livenessRectsView.setVisibility(4);
                                                }
                                            }
                                        }
                                    }
                                } else if (captureState.whiteLightMode && fragment.isTorchOn()) {
                                    // A status-1 result while white light is still on ends
                                    // liveness mode through applyCameraState.
                                    applyCameraState();
                                    return;
                                }
                            } else {
                                // Without flash hardware, liveness is skipped and scanning stays
                                // at status 1.
                                captureState.focusPauseEnabled = DocumentReaderCore.getInstance().functionality.focusPauseEnabled;
                                captureState.status = 1;
                            }
                        }
                    }
                    // The first result of a page starts the refocus timer.
                    if (results != null) {
                        if (this.lastResultTimeMs == -1L) {
                            this.lastResultTimeMs = System.currentTimeMillis();
                        }
                        ArrayList positions = results.docPositions;
                        int size = positions.size();
                        int pageIndex = pageIndexCounter;
                        int warningShown;
                        // docPositions is indexed by pageIndexCounter, so a position counts only
                        // when the list reaches the current page.
                        if (size > pageIndex) {
                            PositionInfo position = (PositionInfo) positions.get(pageIndex);
                            showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887804), true);
                            StringBuilder positionInfo = new StringBuilder();
                            positionInfo.append(DocumentReaderCore.localizedString(this, uiConfig, 2131887764));
                            positionInfo.append(": ");
                            positionInfo.append(position.angle);
                            if (((FrameParams) captureState.processingFrame.params).brightness != null && (Double) DocumentReaderCore.getInstance().processParams.imageQaParams.brightnessThreshold != null) {
                                positionInfo.append("\n");
                                positionInfo.append(DocumentReaderCore.localizedString(this, uiConfig, 2131887595));
                                positionInfo.append(": ");
                                positionInfo.append(((FrameParams) captureState.processingFrame.params).brightness);
                            }
                            showDebugText(positionInfo.toString());
                            DocumentReaderCore.getInstance().logger.log("Document tilt angle:" + position.angle);
                            DocumentReaderCore.getInstance().logger.log("Document occupied area:" + position.area);
                            DocumentReaderCore.getInstance().logger.log("Brightness:" + ((FrameParams) captureState.processingFrame.params).brightness);
                            // Area below 50 shows one message, a different one in white-light
                            // mode. An angle above 5 shows another message unless the torch is on.
                            // Either case counts as a warning and suppresses the quality message
                            // below.
                            if (position.area < 50) {
                                int messageId = captureState.whiteLightMode ? 2131887934 : 2131887428;
                                showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, messageId), false);
                                warningShown = 1;
                            } else if (position.angle <= 5 || this.cameraFragment.isTorchOn()) {
                                warningShown = 0;
                            } else {
                                showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887568), false);
                                warningShown = 1;
                            }
                            positionFound = 1;
                        } else {
                            // refocus on the frame center when no document was found for a while
                            if (System.currentTimeMillis() - this.lastResultTimeMs > 3000L) {
                                Rect rect = captureView.getFrameRect();
                                if (rect != null) {
                                    Point point = mapToCameraPoint(rect.width() / 2.0F, rect.height() / 2.0F);
                                    if (point != null) {
                                        this.cameraFragment.focusAt(point, new CaptureCallbacks(this, 2));
                                    }
                                }
                            }
                            warningShown = 0;
                            positionFound = 0;
                        }
                        // Among the current page's checks of type 0, result 0 wins and ends that
                        // group's scan, while result 1 replaces the default 2. Only 0 shows a
                        // message. A list changed during iteration leaves the value as it stood.
                        if (warningShown == 0 && !captureState.whiteLightMode) {
                            int currentPage = pageIndexCounter;
                            ArrayList qualityGroups = results.qualityChecks;
                            int checkResult;
                            checks: {
                                noGroups: {
                                    if (qualityGroups != null) {
                                        Iterator iterator;
                                        try {
                                            iterator = qualityGroups.iterator();
                                            checkResult = 2;
                                        } catch (ConcurrentModificationException e) {
                                            break noGroups;
                                        }
                                        try {
                                            while (iterator.hasNext()) {
                                                QualityCheckList group = (QualityCheckList) iterator.next();
                                                if (group != null && group.pageIndex == currentPage) {
                                                    for (ImageQualityCheck check : group.checks) {
                                                        if (check != null && check.type == 0) {
                                                            int result = check.result;
                                                            if (result == 0) {
                                                                checkResult = 0;
                                                                break;
                                                            }
                                                            if (result == 1) {
                                                                checkResult = result;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break checks;
                                        } catch (ConcurrentModificationException e) {
                                            break checks;
                                        }
                                    }
                                }
                                checkResult = 2;
                            }
                            if (checkResult == 0) {
                                showMessage(0, DocumentReaderCore.localizedString(this, uiConfig, 2131887558), false);
                            }
                        }
                    }
                    // A found position colours the frame with the active colour, or a default when
                    // unset or unparsable, and clears the status after 1 s. The next-frame timer
                    // uses minHoldTimeMs as seconds: 3 gives 3 s, while values below 0 or from 30
                    // up give 5 s.
                    if (positionFound == 1) {
                        ScanPreviewFragment view = captureView;
                        String mask = maskMode;
                        String activeColor = DocumentReaderCore.getInstance().customization.cameraFrameActiveColor;
                        int parseColor;
                        if (activeColor != null && !activeColor.isEmpty()) {
                            try {
                                parseColor = Color.parseColor(activeColor);
                            } catch (Exception e) {
                                DocumentReaderCore.getInstance().logger.error(e);
                                parseColor = -16711936;
                            }
                        } else {
                            parseColor = -16711936;
                        }
                        view.showLabelText(parseColor, mask);
                        handler.removeCallbacks(statusTask);
                        handler.postDelayed(statusTask, 1000L);
                        boolean captureModeSupported = scenario.captureModeSupported;
                        int functionalityMode = DocumentReaderCore.getInstance().functionality.captureMode;
                        long delay = 0L;
                        if (functionalityMode != 2 && DocumentReaderCore.getInstance().functionality.captureMode != 1 && captureModeSupported) {
                            long statusDelay = DocumentReaderCore.getInstance().functionality.minHoldTimeMs;
                            delay = statusDelay < 0L || statusDelay >= 30L ? 5L : statusDelay;
                        }
                        scheduleNextFrame(delay);
                    }
                    DocumentReaderCore.getInstance().logger.log("onCompleted: finished with status " + action);
                    // Action 1 after a UV request moves to status 5 and clears frames, so the next
                    // frames take the white-light path. Otherwise the stored newest frame is sent
                    // at once, so the core does not wait for a new camera frame.
                    if (action == 1) {
                        if (captureState.uvRequested) {
                            DocumentReaderCore.getInstance().logger.log("onCompleted: changed processing status to PROCESS_WHITE_FLASHLIGHT");
                            captureState.status = 5;
                            captureState.readyForFrame = true;
                            captureState.lastFrame = null;
                            captureState.processingFrame = null;
                            return;
                        }
                        if (results != null) {
                            DocumentReaderCore.getInstance().notifyCurrentResult(action, error);
                        }
                        FrameData lastFrame = captureState.lastFrame;
                        DocumentReaderCore.getInstance().logger.log("onCompleted: starting to process frame from memory");
                        processFrame(lastFrame);
                        captureState.lastFrame = null;
                    } else {
                        // Other actions are reported unless they are 5, and the next camera frame
                        // may be taken.
                        if (action != 5) {
                            DocumentReaderCore.getInstance().notifyCurrentResult(action, error);
                        }
                        DocumentReaderCore.getInstance().logger.log("onCompleted: finished with status " + action);
                        captureState.readyForFrame = true;
                    }
                    return;
                }
            }
            // Final results. In locate mode the saved scenario is restored, sensors stop, core
            // results are ignored, and a still picture is taken with CaptureCallbacks codes 4 and
            // 6 unless a capture is in progress. Otherwise finishProcessing decides what follows.
            handler.removeCallbacks(statusTask);
            if (ReaderUtils.isLocateMode()) {
                if (ReaderUtils.isLocateMode()) {
                    String originalScenario = overlayShownText;
                    if (originalScenario != null && !originalScenario.isEmpty()) {
                        DocumentReaderCore.getInstance().processParams.scenario = overlayShownText;
                        captureState.status = 1;
                    }
                    stopSensors();
                    captureState.skipCoreResults = true;
                    CameraFragment fragment = this.cameraFragment;
                    CaptureCallbacks pictureCallback = new CaptureCallbacks(this, 4);
                    CaptureCallbacks errorCallback = new CaptureCallbacks(this, 6);
                    if (!fragment.capturing) {
                        fragment.captureErrorCallback = errorCallback;
                        fragment.takePicture(pictureCallback);
                    }
                }
            } else {
                finishProcessing(results, captureState.status);
            }
        }
    }

    /**
     * Leaves white-light mode. Orientation, motion checks, focus pause and the frame come back,
     * saved ISO and exposure are restored, the torch goes off through setWhiteLight(false), the
     * hologram stops and both label-clearing tasks run now. CaptureRunnable code 2 runs 1200 ms
     * later.
     */
    public final void applyCameraState() {
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.enable();
        }
        boolean focusPause = DocumentReaderCore.getInstance().functionality.focusPauseEnabled;
        CaptureState captureState = state;
        captureState.focusPauseEnabled = focusPause;
        captureState.motionCheckEnabled = true;
        captureView.setFrameEnabled(true);
        captureView.setHintEnabled(true);
        DocumentReaderCore.getInstance().logger.log("applyCameraState iso = " + this.savedIso + " exposureTime = " + savedExposureTime);
        Integer iso = this.savedIso;
        if (iso != null) {
            cameraFragment.setIso(iso);
        }
        Float exposureTime = savedExposureTime;
        if (exposureTime != null) {
            // The saved exposure is in seconds, so 0.01 becomes 10,000,000 ns.
            long exposureNanos = (long) (exposureTime * 1E09F);
            cameraFragment.setExposureTime(exposureNanos);
        }
        CaptureRunnable task = new CaptureRunnable(this, 2);
        mainHandler.postDelayed(task, 1200L);
        setWhiteLight(false);
        captureView.stopHologram();
        clearBottomTextTask.run();
        clearTopTextTask.run();
        captureState.whiteLightMode = false;
    }

    /**
     * Maps the on-screen frame rectangle to crop bounds in the camera preview. Nothing is set when
     * mask mode is "none", a view is missing or the frame rectangle is unknown.
     */
    public final void setCropRegion(FrameParams params) {
        CameraFragment fragment = this.cameraFragment;
        View view = fragment.getView();
        ScanPreviewFragment preview = captureView;
        if (!maskMode.equals("none") && view != null && preview != null) {
            Rect rect;
            // For rotations other than 0 the rectangle is transposed: its top and left become left
            // and top, and its bottom and right become right and bottom.
            if (displayRotation == 0) {
                rect = new Rect(preview.getFrameRect());
            } else {
                Rect frameRect = preview.getFrameRect();
                if (frameRect != null) {
                    int top = frameRect.top;
                    int left = frameRect.left;
                    int bottom = frameRect.bottom;
                    int right = frameRect.right;
                    rect = new Rect(top, left, bottom, right);
                } else {
                    rect = null;
                }
            }
            if (rect == null) {
                return;
            }
            int orientation = fragment.sensorOrientation;
            View layout = previewLayout;
            View container = cameraContainer;
            // The offsets move the rectangle from preview-layout to container coordinates. With
            // sensor orientation 270, the vertical offset is measured between bottom edges instead
            // of top edges.
            int upsideDown = orientation == 270 ? 1 : 0;
            int[] layoutLocation = new int[2];
            int[] containerLocation = new int[2];
            layout.getLocationOnScreen(layoutLocation);
            container.getLocationOnScreen(containerLocation);
            int offsetX = layoutLocation[0] - containerLocation[0];
            int layoutTop = layoutLocation[1];
            int containerTop = containerLocation[1];
            int offsetY = layoutTop - containerTop;
            if (upsideDown != 0) {
                int containerBottom = container.getMeasuredHeight() + containerTop;
                int currentLayoutTop = layoutLocation[1];
                offsetY = containerBottom - (layout.getMeasuredHeight() + currentLayoutTop);
            }
            Rect frameRect = new Rect(rect.left + offsetX, rect.top + offsetY, rect.right + offsetX, rect.bottom + offsetY);
            int previewWidth = fragment.getPreviewWidth();
            int previewHeight = fragment.getPreviewHeight();
            int width = view.getWidth();
            int height = view.getHeight();
            // Preview width runs along the view's height and preview height along its width.
            // Example: a 1920x1080 preview on a 540x960 view gives both scales 2, so a frame top
            // of 100 becomes a crop top of 200.
            float xScale = (float) previewHeight / width;
            float yScale = (float) previewWidth / height;
            int top = params.cropTop = (int) (frameRect.top * yScale);
            int bottom = params.cropBottom = (int) (frameRect.bottom * yScale);
            int left = params.cropLeft = (int) (frameRect.left * xScale);
            int right = params.cropRight = (int) (frameRect.right * xScale);
            // Bounds are clamped: top and left to 0, bottom to params.width and right to
            // params.height.
            if (top < 0) {
                params.cropTop = 0;
            }
            int frameWidth = params.width;
            if (bottom > frameWidth) {
                params.cropBottom = frameWidth;
            }
            if (left < 0) {
                params.cropLeft = 0;
            }
            int frameHeight = params.height;
            if (right > frameHeight) {
                params.cropRight = frameHeight;
            }
        }
    }

    /**
     * Works only when debug is enabled. The text is hidden again 1 s later through the shared
     * clearDebugTask, which is cancelled first on every call.
     */
    public final void showDebugText(String text) {
        if (!DocumentReaderCore.getInstance().functionality.debugEnabled) {
            return;
        }
        ScanPreviewFragment view = captureView;
        if (view.isReady()) {
            view.statusText.setText(text);
            if (view.isReady()) {
                view.statusText.setVisibility(View.VISIBLE);
            }
        }
        Handler handler = mainHandler;
        CaptureUiTask debugTask = this.clearDebugTask;
        handler.removeCallbacks(debugTask);
        handler.postDelayed(debugTask, 1000L);
    }

    /**
     * Stops frames reaching the core before the activity closes.
     */
    @Override
    public final void finish() {
        state.sendToCore = false;
        super.finish();
    }

    /**
     * Turns off the BLE lights, and on chameleon devices the IR and UV LEDs through their
     * brightness files, clearing the matching flags before the base class releases the device.
     */
    @Override
    public final void releaseBleDevice() {
        BLEWrapper wrapper = bleWrapper;
        if (wrapper != null) {
            wrapper.requestTurnOffAll();
        }
        if (DeviceUtils.isChameleonDevice()) {
            if (ChameleonLights.irOn) {
                ChameleonLights.irOn = false;
                LedControl.write(0, 0, "/sys/class/leds/ir_led/brightness");
            }
            if (ChameleonLights.uvOn) {
                ChameleonLights.uvOn = false;
                ChameleonLights.flashing = false;
                LedControl.write(0, 0, "/sys/class/leds/uv_led/brightness");
            }
        }
        super.releaseBleDevice();
    }

    @Override
    public final BleConnectionListener getConnectionListener() {
        return cameraCallbacks;
    }

    /**
     * Missing intent extras count as granted and available. Denied camera permission returns error
     * 29, and no available camera returns error 30. Offline, an invalid scenario resets the core.
     * A false result stops onCreate-time setup.
     */
    @Override
    public final boolean checkReaderInitialized() {
        if (!super.checkReaderInitialized()) {
            return false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                DocumentReaderCore.getInstance().logger.log("Don't have permissions to use camera");
                String text = DocumentReaderCore.localizedString(this, uiConfig, 2131887043);
                returnResult(4, new ErrorInfo(29, text));
                return false;
            }
            if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                DocumentReaderCore.getInstance().logger.log("Camera is not available");
                String text = DocumentReaderCore.localizedString(this, uiConfig, 2131887114);
                returnResult(4, new ErrorInfo(30, text));
                return false;
            }
        }
        if (!ReaderUtils.isOnline() && !ScenarioValidator.isValid(DocumentReaderCore.getInstance().callback)) {
            DocumentReaderCore.getInstance().logger.log("Scenario is invalid");
            DocumentReaderCore.getInstance().resetState();
            return false;
        }
        return true;
    }

    /**
     * Ignored while a lit series is with the core. Otherwise backPressed makes onPreviewFrame and
     * onCompleted drop further work.
     */
    @Override
    public final void onBackPressed() {
        if (state.recognizing) {
            return;
        }
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * Sets up everything that does not need a laid-out preview: scenario, optional online client,
     * layout, infrared camera id, mask and capture mode, sensors, camera fragment with size, zoom
     * and buffers, gesture detectors, device info and the core session. It stops early if the base
     * class marked the activity as finishing.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (activityFinishing) {
            return;
        }
        // Locate mode saves the caller's scenario in overlayShownText and runs "Locate";
        // returnResult and onCompleted put it back.
        if (ReaderUtils.isLocateMode()) {
            overlayShownText = DocumentReaderCore.getInstance().processParams.getScenario();
            DocumentReaderCore.getInstance().processParams.scenario = "Locate";
        }
        long currentTimeMillis = System.currentTimeMillis();
        FieldValue scenarioInfo = ReaderUtils.getScenarioInfo();
        scenario = ScenarioFinder.find(DocumentReaderCore.getInstance().processParams.scenario, scenarioInfo);
        if (ReaderUtils.isOnline()) {
            ProcessClient processClient = new ProcessClient(ReaderUtils.getScenarioInfo());
            serviceClient = new ProcessClient(processClient);
        }
        setContentView(2131493034);
        previewLayout = (RelativeLayout) findViewById(2131296778);
        cameraContainer = (RelativeLayout) findViewById(2131296397);
        rootView = findViewById(2131296395);
        previewLayout.addOnLayoutChangeListener(new PreviewLayoutListener(this, 1));
        int startCameraId = ReaderUtils.getCameraId(this, scenario);
        int irCameraId;
        if (DeviceUtils.isChameleonDevice()) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Log.d("vlog", "numberOfCameras:" + numberOfCameras);
            int backExist = 0;
            // holds the front-camera flag until the infrared camera id is resolved below
            irCameraId = 0;
            int infraredExist = 0;
            // Chameleon cameras are told apart by facing and orientation. With infrared and back
            // cameras, the infrared id is 2 when a front camera exists and 1 otherwise. Infrared
            // without a back camera keeps the front flag (0 or 1), and no infrared gives -1.
            for (int index = 0; index < numberOfCameras; index++) {
                Log.d("vlog", "cameraInfo.orientation\uff1a" + info.orientation);
                Camera.getCameraInfo(index, info);
                int facing = info.facing;
                if (facing == 0 && info.orientation == 270) {
                    Log.d("vlog", "backExist:" + index);
                    backExist = 1;
                } else if (facing == 1 && info.orientation == 90) {
                    Log.d("vlog", "frontExist:" + index);
                    irCameraId = 1;
                } else if (facing == 0 && info.orientation == 90) {
                    Log.d("vlog", "infraredExist:" + index);
                    infraredExist = 1;
                } else if (facing == 0 && info.orientation == 180) {
                    Log.d("vlog", "irisExist:" + index);
                }
                Log.d("vlog", "facing:" + info.facing);
                Log.d("vlog", "orientation:" + info.orientation);
                Log.d("CITCommonUtils",
                        "cameraInfo.facing = " + info.facing + " cameraInfo.orientation = " + info.orientation);
            }
            if (infraredExist != 0) {
                if (backExist != 0) {
                    if (irCameraId != 0) {
                        irCameraId = 2;
                    } else {
                        irCameraId = 1;
                    }
                }
            } else {
                irCameraId = -1;
            }
            Log.d("CITCommonUtils", "getCameraId(), type = infrared  cameraId = " + irCameraId);
        } else if (DeviceUtils.hasBuiltInIrCamera()) {
            irCameraId = 2;
        } else {
            irCameraId = -1;
        }
        cameraId = irCameraId;
        maskMode = ReaderUtils.getMaskMode(scenario, DocumentReaderCore.getInstance().processParams.needsManualCrop(), startCameraId, cameraId);
        // Scenarios without capture-mode support run in mode 2.
        captureMode = scenario.captureModeSupported ? DocumentReaderCore.getInstance().functionality.captureMode : 2;
        SensorManager systemService = (SensorManager) getSystemService("sensor");
        sensorManager = systemService;
        if (systemService != null) {
            // The light sensor and accelerometer are always looked up; linear acceleration only
            // with motion detection.
            lightSensor = systemService.getDefaultSensor(5);
            accelerometer = sensorManager.getDefaultSensor(1);
            if (DocumentReaderCore.getInstance().functionality.motionDetection) {
                linearAccelSensor = sensorManager.getDefaultSensor(10);
            }
        }
        orientationListener = new ScreenOrientationListener(this, this);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // A fragment that the FragmentManager kept under the tag is reused. Only a new fragment
        // gets arguments, the camera id in DeviceInfo and camera settings.
        if ((this.cameraFragment = (CameraFragment) supportFragmentManager.findFragmentByTag("cameraFragmentTag")) == null) {
            this.cameraFragment = createCameraFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("cameraID", startCameraId);
            this.cameraFragment.setArguments(arguments);
            DeviceInfo.cameraId = String.valueOf(startCameraId);
            supportFragmentManager.beginTransaction().add(R.id.camera_container, this.cameraFragment, "cameraFragmentTag").commit();
            applyCameraSettings();
        }
        int cameras;
        if (ReaderUtils.getCameraApi(ReaderUtils.getMaxWidth(scenario), ReaderUtils.getMaxHeight(scenario)) == 2) {
            CameraManager cameraManager = (CameraManager) getApplicationContext().getSystemService("camera");
            cameras = 0;
            try {
                cameras = cameraManager.getCameraIdList().length;
            } catch (CameraAccessException e) {}
        } else {
            cameras = Camera.getNumberOfCameras();
        }
        cameraCount = cameras;
        CameraFragment fragment = this.cameraFragment;
        int maxWidth = ReaderUtils.getMaxWidth(scenario);
        int maxHeight = ReaderUtils.getMaxHeight(scenario);
        if (maxWidth > 0) {
            fragment.maxWidth = maxWidth;
        }
        if (maxHeight > 0) {
            fragment.maxHeight = maxHeight;
        }
        CameraFragment zoomFragment = this.cameraFragment;
        float zoom;
        // Chameleon FullAuth on camera 0 uses zoom 1.3. Otherwise it uses the configured level,
        // clamped to the range 1 to 10.
        if (DeviceUtils.isChameleonDevice() && DocumentReaderCore.getInstance().processParams.getScenario().equals("FullAuth") && startCameraId == 0) {
            zoom = 1.3F;
        } else {
            zoom = DocumentReaderCore.getInstance().functionality.zoomLevel;
        }
        if (zoom >= 1.0F) {
            zoomFragment.zoom = Math.min(zoom, 10.0F);
        } else {
            zoomFragment.zoom = 1.0F;
        }
        if (zoomFragment.started) {
            zoomFragment.applyZoom(zoomFragment.getZoomLevel());
        }
        this.cameraFragment.bufferCount = Build.VERSION.SDK_INT >= 26 ? 3 : 4;
        gestureDetector = new GestureDetector(this, this.gestureListener);
        scaleDetector = new ScaleGestureDetector(this, this.scaleListener);
        long setupFinishedMs = System.currentTimeMillis();
        Context applicationContext = getApplicationContext();
        // Device info is gathered only while one of the static DeviceInfo fields is still null, so
        // it is collected once per process.
        if (applicationContext != null && (DeviceInfo.packageName == null || DeviceInfo.appVersion == null || DeviceInfo.userId == null)) {
            PackageManager packageManager = applicationContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                String versionCode = String.valueOf(packageInfo.versionCode);
                DeviceInfo.packageName = applicationContext.getPackageName();
                DeviceInfo.appVersion = versionName + " (" + versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                SdkLogger.logError(e);
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            // A random user id is created once and kept in default shared preferences.
            String userId = defaultSharedPreferences.getString("RGLUserID", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                defaultSharedPreferences.edit().putString("RGLUserID", userId).apply();
            }
            DeviceInfo.userId = userId;
            CameraManager cameraManager = (CameraManager) applicationContext.getSystemService("camera");
            JSONArray array;
            if (cameraManager != null && ContextCompat.checkSelfPermission(applicationContext, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                try {
                    array = new JSONArray();
                    for (String id : cameraManager.getCameraIdList()) {
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                        if (cameraCharacteristics != null) {
                            // LENS_FACING 0 is recorded as front and every other value as back.
                            String facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == 0
                                    ? "front" : "back";
                            int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                                    .intValue();
                            int hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                                    .intValue();
                            Size[] outputSizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                    .getOutputSizes(SurfaceTexture.class);
                            float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                            SizeF physicalSize;
                            float verticalFov;
                            float horizontalFov;
                            float focalLength;
                            if (focalLengths != null && focalLengths.length > 0
                                    && (physicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE))
                                    != null) {
                                float width = physicalSize.getWidth();
                                float height = physicalSize.getHeight();
                                // Field of view is 2 * atan(size / (2 * focal length)). Example: a
                                // 6.4 mm wide sensor at 4 mm gives 2 * atan(0.8), about 77
                                // degrees.
                                float horizontalFovRad = (float) (Math.atan(width / (focalLengths[0] * 2.0F)) * 2.0);
                                float verticalFovRad = (float) (Math.atan(height / (focalLengths[0] * 2.0F)) * 2.0);
                                horizontalFov = (float) Math.toDegrees(horizontalFovRad);
                                verticalFov = (float) Math.toDegrees(verticalFovRad);
                                focalLength = focalLengths[0];
                            } else {
                                focalLength = 0.0F;
                                horizontalFov = 0.0F;
                                verticalFov = 0.0F;
                            }
                            Range sensitivityRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                            int minSensitivity;
                            int maxSensitivity;
                            if (sensitivityRange != null) {
                                maxSensitivity = (Integer) sensitivityRange.getUpper();
                                minSensitivity = (Integer) sensitivityRange.getLower();
                            } else {
                                minSensitivity = 0;
                                maxSensitivity = 0;
                            }
                            Range compensationRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                            int maxCompensation;
                            int minCompensation;
                            if (compensationRange != null) {
                                minCompensation = (Integer) compensationRange.getLower();
                                maxCompensation = (Integer) compensationRange.getUpper();
                            } else {
                                minCompensation = 0;
                                maxCompensation = 0;
                            }
                            Rational rational = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                            float compensationStep;
                            if (rational != null) {
                                compensationStep = rational.floatValue();
                            } else {
                                compensationStep = 0.0F;
                            }
                            DeviceInfo.addCamera(array, id, facing, sensorOrientation, hardwareLevel, outputSizes, focalLength, horizontalFov, verticalFov, minSensitivity, maxSensitivity,
                                    minCompensation, maxCompensation, compensationStep);
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.logError(e);
                    array = null;
                }
            } else {
                array = null;
            }
            DeviceInfo.cameras = array;
            // Turns the 0 to 255 brightness setting into a percentage: 128 gives 50, and a missing
            // setting (-1) gives 0.
            DeviceInfo.screenBrightness = (int) (Settings.System.getInt(applicationContext.getContentResolver(), "screen_brightness", -1)
                    / 255.0 * 100.0);
            // Battery property 4 is BATTERY_PROPERTY_CAPACITY.
            DeviceInfo.batteryLevel = ((BatteryManager) applicationContext.getSystemService("batterymanager")).getIntProperty(4);
            LocationManager locationManager = (LocationManager) applicationContext.getSystemService("location");
            String bestProvider = locationManager.getBestProvider(new Criteria(), false);
            if (bestProvider != null && (ContextCompat.checkSelfPermission(applicationContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(applicationContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                locationManager.getLastKnownLocation(bestProvider);
            }
        }
        RecognitionErrorHandler listener = this.resultListener;
        // A core session starts only when capture is allowed, with resultListener attached.
        if (isCaptureAllowed()) {
            DocumentReaderCore.getInstance().startNewSession(listener);
        }
        DocumentReaderCore.getInstance().logger.log("API version: 7.7.11452");
        DocumentReaderCore.getInstance().logger.log("OnCreate finished, ms: " + (setupFinishedMs - currentTimeMillis));
    }

    /**
     * Destroys the preview fragment if the camera got ready, then releases lights and the
     * detector. It removes all pending main-handler posts so none runs on the destroyed activity,
     * and clears detectors, listeners and the executor.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (cameraReady) {
            Fragment preview = captureView;
            if (preview != null) {
                preview.onDestroy();
            }
        }
        cameraReady = false;
        destroyed = true;
        releaseBleDevice();
        DetectorSession session = detectorSession;
        if (session != null) {
            if (!session.closed) {
                session.closed = true;
                Detector detector = (Detector) session.detector;
                if (detector != null) {
                    detector.close();
                }
            }
            session.detector = null;
            detectorSession = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        gestureDetector = null;
        scaleDetector = null;
        orientationListener = null;
        ExecutorService scheduled = this.executor;
        if (scheduled != null) {
            scheduled.shutdown();
            this.executor = null;
        }
    }

    /**
     * Stops orientation tracking and sensors, blocks new frames, hides progress, turns the torch
     * off and closes the detector. onResume and onCameraOpened turn orientation and sensors back
     * on.
     */
    @Override
    public final void onPause() {
        super.onPause();
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.disable();
        }
        Sensor sensor = linearAccelSensor;
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        Sensor sensor1 = lightSensor;
        if (sensor1 != null) {
            sensorManager.unregisterListener(this, sensor1);
        }
        resetFrameState(false);
        ScanPreviewFragment view = captureView;
        if (view != null) {
            view.setProgressVisible(false);
        }
        CameraFragment fragment = this.cameraFragment;
        if (fragment != null) {
            fragment.setTorch(false);
        }
        DetectorSession session = detectorSession;
        if (session != null) {
            session.closed = true;
            Detector detector = (Detector) session.detector;
            if (detector != null) {
                detector.close();
            }
        }
    }

    /**
     * Applies the background colour, then picks an orientation mode. Mode 1 applies when the
     * global or scenario orientation is 1, or for FullAuth with an external RFID reader. Otherwise
     * modes 4, 3, 2 and 0 are checked in that order.
     */
    @Override
    public final void onResume() {
        super.onResume();
        View view = rootView;
        String backgroundColor = DocumentReaderCore.getInstance().customization.cameraPreviewBackgroundColor;
        int parseColor;
        if (backgroundColor != null && !backgroundColor.isEmpty()) {
            try {
                parseColor = Color.parseColor(backgroundColor);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
                parseColor = -16777216;
            }
        } else {
            parseColor = -16777216;
        }
        view.setBackgroundColor(parseColor);
        Scenario currentScenario = scenario;
        int orientationMode;
        if (ReaderUtils.getOrientation() != 1 && currentScenario.orientation != 1 && (!currentScenario.name.equals("FullAuth") || !ReaderUtils.isExternalRfidReader())) {
            if (ReaderUtils.getOrientation() != 4) {
                int scenarioOrientation = currentScenario.orientation;
                if (scenarioOrientation != 4) {
                    if (ReaderUtils.getOrientation() != 3 && scenarioOrientation != 3) {
                        if (ReaderUtils.getOrientation() != 2 && scenarioOrientation != 2) {
                            orientationMode = 0;
                        } else {
                            orientationMode = 2;
                        }
                    } else {
                        orientationMode = 3;
                    }
                } else {
                    orientationMode = 4;
                }
            } else {
                orientationMode = 4;
            }
        } else {
            orientationMode = 1;
        }
        // Modes 1, 3 and 4 fix the rotation at 0, 1 and 2. Mode 2 sets 2 and orientationChanged,
        // then like mode 0 follows the sensors when auto-rotate is on, and otherwise falls back to
        // 0. Following the sensors skips the setup post below.
        orientationSetup: {
            if (orientationMode != 1) {
                if (orientationMode != 3) {
                    if (orientationMode != 4) {
                        if (orientationMode == 2) {
                            displayRotation = 2;
                            videoOrientation = 2;
                            orientationChanged = true;
                        }
                        if (accelerometer != null && orientationListener.canDetectOrientation()
                                && Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 1) {
                            orientationListener.enable();
                            sensorManager.registerListener(this, accelerometer, 2);
                            break orientationSetup;
                        }
                        displayRotation = 0;
                        videoOrientation = 0;
                    } else {
                        displayRotation = 2;
                        videoOrientation = 2;
                    }
                } else {
                    displayRotation = 1;
                    videoOrientation = 1;
                }
            } else {
                displayRotation = 0;
                videoOrientation = 0;
            }
            // Fixed rotations mark the camera not ready and post CaptureRunnable code 13 to the
            // preview layout's queue.
            cameraReady = false;
            previewLayout.post(new CaptureRunnable(this, 13));
        }
        // New frames are allowed unless readerFragment is showing.
        Fragment fragment = readerFragment;
        if (fragment == null || !fragment.isVisible()) {
            resetFrameState(true);
        }
    }

    /**
     * Handles two sensors. Linear acceleration (type 10) sets deviceMoving. A single accelerometer
     * reading (type 1) may feed onOrientationChanged.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        int deviceOrientation = 0;
        if (type != 1) {
            if (type == 10) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                long currentTimeMillis = System.currentTimeMillis();
                long diffTime = currentTimeMillis - lastSensorTimeMs;
                // Samples at most every 30 ms. Movement is the change in x+y+z per ms times 10000:
                // a change of 0.5 over 40 ms gives 125 (still), while 1.0 over 40 ms gives 250
                // (moving, with a message for 1 s). A sample inside 30 ms clears the flag.
                if (diffTime > 30L) {
                    lastSensorTimeMs = currentTimeMillis;
                    if (Math.abs(x + y + z - lastAccelX - lastAccelY - lastAccelZ) / diffTime * 10000.0F > 150.0F) {
                        synchronized (frameLock) {
                            deviceMoving = true;
                        }
                        showMessage(1000, DocumentReaderCore.localizedString(this, uiConfig, 2131887614), false);
                    } else {
                        synchronized (frameLock) {
                            deviceMoving = false;
                        }
                    }
                    lastAccelX = x;
                    lastAccelY = y;
                    lastAccelZ = z;
                } else {
                    synchronized (frameLock) {
                        deviceMoving = false;
                    }
                }
            }
        } else {
            // One accelerometer reading: x below -5 with y between -5 and 5 gives 90, and x above
            // 5 gives -90. Only a reading that gives neither is passed on, as angle 0. The
            // listener is removed after this reading.
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            if (x < -5.0F && y < 5.0F && y > -5.0F) {
                deviceOrientation = 90;
            } else if (x > 5.0F && y < 5.0F && y > -5.0F) {
                deviceOrientation = -90;
            }
            if (deviceOrientation == 0) {
                onOrientationChanged(deviceOrientation);
            }
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    /**
     * Applies all status, label, mask, frame and button customization to the preview fragment.
     * resumeCapture calls it after setting cameraReady, which showMessage requires.
     */
    @Override
    public final void onBleResumeAction() {
        ScanPreviewFragment view = captureView;
        if (view == null) {
            return;
        }
        String statusText = DocumentReaderCore.getInstance().customization.statusText;
        Handler handler = mainHandler;
        int shapeFallback = 0;
        // A custom status text is shown and then locked, so later showMessage calls leave it
        // alone. The lock is lifted first so this call goes through, and a pending clear task is
        // cancelled.
        if (statusText != null) {
            if (!topTextLocked) {
                handler.removeCallbacks(clearTopTextTask);
            }
            topTextLocked = false;
            showMessage(0, statusText, true);
            topTextLocked = true;
        } else {
            topTextLocked = false;
        }
        String resultStatusText = DocumentReaderCore.getInstance().customization.resultStatusText;
        CaptureUiTask bottomTask = this.clearBottomTextTask;
        if (resultStatusText != null) {
            if (!bottomTextLocked) {
                handler.removeCallbacks(bottomTask);
            }
            bottomTextLocked = false;
            showMessage(0, resultStatusText, false);
            bottomTextLocked = true;
        } else {
            bottomTextLocked = false;
        }
        // 0 shows the label and 4 hides it.
        if (DocumentReaderCore.getInstance().customization.showStatus) {
            topVisibility = 0;
        } else {
            topVisibility = 4;
        }
        view.setStatusVisibility(topVisibility, true);
        if (!DocumentReaderCore.getInstance().customization.showResultStatus) {
            handler.removeCallbacks(bottomTask);
            bottomVisibility = 4;
        } else {
            bottomVisibility = 0;
        }
        JSONObject customLayer = DocumentReaderCore.getInstance().customization.customLayer;
        ViewGroup group = view.customLayerTop;
        if (group != null && view.customLayerBottom != null) {
            group.removeAllViews();
            view.customLayerBottom.removeAllViews();
            // Custom layer views are rebuilt from the JSON on every call, after the old views are
            // removed.
            if (customLayer != null) {
                CustomizationLayer.apply(view.customLayerTop, view.customLayerBottom, customLayer, view.hologramClickListener);
            }
            view.customLayerTop.requestLayout();
            view.customLayerBottom.requestLayout();
        }
        view.setStatusVisibility(bottomVisibility, false);
        String statusTextColor = DocumentReaderCore.getInstance().customization.statusTextColor;
        int resultTextColor = -1;
        int parseColor;
        if (statusTextColor != null && !statusTextColor.isEmpty()) {
            try {
                parseColor = Color.parseColor(statusTextColor);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
                parseColor = -1;
            }
        } else {
            parseColor = -1;
        }
        if (view.isReady()) {
            view.topLabel.setTextColor(parseColor);
        }
        Typeface typeface = Typeface.DEFAULT;
        Typeface statusFont = DocumentReaderCore.getInstance().customization.statusTextFont;
        if (statusFont != null) {
            typeface = statusFont;
        }
        if (view.isReady()) {
            view.topLabel.setTypeface(typeface);
        }
        Integer statusTextSize = DocumentReaderCore.getInstance().customization.statusTextSize;
        int resultTextSize = 14;
        // Status text sizes below 8 sp fall back to 14 sp; the result text uses the same rule
        // below.
        int textSize = statusTextSize != null && DocumentReaderCore.getInstance().customization.statusTextSize.intValue() >= 8 ? DocumentReaderCore.getInstance().customization.statusTextSize.intValue() : 14;
        if (view.isReady()) {
            view.topLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        ThemeUtils.getStatusBackgroundColor(this);
        String statusBackground = DocumentReaderCore.getInstance().customization.statusBackgroundColor;
        int statusBackgroundColor;
        if (statusBackground != null && !statusBackground.isEmpty()) {
            try {
                statusBackgroundColor = Color.parseColor(statusBackground);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
                statusBackgroundColor = 0;
            }
        } else {
            statusBackgroundColor = 0;
        }
        view.setStatusBackgroundColor(statusBackgroundColor, true);
        String resultStatusTextColor = DocumentReaderCore.getInstance().customization.resultStatusTextColor;
        if (resultStatusTextColor != null && !resultStatusTextColor.isEmpty()) {
            try {
                resultTextColor = Color.parseColor(resultStatusTextColor);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
            }
        }
        if (view.isReady()) {
            view.bottomLabel.setTextColor(resultTextColor);
        }
        Typeface resultTypeface = Typeface.DEFAULT;
        Typeface resultFont = DocumentReaderCore.getInstance().customization.resultStatusTextFont;
        if (resultFont != null) {
            resultTypeface = resultFont;
        }
        if (view.isReady()) {
            view.bottomLabel.setTypeface(resultTypeface);
        }
        if (DocumentReaderCore.getInstance().customization.resultStatusTextSize != null && DocumentReaderCore.getInstance().customization.resultStatusTextSize.intValue() >= 8) {
            resultTextSize = DocumentReaderCore.getInstance().customization.resultStatusTextSize;
        }
        if (view.isReady()) {
            view.bottomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, resultTextSize);
        }
        int resultBackgroundColor = ThemeUtils.getStatusBackgroundColor(this);
        String resultBackground = DocumentReaderCore.getInstance().customization.resultStatusBackgroundColor;
        if (resultBackground != null && !resultBackground.isEmpty()) {
            try {
                resultBackgroundColor = Color.parseColor(resultBackground);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
            }
        }
        view.setStatusBackgroundColor(resultBackgroundColor, false);
        int multipageButtonColor = ThemeUtils.getStatusBackgroundColor(this);
        String multipageButtonBackground = DocumentReaderCore.getInstance().customization.multipageButtonBackgroundColor;
        if (multipageButtonBackground != null && !multipageButtonBackground.isEmpty()) {
            try {
                multipageButtonColor = Color.parseColor(multipageButtonBackground);
            } catch (Exception e) {
                DocumentReaderCore.getInstance().logger.error(e);
            }
        }
        view.multipageButtonColor = multipageButtonColor;
        int indicatorColor = ThemeUtils.getActivityIndicatorColor(this);
        if (view.isReady()) {
            view.progressBar.getIndeterminateDrawable().setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
        }
        int indicatorSize = ThemeUtils.getActivityIndicatorSize(this);
        if (view.isReady() && indicatorSize > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.progressBar.getLayoutParams();
            layoutParams.width = indicatorSize;
            layoutParams.height = indicatorSize;
            view.progressBar.setLayoutParams(layoutParams);
        }
        Float statusPosition = DocumentReaderCore.getInstance().customization.statusPositionMultiplier;
        double noMultiplier = -1.0;
        // Position multipliers that are missing or below 0 become -1.
        view.cropRatio = statusPosition != null && DocumentReaderCore.getInstance().customization.statusPositionMultiplier.floatValue() >= 0.0F ? DocumentReaderCore.getInstance().customization.statusPositionMultiplier.floatValue() : -1.0;
        view.bottomCropRatio = DocumentReaderCore.getInstance().customization.resultStatusPositionMultiplier != null && DocumentReaderCore.getInstance().customization.resultStatusPositionMultiplier.floatValue() >= 0.0F ? DocumentReaderCore.getInstance().customization.resultStatusPositionMultiplier.floatValue() : -1.0;
        Resources resources = getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, android.R.color.transparent, null);
        if (DocumentReaderCore.getInstance().customization.borderBackgroundImage != null) {
            drawable = DocumentReaderCore.getInstance().customization.borderBackgroundImage;
        }
        ImageView.ScaleType type = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType customType = DocumentReaderCore.getInstance().customization.borderBackgroundScaleType;
        if (customType != null) {
            type = customType;
        }
        Matrix matrix = DocumentReaderCore.getInstance().customization.borderBackgroundMatrix;
        try {
            view.borderBackgroundView.setImageDrawable(drawable);
            if (type != null) {
                ImageView.ScaleType matrixType = ImageView.ScaleType.MATRIX;
                if (type == matrixType && matrix != null) {
                    view.borderBackgroundView.setScaleType(matrixType);
                    view.borderBackgroundView.setImageMatrix(matrix);
                } else {
                    view.borderBackgroundView.setScaleType(type);
                }
            }
        } catch (Exception e) {
            DocumentReaderCore.getInstance().logger.warn(e);
        }
        SpannableString customStatusText = DocumentReaderCore.getInstance().customization.styledLoadingText;
        if (view.isReady()) {
            if (customStatusText != null) {
                view.hintText.setText(customStatusText);
                view.hintText.setVisibility(View.VISIBLE);
            } else {
                view.hintText.setVisibility(View.INVISIBLE);
            }
        }
        view.zoomRatio = DocumentReaderCore.getInstance().customization.cameraFramePositionMultiplier != null && DocumentReaderCore.getInstance().customization.cameraFramePositionMultiplier.floatValue() >= 0.0F ? DocumentReaderCore.getInstance().customization.cameraFramePositionMultiplier.floatValue() : noMultiplier;
        Scenario currentScenario = scenario;
        int openedCameraId = cameraFragment.cameraId;
        int infraredCameraId = cameraId;
        boolean showMask;
        // The mask is off for Capture and FullAuth on the infrared camera of a device with
        // built-in IR or a chameleon device; otherwise customization decides. Alpha outside the
        // range 0 to 1 becomes 0.3.
        if (!currentScenario.name.equals("Capture") && !currentScenario.name.equals("FullAuth") || !ReaderUtils.isInfraredCamera(openedCameraId, infraredCameraId) || !DeviceUtils.hasBuiltInIrCamera() && !DeviceUtils.isChameleonDevice()) {
            showMask = DocumentReaderCore.getInstance().customization.showBackgroundMask;
        } else {
            showMask = false;
        }
        float maskAlpha;
        if (showMask) {
            maskAlpha = DocumentReaderCore.getInstance().customization.overlayAlpha.floatValue() >= 0.0F && DocumentReaderCore.getInstance().customization.overlayAlpha.floatValue() <= 1.0F ? DocumentReaderCore.getInstance().customization.overlayAlpha.floatValue()
                    : 0.3F;
        } else {
            maskAlpha = 0.0F;
        }
        if (view.isReady()) {
            view.maskView.setBackgroundMaskAlpha(maskAlpha);
        }
        int maskColor;
        if (!showMask) {
            maskColor = 0;
        } else {
            String customMaskColor = DocumentReaderCore.getInstance().customization.backgroundMaskColor;
            if (customMaskColor != null && !customMaskColor.isEmpty()) {
                try {
                    maskColor = Color.parseColor(customMaskColor);
                } catch (Exception e) {
                    DocumentReaderCore.getInstance().logger.error(e);
                    maskColor = -16777216;
                }
            } else {
                maskColor = -16777216;
            }
        }
        if (view.viewReady) {
            view.maskView.setBackgroundMaskColor(maskColor);
        }
        // A negative stroke width becomes 10.
        view.retryCount = (int) (DocumentReaderCore.getInstance().customization.strokeWidth.floatValue() >= 0.0F ? DocumentReaderCore.getInstance().customization.strokeWidth.floatValue() : 10.0F);
        Paint.Cap cap = Paint.Cap.ROUND;
        Paint.Cap customCap = DocumentReaderCore.getInstance().customization.strokeCap;
        view.strokeCap = customCap != null ? customCap : cap;
        int cornerRadius;
        if (DocumentReaderCore.getInstance().customization.cameraFrameCornerRadius != null && DocumentReaderCore.getInstance().customization.cameraFrameCornerRadius.intValue() > 0) {
            cornerRadius = DocumentReaderCore.getInstance().customization.cameraFrameCornerRadius;
        } else {
            cornerRadius = 0;
        }
        view.guidelineOffset = cornerRadius;
        // An aspect ratio that is missing or outside 0 to 2 becomes 1. Shape types other than 0
        // and 1 become 0, and an offset width of 0 or less becomes 25 dp.
        view.frameAspectRatio = DocumentReaderCore.getInstance().customization.cameraFrameAspectRatio != null && DocumentReaderCore.getInstance().customization.cameraFrameAspectRatio.floatValue() >= 0.0F && DocumentReaderCore.getInstance().customization.cameraFrameAspectRatio.floatValue() <= 2.0F
                ? (double) DocumentReaderCore.getInstance().customization.cameraFrameAspectRatio.floatValue() : 1;
        int borderWidth = (int) getResources().getDimension(2131166100);
        Integer customBorderWidth = DocumentReaderCore.getInstance().customization.cameraFrameBorderWidth;
        // A positive custom border width is converted from dp to px; otherwise a dimension
        // resource is used.
        if (customBorderWidth != null && customBorderWidth.intValue() > 0) {
            Resources displayResources = getResources();
            borderWidth = (int) TypedValue.applyDimension(1, customBorderWidth.intValue(), displayResources.getDisplayMetrics());
        }
        view.frameMargin = borderWidth;
        Integer shapeType = DocumentReaderCore.getInstance().customization.cameraFrameShapeType;
        view.animationMode = shapeType.intValue() >= 0 && shapeType.intValue() <= 1 ? shapeType.intValue() : shapeFallback;
        Integer frameOffset = DocumentReaderCore.getInstance().customization.cameraFrameOffsetWidth;
        view.offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frameOffset.intValue() > 0 ? frameOffset.intValue() : 25,
                getResources().getDisplayMetrics());
        Drawable closeImage = getResources().getDrawable(2131231049);
        if (DocumentReaderCore.getInstance().customization.closeButtonImage != null) {
            closeImage = DocumentReaderCore.getInstance().customization.closeButtonImage;
        }
        if (view.isReady()) {
            view.backButton.setImageDrawable(closeImage);
        }
        Drawable switchCameraImage = getResources().getDrawable(2131231043);
        if (DocumentReaderCore.getInstance().customization.switchCameraButtonImage != null) {
            switchCameraImage = DocumentReaderCore.getInstance().customization.switchCameraButtonImage;
        }
        if (view.isReady()) {
            view.rotateLeftButton.setImageDrawable(switchCameraImage);
        }
        if (cameraFragment.isTorchOn()) {
            Drawable torchOnImage = getResources().getDrawable(2131231060);
            view.setTorchIcon(DocumentReaderCore.getInstance().customization.torchOnImage != null ? DocumentReaderCore.getInstance().customization.torchOnImage : torchOnImage);
        } else {
            view.setTorchIcon(ThemeUtils.getTorchOffIcon(this));
        }
        Drawable frameImage = getHintDrawable(maskMode);
        if (view.isReady()) {
            view.helpButton.setImageDrawable(frameImage);
        }
        Drawable captureImage = getResources().getDrawable(2131231047);
        if (DocumentReaderCore.getInstance().customization.captureButtonImage != null) {
            captureImage = DocumentReaderCore.getInstance().customization.captureButtonImage;
        }
        if (view.isReady()) {
            view.rotateRightButton.setImageDrawable(captureImage);
        }
        float dimension = getResources().getDimension(2131166107);
        // A positive custom toolbar size in dp replaces the default dimension for all five toolbar
        // buttons.
        int buttonSize = (int) (DocumentReaderCore.getInstance().customization.toolbarButtonSize != null && DocumentReaderCore.getInstance().customization.toolbarButtonSize.floatValue() > 0.0F
                ? TypedValue.applyDimension(1, DocumentReaderCore.getInstance().customization.toolbarButtonSize.floatValue(), getResources().getDisplayMetrics())
                : dimension);
        if (view.isReady()) {
            view.rotateRightButton.getLayoutParams().width = buttonSize;
            view.rotateRightButton.getLayoutParams().height = buttonSize;
            view.actionButton.getLayoutParams().width = buttonSize;
            view.actionButton.getLayoutParams().height = buttonSize;
            view.rotateLeftButton.getLayoutParams().width = buttonSize;
            view.rotateLeftButton.getLayoutParams().height = buttonSize;
            view.backButton.getLayoutParams().width = buttonSize;
            view.backButton.getLayoutParams().height = buttonSize;
            view.helpButton.getLayoutParams().width = buttonSize;
            view.helpButton.getLayoutParams().height = buttonSize;
        }
    }

    /**
     * BLE is required only with an external RFID reader and a scenario that asks for it.
     */
    @Override
    public final boolean isBleRequired() {
        return ReaderUtils.isExternalRfidReader() && scenario.bleRequired;
    }

    /**
     * Pauses frames and toggles the torch through the action button's click when its state differs
     * from the wanted one. Then it posts CaptureRunnable code 3, after 700 ms when turning on and
     * 300 ms when turning off.
     */
    public final void setWhiteLight(boolean on) {
        DocumentReaderCore.getInstance().logger.log("controlWhiteLight: " + on);
        resetFrameState(false);
        int delayMillis = on ? 700 : 300;
        if (on && !cameraFragment.isTorchOn()) {
            ScanPreviewFragment view = captureView;
            if (view.isReady()) {
                view.actionButton.callOnClick();
            }
        } else if (!on && cameraFragment.isTorchOn()) {
            ScanPreviewFragment view = captureView;
            if (view.isReady()) {
                view.actionButton.callOnClick();
            }
        }
        CaptureRunnable task = new CaptureRunnable(this, 3);
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
