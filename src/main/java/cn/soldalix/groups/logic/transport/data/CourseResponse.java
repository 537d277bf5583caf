/*
 * Holds one page of courses: a list of CourseEntry and the page to ask for next. A caller pages by
 * requesting getNextPage until it returns null. Each entry carries its text, author, school,
 * score, favourite and withdrawal flags, times and attached media files. No setters exist, so
 * every field comes from the parsed reply.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A page of courses.
 */
public class CourseResponse extends AvatarUploadResponse {

    private List<CourseEntry> courses;

    /**
     * The page to ask for next; null on the last page.
     */
    private Integer nextPage;

    public final List<CourseEntry> getCourses() {
        return courses;
    }

    public final Integer getNextPage() {
        return nextPage;
    }

    public static class CourseEntry {

        private Long id;

        private String title;

        private String content;

        /**
         * The author's id is text here, while the course's own id is a Long.
         */
        private String creatorId;

        private String creatorName;

        private String schoolName;

        /**
         * A Float, so a course without a score yields null; unboxing it to a float would throw
         * NullPointerException.
         */
        private Float score;

        /**
         * "1" when the user keeps the course among the favourites.
         */
        private String favorite;

        /**
         * "d" when the course was withdrawn.
         */
        private String status;

        /**
         * Times are kept as the server's text and are not parsed into dates.
         */
        private String createTime;

        private String updateTime;

        /**
         * Null when the reply has no attachments field.
         */
        private List<MediaFile> attachments;

        public final Long getId() {
            return id;
        }

        public final String getTitle() {
            return title;
        }

        public final String getContent() {
            return content;
        }

        public final String getCreatorId() {
            return creatorId;
        }

        public final String getCreatorName() {
            return creatorName;
        }

        public final String getSchoolName() {
            return schoolName;
        }

        public final Float getScore() {
            return score;
        }

        public final String getFavorite() {
            return favorite;
        }

        public final String getStatus() {
            return status;
        }

        public final String getCreateTime() {
            return createTime;
        }

        public final String getUpdateTime() {
            return updateTime;
        }

        public final List<MediaFile> getAttachments() {
            return attachments;
        }
    }
}
