package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A practice's questions as its message carries them, and a user's answers to them (each question
 * with the options chosen or written), as saved in a draft and submitted.
 */
public class AnswerSheet {

    private Long id;

    private String msgId;

    private List<QuestionItem> questions;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final List<QuestionItem> getQuestions() {
        return questions;
    }

    public final void setQuestions(List<QuestionItem> questions) {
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
