package model;

import com.ralnevio.documentreader.api.internal.utils.DocReaderBitmap;

import java.util.ArrayList;

import authenticity.AuthenticityCheck;
import mitanix.core.ResultParser;

import org.json.JSONObject;

import rfid.RfidData;

/**
 * The results of a recognition as the core reports them (ResultParser fills the fields from its
 * raw JSON), plus what the capture screen keeps with them.
 */
public class CoreResults {
    public int ppmIn;
    public int processingFinished;
    public int hologramTiltType;
    public int chipPage;
    public int elapsedTime;
    public int elapsedTimeRfid;
    public int morePagesAvailable;
    public int livenessAnimationImage;
    public String multipageAnimationImage;
    public int resultRfid;
    public boolean resolutionType;
    public ArrayList docLivenessRects = new ArrayList();
    public ArrayList mrzPositions = new ArrayList();
    public ArrayList barcodePositions = new ArrayList();
    public ArrayList docPositions = new ArrayList();
    public ArrayList oneCandidate = new ArrayList();
    public ArrayList qualityChecks = new ArrayList();
    public String byteArray;
    public AuthenticityCheck authenticityCheck;
    public BarcodeResults barcodeResults;
    public RfidData rfidData;
    public VdsNcData vdsNc;
    public ResultsStatus status;
    public IssuerData transactionInfo;
    public TextResults textResults;
    public ImageList imageList;
    public int resultId;
    /** What the camera's own detector found on the frame (handed back to the camera). */
    public Object detectionInfo;
    /** Document icon types of the pages, for the next-page animation. */
    public int[] pageIcons;
    public ResultSummary summary = new ResultSummary();

    /** The results of a raw core reply; null for none. */
    public static CoreResults parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return ResultParser.parseRawResults(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        docLivenessRects.clear();
        mrzPositions.clear();
        barcodePositions.clear();
        docPositions.clear();
        oneCandidate.clear();
        qualityChecks.clear();
        textResults = null;
        imageList = null;
        morePagesAvailable = 0;
        processingFinished = 0;
    }

    /**
     * The value of the text field of that type (and language, unless lcid is -1) as the given source
     * (container type, -1: any) read it; the original text when original is set. Null when absent.
     */
    public String getTextFieldValue(int fieldType, int lcid, int source, boolean original) {
        if (textResults == null) {
            return null;
        }
        for (Object f : textResults.fieldList) {
            TextField field = (TextField) f;
            if (field.fieldType != fieldType || lcid != -1 && field.lcid != lcid) {
                continue;
            }
            for (Object v : field.valueList) {
                ValueItem value = (ValueItem) v;
                if (source == -1 || value.containerType == source) {
                    return original ? value.originalValue : value.value;
                }
            }
            if (source == -1) {
                return field.value;
            }
        }
        return null;
    }

    /** The first image of that field type, source, page and light, or null. */
    public DocReaderBitmap findGraphic(int fieldType, int source, int pageIndex, int light) {
        if (imageList == null) {
            return null;
        }
        for (Object item : imageList.items) {
            ImageValue image = (ImageValue) item;
            if (image.fieldType == fieldType && image.source == source && image.pageIndex == pageIndex && image.light == light) {
                return new DocReaderBitmap(image.getValue());
            }
        }
        return null;
    }

    /** How many pages the core has processed so far. */
    public static final class ResultSummary {
        public final PageInfo pageInfo = new PageInfo();
    }

    public static final class PageInfo {
        public int pagesProcessed;
    }
}
