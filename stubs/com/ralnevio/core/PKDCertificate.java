/*
 * Stand-in for the native document-reader engine's certificate type (not served). See NativeEngine.
 */
package com.ralnevio.core;

public class PKDCertificate {
    public byte[] binaryData;
    public byte[] privateKey;
    public int resourceType;
}
