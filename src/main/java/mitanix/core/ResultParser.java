/*
 * Turns the document reader core's JSON output into Java result objects, and turns exceptions into
 * maps. parseCoreResults reads only the command status from a raw result string and reduces it to
 * an "action" code, plus an ErrorInfo on the failure paths it recognises. parseRawResults takes an
 * already parsed root object and copies its top-level counters. It then walks ContainerList.List
 * and dispatches each entry on the textureId that Texture.fromJson reports, filling or merging
 * fields of one CoreResults. Some containers are merged across the list while others replace what
 * came before, so the order of containers can change the result. Two steps run only after the
 * loop: sorting text fields and rebuilding the authenticity check from the status.
 */
package mitanix.core;

import android.util.Log;

import authenticity.AuthenticityCheck;
import com.ralnevio.documentreader.api.DocumentReaderCore;
import model.RfidOrigin;
import app.chat2.Texture;
import errors.ErrorInfo;
import model.BarcodeField;
import model.BarcodeResults;
import model.BinaryBlock;
import model.CandidateResult;
import model.ComparisonItem;
import model.CoreResults;
import model.DocLivenessRect;
import model.ImageList;
import model.ImageValue;
import model.PositionInfo;
import model.QualityCheckList;
import model.ResultsStatus;
import model.SourceInfo;
import model.SymbolItem;
import model.TextField;
import model.TextResults;
import model.ValidityItem;
import model.ValueItem;
import model.VdsNcData;
import pool.PositionComparator;
import rfid.RfidCertificate;
import rfid.RfidData;
import rfid.RfidRawData;
import support.JsonHelper;
import model.IssuerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public abstract class ResultParser {
    /**
     * Builds a three-entry map from any throwable. For new IllegalStateException("x") it gives
     * message "java.lang.IllegalStateException: x" and code "IllegalStateException", and details
     * joins the cause (printed as "null" when there is none) with the full stack trace text from
     * Log.getStackTraceString.
     */
    public static HashMap errorToMap(Throwable e) {
        HashMap map = new HashMap<>();
        map.put("message", e.toString());
        map.put("code", e.getClass().getSimpleName());
        map.put("details", "Cause: " + e.getCause() + ", Stacktrace: " + android.util.Log.getStackTraceString(e));
        return map;
    }

    /**
     * Checks only whether the command succeeded and never reads the recognition data itself. Every
     * return path puts an "action" key, and "error" is added only on the empty-input, bad-JSON,
     * res 2 and res 4 paths.
     */
    public static HashMap parseCoreResults(String results) {
        DocumentReaderCore.getInstance().logger.log("Start parse core results");
        HashMap<String, Object> map = new HashMap<>();
        // Null and "" are treated alike, and the method returns before any JSON parsing is tried.
        if (results == null || results.isEmpty()) {
            map.put("error", new ErrorInfo("No result"));
            map.put("action", 4);
            DocumentReaderCore.getInstance().logger.log("Result is null or empty");
            return map;
        }
        JSONObject json;
        try {
            // A malformed string such as "{" throws here, and the catch turns that into action 4
            // with the exception wrapped in ErrorInfo.
            json = new JSONObject(results);
        } catch (JSONException e) {
            DocumentReaderCore.getInstance().logger.error(e);
            map.put("action", 4);
            map.put("error", new ErrorInfo(e));
            DocumentReaderCore.getInstance().logger.error("Error during convert raw results to json: " + e.getMessage());
            return map;
        }
        // optInt yields 0 when processCommandRes is missing or not numeric, so input such as "{}"
        // falls into the res == 0 branch below and reports action 0.
        int res = json.optInt("processCommandRes");
        if (res == 2) {
            map.put("error", new ErrorInfo("Wrong input Data"));
            map.put("action", 4);
            DocumentReaderCore.getInstance().logger.error("Wrong input Data");
            return map;
        }

        if (res == 4) {
            map.put("error", new ErrorInfo("Currently Unavailable"));
            map.put("action", 4);
            DocumentReaderCore.getInstance().logger.error("Currently Unavailable");
            return map;
        }

        // Success is the only path that returns action 0, and it returns no payload beyond that
        // code.
        if (res == 0) {
            map.put("action", 0);
            return map;
        }
        // Any code other than 0, 2 or 4 (for example 1 or 3) ends here with action 4 but no
        // "error" entry, unlike the two named failures above.
        map.put("action", 4);
        return map;
    }

    /**
     * Expects a non-null, already parsed root. Top-level fields are copied first, container
     * entries are handled in list order, and then two post-passes run. A root with no usable
     * ContainerList still returns a CoreResults that has just the top-level fields set.
     */
    public static CoreResults parseRawResults(JSONObject root) {
        DocumentReaderCore.getInstance().logger.log("Start parse raw results");
        // Start time for the elapsed-milliseconds figure logged just before the method returns.
        long currentTime = System.currentTimeMillis();
        CoreResults coreResults = new CoreResults();
        int completed = root.optInt("ProcessingFinished");
        DocumentReaderCore.getInstance().logger.log("Process: Completed from JSON = " + completed);

        // ppmIn is assigned only when the key exists, so a missing key leaves whatever value
        // CoreResults starts with. The fields below are assigned every time, falling back to 0.
        if (root.has("ppmIn")) {
            coreResults.ppmIn = root.optInt("ppmIn", 0);
        }
        coreResults.processingFinished = completed;
        coreResults.hologramTiltType = root.optInt("hologramTiltType", 0);
        coreResults.chipPage = root.optInt("ChipPage", 0);
        coreResults.elapsedTime = root.optInt("elapsedTime", 0);
        coreResults.elapsedTimeRfid = root.optInt("elapsedTimeRFID", 0);
        coreResults.morePagesAvailable = root.optInt("morePagesAvailable");
        coreResults.summary.pageInfo.pagesProcessed = root.optInt("pagesProcessed");
        JSONArray pageIcons = root.optJSONArray("pageIcons");
        // The array is sized to the JSON array, and an entry that is not a number becomes 0
        // through optInt. For [3,"x"] the result is {3, 0}.
        if (pageIcons != null) {
            coreResults.pageIcons = new int[pageIcons.length()];
            for (int i = 0; i < pageIcons.length(); i++) {
                coreResults.pageIcons[i] = pageIcons.optInt(i);
            }
        }
        coreResults.livenessAnimationImage = root.optInt("livenessAnimationImage");
        coreResults.multipageAnimationImage = JsonHelper.getString("multipageAnimationImage", root);
        coreResults.resultRfid = root.optInt("resultRfid");
        // True only when the value is exactly 1. Both 0 and 2 give false, and so does a missing
        // key.
        coreResults.resolutionType = root.optInt("resolutionType") == 1;

        JSONArray docLivenessRects = root.optJSONArray("docLivenessRects");
        // Each rect is parsed on its own, so a bad entry is skipped without dropping the others.
        if (docLivenessRects != null && docLivenessRects.length() > 0) {
            for (int i = 0; i < docLivenessRects.length(); i++) {
                JSONObject obj = docLivenessRects.optJSONObject(i);
                // Nulls, non-objects and {} entries are skipped, so no all-default rectangle is
                // added for them.
                if (obj == null || obj.length() == 0)
                    continue;

                DocLivenessRect docLivenessRect = null;
                try {
                    docLivenessRect = new DocLivenessRect();

                    // optDouble returns NaN for a missing coordinate, and the float cast keeps it
                    // as NaN instead of 0.
                    docLivenessRect.x = (float) obj.optDouble("x");
                    docLivenessRect.y = (float) obj.optDouble("y");
                    docLivenessRect.width = (float) obj.optDouble("width");
                    docLivenessRect.height = (float) obj.optDouble("height");
                } catch (Exception e) {
                    DocumentReaderCore.getInstance().logger.error(e);
                    docLivenessRect = null;
                }

                if (docLivenessRect != null) {
                    coreResults.docLivenessRects.add(docLivenessRect);
                }
            }
        }

        JSONObject transactionInfo = root.optJSONObject("TransactionInfo");
        // transactionInfo stays unset unless TransactionID is a non-empty string. optString
        // returns "" for a missing key, which also fails this test.
        if (transactionInfo != null && !transactionInfo.optString("TransactionID").isEmpty()) {
            coreResults.transactionInfo = new IssuerData(18);
            coreResults.transactionInfo.transactionId = transactionInfo.optString("TransactionID");
            coreResults.transactionInfo.tag = transactionInfo.optString("Tag");
        }
        JSONObject containerList = root.optJSONObject("ContainerList");
        // Returning here skips both post-passes, so text fields are not sorted and the
        // authenticity check is not rebuilt.
        if (containerList == null) {
            DocumentReaderCore.getInstance().logger.error("ContainerList is null");
            return coreResults;
        }
        JSONArray containerListInfo = containerList.optJSONArray("List");

        if (containerListInfo == null) {
            DocumentReaderCore.getInstance().logger.error("ContainerList doesn't have any List element");
            return coreResults;
        }

        DocumentReaderCore.getInstance().logger.log("Process: Iterating Container List, count: " + containerListInfo.length());

        for (int i = 0; i < containerListInfo.length(); i++) {
            JSONObject containerItem = containerListInfo.optJSONObject(i);

            if (containerItem == null || containerItem.length() == 0)
                continue;

            // Texture.fromJson supplies the textureId that selects the case below. A textureId
            // that matches no case leaves the container with no effect on the result.
            Texture texture = Texture.fromJson(containerItem);

            if (texture == null)
                continue;

            switch (texture.textureId) {
                case 61:
                case 62:
                // These three types share one parsing path and differ only in which key they read
                // and which list receives the position.
                case 85: {
                    String postionKey = "";

                    switch (texture.textureId) {
                        case 61:
                            postionKey = "MrzPosition";
                            break;
                        case 62:
                            postionKey = "BarcodePosition";
                            break;
                        case 85:
                            postionKey = "DocumentPosition";
                            break;
                    }

                    PositionInfo positionInfo = null;

                    // When the container lacks the key for its type, positionInfo stays null and
                    // the break below drops the entry.
                    if (containerItem.has(postionKey)) {
                        try {
                            JSONObject jsonObject = containerItem.optJSONObject(postionKey);

                            // The container's page_idx is written onto the position object before
                            // parsing, replacing any page_idx it already had. If the key holds
                            // something other than an object, jsonObject is null, the put throws
                            // NullPointerException, and the catch logs it.
                            jsonObject.put("page_idx", containerItem.optInt("page_idx"));

                            positionInfo = PositionInfo.fromJson(jsonObject);
                        } catch (Exception e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                    }

                    if (positionInfo == null)
                        break;

                    switch (texture.textureId) {
                        case 61:
                            coreResults.mrzPositions.add(positionInfo);
                            break;
                        case 62:
                            coreResults.barcodePositions.add(positionInfo);
                            break;
                        case 85:
                            coreResults.docPositions.add(positionInfo);
                            break;
                    }
                    break;
                }
                case 20:
                case 34: {
                    // Created lazily so that items from every type 20 and type 34 container can be
                    // appended to one shared list. The object is replaced with a rebuilt one after
                    // the loop.
                    if (coreResults.authenticityCheck == null) {
                        coreResults.authenticityCheck = new AuthenticityCheck(0);
                    }

                    JSONObject jChecks = containerItem.optJSONObject("AuthenticityCheckList");
                    
                    // page_idx is added only when the check list lacks its own, so a value already
                    // on the object wins over the container's.
                    if(jChecks != null && !jChecks.has("page_idx")) {
                        try {
                            jChecks.put("page_idx", containerItem.optInt("page_idx"));
                        } catch (JSONException e) {
                            DocumentReaderCore.getInstance().logger.warn(e);
                        }
                    }
                    
                    AuthenticityCheck authenticityCheck = AuthenticityCheck.fromJson(jChecks);

                    if (authenticityCheck != null) {
                        // Only the parsed items are merged. Everything else on the per-container
                        // AuthenticityCheck is discarded.
                        coreResults.authenticityCheck.items.addAll(authenticityCheck.items);
                    }
                    break;
                }
                case 9: {
                    CandidateResult resultCandidate = null;
                    try {
                        JSONObject jsonCandidateObject = containerItem.optJSONObject("OneCandidate");
                        // The container's page_idx is copied in only when the candidate has none,
                        // which keeps a candidate's own page index.
                        if(jsonCandidateObject != null && !jsonCandidateObject.has("page_idx")) {
                            jsonCandidateObject.put("page_idx", containerItem.optInt("page_idx"));
                        }

                        resultCandidate = CandidateResult.fromJson(jsonCandidateObject);
                    }catch (Exception ex) {
                        DocumentReaderCore.getInstance().logger.error(ex);
                    }

                    // Candidates accumulate across containers. A parse failure logged by the catch
                    // simply adds nothing.
                    if (resultCandidate != null)
                        coreResults.oneCandidate.add(resultCandidate);
                    break;
                }
                case 30: {
                    QualityCheckList qualityCheckList = null;

                    try {
                        JSONObject checkListObj = containerItem.optJSONObject("ImageQualityCheckList");
                        // The same page_idx fill-in rule applies to quality checks, and each check
                        // list that parses is appended.
                        if (checkListObj != null && !checkListObj.has("page_idx"))
                            checkListObj.put("page_idx", containerItem.optInt("page_idx"));
                        qualityCheckList = QualityCheckList.fromJson(checkListObj);
                    } catch (Exception e) {
                        DocumentReaderCore.getInstance().logger.error(e);
                    }

                    if (qualityCheckList == null)
                        break;

                    coreResults.qualityChecks.add(qualityCheckList);
                    break;
                }
                case 5: {
                    BarcodeResults barCodes = null;

                    JSONObject jDocBarcodeObj = containerItem.optJSONObject("DocBarCodeInfo");
                    // The page_idx stamp has its own try so that a failure there still lets the
                    // barcode fields below be parsed.
                    if(jDocBarcodeObj != null && !jDocBarcodeObj.has("page_idx")) {
                      try
                      {
                        jDocBarcodeObj.put("page_idx", containerItem.optInt("page_idx"));
                      } catch (Exception e) {
                        DocumentReaderCore.getInstance().logger.error(e);
                      }
                    }

                    if (jDocBarcodeObj != null) {
                        try {
                            barCodes = new BarcodeResults();
                            barCodes.items = new ArrayList<>();

                            ArrayList<BarcodeField> barcodeFields = new ArrayList<>();
                            // getJSONArray throws when pArrayFields is missing or not an array.
                            // The catch then sets barCodes to null, and this container contributes
                            // nothing.
                            JSONArray jFields = jDocBarcodeObj.getJSONArray("pArrayFields");
                            for (int j = 0; j < jFields.length(); j++) {
                                JSONObject jField = jFields.getJSONObject(j);
                                if (jField != null) {
                                    // After the stamp above, the container's page_idx is pushed
                                    // down to every field and overwrites any page_idx the field
                                    // already had.
                                    if (jDocBarcodeObj.has("page_idx")) {
                                        jField.put("page_idx", jDocBarcodeObj.optInt("page_idx"));
                                    }
                                    barcodeFields.add(BarcodeField.fromJson(jField));
                                }
                            }
                            barCodes.items = barcodeFields;
                        } catch (Exception e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                            barCodes = null;
                        }
                    }

                    // The first barcode container fills barcodeResults even when it parsed to
                    // null. Later containers then append their items, and a later non-null result
                    // also fills the slot if it is still empty.
                    if (coreResults.barcodeResults == null) {
                        coreResults.barcodeResults = barCodes;
                    } else if (barCodes != null) {
                        coreResults.barcodeResults.items.addAll(barCodes.items);
                    }
                    break;
                }
                case 101: {
                    JSONObject jDocBinaryInfo = containerItem.optJSONObject("TDocBinaryInfo");
                    if (jDocBinaryInfo == null)
                        break;

                    JSONArray jRfidRawData = jDocBinaryInfo.optJSONArray("RFID_RAW_DATA");
                    if (jRfidRawData == null)
                        break;

                    // The raw list below replaces rfidData.fields whole instead of appending to
                    // it, so if two type 101 containers appear, only the last one's raw data is
                    // kept.
                    if (coreResults.rfidData == null) {
                        coreResults.rfidData = new RfidData();
                    }

                    ArrayList<RfidRawData> rawDataList = new ArrayList<>();
                    for (int j = 0; j < jRfidRawData.length(); j++) {
                        JSONObject jRawData = jRfidRawData.optJSONObject(j);
                        if (jRawData != null) {
                            RfidRawData rawData = new RfidRawData();
                            // Data falls back to "" instead of null, and FieldType falls back to
                            // 0.
                            rawData.data = jRawData.optString("Data", "");
                            rawData.fieldType = jRawData.optInt("FieldType");
                            rawDataList.add(rawData);
                        }
                    }
                    coreResults.rfidData.fields = rawDataList;
                    break;
                }
                case 104: {
                    JSONObject jDocBinaryInfo = containerItem.optJSONObject("TDocBinaryInfo");
                    if (jDocBinaryInfo == null)
                        break;

                    JSONObject jRfidDataObject = jDocBinaryInfo.optJSONObject("RFID_BINARY_DATA");
                    if (jRfidDataObject == null)
                        break;

                    // When RFID_Session_Data is present, the dftVDS_NC branch is skipped even if
                    // that key exists too, so only one of the two is read per container.
                    if (jRfidDataObject.has("RFID_Session_Data")) {
                        RfidData rfidData = null;

                        if (jRfidDataObject.has("RFID_Session_Data")) {
                            JSONObject jRfidData = jRfidDataObject.optJSONObject("RFID_Session_Data");

                            if (jRfidData != null) {
                                try {
                                    // The status object and the directory array sit beside the
                                    // session data, so they are copied into it so that
                                    // RfidData.fromJson gets everything in a single object.
                                    jRfidData.put("RFID_Session_Data_Status", jRfidDataObject.optJSONObject("RFID_Session_Data_Status"));
                                    jRfidData.put("RFID_ePassp_Directory", jRfidDataObject.optJSONArray("RFID_ePassp_Directory"));
                                    rfidData = RfidData.fromJson(jRfidData);
                                } catch (Exception e) {
                                    DocumentReaderCore.getInstance().logger.error(e);
                                }
                            }
                        }

                        // Raw fields collected from a type 101 container earlier in the list are
                        // carried over to the new session object. A type 101 container that comes
                        // after this one replaces fields again on whatever object is current.
                        if (coreResults.rfidData != null && rfidData != null) {
                            rfidData.fields = coreResults.rfidData.fields;
                        }

                        // Always overwrites rfidData. If the session data was not an object or
                        // failed to parse, this sets it to null and drops any raw fields gathered
                        // before.
                        coreResults.rfidData = rfidData;
                    } else if (jRfidDataObject.has("dftVDS_NC")) {
                        JSONObject jVDS_NCObj = jRfidDataObject.optJSONObject("dftVDS_NC");

                        VdsNcData vdsNcData = null;

                        // When dftVDS_NC is not an object, vdsNc is set to null below, replacing
                        // any value from an earlier container.
                        if (jVDS_NCObj != null) {
                            vdsNcData = new VdsNcData();
                            vdsNcData.certificateChain = new ArrayList<>();

                            vdsNcData.type = jVDS_NCObj.optString("Type");
                            vdsNcData.version = jVDS_NCObj.optInt("Version");
                            vdsNcData.issuingCountry = jVDS_NCObj.optString("IssuingCountry");
                            vdsNcData.message = jVDS_NCObj.optJSONObject("Message");
                            vdsNcData.signatureAlg = jVDS_NCObj.optString("SignatureAlg");
                            vdsNcData.signature = BinaryBlock.fromJson(jVDS_NCObj.optJSONObject("Signature"));
                            vdsNcData.certificate = BinaryBlock.fromJson(jVDS_NCObj.optJSONObject("Certificate"));

                            JSONArray jNotifications = jVDS_NCObj.optJSONArray("Notifications");
                            long[] notifications = null;

                            // notifications stays null for a missing or empty array instead of
                            // being an empty long[].
                            if (jNotifications != null && jNotifications.length() > 0) {
                                notifications = new long[jNotifications.length()];

                                for (int j = 0; j < jNotifications.length(); j++) {
                                    notifications[j] = jNotifications.optLong(j);
                                }
                            }

                            vdsNcData.notifications = notifications;

                            JSONArray jCertificates = jVDS_NCObj.optJSONArray("CertificateChain");

                            if (jCertificates != null && jCertificates.length() > 0) {
                                for (int j = 0; j < jCertificates.length(); j++) {
                                    // Certificates that RfidCertificate.fromJson rejects with null
                                    // are left out, so the chain can be shorter than the JSON
                                    // array.
                                    RfidCertificate certificate = RfidCertificate.fromJson(jCertificates.optJSONObject(j));
                                    if (certificate != null) {
                                        vdsNcData.certificateChain.add(certificate);
                                    }
                                }
                            }
                        }

                        coreResults.vdsNc = vdsNcData;
                    }
                    break;
                }
                case 109: {
                    // optString gives "" when ByteArray is missing, and each type 109 container
                    // replaces the previous value.
                    coreResults.byteArray = containerItem.optString("ByteArray");
                    break;
                }
                // status is replaced by each type 33 container, so the last one in the list wins.
                // The authenticity rebuild after the loop reads status.details from it.
                case 33: {
                    // A missing Status passes null to ResultsStatus.fromJson.
                    JSONObject jsonStatus = containerItem.optJSONObject("Status");
                    if (jsonStatus == null)
                        coreResults.status = ResultsStatus.fromJson(null);
                    else
                        coreResults.status = ResultsStatus.fromJson(jsonStatus);
                    break;
                }
                case 36: {
                    // textResults is assigned for every type 36 container, so the last one wins. A
                    // container without a Text object sets textResults back to null.
                    TextResults textSources = null;
                    if (containerItem.has("Text")) {
                        JSONObject jText = containerItem.optJSONObject("Text");

                        if (jText != null) {
                            textSources = new TextResults();

                            // overall status
                            textSources.status = jText.optInt("status", 2);

                            // Both text-level statuses fall back to 2 when absent. The field-level
                            // status below falls back to 0 instead.
                            textSources.comparisonStatus = jText.optInt("comparisonStatus", 2);
                            textSources.validityStatus = jText.optInt("validityStatus", 2);

                            // Each source object becomes a SourceInfo, and non-object entries are
                            // skipped.
                            JSONArray jSourceList = jText.optJSONArray("availableSourceList");
                            if (jSourceList != null) {
                                for (int j = 0; j < jSourceList.length(); j++) {
                                    JSONObject jSource = jSourceList.optJSONObject(j);

                                    if (jSource != null) {
                                        SourceInfo source = new SourceInfo();

                                        source.containerType = jSource.optInt("containerType");
                                        source.source = jSource.optString("source");
                                        source.validityStatus = jSource.optInt("validityStatus");

                                        textSources.sourceList.add(source);
                                    }
                                }
                            }

                            // The same array is read a second time to build a lookup from source
                            // name to containerType, which is used to resolve the comparison and
                            // validity entries. For example, [{"source":"A","containerType":3}]
                            // maps "A" to 3, and if a name repeats, the later entry wins.
                            JSONArray availableSourceList = jText.optJSONArray("availableSourceList");

                            java.util.HashMap<String, Integer> sources = new java.util.HashMap<>();
                            if (availableSourceList != null) {
                                for (int j = 0; j < availableSourceList.length(); j++) {
                                    JSONObject source = availableSourceList.optJSONObject(j);
                                    sources.put(source.optString("source"), source.optInt("containerType"));
                                }
                            }

                            // converting container types

                            JSONArray jFieldList = jText.optJSONArray("fieldList");
                            if (jFieldList != null) {
                                for (int j = 0; j < jFieldList.length(); j++) {
                                    JSONObject jField = jFieldList.optJSONObject(j);

                                    TextField textField = null;

                                    if (jField != null) {
                                        textField = new TextField();
                                        textField.fieldType = jField.optInt("fieldType");
                                        textField.lcid = jField.optInt("lcid", 0);

                                        textField.status = jField.optInt("status", 0);
                                        textField.comparisonStatus = jField.optInt("comparisonStatus", 2);
                                        textField.validityStatus = jField.optInt("validityStatus", 2);

                                        // optString gives "" for a missing value, so value is
                                        // never null here.
                                        String fieldValue = jField.optString("value");
                                        textField.value = fieldValue;

                                        JSONArray jComparisonList = jField.optJSONArray("comparisonList");
                                        if (jComparisonList != null) {
                                            for (int k = 0; k < jComparisonList.length(); k++) {
                                                JSONObject jComparisonInfo = jComparisonList.optJSONObject(k);
                                                if (jComparisonInfo == null)
                                                    continue;
                                                ComparisonItem comparisonItem = new ComparisonItem();

                                                String sourceRight = jComparisonInfo.optString("sourceRight");
                                                String sourceLeft = jComparisonInfo.optString("sourceLeft");

                                                comparisonItem.status = jComparisonInfo.optInt("status");

                                                // A source name that is not in the lookup leaves
                                                // rightType or leftType at whatever value
                                                // ComparisonItem starts with.
                                                Integer rightType = sources.get(sourceRight);
                                                Integer leftType = sources.get(sourceLeft);

                                                if (rightType != null) {
                                                    comparisonItem.rightType = rightType;
                                                }

                                                if (leftType != null) {
                                                    comparisonItem.leftType = leftType;
                                                }

                                                textField.comparisonList.add(comparisonItem);
                                            }
                                        }

                                        JSONArray jValidityList = jField.optJSONArray("validityList");
                                        if (jValidityList != null) {
                                            for (int k = 0; k < jValidityList.length(); k++) {
                                                JSONObject jValidityInfo = jValidityList.optJSONObject(k);
                                                if (jValidityInfo == null)
                                                    continue;
                                                ValidityItem validityItem = new ValidityItem();

                                                String source = jValidityInfo.optString("source");
                                                validityItem.status = jValidityInfo.optInt("status");

                                                // Same lookup rule: an unknown source keeps
                                                // sourceType at its initial value.
                                                Integer sourceType = sources.get(source);
                                                if (sourceType != null) {
                                                    validityItem.sourceType = sourceType;
                                                }

                                                textField.validityList.add(validityItem);
                                            }
                                        }

                                        JSONArray jValueList = jField.optJSONArray("valueList");
                                        if (jValueList != null) {
                                            for (int k = 0; k < jValueList.length(); k++) {
                                                JSONObject jValueInfo = jValueList.optJSONObject(k);
                                                if (jValueInfo == null)
                                                    continue;

                                                ValueItem valueItem = new ValueItem(0);

                                                valueItem.originalValue = jValueInfo.optString("originalValue");
                                                valueItem.containerType = jValueInfo.optInt("containerType");
                                                // Every "^" becomes a line break, so "MAIN^ST" is
                                                // stored as "MAIN\nST". originalValue above keeps
                                                // the text unchanged.
                                                valueItem.value = jValueInfo.optString("value").replace("^", "\n");
                                                valueItem.pageIndex = jValueInfo.optInt("pageIndex");
                                                valueItem.probability = jValueInfo.optInt("probability");

                                                JSONObject jRfidOrigin = jValueInfo.optJSONObject("rfidOrigin");
                                                RfidOrigin rfidOrigin;
                                                // rfidOrigin is set to null when the value has no
                                                // rfidOrigin object, and its four fields default to
                                                // 0 when present but missing.
                                                if (jRfidOrigin == null) {
                                                    rfidOrigin = null;
                                                } else {
                                                    rfidOrigin = new RfidOrigin();
                                                    rfidOrigin.dg = jRfidOrigin.optInt("dg");
                                                    rfidOrigin.dgTag = jRfidOrigin.optInt("dgTag");
                                                    rfidOrigin.entryView = jRfidOrigin.optInt("entryView");
                                                    rfidOrigin.tagEntry = jRfidOrigin.optInt("tagEntry");
                                                }
                                                valueItem.rfidOrigin = rfidOrigin;

                                                // Receives null when fieldRect is missing or not an
                                                // object, and what it returns then is decided by
                                                // RectUtils.fromJson.
                                                valueItem.fieldRect = RectUtils.fromJson(jValueInfo.optJSONObject("fieldRect"));

                                                JSONArray originalSymbols = jValueInfo.optJSONArray("originalSymbols");
                                                if (originalSymbols != null) {
                                                    // Symbols that are not objects are skipped, so
                                                    // originalSymbols can be shorter than the JSON
                                                    // array.
                                                    for (int l = 0; l < originalSymbols.length(); l++) {
                                                        JSONObject jSymbolItem = originalSymbols.optJSONObject(l);
                                                        if (jSymbolItem == null)
                                                            continue;

                                                        SymbolItem symbol = new SymbolItem();

                                                        symbol.code = jSymbolItem.optInt("code");
                                                        symbol.probability = jSymbolItem.optInt("probability");

                                                        symbol.rect = RectUtils.fromJson(jSymbolItem.optJSONObject("rect"));

                                                        valueItem.originalSymbols.add(symbol);
                                                    }
                                                }

                                                textField.valueList.add(valueItem);
                                            }
                                        }
                                    }

                                    if (textField != null)
                                        textSources.fieldList.add(textField);
                                }
                            }
                        }
                    }

                    coreResults.textResults = textSources;
                    break;
                }
                case 37: {

                    ArrayList<ImageValue> imageFieldList = null;


                    // A type 37 container without an Images object leaves imageFieldList null, so
                    // imageList is left untouched.
                    if (containerItem.has("Images")) {
                        JSONObject jImages = containerItem.optJSONObject("Images");

                        if (jImages != null) {
                            JSONArray fieldListJsonObj = jImages.optJSONArray("fieldList");

                            if (fieldListJsonObj != null) {
                                // First pass: each image field object gets the container's
                                // page_idx if it has none. This mutates the same objects that the
                                // second pass reads through fieldList.
                                for (int j = 0; j < fieldListJsonObj.length(); j++) {

                                    JSONObject JObject = fieldListJsonObj.optJSONObject(j);

                                    if (JObject != null) {
                                        try {
                                            if (!JObject.has("page_idx")) {
                                                JObject.put("page_idx", containerItem.optInt("page_idx"));
                                            }
                                        } catch (JSONException e) {
                                            DocumentReaderCore.getInstance().logger.warn(e);
                                        }
                                    }
                                }
                            }

                            // The list is created whenever Images is an object. An Images object
                            // with no fields still creates an empty imageList below.
                            imageFieldList = new ArrayList<>();
                            JSONArray fieldList = jImages.optJSONArray("fieldList");
                            if (fieldList != null) {
                                for (int j = 0; j < fieldList.length(); j++) {
                                    JSONObject jField = fieldList.optJSONObject(j);
                                    if (jField != null) {
                                        JSONArray valueList = jField.optJSONArray("valueList");
                                        if (valueList != null) {
                                            for (int k = 0; k < valueList.length(); k++) {
                                                JSONObject jImageValue = valueList.optJSONObject(k);
                                                if (jImageValue != null) {
                                                    try {
                                                        // Each value inherits its parent field's fieldType
                                                        // only when it lacks one, so that
                                                        // ImageValue.fromJson sees it on the value itself.
                                                        if (!jImageValue.has("fieldType"))
                                                            jImageValue.put("fieldType", jField.optInt("fieldType"));
                                                    } catch (JSONException e) {
                                                        DocumentReaderCore.getInstance().logger.warn(e);
                                                    }
                                                    ImageValue imageValue = ImageValue.fromJson(jImageValue);

                                                    if (imageValue != null) {
                                                        imageFieldList.add(imageValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Unlike textResults, images from every type 37 container are appended to one
                    // shared imageList.
                    if (imageFieldList != null) {
                        if (coreResults.imageList == null) {
                            ImageList imageList = new ImageList();
                            imageList.items = new ArrayList<>();

                            coreResults.imageList = imageList;
                        }

                        coreResults.imageList.items.addAll(imageFieldList);
                    }
                    break;
                }
            }
        }

        // Runs after all containers, so it orders the field list of whichever text container was
        // kept, using PositionComparator(2).
        if (coreResults.textResults != null) {
            Collections.sort(coreResults.textResults.fieldList, new PositionComparator(2));
        }

        // Rebuilds the authenticity check from a JSON object that carries only the security value
        // from status.details, then moves the items merged in the loop onto the new object. If
        // fromJson returns null, the object built in the loop is kept as it is.
        if (coreResults.authenticityCheck != null) {
            JSONObject jResultInfo = new JSONObject();

            try {
                // If put throws JSONException, security is left out of jResultInfo and the rebuild
                // goes ahead without it.
                jResultInfo.put("security", coreResults.status.details.security);
            } catch (JSONException e) {
                // security stays unset
            }

            AuthenticityCheck authenticityChecks = AuthenticityCheck.fromJson(jResultInfo);

            if (authenticityChecks != null) {
                authenticityChecks.items = coreResults.authenticityCheck.items;
                coreResults.authenticityCheck = authenticityChecks;
            }
        }

        // The logged duration covers only this method's parsing, measured from currentTime.
        DocumentReaderCore.getInstance().logger.log("Finished parsing raw results in " + (System.currentTimeMillis() - currentTime) + " ms");

        return coreResults;
    }
}
