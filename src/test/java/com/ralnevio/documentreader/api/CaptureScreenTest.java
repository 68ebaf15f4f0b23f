package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ralnevio.core.NativeEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

import camera.CameraFragment;
import bridge.ResultHolder;
import errors.ErrorInfo;
import model.CoreResults;
import model.IssuerData;
import model.PositionInfo;
import model.Scenario;
import tools.ScenarioRegistry;
import util.DeviceInfo;

/** The capture screen, each test begun behind the licence gate (the state a successful initialisation leaves). */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {
    private final int[] action = {-1};
    private final CoreResults[] results = new CoreResults[1];
    private final ErrorInfo[] error = new ErrorInfo[1];
    private Application app;
    private DocumentReaderCore core;
    private final ArrayList<ActivityController<CaptureActivity3>> screens = new ArrayList<>();

    @Before
    public void initialisedReader() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DocumentReaderCore.instance = null;
        core = DocumentReaderCore.getInstance();
        CoreWrapper.instance = null;
        CoreWrapper.prepare();
        ((NativeEngine) CoreWrapper.instance).licenseValid = true;
        core.pendingResult.initialized = true;
        ScenarioRegistry.scenarios.clear();
        scenario("Mrz", true);
        scenario("Capture", false);
        scenario("Locate", true);
        scenario("Crop", true);
        ScenarioRegistry.scenarios.add(new Scenario("TwoSided", "", "", 0, 1.42, 1.42, Double.NaN, Double.NaN, 0, false, false, true, false, ""));
        core.processParams.scenario = "Mrz";
        Bitmap page = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(page).drawRect(40, 30, 280, 210, white);
        CameraFragment.source = page;
        CameraFragment.available = true;
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
    }

    /** Screens left open are closed, so that their late core replies reach no other test. */
    @After
    public void closeScreens() {
        for (ActivityController<CaptureActivity3> screen : screens) {
            screen.destroy();
        }
    }

    private static void scenario(String name, boolean live) {
        ScenarioRegistry.scenarios.add(new Scenario(name, name, "", 1, 1.42, 1.42, Double.NaN, Double.NaN, 0, false, false, live, name.equals("Crop"), ""));
    }

    /** Starts the screen as the reader's API does, and runs its start as Android would. */
    private CaptureActivity3 start() {
        core.showScanner(app, (a, r, e) -> {
            action[0] = a;
            results[0] = r;
            error[0] = e;
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<CaptureActivity3> controller = Robolectric.buildActivity(CaptureActivity3.class, intent).create();
        screens.add(controller);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            idle(300);
        }
        return controller.get();
    }

    /** Runs the main looper for that long, giving the core's and the encoder's threads real time too. */
    private static void idle(int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runUntilResult() {
        for (int i = 0; i < 200 && (action[0] == -1 || action[0] == 7 || action[0] == 1); i++) {
            idle(100);
        }
    }

    // preview frames reach the core; while no document is in view the scan goes on, then the caller gets 0 and its position.
    @Test
    public void liveScanFindsTheDocumentAndFinishes() {
        Bitmap page = CameraFragment.source;
        CameraFragment.source = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        CaptureActivity3 activity = start();
        idle(1500);
        assertFalse(activity.isFinishing());
        CameraFragment.source = page;
        runUntilResult();
        assertEquals(0, action[0]);
        assertTrue(((PositionInfo) results[0].docPositions.get(0)).area > 50);
        assertTrue(activity.isFinishing());
    }

    // without the camera permission, or when the camera won't open, the screen ends with 29 / 30.
    @Test
    public void noPermissionOrNoCameraEndsWithAnError() {
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        assertTrue(start().isFinishing());
        assertEquals(29, error[0].code);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        CameraFragment.available = false;
        action[0] = -1;
        assertTrue(start().isFinishing());
        assertEquals(4, action[0]);
        assertEquals(30, error[0].code);
    }

    // the close button cancels (3).
    @Test
    public void closeButtonCancels() {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        activity.captureView.backButton.performClick();
        assertEquals(3, action[0]);
        assertTrue(activity.isFinishing());
    }

    // back cancels too, but not while a lit series is being recognised.
    @Test
    public void backCancelsUnlessRecognising() {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        activity.state.recognizing = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.state.recognizing = false;
        activity.onBackPressed();
        assertEquals(3, action[0]);
        assertTrue(activity.isFinishing());
    }

    // the torch button switches the torch; the frame button toggles the frame "max" and back.
    @Test
    public void torchAndFrameButtons() {
        CameraFragment.source = null;
        core.functionality.showFrameButton = true;
        CaptureActivity3 activity = start();
        activity.captureView.actionButton.performClick();
        assertTrue(activity.cameraFragment.isTorchOn());
        activity.captureView.actionButton.performClick();
        assertFalse(activity.cameraFragment.isTorchOn());
        assertEquals(View.VISIBLE, activity.captureView.helpButton.getVisibility());
        activity.captureView.helpButton.performClick();
        assertEquals("max", activity.maskMode);
        activity.captureView.helpButton.performClick();
        assertEquals("id1", activity.maskMode);
    }

    // a scenario without live processing shows the capture button; its picture is recognised.
    @Test
    public void captureButtonTakesAndRecognisesAPicture() {
        core.processParams.scenario = "Capture";
        CaptureActivity3 activity = start();
        idle(200);
        assertEquals(View.VISIBLE, activity.captureView.rotateRightButton.getVisibility());
        activity.captureView.rotateRightButton.performClick();
        runUntilResult();
        assertEquals(0, action[0]);
        assertEquals(1, results[0].docPositions.size());
    }

    // a tap on the overlay focuses the camera there and shows the focus square.
    @Test
    public void tapFocusesAndShowsTheSquare() {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        View overlay = activity.captureView.rectangleView;
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        idle(300);
        assertNotNull(activity.captureView.rectangleView.frameRect);
        assertEquals(100 + activity.captureView.rectangleView.strokeWidth / 2, activity.captureView.rectangleView.frameLeft, 10);
        // TaskRunner task 28: a second later the square fades to colour 0
        assertNotEquals(0, activity.captureView.rectangleView.paint.getColor());
        idle(1000);
        assertEquals(0, activity.captureView.rectangleView.paint.getColor());
    }

    // a pinch spreading the fingers ×1.5 zooms the preview to 1.5x and says so in the debug text.
    @Test
    public void pinchZoomsThePreview() {
        CameraFragment.source = null;
        core.functionality.debugEnabled = true;
        CaptureActivity3 activity = start();
        View overlay = activity.captureView.rectangleView;
        overlay.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 200));
        overlay.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        overlay.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 250));
        overlay.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 375));
        assertEquals(1.5f, activity.cameraFragment.zoom, 0.01f);
        assertEquals("Zoom: 1.5x", activity.captureView.statusText.getText().toString());
    }

    /** A touch event of one or two fingers, the second one span pixels right of the first. */
    private static MotionEvent pinch(int action, int fingers, int span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 300 - span / 2f + i * span;
            at[i].y = 400;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // the status text is the app's, and a custom view tagged 1005 acts as the close button.
    @Test
    public void customisationAndCustomLayer() throws Exception {
        CameraFragment.source = null;
        core.customization.statusText = "Scan your ID";
        core.customization.customLayer = new JSONObject("{\"bottom\":[{\"text\":\"Stop\",\"tag\":1005}]}");
        CaptureActivity3 activity = start();
        assertEquals("Scan your ID", activity.captureView.topLabel.getText().toString());
        activity.captureView.customLayerBottom.getChildAt(0).performClick();
        assertEquals(3, action[0]);
    }

    // locate mode runs "Locate" on the preview, then recognises a picture with the caller's scenario.
    @Test
    public void locateModeRecognisesAPictureWithTheRealScenario() {
        core.functionality.locateMode = true;
        start();
        runUntilResult();
        assertEquals(0, action[0]);
        assertEquals("Mrz", core.processParams.scenario);
    }

    // the device report gets a user id made once and kept.
    @Test
    public void telemetryKeepsOneUserId() {
        DeviceInfo.userId = null;
        CameraFragment.source = null;
        start();
        String id = DeviceInfo.userId;
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("RGLUserID", null));
        DeviceInfo.userId = null;
        start();
        assertEquals(id, DeviceInfo.userId);
    }

    // with two cameras, the switch button opens the other one.
    @Test
    public void switchCameraOpensTheNextCamera() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        core.functionality.showSwitchCamera = true;
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        assertEquals(View.VISIBLE, activity.captureView.rotateLeftButton.getVisibility());
        activity.captureView.rotateLeftButton.performClick();
        assertEquals(1, activity.cameraFragment.cameraId);
        activity.captureView.rotateLeftButton.performClick();
        assertEquals(0, activity.cameraFragment.cameraId);
    }

    // a quick move of the device drops frames and asks to hold still; a slow one doesn't.
    @Test
    public void movingDeviceIsToldToHoldStill() throws InterruptedException {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(motion, new float[] {0, 0, 0}).build());
        Thread.sleep(40);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(motion, new float[] {0.2f, 0, 0}).build());
        assertFalse(activity.deviceMoving);
        Thread.sleep(40);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(motion, new float[] {2.2f, 0, 0}).build());
        assertTrue(activity.deviceMoving);
        assertEquals("Hold the device still", activity.captureView.bottomLabel.getText().toString());
    }

    // the help animation shows once, with the scenario's picture, and pauses frames meanwhile.
    @Test
    public void helpAnimationShowsOnce() {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        assertTrue(activity.overlayShown);
        assertNotNull(activity.captureView.loadingIcon.getDrawable());
        idle(3000);
        assertFalse(activity.animating);
    }

    // with manual crop, the scan ends in the crop screen instead of a result.
    @Test
    public void manualCropOpensTheCropScreen() {
        core.processParams.scenario = "Crop";
        core.processParams.manualCrop = true;
        start();
        for (int i = 0; i < 60 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            idle(100);
        }
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(-1, action[0]);
    }

    // the BLE permission dialog shows while the screen is resumed, else waits for the resume.
    @Test
    public void blePermissionDialogWaitsForTheResume() {
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        new FragmentShowTask(activity).run();
        assertTrue(activity.readerFragment.isAdded());
        activity.readerFragment.dismissNow();
        activity.activityResumed = false;
        new FragmentShowTask(activity).run();
        assertTrue(activity.pendingBleStart);
    }

    // a result goes to the delegate (mode 1), a finished package to the event sink (mode 2).
    @Test
    public void resultNotification() throws Exception {
        CoreResults done = new CoreResults();
        new NotifyRunnable(0, done, (a, r, e) -> {
            action[0] = a;
            results[0] = r;
        }, null).run();
        assertEquals(0, action[0]);
        assertTrue(results[0] == done);
        ArrayList<JSONObject> events = new ArrayList<>();
        IssuerData info = new IssuerData(18);
        info.transactionId = "tx-1";
        new NotifyRunnable(new ResultHolder(null, events::add), 0, info, null, 2).run();
        assertEquals(0, events.get(0).getInt("action"));
        assertEquals("tx-1", events.get(0).getJSONObject("info").getString("transactionId"));
    }

    // in a backend session with recording, the result waits for the video, which goes into the package.
    @Test
    public void backendSessionReturnsAfterTheVideo() {
        core.initPaths(app);
        core.processParams.backendProcessing = new app.backend.BackendParams();
        core.functionality.recordScanningProcess = true;
        CaptureActivity3 activity = start();
        assertFalse(activity.state.paused);
        assertTrue(activity.videoEncoder != null);
        runUntilResult();
        assertEquals(0, action[0]);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("AddDataToPackage")));
    }

    // with the BLE light device, the capture button takes a lit series (UV pages 0 and 1, white page 1).
    @Test
    public void bleLightsTakeALitSeries() {
        CaptureActivity3 activity = startLitSeries("FullAuth");
        assertEquals(0, action[0]);
        assertEquals(1, activity.state.uvFrameSecond.pageIndex);
        assertEquals(128, ((params.FrameParams) activity.state.uvFrameFirst.params).lightType);
        assertEquals(6, ((params.FrameParams) activity.state.whiteFrame.params).lightType);
    }

    // on a device with a built-in IR camera, the lit series goes on on the IR camera (id 2):
    // left IR (light 8), then right IR (16), and the six frames are recognised.
    @Test
    public void irCameraAddsLeftAndRightIrFrames() {
        org.robolectric.shadows.ShadowBuild.setModel("Reader IR");
        CaptureActivity3 activity = startLitSeries("FullAuth");
        assertEquals(0, action[0]);
        assertEquals(2, activity.cameraFragment.cameraId);
        assertEquals(8, ((params.FrameParams) activity.state.irLeftFrame.params).lightType);
        assertEquals(16, ((params.FrameParams) activity.state.irRightFrame.params).lightType);
    }

    // the "Test3" scenario on IR hardware answers the time to the IR camera as one text field (type 25).
    @Test
    public void test3ScenarioAnswersTheTime() {
        org.robolectric.shadows.ShadowBuild.setModel("Reader IR");
        startLitSeries("Test3");
        assertEquals(0, action[0]);
        model.TextField time = (model.TextField) results[0].textResults.fieldList.get(0);
        assertEquals(25, time.fieldType);
        assertTrue(((model.ValueItem) time.valueList.get(0)).value.matches("Time: \\d+ ms"));
    }

    // "Test" switched onto the IR camera (id 2) answers the time on the next frame.
    @Test
    public void testScenarioOnTheIrCameraAnswersTheTime() {
        org.robolectric.shadows.ShadowBuild.setModel("Reader IR");
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (String id : new String[] {"0", "1", "2"}) {
            shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        scenario("Test", true);
        core.processParams.scenario = "Test";
        core.functionality.showSwitchCamera = true;
        CameraFragment.source = null;
        CaptureActivity3 activity = start();
        activity.captureView.rotateLeftButton.performClick();
        activity.captureView.rotateLeftButton.performClick();
        runUntilResult();
        assertEquals(2, activity.cameraFragment.cameraId);
        assertTrue(((model.ValueItem) ((model.TextField) results[0].textResults.fieldList.get(0)).valueList.get(0)).value.matches("Time: \\d+ ms"));
    }

    /** A scan of that scenario with the BLE light device connected; the capture button starts the lit series. */
    private CaptureActivity3 startLitSeries(String name) {
        ScenarioRegistry.scenarios.add(new Scenario(name, "", "", 1, 1.42, 1.42, Double.NaN, Double.NaN, 0, true, false, false, false, ""));
        core.processParams.scenario = name;
        core.pendingResult.featuresEnabled = true;
        core.fallbackCore.rfidAvailable = true;
        com.ralnevio.common.ble.BLEWrapper device = new com.ralnevio.common.ble.BLEWrapper(1L, null, 80);
        device.connect();
        com.ralnevio.common.ble.RegulaBleService.device = device;
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.ralnevio.common.ble.RegulaBleService.class),
                Robolectric.setupService(com.ralnevio.common.ble.RegulaBleService.class).onBind(null));
        CaptureActivity3 activity = start();
        idle(200);
        assertTrue(activity.isBleConnected());
        activity.captureView.rotateRightButton.performClick();
        runUntilResult();
        return activity;
    }

    // the core answers 5 (white-light liveness): the torch goes on and the screen asks to tilt the
    // document; the next (white-lit) frame ends the scan, and the saved camera settings come back.
    @Test
    public void whiteLightLivenessTurnsTheTorchOn() {
        CaptureActivity3 activity = start();
        activity.onCompleted(5, new CoreResults(), null);
        assertEquals(5, action[0]);
        assertTrue(activity.cameraFragment.isTorchOn());
        assertEquals("Tilt the document slowly", activity.captureView.bottomLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.captureView.livenessImageView.getVisibility());
        activity.cameraFragment.setIso(800);
        action[0] = -1;
        runUntilResult();
        assertEquals(0, action[0]);
        assertFalse(activity.state.whiteLightMode);
        assertEquals(67108870, ((params.FrameParams) activity.state.processingFrame.params).lightType);
        assertEquals(100, (int) activity.cameraFragment.getIso());
    }

    // a two-sided document: the front gives 2 (next page), then the back ends the scan with 0.
    @Test
    public void multiPageScanAsksForTheBack() {
        ArrayList<Integer> actions = new ArrayList<>();
        core.processParams.scenario = "TwoSided";
        core.processParams.multipageProcessing = true;
        start();
        int[][] pageIcons = new int[1][];
        core.callback = (a, r, e) -> {
            actions.add(a);
            pageIcons[0] = a == 2 ? r.pageIcons : pageIcons[0];
        };
        for (int i = 0; i < 150 && !actions.contains(0); i++) {
            idle(100);
        }
        assertEquals(java.util.Arrays.asList(2, 0), actions);
        // the next-page animation shows the front, then the back
        org.junit.Assert.assertArrayEquals(new int[]{1, 2}, pageIcons[0]);
    }

    // with maxPagesCount 1 the scan ends after the front (pages processed >= max).
    @Test
    public void multiPageScanStopsAtMaxPagesCount() {
        ArrayList<Integer> actions = new ArrayList<>();
        core.processParams.scenario = "TwoSided";
        core.processParams.multipageProcessing = true;
        core.functionality.maxResults = 1;
        start();
        core.callback = (a, r, e) -> actions.add(a);
        for (int i = 0; i < 150 && !actions.contains(0); i++) {
            idle(100);
        }
        assertEquals(java.util.Arrays.asList(0), actions);
        assertEquals(1, core.results.summary.pageInfo.pagesProcessed);
    }

    // online, the picture goes to the processing service (7 at once), whose answer ends the scan.
    @Test
    public void onlinePictureGoesToTheService() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/process", exchange -> {
            byte[] body = "{\"ProcessingFinished\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app.params.FieldValue service = new app.params.FieldValue();
        service.label = "http://localhost:" + server.getAddress().getPort();
        mitanix.core.ReaderUtils.current = service;
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        core.initPaths(app);
        core.functionality.maxResults = 1;
        core.processParams.scenario = "Capture";
        ArrayList<Integer> actions = new ArrayList<>();
        CaptureActivity3 activity = start();
        core.callback = (a, r, e) -> actions.add(a);
        activity.captureView.rotateRightButton.performClick();
        for (int i = 0; i < 100 && !actions.contains(0); i++) {
            idle(100);
        }
        server.stop(0);
        mitanix.core.ReaderUtils.current = null;
        assertEquals(java.util.Arrays.asList(7, 0), actions);
    }

    // a scenario that wants object detection gets a detector session; without Play services it
    // is never loaded and frames go without hints.
    @Test
    public void detectionWithoutPlayServicesGivesNoHints() {
        ScenarioRegistry.scenarios.add(new Scenario("Faces", "", "", 1, 1.42, 1.42, Double.NaN, Double.NaN, 0, false, true, true, false, ""));
        core.processParams.scenario = "Faces";
        CaptureActivity3 activity = start();
        runUntilResult();
        assertEquals(0, action[0]);
        assertNotNull(activity.detectorSession);
        assertNull(activity.detectorSession.detector);
        assertNull(core.processParams.documentTypeList);
    }
}
