/*
 * Holds the fields of a complaint about a message and turns them into JSON with the shared Gson
 * instance. Callers fill it through the setters, which have no matching getters, then call toJson
 * to get the request body.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 投诉
 */
public final class ComplainRequest {
    
    private String msgType;
    private String msgId;
    private String fromUserId;
    private String complainType;
    private String complainReason;
    private String refId;
    
    /**
     * Returns the Gson rendering of every field. If serialization throws, the stack trace is
     * printed and null is returned, so callers must handle a null body.
     */
    public final String toJson() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * @param msgType 要设置的 msgType
     */
    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    
    /**
     * @param msgId 要设置的 msgId
     */
    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    
    /**
     * @param fromUserId 要设置的 fromUserId
     */
    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }
    
    /**
     * @param complainType 要设置的 complainType
     */
    public final void setComplainType(String complainType) {
        this.complainType = complainType;
    }

    /**
     * @param complainReason 要设置的 complainReason
     */
    public final void setComplainReason(String complainReason) {
        this.complainReason = complainReason;
    }

    /**
     * @param refId 要设置的 refId
     */
    public final void setRefId(String refId) {
        this.refId = refId;
    }
}
