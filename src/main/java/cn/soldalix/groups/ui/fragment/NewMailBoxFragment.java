/*
 * Reuses the plain publish-message screen to create a mailbox entry. It changes only the title and
 * hides the face, at, tag and apps controls once the base view has been built.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 新建邮箱
 */
 public final class NewMailBoxFragment extends PublishMessageFragment {

    public static NewMailBoxFragment newInstance(Bundle data) {
        NewMailBoxFragment fragment = new NewMailBoxFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected final String getTitleText() {
        return getString(cn.soldalix.hn.yhqjyj.R.string.new_mail_box_title);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call must run first so that these controls exist in the inflated view.
        // INVISIBLE keeps their space in the layout, unlike GONE.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.face).setVisibility(View.INVISIBLE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.at).setVisibility(View.INVISIBLE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.tag).setVisibility(View.INVISIBLE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.apps).setVisibility(View.INVISIBLE);
    }
}
