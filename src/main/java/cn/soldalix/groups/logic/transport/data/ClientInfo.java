package cn.soldalix.groups.logic.transport.data;

/**
 * A CRM record named in a message: a client or a business.
 */
public class ClientInfo {

    private Long id;

    private String name;

    private String number;

    private String groupName;

    public final Long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getNumber() {
        return number;
    }

    public final String getGroupName() {
        return groupName;
    }
}
