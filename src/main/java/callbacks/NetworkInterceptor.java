package callbacks;

import org.json.JSONObject;

/**
 * The caller's network interceptor for online processing: extra request settings, with the HTTP
 * headers under "requestHeaders".
 */
public final class NetworkInterceptor {
    public final JSONObject requestConfig;

    public NetworkInterceptor(JSONObject requestConfig) {
        this.requestConfig = requestConfig;
    }
}
