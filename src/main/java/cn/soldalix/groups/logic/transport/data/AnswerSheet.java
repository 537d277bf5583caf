package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A user's answers to a practice, as saved in a draft and submitted.
 */
public class AnswerSheet {

    private Long id;

    private String msgId;

    private List<QuestionAnswer> questions;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final List<QuestionAnswer> getQuestions() {
        return questions;
    }

    public final void setQuestions(List<QuestionAnswer> questions) {
        this.questions = questions;
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static AnswerSheet fromJson(String json) {
        try {
            return JsonHelper.getGson().fromJson(json, AnswerSheet.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }
}
