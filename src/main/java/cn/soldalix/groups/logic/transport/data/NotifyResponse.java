package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A page of notifications.
 */
public class NotifyResponse extends AvatarUploadResponse {

    private List<NotifyItem> items;

    /**
     * The page to ask for next; null on the last page.
     */
    private Integer nextPage;

    public final List<NotifyItem> getItems() {
        return items;
    }

    public final Integer getNextPage() {
        return nextPage;
    }
}
