package cn.soldalix.groups.util;

import com.android.volley.Request;

/**
 * A request that has been queued, kept so that it can be cancelled.
 */
public final class RequestHandle {

    private final Request<?> request;

    public RequestHandle(Request<?> request) {
        this.request = request;
    }

    /**
     * Cancels the request; its listener is not called afterwards.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
