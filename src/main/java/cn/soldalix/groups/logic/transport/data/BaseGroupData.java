package cn.soldalix.groups.logic.transport.data;

/**
 * A group as sent to the server when it is created.
 */
public interface BaseGroupData {

    void setType(String type);
}
