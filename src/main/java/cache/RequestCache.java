package cache;

import com.ralnevio.common.http.RequestResponseData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The open requests of the native core, by hash: the latch a waiting call sleeps on and the
 * reply that answers fill in.
 */
public final class RequestCache {
    private static final RequestCache INSTANCE = new RequestCache();
    public final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    public final Map<String, RequestResponseData> responses = new ConcurrentHashMap<>();
    public final Map<String, Object> requests = new ConcurrentHashMap<>();

    public static RequestCache getInstance() {
        return INSTANCE;
    }

    public RequestResponseData getResponse(String hash) {
        return hash == null ? null : responses.get(hash);
    }
}
