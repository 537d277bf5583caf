/*
 * Builds the poll body with the app's shared Gson. A Content holds questions, and each question
 * holds a title and options. Content.toJson serializes the whole tree at once. The classes have
 * setters only, so here they are filled in and serialized, never read back.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * A poll published in a message, in the JSON shape of QuestionnaireWrapper.Questionnaire.
 */
public class AnswerData {

    public static class Content {

        private List<Question> questions;

        public final void setQuestions(List<Question> questions) {
            this.questions = questions;
        }

        public final String toJson() {
            return JsonHelper.getGson().toJson(this);
        }
    }

    public static class Question {

        private String title;

        private List<Option> options;

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setOptions(List<Option> options) {
            this.options = options;
        }
    }

    public static class Option {

        private String content;

        /**
         * Despite its name, this setter stores into the field content; there is no text field.
         */
        public final void setText(String content) {
            this.content = content;
        }
    }
}
