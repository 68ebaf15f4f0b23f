/*
 * Holds the document-processing options and turns them into the JSON string that the reader core
 * consumes. The constructor derives defaults from the locale. toJson copies each option under its
 * key and nests the image-quality, position, backend, RFID and authentication sub-objects. It then
 * rewrites a few keys at the end: timeouts become milliseconds, captureButtonScenario is dropped,
 * and manualCrop and multipageProcessing are recomputed from shared DocumentReaderCore state.
 * needsManualCrop reads the scenario from the core's processParams through a ScenarioFinder
 * lookup, so its answer depends on that shared state as well as on this object's fields.
 */
package app.params;

import model.PositionInfo;
import model.Scenario;

import com.ralnevio.documentreader.api.DocumentReaderCore;
import com.ralnevio.documentreader.api.params.FaceApiParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import support.JsonHelper;

import app.lookup.ScenarioFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.backend.BackendParams;

import kotlin.Pair;

import app.document.DocumentType;
import app.enums.LogLevel;
import app.liveness.LivenessParams;
import app.quality.ImageQualityParams;

public final class ScanParams {

    public DocumentType[] documentTypeList;
    /**
     * toJson reads only its value array, which it sends as the RFID ignore-notification codes.
     */
    public RfidParams rfidParams;
    /**
     * Held in seconds; toJson writes it only when it is non-null and not negative, and the value
     * finally sent is in milliseconds. The other timeout fields follow the same rule.
     */
    public Double timeout;
    public Double timeoutFromFirstDetect;
    public Double timeoutFromFirstDocType;
    /**
     * Int arrays such as this one go to JsonHelper.putIntArray with no null check here;
     * documentGroupFilter is the only guarded array.
     */
    public int[] resultTypeOutput;
    public int[] documentIdList;
    public int[] lcidFilter;
    public int[] lcidIgnoreFilter;
    public int[] fieldTypesFilter;
    public int[] documentGroupFilter;
    /**
     * When set, the backend sub-object is sent and needsManualCrop returns false.
     */
    public BackendParams backendProcessing;
    /**
     * When set, it is serialized under docPosition and also suppresses the manualCrop flag in
     * toJson.
     */
    public PositionInfo docPosition;
    public LogLevel logLevel;
    /**
     * Written under customParams as given.
     */
    public JSONObject customParams;
    public AuthParams authParams;
    public Double timeoutLiveness;
    public String[] mrzFormatsFilter;
    public FaceApiParams faceApiParams;
    /**
     * perspectiveAngle and minDPI are sent only when non-null and at least 0, so a value such as
     * -1 leaves the key out.
     */
    public Integer perspectiveAngle;
    public Integer minDPI;
    public Integer imageOutputMaxWidth;
    public Integer imageOutputMaxHeight;
    public Integer imageDpiOutMax;
    public Integer convertCase;
    public Boolean returnPackageForReprocess;
    public Boolean returnCroppedBarcode;
    public Boolean splitNames;
    public Integer shiftExpiryDate;
    public Integer minimalHolderAge;
    public Integer forceDocID;
    /**
     * Final and always created in the constructor, so toJson reads it with no null check; it is
     * serialized as the nested imageQa object.
     */
    public final ImageQualityParams imageQaParams;
    public Integer forceDocFormat;
    /**
     * Unlike most Boolean options, this one is written only when non-null.
     */
    public Boolean checkHologram;
    public Boolean generateDoublePageSpreadImage;
    /**
     * When true, needsManualCrop returns false.
     */
    public Boolean doublePageSpread;
    public Boolean manualTorchMode;
    public Boolean useFaceApi;
    public Integer processAuth;
    public Boolean debugSaveRFIDSession;
    public Boolean checkRequiredTextFields;
    public Boolean depersonalizeLog;
    public Boolean multipageProcessing;
    public Boolean disablePerforationOCR;
    public Boolean strictImageQuality;
    /**
     * The copy toJson makes of this field is removed again near the end, so the manualCrop value
     * sent depends on needsManualCrop rather than directly on this field.
     */
    public Boolean manualCrop;
    public Boolean generateNumericCodes;
    public Boolean generateDTCVC;
    public Boolean strictBarcodeDigitalSignatureCheck;
    public Boolean updateOCRValidityByGlare;
    public Boolean integralImage;
    public Boolean uvTorchPresent;
    public Boolean disableFocusingCheck;
    public Boolean debugSaveCroppedImages;
    public Boolean multiDocOnImage;
    public Boolean noGraphics;
    public Boolean matchTextFieldMask;
    public Boolean returnUncroppedImage;
    public Boolean alreadyCropped;
    public Boolean parseBarcodes;
    public Boolean checkAuth;
    public Boolean doDetectCan;
    public Boolean forceReadMrzBeforeLocate;
    public Integer barcodeParserType;
    public String dateFormat;
    public Boolean logEnabled;
    public Boolean debugMode;
    public Integer mrzDetectMode;
    public Double documentAreaMin;
    public Integer measureSystem;
    public Boolean selectLongestNames;
    public Boolean debugSaveLogs;
    public Boolean debugSaveImages;
    public String captureButtonScenario;
    public String sessionLogFolder;
    public String[] doBarcodes;
    public Boolean strictDLCategoryExpiry;

    public Boolean doFlipYAxis = null;
    public Boolean respectImageQuality;
    /**
     * Defaults to the empty string, and getScenario also maps null to "".
     */
    public String scenario = "";

    public ScanParams() {
        // The locale is read once here, so later changes to the default locale do not update these
        // fields.
        String country = Locale.getDefault().getCountry();
        // Only the country codes US, LR and MM give 1; every other country, including an empty
        // one, gives 0.
        this.measureSystem = ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) ? 1 : 0;
        // Each instance gets its own ImageQualityParams, and the field must be assigned here
        // because it is final.
        this.imageQaParams = new ImageQualityParams();
        // Uses the SHORT date style (3) of the default locale and upper-cases its localized
        // pattern, so a pattern like M/d/yy becomes M/D/YY; the cast relies on the platform
        // returning a SimpleDateFormat.
        this.dateFormat = ((SimpleDateFormat) DateFormat.getDateInstance(3, Locale.getDefault())).toLocalizedPattern().toUpperCase();
    }

    /**
     * Builds a fresh JSONObject on each call and returns its string form; it reads the fields and
     * never modifies them.
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "scenario", this.scenario);
        JsonHelper.put(json, "uvTorchPresent", this.uvTorchPresent);
        JsonHelper.put(json, "log", this.logEnabled);
        JsonHelper.put(json, "debugSaveImages", this.debugSaveImages);
        JsonHelper.put(json, "debugSaveLogs", this.debugSaveLogs);
        JsonHelper.put(json, "dateFormat", this.dateFormat);
        JsonHelper.put(json, "debugSaveCroppedImages", this.debugSaveCroppedImages);
        JsonHelper.put(json, "sessionLogFolder", this.sessionLogFolder);
        JsonHelper.putIntArray(json, "documentIdList", this.documentIdList);
        JsonHelper.putStringArray(json, "doBarcodes", this.doBarcodes);
        JsonHelper.putIntArray(json, "fieldTypesFilter", this.fieldTypesFilter);
        JsonHelper.put(json, "disableFocusingCheck", this.disableFocusingCheck);
        JsonHelper.put(json, "captureButtonScenario", this.captureButtonScenario);
        JsonHelper.put(json, "returnUncroppedImage", this.returnUncroppedImage);
        JsonHelper.put(json, "returnCroppedBarcode", this.returnCroppedBarcode);
        JsonHelper.put(json, "customParams", this.customParams);
        JsonHelper.put(json, "debugSaveRFIDSession", this.debugSaveRFIDSession);
        JsonHelper.put(json, "doublePageSpread", this.doublePageSpread);
        JsonHelper.put(json, "barcodeParserType", this.barcodeParserType);
        JsonHelper.put(json, "manualCrop", this.manualCrop);
        JsonHelper.put(json, "multipageProcessing", this.multipageProcessing);
        JsonHelper.put(json, "integralImage", this.integralImage);
        if (this.checkHologram != null) {
            JsonHelper.put(json, "checkHologram", this.checkHologram);
        }
        JsonHelper.put(json, "checkRequiredTextFields", this.checkRequiredTextFields);
        JsonHelper.put(json, "depersonalizeLog", this.depersonalizeLog);
        if (this.minDPI != null && this.minDPI >= 0) {
            JsonHelper.put(json, "minDPI", this.minDPI);
        }
        if (this.perspectiveAngle != null && this.perspectiveAngle >= 0) {
            JsonHelper.put(json, "perspectiveAngle", this.perspectiveAngle);
        }
        // This value in seconds is overwritten with milliseconds further down; the guard keeps
        // null and negative timeouts out entirely.
        if (this.timeout != null && this.timeout >= 0) {
            JsonHelper.put(json, "timeout", this.timeout);
        }
        if (this.timeoutFromFirstDetect != null && this.timeoutFromFirstDetect >= 0) {
            JsonHelper.put(json, "timeoutFromFirstDetect", this.timeoutFromFirstDetect);
        }
        if (this.timeoutFromFirstDocType != null && this.timeoutFromFirstDocType >= 0) {
            JsonHelper.put(json, "timeoutFromFirstDocType", this.timeoutFromFirstDocType);
        }
        if (this.timeoutLiveness != null && this.timeoutLiveness >= 0) {
            JsonHelper.put(json, "timeoutLiveness", this.timeoutLiveness);
        }
        JsonHelper.putIntArray(json, "resultTypeOutput", this.resultTypeOutput);
        JsonHelper.put(json, "generateDoublePageSpreadImage", this.generateDoublePageSpreadImage);
        JsonHelper.put(json, "imageDpiOutMax", this.imageDpiOutMax);
        JsonHelper.put(json, "imageOutputMaxHeight", this.imageOutputMaxHeight);
        JsonHelper.put(json, "imageOutputMaxWidth", this.imageOutputMaxWidth);
        JsonHelper.put(json, "alreadyCropped", this.alreadyCropped);
        JsonHelper.put(json, "forceDocID", this.forceDocID);
        JsonHelper.put(json, "matchTextFieldMask", this.matchTextFieldMask);
        JsonHelper.put(json, "updateOCRValidityByGlare", this.updateOCRValidityByGlare);
        // Serializes the image-quality settings into a separate imageQa object; getClass()
        // dereferences the reference and would throw if it were null.
        ImageQualityParams imageLoader = this.imageQaParams;
        imageLoader.getClass();
        JSONObject imageQa = new JSONObject();
        JsonHelper.put(imageQa, "dpiThreshold", (Integer) imageLoader.dpiThreshold);
        JsonHelper.put(imageQa, "angleThreshold", (Integer) imageLoader.angleThreshold);
        JsonHelper.put(imageQa, "focusCheck", (Boolean) imageLoader.focusCheck);
        JsonHelper.put(imageQa, "glaresCheck", (Boolean) imageLoader.glaresCheck);
        JsonHelper.put(imageQa, "colornessCheck", (Boolean) imageLoader.colornessCheck);
        JsonHelper.put(imageQa, "moireCheck", (Boolean) imageLoader.moireCheck);
        JsonHelper.put(imageQa, "documentPositionIndent", (Integer) imageLoader.documentPositionIndent);
        JsonHelper.put(imageQa, "brightnessThreshold", (Double) imageLoader.brightnessThreshold);
        JsonHelper.put(imageQa, "occlusionCheck", (Boolean) imageLoader.occlusionCheck);
        // Starts empty so that expectedPass is always written, as an empty array when the source
        // codes are null.
        String[] expectedPass = new String[0];
        int[] checks = (int[]) imageLoader.expectedPass;
        if (checks != null) {
            ArrayList names = new ArrayList();
            // Codes are visited in array order and duplicates are kept, so [1, 1] yields two
            // focusCheck entries.
            for (int check : checks) {
                String name = null;
                // Maps each numeric check code to its key name; codes outside 0 to 10 get no name
                // and are dropped, so [1, 4, 42] yields ["focusCheck", "IQC_Perspective"].
                switch (check) {
                    case 0:
                        name = "glaresCheck";
                        break;
                    case 1:
                        name = "focusCheck";
                        break;
                    case 2:
                        name = "dpiThreshold";
                        break;
                    case 3:
                        name = "colornessCheck";
                        break;
                    case 4:
                        name = "IQC_Perspective";
                        break;
                    case 5:
                        name = "documentPosition";
                        break;
                    case 6:
                        name = "moireCheck";
                        break;
                    case 7:
                        name = "IQC_Portrait";
                        break;
                    case 8:
                        name = "IQC_Handwritten";
                        break;
                    case 9:
                        name = "brightnessCheck";
                        break;
                    case 10:
                        name = "occlusionCheck";
                        break;
                }
                if (name != null) {
                    names.add(name);
                }
            }
            expectedPass = (String[]) names.toArray(new String[0]);
        }
        JsonHelper.putStringArray(imageQa, "expectedPass", expectedPass);
        // The Pair's first element is sent as imgMarginPart and its second as maxGlaringPart; with
        // no pair the glaresCheckParams key is left out.
        Pair dispatcher = (Pair) imageLoader.glaresCheckParams;
        if (dispatcher != null) {
            JSONObject glaresCheckParams = new JSONObject();
            JsonHelper.put(glaresCheckParams, "imgMarginPart", (Double) dispatcher.getFirst());
            JsonHelper.put(glaresCheckParams, "maxGlaringPart", (Double) dispatcher.getSecond());
            JsonHelper.put(imageQa, "glaresCheckParams", glaresCheckParams);
        }
        JsonHelper.put(json, "imageQa", imageQa);
        JsonHelper.put(json, "forceDocFormat", this.forceDocFormat);
        JsonHelper.put(json, "noGraphics", this.noGraphics);
        JsonHelper.put(json, "documentAreaMin", this.documentAreaMin);
        JsonHelper.put(json, "multiDocOnImage", this.multiDocOnImage);
        JsonHelper.put(json, "shiftExpiryDate", this.shiftExpiryDate);
        JsonHelper.put(json, "minimalHolderAge", this.minimalHolderAge);
        JsonHelper.putStringArray(json, "mrzFormatsFilter", this.mrzFormatsFilter);
        JsonHelper.put(json, "forceReadMrzBeforeLocate", this.forceReadMrzBeforeLocate);
        JsonHelper.put(json, "parseBarcodes", this.parseBarcodes);
        JsonHelper.put(json, "returnPackageForReprocess", this.returnPackageForReprocess);
        JsonHelper.put(json, "doDetectCan", this.doDetectCan);
        JsonHelper.put(json, "measureSystem", this.measureSystem);
        // Position keys use the capitalised names shown, and each corner point is added only when
        // present, serialized by its own toJson.
        PositionInfo positionInfo = this.docPosition;
        if (positionInfo != null) {
            JSONObject position = new JSONObject();
            JsonHelper.put(position, "docFormat", positionInfo.docFormat);
            JsonHelper.put(position, "Width", positionInfo.width);
            JsonHelper.put(position, "Height", positionInfo.height);
            JsonHelper.put(position, "Angle", positionInfo.angle);
            JsonHelper.put(position, "Inverse", positionInfo.inverse);
            JsonHelper.put(position, "PerspectiveTr", positionInfo.perspectiveTr);
            JsonHelper.put(position, "ObjArea", positionInfo.area);
            JsonHelper.put(position, "ObjIntAngleDev", positionInfo.objIntAngleDev);
            JsonHelper.put(position, "ResultStatus", positionInfo.resultStatus);
            JsonHelper.put(position, "page_idx", positionInfo.pageIndex);
            JsonHelper.put(position, "Dpi", positionInfo.dpi);
            if (positionInfo.center != null) {
                JsonHelper.put(position, "Center", positionInfo.center.toJson());
            }
            if (positionInfo.leftTop != null) {
                JsonHelper.put(position, "LeftTop", positionInfo.leftTop.toJson());
            }
            if (positionInfo.leftBottom != null) {
                JsonHelper.put(position, "LeftBottom", positionInfo.leftBottom.toJson());
            }
            if (positionInfo.rightTop != null) {
                JsonHelper.put(position, "RightTop", positionInfo.rightTop.toJson());
            }
            if (positionInfo.rightBottom != null) {
                JsonHelper.put(position, "RightBottom", positionInfo.rightBottom.toJson());
            }
            JsonHelper.put(json, "docPosition", position);
        }
        JsonHelper.put(json, "disablePerforationOCR", this.disablePerforationOCR);
        JsonHelper.put(json, "respectImageQuality", this.respectImageQuality);
        JsonHelper.put(json, "strictImageQuality", this.strictImageQuality);
        // The guard means a null filter leaves the key out.
        if (this.documentGroupFilter != null) {
            JsonHelper.putIntArray(json, "documentGroupFilter", this.documentGroupFilter);
        }
        JsonHelper.put(json, "splitNames", this.splitNames);
        JsonHelper.put(json, "processAuth", this.processAuth);
        JsonHelper.put(json, "useFaceApi", this.useFaceApi);
        // faceApi is added only when faceApiParams is set, using that object's own toJsonObject.
        if (this.faceApiParams != null) {
            JsonHelper.put(json, "faceApi", this.faceApiParams.toJsonObject());
        }
        if (this.backendProcessing != null) {
            JSONObject backend = new JSONObject();
            // serviceURL is written for every backend object, but timeoutConnection only when it
            // is non-negative, and at this point it is still in seconds.
            JsonHelper.put(backend, "serviceURL", (String) this.backendProcessing.serviceUrl);
            if (this.backendProcessing.timeoutConnection != null && ((Double) this.backendProcessing.timeoutConnection).doubleValue() >= 0) {
                JsonHelper.put(backend, "timeoutConnection", (Double) this.backendProcessing.timeoutConnection);
            }
            JSONObject headers = null;
            // A null or empty header map gives a null headers value. Entries with a null key are
            // skipped, and when one put fails it is logged and the loop moves on to the next
            // entry.
            if (!(this.backendProcessing.httpHeaders == null || ((HashMap) this.backendProcessing.httpHeaders).size() == 0)) {
                headers = new JSONObject();
                Iterator it = ((HashMap) this.backendProcessing.httpHeaders).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    if (key != null) {
                        try {
                            headers.put(key, entry.getValue());
                        } catch (JSONException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                    }
                }
            }
            JsonHelper.put(backend, "httpHeaders", headers);
            JsonHelper.put(backend, "rfidServerSideChipVerification", (Boolean) this.backendProcessing.rfidServerSideChipVerification);
            JsonHelper.put(json, "backendProcessing", backend);
        }
        JsonHelper.put(json, "convertCase", this.convertCase);
        if (this.rfidParams != null) {
            JSONObject rfid = new JSONObject();
            JSONArray ignoreCodes = new JSONArray();
            // paIgnoreNotificationCodes is sent whenever rfidParams is set, as an empty array when
            // value is null or empty; for example, [3, 7] is copied as [3, 7].
            int[] codes = (int[]) this.rfidParams.value;
            if (!(codes == null || codes.length == 0)) {
                for (int code : codes) {
                    ignoreCodes.put(code);
                }
            }
            JsonHelper.put(rfid, "paIgnoreNotificationCodes", ignoreCodes);
            JsonHelper.put(json, "rfid", rfid);
        }
        JsonHelper.put(json, "doFlipYAxis", this.doFlipYAxis);
        JsonHelper.putIntArray(json, "lcidIgnoreFilter", this.lcidIgnoreFilter);
        JsonHelper.putIntArray(json, "lcidFilter", this.lcidFilter);
        JsonHelper.put(json, "checkAuth", this.checkAuth);
        if (this.authParams != null) {
            JSONObject authParams = new JSONObject();
            // checkLiveness is copied first and may be set again by JsonHelper.setFlag below once
            // the liveness details are added.
            JsonHelper.put(authParams, "checkLiveness", this.authParams.checkLiveness);
            if (this.authParams.livenessParams != null) {
                // Liveness details are sent only when livenessParams exists and checkLiveness is
                // null or true; an explicit false skips them.
                if (this.authParams.checkLiveness == null || this.authParams.checkLiveness.booleanValue()) {
                    LivenessParams liveness = this.authParams.livenessParams;
                    liveness.getClass();
                    JSONObject livenessJson = new JSONObject();
                    JsonHelper.put(livenessJson, "checkOVI", (Boolean) liveness.checkOVI);
                    JsonHelper.put(livenessJson, "checkMLI", (Boolean) liveness.checkMLI);
                    JsonHelper.put(livenessJson, "checkHolo", (Boolean) liveness.checkHolo);
                    JsonHelper.put(livenessJson, "checkED", (Boolean) liveness.checkED);
                    JsonHelper.put(livenessJson, "checkBlackAndWhiteCopy", (Boolean) liveness.checkBlackAndWhiteCopy);
                    JsonHelper.put(livenessJson, "checkDynaprint", (Boolean) liveness.checkDynaprint);
                    // An object with no keys is replaced by null before it is stored.
                    if (livenessJson.length() <= 0) {
                        livenessJson = null;
                    }
                    JsonHelper.put(authParams, "livenessParams", livenessJson);
                    JsonHelper.setFlag("checkLiveness", authParams);
                }
            }
            JsonHelper.put(authParams, "checkUVLuminiscence", this.authParams.checkUVLuminiscence);
            JsonHelper.put(authParams, "checkIRB900", this.authParams.checkIRB900);
            JsonHelper.put(authParams, "checkImagePatterns", this.authParams.checkImagePatterns);
            JsonHelper.put(authParams, "checkFibers", this.authParams.checkFibers);
            JsonHelper.put(authParams, "checkExtMRZ", this.authParams.checkExtMRZ);
            JsonHelper.put(authParams, "checkExtOCR", this.authParams.checkExtOCR);
            JsonHelper.put(authParams, "checkAxial", this.authParams.checkAxial);
            JsonHelper.put(authParams, "checkBarcodeFormat", this.authParams.checkBarcodeFormat);
            JsonHelper.put(authParams, "checkIRVisibility", this.authParams.checkIRVisibility);
            JsonHelper.put(authParams, "checkIPI", this.authParams.checkIPI);
            JsonHelper.put(authParams, "checkPhotoEmbedding", this.authParams.checkPhotoEmbedding);
            JsonHelper.put(authParams, "checkPhotoComparison", this.authParams.checkPhotoComparison);
            JsonHelper.put(authParams, "checkLetterScreen++", this.authParams.checkLetterScreen);
            JsonHelper.put(authParams, "checkSecurityText", this.authParams.checkSecurityText);
            // The same rule covers the whole authParams object: if nothing ended up in it, null is
            // stored under authParams.
            if (authParams.length() <= 0) {
                authParams = null;
            }
            JsonHelper.put(json, "authParams", authParams);
        }
        JsonHelper.put(json, "logLevel", this.logLevel);
        JsonHelper.put(json, "mrzDetectMode", this.mrzDetectMode);
        JsonHelper.put(json, "generateNumericCodes", this.generateNumericCodes);
        JsonHelper.put(json, "generateDTCVC", this.generateDTCVC);
        JsonHelper.put(json, "strictBarcodeDigitalSignatureCheck", this.strictBarcodeDigitalSignatureCheck);
        JsonHelper.put(json, "selectLongestNames", this.selectLongestNames);
        JsonHelper.put(json, "strictDLCategoryExpiry", this.strictDLCategoryExpiry);
        // Dropping the key here means captureButtonScenario never reaches the result, even though
        // it was written above.
        if (json.has("captureButtonScenario")) {
            json.remove("captureButtonScenario");
        }
        // Timeouts are sent in milliseconds.
        if (this.timeout != null && this.timeout >= 0) {
            try {
                // The cast truncates toward zero, so 2.5 s gives 2500 and 0.0004 s gives 0; the
                // value in milliseconds replaces the one written earlier under the same key.
                json.put("timeout", (int) (this.timeout * 1000));
            } catch (JSONException e) {
                DocumentReaderCore.getInstance().logger.warn(e);
            }
        }
        // One try block covers both puts, so an exception on the first skips the second.
        try {
            if (this.timeoutFromFirstDetect != null && this.timeoutFromFirstDetect >= 0) {
                json.put("timeoutFromFirstDetect", (int) (this.timeoutFromFirstDetect * 1000));
            }
            if (this.timeoutFromFirstDocType != null && this.timeoutFromFirstDocType >= 0) {
                json.put("timeoutFromFirstDocType", (int) (this.timeoutFromFirstDocType * 1000));
            }
        } catch (JSONException e) {
            DocumentReaderCore.getInstance().logger.warn(e);
        }
        if (this.timeoutLiveness != null && this.timeoutLiveness >= 0) {
            try {
                json.put("timeoutLiveness", (int) (this.timeoutLiveness * 1000));
            } catch (JSONException e) {
                DocumentReaderCore.getInstance().logger.warn(e);
            }
        }
        JSONObject backendJson = json.optJSONObject("backendProcessing");
        // The backend timeout is rescaled only when strictly positive and stays a double, so 1.5
        // becomes 1500.0, while 0 keeps the 0.0 written earlier.
        if (!(backendJson == null || this.backendProcessing == null || this.backendProcessing.timeoutConnection == null || ((Double) this.backendProcessing.timeoutConnection) <= 0)) {
            try {
                backendJson.put("timeoutConnection", ((Double) this.backendProcessing.timeoutConnection) * 1000.0d);
            } catch (JSONException e) {
                DocumentReaderCore.getInstance().logger.warn(e);
            }
        }
        // Discards the copied manualCrop value, so the only later source of this key is the
        // setFlag call below.
        json.remove("manualCrop");
        // A set docPosition suppresses the flag even when needsManualCrop would return true.
        if (this.docPosition == null && needsManualCrop()) {
            JsonHelper.setFlag("manualCrop", json);
        }
        // The flag is set when multipageProcessing is not explicitly true and the manual multipage mode
        // of the capture config is on.
        // An explicit true keeps the value copied earlier.
        if ((this.multipageProcessing == null || !this.multipageProcessing.booleanValue()) && DocumentReaderCore.getInstance().functionality.manualMultipageMode) {
            JsonHelper.setFlag("multipageProcessing", json);
        }
        return json.toString();
    }

    /**
     * Null-safe accessor that returns "" when scenario is null.
     */
    public final String getScenario() {
        String e = this.scenario;
        return e == null ? "" : e;
    }

    /**
     * True only if a scenario is found for the reader's scenario and it asks for manual crop, manualCrop
     * here is true, doublePageSpread is not true, and backendProcessing is null.
     */
    public final boolean needsManualCrop() {
        // Looks up the scenario from the shared core's processParams rather than this.scenario, so
        // the answer depends on which ScanParams the core holds.
        Scenario a = ScenarioFinder.find(DocumentReaderCore.getInstance().processParams.scenario, null);
        // The && chain short-circuits from left to right, so a missing scenario returns false
        // before any field of this object is read.
        return a != null && a.manualCrop && this.manualCrop != null && this.manualCrop.booleanValue() && ((this.doublePageSpread == null || !this.doublePageSpread.booleanValue()) && this.backendProcessing == null);
    }
}
