/*
 * Carries per-item statistics parsed from a server response, plus a separate StudentKey that
 * callers fill with string user, model and student ids.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 分项统计响应
 */
public class ItemStatisticsResponse extends BaseResponse {

    /**
     * Null when the response omits the list; getItemStatistics returns it as is.
     */
    private List<ItemStatistic> itemStatistics;

    public final List<ItemStatistic> getItemStatistics() {
        return itemStatistics;
    }

    /**
     * Read-only to callers: only count, categoryName, categoryLogo and value have getters, and
     * every field is filled by parsing.
     */
    public final class ItemStatistic {
        private String value;

        private String extension;

        private String groupId;

        private String categoryLogo;

        private Long id;

        /**
         * Boxed, so a missing count is null, not zero.
         */
        private Integer count;

        private Long categoryId;

        private Long userId;

        private String categoryName;

        public final Integer getCount() {
            return count;
        }

        public final String getCategoryName() {
            return categoryName;
        }

        public final String getCategoryLogo() {
            return categoryLogo;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Unlike ItemStatistic, this class is static and mutable, and it holds its ids as strings
     * rather than Long.
     */
    public static final class StudentKey {
        private String userId;

        private String modelId;

        private String studentId;

        public final String getUserId() {
            return userId;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final String getModelId() {
            return modelId;
        }

        public final void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public final String getStudentId() {
            return studentId;
        }

        public final void setStudentId(String studentId) {
            this.studentId = studentId;
        }
    }
}
