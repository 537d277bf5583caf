package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.model.CompactInfoSource.PlanLogItem;
import cn.soldalix.groups.util.MovementMethods;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The logs of a week plan card: one row per log, the writer's name in bold and the content with
 * its faces, mentions and topics. A tap on a row goes to the PlanLogListener, except on logs still
 * being sent or failed (types -12 to -14). The plan's own writer gets a last row to write a new
 * log, reported with a null item.
 */
public class PlanLogView extends LinearLayout implements View.OnClickListener {

    /** Told that a log (null: the row to write a new one) of the message was tapped. */
    public interface PlanLogListener {
        void onPlanLogClick(PlanLogItem item, String messageId);
    }

    private LinkTextView.LinkSpan.Listener topicListener;
    private AtHelper.AtSpan.Listener mentionListener;
    private PlanLogListener logListener;
    private String messageId;

    public PlanLogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PlanLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setListeners(LinkTextView.LinkSpan.Listener topicListener,
                                   AtHelper.AtSpan.Listener mentionListener,
                                   PlanLogListener logListener) {
        this.topicListener = topicListener;
        this.mentionListener = mentionListener;
        this.logListener = logListener;
    }

    /** Shows the logs of message, faces drawn at textSize; hidden when there is no row. */
    public void bind(CompactInfoSource message, int textSize, String currentUserId) {
        messageId = message.getMessageId();
        removeAllViews();
        ArrayList<PlanLogItem> logs = message.getPlanLogs();
        if (logs != null) {
            for (PlanLogItem item : logs) {
                addRow(buildText(item, textSize), item);
            }
        }
        if (currentUserId != null && currentUserId.equals(message.getFromUserId())) {
            addRow(getContext().getString(getAddTextRes()), null);
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    /** The text of the row that writes a new entry. */
    protected int getAddTextRes() {
        return R.string.ui_blocks_b2_add_log;
    }

    private CharSequence buildText(PlanLogItem item, int textSize) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String name = item.getName();
        if (name != null && name.length() > 0) {
            text.append(name).append('\uff1a');
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String content = item.getContent() != null ? item.getContent() : "";
        Context context = getContext();
        CharSequence faces = FaceParser.getInstance(context).parse(content, 0, textSize);
        CharSequence linked = LinkSpanHelper.addSpans(context, faces, topicListener, mentionListener);
        text.append(linked != null ? linked : faces);
        return text;
    }

    private void addRow(CharSequence text, PlanLogItem item) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setMovementMethod(MovementMethods.getInstance());
        row.setTag(item);
        row.setOnClickListener(this);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        PlanLogItem item = (PlanLogItem) v.getTag();
        if (logListener == null) {
            return;
        }
        if (item != null) {
            int type = item.getType();
            if (type == -12 || type == -13 || type == -14) {
                return;
            }
        }
        logListener.onPlanLogClick(item, messageId);
    }
}
