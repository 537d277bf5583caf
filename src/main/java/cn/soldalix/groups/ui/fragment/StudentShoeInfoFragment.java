/*
 * Reuses the height screen for shoe size: it swaps in its own title and report URL with type 3,
 * and sends the top-right button to the shoe editor with the size text from the arguments, under
 * request code 1. Other clicks go to the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.EditShoeInfo;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 鞋码
 *
 */
public final class StudentShoeInfoFragment extends StudentHeightInfoFragment {

    /**
     * Current size text from the "text" argument, passed unchanged to the shoe editor.
     */
    private String content;

    public static StudentShoeInfoFragment newInstance(Bundle args) {
        StudentShoeInfoFragment f = new StudentShoeInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.student_info_shoe);
    }
    @Override
    protected String getReportUrl(String userId, String groupId) {
        // Same report path with type 3, with userId and groupId filled into the first two
        // placeholders.
        return UrlBuilder.buildUrl("/rest/user/report/grow/%1$s?groupId=%2$s&type=%3$d", userId, groupId, Integer.valueOf(3));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            startActivityForResult(EditShoeInfo.newIntent(getActivity(), contactId, content),
                    1);
        } else {
            // Every other click, including back, is handled by the parent screen.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        content = b.getString("text");
    }
}
