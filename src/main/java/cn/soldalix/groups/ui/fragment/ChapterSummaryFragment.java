package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

/**
 * The group's messages of one type collected under one chapter (category), searched like the
 * group's messages by category. Arguments: group_id, group_number, group_name, message_type,
 * category_id, category_name.
 */
public final class ChapterSummaryFragment extends SearchMessageFragment {

    public static ChapterSummaryFragment newInstance(Bundle args) {
        SearchOptions options = new SearchOptions(args.getString("group_id"), args.getString("group_number"),
                args.getString("group_name"), args.getString("group_name"), args.getString("category_name"),
                args.getString("category_id"));
        options.setMode(SearchOptions.MODE_USER);
        options.setTypeCode(args.getString("message_type"));
        args.putString("options", options.toJson23());
        ChapterSummaryFragment f = new ChapterSummaryFragment();
        f.setArguments(args);
        return f;
    }
}
