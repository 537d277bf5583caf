package cn.soldalix.groups.logic.transport.data;

/**
 * Base class of beans with a status text. Subclasses such as ReplyItem inherit status and
 * serialize it, and the operation a request asks the server to apply to them.
 */
@SuppressWarnings("unused")
public class BaseStatusBean {

    protected String status;

    private String operation;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public final void setOperation(String operation) {
        this.operation = operation;
    }
}
