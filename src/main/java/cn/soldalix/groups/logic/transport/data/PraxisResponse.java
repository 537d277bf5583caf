/*
 * Models a reply whose praxis field holds one QuestionBank, returned by getQuestionBank.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisResponse extends AvatarUploadResponse {
    public final QuestionBank getQuestionBank() {
        return praxis;
    }

    private QuestionBank praxis;
}
