package model;

import java.util.ArrayList;

import org.json.JSONObject;

/** A visible digital seal (VDS-NC): its header, message, signature and signer certificates. */
public final class VdsNcData {
    public String type;
    public String issuingCountry;
    public String signatureAlg;
    public int version;
    public JSONObject message;
    public BinaryBlock signature;
    public BinaryBlock certificate;
    public long[] notifications;
    public ArrayList certificateChain;
}
