package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A page of subscribable groups.
 */
public class ResponseData extends AvatarUploadResponse {

    private List<GroupInfo2> list;

    /**
     * Where the next page starts; null on the last page.
     */
    private String cursor;

    public final List<GroupInfo2> getList() {
        return list;
    }

    public final String getCursor() {
        return cursor;
    }
}
