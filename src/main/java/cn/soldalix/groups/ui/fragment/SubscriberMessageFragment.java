package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.SubscriberDetail;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The messages of one public account, searched like a group's messages with no category to narrow
 * them; the title's button opens the account's details. Arguments: group_id, group_number,
 * group_type, group_name.
 */
public final class SubscriberMessageFragment extends SearchMessageFragment {

    public static SubscriberMessageFragment newInstance(Bundle args) {
        SearchOptions options = new SearchOptions(args.getString("group_id"), args.getString("group_number"),
                args.getString("group_name"), args.getString("group_name"), null, null);
        options.setMode(SearchOptions.MODE_USER);
        args.putString("options", options.toJson23());
        SubscriberMessageFragment f = new SubscriberMessageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ((TextView) view.findViewById(R.id.title_text_1))
                .setText(StringUtils.nullToEmpty(getArguments().getString("group_name")));
        UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_info_details, this);
    }

    /** A message opens in the public account's message screen, read from where this list keeps it. */
    @Override
    protected void openMessage(String msgId) {
        Bundle args = getArguments();
        startActivity(ViewOfficalAccountMessage.newIntent(getActivity(), args.getString("group_id"),
                args.getString("group_number"), args.getString("group_type"), args.getString("group_name"), msgId)
                .putExtra("content_uri", getContentUri()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            Bundle args = getArguments();
            startActivity(SubscriberDetail.newIntent(getActivity(), args.getString("group_id"),
                    args.getString("group_number")));
        } else {
            super.onClick(v);
        }
    }
}
