package passport.export;

import A.g_2;

import G9.d_2;

import H9.p_2;

import app.util.json.JsonConverters;

import callbacks.JsonEntryHandler;

import datagroups.DataGroup;
import datagroups.ExtendedDataGroup;
import datagroups.FullDataGroup;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataGroupJson {

    /**
     * Always emits keys DG1 to DG14, taking each value straight from the matching field.
     * Higher-numbered keys are added only for the subclasses checked below.
     */
    public static final JSONObject toJson(final DataGroup dataGroup) {
        Map jsObject;
        jsObject = p_2.e(
            new d_2("DG1",  dataGroup.dg1),
            new d_2("DG2",  dataGroup.dg2),
            new d_2("DG3",  dataGroup.dg3),
            new d_2("DG4",  dataGroup.dg4),
            new d_2("DG5",  dataGroup.dg5),
            new d_2("DG6",  dataGroup.dg6),
            new d_2("DG7",  dataGroup.dg7),
            new d_2("DG8",  dataGroup.dg8),
            new d_2("DG9",  dataGroup.dg9),
            new d_2("DG10", dataGroup.dg10),
            new d_2("DG11", dataGroup.dg11),
            new d_2("DG12", dataGroup.dg12),
            new d_2("DG13", dataGroup.dg13),
            new d_2("DG14", dataGroup.dg14)
        );

        // The two checks are independent. A type matching both would have DG15 and DG16 replaced
        // by the FullDataGroup values, because Map.put overwrites an existing key.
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


        // Conversion runs once, after every key has been added, so later puts are not reflected in
        // the returned object.
        return JsonConverters.mapToJsonObject(jsObject);
    }

    public abstract void onNodeChanged(g_2 oldNode, g_2 newNode);

    public abstract boolean isEqualValue(A.h_2 context2, Object value, Object value2);

    public abstract boolean isEqualNode(A.h_2 context2, g_2 oldNode, g_2 newNode);

    public abstract boolean isEqualFor(A.h_2 context2, A.d_2 oldEdge, A.d_2 newEdge);


    public abstract void onThreadBound(g_2 node, Thread thread);

    /**
     * Hands every entry of opts, in the order forEachJsonEntry visits them, to one handler bound
     * to dataGroup. JSONException from the walk reaches the caller.
     */
    public static final void fillJson(DataGroup dataGroup, JSONObject opts) throws JSONException {
        JsonConverters.forEachJsonEntry(opts, new JsonEntryHandler(dataGroup, 7));
    }
}
