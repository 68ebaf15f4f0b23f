// Stand-in for an unidentified library's request issuer: the error listener a failure goes to.
package issuer;

public final class IssuerData {
    public Object listener;
}
