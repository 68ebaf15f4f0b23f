package document;

import model.CoreResults;
import model.PositionInfo;

/**
 * What the results say about the document.
 */
public final class ReaderModelUtils {
    private ReaderModelUtils() {
    }

    /** The format of the first located document (2 is a passport booklet), or -1 when none. */
    public static int getDocumentType(CoreResults results) {
        if (results == null || results.docPositions.isEmpty()) {
            return -1;
        }
        return ((PositionInfo) results.docPositions.get(0)).docFormat;
    }
}
