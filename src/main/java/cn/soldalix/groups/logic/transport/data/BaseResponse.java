package cn.soldalix.groups.logic.transport.data;

/**
 * Base of the server's replies: "code" is 1 when the request succeeded. Callers read it under
 * several names.
 */
public class BaseResponse {

    private int code;

    public final int getCode() {
        return code;
    }

    public final int getResultCode() {
        return code;
    }

    public final int getStatus() {
        return code;
    }

    public final int getStatusCode() {
        return code;
    }

    public final int getResult() {
        return code;
    }
}
