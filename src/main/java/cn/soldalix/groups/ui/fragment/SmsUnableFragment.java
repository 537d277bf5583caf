/*
 * Shows a notice screen whose title comes from the "title" argument and whose body is the
 * please_login_pc_web_user string placed in the layout's empty view. The back button is the only
 * click handled.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hn.yhqjyj.R;

public final class SmsUnableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate and applied as the screen title in onViewCreated, which
     * runs later.
     */
    private String title;

    /**
     * 构造一个新实例
     */
    public static SmsUnableFragment newInstance(Bundle b) {
        SmsUnableFragment fragment = new SmsUnableFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_unable, container, false);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arg = getArguments();

        title = arg.getString("title");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.setBackButton(view, this);
        ViewUtil.setTitle(this, title);

        View empty = view.findViewById(R.id.empty_view);
        // The empty view is made visible here, so the notice shows whatever visibility the layout
        // gives it.
        empty.setVisibility(View.VISIBLE);

        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(getString(R.string.please_login_pc_web_user));
    }
}
