package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Message input that takes emoticons from FacePanel as plain text and reports a typed '@' (and
 * '#') so the screen can offer members (or topics) to insert there.
 */
public class FaceEditText extends EditText implements FacePanel.FaceInputListener,
        FacePanel.FaceEditListener {

    private OnAtListener onAtListener;
    private MentionListener mentionListener;
    private OnMentionListener onMentionListener;
    private TextWatcher triggerWatcher;
    private int faceSize;

    public FaceEditText(Context context) {
        super(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts watching for typed '@' and '#'. Calling it again does nothing.
     */
    public final void init() {
        if (triggerWatcher == null) {
            triggerWatcher = new TriggerWatcher();
            addTextChangedListener(triggerWatcher);
        }
    }

    public final void initInput() {
        init();
    }

    /**
     * Multi-line sentence input without the full-screen editor.
     */
    public final void applyInputSettings() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    /**
     * Emoticons inserted from now on are drawn at the edit box's emoticon size.
     */
    public final void enableEmoji() {
        faceSize = FaceParser.FaceSize.getEditSize(getContext());
    }

    public final void setFaceOptions(AvatarRenderer.Options options) {
        faceSize = options != null ? options.getFaceSize() : 0;
    }

    public final void setOnAtListener(OnAtListener listener) {
        this.onAtListener = listener;
    }

    public final void setMentionListener(MentionListener listener) {
        this.mentionListener = listener;
    }

    public final void setOnMentionListener(OnMentionListener listener) {
        this.onMentionListener = listener;
    }

    @Override
    public void insertFace(String name) {
        insertFace(this, name);
    }

    @Override
    public void onFaceDeleted() {
        deleteFace(this);
    }

    /**
     * Puts the emoticon at the caret, replacing any selection.
     */
    public static void insertFace(EditText edit, String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        Editable text = edit.getText();
        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
        text.replace(start, end, name);
        if (edit instanceof FaceEditText && ((FaceEditText) edit).faceSize > 0) {
            text.setSpan(new AbsoluteSizeSpan(((FaceEditText) edit).faceSize), start, start + name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Deletes what stands before the caret: a whole emoticon, else one character. A selection is
     * deleted as a whole.
     */
    public static void deleteFace(EditText edit) {
        Editable text = edit.getText();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        if (start < 0) {
            return;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        int length = FaceParser.getInstance(edit.getContext()).faceLengthBefore(text, start);
        if (length == 0) {
            length = Character.isLowSurrogate(text.charAt(start - 1)) && start > 1 ? 2 : 1;
        }
        text.delete(start - length, start);
    }

    private final class TriggerWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a single typed character counts, not pasted or restored text.
            if (count != 1 || before != 0) {
                return;
            }
            char c = s.charAt(start);
            if (c == '@') {
                if (onAtListener != null) {
                    onAtListener.onAddMember(start);
                }
                if (mentionListener != null) {
                    mentionListener.openMemberPicker(start);
                }
                if (onMentionListener != null) {
                    onMentionListener.onAtRequested(start);
                }
            } else if (c == '#' && onMentionListener != null) {
                onMentionListener.onTagRequested(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Told that '@' was typed at position.
     */
    public interface OnAtListener {
        void onAddMember(int position);
    }

    /**
     * Told that '@' was typed at position.
     */
    public interface MentionListener {
        void openMemberPicker(int position);
    }

    /**
     * Told that '@' or '#' was typed at position.
     */
    public interface OnMentionListener {
        void onAtRequested(int position);

        void onTagRequested(int position);
    }
}
