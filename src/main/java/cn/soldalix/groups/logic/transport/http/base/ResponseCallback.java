package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

/**
 * Passes responses on to a screen or view without keeping it alive: once the target is gone, the
 * response is dropped.
 */
public class ResponseCallback implements TransportResponse.ResponseListener {

    private final WeakReference<TransportResponse.ResponseListener> target;

    public ResponseCallback(TransportResponse.ResponseListener target) {
        this.target = new WeakReference<TransportResponse.ResponseListener>(target);
    }

    @Override
    public void onResponse(TransportResponse response) {
        TransportResponse.ResponseListener l = target.get();
        if (l != null) {
            l.onResponse(response);
        }
    }
}
