package cn.soldalix.groups.logic.transport.http.base;

/**
 * Hands each response first to the logic class that sent the request (which stores what it
 * needs), then to the caller's listener, when there is one.
 */
public class ListenerAdapter implements TransportResponse.ResponseListener {

    private final TransportResponse.ResponseListener owner;

    private final TransportResponse.ResponseListener listener;

    public ListenerAdapter(TransportResponse.ResponseListener owner,
            TransportResponse.ResponseListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResponse(TransportResponse response) {
        owner.onResponse(response);
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
