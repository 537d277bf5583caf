/*
 * Shows four fixed rows for a client group (name, description, contacts, stage) and routes taps to
 * editors or to other screens. showClient rebuilds all rows from the stored group each time it
 * runs: on start, after a successful summary reply, and after an editor returns RESULT_OK. Row
 * positions double as request codes for the editors, so the ROW constants must match the order in
 * which showClient adds the rows.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CRMClientContactList;
import cn.soldalix.groups.ui.CRMClientMoreInfo;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 客户信息: a client group's name and description, which its managers edit, and the rows to its
 * contacts and its stage. The stored client shows first; the server's summary, once stored, is
 * read again.
 */
public final class ClientInfoFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Positions of the rows added in showClient; onItemClick and onActivityResult both rely on
     * this order.
     */
    private static final int ROW_NAME = 0;
    private static final int ROW_DESC = 1;
    private static final int ROW_CONTACTS = 2;
    private static final int ROW_MORE = 3;

    private String groupId;
    private String groupNumber;
    /**
     * The stored group found by number and user; null when nothing is stored, leaving the first
     * two rows blank and not editable.
     */
    private DbSqlUtils.GroupInfo2 client;
    private KeyValueAdapter adapter;

    public static ClientInfoFragment newInstance(Bundle args) {
        ClientInfoFragment f = new ClientInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.crm_client_info_title);
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new KeyValueAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showClient();
        // The stored client is shown before the summary request, so the screen has content while
        // it runs.
        ensureResultHandler();
        new CrmManager(getActivity().getApplicationContext()).queryClientSummary(groupNumber,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    private void showClient() {
        // Each call queries the database again and replaces all four rows.
        client = DbSqlUtils.GroupInfo2.queryByNumber(getActivity(), DbTables.GroupContract.CONTENT_URI,
                groupNumber, UserInfo.getInstance().getUserId());
        ArrayList<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{getString(R.string.crm_client_info_name), client == null ? null : client.getName()});
        rows.add(new String[]{getString(R.string.crm_client_info_desc), client == null ? null : client.getDescription()});
        // Contacts and stage rows carry no value; they only open other screens.
        rows.add(new String[]{getString(R.string.crm_client_info_contacts), null});
        rows.add(new String[]{getString(R.string.screens_course_client_stage), null});
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    private boolean isManager() {
        String userId = UserInfo.getInstance().getUserId();
        // Only a stored role of "1" for this user counts; any other or missing role returns false.
        return "1".equals(DbSqlUtils.GroupMember.queryRole(getActivity(), groupNumber, userId, userId));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies that arrive after detach, or whose header code is not 3847, are ignored.
        if (!isAdded() || response.getHeader().getCode() != 3847) {
            return;
        }
        GroupResp r = (GroupResp) response.getData();
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Success only triggers a database reread; the reply body itself is not displayed.
        showClient();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken before the switch because the contacts and stage screens receive it too; null when
        // no client is stored.
        String name = client == null ? null : client.getName();
        switch (position) {
            case ROW_NAME:
            case ROW_DESC: {
                // Without a stored client, or for a user who fails isManager, the first two rows
                // do nothing.
                if (client == null || !isManager()) {
                    return;
                }
                boolean isName = position == ROW_NAME;
                String title = getString(isName ? R.string.crm_client_info_name : R.string.crm_client_info_desc);
                String hint = getString(R.string.hint_input_what, title);
                // Name and description get different CRMEditClientInfoField intents, and their
                // extras differ: the name passes 1 and 16 and repeats the hint, the description
                // passes 3 and 100 with no second hint.
                Intent intent = isName ? CRMEditClientInfoField.newReadIntent(getActivity(), groupId, groupNumber)
                        : CRMEditClientInfoField.newEditIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent, title, isName ? name : client.getDescription(), hint, 0,
                        isName ? hint : null, isName ? 1 : 3, false, isName ? 16 : 100);
                // The row position serves as request code, which onActivityResult compares with
                // ROW_NAME and ROW_DESC.
                startActivityForResult(intent, position);
                break;
            }
            case ROW_CONTACTS:
                startActivity(CRMClientContactList.newIntent(getActivity(), groupId, groupNumber, name));
                break;
            case ROW_MORE:
                startActivity(CRMClientMoreInfo.newIntent(getActivity(), groupId, groupNumber, name));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor has stored the change; the client is read again.
        if (resultCode == Activity.RESULT_OK && (requestCode == ROW_NAME || requestCode == ROW_DESC)) {
            // Only a RESULT_OK from the name or description editor causes the reread.
            showClient();
        } else {
            // Every other result, including a cancelled edit, goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
