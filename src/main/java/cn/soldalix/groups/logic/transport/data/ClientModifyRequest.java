package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The body of a CRM client update.
 */
public class ClientModifyRequest {

    private List<GroupInfo2> clients;

    public final void setClients(List<GroupInfo2> clients) {
        this.clients = clients;
    }
}
