package documents;

import java.util.ArrayList;

/**
 * The document list of the core's database (coreInfo.DocList): one entry per line or semicolon.
 */
public final class DocumentList {
    public final ArrayList<String> documents = new ArrayList<>();

    public static DocumentList fromJson(String text) {
        DocumentList list = new DocumentList();
        if (text != null) {
            for (String entry : text.split("[;\\n]")) {
                if (!entry.trim().isEmpty()) {
                    list.documents.add(entry.trim());
                }
            }
        }
        return list;
    }
}
