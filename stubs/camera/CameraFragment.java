// Stand-in for the camera module's preview fragment (a device that can't be had here). It opens no
// camera: its preview frames are NV21 images made from a settable picture (CameraFragment.source,
// mid-grey when none), handed to the host activity's CameraListener every 100 ms on the main
// thread, and its pictures are that image.
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends Fragment {
    /** The picture the camera sees; null shows a mid-grey frame. */
    public static Bitmap source;
    /** False when the device refuses to open its camera. */
    public static boolean available = true;

    public int cameraId;
    public int sensorOrientation = 90;
    public View previewView;
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean frontFacing;
    public boolean flashSupported = true;
    public boolean touchFocusEnabled = true;
    public boolean zoomSupported = true;
    public boolean started;
    public boolean bleEnabled;
    public boolean exposureStable;
    public boolean focusing;
    public boolean capturing;
    public float zoom = 1.0f;
    public int maxWidth;
    public int maxHeight;
    public int bufferCount;
    public int zoomIndex;
    public List<Integer> zoomLevels = new ArrayList<>();
    public PictureCallback captureErrorCallback;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean previewing;
    private boolean torchOn;
    private boolean captureEnabled = true;
    private Integer iso = 100;
    private float exposureTime = 1 / 60f;
    private byte[] frame;
    private Bitmap frameSource;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!started || !previewing) {
                return;
            }
            if (getActivity() instanceof CameraListener) {
                ((CameraListener) getActivity()).onPreviewFrame(nextFrame());
            }
            handler.postDelayed(this, 100L);
        }
    };

    public CameraFragment() {
        for (int percent = 100; percent <= 400; percent += 25) {
            zoomLevels.add(percent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        previewView = new FrameLayout(inflater.getContext());
        previewView.setBackgroundColor(Color.DKGRAY);
        previewView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            surfaceWidth = r - l;
            surfaceHeight = b - t;
        });
        return previewView;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraId = getArguments() != null ? Math.max(0, getArguments().getInt("cameraID", 0)) : 0;
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    public void openCamera() {
        boolean ok = available && (Camera.getNumberOfCameras() == 0 || cameraId < Camera.getNumberOfCameras());
        started = ok;
        previewing = ok;
        if (ok) {
            frontFacing = getCameraType(null, cameraId) == Camera.CameraInfo.CAMERA_FACING_FRONT;
            applyZoom(getZoomLevel());
        }
        if (getActivity() instanceof CameraListener) {
            ((CameraListener) getActivity()).onCameraOpened(ok);
        }
        if (ok) {
            handler.removeCallbacks(frameTask);
            handler.postDelayed(frameTask, 100L);
        }
    }

    public void closeCamera() {
        started = false;
        previewing = false;
        torchOn = false;
        handler.removeCallbacks(frameTask);
    }

    /** The Camera1 facing of that camera (0 back, 1 front), 0 when the device doesn't list it. */
    public int getCameraType(Context context, int id) {
        if (id < 0 || id >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing;
    }

    public boolean isJpegPreview() {
        return false;
    }

    public int getPreviewWidth() {
        return maxWidth > 0 ? Math.min(1280, maxWidth) : 1280;
    }

    public int getPreviewHeight() {
        return maxHeight > 0 ? Math.min(720, maxHeight) : 720;
    }

    public int getPictureWidth() {
        return source != null ? source.getWidth() : 1920;
    }

    public int getPictureHeight() {
        return source != null ? source.getHeight() : 1080;
    }

    public Integer getIso() {
        return iso;
    }

    public Float getExposureTime() {
        return exposureTime;
    }

    public Float getFocusDistance() {
        return 10.0f;
    }

    public Float getAperture() {
        return 1.8f;
    }

    public void setIso(Integer value) {
        iso = value;
    }

    public void setExposureTime(long nanos) {
        exposureTime = nanos / 1e9f;
    }

    public void setSettingsLocked(boolean locked, boolean keepExposure) {
        exposureStable = locked || keepExposure;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorch(boolean on) {
        torchOn = on && flashSupported && started;
    }

    public int getZoomLevel() {
        int best = 0;
        for (int i = 0; i < zoomLevels.size(); i++) {
            if (Math.abs(zoomLevels.get(i) - zoom * 100) < Math.abs(zoomLevels.get(best) - zoom * 100)) {
                best = i;
            }
        }
        return best;
    }

    public void applyZoom(int index) {
        zoomIndex = Math.max(0, Math.min(index, zoomLevels.size() - 1));
    }

    public void setZoom(int index) {
        if (zoomSupported) {
            applyZoom(index);
            zoom = zoomLevels.get(zoomIndex) / 100f;
        }
    }

    public void pausePreview() {
        previewing = false;
        handler.removeCallbacks(frameTask);
    }

    public void startPreview() {
        if (started && !previewing) {
            previewing = true;
            handler.postDelayed(frameTask, 100L);
        }
    }

    /** Stops and restarts the preview with the current settings. */
    public void refreshCamera() {
        pausePreview();
        startPreview();
    }

    public void pauseCamera() {
        pausePreview();
    }

    public boolean isPreviewStarted() {
        return started && previewing;
    }

    public boolean isFocusReady() {
        return started && !focusing;
    }

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /** Detection results the real camera uses to steer its focus: nothing to steer here. */
    public void updateFrameResult(Object detectionInfo) {
    }

    public void focusAt(Point point, PictureCallback callback) {
        focusing = true;
        handler.postDelayed(() -> {
            focusing = false;
            callback.onFocusChanged(started);
        }, 200L);
    }

    /** Shutter (callback.onFinish), then the picture, or null, to captureErrorCallback. */
    public void takePicture(PictureCallback callback) {
        if (capturing || !started || !captureEnabled) {
            return;
        }
        capturing = true;
        callback.onFinish();
        handler.postDelayed(() -> {
            capturing = false;
            Bitmap picture = source != null ? source.copy(Bitmap.Config.ARGB_8888, false) : grey(getPictureWidth(), getPictureHeight());
            if (captureErrorCallback != null) {
                captureErrorCallback.onPictureTaken(picture);
            }
        }, 300L);
    }

    private static Bitmap grey(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /** The source image scaled to the preview size, as NV21 (Y plane, then V/U pairs at half size). */
    private byte[] nextFrame() {
        if (frame == null || frameSource != source) {
            int w = getPreviewWidth();
            int h = getPreviewHeight();
            Bitmap image = source != null ? Bitmap.createScaledBitmap(source, w, h, true) : grey(w, h);
            int[] argb = new int[w * h];
            image.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb[y * w + x];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    nv21[y * w + x] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                    if ((y & 1) == 0 && (x & 1) == 0) {
                        int uv = w * h + (y >> 1) * w + x;
                        nv21[uv] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                        nv21[uv + 1] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    }
                }
            }
            frame = nv21;
            frameSource = source;
        }
        return frame.clone();
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
