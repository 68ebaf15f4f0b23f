package model;

import org.json.JSONObject;

/** The document type the core recognised: name, id, its certainty and page. */
public final class CandidateResult {
    public String documentName;
    public int documentId;
    public double probability;
    public int pageIndex;

    public static CandidateResult fromJson(JSONObject json) {
        CandidateResult candidate = new CandidateResult();
        candidate.documentName = json.optString("DocumentName", null);
        candidate.documentId = json.optInt("ID");
        candidate.probability = json.optDouble("P", 0);
        candidate.pageIndex = json.optInt("page_idx");
        return candidate;
    }
}
