package handlers;

import org.json.JSONObject;

/**
 * Texts that override the reader's string resources, keyed by resource entry name.
 */
public final class UiConfig {
    public JSONObject overrides = new JSONObject();
}
