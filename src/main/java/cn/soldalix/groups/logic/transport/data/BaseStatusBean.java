package cn.soldalix.groups.logic.transport.data;

/**
 * Package-private base class. Subclasses such as ReplyItem inherit status and serialize it.
 */
@SuppressWarnings("unused")
class BaseStatusBean {

    protected String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
