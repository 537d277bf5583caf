/*
 * Builds a list of the phone's contact groups, preceded by an all-contacts row, and shows it
 * through a SimpleAdapter that binds each row's "title" to the text view. A tap starts
 * ImportFromLocalContacts for the chosen group with request code 4107, passing along the target
 * group's number, name and type from the arguments. When that screen returns RESULT_OK, its intent
 * is passed on through finishWithResult. The rows list links the two steps: onViewCreated fills it
 * and onItemClick maps a tapped position back to that row's id and title.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.ImportFromLocalContacts;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 从通讯录添加: the groups of the phone's address book, "all contacts" first. A group opens its
 * contacts for import; their OK result closes this screen with the same data.
 */
public final class LocalContactsGroupFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Each row holds "id" as a Long and "title"; rows are added in list order, so a tapped
     * position indexes straight into this list.
     */
    private final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public static LocalContactsGroupFragment newInstance(Bundle args) {
        LocalContactsGroupFragment f = new LocalContactsGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all three fields stay null and are passed to the import screen as
        // null.
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.add_group_member_from_contacts);
        // With no group name the subtitle is left unset.
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);

        // The id -1 stands for the all-contacts row and is passed on like any group id.
        addRow(-1L, getString(R.string.screens_groups_all_contacts));
        Cursor c = null;
        try {
            // Only groups whose DELETED column is "0", sorted by title; each adds one row after
            // the all-contacts row.
            c = getActivity().getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                    ContactsContract.Groups.DELETED + "=?", new String[]{"0"}, ContactsContract.Groups.TITLE);
            while (c != null && c.moveToNext()) {
                addRow(c.getLong(0), c.getString(1));
            }
        } finally {
            // Runs even if reading a row throws, so the cursor is handed back on every path.
            DbSqlUtils.closeCursor(c);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.screens_groups_list_item,
                new String[]{"title"}, new int[]{R.id.text}));
        listView.setOnItemClickListener(this);
    }

    private void addRow(long id, String title) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        // Stored boxed as a Long, which onItemClick casts back.
        row.put("id", id);
        row.put("title", title);
        rows.add(row);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = rows.get(position);
        // The tapped row's title and id go along with the target group's data; 4107 is matched
        // again in onActivityResult.
        startActivityForResult(ImportFromLocalContacts.newIntent(getActivity(), groupNumber, groupName, groupType,
                (String) row.get("title"), (Long) row.get("id")), 4107);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled import, goes to the base class instead.
        if (requestCode == 4107 && resultCode == Activity.RESULT_OK) {
            finishWithResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
