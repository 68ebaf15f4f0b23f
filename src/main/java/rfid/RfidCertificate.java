package rfid;

import org.json.JSONObject;

/** A certificate of a chip's or a seal's signer: its serial number, issuer and validity. */
public final class RfidCertificate {
    public String serialNumber;
    public String issuer;
    public String validFrom;
    public String validTo;

    public static RfidCertificate fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RfidCertificate certificate = new RfidCertificate();
        certificate.serialNumber = json.optString("SerialNumber", null);
        certificate.issuer = json.optString("Issuer", null);
        certificate.validFrom = json.optString("ValidFrom", null);
        certificate.validTo = json.optString("ValidTo", null);
        return certificate;
    }
}
