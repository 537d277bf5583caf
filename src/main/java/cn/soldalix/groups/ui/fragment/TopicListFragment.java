/*
 * Shows a group's topic names, filling the list first from the cached first page and then from the
 * server, one page per request. load() sends a numbered request. onMessageReceived accepts only
 * the reply whose number matches the latest one, shows it, caches page one and decides from the
 * page's size whether more pages exist. onScroll calls load() again when the end of the list is
 * visible, guarded by the loading and hasMore flags. Subclasses may swap the layout through
 * getLayoutId and the tap action through onTopicClick.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.TopicManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.TopicListResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 话题: the topics of a group, 20 a page (code 1536), the first page cached as the group screen
 * caches it. Scrolling to the end loads the next page; a topic opens the messages tagged with it.
 * Arguments: group_id, group_number, group_name, group_type.
 */
public class TopicListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 20;

    protected String groupId;
    protected String groupNumber;
    private String groupName;
    private String groupType;
    private ArrayAdapter<String> adapter;
    private TopicManager topicManager;
    /**
     * Number of the latest request; replies carrying any other number are stale and dropped.
     */
    private int sequence;
    /**
     * Page the next load asks for; after each good reply it is set to the answered page plus one.
     */
    private int nextPage = 1;
    /**
     * True from load() until the matching reply arrives, so scrolling does not send a second
     * request meanwhile.
     */
    private boolean loading;
    /**
     * False until a reply brings a full page, so nothing loads on scroll before the first reply.
     */
    private boolean hasMore;

    public static TopicListFragment newInstance(Bundle args) {
        TopicListFragment f = new TopicListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    protected int getLayoutId() {
        return R.layout.screens_groups_list;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.main_right_menu_filter_topic);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.screens_groups_list_item, R.id.text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        UiHelper.setEmptyView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached topics show at once so the list is not empty while the first request runs; only a
        // cached reply with code 1 is used.
        TopicListResp cached = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(),
                cacheKey(), TopicListResp.class);
        if (cached != null && cached.getCode() == 1) {
            showTopics(cached.getTopics(), true);
        }
        topicManager = new TopicManager(getActivity().getApplicationContext());
        ensureResultHandler();
        load();
    }

    private String cacheKey() {
        // Keyed by group and user, so two accounts on one device do not share topic lists.
        return String.format("topic_cache_%1$s_%2$s", groupNumber, UserInfo.getInstance().getUserId());
    }

    private void load() {
        loading = true;
        // The pre-increment makes this request the only current one. For example, after two loads
        // sequence is 2, and a late reply tagged 1 is ignored.
        topicManager.queryTopics(null, groupNumber, ++sequence, nextPage, new ResponseCallback(this));
    }

    private void showTopics(List<TopicListResp.Topic> topics, boolean firstPage) {
        if (firstPage) {
            // A first page replaces the list, so cached topics are not shown twice once the fresh
            // page arrives; later pages append.
            adapter.clear();
        }
        if (topics != null) {
            for (TopicListResp.Topic t : topics) {
                // Topics with no name are skipped, so the list can hold fewer rows than the server
                // sent.
                if (!StringUtils.isEmpty(t.getName())) {
                    adapter.add(t.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // The same handler receives other request types; only topic list replies (1536) are
        // handled, and none once the fragment is detached.
        if (!isAdded() || response.getRequest().getType() != 1536) {
            return;
        }
        TopicManager.RequestTag tag = (TopicManager.RequestTag) response.getRequest().getTag();
        if (tag.getSequence() != sequence) {
            return;
        }
        // Cleared on failure too, so a later scroll can try again; hasMore and nextPage keep their
        // old values.
        loading = false;
        TopicListResp resp = (TopicListResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            List<TopicListResp.Topic> topics = resp.getTopics();
            if (tag.getPage() == 1) {
                CacheHelper.saveCache(getActivity(), UserInfo.getInstance().getUserId(), cacheKey(), resp);
            }
            showTopics(topics, tag.getPage() == 1);
            // A page shorter than 20 ends paging: 20 topics mean more may follow, while 19 mean
            // this was the last. The count is taken before nameless topics are dropped.
            hasMore = topics != null && topics.size() >= PAGE_SIZE;
            nextPage = tag.getPage() + 1;
        } else {
            UiHelper.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last row is on screen: with rows 10 to 19 visible out of 20, 10 + 10 >=
        // 20. An empty list never triggers a load.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onTopicClick((String) parent.getItemAtPosition(position));
    }

    /**
     * Opens the group's messages that carry the topic.
     */
    protected void onTopicClick(String name) {
        // The search opens with the group's id, number, type and name; any of them is null when
        // the arguments lacked it.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                groupType, groupName);
        options.setMode(1);
        options.setKeyword(name);
        startActivity(SearchMessage.createIntent(getActivity(), options));
    }
}
