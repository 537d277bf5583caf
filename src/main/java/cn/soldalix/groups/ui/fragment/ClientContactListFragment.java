/*
 * Shows a client group's contacts and sends edits of them to a separate editor activity. The list
 * is filled twice: first from the CacheHelper entry keyed by user and group number, then from the
 * server reply that reaches onMessageReceived; each CRM_CONTACT_DATA_CHANGED broadcast repeats the
 * request. A tap stores the contact in selectedContact and shows the shared field menu, whose
 * choice reaches openEditor through onMenuItemSelected. The change receiver and the menu live from
 * onActivityCreated or the first tap until onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CRMEditClientContactInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * The contacts of a client group, as queryGroupUsers returns them (cached first). A footer row
 * adds a contact; a tap on a contact picks one of its fields (name, job, mobile, mail) to edit.
 * Every saved edit is announced by CRM_CONTACT_DATA_CHANGED, which reloads the list.
 */
public final class ClientContactListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {

    /**
     * Local broadcast that triggers a reload; its receiver is registered in onActivityCreated and
     * removed in onDestroyView.
     */
    private static final String ACTION_CONTACT_CHANGED = "cn.soldalix.hn.yhqjyj.action.CRM_CONTACT_DATA_CHANGED";

    /**
     * Read from the "group_number" argument; it keys the cache entry, the contacts request and
     * every editor intent.
     */
    private String groupNumber;
    private String groupName;
    private ListView listView;
    private ContactAdapter adapter;
    /**
     * Built on the first contact tap and then reused, so the contact it applies to has to be kept
     * apart in selectedContact.
     */
    private ActionSheet fieldMenu;
    /**
     * Set on each contact tap and read when a menu entry is picked, since the menu itself carries
     * no contact.
     */
    private UserInfo2 selectedContact;
    /**
     * Non-null only while registered, so onDestroyView unregisters at most once and skips the call
     * if onActivityCreated never ran.
     */
    private BroadcastReceiver changeReceiver;

    public static ClientContactListFragment newInstance(Bundle args) {
        ClientContactListFragment f = new ClientContactListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The adapter is only ever assigned here, so the list and showContacts work on the one
     * instance.
     */
    private ContactAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; without them this line throws.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.crm_client_info_contacts);
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        listView = (ListView) view.findViewById(R.id.list);
        // The footer reuses the contact row layout; its click goes through the R.id.item listener
        // to onClick, not to onItemClick.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        ((TextView) footer.findViewById(R.id.key)).setText(R.string.add_crm_client_member);
        footer.findViewById(R.id.item).setOnClickListener(this);
        // The footer is added before setAdapter, which older platform versions require for a
        // footer to appear.
        listView.addFooterView(footer);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // A cached reply is shown at once; the server reply requested below replaces it when it
        // arrives.
        GroupResp cached = CacheHelper.readCache(getActivity(), userId,
                CrmManager.buildContactsKey(userId, groupNumber), GroupResp.class);
        if (cached != null) {
            showContacts(cached.getRelations());
        }
        // Registered here and unregistered in onDestroyView, so each created view gets one
        // receiver.
        changeReceiver = new ContactChangedReceiver();
        CrmManager.registerLocalReceiver(getActivity(), changeReceiver, new IntentFilter(ACTION_CONTACT_CHANGED));
        requestContacts();
    }

    private void requestContacts() {
        // Runs before every request, including those the change receiver starts; the reply is
        // handled in onMessageReceived.
        ensureResultHandler();
        // CrmManager is given the application context rather than the activity.
        new CrmManager(getActivity().getApplicationContext()).queryGroupUsers(groupNumber,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    private void showContacts(List<UserInfo2> contacts) {
        ContactAdapter a = getAdapter();
        a.setItems(contacts);
        a.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can come back after the fragment is detached; it is then dropped.
        if (!isAdded()) {
            return;
        }
        // Only replies whose header code is 3842 are handled here; others are left to the base
        // class.
        if (response.getHeader().getCode() == 3842) {
            GroupResp r = (GroupResp) response.getData();
            // A missing body or a body code other than 1 shows the error and keeps the list as it
            // was.
            if (r == null || r.getCode() != 1) {
                UiHelper.showResponseError(this, getActivity(), response, 0);
                return;
            }
            showContacts(r.getRelations());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            // A contact without a relation id is created by the server.
            openEditor(null, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added without data, so its position yields null and the tap is ignored.
        UserInfo2 contact = (UserInfo2) parent.getItemAtPosition(position);
        if (contact == null) {
            return;
        }
        selectedContact = contact;
        // Menu ids 0 to 3 match openEditor's field types; 4 is cancel.
        if (fieldMenu == null) {
            fieldMenu = new ActionSheet(getActivity());
            fieldMenu.setListener(this);
            fieldMenu.addItem(0, getString(R.string.crm_client_info_name));
            fieldMenu.addItem(1, getString(R.string.screens_course_contact_job));
            fieldMenu.addItem(2, getString(R.string.user_info_modify_mobile_title));
            fieldMenu.addItem(3, getString(R.string.screens_course_contact_mail));
            fieldMenu.addItem(4, getString(R.string.cancel));
        }
        // Avoids showing the sheet a second time while it is already open.
        if (!fieldMenu.isShowing()) {
            fieldMenu.show();
        }
    }

    @Override
    public void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only ids below 4 open an editor; cancel (4), taps on any other sheet or a missing
        // contact do nothing.
        if (actionSheet == fieldMenu && item.getId() < 4 && selectedContact != null) {
            openEditor(selectedContact, item.getId());
        }
    }

    /**
     * Opens the editor of one field (0 name, 1 job, 2 mobile, 3 mail) of the contact, or of a new
     * contact's name when contact is null.
     */
    private void openEditor(UserInfo2 contact, int type) {
        // No relation id is sent for a new contact or for one whose id is null.
        String relationId = contact == null || contact.getId() == null ? null : String.valueOf(contact.getId());
        MetaData meta = null;
        String text = null;
        // For a new contact every field starts empty and meta stays null.
        if (contact != null) {
            if (type == 0) {
                text = contact.getName();
            } else if (type == 2) {
                text = contact.getMobile();
            } else {
                // Job and mail live in the contact's metadata: type 1 looks up the "m_job" entry,
                // type 3 "m_mail", and the entry's value and id become the editor's text and meta
                // id.
                meta = findMeta(contact, type == 1 ? "m_job" : "m_mail");
                text = meta == null ? null : meta.getValue();
            }
        }
        // The title depends on type alone, so a new contact (contact null, type 0) still gets the
        // name title.
        String title;
        if (type == 0) {
            title = getString(R.string.crm_client_info_name);
        } else if (type == 1) {
            title = getString(R.string.screens_course_contact_job);
        } else if (type == 2) {
            title = getString(R.string.user_info_modify_mobile_title);
        } else {
            title = getString(R.string.screens_course_contact_mail);
        }
        // The title is inserted into hint_input_what, and the result is passed twice below.
        String hint = getString(R.string.hint_input_what, title);
        // The meta id is null for name and mobile, and for job or mail when no matching entry is
        // stored.
        Intent intent = CRMEditClientContactInfoField.newIntent(getActivity(), groupNumber, relationId,
                meta == null || meta.getId() == null ? null : String.valueOf(meta.getId()), type);
        // The last argument is 50 for mail and 20 for the other fields.
        EditSingleText.putTextExtras(intent, title, text, hint, 0, hint, 1, false, type == 3 ? 50 : 20);
        // Started without expecting a result; the list refreshes only through the change
        // broadcast.
        startActivity(intent);
    }

    /**
     * Returns the first non-null entry whose type equals metaType, or null when the list is null
     * or holds no match; metaType is the receiver of equals, so an entry with a null type is
     * simply skipped.
     */
    private static MetaData findMeta(UserInfo2 contact, String metaType) {
        List<MetaData> metas = contact.getMetaDatas();
        if (metas != null) {
            for (MetaData m : metas) {
                if (m != null && metaType.equals(m.getType())) {
                    return m;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (changeReceiver != null) {
            CrmManager.unregisterLocalReceiver(getActivity(), changeReceiver);
            changeReceiver = null;
        }
        if (fieldMenu != null) {
            // Dismissed so the sheet does not outlive the view, and cleared so the next tap builds
            // a fresh one.
            fieldMenu.dismiss();
            fieldMenu = null;
        }
    }

    private final class ContactChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after detach starts no request.
            if (isAdded()) {
                requestContacts();
            }
        }
    }

    /**
     * One row per contact: the name, and the mobile number beside it.
     */
    private static final class ContactAdapter extends BaseListAdapter {

        ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder newHolder() {
            return new ContactHolder();
        }

        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
            // Reuses pref_item: the key view holds the name, the value view the mobile.
            View v = getInflater().inflate(R.layout.pref_item, parent, false);
            ContactHolder h = (ContactHolder) holder;
            h.name = (TextView) v.findViewById(R.id.key);
            h.mobile = (TextView) v.findViewById(R.id.value);
            return v;
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            ContactHolder h = (ContactHolder) holder;
            UserInfo2 contact = (UserInfo2) item;
            // A null name or mobile shows as empty text.
            h.name.setText(StringUtils.nullToEmpty(contact.getName()));
            h.mobile.setText(StringUtils.nullToEmpty(contact.getMobile()));
        }

        private static final class ContactHolder implements ListItemHolder {
            TextView name;
            TextView mobile;
        }
    }
}
