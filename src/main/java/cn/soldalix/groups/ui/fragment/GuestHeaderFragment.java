/*
 * Left-menu variant for a user who is not logged in. It keeps the MainLeftMenuFragment behaviour
 * but switches off the feature flag, the receivers, the observers, the header refresh, the footer
 * and the private-message rows through empty overrides. It shows a default avatar and a "please
 * login" label, opens the first group by default, and sends taps on the user area to the Login
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class GuestHeaderFragment extends MainLeftMenuFragment {

    /**
     * 创建一个GuestHeaderFragment对象
     * @return 新的GuestHeaderFragment对象
     */
    public static GuestHeaderFragment newInstance() {
        return new GuestHeaderFragment();
    }

    /**
     * 默认打开第一项
     * @param groupEntries 群组数据集
     * @return 第一项GroupEntry
     */
    @Override
    protected GroupListLoader.GroupEntry findDefaultItem(ArrayList<GroupListLoader.GroupEntry> groupEntries) {
        // An empty list makes get(0) throw IndexOutOfBoundsException, so this mode expects at
        // least one group entry.
        return groupEntries.get(0);
    }

    @Override
    protected void addFooterItems(LayoutInflater inflater) {
    }

    @Override
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Loader ids 5 and 3 fall out of the switch and get a null loader, so those loads never
        // start here. Every other id is built by the superclass.
        switch (id) {
        case 5:
            break;

        case 3:
            break;

        default:
            return super.onCreateLoader(id, args);
        }
        return null;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void registerActionReceiver() {
    }

    @Override
    protected void registerGroupObserver() {
    }

    @Override
    protected void refreshUserHeader() {

    }

    @Override
    public void onClick(View view) {
        // Tapping the user area opens the login screen; the drawer closes once the tour is
        // hidden. The hosting activity must be an OVStart for the cast that follows.
        if (view.getId() == R.id.user_info_layout) {
            startActivity(Login.createIntent(getActivity()));
            ((OVStart) getActivity()).closeDrawerIfNeeded(false);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The settings row is hidden, and the avatar and name views are reset to the guest
        // defaults after the superclass has set up the view.
        view.findViewById(R.id.setting_item).setVisibility(View.GONE);
        getLogoView().setImageResource(R.drawable.ic_avatar_def_2);
        getUserNameView().setText(R.string.ov_start_please_login);
    }

    /**
     * 最后显示的群组ID
     * @return  无
     */
    @Override
    protected String loadLastViewGroupId() {
        // A null id means there is no remembered group, which leaves findDefaultItem choosing the
        // first entry.
        return null;
    }
}
