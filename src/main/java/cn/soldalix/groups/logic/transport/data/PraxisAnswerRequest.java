package cn.soldalix.groups.logic.transport.data;

/**
 * The body of a student's practice submission: the answer sheet, sent the way a marking is.
 */
public class PraxisAnswerRequest extends AnswerSubmitRequest {

    private AnswerSheet answerSheet;

    public final void setAnswerSheet(AnswerSheet answerSheet) {
        this.answerSheet = answerSheet;
    }
}
