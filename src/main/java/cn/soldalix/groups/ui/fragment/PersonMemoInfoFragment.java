/*
 * Shows and edits the name the current user gave one person. onActivityCreated shows the stored
 * name from the local person table, then asks the server for it. An answer to request type 273
 * with code 1 replaces the text. A tap on the row opens the editor for result 1, and the text it
 * returns is shown directly.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.NicknameResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人备注信息: the name the user gave a person (person_id), from the local memo table and then
 * the server (code 273). A tap edits it; the editor saves it (code 271).
 */
public final class PersonMemoInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * From the "person_id" argument; it selects the local row, the server query and the editor's
     * target.
     */
    private String personId;
    private TextView memoView;

    public static PersonMemoInfoFragment newInstance(Bundle args) {
        PersonMemoInfoFragment f = new PersonMemoInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            personId = args.getString("person_id");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_rows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_memo_title);
        UiHelper.setBackButton(view, this);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        // The row is inflated detached and added by hand; it is the only row in the container.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.screens_groups_pref_row, container, false);
        ((TextView) row.findViewById(R.id.key)).setText(R.string.screens_groups_memo_name);
        memoView = (TextView) row.findViewById(R.id.value);
        // The row and the back button share this fragment as their click listener.
        row.setOnClickListener(this);
        container.addView(row);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        Cursor c = null;
        try {
            // Only the name column is read, for this person and the current user.
            c = getActivity().getContentResolver().query(DbTables.PersonContract.CONTENT_URI, new String[]{"name"},
                    "personId=? AND userId=?", new String[]{personId, userId}, null);
            // Only the first matching row is used; an empty result leaves the text blank until the
            // server answers.
            if (c != null && c.moveToFirst()) {
                memoView.setText(StringUtils.nullToEmpty(c.getString(0)));
            }
        } finally {
            // Runs even if the query or read throws; c may still be null here.
            DbSqlUtils.closeCursor(c);
        }
        // Called before the request is sent with a callback bound to this fragment.
        ensureResultHandler();
        new GroupManager(getActivity().getApplicationContext()).queryNickname(personId, userId,
                new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A response arriving after the fragment is detached is ignored, as is any request type
        // other than 273.
        if (isAdded() && response.getRequest().getType() == 273) {
            NicknameResponse resp = (NicknameResponse) response.getData();
            // Needs code 1 and a nickname object; a null nickname string is shown as empty text.
            if (resp != null && resp.getCode() == 1 && resp.getUserNickname() != null) {
                memoView.setText(StringUtils.nullToEmpty(resp.getUserNickname().getNickname()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            Intent intent = EditSingleText.newPersonIntent(getActivity(), personId);
            EditSingleText.putTextExtras(intent, getString(R.string.screens_groups_memo_name),
                    memoView.getText().toString(), getString(R.string.screens_groups_memo_name), 0, null, 1, true, 20);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor's "text" extra is shown without reading the table again; a missing extra
        // shows as empty text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            memoView.setText(StringUtils.nullToEmpty(data.getStringExtra("text")));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
