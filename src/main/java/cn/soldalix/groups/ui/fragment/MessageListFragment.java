/*
 * Shows the outline resources of one message type inside a course category screen, and adds a
 * search button to the title bar. The type code comes from the "message_type" argument. It shapes
 * the cache key, the network query, the title lookup and the intents opened on taps. Loading first
 * shows cached items when the cached response has code 1, then asks CategoryTransport for fresh
 * data, whose reply goes to a ResponseCallback bound to this fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.ChapterSummaryMainTab;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class MessageListFragment extends CourseCategoryFragment {

    private String messageType;

    public static MessageListFragment newInstance(Bundle args) {
        MessageListFragment f = new MessageListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setRightTextButton(view, R.string.search_message_detail, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the type is already set if the base class calls
        // loadData or getTitle during its own onCreate. The fragment must have been given
        // arguments, as newInstance does.
        messageType = getArguments().getString("message_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Clears the stored flag for this user, group and type before search opens in mode 2,
            // limited to this type code.
            UserPrefs.setTypeFlag(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), messageType, false);
            ChatFragment.ChatParams cpBuilder = new ChatFragment.ChatParams(getGroupId(), getGroupNumber(),
                    getGroupType(), getGroupName());
            cpBuilder.setMode(2);
            cpBuilder.setTypeCode(messageType);
            startNextPage(SearchMessage.createIntent(getActivity(),cpBuilder));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected final void loadData(String itemId, String groupNumber) {
        // The key joins item id, group number and type with an empty final part. A cache miss, or
        // a cached response whose code is not 1, leaves setData uncalled until the network reply.
        String key = CategoryTransport.categoryQueryOutlineName(itemId, groupNumber, messageType, "");
        ResourceListResponse r = CacheHelper.readCache(getActivity(), itemId, key, ResourceListResponse.class);
        if(r != null && r.getCode() == 1) {
            setData(r.getItems());
        }
        ensureResultHandler();

        CategoryTransport t = new CategoryTransport(getActivity().getApplicationContext());
        t.queryOutlineTyped(itemId, groupNumber, messageType, new ResponseCallback(this));
    }

    @Override
    protected final String getTitle() {
        String userId = UserInfo.getInstance().getUserId();

        // A stored collect name for this user and type wins. Otherwise two fixed type codes get
        // their own string resources, and any other type falls back to the base title.
        DbSqlUtils.CollectInfo collectInfo = DbSqlUtils.CollectInfo.query(getActivity(), userId, messageType);
        if(collectInfo != null) {
            return collectInfo.getName();
        } else if("1047".equals(messageType)) {
            return getString(R.string.praxis_collect_title);
        }else if("1072".equals(messageType)) {
            return getString(R.string.resource_collect_title);

        } else {
            return super.getTitle();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView instanceof ListView) {
            // Positions include header rows, so a negative index means a header was tapped and the
            // tap is ignored. The item itself is still fetched by the raw position, which ListView
            // maps past its headers.
            int index = position - ((ListView)adapterView).getHeaderViewsCount();
            if(index < 0) {
                return;
            }
        }
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) adapterView.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (item.getId() == null) {
            return;
        }
        startActivity(ChapterSummaryMainTab.newIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), getGroupType(), messageType, String.valueOf(item.getId()), StringUtils.nullToEmpty(item.getName())));
    }

}
