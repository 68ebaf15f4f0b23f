/*
 * Turns one page's JSON entry into its page index and a list of its checks, kept in the order of
 * the List array.
 */
package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The image quality checks of one page.
 */
public final class QualityCheckList {
    public int pageIndex;
    public final ArrayList<ImageQualityCheck> checks = new ArrayList<>();

    public static QualityCheckList fromJson(JSONObject json) {
        QualityCheckList list = new QualityCheckList();
        list.pageIndex = json.optInt("page_idx", 0);
        JSONArray array = json.optJSONArray("List");
        // A missing List array leaves checks empty, and each element's absent type or result reads
        // as 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            ImageQualityCheck check = new ImageQualityCheck();
            check.type = array.optJSONObject(i).optInt("type");
            check.result = array.optJSONObject(i).optInt("result");
            list.checks.add(check);
        }
        return list;
    }
}
