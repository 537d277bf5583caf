/*
 * Fills in the weight variant of the growth report screen by overriding the title, report URL and
 * type hooks of StudentHeightInfoFragment, which handles the rest of the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 生长发育情况表分析：体重分析
 */

public final class GrowWeightFragment extends StudentHeightInfoFragment {

    /**
     * The caller's bundle becomes the fragment arguments, so Android keeps it available if the
     * fragment is recreated.
     */
    public static GrowWeightFragment newInstance(Bundle bundle) {
        GrowWeightFragment fragment = new GrowWeightFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.student_info_weight_title);
    }

    @Override
    protected final String getReportUrl(String studentId, String groupId) {
        // The student id goes in the path and the group id in the query, with the type fixed at 2,
        // while the weight/index screen uses 4.
        return UrlBuilder.buildUrl("/rest/user/report/grow/%1$s?groupId=%2$s&type=%3$d", studentId, groupId, Integer.valueOf(2));
    }

    @Override
    protected final String getType() {
        // Fixed key handed to the base class as this screen's type.
        return "m_weight";
    }

}
