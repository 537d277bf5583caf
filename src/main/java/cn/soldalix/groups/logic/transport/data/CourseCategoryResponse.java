/*
 * Reply type for saving course categories. The nested CourseCategory describes one category,
 * points to its parent through parentId, and keeps its ids as text.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to saving course categories.
 */
public class CourseCategoryResponse extends AvatarUploadResponse {

    public static class CourseCategory {

        private String id;

        /**
         * The id of the enclosing category, in the same text form as id.
         */
        private String parentId;

        private String name;

        private String type;

        public final String getId() {
            return id;
        }

        public final String getParentId() {
            return parentId;
        }

        public final String getName() {
            return name;
        }

        /**
         * The only field that can be changed after parsing.
         */
        public final void setName(String name) {
            this.name = name;
        }

        public final String getType() {
            return type;
        }
    }
}
