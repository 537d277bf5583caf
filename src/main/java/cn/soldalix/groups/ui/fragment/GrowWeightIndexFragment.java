/*
 * Shows the weight/index variant of the growth report on top of StudentHeightInfoFragment, with
 * its own title and a different report type, and with edit permission turned off. It does not
 * override getType, so the base class's value stays in effect.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 生长发育情况表分析：体重/指数分析
 */

public final class GrowWeightIndexFragment extends StudentHeightInfoFragment {

    /**
     * The caller's bundle becomes the fragment arguments, so Android keeps it available if the
     * fragment is recreated.
     */
    public static GrowWeightIndexFragment newInstance(Bundle bundle) {
        GrowWeightIndexFragment fragment = new GrowWeightIndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Always false, so the edit permission check fails whatever the user or group.
     */
    @Override
    protected final boolean checkEditPermission() {
        return false;
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.student_info_weight_index);
    }

    @Override
    protected final String getReportUrl(String studentId, String groupId) {
        // Same path and query as the plain weight screen, but the type is 4 instead of 2.
        return UrlBuilder.buildUrl("/rest/user/report/grow/%1$s?groupId=%2$s&type=%3$d", studentId, groupId, Integer.valueOf(4));
    }

}
