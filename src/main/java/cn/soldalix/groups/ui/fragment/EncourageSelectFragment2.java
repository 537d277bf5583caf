/*
 * Adapts the member selection page to choosing people to encourage. newInstance forces the display
 * and multi-select options into the arguments, and the page shows a fixed title with the caller's
 * text as its subtitle. A non-empty selection opens PublishEvaluate with the group data, the
 * message type read in onCreate, and the chosen users.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.PublishEvaluate;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class EncourageSelectFragment2 extends MemberSelectFragment2 {

    /** 消息类型 */
    private String messageType;

    /**
     * 创建可多选人员的页面
     *
     * @param args 参数
     */
    public static EncourageSelectFragment2 newInstance(Bundle args) {
        EncourageSelectFragment2 f = new EncourageSelectFragment2();
        // These puts write into the caller's own bundle, so args must not be null, and the caller
        // will see these three keys overwritten.
        args.putInt("default_show", 1);
        args.putBoolean("multi_select", true);
        args.putInt("select_type", 4);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void getMembersUrl() {
        // This override shows only the selection tip instead of loading a member list.
        showToastResource(R.string.please_select_encourage_person_tip);
    }

    @Override
    protected final void setActionTitle(String title) {
        UiHelper.setTitle(this, getString(R.string.encourage_title));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(title));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageType = args.getString("message_type");
    }

    @Override
    protected final void returnSelection(ArrayList<UserInfo2> value, boolean allMember) {
        // A null or empty selection stops here with the tip, so PublishEvaluate is never opened
        // with an empty list.
        if (value == null || value.isEmpty()) {
            showToastResource(R.string.please_select_encourage_person_tip);
            return;
        }

        startNextPage(PublishEvaluate.newIntent(getActivity(), groupId, groupName, groupNumber, messageType, value, null));
    }
}
