package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The notes of a meeting card, shown and tapped like the logs of a week plan; the meeting's own
 * writer gets a last row to write a new note.
 */
public class MeetingNoteView extends PlanLogView {

    /** Told that a note (null: the row to write a new one) of the meeting was tapped. */
    public interface MeetingNoteListener extends PlanLogListener {
    }

    public MeetingNoteView(Context context) {
        super(context);
    }

    public MeetingNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the notes of message, faces drawn at textSize. */
    public void bind(CompactInfoSource message, String currentUserId, int textSize) {
        bind(message, textSize, currentUserId);
    }

    @Override
    protected int getAddTextRes() {
        return R.string.ui_blocks_b2_add_note;
    }
}
