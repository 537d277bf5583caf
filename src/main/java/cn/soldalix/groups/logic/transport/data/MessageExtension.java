package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Extra data a message carries about where it comes from and what it concerns.
 */
public class MessageExtension {

    private String fromName;

    private String sourceName;

    private List<ClientInfo> clients;

    private ClientInfo business;

    public final String getFromName() {
        return fromName;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final List<ClientInfo> getClients() {
        return clients;
    }

    public final ClientInfo getBusiness() {
        return business;
    }
}
