/*
 * Turns a name attribute into a two-key JSON object, with its name under "type" and its value
 * under "value". Callers share the single INSTANCE.
 */
package events;

import attributes.NameValueAttribute;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An issuer's name attribute as JSON for the Flutter side.
 */
public final class AttributeJsonConverter {
    public static final AttributeJsonConverter INSTANCE = new AttributeJsonConverter();

    public JSONObject toJson(NameValueAttribute attribute) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", attribute.name);
        json.put("value", attribute.value);
        return json;
    }
}
