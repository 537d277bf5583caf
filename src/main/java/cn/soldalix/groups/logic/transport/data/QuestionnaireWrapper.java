/*
 * Wraps a questionnaire so it is serialized nested under the wrapper's questionnaire field.
 * Questionnaire holds the title, scores, counts, expiry date and its QuestionnaireQuestion list,
 * and each question holds its QuestionnaireOption list. Questionnaire can be parsed from and
 * written to JSON directly; both it and the wrapper print the stack trace and return null when
 * Gson throws. Most getters pass null through, except getJoinCount and isJoinFlag, which map null
 * to 0 and false.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * 问卷调查
 */
public final class QuestionnaireWrapper {
    /**
     * Public and mutable; toJson renders whatever it holds at the time of the call, including
     * null.
     */
    public Questionnaire questionnaire;

    /**
     * On failure, prints the stack trace and returns null instead of throwing.
     */
    public final String toJson() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Static nested, so parse can build instances without an enclosing wrapper.
	 */
	public static class Questionnaire {
	    private Long id;
	    private String title;
	    private Integer fullScore;
	    private Integer score;
	    private String lastModifyTime;
	    private Long msgId;
	    private Integer joinCount;
	    private Boolean joinFlag;
	    private String createTime;
	    private String expirationDate;
	    private List<QuestionnaireQuestion> questions;
	    /**
	     * correntCount, answerCount and totalQuestionCount have no accessors in this class, so
	     * they only travel through JSON.
	     */
	    private Integer correntCount;
	    private Integer answerCount;
	    private Integer totalQuestionCount;

        /**
         * Catches any Gson exception, prints it and returns null.
         */
        public static Questionnaire parse(String out) {
            try {
                return JsonHelper.getGson().fromJson(out, Questionnaire.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

	    /**
	     * @return id
	     */
	    public final Long getId() {
	        return id;
	    }

	    /**
	     * @param id 要设置的 id
	     */
	    public final void setId(Long id) {
	        this.id = id;
	    }

	    /**
	     * @param questions 要设置的 questions
	     */
	    public final void setQuestions(List<QuestionnaireQuestion> questions) {
	        this.questions = questions;
	    }
	    
	    /**
	     * @return the msgId
	     */
	    public final Long getMsgId() {
	        return msgId;
	    }
	    
	    /**
	     * @param msgId the msgId to set
	     */
	    public final void setMsgId(Long msgId) {
	        this.msgId = msgId;
	    }
	    
	    public final String getTitle() {
	        return title;
	    }
	    
	    public final int getJoinCount() {
	        // Converts the Integer to text and back, which yields the same number: for example, 12
	        // becomes "12" and then 12. A null value gives 0.
	        return joinCount == null ? 0 : Integer.parseInt(String.valueOf(joinCount));
	    }
	    
	    public final boolean isJoinFlag() {
	        // Does the same round trip for the flag: true becomes "true" and then true. A null
	        // value gives false.
	        return joinFlag == null ? false : Boolean.parseBoolean(String.valueOf(joinFlag));
	    }

	    /**
	     * Boxed, so it is null when the questionnaire carries no full score.
	     */
	    public final Integer getFullScore() {
            return fullScore;
        }
	    public final Integer getScore() {
	        return score;
	    }

	    public final List<QuestionnaireQuestion> getQuestions() {
            return questions;
        }

        public final String getExpirationDate() {
            return expirationDate;
        }

        public final String toJson() {
            try {
                return JsonHelper.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

	    /**
	     * Whether the user has already answered.
	     */
	    public final boolean isFinished() {
	        // Delegates to isJoinFlag, so a missing flag counts as not finished.
	        return isJoinFlag();
	    }

	    /**
	     * Alias for expirationDate, the same value getExpirationDate returns.
	     */
	    public final String getEndTime() {
	        return expirationDate;
	    }
	}

    /**
     * Static nested, so questions can be built with setters and handed to
     * Questionnaire.setQuestions.
     */
    public static final class QuestionnaireQuestion {
        private Long id;
        private Long questionnaireId;
        private String title;
        private String createTime;
        private String lastModifyTime;
        private Integer score;
        private List<QuestionnaireOption> options;

        public final Long getId() {
            return id;
        }

        public final Integer getScore() {
            return score;
        }

        /**
         * Replaces the boxed score; null is accepted.
         */
        public final void setScore(Integer score) {
            this.score = score;
        }

        /**
         * @param id 要设置的 id
         */
        public final void setId(Long id) {
            this.id = id;
        }

        /**
         * @param title 要设置的 title
         */
        public final void setTitle(String title) {
            this.title = title;
        }

        /**
         * @param options 要设置的 options
         */
        public final void setOptions(List<QuestionnaireOption> options) {
            this.options = options;
        }

        /**
         * @return title
         */
        public final String getTitle() {
            return title;
        }

        /**
         * @return options
         */
        public final List<QuestionnaireOption> getOptions() {
            return options;
        }
    }

    public static final class QuestionnaireOption {
        private Long id;
        private Long questionId;
        private Integer proportion;
        private String content;
        private Integer joinCount;
        private String createTime;
        private String lastModifyTime;
        private Integer isCorrent;
        private Boolean selected;
        
        /**
         * Returns the boxed flag, which can be null, unlike QuestionOption.isSelected, which maps
         * null to false.
         */
        public final Boolean getSelected() {
            return selected;
        }

        /**
         * @param id 要设置的 id
         */
        public final void setId(Long id) {
            this.id = id;
        }

        /**
         * @param content 要设置的 content
         */
        public final void setContent(String content) {
            this.content = content;
        }

        /**
         * @return id
         */
        public final Long getId() {
            return id;
        }

        /**
         * @return proportion
         */
        public final Integer getProportion() {
            return proportion;
        }

        /**
         * @return content
         */
        public final String getContent() {
            return content;
        }

        public final Integer getIsCorrent() {
            return isCorrent;
        }

    }
}
