/*
 * Lets the user pick an approval-style category from the list managed by BaseSelectFragment, then
 * either opens a publishing screen or returns the choice to the caller. onCreate copies the group
 * and message-type arguments into fields. Every later step reads those fields: the title and
 * type-code overrides, the subtitle in onViewCreated, and the routing in onItemClick. The message
 * type picks the title, the type code and, on the first step, which publishing screen opens.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.PublishApproval;
import cn.soldalix.groups.ui.PublishTeacherLeave;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 申请审批类型选择的Fragment
 */
public final class ApprovalTypeFragment extends BaseSelectFragment {

    /**
     * Read from the "is_first" argument, which defaults to true when absent. It selects between
     * opening a publishing screen and returning a result.
     */
    private boolean isFirst;

    private String messageType;

    private String groupName;
    private String groupId;
    private String groupNumber;

    public static ApprovalTypeFragment newInstance(Bundle bundle) {
        ApprovalTypeFragment f = new ApprovalTypeFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleRes() {
        // Uses literal-first equals, so a null messageType falls through safely. "1001" gives the
        // approval title, "1039" the work title, and any other value (including null or "1063")
        // the teacher-leave title.
        return "1001".equals(messageType) ? R.string.approval_type_title : "1039".equals(messageType) ? R.string.work_type_title : R.string.teacher_leave_type_title;
    }

    @Override
    protected String getTypeCode() {
        // Follows the same three-way split as getTitleRes: "1001" gives "6", "1039" gives "18",
        // and everything else gives "36". Both methods must change together.
        return "1001".equals(messageType) ? "6" : "1039".equals(messageType) ? "18" : "36";
    }

    @Override
    protected int getAddTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected String getHintText() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected int getToastRes() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    protected String getToastText() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getCategoryTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected String getCategoryTitleText() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When the caller leaves out "is_first", the selection opens a publishing screen rather
        // than returning a result.
        isFirst = arguments.getBoolean("is_first", true);
        messageType = arguments.getString("message_type");
        groupName = arguments.getString("group_name");
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing group name shows as an empty subtitle instead of null.
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored; the adapter position already includes them.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            // The cast assumes every list row holds a MemberItem.
            ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
            if (item != null) {
                Long categoryId = item.getId();
                // Items without an id are ignored, so the click does nothing.
                if (categoryId != null) {
                    String registerName = item.getName();
                    // In the first step a selection opens a publishing screen. Otherwise the
                    // item is returned to the caller as JSON under "text".
                    if (isFirst) {
                        // Only "1063" routes to the teacher-leave screen. "1001", "1039" and any
                        // other type go to PublishApproval. String.valueOf turns a null name into
                        // the text "null".
                        if ("1063".equals(messageType)) {
                            startNextPage(PublishTeacherLeave.buildIntent(getActivity(), groupId, groupNumber, groupName,
                                    messageType, String.valueOf(categoryId), String.valueOf(registerName)));
                        } else {
                            startNextPage(PublishApproval.newIntent(getActivity(), groupId, groupNumber, groupName,
                                    messageType, String.valueOf(categoryId), String.valueOf(registerName)));
                        }
                    } else {
                        Intent intent = new Intent();
                        // The whole item is serialised, not just its id and name.
                        intent.putExtra("text", item.toJson());
                        finishWithResult(intent);
                    }
                }
            }
        }
    }
}
