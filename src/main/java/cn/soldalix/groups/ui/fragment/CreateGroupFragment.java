/*
 * Creates a group through the CreateGroupFragment2 form with its own title and hint, and fixes the
 * group type to "19".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.hn.yhqjyj.R;

public final class CreateGroupFragment extends CreateGroupFragment2 {

    public static CreateGroupFragment newInstance4(Bundle args) {
        CreateGroupFragment f = new CreateGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onPrepareSubmit(GroupInfo2 g) {
        super.onPrepareSubmit(g);
        // Runs after the base preparation, so this type replaces any type the base set.
        g.setType("19");
    }


    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_activity_title);
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.create_group_activity_hint_name);
    }
}
