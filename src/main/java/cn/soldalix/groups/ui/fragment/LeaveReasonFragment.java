/*
 * Lets the user pick a leave reason from category type "27" in single-select mode and returns it
 * as diagnosisCauseId, diagnosisCauseText and status extras. Most items finish at once. An item
 * with status "7" first opens AttendanceRemark for free text, and that text is returned with the
 * item's id when request 12291 comes back OK. An item with status "6" returns empty id and text.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.ui.AttendanceRemark;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.hn.yhqjyj.R;

public final class LeaveReasonFragment extends BaseSelectFragment {

    /**
     * Holds the tapped item while AttendanceRemark is open. onActivityResult reads its id and
     * status when the typed text comes back.
     */
    private MemberItem mSelectItem;

    public static LeaveReasonFragment newInstance(Bundle args) {
        LeaveReasonFragment f = new LeaveReasonFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final boolean isMultiSelect() {
        return false;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.leave_reason;
    }

    @Override
    protected final String getCategoryType() {
        return "27";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data is handled here; cancelled or empty results go to the base
        // class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 12291:
                    // Without a remembered item there is no id or status to return, so the typed
                    // text is dropped.
                    if (mSelectItem != null) {
                        Intent intent = new Intent();

                        String text = data.getStringExtra("text");

                        intent.putExtra("diagnosisCauseId", String.valueOf(mSelectItem.getId()));
                        // The typed text takes the place of the item's name. With no text, an
                        // empty string is returned rather than null.
                        intent.putExtra("diagnosisCauseText", StringUtils.nullToEmpty(text));
                        intent.putExtra("status", mSelectItem.getStatus());

                        finishWithResult(intent);
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            mSelectItem = item;
            String status = item.getStatus();
            // Status decides the path: "7" collects free text first, "6" returns empty id and
            // text, and any other status returns the item's own id and name.
            if ("7".equals(status)) {
                Intent remarkIntent = AttendanceRemark.createIntent(getActivity());
                AttendanceRemark.setExtras(remarkIntent, item.getName(), null, getString(R.string.leave_reason_hint),
                        R.string.leave_reason_hint, null, 3, true, 32);

                // The code 12291 must match the case in onActivityResult for the text to be
                // applied.
                startActivityForResult(remarkIntent, 12291);
            } else {
                Intent intent = new Intent();
                if ("6".equals(status)) {
                    intent.putExtra("diagnosisCauseId", "");
                    intent.putExtra("diagnosisCauseText", "");
                } else {
                    intent.putExtra("diagnosisCauseId", String.valueOf(item.getId()));
                    intent.putExtra("diagnosisCauseText", StringUtils.nullToEmpty(item.getName()));
                }
                // The status is sent on every direct path, including "6", so the caller can tell
                // the cases apart.
                intent.putExtra("status", item.getStatus());

                finishWithResult(intent);
            }
        }
    }
}
