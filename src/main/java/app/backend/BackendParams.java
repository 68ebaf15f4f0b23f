package app.backend;

/**
 * Backend processing of the results: service URL (String), connection timeout in seconds
 * (Double), HTTP headers (HashMap) and server-side chip verification (Boolean).
 */
public final class BackendParams {
    public Object serviceUrl;
    public Object timeoutConnection;
    public Object httpHeaders;
    public Object rfidServerSideChipVerification;
}
