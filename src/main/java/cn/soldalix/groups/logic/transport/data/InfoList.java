/*
 * Response carrying a list of named, counted items.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 信息列表
 */
public final class InfoList extends BaseResponse {

    private List<InfoItem> infos;


    /**
     * An inner class, not static, so each item belongs to an enclosing InfoList; count is boxed
     * and is null when missing.
     */
    public final class InfoItem {
        private long id;

        private String name;

        private Integer count;

        public final String getName() {
            return name;
        }

        public final Integer getCount() {
            return count;
        }
    }
}
