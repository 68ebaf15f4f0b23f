package params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the core is told about a frame or an image: size, pixel format (17 NV21, 254 bitmap), the
 * light it was taken under, the crop in buffer coordinates, rotation and the camera's exposure.
 */
public final class FrameParams {
    public int width;
    public int height;
    public int pixelFormat;
    public int lightType;
    public int jpegFrame;
    public boolean bleConnected;
    public int cropTop;
    public int cropBottom;
    public int cropLeft;
    public int cropRight;
    public int rotation;
    public int iso;
    public double focusDistance;
    public double exposureTime;
    public Float brightness;
    public int resultId;
    public int rotationDegrees;
    public boolean mirrorX;
    public boolean mirrorY;

    public FrameParams(int width, int height, int pixelFormat) {
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
    }

    /** The frame description the core reads beside the bytes. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("width", width).put("height", height).put("format", pixelFormat).put("light", lightType)
                    .put("rotation", rotation).put("jpegFrame", jpegFrame).put("bleConnected", bleConnected)
                    .put("crop", new JSONObject().put("left", cropLeft).put("top", cropTop).put("right", cropRight).put("bottom", cropBottom))
                    .put("iso", iso).put("exposureTime", exposureTime).put("focusDistance", focusDistance)
                    .put("brightness", brightness).put("resultId", resultId)
                    .put("rotationDegrees", rotationDegrees).put("mirrorX", mirrorX).put("mirrorY", mirrorY);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
