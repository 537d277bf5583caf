/*
 * Configures the shared message-publishing screen for work summaries by supplying its title text,
 * content hint and empty-content error resources to PublishMessageFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.hn.yhqjyj.R;

/**
 * 新建工作总结
 */
public final class PublishSummaryFragment extends PublishMessageFragment {


    /**
     * 实例化构造器
     */
    public static PublishSummaryFragment newInstance(Bundle bundle) {
        PublishSummaryFragment fragment = new PublishSummaryFragment();
        // The bundle becomes the fragment's arguments, so Android keeps it when it recreates the
        // fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.publish_track_summary_title);
    }

    @Override
    protected final int getHintText() {
        return R.string.summary_content_hint;
    }

    @Override
    protected final int getEmptyContentError() {
        return R.string.summary_content_empty_toast;
    }
}
