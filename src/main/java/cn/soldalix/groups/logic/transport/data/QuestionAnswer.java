package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The answers given to one question.
 */
public class QuestionAnswer {

    private Long questionId;

    private List<AnswerItem> answerItems;

    public final Long getQuestionId() {
        return questionId;
    }

    public final void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public final List<AnswerItem> getAnswerItems() {
        return answerItems;
    }

    public final void setAnswerItems(List<AnswerItem> answerItems) {
        this.answerItems = answerItems;
    }
}
