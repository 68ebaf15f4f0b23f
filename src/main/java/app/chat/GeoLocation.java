/*
 * Holds a location with an address, a distance and coordinates, converted to and from JSON under
 * the keys address, d, lat and lng; toString shows the address followed by the coordinates.
 */
package app.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoLocation implements Serializable {
    public String address;
    public float distance;
    public double lat;
    public double lng;

    public GeoLocation(JSONObject json) {
        try {
            if (json.has("address")) {
                this.address = json.getString("address");
            }
            // Values are read as strings and then parsed, so both JSON numbers and numeric strings
            // are accepted. A non-numeric string throws NumberFormatException, which the
            // JSONException catch does not handle.
            if (json.has("d")) {
                this.distance = Float.valueOf(json.getString("d")).floatValue();
            }
            if (json.has("lat")) {
                this.lat = Double.valueOf(json.getString("lat")).doubleValue();
            }
            if (json.has("lng")) {
                this.lng = Double.valueOf(json.getString("lng")).doubleValue();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("address", this.address);
            json.put("d", this.distance);
            json.put("lat", this.lat);
            json.put("lng", this.lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        return this.address + " (" + this.lat + ", " + this.lng + ")";
    }
}
