/*
 * Renders the plan log entries of one message as a vertical stack of text rows. setLogs detaches
 * the old rows into recycledViews and records the message id and position. For each log item it
 * then reuses or inflates a row, sets its text and tags the row with the item. A tap on a row
 * reaches onClick, which forwards the tagged item and the message id to the PlanLogListener given
 * through setListeners, except for three item types. The topic and mention listeners are kept in
 * package-visible fields, and setLogs hands this view to TextPostRunnable.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.model.CompactInfoSource.PlanLogItem;
import cn.soldalix.groups.util.MovementMethods;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 教案详情
 */
public class TeacherDesignView extends LinearLayout implements
        View.OnClickListener {

    private final int columnCount = 4;

    private final int rowCount = 1;

    int position;

    private String messageId;

    private ArrayList<View> recycledViews;

    private LayoutInflater inflater;

    LinkTextView.LinkSpan.Listener topicClickListener;

    AtHelper.AtSpan.Listener atClickListener;

    private PlanLogView.PlanLogListener logListener;

    public TeacherDesignView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public TeacherDesignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public TeacherDesignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TeacherDesignView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void setLogs(CompactInfoSource source, int position) {
        // Children are always taken from index 0 until none remain. recycledViews therefore keeps
        // their old order, and the loop below reuses them first.
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
        }

        this.position = position;
        // onClick reads messageId. It is set before any row is bound, so every tap reports this
        // source's id.
        messageId = source.getMessageId();
        ArrayList<PlanLogItem> planLogItems = source.getPlanLogs();
        // With no logs the view is hidden, and the detached rows stay in recycledViews for the
        // next call.
        if (planLogItems == null || planLogItems.isEmpty()) {
            setVisibility(GONE);
        } else {

            setVisibility(VISIBLE);

            for (PlanLogItem p : planLogItems) {
                View v;
                if (recycledViews == null || recycledViews.isEmpty()) {
                    // The inflater is created lazily, because no constructor sets it.
                    if (inflater == null) {
                        inflater = LayoutInflater.from(getContext());
                    }
                    v = inflater.inflate(R.layout.plan_log_text, this, false);
                } else {
                    v = recycledViews.remove(0);
                }
                TextView tv = (TextView) v.findViewById(R.id.log_content);
                tv.setMovementMethod(MovementMethods.getInstance());
                // The tag carries the item for onClick.
                tv.setTag(p);
                tv.setOnClickListener(this);
                CharSequence text = p.getDisplayText();
                // Without precomputed display text, a plain fallback is shown at once. That is the
                // content alone when the name is empty, otherwise the name, a full-width colon and
                // the content, as in "A：done". TextPostRunnable is posted to the row's message
                // queue and runs afterwards.
                if (text == null) {
                    String name = p.getName();
                    tv.setText(StringUtils.isEmpty(name) ? p.getContent() : name + "：" + p.getContent());
                    tv.post(new TextPostRunnable(this, tv, name, p));
                } else {
                    tv.setText(text);
                }
                addView(v);
            }
        }
    }

    /**
     * Any of these listeners may be null. A null logListener makes every row tap a no-op.
     */
    public final void setListeners(LinkTextView.LinkSpan.Listener topicClickListener, AtHelper.AtSpan.Listener atClickListener, PlanLogView.PlanLogListener logListener) {
        this.topicClickListener = topicClickListener;
        this.atClickListener = atClickListener;
        this.logListener = logListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.log_content) {
            if (logListener != null) {
                PlanLogItem item = (PlanLogItem) v.getTag();
                if (item != null) {
                    int code = item.getType();
                    // Items of type -14, -12 or -13 never report a click. All other items go to
                    // logListener with the id of their message.
                    if (code != -14 && code != -12 && code != -13) {
                        logListener.onPlanLogClick(item, messageId);
                    }
                }
            }
        }
    }
}
