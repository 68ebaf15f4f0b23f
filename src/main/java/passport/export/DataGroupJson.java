/*
 * Converts passport data groups to a JSON object. It always writes DG1 through DG14, then adds
 * DG15 and DG16 for ExtendedDataGroup, or DG15 through DG21 for FullDataGroup. The map is built in
 * memory and handed to JsonConverters for the final JSONObject. fillJson goes the other way: it
 * walks each entry of a JSONObject and gives it to a JsonEntryHandler bound to the target data
 * group.
 */
package passport.export;

import app.util.json.JsonConverters;

import callbacks.JsonEntryHandler;

import datagroups.DataGroup;
import datagroups.ExtendedDataGroup;
import datagroups.FullDataGroup;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataGroupJson {

    public static final JSONObject toJson(final DataGroup dataGroup) {
        Map jsObject;
        // Builds a mutable map so the subtype branches below can add keys to it. Null fields are
        // put as they are.
        jsObject = MapsKt.mutableMapOf(
            new Pair("DG1",  dataGroup.dg1),
            new Pair("DG2",  dataGroup.dg2),
            new Pair("DG3",  dataGroup.dg3),
            new Pair("DG4",  dataGroup.dg4),
            new Pair("DG5",  dataGroup.dg5),
            new Pair("DG6",  dataGroup.dg6),
            new Pair("DG7",  dataGroup.dg7),
            new Pair("DG8",  dataGroup.dg8),
            new Pair("DG9",  dataGroup.dg9),
            new Pair("DG10", dataGroup.dg10),
            new Pair("DG11", dataGroup.dg11),
            new Pair("DG12", dataGroup.dg12),
            new Pair("DG13", dataGroup.dg13),
            new Pair("DG14", dataGroup.dg14)
        );

        // The two type checks are independent. If an object passes both, the second block rewrites
        // DG15 and DG16 with the same field names and adds DG17 through DG21.
        if (dataGroup instanceof ExtendedDataGroup) {
            final ExtendedDataGroup extendedDataGroup = (ExtendedDataGroup) dataGroup;
            final String dg15 = "DG15";
            jsObject.put(dg15, extendedDataGroup.dg15);

            final String dg16 = "DG16";
            jsObject.put(dg16, extendedDataGroup.dg16);
        }

        if (dataGroup instanceof FullDataGroup) {
            final FullDataGroup fullDataGroup = (FullDataGroup) dataGroup;
            final String dg15 = "DG15";
            jsObject.put(dg15, fullDataGroup.dg15);

            final String dg16 = "DG16";
            jsObject.put(dg16, fullDataGroup.dg16);

            final String dg17 = "DG17";
            jsObject.put(dg17, fullDataGroup.dg17);

            final String dg18 = "DG18";
            jsObject.put(dg18, fullDataGroup.dg18);

            final String dg19 = "DG19";
            jsObject.put(dg19, fullDataGroup.dg19);

            final String dg20 = "DG20";
            jsObject.put(dg20, fullDataGroup.dg20);

            final String dg21 = "DG21";
            jsObject.put(dg21, fullDataGroup.dg21);
        }


        return JsonConverters.mapToJsonObject(jsObject);
    }

    public static final void fillJson(DataGroup dataGroup, JSONObject opts) throws JSONException {
        // Any JSONException thrown while walking the entries reaches the caller. Fields whose keys
        // are absent from opts are left as they were.
        JsonConverters.forEachJsonEntry(opts, new JsonEntryHandler(dataGroup, 7));
    }
}
