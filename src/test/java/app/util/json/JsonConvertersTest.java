/*
 * Exercises JsonConverters' static helpers as plain Java calls. It covers deep conversion of maps
 * and lists to JSON, entry iteration through a Kotlin function that returns Unit, and conversions
 * between numbers, hex colour strings and Matrix values. Each assertion stands alone and relies on
 * no state left by another.
 */
package app.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** JsonConverters as its Java callers name it. */
@RunWith(RobolectricTestRunner.class)
public class JsonConvertersTest {

    // deep conversion drops null map entries and keeps null list items; entries are walked; keys must be strings
    @Test
    public void collectionsToJson() throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put("b", null);
        // The inner map's only entry is null, so it serialises as an empty object, while the list
        // around it keeps its order.
        assertEquals("{\"a\":[1,{}]}", JsonConverters.mapToDeepJsonObject(Map.of("a", Arrays.asList(1, inner))).toString());
        assertEquals("[null,2]", JsonConverters.toJsonArrayDeep(Arrays.asList(null, 2)).toString());
        // Unlike toJsonArrayDeep above, this variant drops the null item, so [1, null] becomes
        // [1].
        assertEquals("[1]", JsonConverters.toJSONArrayNonNull(Arrays.asList(1, null)).toString());
        List<String> keys = new ArrayList<>();
        // The lambda returns Unit.INSTANCE because the callback is a Kotlin function type; each
        // entry adds one "key=value" string.
        JsonConverters.forEachJsonEntry(new JSONObject("{\"x\":1,\"y\":\"z\"}"), (key, value) -> {
            keys.add(key + "=" + value);
            return Unit.INSTANCE;
        });
        assertEquals(2, keys.size());
        // An Integer key cannot be cast to String, so the conversion throws instead of turning the
        // key into text.
        assertThrows(ClassCastException.class, () -> JsonConverters.mapToDeepJsonObject(Map.of(1, "x")));
    }

    // numbers, colours and matrices as the reader's JSON carries them; null stays null
    @Test
    public void coercions() {
        // 4278255360 is 0xFF00FF00, written as # followed by eight lowercase hex digits.
        assertEquals("#ff00ff00", JsonConverters.toColorHexString(4278255360L));
        // 0xFF00FF is 16711935; the next line shows that the leading # is optional.
        assertEquals(Long.valueOf(16711935), JsonConverters.toHexLong("#ff00ff"));
        assertEquals(16711935L, (long) JsonConverters.toHexLong("ff00ff"));
        // 3.7 becomes 3, so the conversion truncates rather than rounds.
        assertEquals(3, JsonConverters.toInt(3.7));
        assertEquals(2.0, JsonConverters.toDouble(2), 0);
        Matrix matrix = new Matrix();
        matrix.setScale(2, 3);
        // A 3x3 matrix flattens to its nine values, and toMatrix on that array gives back an equal
        // matrix.
        JSONArray values = JsonConverters.toCallback(matrix);
        assertEquals(9, values.length());
        assertEquals(matrix, JsonConverters.toMatrix(values));
        // A null input gives null, here and for toHexLong below.
        assertNull(JsonConverters.toMatrix(null));
        assertNull(JsonConverters.toHexLong(null));
    }
}
