package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * The body of a teacher's marking of a practice.
 */
public class AnswerSubmitRequest {

    private QuestionBank questionBank;

    public final void setQuestionBank(QuestionBank questionBank) {
        this.questionBank = questionBank;
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }
}
