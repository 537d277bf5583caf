package cn.soldalix.groups.logic.transport.http.base;


import com.android.volley.VolleyError;

/**
 * A finished request as its listeners see it: the header the request was sent with, and either the
 * reply parsed into the request's result type or the error that ended it.
 */
public class TransportResponse {

    /**
     * Receives finished requests. Implementors override one of these methods: each default hands
     * the response on to the next, so the one overridden is reached from onResponse.
     */
    public interface ResponseListener {

        default void onResponse(TransportResponse response) {
            handleResponse(response);
        }

        default void handleResponse(TransportResponse response) {
            handleRequestResult(response);
        }

        default void handleRequestResult(TransportResponse response) {
            onResult(response);
        }

        default void onResult(TransportResponse response) {
            onTransportMessage(response);
        }

        default void onTransportMessage(TransportResponse response) {
            onTransportResponse(response);
        }

        default void onTransportResponse(TransportResponse response) {
        }
    }

    private final ResponseHeader header;

    private final Object data;

    private final VolleyError error;

    private int status;

    private int resultCode;

    public TransportResponse(ResponseHeader header, Object data, VolleyError error) {
        this.header = header;
        this.data = data;
        this.error = error;
    }

    public final ResponseHeader getHeader() {
        return header;
    }

    public final ResponseHeader getRequest() {
        return header;
    }

    public final ResponseHeader getRequestInfo() {
        return header;
    }

    public final ResponseHeader getHead() {
        return header;
    }

    public final ResponseHeader getType() {
        return header;
    }

    /**
     * The parsed reply; null when the request failed.
     */
    public final Object getData() {
        return data;
    }

    public final Object getResult() {
        return data;
    }

    public final Object getBody() {
        return data;
    }

    /**
     * The network or parse error that ended the request; null when a reply was parsed.
     */
    public final VolleyError getError() {
        return error;
    }

    /**
     * What the logic class made of the reply, when it says (e.g. 1: the version check found a
     * newer version); 0 otherwise. The reply's own code is the data's.
     */
    public final int getResultCode() {
        return resultCode;
    }

    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 1 once a listener has marked the response handled (e.g. the login was saved), else 0.
     */
    public final int getStatus() {
        return status;
    }

    public final void markHandled() {
        status = 1;
    }
}
