/*
 * Lists the apps of a group whose type is one of three fixed type codes, and lets the user pick
 * one to start publishing a message of that type. onCreate reads the group id, number, name and
 * type from the arguments. onActivityCreated queries the matching apps for the group number and
 * current user, then loads them into the lazily created adapter that onViewCreated attached. A tap
 * starts PublishMessage with the group fields and the chosen item's type, then calls closeSelf.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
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
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class HomeWorkTypeSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private String mGroupId;
    private String mGroupNumber;
    private String mGroupName;
    private String mGroupType;
    private HomeWorkTypeAdapter mHomeWorkTypeAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query is limited to the current user, the group number from the arguments and
        // exactly these three type codes; an empty result simply leaves the list empty.
        ArrayList<DbSqlUtils.CollectItem> groupAppsByTypes = GroupManager.queryGroupAppsByTypes(getActivity(), mGroupNumber, UserInfo.getInstance().getUserId(), new String[]{
                "1002","1047","1059"
        });
        HomeWorkTypeAdapter homeworkAdapter = getHomeWorkTypeAdapter();
        homeworkAdapter.setData(groupAppsByTypes);
        // The adapter is the same instance attached in onViewCreated, so notifying it here is
        // enough to show the rows.
        homeworkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Group id and type are not used for the query; they are only carried through to
        // PublishMessage, and the name is also used for the subtitle.
        mGroupId = arguments.getString("group_id");
        mGroupNumber = arguments.getString("group_number");
        mGroupName = arguments.getString("group_name");
        mGroupType = arguments.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions count header views first, so a tap on a header gives a negative index here
            // and is ignored rather than cast to a CollectItem.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object item = parent.getItemAtPosition(position);
        // A null item at a valid position is ignored, so nothing is started.
        if (item == null) {
            return;
        }
        DbSqlUtils.CollectItem selectedItem = (DbSqlUtils.CollectItem) item;
        // The chosen item's type is the only value taken from the list row; everything else passed
        // on comes from the arguments read in onCreate.
        startActivity(PublishMessage.buildIntentWithType(getActivity(),mGroupId,mGroupNumber,mGroupName,mGroupType,selectedItem.getType()));
        closeSelf();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.home_work_type_select_title);
        // emptyIfNull keeps a missing group_name argument from reaching the subtitle as null.
        UiHelper.setSubtitle(this, StringUtils.emptyIfNull(mGroupName));
        UiHelper.setBackButton(view, this);

        mListView = (ListView) view.findViewById(R.id.list);
        // Item clicks go to onItemClick, which reads the tapped CollectItem through the adapter
        // set on the next line.
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(getHomeWorkTypeAdapter());
        UiHelper.setupListView(mListView, getActivity(), -1, null);
    }

    /**
     * Shows each DbSqlUtils.CollectItem as a single text row holding its name; a missing name is
     * shown as empty text.
     */
    public final class HomeWorkTypeAdapter extends BaseListAdapter {

        public HomeWorkTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder createHolder() {
            return new TypeViewHolder();
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
            // Each row is inflated once, with its key text view kept in a TypeViewHolder so
            // bindView only has to set the text.
            View v = getInflater().inflate(R.layout.pref_item_a, parent, false);
            typeViewHolder.keyView = (TextView) v.findViewById(R.id.key);
            return v;
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            DbSqlUtils.CollectItem collectItem = (DbSqlUtils.CollectItem)item;
            viewHolder.keyView.setText(StringUtils.emptyIfNull(collectItem.getName()));
        }

        public final class TypeViewHolder implements ListItemHolder{
            TextView keyView;
        }
    }

    /**
     * Always sets arguments, which onCreate reads directly for the four group fields.
     */
    public static HomeWorkTypeSelectFragment newInstance(Bundle args) {
        HomeWorkTypeSelectFragment f = new HomeWorkTypeSelectFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Created on first use by either onViewCreated or onActivityCreated, so both work on the same
     * adapter instance.
     */
    private HomeWorkTypeAdapter getHomeWorkTypeAdapter() {
        if (mHomeWorkTypeAdapter == null) {
            mHomeWorkTypeAdapter = new HomeWorkTypeAdapter(getActivity());
        }
        return mHomeWorkTypeAdapter;
    }
}
