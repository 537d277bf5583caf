/*
 * Holds one entry of a notify list as parsed from the reply. It is read-only, and its attachments
 * are kept as a list of MediaFile.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * One notification of a notify list.
 */
public class NotifyItem {

    private Long id;

    private String type;

    private String title;

    private String createTime;

    /**
     * "d" when the notification was withdrawn.
     */
    private String status;

    private String answered;

    /**
     * rightCount and totalCount are boxed, so each is null when the reply omits it, and unboxing
     * it then throws a NullPointerException.
     */
    private Integer rightCount;

    private Integer totalCount;

    private List<MediaFile> attachments;

    public final Long getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getStatus() {
        return status;
    }

    public final String getAnswered() {
        return answered;
    }

    public final Integer getRightCount() {
        return rightCount;
    }

    public final Integer getTotalCount() {
        return totalCount;
    }

    public final List<MediaFile> getAttachments() {
        return attachments;
    }
}
