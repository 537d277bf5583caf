/*
 * Reuses the paged topic list as a picker. A tap on a listed topic, or the OK button with text
 * typed in the edit box, ends the screen with that topic as its result instead of opening a
 * search.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择话题: picks one of the group's topics, or a new one typed above the list. Returns it under
 * "text".
 */
public final class TopicFragment extends TopicListFragment {

    private EditText topicEdit;

    /**
     * Only group_id and group_number are passed, so the inherited list shows no subtitle and has
     * no group name or type.
     */
    public static TopicFragment newInstance(String groupId, String groupNumber) {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);
        TopicFragment f = new TopicFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screens_groups_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_select_topic_title);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        topicEdit = (EditText) view.findViewById(R.id.edit);
        topicEdit.setHint(R.string.screens_groups_topic_hint);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            String text = topicEdit.getText().toString().trim();
            // Text of only spaces trims to empty and is refused, and the hint string is reused as
            // the toast.
            if (text.length() == 0) {
                showToastResource(R.string.screens_groups_topic_hint);
            } else {
                onTopicClick(text);
            }
        } else {
            // Anything else, such as the back button, gets the list's own handling.
            super.onClick(v);
        }
    }

    @Override
    protected void onTopicClick(String name) {
        finishWithResult(new Intent().putExtra("text", name));
    }
}
