/*
 * Wraps one int that is used as a compiled shader handle, as the texture name passed to bind, or
 * as the pending dead-key state for key input. The two-argument constructor compiles a shader and
 * throws with the info log on failure. bind and unbind make the id current and then check for GL
 * errors through checkGlError. getUnicodeChar combines dead keys across calls by keeping the
 * pending key in the same field.
 */
package app.chat2;

import android.content.Context;
import android.opengl.GLES20;
import android.view.KeyCharacterMap;


import org.json.JSONObject;

public final class Texture {

    public int textureId;

    public Texture() {
    }

    public Texture(int textureId) {
        this.textureId = textureId;
    }

    public Texture(boolean unused) {
        textureId = 0;
    }

    /**
     * Needs a current GL context on the calling thread. The shader id is stored only after
     * compilation succeeds, and a failed shader is deleted before the exception is thrown.
     */
    public Texture(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        String createMessage = "glCreateShader type=" + type;
        checkGlError(createMessage);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, 35713, status, 0);
        int compiled = status[0];
        if (compiled == 0) {
            StringBuilder builder = new StringBuilder("Could not compile shader " + type + ": '");
            String infoLog = GLES20.glGetShaderInfoLog(shader);
            String message = builder.append((Object) infoLog).append("' source: ").append(source).toString();
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(message);
        } else {
            textureId = shader;
        }
    }

    public static Texture fromJson(JSONObject object) {
        try {
            Texture texture = new Texture();
            // Only result_type is kept, and it becomes the id; a missing key gives 0 from optInt.
            int resultType = object.optInt("result_type");
            texture.textureId = resultType;
            object.optInt("light");
            object.optInt("page_idx");
            return texture;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void bind() {
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(36197, textureId);
        checkGlError("bind");
    }

    // A set high bit marks a dead (combining) key that is kept for the next character.
    public Character getUnicodeChar(int code) {
        char result = (char) code;
        // For a dead key, the returned char is just the low 16 bits of code. For example, a code
        // with the high bit set and low bits 96 stores 96. A following plain code 97 is combined
        // with it through KeyCharacterMap.getDeadChar, whose result replaces 97 only when it is
        // positive, and the pending value is then reset to 0.
        if ((-2147483648 & code) != 0) {
            int deadKey = code & Integer.MAX_VALUE;
            if (textureId != 0) {
                // Two dead keys in a row are merged into one pending value.
                textureId = KeyCharacterMap.getDeadChar(textureId, deadKey);
            } else {
                textureId = deadKey;
            }
        } else {
            if (textureId != 0) {
                int combined = KeyCharacterMap.getDeadChar(textureId, code);
                if (combined > 0) {
                    result = (char) combined;
                }
                textureId = 0;
            }
        }

        return result;
    }

    public int resolveId(Context context, String name) {
        return textureId;
    }

    public int resolveIdWithFlag(Context context, String name, boolean flag) {
        return 0;
    }

    public void unbind() {
        GLES20.glBindTexture(36197, 0);
        GLES20.glActiveTexture(33984);
        checkGlError("unbind");
    }

    /**
     * Throws when GL reports an error after the named operation.
     */
    private static void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(operation + ": glError " + error);
        }
    }
}
