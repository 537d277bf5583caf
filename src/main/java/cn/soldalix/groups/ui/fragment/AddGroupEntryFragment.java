/*
 * Screen for finding or creating a group. A search field sends the trimmed text as a group query.
 * Create rows open create forms, and the group name row submits a new group. Every request is
 * preceded by ensureResultHandler and sent with a ResponseCallback on this fragment, and
 * onMessageReceived handles the replies by request code. A search reply opens the class info page
 * or the group info page, and a create reply opens the member picker with the current user already
 * in it. Pages started with code 3 report back through onActivityResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.extend.school.ui.ClassInfo;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.BaseGroupData;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.AddMembers;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class AddGroupEntryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Closes this page on any broadcast matching the ADD_GROUP filter. It is registered in onClick
     * and unregistered in onDestroyView.
     */
    private final class GroupAddReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            closeSelf();
        }
    }

    /**
     * Dialog shown during a search. Its cancel listener is given the request handle. It is
     * dismissed in the 258 reply branch and in onDestroyView.
     */
    private ProgressDialog progressDialog;
    private EditText searchEdit;
    protected LinearLayout container;
    /**
     * Non-null only while registered; the null check in onClick keeps it registered at most once.
     */
    private BroadcastReceiver groupAddReceiver;

    /**
     * Set in onViewCreated and read by the package-private createGroup, which does nothing while
     * it is null.
     */
    EditText groupNameEdit;

    /**
     * Only assigned when the app type is TO_B, so it stays null for other app types.
     */
    EditText classNameEdit;

    public static AddGroupEntryFragment newInstance(Bundle bundle) {
        AddGroupEntryFragment f = new AddGroupEntryFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Creates a group with the name entered in the group name field.
     */
    static void createGroup(AddGroupEntryFragment fragment) {
        // A blank or whitespace-only name shows a toast and sends nothing. The name is trimmed, so
        // "  A  " is sent as "A".
        if (fragment.groupNameEdit != null) {
            String name = fragment.groupNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                fragment.showToastResource(R.string.add_group_entry_err_empty_create_group_name);
            } else {
                // The result handler is set up before the group object is built and the request is
                // sent.
                fragment.ensureResultHandler();
                GroupInfo2 group = new GroupInfo2();
                group.setName(name);
                ((BaseGroupData) group).setType("1");
                fragment.showProgress(fragment.getString(R.string.submitting_data), false);
                new GroupManager(fragment.getActivity().getApplicationContext())
                        .createGroup(group, UserInfo.getInstance().getUserId(), new ResponseCallback(fragment));
            }
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_group_entry_2b, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached; this check keeps getActivity() and
        // getString below from running without an activity.
        if (!isAdded()) {
            return;
        }
        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            // Reply code 256 with a non-null body and code 1 opens AddMembers, but only if the
            // first group has an id, a number and a type. An empty list or a missing field does
            // nothing more, and any other code or a null body shows the error.
            case 256: {
                GroupResp res = (GroupResp) response.getData();
                dismissProgress();

                if (res == null ||res.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }

                List<GroupInfo2> list = res.getGroups();
                if (list != null && !list.isEmpty()) {
                    GroupInfo2 c = list.get(0);
                    if (c != null) {
                        Long id = c.getId();
                        String groupNumber = c.getNumber();
                        String groupType = c.getType();
                        if (id != null && !StringUtils.isEmpty(groupNumber)
                                && !StringUtils.isEmpty(groupType)) {
                            String name = c.getName();
                            // The member list handed on holds just the current user's id.
                            ArrayList<String> list1 = new ArrayList<String>();
                            list1.add(UserInfo.getInstance().getUserId());
                            startNextPage(AddMembers.newIntent(getActivity(), String.valueOf(id), groupNumber, name, groupType, list1));
                        }
                    }
                }
            }
            break;
            // Reply code 258 first closes the search dialog, which onClick opened, rather than the
            // one from showProgress.
            case 258: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                GroupResp res = (GroupResp) response.getData();
                if (res == null || res.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }

                List<GroupInfo2> list = res.getGroups();
                if (list != null && !list.isEmpty()) {
                    GroupInfo2 group = list.get(0);
                    final List<UserInfo2> relations = res.getRelations();
                    // Relations are turned into JSON only when present. For a null or empty list
                    // relationJson stays null and is passed as null to GroupInfo.
                    String relationJson = null;
                    if (relations != null && !relations.isEmpty()) {
                        relationJson = JsonHelper.getGson().toJson(relations);
                    }
                    if (group != null) {
                        // For a type "2" group the user counts as in the group only if some
                        // relation has the user's id and role flag "1"; a matching id with another
                        // flag is not enough. A user not in the group gets ClassInfo instead of
                        // GroupInfo.
                        if ("2".equals(group.getType())) {
                            boolean isInGroup = false;
                            if (relations != null && !relations.isEmpty()) {
                                for (UserInfo2 u : relations) {
                                    // The flag accumulates with OR, so one matching relation keeps
                                    // it true for the rest of the loop.
                                    isInGroup = isInGroup || (StringUtils.isEqual(UserInfo.getInstance().getUserId(), u.getUserId())
                                            && "1".equals(u.getRoleFlag()));
                                }
                            }

                            if (!isInGroup) {
                                Intent intent = ClassInfo.createIntent(getActivity(), group);
                                startActivityForResult(intent, 3);
                                break;
                            }
                        }
                        String groupNumber = GroupManager.getGroupNumber(group);
                        String groupJson = group.toJson();
                        Intent intent = GroupInfo.createIntentFromSearch(getActivity(), groupNumber, groupJson, relationJson);
                        startActivityForResult(intent, 3);
                        break;
                    }
                }
                // Reached only when the group list is null or empty, or its first entry is null,
                // because every other path breaks above.
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
            break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2 and 3 with RESULT_OK close this page and pass data on. Cancelled results and
        // other codes go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                case 2:
                case 3:
                    finishWithResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;

            case R.id.btn:
            // Both button ids start a search with the trimmed text. Empty input sends nothing and
            // shows a tip worded for the app type.
            case R.id.img_btn: {
                if (searchEdit != null) {
                    String text = searchEdit.getText().toString().trim();
                    if (text.length() > 0) {
                        KeyboardUtils.hideKeyboard(getActivity(), getView());
                        ensureResultHandler();
                        // The request handle is kept so the dialog's cancel listener can act on
                        // this request.
                        RequestHandle request = new GroupManager(getActivity().getApplicationContext()).queryGroup(text,
                                new ResponseCallback(this));
                        // A new dialog is created for each search and replaces the field.
                        progressDialog = UiHelper.createProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.add_group_entry_searching));
                        progressDialog.setOnCancelListener(new CancelListener(this, request));
                        progressDialog.show();
                    } else {
                        if (Versions.DEFAULT == AppConfig.appType) {
                            showToastResource(R.string.please_input_group_number_search_tip);
                        } else {
                            showToastResource(R.string.please_input_class_number_search_tip);
                        }
                    }
                }
            }
            break;
            // The row's tag picks the form. "class" and "activity_group" get their own create
            // intents; any other tag, or null, opens the default one.
            case R.id.item: {

                String type = (String) v.getTag();
                Intent intent;
                if ("class".equals(type)) {
                    intent = CreateGroup.newIntentType1(getActivity());
                } else if ("activity_group".equals(type)) {
                    intent = CreateGroup.newIntentType3(getActivity());
                } else {
                    intent = CreateGroup.newIntent(getActivity());
                }
                startActivity(intent);
                // Only in single panel mode does this page listen for the ADD_GROUP local
                // broadcast; dual panel mode never registers it.
                if (!isDualPanel() && groupAddReceiver == null) {
                    groupAddReceiver = new GroupAddReceiver();
                    GroupManager.registerLocalReceiver(getActivity(), groupAddReceiver,
                            new IntentFilter("cn.soldalix.hn.yhqjyj.action.ADD_GROUP"));
                }
            }
            break;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver and clears the field, so a later onClick can register a new
        // one.
        if (groupAddReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), groupAddReceiver);
            groupAddReceiver = null;
        }

        // A dialog still showing is dismissed, and the field is cleared along with the view.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.add_group_entry_title);
        UiHelper.setBackButton(view, this);
        View v = view.findViewById(R.id.join);
        // The join block supplies the search field and the image button, whose id img_btn is
        // handled in onClick.
        searchEdit = (EditText) v.findViewById(R.id.text);
        searchEdit.setHint(R.string.input_group_number_search_tip);
        UiHelper.setBackground(v, R.drawable.bg_input_line_divider_none);
        ImageButton searchBtn = (ImageButton) v.findViewById(R.id.img_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setImageResource(R.drawable.ic_search_now);
        container = (LinearLayout) view.findViewById(R.id.container);
        // The rows that open the create forms (class, activity group, group) share the id item.
        ViewGroup items = (ViewGroup) view.findViewById(R.id.add_group_entry_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(this);
        }
        final LayoutInflater inflater = LayoutInflater.from(getActivity());


        // One LayoutParams instance with a top margin is shared by both rows added below.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);

        Button btnCreateGroupClass;


        // The TO_B app type adds a class name row above the group row, with its own listener.
        // Other app types get only the group row.
        if (Versions.TO_B == AppConfig.appType) {
            final View itemClass = inflater.inflate(R.layout.input_line_right_btn, container, false);
            itemClass.setLayoutParams(layoutParams);
            classNameEdit = (EditText) itemClass.findViewById(R.id.text);
            classNameEdit.setHint(R.string.add_class_entry_err_empty_create_group_name_hint);
            btnCreateGroupClass = (Button) itemClass.findViewById(R.id.btn);
            btnCreateGroupClass.setOnClickListener(new CreateClassClickListener(this));
            btnCreateGroupClass.setText(R.string.create_group_class_title);
            UiHelper.setBackground(itemClass, R.drawable.bg_input_line_divider_none);
            container.addView(itemClass);
        }

        final View item = inflater.inflate(R.layout.input_line_right_btn, container, false);
        item.setLayoutParams(layoutParams);
        groupNameEdit = (EditText) item.findViewById(R.id.text);
        // The hint uses the group wording for DEFAULT and the class wording for every other app
        // type.
        if (Versions.DEFAULT == AppConfig.appType) {
            groupNameEdit.setHint(R.string.add_group_entry_err_empty_create_group_name_hint);
        } else {
            groupNameEdit.setHint(R.string.add_class_entry_err_empty_create_group_name_hint);
        }
        btnCreateGroupClass = (Button) item.findViewById(R.id.btn);
        btnCreateGroupClass.setOnClickListener(new ActionClickListener(this));
        btnCreateGroupClass.setText(R.string.create_group_group_title);
        UiHelper.setBackground(item, R.drawable.bg_input_line_divider_none);
        container.addView(item);
    }
}
