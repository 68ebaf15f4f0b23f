/*
 * Stand-in for the document reader's licence server (outside server, not reachable here). It
 * always refuses: no licence is valid, and no key exists that it accepts.
 */
package com.ralnevio.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseServer {
    public static final int REFUSED = 1;

    private LicenseServer() {
    }

    /** The verdict on a Base64 licence (null when none was given). */
    public static JSONObject verify(String licenseBase64) {
        JSONObject verdict = new JSONObject();
        try {
            verdict.put("status", false);
            verdict.put("errorCode", REFUSED);
            verdict.put("message", licenseBase64 == null ? "License is absent" : "License is not valid");
            verdict.put("showLogo", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return verdict;
    }
}
