package com.ralnevio.documentreader.api.params.rfid;

/**
 * A certificate for chip authentication, with its private key for terminal authentication.
 */
public class PKDCertificate {
    public byte[] binaryData;
    public byte[] privateKey;
    public int resourceType;

}
