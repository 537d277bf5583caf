package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.PublishVScreenMessage;
import cn.soldalix.groups.ui.VScreenInspection;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 智慧屏: the smart screens of the group "group_number" (its categories of the screens' app type,
 * 1056), titled with the app's name ("title"). A tap offers to watch what the screen shows or to
 * publish to it a picture with text, a text, a video or a marquee.
 */
public final class VScreenListFragment extends BaseSelectFragment {

    private static final String SCREEN_APP = "1056";

    /** The menu ids are PublishVScreenMessage's types; 0 watches the screen. */
    private static final int MENU_INSPECT = 0;

    private ActionSheet screenMenu;
    private MemberItem screen;

    public static VScreenListFragment newInstance(Bundle args) {
        VScreenListFragment f = new VScreenListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getCategoryType() {
        return SCREEN_APP;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        screen = (MemberItem) parent.getItemAtPosition(position);
        if (screen == null || screen.getId() == null) {
            return;
        }
        if (screenMenu == null) {
            screenMenu = new ActionSheet(getActivity());
            screenMenu.setListener(this);
            screenMenu.addItem(MENU_INSPECT, getString(R.string.vscreen_inspection_in_live));
            screenMenu.addItem(1, getString(R.string.screens_msg_vscreen_pic_text));
            screenMenu.addItem(2, getString(R.string.screens_msg_vscreen_text));
            screenMenu.addItem(3, getString(R.string.screens_msg_vscreen_video));
            screenMenu.addItem(4, getString(R.string.screens_msg_vscreen_marquee));
        }
        screenMenu.setTitle(StringUtils.nullToEmpty(screen.getName()));
        screenMenu.show();
    }

    @Override
    public void onActionSheetItemClick(ActionSheet sheet, ActionSheet.ActionSheetItem item) {
        if (sheet != screenMenu) {
            super.onActionSheetItemClick(sheet, item);
            return;
        }
        long screenId = screen.getId();
        String groupNumber = getGroupNumber();
        if (item.getId() == MENU_INSPECT) {
            // VScreenInspection.newIntent stores its second argument as msg_id (the channel, named
            // by the screen's id) and its last as group_number.
            startActivity(VScreenInspection.newIntent(getActivity(), String.valueOf(screenId), screenId, groupNumber));
        } else {
            Intent intent = PublishVScreenMessage.buildIntent(getActivity(), String.valueOf(item.getId()), null,
                    groupNumber, getArguments().getString("group_name"), null, SCREEN_APP, screenId);
            PublishVScreenMessage.putTitle(intent, screen.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (screenMenu != null && screenMenu.isShowing()) {
            screenMenu.dismiss();
        }
        screenMenu = null;
    }
}
