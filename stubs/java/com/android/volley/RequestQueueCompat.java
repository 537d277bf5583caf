// Stands in for the obfuscated volley build's RequestQueue, whose add method the app also calls
// as "a". Hands on to the served volley's RequestQueue.
package com.android.volley;

public class RequestQueueCompat extends RequestQueue {

    public RequestQueueCompat(Cache cache, Network network) {
        super(cache, network);
    }

    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }
}
