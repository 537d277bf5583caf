/*
 * Turns one line of text into a server request, either creating a sub-group of a class or renaming
 * an existing group. The static helpers fill the launch intent: the ids from createIntent, the
 * text settings from setEditInfo, and the mode flag from setEditMode. createFragment copies the
 * whole extras bundle into SubmitFragment's arguments, and the fragment reads group_id and
 * edit_mode back in onCreate. On submit, returnResult parses the id, sends the request through
 * GroupManager and shows progress. onMessageReceived then closes the screen with the text on a
 * code-1 reply, or shows the error.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 班级分组: names a new sub-group of a class, or with setEditMode renames the group itself. The
 * screen closes with the name under "text" once the server has it.
 */
public class AddClassGroup extends EditSingleText {

    /**
     * groupId is the class in create mode and the sub-group itself in edit mode.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName) {
        // These extras reach SubmitFragment unchanged through createFragment, but of them only
        // group_id is read there.
        return new Intent(context, AddClassGroup.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    public static Intent setEditInfo(Intent intent, String title, String text, String hintText, int emptyTextToastId,
                                     String emptyTextToast, int lines, boolean calculationByByte, int maxLength) {
        // Delegates to putTextExtras, which EditSingleText inherits, and returns the same intent,
        // so it can be chained after createIntent.
        return putTextExtras(intent, title, text, hintText, emptyTextToastId, emptyTextToast, lines,
                calculationByByte, maxLength);
    }

    public static void setEditMode(Intent intent) {
        // Must be called before the screen starts. The fragment reads this flag with a default of
        // false, so an intent without it always creates a sub-group.
        intent.putExtra("edit_mode", true);
    }

    @Override
    protected SingleTextEditFragment createFragment(Intent intent) {
        SubmitFragment f = new SubmitFragment();
        // The arguments are the full extras bundle. If the intent carries no extras, the arguments
        // are null and the fragment stays in create mode with no id.
        f.setArguments(intent.getExtras());
        return f;
    }

    /**
     * Sends the name: a group with the class as parent (code 256), or the new name of the group
     * (code 263).
     */
    public static final class SubmitFragment extends SingleTextEditFragment {

        private String groupId;
        private boolean editMode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                groupId = args.getString("group_id");
                // A missing key gives false, which selects create mode.
                editMode = args.getBoolean("edit_mode", false);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only create mode overrides the title, hint and empty-input toast. In edit mode, what
            // the base fragment set up stays in place.
            if (!editMode) {
                UiHelper.setTitle(this, R.string.screens_groups_add_class_group_title);
                getInputView().getEditText().setHint(R.string.screens_groups_add_class_group_hint);
                // The hint text is also used as the toast shown when the input is empty.
                emptyToastResId = R.string.screens_groups_add_class_group_hint;
            }
        }

        @Override
        protected void returnResult(String text) {
            long id;
            try {
                // A null or non-numeric id makes parseLong throw. For example, "42" gives 42,
                // while "4a" returns here with no request sent and no progress shown.
                id = Long.parseLong(groupId);
            } catch (NumberFormatException e) {
                return;
            }
            ensureResultHandler();
            String userId = UserInfo.getInstance().getUserId();
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            if (editMode) {
                // In edit mode the id is the group itself. The new name goes out through
                // addMemberWithInfo with a null third value.
                manager.addMemberWithInfo(id, text, null, userId, new ResponseCallback(this));
            } else {
                GroupInfo2 group = new GroupInfo2();
                group.setName(text);
                group.setParentId(id);
                manager.addGroup(group, userId, new ResponseCallback(this));
            }
            // Progress is shown after the request is handed off. It is dismissed only when a reply
            // with request code 256 or 263 arrives.
            showProgress(getString(R.string.submitting_data), false);
        }

        @Override
        protected void onMessageReceived(TransportResponse response) {
            super.onMessageReceived(response);
            // A reply can arrive after the fragment is detached. Stopping here avoids touching a
            // missing activity.
            if (!isAdded()) {
                return;
            }
            int code = response.getRequest().getCode();
            // Replies to other requests are left to the base class, and the progress stays up for
            // them.
            if (code == 256 || code == 263) {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                // Only a parsed body with code 1 counts as success. A null body or any other code
                // shows the error. The returned text is read from the input at reply time.
                if (resp != null && resp.getCode() == 1) {
                    finishWithResult(new Intent().putExtra("text", getInputText()));
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
        }
    }
}
