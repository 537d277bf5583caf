/*
 * Request carrying a message id, a user id and a read flag, all as strings set through setters.
 */
package cn.soldalix.groups.logic.transport.data;

public final class ReadStatusRequest {

    private String msgId;

    private String userId;

    private String readed;

    private String[] msgIds;

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setReaded(String readed) {
        this.readed = readed;
    }

}
