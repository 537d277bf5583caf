/*
 * One rating entry from a ranking query, with its type, name, score, author and time, plus child
 * member items.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 榜单查询的评测项目
 */

public final class RatingItem {

    private String groupId;

    private String type;

    private Long typeId;

    private String name;

    private Float score;

    private String userName;

    private String createTime;

    private String extension;

    private List<ResourceListResponse.MemberItem> childs;

    private String sdate;

    public final String getType() {
        return type;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public final String getName() {
        return name;
    }

    /**
     * score is a boxed Float, so the data can omit it. This unboxes with 0.0f as the fallback, so
     * a missing score and a real 0 look the same.
     */
    public final float getScore() {
        return score != null ? score : 0.0f;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getCreateTime() {
        return createTime;
    }
}
