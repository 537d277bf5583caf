package cn.soldalix.groups.logic.transport.data;

/**
 * A count the server computed, e.g. of search hits.
 */
public class CountResult extends AvatarUploadResponse {

    private Integer count;

    public final Integer getCount() {
        return count;
    }
}
