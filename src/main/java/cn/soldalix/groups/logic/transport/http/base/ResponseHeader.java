package cn.soldalix.groups.logic.transport.http.base;

/**
 * What a request carries through to its response: the code that tells the listener which request
 * answered, and one object of the caller's own (the request's parameters) to read back there.
 * The code and the object are each read and set under the several names the callers use.
 */
public class ResponseHeader {

    private int code;

    private Object extra;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getType() {
        return code;
    }

    public final void setType(int type) {
        this.code = type;
    }

    public final int getRequestId() {
        return code;
    }

    public final void setRequestId(int requestId) {
        this.code = requestId;
    }

    public final int getRequestCode() {
        return code;
    }

    public final void setRequestCode(int requestCode) {
        this.code = requestCode;
    }

    public final int getRequestType() {
        return code;
    }

    public final void setRequestType(int requestType) {
        this.code = requestType;
    }

    public final Object getExtra() {
        return extra;
    }

    public final void setExtra(Object extra) {
        this.extra = extra;
    }

    public final Object getData() {
        return extra;
    }

    public final void setData(Object data) {
        this.extra = data;
    }

    public final Object getPayload() {
        return extra;
    }

    public final void setPayload(Object payload) {
        this.extra = payload;
    }

    public final Object getParams() {
        return extra;
    }

    public final void setParams(Object params) {
        this.extra = params;
    }

    public final Object getExtraObject() {
        return extra;
    }

    public final void setExtraObject(Object extra) {
        this.extra = extra;
    }

    public final Object getRequest() {
        return extra;
    }

    public final Object getRequestData() {
        return extra;
    }

    public final Object getRequestParams() {
        return extra;
    }

    public final Object getTag() {
        return extra;
    }
}
