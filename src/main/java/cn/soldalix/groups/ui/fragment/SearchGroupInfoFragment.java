/*
 * Displays a school or company found by a search and lets the user ask for the group to be
 * certified against it. onCreate parses the record from the "text" argument and closes the
 * fragment when that text is empty or parses to null. onViewCreated binds the views, and
 * onActivityCreated fills them from the parsed record, loading its logo when there is a URL and a
 * connection. Tapping the certify item wraps the group number and record id into a one-group
 * response object and submits it; a successful reply finishes the screen with an empty result
 * intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolResponse.SchoolInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果
 */
public final class SearchGroupInfoFragment extends BaseFragment implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView fullNameView;
    private TextView areaView;

    private View areaLayout;
    private View typeLayout;
    private TextView typeView;

    private int selectType;
    private String groupId;
    private String groupName;
    private String groupNumber;
    /**
     * Parsed in onCreate and read by onActivityCreated and the certify click; stays null when
     * parsing failed and closeSelf was called.
     */
    private SchoolInfo2 searchGroupInfo;

    /**
     * 构造一个新实例
     */
    public static SearchGroupInfoFragment newInstance(Bundle bundle) {
        SearchGroupInfoFragment f = new SearchGroupInfoFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_info, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        if (!isAdded()) {
            return;
        }

        switch (message.getRequestInfo().getRequestId()) {
            case 290: {
                // Closed first so the submitting progress ends on failure as well as success.
                dismissProgress();
                AvatarUploadResponse r = (AvatarUploadResponse) message.getData();
                if (r != null && r.getCode() == 1) {
                    finishWithResult(new Intent());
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
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nameView.setText(StringUtils.emptyIfNull(searchGroupInfo.getName()));
        fullNameView.setText(StringUtils.emptyIfNull(searchGroupInfo.getFullName()));
        areaView.setText(StringUtils.emptyIfNull(searchGroupInfo.getArea()));
        typeView.setText(StringUtils.emptyIfNull(searchGroupInfo.getType()));

        String url = searchGroupInfo.getLogo();
        // The logo is fetched only with a non-empty URL and a live connection; otherwise the
        // view's display is cancelled and the placeholder cover is set directly.
        if(!StringUtils.isEmpty(url) && ConnectivityUtils.isConnected()) {
            // Scales with ImageScaleType.EXACTLY and draws through ImageHelper.AvatarDisplayer,
            // with ic_school_cover_small passed to each one-letter setter.
            DisplayImageOptions options = new DisplayImageOptions.Builder().b().c().a().imageScaleType(ImageScaleType.EXACTLY)
                    .b(R.drawable.ic_school_cover_small)
                    .c(R.drawable.ic_school_cover_small)
                    .a(R.drawable.ic_school_cover_small)
                    .displayer(new ImageHelper.AvatarDisplayer()).f();
            ImageHelper.displayImage(avatarView, url, options, 1, null);

        } else {
            ImageHelper.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_school_cover_small);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.auth_item:
                // Without a record id there is nothing to certify against, so the click is
                // ignored.
                if(searchGroupInfo == null || searchGroupInfo.getId() == null) {
                    return;
                }

                // The request body is a GroupResp holding one GroupInfo2 with the group number,
                // the chosen record's id and status "1".
                GroupInfo2 gi2 = new GroupInfo2();
                gi2.setNumber(groupNumber);
                gi2.setSchoolId(searchGroupInfo.getId());
                gi2.setStatus("1");

                List<GroupInfo2> datas = new ArrayList<GroupInfo2>();
                datas.add(gi2);

                GroupResp resp = new GroupResp();
                resp.setGroups(datas);

                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                GroupManager groupManager = new GroupManager(getActivity());
                groupManager.requestCertification(resp, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        selectType = bundle.getInt("select_type", 0);
        String selectText = bundle.getString("text");
        // An empty or unparsable record closes the fragment at once, since the views and the
        // certify request both read it.
        if(StringUtils.isEmpty(selectText)) {
            closeSelf();
        } else {
            searchGroupInfo = SchoolInfo2.parse(selectText);
            if(searchGroupInfo == null) {
                closeSelf();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.setTitle(this, selectType == 0 ? getString(R.string.school_info_title) : getString(R.string.company_info_title));
        ViewUtil.setBackButton(view, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.group_name);
        fullNameView = (TextView) view.findViewById(R.id.school_full_name);

        areaView = (TextView) view.findViewById(R.id.school_area);
        areaLayout = view.findViewById(R.id.school_area_layout);

        typeLayout = view.findViewById(R.id.school_type_layout);
        typeView = (TextView) view.findViewById(R.id.school_type);

        view.findViewById(R.id.auth_item).setOnClickListener(this);
        // Only selectType 1 hides the type row and gives the area row the background without a
        // divider; other values keep both rows as laid out.
        if(1 == selectType) {
            ViewUtil.setBackground(areaLayout, R.drawable.bg_pref_item_divider_none);
            typeLayout.setVisibility(View.GONE);
        }
    }

}
