/*
 * Picks phone contacts to add to a group. When a contacts group id of 0 or more is given,
 * onActivityCreated first collects the contact ids in that address-book group. It then reads every
 * phone row sorted by display name and keeps those whose contact id was collected, or all rows
 * when no group was given. Taps toggle a contact in selected and redraw the list. OK hands the
 * selection, title and group details to DirectAddPerson with request 4107, and its OK result is
 * passed on unchanged as this screen's result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.LocalContactsManager.ContactEntity;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 从手机通讯录导入: the contacts with a phone number of one address-book group
 * (local_contacts_group_id, -1 for all). The ticked ones go to the direct add form, whose OK
 * result closes this screen.
 */
public final class ImportContactsFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupNumber;
    private String groupName;
    private String groupType;
    private String title;
    private long contactsGroupId;
    /**
     * One entry per phone row, so a contact with two numbers appears twice with the same name.
     */
    private final ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
    /**
     * The ticked contacts in tap order; the adapter checks each box by membership in this list.
     */
    private final ArrayList<ContactEntity> selected = new ArrayList<ContactEntity>();
    private ContactAdapter adapter;

    public static ImportContactsFragment newInstance(Bundle args) {
        ImportContactsFragment f = new ImportContactsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            title = args.getString("title");
            // Defaults to -1 when the argument is missing, which means no group filter below.
            contactsGroupId = args.getLong("local_contacts_group_id", -1L);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, title != null ? title : getString(R.string.add_group_member_from_contacts));
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        UiHelper.setEmptyView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> memberIds = null;
        // Any id of 0 or more filters the list, and the membership rows of that group supply the
        // contact ids to keep.
        if (contactsGroupId >= 0) {
            memberIds = new ArrayList<String>();
            Cursor c = null;
            try {
                c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Data.CONTACT_ID},
                        ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
                        new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                String.valueOf(contactsGroupId)}, null);
                while (c != null && c.moveToNext()) {
                    // Ids are kept as strings to match the way the phone cursor's contact id is
                    // read for the comparison below.
                    memberIds.add(c.getString(0));
                }
            } finally {
                DbSqlUtils.closeCursor(c);
            }
        }
        // Each phone row carries the contact's display name and one number. Without a group filter
        // every row is kept.
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (c != null && c.moveToNext()) {
                // memberIds is a list, so it is scanned for each phone row. An empty group keeps
                // no contacts.
                if (memberIds == null || memberIds.contains(c.getString(0))) {
                    ContactEntity e = new ContactEntity();
                    e.setName(c.getString(1));
                    e.setMobileNumber(c.getString(2));
                    contacts.add(e);
                }
            }
        } finally {
            DbSqlUtils.closeCursor(c);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // OK with nothing ticked shows a hint and stays on this screen.
            if (selected.isEmpty()) {
                showToastResource(R.string.screens_groups_select_contacts_tip);
                return;
            }
            Intent intent = DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType);
            DirectAddPerson.putContacts(intent, selected);
            DirectAddPerson.putTitle(intent, title);
            // 4107 pairs this request with the check in onActivityResult.
            startActivityForResult(intent, 4107);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactEntity e = contacts.get(position);
        // remove returns false when the contact was not ticked, so it is added; a second tap
        // removes it again.
        if (!selected.remove(e)) {
            selected.add(e);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4107 && resultCode == Activity.RESULT_OK) {
            // The add form's result data, which may be null, is handed back as is.
            finishWithResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screens_groups_list_item,
                        parent, false);
                // The check box is made visible once, when the row view is first inflated;
                // recycled rows keep it visible.
                convertView.findViewById(R.id.screens_groups_check).setVisibility(View.VISIBLE);
            }
            // Text and check state are rebound on every call because row views are reused.
            ContactEntity e = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(e.getName()));
            ((TextView) convertView.findViewById(R.id.screens_groups_sub_text)).setText(
                    StringUtils.nullToEmpty(e.getMobileNumber()));
            ((CheckBox) convertView.findViewById(R.id.screens_groups_check)).setChecked(selected.contains(e));
            return convertView;
        }
    }
}
