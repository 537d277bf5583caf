/*
 * Shows the profile of the school or company behind a group, with entry points to campus,
 * managers, a vitality web page, an avatar preview, group switching, member permissions and school
 * images. onCreate reads the group id and name from the arguments. onViewCreated finds the views
 * and routes their clicks to onClick. onActivityCreated fills the views from the local group row,
 * then from a cached school response, and starts a network query. Both the cached reply and the
 * network reply pass through bindSchoolInfo, which also updates the schoolId and isCompany values
 * that onClick later reads.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.ui.SelectCampus;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.SchoolResponse;
import cn.soldalix.groups.ui.GroupImage;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.GroupSwitch;
import cn.soldalix.groups.ui.MemberPermissionManager;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class SchoolDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "group_id" argument. It is the key for the database lookup and is passed to
     * every group-level screen.
     */
    private String groupId;
    private String groupName;
    /**
     * Starts null. It is set from the stored group row and replaced each time bindSchoolInfo runs,
     * so clicks use the latest value.
     */
    private String schoolId;
    /**
     * Set from the stored group type. bindSchoolInfo forces it to true when the category is empty,
     * and nothing here sets it back to false.
     */
    private boolean isCompany = false;

    private ImageView avatarView;
    private TextView groupNameView;
    private TextView schoolFullNameView;
    private TextView schoolAreaView;
    private TextView schoolInfoNumberKeyView;
    private TextView schoolTypeView;
    private TextView schoolInfoNumberView;
    private TextView subTitleView;
    private TextView vitalityKeyView;

    private View groupSwitchLayout;
    private View managersLayout;
    private View schoolTypeLayout;
    private View schoolImageLayout;
    private ManagerAvatarsBar managerAvatarsBar;

    /**
     * Row from the local group table, or null when the group is not stored. When it is null,
     * onClick falls back to the displayed name.
     */
    private DbSqlUtils.GroupInfo2 schoolInfo;

    private PersonInfoEditView personInfoEditView;


    public static SchoolDetailFragment newInstance(Bundle args) {
        SchoolDetailFragment f = new SchoolDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, R.string.main_right_menu_act_info);
        UiHelper.setRightTextButton(view, R.string.main_left_menu_act_setting, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        schoolFullNameView = (TextView) view.findViewById(R.id.school_full_name);
        schoolAreaView = (TextView) view.findViewById(R.id.school_area);
        // bindSchoolInfo makes this row visible for non-company schools.
        view.findViewById(R.id.campus_layout).setOnClickListener(this);
        schoolTypeLayout = view.findViewById(R.id.school_type_layout);
        schoolTypeView = (TextView) view.findViewById(R.id.school_type);
        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        vitalityKeyView = (TextView) view.findViewById(R.id.group_vitality_key);
        // This label text also becomes the web page title when the row is tapped.
        vitalityKeyView.setText(R.string.school_vitality_indices);
        view.findViewById(R.id.group_vitality_layout).setOnClickListener(this);

        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        groupSwitchLayout = view.findViewById(R.id.group_switch_layout);
        groupSwitchLayout.setOnClickListener(this);

        schoolInfoNumberView = (TextView) view.findViewById(R.id.school_info_number);
        schoolInfoNumberKeyView = (TextView) view.findViewById(R.id.school_info_number_key);
        view.findViewById(R.id.member_permission_layout).setOnClickListener(this);
        view.findViewById(R.id.group_switch_layout).setOnClickListener(this);

        subTitleView = (TextView) view.findViewById(R.id.sub_title_text);

        personInfoEditView = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);

        schoolImageLayout = view.findViewById(R.id.school_image_layout);
        schoolImageLayout.setOnClickListener(this);
    }

    @Override
    protected void onMessageReceived(final TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached. Reading resources or views at that
        // point would fail, so such replies are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only this request id is handled; any other id is ignored once the base class has
            // seen it. A missing body or a code other than 1 shows an error. A reply without a
            // school object leaves the screen as it was.
            case 266: {
                SchoolResponse r = (SchoolResponse) response.getData();
                if(r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                SchoolResponse.SchoolInfo2 info = r.getSchool();
                if(info != null) {
                    bindSchoolInfo(info);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        String userId = UserInfo.getInstance().getUserId();
        // Reads the stored group row for this group and the current user. It supplies the first
        // schoolId, the names and the avatar before any network data arrives.
        schoolInfo = DbSqlUtils.GroupInfo2.query(getActivity(), DbTables.GroupContract.CONTENT_URI, groupId, userId);
        String avatar = null;
        if(schoolInfo != null) {
            isCompany = CacheHelper.isCompanyType(schoolInfo.getType());
            schoolId = schoolInfo.getSchoolId();
            groupNameView.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
            schoolFullNameView.setText(StringUtils.nullToEmpty(schoolInfo.getFullName()));
            subTitleView.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
            if (personInfoEditView != null) {
                personInfoEditView.bind(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId(),
                        schoolId, "5");
            }
            avatar = schoolInfo.getAvatar();
            if(managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(schoolId, userId);
            }
        }

        // With a school id, cached school data is bound at once, and its timestamp (or 0 when
        // there is none) is passed as lastTime to querySchoolInfo. Without a school id, the school
        // is looked up through the group id. When neither id is known, nothing is requested.
        if(!StringUtils.isEmpty(schoolId)) {

            String key = GroupManager.schoolInfoKey(userId, schoolId);
            SchoolResponse r = CacheHelper.readCache(getActivity(), userId, key, SchoolResponse.class);
            long lastTime = 0;
            if(r != null && r.getCode() == 1) {
                if (r.getTimestamp() != null) {
                    lastTime = r.getTimestamp();
                }
                SchoolResponse.SchoolInfo2 info = r.getSchool();
                if(info != null) {
                    bindSchoolInfo(info);
                }
            }

            ensureResultHandler();
            GroupManager t = new GroupManager(getActivity().getApplicationContext());
            t.querySchoolInfo(schoolId, userId, lastTime, new ResponseCallback(this));

        } else {
            if (!StringUtils.isEmpty(groupId)) {
                ensureResultHandler();
                GroupManager t = new GroupManager(getActivity().getApplicationContext());
                t.querySchoolByGroup(groupId, userId, groupId,  new ResponseCallback(this));
            }
        }

        // The remote avatar is loaded only when a URL exists and the device is online. Otherwise
        // ImageHelper.cancelDisplay is called on the view before the built-in cover is set.
        if (!StringUtils.isEmpty(avatar) && ConnectivityUtils.isConnected()) {
            // The small school cover drawable is passed to each of the three single-letter builder
            // calls that take a resource, together with EXACTLY scaling and an AvatarDisplayer.
            DisplayImageOptions options = new DisplayImageOptions.Builder().b().c().a()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .b(R.drawable.ic_school_cover_small)
                    .c(R.drawable.ic_school_cover_small)
                    .a(R.drawable.ic_school_cover_small)
                    .a(new ImageHelper.AvatarDisplayer())
                    .f();

            ImageHelper.displayImage(avatarView, avatar, options, 1, null);
        } else {
            ImageHelper.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_school_cover_small);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only a successful result with request code 1001 goes to the profile edit view, which gets
       // the two codes but not the Intent. Every other result, a cancelled 1001 included, goes to
       // the base class.
       if(resultCode == Activity.RESULT_OK) {
           switch (requestCode) {
               case 1001:
                   if (personInfoEditView != null) {
                       personInfoEditView.handleActivityResult(requestCode, resultCode);
                   }
                   break;
               default:
                   super.onActivityResult(requestCode, resultCode, data);
                   break;
           }
       } else {
           super.onActivityResult(requestCode, resultCode, data);
       }
    }

    private void bindSchoolInfo(SchoolResponse.SchoolInfo2 info) {
        if (info != null) {
            // An empty category marks the entity as a company: the number label switches to the
            // company string and the image row is hidden.
            if (StringUtils.isEmpty(info.getCategory())) {
                isCompany = true;
            }
            if (isCompany) {
                schoolInfoNumberKeyView.setText(getString(R.string.company_info_number));
                schoolImageLayout.setVisibility(View.GONE);
            } else {
                schoolInfoNumberKeyView.setText(getString(R.string.school_info_number));
                schoolImageLayout.setVisibility(View.VISIBLE);
            }
            // schoolId is overwritten from the response, so later clicks, the manager bar and the
            // edit view all use this id. The info number row shows the same id.
            schoolId = info.getSchoolId();
            groupNameView.setText(StringUtils.nullToEmpty(info.getName()));
            subTitleView.setText(StringUtils.nullToEmpty(info.getName()));
            schoolFullNameView.setText(StringUtils.nullToEmpty(info.getFullName()));
            schoolAreaView.setText(StringUtils.nullToEmpty(info.getArea()));
            schoolTypeView.setText(StringUtils.nullToEmpty(info.getType()));
            schoolInfoNumberView.setText(StringUtils.nullToEmpty(schoolId));

            // Without a category, the managers row is hidden and the type row becomes the last
            // item, drawn without a divider. With a category, managers is the last row and the
            // type row keeps its divider.
            if(StringUtils.isEmpty(info.getCategory())) {
                managersLayout.setVisibility(View.GONE);
                UiHelper.setBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider_none);
            } else {
                managersLayout.setVisibility(View.VISIBLE);
                UiHelper.setBackground(managersLayout, R.drawable.bg_pref_item_divider_none);
                UiHelper.setBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider);
            }

            // Managers are loaded again even if onActivityCreated already did so, because schoolId
            // may have just changed.
            if(managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(schoolId, UserInfo.getInstance().getUserId());
            }

            if(!isCompany) {
                // getView is null once the view hierarchy is gone, so the campus lookup is
                // guarded.
                View root = getView();
                if (root != null) {
                    View view = root.findViewById(R.id.campus_layout);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (personInfoEditView != null) {
                personInfoEditView.bind(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId(),
                        schoolId, "5");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager bar is released together with the view hierarchy it belongs to.
        if(managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.campus_layout) {
            // Campus settings need a school id, so taps before any id is known do nothing.
            if(!StringUtils.isEmpty(schoolId)) {
                Intent intent = SelectCampus.createIntent(getActivity(), schoolId);
                SelectCampus.setTitle(intent, getString(R.string.school_campus_setting));
                startActivity(intent);
            }
        } else if (id == R.id.managers_layout) {
            // Only null is checked, so an empty id still opens the managers screen. The name and
            // icon come from the stored row, or the displayed name is used when there is no row.
            if(groupId == null || schoolId == null) {
                return;
            }
            String schoolName = null;
            String avatar = null;
            if(schoolInfo != null) {
                schoolName = schoolInfo.getName();
                avatar = schoolInfo.getIcon();
            } else {
                schoolName = groupNameView.getText().toString();
            }
            startActivity(GroupManagers.createIntent(getActivity(), groupId, schoolId, schoolName, avatar));
        } else if (id == R.id.group_vitality_layout) {
            if(!StringUtils.isEmpty(schoolId)) {
                // schoolId fills the %1$s slot of the path, and the vitality label text becomes
                // the page title.
                String group = UrlBuilder.buildUrl("/rest/userintegral/showSchoolIntegral/%1$s", schoolId);
                startActivity(ViewWebPage.newIntent(getActivity(), vitalityKeyView.getText().toString(), group));
            }
        } else if (id == R.id.avatar) {
            // The preview shows one image: the stored avatar URL, or a bundled default cover when
            // the avatar is empty. With no stored row, the tap is ignored.
            if(schoolInfo != null) {
                ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
                ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                if(StringUtils.isEmpty(schoolInfo.getAvatar())) {
                    image.setResId(R.drawable.bg_default_school_cover_image);
                } else {
                    image.setUrl(schoolInfo.getAvatar());
                }
                images.add(image);
                Intent intent = ViewImages.createIntent(getActivity(), images, 0);
                ViewImages.setPreviewOnly(intent, true);
                startActivity(intent);
            }
        } else if (id == R.id.group_switch_layout) {
            startActivity(GroupSwitch.createIntent(getActivity(), groupId, schoolId, groupName, "5"));
        } else if (id == R.id.member_permission_layout) {
            startActivity(MemberPermissionManager.newIntent(getActivity(), groupId, schoolId, groupName, "5"));
        } else if (id == R.id.title_right_btn) {
            // The title button opens the same group switch screen as the switch row, with the same
            // arguments.
            startActivity(GroupSwitch.createIntent(getActivity(), groupId, schoolId, groupName, "5"));
        }else if (id == R.id.school_image_layout) {
                startActivity(GroupImage.createIntent(getActivity(), groupId, schoolId, groupName, "5"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here; newInstance sets them. These values feed the group lookup
        // and the click intents.
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
    }
}
