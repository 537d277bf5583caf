package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The messages of a group posted under one course message (their parent), searched like the
 * group's messages. Arguments: group_id, group_number, group_name, title (the course message's
 * id) and sub_title (its name, shown as the title).
 */
public final class CourseMessageFragment extends SearchMessageFragment {

    public static CourseMessageFragment newInstance(Bundle args) {
        SearchOptions options = new SearchOptions(args.getString("group_id"), args.getString("group_number"),
                args.getString("group_name"), args.getString("group_name"));
        options.setMode(SearchOptions.MODE_MNEMONIC);
        options.setParentId(args.getString("title"));
        args.putString("options", options.toJson23());
        CourseMessageFragment f = new CourseMessageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.title_text_1))
                .setText(StringUtils.nullToEmpty(getArguments().getString("sub_title")));
    }
}
