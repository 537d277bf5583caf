/*
 * Extends the publish screen for a marquee notice. A separate sign field holds the scrolling text,
 * which buildMessage stores as JSON in extData and marks with subtype "4". For group types other
 * than "1" and "2", the user can pick recipient groups in another activity. The returned list and
 * the selectAll flag then decide whether the message goes to everyone or carries an explicit
 * receiver list. The screen title comes from the "title" argument read in onCreate, and the main
 * editor gets a counting filter with a limit of 100.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.util.CacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 走马灯消息发布
 */
public final class PublishMarqueeMessageFragment extends PublishMessageFragment {
    private EditText editText;
    private String title;
    private TextView membersText;
    /**
     * Starts true, so the default recipient is everyone; this matches the "all" label set in
     * onViewCreated.
     */
    private boolean selectAll = true;

    public static PublishMarqueeMessageFragment newInstance(Bundle data) {
        PublishMarqueeMessageFragment fragment = new PublishMarqueeMessageFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return cn.soldalix.hn.yhqjyj.R.layout.publish_marquee_message;
    }

    @Override
    protected final String getTitleText() {
        // A missing argument gives an empty title instead of null.
        return StringUtils.emptyIfNull(title);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            title = data.getString("title");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sign row and the members row use the same key and value child ids, so each value
        // view is looked up inside its own row.
        editText = (EditText) view.findViewById(cn.soldalix.hn.yhqjyj.R.id.sign).findViewById(cn.soldalix.hn.yhqjyj.R.id.value);
        View v = view.findViewById(cn.soldalix.hn.yhqjyj.R.id.members);
        TextView text1 = (TextView) v.findViewById(cn.soldalix.hn.yhqjyj.R.id.key);
        text1.setText(cn.soldalix.hn.yhqjyj.R.string.publish_marquee_message_to);
        membersText = (TextView) v.findViewById(cn.soldalix.hn.yhqjyj.R.id.value);
        membersText.setText(cn.soldalix.hn.yhqjyj.R.string.all);

        // 设置接收人
        String type = getGroupType();
        // Types "1" and "2" hide the recipient row, and buildMessage then never adds receivers for
        // them.
        if (!"1".equals(type) && !"2".equals(type)) {
            view.findViewById(cn.soldalix.hn.yhqjyj.R.id.members).setOnClickListener(this);
        } else {
            view.findViewById(cn.soldalix.hn.yhqjyj.R.id.members).setVisibility(View.GONE);
        }

        EditText editor = getTextEditor();
        editor.setHint(cn.soldalix.hn.yhqjyj.R.string.publish_marquee_message_hint_content);
        // Replaces any existing filters on the main editor with a single
        // CacheHelper.CountingFilter built with a limit of 100.
        editor.setFilters(new InputFilter[] { new CacheHelper.CountingFilter(getActivity(), 100)});
    }

    /** {@inheritDoc} */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 pairs with the launch in onClick. A result with missing or
                // unparsable text keeps the previous members and label.
                case 1: {
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            GroupResp groupResp = GroupResp.fromJson(text);
                            if (groupResp != null) {
                                members = groupResp.getGroups();
                                selectAll = data.getBooleanExtra("select_all", false);
                                // The label shows "all" when selectAll is set, otherwise the group
                                // count; for example, three groups fills the count format with 3.
                                // A null or empty list clears the label.
                                if (selectAll) {
                                    membersText.setText(cn.soldalix.hn.yhqjyj.R.string.all);
                                } else if (members != null && !members.isEmpty()) {
                                    membersText.setText(getString(cn.soldalix.hn.yhqjyj.R.string.publish_school_notice_members_fmt, members.size()));
                                } else {
                                    membersText.setText("");
                                }
                            }
                        }
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == cn.soldalix.hn.yhqjyj.R.id.members) {
            // Passes the current selection as distinct id strings, or null if no result has
            // arrived yet. Two entries with id 5 become a single "5".
            ArrayList<String> filteredIds = null;
            if (members != null) {
                filteredIds = new ArrayList<String>();
                for (GroupInfo2 info : members) {
                    String id1 = String.valueOf(info.getId());
                    if (!filteredIds.contains(id1)) {
                        filteredIds.add(id1);
                    }
                }
            }
            Intent intent = SelectNoticeGroup.createIntent(getActivity(), getGroupId(),
                    getGroupName(), getGroupNumber(), filteredIds, selectAll);
            SelectNoticeGroup.setTitle(intent, getString(cn.soldalix.hn.yhqjyj.R.string.publish_marquee_message_to));
            SelectNoticeGroup.setExToast(intent, getString(cn.soldalix.hn.yhqjyj.R.string.publish_marquee_message_err_empty_tousers));
            startActivityForResult(intent, 1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected final ChatMessage buildMessage(boolean checkContentAndAttachments) {
        ChatMessage c = null;
        // The sign text is trimmed, so whitespace alone counts as empty and blocks sending.
        String marqueeContent = editText.getText().toString().trim();
        if (StringUtils.isEmpty(marqueeContent)) {
            showToastResource(cn.soldalix.hn.yhqjyj.R.string.publish_marquee_message_err_empty_sign);
        } else {
            c = super.buildMessage(checkContentAndAttachments);
            if (c != null) {
                GroupInfo3 holder = new GroupInfo3();
                holder.setContent(marqueeContent);
                c.setExtData(holder.toJson());
                c.setSubType("4");

                String type = getGroupType();
                // Receivers are listed only for selectable group types when everyone is not
                // chosen. Each group becomes a Praise of type "cc" with that group's user id, name
                // and avatar. With null members the list is empty, but the receiver flag is still
                // set.
                if (!"1".equals(type) && !"2".equals(type) && !selectAll) {
                    List<Praise> list = new ArrayList<Praise>();
                    for (GroupInfo2 info : members != null ? members : new ArrayList<GroupInfo2>()) {
                        Praise r = new Praise();
                        list.add(r);
                        r.setUserId(info.getUserId());
                        r.setUserName(info.getUserName());
                        r.setType("cc");
                        r.setAvatar(info.getAvatar());
                    }
                    c.setReceivers(list);
                    c.setReceiverFlag("1");
                }
            }
        }
        return c;
    }

    @Override
    protected final boolean isBaseFragment() {
        return true;
    }

    /**
     * Groups returned by the selector. Null until a result arrives, and each result replaces the
     * list rather than adding to it.
     */
    private List<GroupInfo2> members;
}
