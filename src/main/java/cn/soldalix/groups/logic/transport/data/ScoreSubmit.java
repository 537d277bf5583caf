/*
 * Builds a grade sheet to send: the caller sets the message id, the subject and one ScoreItem per
 * student, and toJson then turns the whole sheet, items included, into the request text. The top
 * level has only setters, so it is built in code and not read back.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * A grade sheet: each student's score in a subject.
 */
public class ScoreSubmit {

    private Long msgId;

    /**
     * This is the subject for the whole sheet; each ScoreItem also carries its own categoryId and
     * categoryName, which are set separately.
     */
    private Long categoryId;

    private List<ScoreItem> items;

    public final void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public final void setItems(List<ScoreItem> items) {
        this.items = items;
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * One student's row, with getters as well as setters, so the same object can be filled in and
     * read back before it is sent.
     */
    public static class ScoreItem {

        private Long userId;

        private String userName;

        private Long categoryId;

        private String categoryName;

        /**
         * The score is boxed, so a student without one can be left null instead of 0.
         */
        private Integer score;

        public final Long getUserId() {
            return userId;
        }

        public final void setUserId(Long userId) {
            this.userId = userId;
        }

        public final String getUserName() {
            return userName;
        }

        public final void setUserName(String userName) {
            this.userName = userName;
        }

        public final Long getCategoryId() {
            return categoryId;
        }

        public final void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public final String getCategoryName() {
            return categoryName;
        }

        public final void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public final Integer getScore() {
            return score;
        }

        public final void setScore(Integer score) {
            this.score = score;
        }
    }
}
