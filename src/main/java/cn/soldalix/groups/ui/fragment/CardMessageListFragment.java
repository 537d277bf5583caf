package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.MessageDataHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UnreadCounter;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.list.GroupMessageLoader;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.logic.transport.data.ReplyListResponse;
import cn.soldalix.groups.logic.transport.data.SyncDataReq;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.GroupAppList;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.FloatingLayer;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.FooterPanel;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The message feed of one group, as cards: the stored messages (loader 1) show at once, a pull
 * asks the server for newer ones and the end of the list for older ones; both land in the store
 * and the loader shows them. Cards can be liked, replied to in the reply bar and, for one's own,
 * deleted; the panel of the group's apps publishes new messages.
 * <p/>
 * The group is named as messages name it: tenantId is the group's id and groupId its number,
 * title its name and subtitle its type.
 */
public class CardMessageListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks, MGSwipeRefreshListView.OnRefreshListener,
        AbsListView.OnScrollListener, ImagesView.OnImageClickListener, SearchBar.OnSearchListener, BackInterceptor,
        MessageDataHelper.CardListener, MessageDataHelper.ReplyListener, MessageDataHelper.DetailListener,
        PraiseShowView.OnPraiseClickListener, ReplyListView.OnReplyClickListener, ReplyListView.OnExpandClickListener,
        PlanLogView.PlanLogListener {

    /** Messages asked for per page from the server. */
    private static final int PAGE_SIZE = 20;

    private static final int LOADER_MESSAGES = 1;

    protected MGSwipeRefreshListView pullList;
    protected CardMessageAdapter adapter;
    protected MessageService2 requestManager;
    protected RequestHandle pendingRequest;
    /** Raised for each request to the server; a reply carrying an older number is stale. */
    protected int requestSeq;

    /** The group's id. */
    protected String tenantId;
    /** The group's number, by which messages name their group. */
    protected String groupId;
    /** The group's name. */
    protected String title;
    /** The group's type. */
    protected String subtitle;
    /** Messages whose details the loader reads in full. */
    protected ArrayList<String> expandedIds = new ArrayList<String>();

    private View emptyView;
    private ImageView columnIcon;
    private View publishButton;
    private PublishMessageFooter publishFooter;
    private FooterPanel replyPanel;
    private CompactInfoSource replyTarget;
    private DrawerLayout drawerLayout;
    private FloatingLayer floatingLayer;
    private HashMap<String, DbSqlUtils.CollectItem> apps;
    private String adapterType;

    private final ArrayList<String> failedImageUrls = new ArrayList<String>();
    private final HashMap<String, ArrayList<View>> replyViews = new HashMap<String, ArrayList<View>>();
    private final ArrayList<View> replyContainers = new ArrayList<View>();
    private final ArrayList<View> textViews = new ArrayList<View>();

    /** The messages the list shows, newest first. */
    private ArrayList<CompactInfoSource> currentItems;
    /** cTime from which the loader lists messages, or -1 for the newest page only. */
    private long sinceTime = -1;
    private boolean loadingMore;

    protected int getContentLayout() {
        return R.layout.screens_home_card_message_list;
    }

    protected int getLayoutId() {
        return getContentLayout();
    }

    /**
     * Where the messages shown are stored, and where the server's replies are put.
     */
    protected Uri getContentUri() {
        return MessageService2.getMessageUri(groupId);
    }

    /** Tells the server which list asks. */
    protected int getMessageSource() {
        return 1;
    }

    /** Message types left out of the list, or null for none. */
    protected String[] getFilterTypes() {
        return null;
    }

    protected boolean isPullEnabled() {
        return true;
    }

    /** Whether older messages are fetched from the server at the end of the list. */
    protected boolean useServerPaging() {
        return true;
    }

    /** Whether the list shows only what a search brought; it then offers no pull and no panel. */
    protected boolean isSearchOnly() {
        return false;
    }

    /** Whether only stored messages are shown, without asking the server. */
    protected boolean isLocalOnly() {
        return false;
    }

    /** Whether the panel of the group's apps may be opened for this type of group. */
    protected boolean isSwitchable(String groupType) {
        return !"10".equals(groupType);
    }

    /** The loader fills in details. */
    protected boolean getQueryFilter() {
        return true;
    }

    /** The loader fills in replies. */
    protected boolean getQueryScope() {
        return true;
    }

    /** The loader fills in forwards. */
    protected boolean getQueryOrder() {
        return true;
    }

    /** The loader fills in quoted messages. */
    protected boolean getQueryLimit() {
        return true;
    }

    protected ArrayList<String> getExtraIds() {
        return expandedIds;
    }

    /**
     * What a request for newer messages asks.
     */
    protected void fillParams(SyncDataReq syncData) {
        syncData.setGroupId(groupId);
        syncData.setExtensionType("down");
    }

    /**
     * What a request for older messages asks; the caller adds the time to go back from.
     */
    protected void fillReportParams(SyncDataReq syncData) {
        syncData.setGroupId(groupId);
        syncData.setExtensionType("up");
    }

    /**
     * The first rows of the list: the entry to the group's apps.
     */
    protected void addHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.screens_home_card_list_header,
                getRawList(), false);
        columnIcon = (ImageView) header.findViewById(R.id.screens_home_column_icon);
        header.setOnClickListener(this);
        getRawList().addHeaderView(header, null, false);
    }

    protected void addListHeader() {
        addHeader();
    }

    /**
     * Shows the empty list's picture and text.
     */
    protected void setupEmptyView(View view) {
        UiHelper.setEmptyText(view, R.string.screens_home_feed_empty);
    }

    /**
     * The stored messages arrived and are shown; emptyView shows while there are none.
     */
    protected void onDataLoaded(ArrayList<CompactInfoSource> list, View emptyView) {
        if (emptyView != null) {
            emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the group's name in the title of layouts that have one.
     */
    public void bindTitle(String title, View view) {
        View text = view == null ? null : view.findViewById(R.id.title_text_1);
        if (text instanceof TextView) {
            ((TextView) text).setText(StringUtils.nullToEmpty(title));
        }
    }

    /**
     * Searches the group's messages for the text, in the message search.
     */
    public void fetchMessageDetail(String constraint) {
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(tenantId, groupId,
                subtitle, title);
        options.setMode(SearchMessageFragment.SearchOptions.MODE_GROUP);
        options.setKeyword(constraint);
        startActivity(SearchMessage.createIntent(getActivity(), options));
    }

    @Override
    public void onSearchTextChanged(String text) {
        fetchMessageDetail(text);
    }

    public final void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * Selects the group shown; refresh also asks the server for its newest messages.
     */
    public void switchGroupPage(String groupId, String groupNumber, String groupName, String groupType,
                                boolean refresh, ArrayList<DbSqlUtils.CollectItem> items) {
        loadItems(groupId, groupNumber, groupName, groupType, refresh, items);
    }

    protected final void loadCollects(String groupId, String groupNumber, String groupName, String groupType,
                                      boolean refresh, ArrayList<DbSqlUtils.CollectItem> items) {
        loadItems(groupId, groupNumber, groupName, groupType, refresh, items);
    }

    /**
     * Shows the group's stored messages, with items (the user's apps) naming their types.
     */
    public synchronized void loadItems(String groupId, String groupNumber, String groupName, String groupType,
                                       boolean refresh, ArrayList<DbSqlUtils.CollectItem> items) {
        boolean changed = !StringUtils.isEqual(this.groupId, groupNumber);
        this.tenantId = groupId;
        this.groupId = groupNumber;
        this.title = groupName;
        this.subtitle = groupType;
        if (items != null) {
            setAppItems(items);
        }
        if (!isAdded() || getView() == null) {
            // onActivityCreated shows the group once the views exist.
            return;
        }
        ensureAdapter();
        bindTitle(groupName, getView());
        updatePublishButton();
        if (changed) {
            dismissInputPanel();
            resetLoadMore();
            requestSeq++;
            if (StringUtils.isEmpty(groupNumber)) {
                getLoaderManager().destroyLoader(LOADER_MESSAGES);
            } else {
                getLoaderManager().restartLoader(LOADER_MESSAGES, null, this);
            }
        }
        if ((changed || refresh) && !StringUtils.isEmpty(groupNumber)) {
            onRefresh();
        }
    }

    /**
     * The panel of apps is offered for a group whose type allows it.
     */
    private void updatePublishButton() {
        if (publishButton != null) {
            publishButton.setVisibility(isSwitchable(subtitle) && !isSearchOnly() && !StringUtils.isEmpty(groupId)
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The apps (one per message type) whose names and icons the cards show.
     */
    private void setAppItems(ArrayList<DbSqlUtils.CollectItem> items) {
        apps = new HashMap<String, DbSqlUtils.CollectItem>();
        if (items != null) {
            for (DbSqlUtils.CollectItem item : items) {
                if (item != null && item.getType() != null) {
                    apps.put(item.getType(), item);
                }
            }
        }
        if (adapter != null) {
            adapter.setInfoMap(apps);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cards of school groups are laid out their own way.
     */
    private void ensureAdapter() {
        String type = "5".equals(subtitle) ? "5" : "";
        String userId = UserInfo.getInstance().getUserId();
        // The cards offer the teacher's actions (rating, evaluating) by the user's role in the group.
        String role = DbSqlUtils.GroupMember.getRole(getActivity(), groupId, userId, userId);
        if (adapter != null && type.equals(adapterType)) {
            adapter.setCurrentUser(role);
            adapter.setInfoMap(apps);
            return;
        }
        adapterType = type;
        int padding = getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height);
        if ("5".equals(type)) {
            adapter = new CardMessageListAdapter(this, getActivity(), this, this, failedImageUrls, replyViews,
                    replyContainers, textViews, userId, padding, role);
        } else {
            adapter = new CardMessageAdapter(this, getActivity(), this, this, failedImageUrls, replyViews,
                    replyContainers, textViews, userId, padding, role);
        }
        adapter.setClickListener(this);
        adapter.setPraiseListener(this);
        adapter.setReplyClickListener(this);
        adapter.setReplyListener(this);
        adapter.setPlanLogListener(this);
        adapter.setInfoMap(apps);
        adapter.setItems(currentItems);
        pullList.setAdapter(adapter);
    }

    public final void scrollToTop() {
        if (pullList != null) {
            getRawList().setSelection(0);
        }
    }

    /**
     * Closes the reply bar and the panel of apps.
     */
    public final void dismissInputPanel() {
        if (replyPanel != null && replyPanel.getVisibility() == View.VISIBLE) {
            replyPanel.hidePanels();
            replyPanel.setVisibility(View.GONE);
        }
        if (publishFooter != null) {
            publishFooter.hide();
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Closes the input and drops what was typed in the reply bar.
     */
    public final void clearInputPanel() {
        if (replyPanel != null) {
            replyPanel.getEditText().setText("");
        }
        replyTarget = null;
        dismissInputPanel();
    }

    /**
     * Shows the first-run tip on the apps entry, once.
     */
    public final void showFloatingLayer(FloatingLayer layer) {
        if (columnIcon != null && getView() != null
                && AppPreferences.getBooleanPreference(getActivity(), "show_floating_layer_new_msg")) {
            AppPreferences.setBooleanPreference(getActivity(), "show_floating_layer_new_msg", false);
            floatingLayer = layer;
            layer.show(getView(), columnIcon, 0, 0, getString(R.string.screens_home_floating_layer_apps));
        }
    }

    public final void dismissFloatingLayer() {
        if (floatingLayer != null) {
            floatingLayer.release();
            floatingLayer = null;
        }
    }

    /**
     * New messages counted for the shown group are fetched.
     */
    public final void applyNotifyData(UnreadCounter.GroupUnreadResult result) {
        HashMap<String, Integer> counts = result == null ? null : result.getCounts();
        Integer count = counts == null || groupId == null ? null : counts.get(groupId);
        if (count != null && count > 0 && isAdded()) {
            onRefresh();
        }
    }

    protected final ListView getRawList() {
        return pullList.getListView();
    }


    protected final ImageView getColumnIcon() {
        return columnIcon;
    }

    protected final FooterPanel getFooterPanel() {
        return replyPanel;
    }

    /** The title's badge of layouts that have one, else null. */
    protected final NotifyNumberView getTitleBadge() {
        return getView() == null ? null : (NotifyNumberView) getView().findViewById(R.id.title_right_notify_num);
    }

    protected final NotifyNumberView getNotifyBadge() {
        return getView() == null ? null : (NotifyNumberView) getView().findViewById(R.id.title_notify_num);
    }

    /**
     * The title's notice button of layouts that have one shows while there are notices.
     */
    protected final void setNotifyCount(int count) {
        View button = getView() == null ? null : getView().findViewById(R.id.title_notify);
        if (button != null) {
            button.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected final String getGroupNumber() {
        return groupId;
    }


    /**
     * Whether an input (the reply bar or the panel of apps) is open.
     */
    public boolean hasSearchBar() {
        return (replyPanel != null && replyPanel.getVisibility() == View.VISIBLE)
                || (publishFooter != null && publishFooter.isShowing());
    }

    /**
     * Lists the stored messages.
     */
    protected final void loadCachedMessages() {
        getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
    }

    /**
     * Reads the stored messages again.
     */
    protected final void refreshList() {
        if (getLoaderManager().getLoader(LOADER_MESSAGES) != null) {
            getLoaderManager().restartLoader(LOADER_MESSAGES, null, this);
        }
    }

    /**
     * Back to the newest page: older pages may be fetched again.
     */
    protected final void resetLoadMore() {
        sinceTime = -1;
        loadingMore = false;
        if (pullList != null) {
            pullList.resetState();
            pullList.setLoadMoreEnabled(useServerPaging() && !isLocalOnly());
        }
    }

    protected final void showLoading() {
        if (pullList != null) {
            pullList.setRefreshing(true);
        }
    }

    /**
     * Asks the server for the group's newest messages.
     */
    public void onRefresh() {
        if (isLocalOnly() || StringUtils.isEmpty(groupId) || !isAdded()) {
            if (pullList != null) {
                pullList.stopRefreshing();
            }
            return;
        }
        if (loadingMore) {
            // The older page asked for is dropped; its reply no longer matches requestSeq.
            loadingMore = false;
            pullList.onLoadMoreComplete();
        }
        SyncDataReq req = new SyncDataReq();
        fillParams(req);
        ensureResultHandler();
        pendingRequest = requestManager.search(req, UserInfo.getInstance().getUserId(), ++requestSeq,
                getMessageSource(), getContentUri(), new ResponseCallback(this));
        showLoading();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        onRefresh();
    }

    /**
     * Asks the server for the page before the oldest message shown.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        ArrayList<CompactInfoSource> items = currentItems;
        if (isLocalOnly() || !useServerPaging() || items == null || items.isEmpty() || loadingMore) {
            view.onLoadMoreComplete();
            return;
        }
        loadingMore = true;
        SyncDataReq req = new SyncDataReq();
        fillReportParams(req);
        req.setCreateTime(DateUtils.formatServerTime(new Date(items.get(items.size() - 1).getCreateTime())));
        ensureResultHandler();
        pendingRequest = requestManager.search(req, UserInfo.getInstance().getUserId(), ++requestSeq,
                getMessageSource(), getContentUri(), new ResponseCallback(this));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        GroupMessageLoader.SortableMessageLoader loader = new GroupMessageLoader.SortableMessageLoader(getActivity(),
                tenantId, groupId, UserInfo.getInstance().getUserId(), getQueryFilter(), getQueryScope(),
                getQueryOrder(), getQueryLimit(), getContentUri());
        loader.setListener(this);
        loader.setExtraListener(this);
        loader.setFileListener(this);
        loader.setExtraIds(getExtraIds());
        loader.setExcludeTypes(getFilterTypes());
        if (sinceTime >= 0) {
            loader.setAnchor(null, sinceTime);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == LOADER_MESSAGES && adapter != null) {
            @SuppressWarnings("unchecked")
            ArrayList<CompactInfoSource> list = (ArrayList<CompactInfoSource>) data;
            currentItems = list;
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
            onDataLoaded(list, emptyView);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == LOADER_MESSAGES && adapter != null) {
            currentItems = null;
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
    }

    // The loader fills each message on its own thread before it delivers the list; the list is
    // shown from onLoadFinished, so a single filled message needs nothing here.

    @Override
    public void onCardsLoaded(CompactInfoSource message) {
    }

    @Override
    public void onRepliesLoaded(CompactInfoSource message) {
    }

    @Override
    public void onDetailsLoaded(CompactInfoSource message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = MessageService2.getInstance(getActivity().getApplicationContext());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullList.setOnRefreshListener(this);
        pullList.setOnItemClickListener(this);
        pullList.setOnScrollListener(this);
        pullList.setRefreshEnabled(isPullEnabled() && !isSearchOnly() && !isLocalOnly());
        pullList.setPreloadCount(2);
        addListHeader();
        resetLoadMore();

        emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            setupEmptyView(emptyView);
        }

        publishButton = view.findViewById(R.id.screens_home_publish);
        if (publishButton != null) {
            publishButton.setOnClickListener(this);
        }
        publishFooter = (PublishMessageFooter) view.findViewById(R.id.screens_home_publish_footer);

        View panel = view.findViewById(R.id.footer_panel_stub);
        if (panel instanceof FooterPanel) {
            replyPanel = (FooterPanel) panel;
            replyPanel.initViews();
            replyPanel.setVisibility(View.GONE);
            replyPanel.getSendButton().setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updatePublishButton();
        if (groupId != null) {
            ensureAdapter();
            bindTitle(title, getView());
            loadCachedMessages();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (replyPanel != null) {
            replyPanel.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (publishFooter != null) {
            publishFooter.release();
        }
        dismissFloatingLayer();
    }

    @Override
    public boolean onBackPressed() {
        if (hasSearchBar()) {
            dismissInputPanel();
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE && replyPanel != null && replyPanel.getVisibility() == View.VISIBLE
                && !replyPanel.hasPanelContent()) {
            dismissInputPanel();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A card opens the message, with its likes and replies; a sign-in shows its places and a
     * greeting card its cards.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CompactInfoSource) {
            CompactInfoSource message = (CompactInfoSource) item;
            if ("1033".equals(message.getType()) || "1071".equals(message.getType())) {
                MessageCardEventUtil.openMessageAttachment(this, getActivity(), message);
            } else {
                openMessage(message.getMsgId());
            }
        }
    }

    /**
     * A week plan's last row writes today's work log under the plan; a log's row opens it.
     */
    @Override
    public void onPlanLogClick(CompactInfoSource.PlanLogItem item, String messageId) {
        if (item != null) {
            openMessage(item.getId());
            return;
        }
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), tenantId, groupId, title, subtitle, "1035");
        PublishMessage.putTitle(intent, getString(R.string.msgs_work_log_title));
        PublishMessage.putData(intent, DateUtils.formatDate(new Date()));
        PublishMessage.putMsgId(intent, messageId);
        startActivity(intent);
    }

    /** Opens a message of the list, read from where the list keeps it; a subclass may show it in its own screen. */
    protected void openMessage(String msgId) {
        startActivity(ViewMessage.newIntent(getActivity(), tenantId, groupId, subtitle, title, msgId)
                .putExtra("content_uri", getContentUri()));
    }

    @Override
    public void onPersonClick(String userId, String userName) {
        startActivity(PersonInfo.newIntent(getActivity(), userId, groupId, userName, false));
    }

    /** A tap on a reply answers in the reply bar, under the same message. */
    @Override
    public void onReplyItemClick(ReplyListView v, View item, Object reply) {
        String msgId = ((CompactInfoSource.Reply) reply).getParentId();
        if (currentItems != null) {
            for (CompactInfoSource message : currentItems) {
                if (StringUtils.isEqual(message.getMsgId(), msgId)) {
                    showReplyBar(message);
                    return;
                }
            }
        }
    }

    /** More replies than the card shows: the message shows them all. */
    @Override
    public void onExpandClick(ReplyListView v, Object message) {
        openMessage(((CompactInfoSource) message).getMsgId());
    }

    @Override
    public void onImagesItemClick(ImagesView imagesView, View view, int position) {
        Object item = imagesView.getTag();
        if (item instanceof CompactInfoSource) {
            MessageCardEventUtil.openMessageImage(this, getActivity(), (CompactInfoSource) item, view, position);
        }
    }

    private void showReplyBar(CompactInfoSource item) {
        if (replyPanel == null) {
            return;
        }
        if (publishFooter != null) {
            publishFooter.hide();
        }
        replyTarget = item;
        replyPanel.setVisibility(View.VISIBLE);
        replyPanel.getEditText().requestFocus();
        replyPanel.showKeyboard();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void sendReply() {
        String text = replyPanel.getEditText().getText().toString().trim();
        if (replyTarget == null || text.length() <= 0) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        ReplyItem reply = new ReplyItem();
        reply.setParentId(Long.parseLong(replyTarget.getMsgId()));
        reply.setGroupId(groupId);
        reply.setContent(text);
        reply.setFromUserId(Long.parseLong(userId));
        ensureResultHandler();
        requestManager.sendReply(reply, userId, new ResponseCallback(this));
        showProgress(getString(R.string.submitting_data), false);
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    private void confirmDelete(final CompactInfoSource item) {
        ConfirmDialog dialog = UiHelper.createConfirmDialog(getActivity());
        dialog.setMessageText(getString(R.string.screens_home_feed_delete_confirm));
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                requestManager.deleteMessage(getContentUri(), groupId, item.getMsgId(),
                        UserInfo.getInstance().getUserId(), getMessageSource());
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        CompactInfoSource item = tag instanceof CompactInfoSource ? (CompactInfoSource) tag : null;
        if (id == R.id.like && item != null) {
            requestManager.toggleLike(item.getMsgId(), groupId, UserInfo.getInstance().getUserId(),
                    getMessageSource(), getContentUri(), new ResponseCallback(this));
        } else if (id == R.id.reply && item != null) {
            showReplyBar(item);
        } else if (id == R.id.more && item != null) {
            confirmDelete(item);
        } else if (id == R.id.action_item && item != null) {
            // A card's action (a sign-in's "Sign out") is taken in the message's own view.
            openMessage(item.getMsgId());
        } else if (id == R.id.give_greeting_card_as_present && item != null) {
            MessageCardEventUtil.openGreetingCardSelect(this, getActivity(), item, groupId);
        } else if (replyPanel != null && v == replyPanel.getSendButton()) {
            sendReply();
        } else if (id == R.id.screens_home_publish) {
            if (publishFooter.isShowing()) {
                dismissInputPanel();
            } else {
                publishFooter.bind(this, null, tenantId, groupId, title, subtitle, UserInfo.checkLogin(),
                        UserInfo.getInstance().getUserId());
                publishFooter.show();
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        } else if (id == R.id.screens_home_card_list_header) {
            startActivity(new Intent(getActivity(), GroupAppList.class)
                    .putExtra("group_id", tenantId)
                    .putExtra("group_number", groupId)
                    .putExtra("group_name", title)
                    .putExtra("group_type", subtitle));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        switch (response.getHeader().getCode()) {
            case 1024: {
                MessageService2.CountResponse seq = (MessageService2.CountResponse) response.getHeader().getData();
                if (seq == null || seq.getSeq() != requestSeq) {
                    break;
                }
                pullList.stopRefreshing();
                MessageListResponse r = (MessageListResponse) response.getData();
                if (r == null || r.getResultCode() != 1) {
                    loadingMore = false;
                    pullList.onLoadMoreComplete();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                List<ChatMessage> messages = r.getMessages();
                if (loadingMore) {
                    loadingMore = false;
                    pullList.onLoadMoreComplete();
                    long oldest = oldestTime(messages);
                    if (oldest >= 0) {
                        // The loader lists everything from the oldest message fetched on.
                        sinceTime = sinceTime < 0 ? oldest : Math.min(sinceTime, oldest);
                        getLoaderManager().restartLoader(LOADER_MESSAGES, null, this);
                    }
                    if (messages == null || messages.size() < PAGE_SIZE) {
                        pullList.showNoMoreData();
                    }
                }
                break;
            }
            case 1029: {
                dismissProgress();
                ReplyListResponse r = (ReplyListResponse) response.getData();
                if (r != null && r.getResultCode() == 1) {
                    String msgId = replyTarget == null ? null : replyTarget.getMsgId();
                    clearInputPanel();
                    if (msgId != null) {
                        requestManager.loadMessage(msgId, groupId, UserInfo.getInstance().getUserId(),
                                new ResponseCallback(this));
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    private static long oldestTime(List<ChatMessage> messages) {
        long oldest = -1;
        if (messages != null) {
            for (ChatMessage m : messages) {
                Date date = m == null ? null : DateUtils.parse(m.getCreateTime());
                if (date != null && (oldest < 0 || date.getTime() < oldest)) {
                    oldest = date.getTime();
                }
            }
        }
        return oldest;
    }
}
