/*
 * Moves values between org.json structures and Kotlin or Android types, plus one
 * permission-request routine. The read-side extensions on Any? cast raw JSON values and widen or
 * narrow between Int, Long and Double as needed, and they throw on other types. The write-side
 * helpers build a JSONArray or JSONObject from matrices, arrays, lists and maps. Font data passes
 * through CallbackQueue in both directions, with typefaces and sizes kept in separate maps under
 * the same ThemeLabelKey.
 */
@file:JvmName("JsonConverters")

package app.util.json

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.R
import app.params.ViewStyle
import app.theme.ThemeLabelKey
import app.chat2.PermissionDialogListener
import bridge.CallbackQueue
import app.util.permission.PermissionUtils
import org.json.JSONArray
import org.json.JSONObject
import app.params.StyleTarget

/**
 * Each converted element lands at the same index in out, so out must be at least as long as the
 * JSON array; a null array returns null and leaves out untouched.
 */
fun <T> fillObjectArray(array: JSONArray?, toObject: (JSONObject) -> T, out: Array<T?>): Array<T?>? {
    val json = array ?: return null
    for (i in 0 until json.length()) {
        out[i] = toObject(json.getJSONObject(i))
    }
    return out
}

/**
 * Values come from get, so JSON nulls arrive as JSONObject.NULL rather than Kotlin null.
 */
fun JSONObject.forEachJsonEntry(block: (String, Any) -> Unit) {
    val iterator = keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        block(key, get(key))
    }
}

fun Matrix?.toCallback(): JSONArray? {
    val value = this ?: return null
    // getValues fills the 3x3 matrix row by row, the same order toMatrix reads back with
    // setValues.
    val values = FloatArray(9)
    value.getValues(values)
    val json = JSONArray()
    for (i in 0 until 9) {
        json.put(values[i])
    }
    return json
}

fun IntArray?.toCallback(): JSONArray? {
    val value = this ?: return null
    val json = JSONArray()
    for (i in value.indices) {
        json.put(i, value[i])
    }
    return json
}

fun getFontJson(
    key: ThemeLabelKey?,
    fonts: HashMap<ThemeLabelKey, Typeface>,
    sizes: HashMap<ThemeLabelKey, Int>
): JSONObject? {
    return CallbackQueue.fontToJson(fonts[key], sizes[key])
}

fun List<Any?>?.toJSONArrayNonNull(): JSONArray? {
    val value = this ?: return null
    val json = JSONArray()
    // Null entries are dropped, so later elements shift down: [1, null, 2] yields [1,2].
    for (obj in value) {
        if (obj != null) {
            json.put(obj)
        }
    }
    return json
}

fun Any?.toColorHexString(): String {
    // Digits are lowercase with no zero padding: 0xFF0000 gives "#ff0000" and 255 gives "#ff".
    return "#${java.lang.Long.toString(toLong(), 16)}"
}

fun Any?.toDouble(): Double {
    // Inside each branch the smart cast makes the member conversion win over this extension, so
    // nothing recurses; any other value, null included, fails the cast and throws.
    return when (this) {
        is Int -> toDouble()
        is Long -> toDouble()
        else -> this as Double
    }
}

fun Any?.toInt(): Int {
    return when (this) {
        is Double -> toInt()
        is Long -> toInt()
        else -> this as Int
    }
}

fun Any?.toIntArray(): IntArray? {
    // Each element is read with getInt, which throws for an entry that cannot become an int.
    val array = this as JSONArray?
    return if (array == null) null else IntArray(array.length()) { array.getInt(it) }
}

fun Any?.toLong(): Long {
    return when (this) {
        is Double -> toLong()
        is Int -> toLong()
        else -> this as Long
    }
}

fun String?.toHexLong(): Long? {
    return when (val str = this) {
        null -> null
        else -> {
            // A leading '#' is optional: "#ff" and "ff" both give 255.
            if (str[0] == '#') str.substring(1).toLong(16)
            else str.toLong(16)
        }
    }
}

fun Any?.toMatrix(): Matrix? {
    val array = this ?: return null
    val matrix = Matrix()
    // Expects nine numbers in row-major order, as produced by Matrix.toCallback.
    array as JSONArray
    val values = FloatArray(array.length()) {
        array.getDouble(it).toFloat()
    }
    matrix.setValues(values)
    return matrix
}

fun List<Any?>.toJsonArrayDeep(): JSONArray = JSONArray().apply {
    forEach { value ->
        when (value) {
            null -> put(value)
            is Map<*,*> -> put(value.toJsonObjectDeep())
            is List<*> -> put(value.toJsonArrayDeep())
            else -> put(value)
        }
    }
}

@JvmName("mapToDeepJsonObject")
fun Map<*,*>.toJsonObjectDeep(): JSONObject = JSONObject().apply {
    entries.forEach { entry ->
        val key = entry.key as String
        when (val value = entry.value) {
            // JSONObject.put with a null value removes the key, so null map entries do not appear
            // in the result.
            null -> put(key, value)
            is Map<*,*> -> put(key, value.toJsonObjectDeep())
            is List<*> -> put(key, value.toJsonArrayDeep())
            else -> put(key, value)
        }
    }
}

@JvmName("mapToJsonObject")
fun Map<String,Any?>.toJsonObject(): JSONObject = JSONObject().apply {
    // Only one level is converted: nested maps and lists go to put unchanged.
    forEach { (k, v) -> put(k, v) }
}

fun <T> mapToJsonArray(list: List<T>, toJson: (T) -> Any?): JSONArray = JSONArray().apply {
    // Null items are skipped, so output positions can differ from input positions.
    list.forEach { item -> if (item != null) put(toJson(item)) }
}

fun <T> mapToJsonArray(list: List<T>, action: (T, Context?) -> Any?, context: Context?): JSONArray = JSONArray().apply {
    list.forEach { item ->
        if (item != null) {
            put(action(item, context))
        }
    }
}

fun FragmentActivity.requestPermissionWithRationale(permission: String) {
    // 0: nothing to do, 1: ask for the permission, 2: show the explanation dialog
    val requestState = when {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission) -> 1
        PermissionUtils.shouldSkipRequest(this, permission) -> 0
        else -> {
            val permissionRequested = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(permission, false)
            val permissionDisabled = if (Build.VERSION.SDK_INT >= 23) shouldShowRequestPermissionRationale(permission) else false
            // The stored flag is keyed by the permission string and defaults to false; if it
            // disagrees with the rationale flag, the explanation dialog is shown, otherwise a
            // plain request is made.
            if (permissionRequested != permissionDisabled) 2 else 1
        }
    }
    when (requestState) {
        // 198 is the request code passed back to the activity's permission result callback.
        1 -> ActivityCompat.requestPermissions(this, arrayOf(permission), 198)
        // The negative button only dismisses the dialog; the positive button hands the activity to
        // PermissionDialogListener.
        2 -> AlertDialog.Builder(this)
            .setMessage(R.string.permissions_queue_title)
            .setNegativeButton(R.string.permissions_queue_confirm, null as DialogInterface.OnClickListener?)
            .setPositiveButton(R.string.permissions_queue_settings, PermissionDialogListener(this, 0))
            .create().show()
    }
}

fun Any?.toFloat(): Float {
    return when (this) {
        is Double -> toFloat()
        is Int -> toFloat()
        else -> this as Float
    }
}

fun applyFontFromJson(
    key: ThemeLabelKey,
    tag: StyleTarget,
    json: Any?
) {
    // json must be a JSONObject; the returned pair carries the typeface first and a nullable size
    // second.
    val pair = CallbackQueue.jsonToFont(json as JSONObject)
    val typeface = pair.first
    // tag.target must be a ViewStyle, or the cast throws.
    val style = tag.target as ViewStyle
    style.rfidHintIds[key] = typeface
    val fontSize = pair.second as Int?
    if (fontSize != null) {
        style.rfidTitleIds[key] = fontSize
    }
}
