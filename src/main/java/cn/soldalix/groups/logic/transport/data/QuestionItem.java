/*
 * Describes one question: its text, type, difficulty, score, right answer and answer statistics,
 * plus its options, media files, per-student marks and extra key/value rows. It converts to and
 * from JSON through the shared Gson instance; parse and toJson return null instead of throwing.
 * Several accessors are aliases: getAnalysis reads explain, getAnswers reads options,
 * getModifyTime reads lastModifyTime, and toJson14 and getJson both call toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * 问题
 */
public class QuestionItem {
    private Long id;
    private String type;
    private String content;
    private String difficulty;
    private Integer score;
    private String title;
    private String status;
    private String rightAnswer;
    /**
     * Boxed and possibly null; getRightRate turns null into 0.
     */
    private Float rightRate;
    private String createTime;
    private String categoryName;
    private String describe;
    private String explain;
    private Integer categoryId;
    private String fromUserId;
    private Integer useCount;
    private Integer spaceCount;
    private String lastModifyTime;
    private Integer hot;
    private List<MediaFile> medias;
    private List<QuestionOption> options;
    private List<Student> students;
    private List<DataItem> datas;

    /**
     * Any Gson exception, for instance from malformed JSON, is caught and turned into null without
     * logging.
     */
    public static QuestionItem parse(String out) {
        try {
            return JsonHelper.getGson().fromJson(out, QuestionItem.class);
        } catch (Exception e) {
            return null;
        }
    }
    
    public final String getFromUserId() {
        return fromUserId;
    }

    /**
     * @param id 要设置的 id
     */
    public final void setId(Long id) {
        this.id = id;
    }
    
    /**
     * @param options 要设置的 options
     */
    public final void setOptions(List<QuestionOption> options) {
        this.options = options;
    }

    /**
     * @return id
     */
    public final Long getId() {
        return id;
    }

    /**
     * @param students 要设置的 students
     */
    public final void setStudents(List<Student> students) {
        this.students = students;
    }
    
    public final String getExplain() {
        return explain;
    }
    
    public final String getTitle() {
        return title;
    }

    public final String getDifficulty() {
        return difficulty;
    }

    public final String getType() {
        return type;
    }

    public final String getRightAnswer() {
        return rightAnswer;
    }

    public final String getStatus() {
        return status;
    }

    /**
     * Null-safe unboxing: an absent rate reads as 0.0f.
     */
    public final float getRightRate() {
        return rightRate == null ? 0 : rightRate;
    }

    /**
     * Follows the same rule as getRightRate: an absent count reads as 0.
     */
    public final int getUseCount() {
        return useCount == null ? 0 : useCount;
    }

    public final List<QuestionOption> getOptions() {
        return options;
    }
    
    public final String getCategoryName() {
        return categoryName;
    }

    public final List<DataItem> getDatas() {
        return datas;
    }

    public final List<Student> getStudents() {
        return students;
    }

    /**
     * Unlike getUseCount, this returns the boxed value, so it can be null and unboxing it directly
     * can throw.
     */
    public final Integer getSpaceCount() {
        return spaceCount;
    }

    /**
     * A serialization failure is swallowed and reported only as a null result.
     */
    public final String toJson() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Non-static inner class holding one key, value and type row from the datas list.
     */
    public final class DataItem {
        private String value;
        private String type;
        private String key;

        /**
         * @return key
         */
        public final String getKey() {
            return key;
        }

        /**
         * @return value
         */
        public final String getValue() {
            return value;
        }
        
        /**
         * @return type
         */
        public final String getType() {
            return type;
        }

        /**
         * The code of the row (type): which answers the row lists, e.g. "1" the marked ones.
         */
        public final String getCode() {
            // Returns type, the same field getType reads.
            return type;
        }
    }

    /**
     * Static nested, so it can be created on its own with setScore and setUserId and placed into
     * the list given to setStudents.
     */
    public static final class Student {
        private String userId;
        /**
         * The mark the teacher gave the student's answer.
         */
        private Integer score;

        public final void setScore(Integer score) {
            this.score = score;
        }

        /**
         * @param userId 要设置的 userId
         */
        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final String getUserId() {
            return userId;
        }

        public final Integer getScore() {
            return score;
        }
    }

    /**
     * Both this method and getJson delegate to toJson, so they share its null on failure.
     */
    public final String toJson14() {
        return toJson();
    }

    public final String getJson() {
        return toJson();
    }

    public final String getContent() {
        return content;
    }

    public final String getAnalysis() {
        return explain;
    }

    public final List<QuestionOption> getAnswers() {
        return options;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getModifyTime() {
        return lastModifyTime;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
