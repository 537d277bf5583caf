/*
 * Lets the user search for a school or a company by keyword so that a group can be certified
 * against it. selectType from the arguments picks school wording (0) or company wording (any other
 * value) for the title, hint and empty-input toast. Tapping the search button sends the keyword; a
 * successful reply opens SearchGroupInfo with the found record and the group details. When that
 * screen returns RESULT_OK with data, this fragment finishes with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.SchoolResponse;
import cn.soldalix.groups.logic.transport.data.SchoolResponse.SchoolInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SearchGroupInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 身份认证
 */
public final class SearchGroupAuthFragment extends BaseFragment implements View.OnClickListener {

    private EditText searchInput;
    private ImageButton searchButton;

    /**
     * 0 means school and any other value company; defaults to 0 when the argument is absent.
     */
    private int selectType;
    private String groupId;
    private String groupNumber;
    private String groupName;

    /**
     * 构造一个新实例
     */
    public static SearchGroupAuthFragment newInstance(Bundle bundle) {
        SearchGroupAuthFragment f = new SearchGroupAuthFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_auth, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        if (!isAdded()) {
            return;
        }

        switch (message.getRequestInfo().getRequestId()) {
            case 266: {
                // Dismissed before the result is checked so the progress closes on failure as well
                // as success.
                dismissProgress();
                SchoolResponse s = (SchoolResponse) message.getData();
                if (s != null && s.getCode() == 1) {
                    SchoolInfo2 schoolInfo2 = s.getSchool();
                    Intent intent = SearchGroupInfo.createIntent(getActivity(), groupId, groupNumber, groupName, selectType);
                    // The found record travels in the intent; request code 1 is the one
                    // onActivityResult matches.
                    SearchGroupInfo.putText(intent, schoolInfo2);
                    startActivityForResult(intent, 1);

                } else {
                    ViewUtil.showResponseError(this, getActivity(), message, 0);
                }
                return;
            }

            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data for request code 1 closes this screen; every other
        // result is passed to the base class.
        if(resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    finishWithResult(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.img_btn:
                // Trimming makes input of only spaces count as empty, so it shows the toast
                // instead of searching.
                String key = searchInput.getText().toString().trim();
                if(StringUtils.isEmpty(key)) {
                    showToast(selectType == 0 ? getString(R.string.search_school_tip) : getString(R.string.search_company_tip));
                } else {
                    showProgress(getString(R.string.add_group_entry_searching), true);
                    ensureResultHandler();
                    GroupManager groupManager = new GroupManager(getActivity());
                    // The trimmed keyword is sent with the signed-in user's id and 0L.
                    groupManager.querySchoolByGroupTs(key, UserInfo.getInstance().getUserId(), 0L, new ResponseCallback(this));
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        selectType = bundle.getInt("select_type", 0);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchInput = (EditText) view.findViewById(R.id.text);
        ViewUtil.setTitle(this, selectType == 0 ? getString(R.string.search_school_title) : getString(R.string.search_company_title));

        ViewUtil.setBackButton(view, this);
        searchInput.setHint(selectType == 0 ? getString(R.string.search_school_hint) : getString(R.string.search_company_hint));

        ViewUtil.setSubtitle(this, StringUtils.emptyIfNull(groupName));

        searchButton = (ImageButton) view.findViewById(R.id.img_btn);
        searchButton.setOnClickListener(this);
        searchButton.setImageResource(R.drawable.ic_search_now);

        ViewUtil.setBackground(view.findViewById(R.id.search), R.drawable.bg_pref_item_divider_none);

    }

}
