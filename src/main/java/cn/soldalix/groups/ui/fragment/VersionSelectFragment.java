/*
 * Lists the chapters of one exercise version, selected by the "version_id" argument, so the user
 * can open an exercise list for a chapter. loadVersionData shows cached items at once and then
 * requests fresh ones, passing the cached version number. The right title button opens a
 * grade/subject/version picker (24576); a new version there changes the subtitle and reloads the
 * list. A chapter tap opens SelectPraxisList (40961), whose result is returned. If the version was
 * changed meanwhile, the result also carries the new version, subject and grade fields.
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

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.CourseAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题选择年级
 */
public final class VersionSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupNumber;
    /**
     * Read from "selected_ids_in" when present and passed unchanged to each exercise list that is
     * opened.
     */
    private ArrayList<String> selectedIds;
    /**
     * 版本ID
     */
    private String versionId;
    private String versionName;
    private String subjectId;
    private String subjectName;
    private String gradeId;
    private String gradeName;
    /**
     * Set once a different version is picked. It makes the final result carry the new version,
     * subject and grade fields, which stay null otherwise.
     */
    private boolean versionChanged;
    /**
     * Shown as the first subtitle; replaced after a version change by the built grade, subject and
     * version text.
     */
    private String subTitle;
    private CourseAdapter adapter;
    private ListView listView;


    private CourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CourseAdapter(getActivity());
        }
        return adapter;
    }

    public static VersionSelectFragment newInstance(Bundle args) {
        VersionSelectFragment f = new VersionSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("selected_ids_in")) {
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
        versionId = args.getString("version_id");
        subTitle = args.getString("sub_title");
        // Without a version id there is nothing to load, so the screen closes. The early return
        // also leaves groupNumber unset.
        if (StringUtils.isEmpty(versionId)) {
            closeSelf();
            return;
        }
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * 处理请求返回的消息。
     *
     * @param response 请求返回的消息
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 1286 brings the chapter items. A failed reply is ignored, and the cached
            // rows stay on screen.
            case 1286:
                ResourceListResponse resp = (ResourceListResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showItems(resp.getItems());
                }
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVersionData(versionId);
    }

    private void loadVersionData(String versionId) {
        // The cache key depends on the user and version id. The version stored in the cached reply
        // is sent with the request, or 0 when there is no usable cache.
        String key = CategoryTransport.versionCategoryName(UserInfo.getInstance().getUserId(), versionId, (String) null);
        ResourceListResponse rlp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key, ResourceListResponse.class);
        long v = 0L;
        if (rlp != null && rlp.getCode() == 1) {
            if (rlp.getVersion() != null) {
                v = rlp.getVersion().longValue();
            }
            // Cached items appear before the network reply, which later replaces them through
            // showItems.
            showItems(rlp.getItems());
        }
        ensureResultHandler();
        CategoryTransport categoryTransport = new CategoryTransport(getActivity());
        categoryTransport.queryPraxisVersion(UserInfo.getInstance().getUserId(), versionId, v, true, null, new ResponseCallback(this));
    }

    private void showItems(List<MemberItem> list) {
        // A null or empty list leaves the current rows in place. After a version change to one
        // with no items, the previous version's chapters stay visible.
        if (list == null || list.isEmpty()) {
            return;
        }
        CourseAdapter adapter = getAdapter();
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // A non-OK result goes only to the base class; the switch below runs only for OK
            // results.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 24576:
                    String v = data.getStringExtra("version_id");
                    // Picking the version already shown changes nothing. A different one updates
                    // all six fields, marks the change and reloads.
                    if (!StringUtils.isEqual(v, versionId)) {
                        versionId = v;
                        gradeId = data.getStringExtra("grade_id");
                        gradeName = data.getStringExtra("grade_name");
                        subjectId = data.getStringExtra("subject_id");
                        subjectName = data.getStringExtra("subject_name");
                        versionName = data.getStringExtra("version_name");
                        versionChanged = true;
                        // The subtitle joins the non-empty names with no separator. For example,
                        // grade "G7", no subject and version "V2" give "G7V2".
                        StringBuilder builder = new StringBuilder();
                        if (!StringUtils.isEmpty(gradeName)) {
                            builder.append(gradeName);
                        }
                        if (!StringUtils.isEmpty(subjectName)) {
                            builder.append(subjectName);
                        }
                        if (!StringUtils.isEmpty(versionName)) {
                            builder.append(versionName);
                        }
                        UiHelper.setSubTitle(this, builder.toString());
                        // The field versionId has already been updated, so later picks compare
                        // against the new version.
                        loadVersionData(v);
                    }
                    break;
                case 40961:
                    // The exercise list's data intent is extended in place. Without a change, its
                    // extras are returned untouched.
                    if (versionChanged) {
                        data.putExtra("version_id", versionId);
                        data.putExtra("version_name", versionName);
                        data.putExtra("subject_id", subjectId);
                        data.putExtra("subject_name", subjectName);
                        data.putExtra("grade_id", gradeId);
                        data.putExtra("grade_name", gradeName);
                    }
                    finishWithResult(data);
                    break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
                SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
                SelectExampleCourse.putGroupNumber(intent, groupNumber);
                // The code 24576 must match the picker case in onActivityResult for the version
                // change to take effect.
                startActivityForResult(intent, 24576);
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.questions_title));
        UiHelper.setBackButton(view, this);
        UiHelper.setSubTitle(this, subTitle);
        UiHelper.setRightButton(view, R.string.change_chapter, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows give a negative index and are ignored before the item cast.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            Long itemId = item.getId();
            // A chapter without an id cannot be opened, so the tap is dropped.
            if (itemId == null) {
                return;
            }
            Intent intent = SelectPraxisList.createIntent(getActivity(), String.valueOf(itemId), item.getName(), groupNumber, selectedIds);

            // The code 40961 routes the exercise list's result back through onActivityResult,
            // which finishes this screen with it.
            startActivityForResult(intent, 40961);
        }
    }
}
