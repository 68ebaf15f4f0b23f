// Stand-in for the camera module's Camera2 variant: the same frames from an image as CameraFragment.
package camera;

public class Camera2Fragment extends CameraFragment {
}
