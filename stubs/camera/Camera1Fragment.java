// Stand-in for the camera module's Camera1 variant: the same frames from an image as CameraFragment.
package camera;

public class Camera1Fragment extends CameraFragment {
}
