/*
 * Builds the approval area of a request card in code and fills it from setData. setData lists the
 * approver names, shows the decision and extra text, and decides whether the reason box and
 * buttons appear. It also stores the message id and listener that onClick uses later. A click
 * reads the trimmed reason and reports approve or reject for the stored message id through the
 * listener's chain of default methods.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.model.CompactInfoSource;

/**
 * The approval part of a request card: who approves, the decision once made, and for a pending
 * approver a reason box with approve and reject buttons.
 */
public class ApprovalView extends LinearLayout implements View.OnClickListener {

    private final TextView approversView;
    private final TextView resultView;
    private final EditText reasonEdit;
    /**
     * Holds the row with both buttons, so one visibility call shows or hides the pair.
     */
    private final View buttons;
    /**
     * Only the approve button is kept as a field; onClick treats any other clicked view as reject.
     */
    private final Button approveButton;
    private OnApprovalClickListener listener;
    private String messageId;

    public ApprovalView(Context context) {
        this(context, null);
    }

    public ApprovalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        approversView = new TextView(context);
        addView(approversView);
        resultView = new TextView(context);
        addView(resultView);
        reasonEdit = new EditText(context);
        addView(reasonEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        approveButton = new Button(context);
        approveButton.setText(android.R.string.ok);
        approveButton.setOnClickListener(this);
        row.addView(approveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button rejectButton = new Button(context);
        rejectButton.setText(android.R.string.no);
        rejectButton.setOnClickListener(this);
        row.addView(rejectButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons = row;
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the approval of message messageId. The approvers are listed; approvalData, the
     * decision, is shown once there is one, and extra below it. Only an approver of an undecided
     * request (userId among the approvers) gets the buttons.
     */
    public final void setData(List<CompactInfoSource.UserItem> approvers, String type, String messageId,
                              String userId, String approvalData, OnApprovalClickListener listener,
                              String extra) {
        // Kept for onClick, so a later setData call sends clicks to the new message and listener.
        this.messageId = messageId;
        this.listener = listener;
        StringBuilder names = new StringBuilder();
        // Set when userId equals any approver's id; a null userId never matches.
        boolean isApprover = false;
        if (approvers != null) {
            for (CompactInfoSource.UserItem item : approvers) {
                // The separator goes only between names, so one name gives "A" and two give "A,
                // B".
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(item.getName());
                if (userId != null && userId.equals(item.getUserId())) {
                    isApprover = true;
                }
            }
        }
        approversView.setText(names);
        // A null or empty approvers list hides this line.
        approversView.setVisibility(names.length() > 0 ? VISIBLE : GONE);
        // A null or empty approvalData counts as undecided.
        boolean decided = approvalData != null && approvalData.length() > 0;
        StringBuilder result = new StringBuilder();
        if (decided) {
            result.append(approvalData);
        }
        // The decision comes first and extra goes on the next line, so "Approved" and "note" give
        // "Approved\nnote"; with no decision, extra shows alone.
        if (extra != null && extra.length() > 0) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(extra);
        }
        resultView.setText(result);
        resultView.setVisibility(result.length() > 0 ? VISIBLE : GONE);
        // Actions need all three conditions: the user is an approver, nothing is decided yet, and
        // a listener was given; a null listener hides them, as onClick would ignore clicks anyway.
        int actions = isApprover && !decided && listener != null ? VISIBLE : GONE;
        reasonEdit.setVisibility(actions);
        buttons.setVisibility(actions);
        // Each call makes the whole view visible again, even if the caller hid it before.
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The reason is trimmed; an empty box sends an empty string, not null.
        String reason = reasonEdit.getText().toString().trim();
        if (v == approveButton) {
            listener.onApprove(messageId, reason);
        } else {
            listener.onReject(messageId, reason);
        }
    }

    /**
     * Told that the user approved or rejected a request. Screens name these in several ways; each
     * default hands on to the next name.
     */
    public interface OnApprovalClickListener {

        /**
         * With these defaults, a listener that overrides only submitDislikeResult still gets
         * approvals, and one that overrides only submitCancel still gets rejections; a listener
         * that overrides nothing drops both.
         */
        default void onApprove(String messageId, String reason) {
            submitDislikeResult(messageId, reason);
        }

        default void submitDislikeResult(String messageId, String reason) {
        }

        default void onReject(String messageId, String reason) {
            submitCancel(messageId, reason);
        }

        default void submitCancel(String messageId, String reason) {
        }
    }

    /**
     * These interfaces add no methods and only give other names to the same listener type.
     */
    public interface OnApprovalListener extends OnApprovalClickListener {
    }

    public interface ApprovalListener extends OnApprovalListener {
    }
}
