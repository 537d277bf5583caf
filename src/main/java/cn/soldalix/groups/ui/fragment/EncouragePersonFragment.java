/*
 * Lets the user pick who receives an encouragement message from two sources: the inherited member
 * list, trimmed to users of type "4", and a second grid of sub-groups of the current group read
 * from the local database. onActivityCreated sends a SchoolApi member request and starts loader 1.
 * A response with request id 280 is handled in onMessageReceived. The loader's result fills
 * MemberGridAdapter and shows or hides that grid and the "item" row. Taps on the sub-group grid
 * toggle group numbers in selectedPersons, and the adapter reads that same list to draw its
 * checkboxes; submit, returnSelection and the id-280 response then open the publish screens with
 * the chosen users and numbers.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PublishEvaluate;
import cn.soldalix.groups.ui.PublishEvaluation;
import cn.soldalix.groups.ui.SelectClassGroup;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.util.ImageUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布鼓励适合信息的接收人
 */

public final class EncouragePersonFragment extends MemberSelectFragment2 implements
        LoaderManager.LoaderCallbacks {

    /**
     * Read from the "message_type" argument in onCreate and passed unchanged to the footer,
     * SelectClassGroup and both publish intents.
     */
    private String messageType;
    /**
     * Kept across onCreateLoader calls so a repeated call reuses this instance and flags a content
     * change instead of building a second loader.
     */
    private MemberLoader loader;
    private MemberGridAdapter adapter;
    private MembersGridView membersGridView;
    private PublishMessageFooter footer;
    private View itemView;

    /**
     * Group numbers from GroupEntry.getNumber, toggled in onItemClick; it stays null until the
     * first tap, so every reader treats null the same as empty.
     */
    private ArrayList<String> selectedPersons;

    /**
     * Created lazily because it needs getActivity(); onViewCreated is the first caller, so the
     * adapter exists before any loader result arrives.
     */
    private MemberGridAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MemberGridAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Writes "default_show" = 1 and "multi_select" = true into the caller's own Bundle before
     * attaching it, so args must be non-null and should already hold "message_type".
     */
    public static EncouragePersonFragment newInstance(Bundle args) {
        EncouragePersonFragment f = new EncouragePersonFragment();
        args.putInt("default_show", 1);
        args.putBoolean("multi_select",true);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.student_members;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments having been set, as newInstance does.
        messageType = getArguments().getString("message_type");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited members grid is laid out first; the sub-group grid below is a separate
        // instance.
        getMembersGridView().initLayout();

        ViewStub classGroup = (ViewStub) view.findViewById(R.id.class_group_grid_view_stub);
        // Inflating replaces the stub with the MembersGridView, and a stub can be inflated only
        // once, so this setup belongs to a single view creation.
        membersGridView = (MembersGridView) classGroup.inflate();
        membersGridView.initLayout();

        itemView = view.findViewById(R.id.item);
        // Both the sub-group grid and its "item" row stay hidden until the loader reports at least
        // one entry.
        membersGridView.setVisibility(View.GONE);
        itemView.setVisibility(View.GONE);
        membersGridView.setGridAdapter(getAdapter());
        membersGridView.refresh();
        // This fragment is the listener for both grids; onItemClick tells them apart by comparing
        // the parent with membersGridView.
        membersGridView.setOnItemClickListener(this);
        UiHelper.setTitle(this, getString(R.string.encourage_title));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureResultHandler();
        Context appContext = getActivity().getApplicationContext();
        SchoolApi api = new SchoolApi(appContext);
        // groupNumber and groupId are inherited fields; the request is keyed by the current user
        // and the group number.
        api.loadMembers(UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(this));
        // Id 1 is the only id handled by onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(1, null, this);

        if (footer != null) {
            footer.bind(this, messageType, groupId, groupNumber, groupName, "2", isDualPanel(), UserInfo.getInstance().getUserId());
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1: {
                // The first call builds a loader for the current user with groupId as parent;
                // later calls call onContentChanged on the existing one so it reloads. Any id
                // other than 1 yields null.
                if (loader == null) {
                    loader = new MemberLoader(getActivity(), UserInfo.getInstance().getUserId(), groupId);
                } else {
                    loader.onContentChanged();
                }
                return loader;
            }
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1: {
                // Unchecked cast: data is assumed to be an ArrayList of GroupEntry, and null is
                // allowed because getCount then returns 0.
                ArrayList<GroupListLoader2.GroupEntry> members = (ArrayList<GroupListLoader2.GroupEntry>) data;
                getAdapter().setMembers(members);
                if (members != null && !members.isEmpty()) {
                    membersGridView.setVisibility(View.VISIBLE);
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    membersGridView.setVisibility(View.GONE);
                    itemView.setVisibility(View.GONE);
                }
                // The grid only picks up the new list after refresh, so this runs in both
                // branches.
                membersGridView.refresh();
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result goes to the base class, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Code 2 is the request started from onClick for SelectClassGroup; an OK result from
            // it closes this screen.
            case 2:{
                closeSelf();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The "item" row opens SelectClassGroup with request code 2, which onActivityResult
        // watches for; every other click goes to the base class.
        if (id == R.id.item) {
            startActivityForResult(SelectClassGroup.createIntent(getActivity(), groupId, groupNumber, groupName, messageType),2);
        } else {
            super.onClick(v);
        }
    }

    /**
     * A GroupListLoader2 fixed to type "18" that replaces the selection with a child-of-parent
     * query.
     */
    static final class MemberLoader extends GroupListLoader2 {
        private String parentId;
        public MemberLoader(Context context, String userId, String parentId) {
            super(context, userId, new String[] { "18" });
            this.parentId =parentId;
        }

        @Override
        protected final void buildSelection() {
            // Three placeholders, filled in order: parent id, user id (inherited from the base
            // loader) and type "18"; rows with status 'd' are excluded.
            this.selection = "MGroup.pId=? AND MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.type=?";
            this.selectionArgs = new String[] { parentId, userId, "18" };
        }

    }

    @Override
    public final synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from the inherited grid keep the base behaviour.
        if (parent != membersGridView) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        GroupListLoader2.GroupEntry group = (GroupListLoader2.GroupEntry) parent.getItemAtPosition(position);
        // getItemAtPosition can yield null, for example while the adapter has no members.
        if (null == group ) {
            return;
        }
        if(selectedPersons == null){
            selectedPersons = new ArrayList<String>();
        }
        String number = group.getNumber();
        // A tap toggles the number, so the list never holds duplicates: with [n1] selected,
        // tapping n1 leaves [] and tapping n2 gives [n1, n2].
        if(selectedPersons.contains(number)){
            selectedPersons.remove(number);
        }else{
            selectedPersons.add(number);
        }
        if (adapter != null) {
            // The adapter receives the same list reference, so after refresh its checkboxes follow
            // each toggle.
            adapter.setSelectedIds(selectedPersons);
            membersGridView.refresh();
        }
    }

    @Override
    protected final void returnSelection(ArrayList<UserInfo2> result, boolean selectOrg) {
        // Publishing goes ahead if either users or group numbers were chosen; the tip is shown
        // only when both are empty, and result may be passed as null or empty.
        if ((result == null || result.isEmpty())&&(selectedPersons == null || selectedPersons.isEmpty())) {
            showToastResource(R.string.please_select_encourage_person_tip);
            return;
        }
        launchActivity(PublishEvaluate.newIntent(getActivity(), groupId, groupName, groupNumber, messageType,result,selectedPersons));
    }

    @Override
    protected final List<UserInfo2> filterDeleted(List<UserInfo2> list) {
        // A non-empty list goes through the base filter and is then reduced to members of type
        // "4". A null or empty list goes to the base filter unchanged.
        if (list != null && !list.isEmpty()) {
            List<UserInfo2> list2 = new ArrayList<UserInfo2>();
            for (UserInfo2 u : super.filterDeleted(list)) {
                // keep only members of type "4"
                if ("4".equals(u.getType())) {
                    list2.add(u);
                }
            }
            list = list2;
        } else {
            list = super.filterDeleted(list);
        }
        return list;
    }

    @Override
    protected final void setActionTitle(String type) {
        // The type argument is ignored; the subtitle is always the group name.
        UiHelper.setSubtitle(this, groupName);
    }
    @Override
    protected final void submit(){
        // The base submit runs first, whether or not the check below passes. A group number is
        // then required, and no user list is passed on.
        super.submit();
        if(selectedPersons == null || selectedPersons.isEmpty()){
            showToastResource(R.string.please_select_encourage_person_tip);
            return;
        }
        launchActivity(PublishEvaluate.newIntent(getActivity(), groupId, groupName, groupNumber, messageType,null,selectedPersons));
    }

    @Override
    protected final void onMessageReceived(TransportResponse message) {
        // A response that arrives after the fragment has been detached is dropped, including ids
        // the base class would handle.
        if (isAdded()) {
            switch (message.getRequestInfo().getRequestId()) {
                case 280: {
                    // Progress is dismissed before the result is checked, so it clears on both
                    // error and success.
                    dismissProgress();
                    GroupResp resp = (GroupResp) message.getData();
                    // Only code 1 counts as success; a null payload or any other code shows the
                    // response error.
                    if (resp == null || resp.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), message, 0);
                        return;
                    }
                    // Unchecked cast: getUsers is assumed to return an ArrayList.
                    ArrayList<UserInfo2> selectedPersonList = (ArrayList<UserInfo2>)resp.getUsers();
                    ArrayList<UserInfo2> selectedTeacherList = getSelectedMembers();
                    // Four cases: both lists non-empty gives a merged list; only the response
                    // gives the response list; only the local selection gives that selection;
                    // neither shows the empty-members toast.
                    if(selectedPersonList != null && !selectedPersonList.isEmpty()){
                        if (selectedTeacherList != null && !selectedTeacherList.isEmpty()) {
                            closeSelf();
                            // Context and group fields are copied into locals after closeSelf and
                            // then used to build the intent.
                            FragmentActivity ctx = getActivity();
                            String gId = groupId;
                            String gName = groupName;
                            String gNumber = groupNumber;
                            String mType = messageType;

                            // selected members not in the response list, followed by the response list
                            ArrayList<UserInfo2> uiList = new ArrayList<UserInfo2>();
                            // Matching is by user id through StringUtils.isEqual. With selected
                            // [u1, u2] and response [u2, u3], the result is [u1, u2, u3], and u2
                            // comes from the response.
                            for(UserInfo2 ui : selectedTeacherList){
                                boolean check = false;
                                String uid = ui.getUserId();
                                for(UserInfo2 ui2 : selectedPersonList){
                                    if(StringUtils.isEqual(ui2.getUserId(),uid)){
                                        check = true;
                                        break;
                                    }
                                }
                                if(!check){
                                    uiList.add(ui);
                                }
                            }
                            uiList.addAll(selectedPersonList);

                            Intent intent = PublishEvaluation.newIntent(ctx, gId, gName, gNumber, mType, uiList);
                            startActivity(intent);
                            return;
                        }
                        closeSelf();
                        Intent intent = PublishEvaluation.newIntent(getActivity(), groupId, groupName, groupNumber, messageType,selectedPersonList);
                        startActivity(intent);
                    }else{
                        if (selectedTeacherList != null && !selectedTeacherList.isEmpty()) {
                            closeSelf();
                            Intent intent = PublishEvaluation.newIntent(getActivity(), groupId, groupName, groupNumber, messageType,selectedTeacherList);
                            startActivity(intent);
                            return;
                        }
                        showToastResource(R.string.please_select_groups_empty_members);
                    }
                    return;
                }
            }
            // Request ids other than 280 keep the base handling.
            super.onMessageReceived(message);
        }
    }
    /**
     * Draws the sub-group entries; its checkbox state comes from the selectedIds list shared with
     * the fragment.
     */
    public final class MemberGridAdapter extends MemberGridAdapterBase {

        private LayoutInflater inflater;
        private List<GroupListLoader2.GroupEntry> members;
        private DisplayImageOptions displayOptions;

        private ArrayList<String> selectedIds;

        public MemberGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);

            // Exact scaling, the class-group drawable set through three builder calls, and the
            // avatar displayer for drawing.
            displayOptions = new DisplayImageOptions.Builder()
                    .b()
                    .c()
                    .a()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .b(R.drawable.ic_class_group)
                    .c(R.drawable.ic_class_group)
                    .a(R.drawable.ic_class_group)
                    .a(new ImageUtils.AvatarDisplayer())
                    .f();
        }

        @Override
        public final int getCount() {
            // A null list counts as zero items, so the grid can render before the loader finishes.
            return members != null ? members.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            // Returns null when there are no members; otherwise position must be within the list's
            // bounds.
            return members == null ? null : members.get(position);
        }

        @Override
        public final View getView(View convertView, ViewGroup parent, int position) {
            ViewHolder vh;
            // Recycled views reuse the ViewHolder stored as the tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_select, parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);

                vh.icon = (ImageView) convertView.findViewById(R.id.icon);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                ((CheckableLayout) convertView).setCheckBox(vh.checkBox);
                vh.checkBox.setClickable(false);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            GroupListLoader2.GroupEntry object = (GroupListLoader2.GroupEntry) getItem(position);
            if (object != null) {
                vh.name.setText(StringUtils.nullToEmpty(object.getName()));
                // An empty logo sets the class-group drawable as background instead of starting an
                // image load.
                if (StringUtils.isEmpty(object.getLogo())) {
                    vh.icon.setBackgroundResource(R.drawable.ic_class_group);
                } else {
                    ImageUtils.displayImage(vh.icon, object.getLogo(), displayOptions,
                            1, null);
                }

                // Checked when the entry's group number is in selectedIds, the same key
                // onItemClick toggles.
                boolean selected = selectedIds != null && selectedIds.contains(object.getNumber());
                vh.checkBox.setChecked(selected);
            } else {
                // A null entry resets the text, cancels any pending image load, shows the default
                // avatar and clears the check.
                vh.name.setText("");
                ImageUtils.cancelDisplay(vh.icon);
                vh.icon.setImageResource(R.drawable.ic_avatar_def_2);
                vh.checkBox.setChecked(false);
            }
            return convertView;
        }

        /**
         * Stores the reference, not a copy, so later changes to the caller's list show after the
         * next refresh.
         */
        public final void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        public final void setMembers(List<GroupListLoader2.GroupEntry> members) {
            this.members = members;
        }

        public final class ViewHolder {

            public ImageView icon;
            public TextView name;
            public CheckBox checkBox;

        }
    }
}
