package model;

import org.json.JSONObject;

/** The overall status of the results, with the per-check details (security: authenticity). */
public final class ResultsStatus {
    public int overallStatus = 2;
    public final Details details = new Details();

    public static final class Details {
        public int security = 2;
    }

    /** The status of the core's Status container; every check not done (2) for none. */
    public static ResultsStatus fromJson(JSONObject json) {
        ResultsStatus status = new ResultsStatus();
        if (json != null) {
            status.overallStatus = json.optInt("overallStatus", 2);
            JSONObject optical = json.optJSONObject("detailsOptical");
            status.details.security = optical != null ? optical.optInt("security", 2) : 2;
        }
        return status;
    }
}
