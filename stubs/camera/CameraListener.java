// Stand-in for the camera module's host callback (a device driver that can't be had here).
package camera;

/** The activity hosting a CameraFragment: told of each camera open and given every preview frame. */
public interface CameraListener {
    void onCameraOpened(boolean opened);

    void onPreviewFrame(byte[] data);
}
