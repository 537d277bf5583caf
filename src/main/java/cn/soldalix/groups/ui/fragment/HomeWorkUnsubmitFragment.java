/*
 * Shows the members who have not yet submitted a reply to one homework message, lets the user
 * choose some of them, and sends them a reminder. The selection is kept in two parallel lists,
 * mSelectedMembers and mSelectedIds. The adapter holds a reference to the id list, and every
 * change ends in updateSelectAllState, which keeps the header checkbox, its label and mSelectedAll
 * in step. Member data comes first from the cache and then from the network, each time through
 * showMemberList, which selects everyone. The title button opens an ActionSheet whose choices send
 * a server reminder, share a text through QQ or Wechat, or send an SMS.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.PhoneUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.HomeworkLogic;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ScoreResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.AvatarHelper;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.utils.DateHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * 未提交的回执.
 *
 */

public final class HomeWorkUnsubmitFragment extends BaseFragment implements View.OnClickListener
    , AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {

    private String mMsgId;
    private ListView mListView;
    private List<ScoreResp.ScoreUser> mAllMembers;
    /**
     * mSelectedMembers and mSelectedIds are changed together everywhere in this class, so the
     * member at each selection step matches its id.
     */
    private List<ScoreResp.ScoreUser> mSelectedMembers;
    private MemberAdapter mAdapter;
    private View mSelectAllView;
    private CheckBox mSelectAllCheckbox;
    private TextView mSelectAllText;
    /**
     * True only when every member is selected. It is set by updateSelectAllState and read by the
     * header click to decide between clearing and filling the selection.
     */
    private boolean mSelectedAll = false;
    private List<Long> mSelectedIds;
    private Button mTitleButton;
    private ActionSheet mActionMenu;
    /**
     * Mobile numbers of the selected members, rebuilt each time the action menu opens and read
     * later by the SMS choice.
     */
    private ArrayList<String> mPhoneNumbers;
    private DbSqlUtils.AnswerRecord mMessage;
    private ShareHelper mShareHelper;
    /**
     * Creation date and owner name of the message, filled in onActivityCreated from the local
     * record and used in the reminder text; both stay null when no record is found.
     */
    private String mDate;
    private String mOwner;
    private String mGroupNumber;

    public static HomeWorkUnsubmitFragment newInstance(Bundle bundle) {
        HomeWorkUnsubmitFragment f = new HomeWorkUnsubmitFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reuses one ActionSheet, clearing its items on later openings, and rebuilds the items from
     * the current selection. Ids 0, 1, 2 and 4 are always added; id 3 (SMS) is added only when at
     * least one selected member has a non-empty mobile number. For example, three selected members
     * with one number between them give five items.
     */
    private void showActionMenu() {
        if (mActionMenu == null) {
            mActionMenu = new ActionSheet(getActivity());
            mActionMenu.setListener(this);
        } else {
            mActionMenu.clearItems();
        }

        mPhoneNumbers = new ArrayList<String>();
        for(ScoreResp.ScoreUser scoreUser : mSelectedMembers){
            if(!StringUtils.isEmpty(scoreUser.getMobile())){
                mPhoneNumbers.add(scoreUser.getMobile());
            }
        }

        mActionMenu.addItem(0, getString(R.string.contact_stuff_remind));
        mActionMenu.addItem(1, getString(R.string.wei_xin_message_active_title));
        mActionMenu.addItem(2, getString(R.string.qq_message_active_title));
        if (!mPhoneNumbers.isEmpty()) {
            mActionMenu.addItem(3, getString(R.string.sms_message_active_title));
        }
        mActionMenu.addItem(4, getString(R.string.cancel));

        mActionMenu.show();
    }

    /**
     * Shows the response's users and selects all of them, building new selection lists so that
     * earlier ticks are dropped. When the user list is null or empty, the old selection lists are
     * kept and handed to the adapter again. The title carries the member count; for example, 12
     * users give the formatted title with 12.
     */
    private void showMemberList(ScoreResp resp) {
        List<ScoreResp.ScoreUser> scoreUsers = resp.getUsers();
        mAllMembers = scoreUsers;
        MemberAdapter adapter = getAdapter();
        adapter.setData(scoreUsers);
        if (scoreUsers != null && !scoreUsers.isEmpty()) {
            mSelectedMembers = new ArrayList<ScoreResp.ScoreUser>();
            mSelectedIds = new ArrayList<Long>();
            for (ScoreResp.ScoreUser scoreUser : scoreUsers) {
                mSelectedMembers.add(scoreUser);
                mSelectedIds.add(scoreUser.getUserId());
            }
        }
        adapter.setSelectedIds(mSelectedIds);
        adapter.notifyDataSetChanged();
        updateSelectAllState();

        if (mAllMembers == null || mAllMembers.isEmpty()) {
            UiHelper.setTitleText(this, getString(R.string.un_submit_home_work));
        }else{
            UiHelper.setTitleText(this, getString(R.string.un_submit_home_work_fmt,mAllMembers.size()));
        }
    }

    private MemberAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MemberAdapter(getActivity());
        }
        return mAdapter;
    }

    /**
     * Needs onViewCreated to have run, since it uses the header views. With 5 members, 0 or 3
     * selected gives the select-all label with 5, an unticked box and mSelectedAll false. With 5
     * selected it gives the un-select label, a ticked box and mSelectedAll true. A null or empty
     * member list just hides the header.
     */
    private void updateSelectAllState() {
        if (mAllMembers == null || mAllMembers.isEmpty()) {
            mSelectAllView.setVisibility(View.GONE);
        } else {
            int allCount = mAllMembers.size();
            mSelectAllView.setVisibility(View.VISIBLE);
            if (mSelectedMembers == null || mSelectedMembers.isEmpty()) {
                mSelectAllText.setText(getString(R.string.select_all_fmt, allCount));
                mSelectAllCheckbox.setChecked(false);
                mSelectedAll = false;
            } else {
                int curCount = mSelectedMembers.size();
                if (curCount == mAllMembers.size()) {
                    mSelectAllText.setText(R.string.un_select_all);
                    mSelectAllCheckbox.setChecked(true);
                    mSelectedAll = true;
                } else {
                    mSelectAllText.setText(getString(R.string.select_all_fmt, allCount));
                    mSelectAllCheckbox.setChecked(false);
                    mSelectedAll = false;
                }
            }

            // Redraws the rows so their checkboxes match the selection after a header toggle,
            // since the adapter reads the same id list.
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only events from this fragment's own menu are handled, and the item id picks the action
        // set up in showActionMenu; id 4 falls to default and does nothing.
        if (actionSheet == mActionMenu) {
            switch (item.getId()) {
                case 0:
                    if(!StringUtils.isEmpty(mMsgId)){
                        // The id list is built fresh from mSelectedMembers, skipping null members
                        // and null ids. It stays null when none remain, and then no request is
                        // sent.
                        ArrayList<Long> selectedIds = null;
                        if (mSelectedMembers != null && !mSelectedMembers.isEmpty()) {
                            for (ScoreResp.ScoreUser scoreUser : mSelectedMembers) {
                                if(scoreUser!=null){
                                    Long userId = scoreUser.getUserId();
                                    if (userId == null) {
                                        continue;
                                    }
                                    if (selectedIds == null) {
                                        selectedIds = new ArrayList<Long>();
                                    }
                                    selectedIds.add(userId);
                                }
                            }
                        }
                        if(selectedIds != null && !selectedIds.isEmpty()){
                            // The progress dialog shown here is closed when the 6658 reply arrives
                            // in onMessageReceived, whether it succeeded or not.
                            ensureResultHandler();
                            showProgress(getString(R.string.submitting_data), false);
                            HomeworkLogic homeworkLogic = new HomeworkLogic(getActivity().getApplicationContext());
                            homeworkLogic.sendUncommittedTip(mMsgId, selectedIds,new ResponseCallback(this));
                        }
                    }
                    break;
                case 1:
                case 2:{
                    // Both share choices send the same reminder text, built from the message date
                    // and owner with nulls shown as empty. Only the target differs: id 2 gives
                    // "QQ" and id 1 gives "Wechat".
                    String title = getString(R.string.home_work_remind_tip, StringUtils.emptyIfNull(mDate), StringUtils.emptyIfNull(mOwner));
                    String appId;
                    if (item.getId() == 2) {
                        appId = "QQ";
                    } else {
                        appId = "Wechat";
                    }

                    ShareHelper.ShareContent content = new ShareHelper.ShareContent();
                    content.setText(title);

                    // The ShareHelper is created on the first share and reused for later ones.
                    if (mShareHelper == null) {
                        mShareHelper = new ShareHelper(getActivity());
                    }

                    mShareHelper.share(getActivity(), content, appId);
                    break;
                }
                case 3:
                    // The numbers come from the last showActionMenu call, so they match the
                    // selection at the moment the menu was opened.
                    if (mPhoneNumbers != null && !mPhoneNumbers.isEmpty()) {
                        String body = getString(R.string.home_work_remind_tip, StringUtils.emptyIfNull(mDate), StringUtils.emptyIfNull(mOwner));
                        // The reminder body is the same text used for the share choices, sent to
                        // every collected number in one call.
                        PhoneUtils.sendSms(getActivity(), mPhoneNumbers.toArray(new String[mPhoneNumbers.size()]), body);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Request id 6656 carries the unsubmitted member list as a ScoreResp, and 6658 the reply
        // to the reminder request sent from the action menu. A null body or any code other than 1
        // is shown as an error; for 6658 the progress dialog is closed first in both cases.
        switch (response.getRequestInfo().getRequestId()){
            case 6656:{
                ScoreResp resp = (ScoreResp)response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showMemberList(resp);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 6658:{
                dismissProgress();
                AvatarUploadResponse resp = (AvatarUploadResponse)response.getData();
                if (resp != null && (resp.getCode() == 1)) {
                    showToastResource(R.string.action_successful);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The selection lists exist before any data arrives, so taps and the header toggle have
        // lists to work on even if neither cache nor network returns members.
        mSelectedMembers = new ArrayList<ScoreResp.ScoreUser>();
        mSelectedIds = new ArrayList<Long>();
        // Cached data for this user and message is shown at once if its code is 1. The network
        // load then follows, and its result replaces the cached one and selects all members again.
        String key = HomeworkLogic.getUnsubmitCacheKey(UserInfo.getInstance().getUserId(), mMsgId);
        ScoreResp scoreResp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key,ScoreResp.class);
        if (scoreResp != null && (scoreResp.getCode() == 1)) {
            showMemberList(scoreResp);
        }

        ensureResultHandler();
        HomeworkLogic homeworkLogic = new HomeworkLogic(getActivity());
        homeworkLogic.loadUnsubmitList(UserInfo.getInstance().getUserId(), mMsgId, new ResponseCallback(this));

        // The local message record is looked up by the group id for the group number, the message
        // id and the current user. Without it, mDate and mOwner stay null and the title button
        // opens no menu.
        String groupId = MessageService2.getGroupId(mGroupNumber);
        mMessage = DbSqlUtils.AnswerRecord.query(getActivity(), groupId, mMsgId,UserInfo.getInstance().getUserId());
        if (mMessage != null) {
            long time = mMessage.getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            Date date = calendar.getTime();
            mDate = DateHelper.formatDate(date);
            mOwner = mMessage.getOwnerName();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }

        // When everything is selected, the header toggle clears both lists. Otherwise it adds each
        // member whose id is not yet selected, so members already ticked are not added twice; for
        // example, 2 of 5 selected becomes all 5.
        if (R.id.group == id) {
            if (mSelectedAll) {
                if (mSelectedMembers != null) {
                    mSelectedMembers.clear();
                }

                if (mSelectedIds != null) {
                    mSelectedIds.clear();
                }
            } else {
                if (mSelectedMembers == null) {
                    mSelectedMembers = new ArrayList<ScoreResp.ScoreUser>();
                }

                if (mSelectedIds == null) {
                    mSelectedIds = new ArrayList<Long>();
                }

                if (mAllMembers != null && !mAllMembers.isEmpty()) {
                    for (ScoreResp.ScoreUser scoreUser : mAllMembers) {
                        long id2 = scoreUser.getUserId();
                        if (!mSelectedIds.contains(id2)) {
                            mSelectedIds.add(id2);
                            mSelectedMembers.add(scoreUser);
                        }
                    }
                }
            }
            updateSelectAllState();
        } else if (id == R.id.title_right_btn) {
           // The menu opens only when at least one member is selected and the message record was
           // found.
           if (mSelectedMembers != null && !mSelectedMembers.isEmpty() && mMessage != null) {
               showActionMenu();
           }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mMsgId = arguments.getString("msg_id");
        mGroupNumber = arguments.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // The select-all header takes position 0, so with one header a tap there gives a
            // negative index and is ignored here; the header has its own click listener.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        ScoreResp.ScoreUser selectedItem = (ScoreResp.ScoreUser) item;
        Long userId = selectedItem.getUserId();
        // Selection is tracked by user id, so a member without one cannot be toggled.
        if (userId == null) {
            return;
        }

        // Because userId is a Long, remove here uses the object overload and drops that id rather
        // than an index; the member itself is removed from the parallel list by the same tap.
        if (mSelectedIds.contains(userId)) {
            mSelectedIds.remove(userId);
            mSelectedMembers.remove(selectedItem);
        } else {
            mSelectedIds.add(userId);
            mSelectedMembers.add(selectedItem);
        }

        MemberAdapter adapter = getAdapter();
        // Handing the same list back keeps the adapter pointing at the current selection before
        // the rows are redrawn.
        adapter.setSelectedIds(mSelectedIds);
        adapter.notifyDataSetChanged();
        updateSelectAllState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitleText(this, getString(R.string.un_submit_home_work));
        UiHelper.setBackButton(view, this);
        //催办按钮
        mTitleButton = UiHelper.setRightTextButton(view, R.string.remind_title, this);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        UiHelper.setupListView(mListView, getActivity(), -1, null);

        // The select-all row is added as a non-selectable header and starts hidden until
        // updateSelectAllState finds members. It is added before setAdapter, as older ListView
        // versions require.
        View selectAll = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, mListView, false);
        mSelectAllView = selectAll.findViewById(R.id.group);
        mSelectAllView.setOnClickListener(this);
        mSelectAllCheckbox = (CheckBox) selectAll.findViewById(R.id.checkbox);
        mSelectAllText = (TextView) selectAll.findViewById(R.id.text);
        mSelectAllText.setText(R.string.select_all);
        mSelectAllView.setVisibility(View.GONE);
        UiHelper.setBackground(mSelectAllView, R.drawable.bg_notify_list_item);

        mListView.addHeaderView(selectAll, null, false);
        mListView.setAdapter(getAdapter());
    }

    /**
     * Rows show an avatar, a name, a mobile number and a checkbox, and the checkbox state is read
     * from the id list given by setSelectedIds.
     */
    public final class MemberAdapter extends BaseListAdapter {

        private List<Long> mSelectedIds;

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder createHolder() {
            return new MemberViewHolder();
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            View v = getInflater().inflate(R.layout.group_member_list_item, parent, false);
            memberViewHolder.icon = (ImageView) v.findViewById(R.id.icon);
            memberViewHolder.nameView = (TextView) v.findViewById(R.id.name);
            memberViewHolder.subjectsView = (TextView) v.findViewById(R.id.subjects);
            memberViewHolder.mobileView = (TextView) v.findViewById(R.id.mobile_num);
            memberViewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            return v;
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            ScoreResp.ScoreUser scoreUser = (ScoreResp.ScoreUser)item;
            AvatarHelper.display(memberViewHolder.icon, scoreUser.getAvatar());
            memberViewHolder.nameView.setText(StringUtils.emptyIfNull(scoreUser.getName()));
            memberViewHolder.mobileView.setText(StringUtils.emptyIfNull(scoreUser.getMobile()));
            Long userId = scoreUser.getUserId();
            // The box is ticked when the row's user id is in the selected list; with no list set,
            // every box is unticked.
            boolean checked = (mSelectedIds != null && mSelectedIds.contains(userId));
            memberViewHolder.checkBox.setChecked(checked);
        }

        /**
         * Stores the list reference itself, so in-place changes made by the fragment show on the
         * next redraw without calling this again.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            mSelectedIds = selectedIds;
        }

        public final class MemberViewHolder implements ListItemHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView mobileView;
            public TextView subjectsView;
            public CheckBox checkBox;
        }
    }
}
