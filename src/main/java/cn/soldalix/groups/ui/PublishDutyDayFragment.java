/*
 * Lets the user pick duty times and, for each category, a set of duty members, then sends both as
 * one group chat message. Categories come from a cached list shown first, then from a server query
 * ("38") whose response (case 1280) rebinds them. Each category row shows how many members are
 * saved for it, read from UserPrefs into selectedMembers, and the adapter shares that same map. A
 * header row opens the duty-time picker (request 1), and a category row opens the member picker
 * (request 2). The right button checks both choices, builds the message and sends it; case 1026
 * then closes the fragment on success.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectInfo;
import cn.soldalix.groups.logic.db.model.GroupMember1;
import cn.soldalix.groups.logic.transport.data.DutyDayItem;
import cn.soldalix.groups.logic.transport.data.DutyDayRecord;
import cn.soldalix.groups.logic.transport.data.DutyPersonGroup;
import cn.soldalix.groups.logic.transport.data.DutyTimeData;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 值日老师
 *
 */
public final class PublishDutyDayFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, BackInterceptor {
    /**
     * Read from the arguments in onCreate; groupNumber and messageType, with the user id, key
     * every saved member selection.
     */
    public String groupId;
    public String groupNumber;
    public String groupName;
    public String messageType;

    private ListView listView;
    private MemberAdapter adapter;

    /**
     * Looked up by messageType in onCreate; its name, when present, becomes the screen title in
     * onViewCreated.
     */
    private CollectInfo typeInfo;

    /**
     * Value text of the duty-time header row; set up in onViewCreated and rewritten after each
     * request-1 result.
     */
    private TextView valueView;
    /**
     * Last duty time parsed from the picker; its text is passed back to the picker on the next
     * open.
     */
    private DutyTimeData dutyTime;
    /**
     * Must be non-empty for submit and for confirmExit to see a duty-time choice.
     */
    private List<DutyDayItem> dutyDays;
    /**
     * Maps a category id to its chosen members; the adapter holds this same map object, so a put
     * or remove shows after notifyDataSetChanged.
     */
    private HashMap<Long, ArrayList<UserInfo2>> selectedMembers;
    /**
     * Set in onItemClick before request 2 starts; the request-2 branch of onActivityResult uses
     * its id, so that result needs a prior row click.
     */
    private MemberItem currentItem;

    /**
     * Kept so the dialog click handler can tell that the click came from this confirm dialog.
     */
    private ConfirmDialog dialog;

    /**
     * 新建一个实例
     *
     * @param args 参数
     * @return 实例
     */
    public static PublishDutyDayFragment newInstance(Bundle args) {
        PublishDutyDayFragment f = new PublishDutyDayFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Binds category rows, each with a name and a count of the members chosen for it.
     */
    public final class MemberAdapter extends BaseListAdapter {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            MemberViewHolder h = (MemberViewHolder) holder;
            View view = getInflater().inflate(R.layout.pref_item_a, parent, false);
            h.keyView = (TextView) view.findViewById(R.id.key);
            h.valueView = (TextView) view.findViewById(R.id.value);
            return view;
        }

        @Override
        public ListItemHolder createHolder() {
            return new MemberViewHolder();
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int index) {
            MemberViewHolder h = (MemberViewHolder) holder;
            MemberItem info = (MemberItem) item;
            h.keyView.setText(StringUtils.nullToEmpty(info.getName()));
            Long id = info.getId();
            // A count shows only when the map holds a non-empty list for the id; e.g. three
            // members format duty_person_fmt with 3, while a null or empty list shows blank.
            if (personCounts != null && personCounts.containsKey(id)) {
                List<?> list = personCounts.get(id);
                if (list == null || list.isEmpty()) {
                    h.valueView.setText("");
                } else {
                    h.valueView.setText(getContext().getString(R.string.duty_person_fmt, list.size()));
                }
            } else {
                h.valueView.setText("");
            }
        }

        public void setPersonCounts(HashMap<Long, ArrayList<UserInfo2>> personCounts) {
            this.personCounts = personCounts;
        }

        /**
         * Same map instance as the fragment's selectedMembers once bindItems or a request-2 result
         * has set it.
         */
        private HashMap<Long, ArrayList<UserInfo2>> personCounts;

        public final class MemberViewHolder implements ListItemHolder {
            TextView keyView;
            TextView valueView;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMessageReceived(TransportResponse r) {
        super.onMessageReceived(r);
        // Skips responses that arrive after the fragment is detached, since the handlers use
        // getActivity and the views.
        if (isAdded()) {
            switch (r.getRequestInfo().getRequestType()) {
                case 1026:
                    // Dismisses the progress shown at submit; a code of 1 closes the fragment, and
                    // any other result shows the error while keeping the user's choices.
                    dismissProgress();
                    MessageListResponse response = (MessageListResponse) r.getData();
                    if (response != null && response.getCode() == 1) {
                        closeSelf();
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;

                case 1280:
                    // A code of 1 rebinds the list, replacing any rows bound from the cache.
                    ResourceListResponse res = (ResourceListResponse) r.getData();
                    if (res != null && res.getCode() == 1) {
                        bindItems(res.getItems());
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds selectedMembers from the saved selection of each category, then hands items and map
     * to the adapter. A null or empty list returns at once, so rows bound earlier from the cache
     * stay.
     */
    private void bindItems(List<MemberItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            if (selectedMembers == null) {
                selectedMembers = new HashMap<>();
            }
            // Cleared so entries from an earlier bind (the cached list) don't outlive categories
            // missing from the new list.
            selectedMembers.clear();
            for (MemberItem item : items) {
                Long id = item.getId();
                // A category with a null id can't key the map or the prefs, so it gets no count.
                if (id == null) {
                    continue;
                }
                MemberSelection selection = UserPrefs.getMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "to", String.valueOf(id));
                if (selection != null) {
                    ArrayList<UserInfo2> list = (ArrayList<UserInfo2>) selection.getMembers();
                    // A saved selection with no members adds no entry, so that row shows no count
                    // and submit ignores it.
                    if (list != null && !list.isEmpty()) {
                        selectedMembers.put(id, list);
                    }
                }
            }
        }
        MemberAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.setPersonCounts(selectedMembers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created lazily so onViewCreated (setAdapter) and onActivityCreated (bindItems from cache)
     * get the same instance, whichever calls first.
     */
    private MemberAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean confirmExit() {
        // Back is held and the confirm dialog shown when duty days or any member entry exist;
        // returning false lets the back press go through unchanged.
        boolean spaceSelected = (dutyDays != null && !dutyDays.isEmpty())
                || (selectedMembers != null && !selectedMembers.isEmpty());
        if (spaceSelected) {
            dialog = UiHelper.createConfirmDialog(getActivity(), this);
            dialog.show();
        }

        return spaceSelected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty on each activity creation; the cache bind below refills it from prefs.
        selectedMembers = new HashMap<>();
        // Stays 0 without a usable cache; otherwise the cached list's version is sent with the
        // query.
        long version = 0L;
        final String cacheKey = CategoryTransport.getCacheKey(UserInfo.getInstance().getUserId(), "38");
        ResourceListResponse cachedList = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), cacheKey, ResourceListResponse.class);
        if (cachedList != null && cachedList.getCode() == 1) {
            if (cachedList.getVersion() != null) {
                version = cachedList.getVersion();
            }
            bindItems(cachedList.getItems());
        }
        // Called before each request made through ResponseCallback, as at submit.
        ensureResultHandler();
        // 从服务器查询最新的类别列表
        CategoryTransport ct = new CategoryTransport(getActivity());
        ct.queryCategory(UserInfo.getInstance().getUserId(), version, "38", new ResponseCallback(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass and leave all choices as they were.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            String text;
            switch (requestCode) {
                case 1: // 值班时间
                {
                    // Missing data, empty text or text that parse rejects only clears the shown
                    // value; the earlier dutyTime and dutyDays stay, so submit and confirmExit
                    // still see them.
                    if (data == null) {
                        valueView.setText("");
                        break;
                    }
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        valueView.setText("");
                        break;
                    }
                    DutyTimeData tmp = DutyTimeData.parse(text);
                    if (tmp == null) {
                        valueView.setText("");
                        break;
                    }

                    dutyTime = tmp;
                    // E.g. a result with five duty days shows duty_time_fmt with 5, while an empty
                    // day list shows blank.
                    dutyDays = tmp.getDutyDays();
                    if (dutyDays == null || dutyDays.isEmpty()) {
                        valueView.setText("");
                    } else {
                        valueView.setText(getString(R.string.duty_time_fmt, dutyDays.size()));
                    }
                    break;
                }

                case 2: // 选成员
                    // With no data or empty text, an empty selection is saved for the current
                    // category. With no data, selectedMembers and the row count stay as they were
                    // until the next bindItems; with empty text the category's entry is removed.
                    if (data == null) {
                        MemberSelection temp = new MemberSelection();
                        temp.setSelectAll(false);
                        UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "to", String.valueOf(currentItem.getId()), temp);
                        break;
                    }
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        MemberSelection temp = new MemberSelection();
                        temp.setSelectAll(false);
                        UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "to", String.valueOf(currentItem.getId()), temp);
                        selectedMembers.remove(currentItem.getId());
                        getAdapter().notifyDataSetChanged();
                        break;
                    }
                    // If parsing fails, members stays null, yet a selection is still saved and put
                    // in the map; bindView shows no count for it and the submit loop skips it.
                    ArrayList<UserInfo2> members = null;
                    // The subclass keeps the generic argument at runtime, which Gson needs to
                    // build a list of UserInfo2 and not of raw maps.
                    Type type = new MemberListTypeToken(this).getType();
                    try {
                        members = JsonHelper.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        AppLogger.error("PublishDutyDayFragment", " fromJson error", e);
                    }
                    MemberSelection selection = new MemberSelection();
                    selection.setSelectAll(false);
                    selection.setMembers(members);
                    UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "to", String.valueOf(currentItem.getId()), selection);
                    selectedMembers.put(currentItem.getId(), members);
                    MemberAdapter adapter = getAdapter();
                    adapter.setPersonCounts(selectedMembers);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog created in confirmExit closes the fragment; clicks from other dialogs
        // are ignored.
        if (dialog == this.dialog) {
            closeSelf();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                // The header row's click view; the previous duty-time text, or empty when none, is
                // passed to the picker.
                String child = dutyTime != null ? dutyTime.getText() : "";
                startActivityForResult(DutyDayTimeSelect.newIntent(getActivity(), child), 1);
                break;
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn: {
                // Duty days are checked before members, so with neither chosen only the duty-time
                // toast shows.
                if (dutyDays == null || dutyDays.isEmpty()) {
                    showToastResource(R.string.duty_time_select_toast);
                    return;
                }
                if (selectedMembers == null || selectedMembers.isEmpty()) {
                    showToastResource(R.string.duty_day_teacher_toast);
                    return;
                }

                // 生成消息
                ChatMessage message = new ChatMessage();
                message.setMessageType(messageType);
                message.setGroupNumber(groupNumber);
                CacheHelper.prepareMessage(message);
                // Looks up the sender's own member record in this group for name and avatar;
                // without one, those fields are left unset.
                GroupMember1 gm = GroupMember1.queryMember(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (gm != null) {
                    message.setUserName(gm.getName());
                    message.setAvatar(gm.getAvatar());
                }

                List<DutyDayRecord> records = new ArrayList<>();
                // Each duty day becomes a record with its day and its start and end times
                // formatted as strings.
                for (DutyDayItem item : dutyDays) {
                    DutyDayRecord r = new DutyDayRecord();
                    r.setDay(item.getDay());
                    r.setStartTime(DateUtils.formatTime(item.getStartTime()));
                    r.setEndTime(DateUtils.formatTime(item.getEndTime()));
                    records.add(r);
                }
                message.setDutyTimes(records);

                Iterator<Map.Entry<Long, ArrayList<UserInfo2>>> iterator = selectedMembers.entrySet().iterator();
                List<DutyPersonGroup> dutyPersonGroups = new ArrayList<>();
                Map.Entry<Long, ArrayList<UserInfo2>> e;
                // Builds one person group per category with a non-null id and a non-empty member
                // list. Each person is copied with only its user id, so the JSON carries ids
                // alone; e.g. category 7 with two members yields one group holding two ids.
                while (iterator.hasNext()) {
                    e = iterator.next();
                    Long id = e.getKey();
                    ArrayList<UserInfo2> list = e.getValue();
                    if (id == null || list == null || list.isEmpty()) {
                        continue;
                    }
                    DutyPersonGroup group = new DutyPersonGroup();
                    group.setCategoryId(id);
                    ArrayList<UserInfo2> copyList = new ArrayList<>();
                    for (UserInfo2 u : list) {
                        UserInfo2 user = new UserInfo2();
                        user.setUserId(u.getUserId());
                        copyList.add(user);
                    }
                    group.setPersons(copyList);
                    dutyPersonGroups.add(group);
                }
                // The groups travel as a JSON string in msgJson, beside the duty-time records.
                message.setMsgJson(JsonHelper.getGson().toJson(dutyPersonGroups));

                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                // The reply reaches onMessageReceived through ResponseCallback, which dismisses
                // the progress.
                MessageService2.getInstance(getActivity().getApplicationContext()).
                        sendMessage(message, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            }
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set through newInstance; without them getArguments returns null
        // and these reads throw.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        messageType = data.getString("message_type");
        typeInfo = CollectInfo.query(getActivity(), UserInfo.getInstance().getUserId(), messageType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions that fall on the two header rows give a negative index, so they open
            // nothing.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        MemberItem item1 = (MemberItem) item;
        // Rows without an id are ignored, since the id keys both the map and the saved selection.
        if (item1.getId() == null) {
            return;
        }
        currentItem = item1;
        ArrayList<UserInfo2> members = null;
        ArrayList<String> list = null;
        // Passes the ids already chosen for this category so the picker starts with them checked;
        // null when none are saved.
        if (selectedMembers != null && selectedMembers.containsKey(currentItem.getId())) {
            members = selectedMembers.get(currentItem.getId());
            if (members != null && !members.isEmpty()) {
                list = new ArrayList<>();
                for (UserInfo2 u : members) {
                    list.add(u.getUserId());
                }
            }
        }
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, list, null);
        // Caps the selection count and hides the select-all option for duty members.
        GroupMembers.putMaxCount(intent, R.string.duty_person_limit_fmt);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, typeInfo != null ? StringUtils.nullToEmpty(typeInfo.getName()) : getString(R.string.duty_day_teacher_title));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The first header is the duty-time row, and clicks on its item view go to onClick and
        // open the picker; it is added as not selectable.
        View twTitle = inflater.inflate(R.layout.pref_item_a, listView, false);
        valueView = (TextView) twTitle.findViewById(R.id.value);
        twTitle.findViewById(R.id.item).setOnClickListener(this);
        ((TextView) twTitle.findViewById(R.id.key)).setText(getString(R.string.duty_time_title));
        listView.addHeaderView(twTitle, listView, false);

        // The second header is a section heading above the category rows.
        View staffTitle = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(staffTitle, listView, false);

        // Set after both headers are added, since older Android versions reject addHeaderView once
        // an adapter is set.
        listView.setAdapter(getAdapter());
    }
}
