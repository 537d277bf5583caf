/*
 * Shows the user's groups as a list to pick from, with an optional first row that opens a chat
 * with a contact service. onActivityCreated reads a stored ExtraValue to decide whether that row
 * appears and adds it as a list header. It then loads the groups on the calling thread through
 * ContactLoader and registers that same loader with the LoaderManager, whose results reach
 * onLoadFinished and fill the adapter. Tapping a group opens the GroupMembers multi-select screen
 * with request code 0, and an OK result from it is passed straight on through finishWithResult.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.ChatServerInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.TextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * As a TitleProvider this fragment supplies each row's text to the adapter through getItemTitle.
 */
public class ContactPickerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, TextListAdapter.TitleProvider {

    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onActivityCreated, so
     * the header and loader setup there can use it.
     */
    private ListView listView;
    private TextListAdapter<GroupListLoader2.GroupEntry> listAdapter;
    /**
     * Created once in onActivityCreated and returned by onCreateLoader, so loader id 0 always uses
     * this instance.
     */
    private ContactLoader contactLoader;

    /**
     * True when the contact row must be hidden; set only in onActivityCreated.
     */
    private boolean noContactChannel = false;

    /**
     * Server details for the contact row; stays null when no ChatServerInfo matches, and
     * onItemClick then falls back to defaults.
     */
    private ChatServerInfo contactInfo;

    public static ContactPickerFragment newInstance() {
        return new ContactPickerFragment();
    }

    public ContactPickerFragment() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public final CharSequence getItemTitle(Object object) {
        // A null group name shows as empty text instead of failing.
        return StringUtils.emptyIfNull(((GroupListLoader2.GroupEntry) object).getGroupName());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The row is hidden when this record is missing, its value is empty, or its status is
        // anything but "1"; a non-empty value is also the number used to look up the contact
        // server.
        ExtraValue checkUpdate = ExtraValue.query(getActivity(), "m_im_chat_display", UserInfo.getInstance().getUserId());
        if (checkUpdate == null) {
            noContactChannel = true;
        } else {
            String number = checkUpdate.getValue();
            if (StringUtils.isEmpty(number)) {
                noContactChannel = true;
            } else {
                if (!"1".equals(checkUpdate.getStatus())) {
                    noContactChannel = true;
                }
                // This lookup runs even when the status hides the row, as long as the value is
                // present.
                ChatServerInfo chatServerInfo = ChatServerInfo.query(getActivity(), UserInfo.getInstance().getUserId(), number);
                if (chatServerInfo != null) {
                    contactInfo = chatServerInfo;
                }
            }
        }

        // The header is added before onLoadFinished calls setAdapter, and with isSelectable true,
        // so a tap on it reaches onItemClick as position 0.
        if (shouldShowContactHeader()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.pref_item_a, listView, false);
            TextView keyView = (TextView) v.findViewById(R.id.key);
            keyView.setText(R.string.contact_stuff);
            listView.addHeaderView(v, null, true);
        }
        onListReady(listView);

        // The first list is loaded on this thread and stored as the loader's data, and subclasses
        // see it at once through onItemsLoaded; the adapter itself is still created only in
        // onLoadFinished.
        contactLoader = new ContactLoader(getActivity(), UserInfo.getInstance().getUserId());
        ArrayList<GroupListLoader2.GroupEntry> items = contactLoader.loadGroups();
        onItemsLoaded(items);
        contactLoader.setResult(items);

        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Hook for subclasses, called once after the optional header is added and before any adapter
     * is set.
     */
    protected void onListReady(ListView listView) {
    }

    /**
     * Hook called with each list before it reaches the adapter: once for the synchronous load and
     * again on every onLoadFinished.
     */
    protected void onItemsLoaded(ArrayList<GroupListLoader2.GroupEntry> items) {
    }

    protected boolean shouldShowContactHeader() {
        return !noContactChannel;
    }

    /**
     * Title set in onViewCreated; subclasses can replace it.
     */
    protected String getEmptyTitle() {
        return getString(R.string.select_group_to_view_members_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are left to the parent class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 0 is the GroupMembers picker started in onItemClick; its data is
            // returned unchanged.
            case 0: {
                finishWithResult(data);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title's back button is handled; this listener is passed to
        // UiHelper.setBackButton in onViewCreated.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return contactLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header only while it is shown; otherwise it is the first group.
        if (position == 0 && shouldShowContactHeader()) {
            // 联系我们item
            FragmentActivity context = getActivity();
            // Defaults used when no ChatServerInfo was found: id "0", the contact_stuff string as
            // name and a fixed portrait value; name and portrait also fall back one by one when
            // the record has them empty.
            String contactServerId = "0";
            String contactServerName;
            String contactServerPortraitUri;
            if (contactInfo == null) {
                contactServerName = getString(R.string.contact_stuff);
                contactServerPortraitUri = "f0dbvdof0rnrbhjffb23qif6";
            } else {
                contactServerId = contactInfo.getServerId();
                if (StringUtils.isEmpty(contactInfo.getName())) contactServerName = getString(R.string.contact_stuff);
                else contactServerName = contactInfo.getName();
                if (StringUtils.isEmpty(contactInfo.getAvatar())) {
                    contactServerPortraitUri = "f0dbvdof0rnrbhjffb23qif6";
                }
                else contactServerPortraitUri = contactInfo.getAvatar();
            }

            Intent conversation = Chat.newIntentWithExtras(
                    context,
                    contactServerId,
                    "1",
                    contactServerName,
                    contactServerPortraitUri,
                    null,
                    null,
                    true
            );
            Chat.enableOnlineServer(conversation);
            startActivity(conversation);
            // A single-panel host is finished once the chat starts; in dual-panel mode the picker
            // stays.
            if (!isDualPanel()) {
                getActivity().finish();
            }
            return;
        }
        // The footer row was added with no data, so it yields null here and is ignored.
        GroupListLoader2.GroupEntry info = (GroupListLoader2.GroupEntry) parent.getItemAtPosition(position);
        if (info != null) {
            // The current user is passed in as already selected, and select type 3 is put on the
            // intent.
            ArrayList<String> selectedIds = new ArrayList<>(1);
            selectedIds.add(UserInfo.getInstance().getUserId());
            Intent i = GroupMembers.createMultiSelectIntent(getActivity(), info.getGroupId(), info.getGroupNumber(), info.getGroupName(), false, null, selectedIds);
            GroupMembers.putSelectType(i, 3);
            GroupMembers.markDefaultShow(i);
            startActivityForResult(i, 0);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<GroupListLoader2.GroupEntry> items = (ArrayList<GroupListLoader2.GroupEntry>) data;
        // The adapter is built on the first delivery and reused afterwards, with its list replaced
        // and the view told to redraw.
        if (listAdapter == null) {
            listAdapter = new TextListAdapter<>(getActivity(), R.layout.pref_item_a, false);
            listAdapter.setTitleProvider(this);
            onItemsLoaded(items);
            listAdapter.setItems(items);
            listView.setAdapter(listAdapter);
        } else {
            onItemsLoaded(items);
            listAdapter.setItems(items);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);

        UiHelper.setTitle(this, getEmptyTitle());

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Empty view that only adds bottom spacing of pref_item_margin_v height.
        View footer = new View(getActivity());
        footer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.pref_item_margin_v));
        listView.addFooterView(footer);
    }

    /**
     * Loads group types "1" and "2" for the given user through GroupListLoader2.
     */
    static final class ContactLoader extends GroupListLoader2 {

        public ContactLoader(Context context, String userId) {
            super(context, userId, new String[] {"1", "2"});
        }

        /**
         * Stores the synchronously loaded list in the loader's data field.
         */
        public final void setResult(ArrayList<GroupListLoader2.GroupEntry> result) {
            data = result;
        }

        /**
         * takeContentChanged returns and clears the content-changed flag, so a load is requested
         * only once per change notice.
         */
        @Override
        protected final boolean isLoadNeeded() {
            return takeContentChanged();
        }
    }
}
