package attributes;

/**
 * One attribute of a certificate issuer's name, e.g. C=DE.
 */
public final class NameValueAttribute {
    public String name;
    public String value;
}
