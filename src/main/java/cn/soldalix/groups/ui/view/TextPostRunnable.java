package cn.soldalix.groups.ui.view;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.CompactInfoSource.PlanLogItem;

/**
 * Builds the display text of a plan log row after the row is shown: the writer's name in bold,
 * then the content with its mentions and topics, tappable through the owner's listeners; keeps it
 * on the item so the next bind reuses it.
 */
final class TextPostRunnable implements Runnable {

    private final TeacherDesignView owner;
    private final TextView textView;
    private final String name;
    private final PlanLogItem item;

    TextPostRunnable(TeacherDesignView owner, TextView textView, String name, PlanLogItem item) {
        this.owner = owner;
        this.textView = textView;
        this.name = name;
        this.item = item;
    }

    @Override
    public void run() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (name != null && name.length() > 0) {
            text.append(name).append('\uff1a');
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String content = item.getContent();
        CharSequence plain = content != null ? content : "";
        CharSequence linked = LinkSpanHelper.addSpans(owner.getContext(), plain, owner.topicClickListener,
                owner.atClickListener);
        text.append(linked != null ? linked : plain);
        item.setDisplayText(text);
        if (textView.getTag() == item) {
            textView.setText(text);
        }
    }
}
