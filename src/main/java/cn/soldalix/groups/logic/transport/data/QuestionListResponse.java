/*
 * Models a reply carrying a list of questions; getQuestionList and getItems return the same list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class QuestionListResponse extends AvatarUploadResponse {

    public final List<QuestionItem> getQuestionList() {
        return questions;
    }
    
    private List<QuestionItem> questions;

    public final List<QuestionItem> getItems() {
        return questions;
    }
}
