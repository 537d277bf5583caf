package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.EditSingleText;

/**
 * 考勤备注: the single-field editor, returning the typed text under "text".
 */
public class AttendanceRemark extends EditSingleText {

    public static Intent createIntent(Context context) {
        return new Intent(context, AttendanceRemark.class);
    }

    /**
     * Adds the editor's title, text, hint, empty-text toast, lines and length, as
     * EditSingleText.putTextExtras does.
     */
    public static Intent setExtras(Intent intent, String title, String text, String hintText, int emptyTextToastId,
                                   String emptyTextToast, int lines, boolean calculationByByte, int maxLength) {
        return putTextExtras(intent, title, text, hintText, emptyTextToastId, emptyTextToast, lines,
                calculationByByte, maxLength);
    }
}
