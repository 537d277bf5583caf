/*
 * Represents a question bank tied to a grade, subject and version, with its list of QuestionItem
 * objects and the user's AnswerSheet. It converts to and from JSON through the shared Gson
 * instance: parse and fromJson turn a string into an object, and toJson does the reverse. Several
 * getters and setters are aliases for the same field, so questions and describe each have more
 * than one accessor.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * 题库
 */
public class QuestionBank {
    private Long id;
    private String describe;
    private String msgId;
    private Long gradeId;
    private String gradeName;
    private Long subjectId;
    private String subjectName;
    private Long versionId;
    private String versionName;
    /**
     * Boxed so that an absent value stays null; isJoinFlag maps null to false.
     */
    private Boolean joinFlag;
    private Integer joinCount;
    private List<QuestionItem> questions;

    /**
     * The answers the user gave to this bank, in a result reply.
     */
    private AnswerSheet answerInfo;

    /**
     * Returns null when Gson throws, for example on malformed JSON, and the exception is dropped
     * without logging. Callers therefore cannot tell a parse failure from any other null result.
     */
    public static QuestionBank parse(String out) {
        try {
            return JsonHelper.getGson().fromJson(out, QuestionBank.class);
        } catch (Exception e) {
            return null;
        }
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
     * @param msgId 要设置的 msgId
     */
    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    
    /**
     * @param questions 要设置的 questions
     */
    public final void setQuestions(List<QuestionItem> questions) {
        this.questions = questions;
    }

    /**
     * @return gradeId
     */
    public final Long getGradeId() {
        return gradeId;
    }
    
    /**
     * @param gradeId 要设置的 gradeId
     */
    public final void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }
    
    /**
     * @param gradeName 要设置的 gradeName
     */
    public final void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
    
    /**
     * @return subjectId
     */
    public final Long getSubjectId() {
        return subjectId;
    }
    
    /**
     * @param subjectId 要设置的 subjectId
     */
    public final void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }
    
    /**
     * @param subjectName 要设置的 subjectName
     */
    public final void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
    
    /**
     * @return versionId
     */
    public final Long getVersionId() {
        return versionId;
    }
    
    /**
     * @param versionId 要设置的 versionId
     */
    public final void setVersionId(Long versionId) {
        this.versionId = versionId;
    }
    
    /**
     * @param versionName 要设置的 versionName
     */
    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String getGradeName() {
        return gradeName;
    }

    public final String getSubjectName() {
        return subjectName;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final List<QuestionItem> getQuestions() {
        return questions;
    }

    /**
     * Unboxes with a null check: an absent joinFlag reads as false instead of throwing
     * NullPointerException.
     */
    public final boolean isJoinFlag() {
        return joinFlag == null ? false : joinFlag;
    }

    public final String getDescribe() {
        return describe;
    }

    /**
     * Any serialization exception is swallowed silently and null is returned.
     */
    public final String toJson() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as parse, including null on failure.
     */
    public static QuestionBank fromJson(String in) {
        return parse(in);
    }

    /**
     * Replaces the same questions list as setQuestions.
     */
    public final void setItems(List<QuestionItem> questions) {
        this.questions = questions;
    }

    /**
     * getQuestions, getQuestionItems and getQuestionGroups all return the same list object, so a
     * change made through one is seen through the others.
     */
    public final List<QuestionItem> getQuestionItems() {
        return questions;
    }

    public final List<QuestionItem> getQuestionGroups() {
        return questions;
    }

    /**
     * getTitle, getDescription and getDescribe all return the describe field.
     */
    public final String getTitle() {
        return describe;
    }

    public final String getDescription() {
        return describe;
    }

    public final AnswerSheet getAnswerInfo() {
        return answerInfo;
    }
}
