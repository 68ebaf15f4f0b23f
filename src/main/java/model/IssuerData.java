package model;

import documents.DocumentList;

/**
 * One holder for three kinds of reader data: 14 a PA certificate's issuer (data, friendlyName,
 * attributes), 17 the core's version info, 18 a transaction (transactionId, tag).
 */
public final class IssuerData {
    public final int kind;
    public Object data;
    public Object friendlyName;
    public Object attributes;
    public String transactionId;
    public String tag;
    public String coreVersion;
    public String coreMode;
    public DocumentList docList;

    public IssuerData(int kind) {
        this.kind = kind;
    }

    public IssuerData(String coreVersion, String coreMode, DocumentList docList, int kind) {
        this(kind);
        this.coreVersion = coreVersion;
        this.coreMode = coreMode;
        this.docList = docList;
    }
}
