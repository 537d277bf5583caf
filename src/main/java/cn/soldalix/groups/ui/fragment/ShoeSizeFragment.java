/*
 * Lets the user pick a member's shoe size from the R.array.shoe_size list and saves it as soon as
 * a row is tapped. onCreate reads the contact id and current size text from the arguments.
 * onViewCreated wires the single-choice ListView to the lazily built CheckableListAdapter, and
 * onActivityCreated fills the adapter and checks the current size. A tap builds a one-entry
 * UserListRequest and sends it through UserManager. A reply of code 10 with result code 1 finishes
 * the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 学生鞋码择页面
 */
public final class ShoeSizeFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Built on first use by getAdapter. onViewCreated and onActivityCreated get the same instance
     * through it.
     */
    private CheckableListAdapter adapter;

    private ListView listView;

    private String contactId;

    /**
     * Current size, compared as a string with the array entries to pre-check a row. A row is
     * checked only when the text equals an entry exactly.
     */
    private String text;

    /**
     * Lazy creation means whichever lifecycle callback runs first builds the adapter and the other
     * reuses it.
     */
    private CheckableListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CheckableListAdapter(getActivity());
        }
        return adapter;
    }

    public static ShoeSizeFragment newInstance(Bundle data) {
        ShoeSizeFragment f = new ShoeSizeFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        switch (response.getType().getCode()) {
            case 10:
                // Progress is dismissed for both outcomes of this reply.
                dismissProgress();
                AvatarUploadResponse resp = (AvatarUploadResponse)response.getData();
                if (resp != null && resp.getResultCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Copies the resource array into a mutable list for the adapter.
        String[] s = this.getResources().getStringArray(R.array.shoe_size);
        List<String> sex = new ArrayList<String>();
        Collections.addAll(sex, s);

        List<String> sl = new ArrayList<String>();
        // When text is empty, no row starts checked.
        if (!StringUtils.isEmpty(text)) {
            sl.add(text);
        }
        CheckableListAdapter adapter = getAdapter();
        // The selection is set before the items so that the refresh below binds the check state in
        // one pass.
        adapter.setSelectedItems(sl);
        adapter.setItems(sex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled. There is no OK button, because tapping a row submits.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        contactId = data.getString("contact_id");
        text = data.getString("text");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, getString(R.string.student_info_shop_edit_title));
        UiHelper.setSubtitle(this, DateUtils.formatDate(new Date()));
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored; when the parent is not a ListView, the header check is
        // skipped. For example, with one header, position 0 does nothing and position 1 submits
        // the first size.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            String s = (String) parent.getItemAtPosition(position);
            UserListRequest.UserProfile p = new UserListRequest.UserProfile();
            p.setId(Long.parseLong(contactId));
            // Each array entry has to parse as an int; for example, a row reading "38" is sent as
            // 38.
            p.setShoeSize(Integer.valueOf(s));
            p.setStatus("1");
            UserListRequest user = new UserListRequest();
            List<UserListRequest.UserProfile> userProfileList = new ArrayList<UserListRequest.UserProfile>();
            userProfileList.add(p);
            user.setUsers(userProfileList);
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            UserManager m = new UserManager(getActivity());
            m.requestModifyUser(user, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    /**
     * Shows each string next to a checkbox. A row is checked when its string is in selectedItems.
     */
    public final class CheckableListAdapter extends BaseListAdapter {

        private List<String> selectedItems;

        public CheckableListAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup viewGroup) {
            ViewHolder h = (ViewHolder) holder;
            View v = getInflater().inflate(R.layout.select_list_item, viewGroup, false);
            h.container = v.findViewById(R.id.group);
            h.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            h.textView = (TextView) v.findViewById(R.id.text);

            CheckableLayout g = (CheckableLayout) h.container;
            g.attachCheckBox(h.checkBox);

            return v;
        }

        @Override
        public ListItemHolder createViewHolder() {
            return new ViewHolder();
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            ViewHolder h = (ViewHolder) holder;
            String s = (String) item;
            h.textView.setText(s);
            // Both branches set the box, so a reused row view never keeps an old check.
            if (selectedItems != null && selectedItems.contains(s)) {
                h.checkBox.setChecked(true);
            } else {
                h.checkBox.setChecked(false);
            }
        }

        /**
         * Stores the list reference as given. The rows change only after the next
         * notifyDataSetChanged.
         */
        public void setSelectedItems(List<String> selectedItems) {
            this.selectedItems = selectedItems;
        }

        /**
         * Holds the views found once in createView so bindView can reuse them.
         */
        public final class ViewHolder implements ListItemHolder {
            View container;
            CheckBox checkBox;
            TextView textView;
        }
    }
}
