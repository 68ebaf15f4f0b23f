// Stand-in for an unidentified library's request holder (CallbackAdapter kind 5 forwards a failed
// request's error to the listener of its issuer data).
package requests;

import issuer.IssuerData;

public final class RequestHolder {
    public IssuerData issuerData;
}
