/*
 * Shows a card message list for one group, filtered by a search whose kind comes from a
 * JSON-encoded SearchOptions in the fragment arguments. onCreate parses the options and closes the
 * activity when they or the group id are missing. onActivityCreated then builds a ChatMessage
 * query whose extension string depends on the mode, keeps it in searchRequest, and in all modes
 * except MODE_GROUP sends it at once. Later keyword searches reuse that query: they clear the
 * adapter and the local search table, bump requestSeq and send again. onMessageReceived applies
 * only list responses whose sequence equals requestSeq, and also handles tag counts and report
 * links.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbTables.MessageSearchTable;
import cn.soldalix.groups.logic.list.GroupMessageLoader.SortableMessageLoader;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.CountResult;
import cn.soldalix.groups.logic.transport.data.SyncDataReq;
import cn.soldalix.groups.logic.transport.data.SyncRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceSummaryTab;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.TagConverter;
import cn.soldalix.groups.ui.view.TextFormatter;
import cn.soldalix.groups.util.FooterPanel;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.MessageTypeHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 搜索消息
 * <p/>
 * options 查找选项
 * 
 */
public class SearchMessageFragment extends CardMessageListFragment implements TextView.OnEditorActionListener,
		SearchBar.OnSearchListener {

    /**
     * Query template built in onActivityCreated and reused by every later search and by both
     * fill*Params methods; keyword searches only overwrite its content. It stays null until
     * onActivityCreated gets past the options check, so nothing that reads it may run earlier.
     */
    private ChatMessage searchRequest;

    // 上一次搜索的字符串
	private String lastKeyword;
	/**
	 * Made visible whenever a search is sent and hidden again when a list response with the
	 * current sequence number arrives; null when the layout lacks the view or the fragment is
	 * finishing.
	 */
	private ProgressBar progressBar;
    /**
     * Parsed from the "options" argument in onCreate; null means the activity was told to finish,
     * and most callbacks check for that before reading it.
     */
    protected SearchOptions options;
	private EditText searchEdit;
    /**
     * Tag text after TagConverter and TextFormatter have run, kept so the tag-count response can
     * rebuild the title as "tag + count".
     */
    private String tagName;
    /**
     * Edit box of the SearchBar header added in MODE_COLLECT; only used to hide the keyboard when
     * the list scrolls in that mode.
     */
    private EditText barEdit;
    /**
     * Code of the group app found for the collect type; set only when the app lookup returns a
     * result.
     */
    private String collectCode;
    /**
     * Title shown in MODE_COLLECT: the app name when found, otherwise the options' fallback name.
     */
    private String collectName;

    /**
     * 是否已结束界面
     */
    protected boolean finished;
	/**
	 * Empty-state view and its text, bound in onViewCreated; MODE_GROUP replaces the text with the
	 * "no results" message.
	 */
	private View emptyView2;
	private TextView emptyText;

    /**
     * 创建 SearchMessageFragment
     * @param args 创建参数
     * @return SearchMessageFragment
     */
	public static SearchMessageFragment newInstance(Bundle args) {
		// The arguments should hold the key "options" with a string from SearchOptions.toJson23();
		// without it onCreate finishes the host activity.
		SearchMessageFragment f = new SearchMessageFragment();
		f.setArguments(args);
		return f;
	}

    /**
     * 按关键字重新搜索，关键字与上次相同时不做处理
     *
     * @param keyword 关键字
     * @return 是否发起了搜索
     */
    private boolean searchKeyword(String keyword) {
        // Skips all work when the keyword equals the last one, compared case-sensitively, so
        // repeated submits of the same text send nothing.
        boolean searched = false;
        if (!StringUtils.isEqual(lastKeyword, keyword)) {
            // The sequence is raised here and again when the request is sent, so the request
            // carries the final value of requestSeq. Example: requestSeq 4 becomes 5, then 6 is
            // sent and stored; a late response tagged 4 no longer matches and is dropped in
            // onMessageReceived.
            requestSeq++;
            if (pendingRequest != null) {
                RequestHandle request = pendingRequest;
            }
            if (adapter != null) {
                // Empties the visible list at once so old results do not remain on screen while
                // the new search is running.
                adapter.setItems((ArrayList) null);
                adapter.notifyDataSetChanged();
            }
            resetLoadMore();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Removes every row of the local search table, so results of the previous keyword
            // cannot mix with the new ones when the loader re-reads the table.
            getActivity().getContentResolver().delete(getContentUri(), null, null);
            lastKeyword = keyword;
            // An empty keyword is sent as null content rather than an empty string, so the server
            // query carries no text condition.
            if (!StringUtils.isEmpty(keyword)) {
                searchRequest.setContent(keyword);
            } else {
                searchRequest.setContent((String) null);
            }
            // The callback targets this fragment, so the answer comes back through
            // onMessageReceived, where the sequence passed here is compared with requestSeq.
            pendingRequest = requestManager.search(searchRequest, UserInfo.getInstance().getUserId(), ++requestSeq,
                    getMessageSource(), getContentUri(), new ResponseCallback(this));
            // Reloads from the table just emptied above; rows arrive as the search response fills
            // it.
            refreshList();
            searched = true;
        }
        return searched;
    }

    /**
     * 获取搜索输入框
     *
     * @return 搜索输入框
     */
    protected final EditText loadVisibleAttachments() {
        // Null before onViewCreated has run and whenever the fragment is finishing.
        return searchEdit;
    }

    /**
     * 当前是否支持下拉刷新
     *
     * @return false
     */
    @Override
    protected final boolean isPullEnabled() {
        return false;
    }

    /**
     * 当前是否使用服务器分页
     *
     * @return false
     */
    @Override
    protected final boolean useServerPaging() {
        return false;
    }

    /**
     * 获取当前列表的数据源
     *
     * @return 当前列表的数据源
     */
    @Override
    protected final int getMessageSource() {
        return 3;
    }

    /**
     * 从参数中读取搜索选项
     * 
     * @return 搜索选项，没有时返回 null
     */
	protected SearchOptions getCardAdapter() {
		// Returns null when there are no arguments, when the "options" string is missing or empty,
		// or when fromJson2 cannot parse it; onCreate treats all three cases as fatal for the
		// screen.
		Bundle args = getArguments();
		if (args != null) {
			String json = args.getString("options");
			if (json != null && json.length() > 0)
				return SearchOptions.fromJson2(json);
		}
		return null;
	}

    /**
     * 界面布局ID
     *
     * @return 布局ID
     */
    @Override
	protected final int getLayoutId() {
		return R.layout.search_message;
	}

    /**
     * 获取内容URI
     *
     * @return 内容URI
     */
    @Override
    protected final Uri getContentUri() {
        return MessageSearchTable.CONTENT_URI;
    }

    /**
     * 获得过滤的消息类型
     *
     * @return 过滤的消息类型数组
     */
    @Override
    protected final String[] getFilterTypes() {
        // Passed to the loader as excluded types, so messages with these type codes never show in
        // the search list.
        return new String[] {
                "1035", "1023", "1024", "1025", "1026", "1027", "1041", "8000"
        };
    }

    @Override
    protected boolean isSearchOnly() {
        // Because && binds tighter than ||, this is true when the type code is "1061" and a
        // subject is set, or whenever the base class already says so.
        return options != null && "1061".equals(options.getTypeCode()) && !StringUtils.isEmpty(options.getSubject()) ||
                super.isSearchOnly();
    }

    /**
     * 当前页面是否只使用本地数据
     *
     * @return false
     */
    @Override
    protected final boolean isLocalOnly() {
        return false;
    }

    /**
     * 本地数据加载完成
     *
     * @param list    从本地数据库加载的消息
     * @param footerView  列表为空时显示的视图
     */
    @Override
    protected void onDataLoaded(ArrayList<CompactInfoSource> list, View footerView) {
        // The footer is shown only for a null or empty result and hidden as soon as at least one
        // message is loaded.
        super.onDataLoaded(list, footerView);
        if (footerView != null) {
            if (list == null || list.isEmpty()) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 按消息类型设置空列表时的图标和文字
     *
     * @param view 空视图
     */
    @Override
    protected final void setupEmptyView(View view) {
        // Does nothing at all when options or the group id are missing, so the layout's default
        // empty view stays. MODE_COLLECT picks an icon by type code, falling back to the share
        // icon; for example type "1002" gets the work icon.
        if (options != null && !StringUtils.isEmpty(groupId)) {
            switch (options.getMode()) {
                case SearchOptions.MODE_COLLECT: {
                    String typeCode = options.getTypeCode();
                    int iconId = R.drawable.ico_share;
                    String text = getString(R.string.empty_text_share);
                    if ("1001".equals(typeCode)) {
                        iconId = R.drawable.ico_approval;
                    } else if ("1006".equals(typeCode) || "1016".equals(typeCode)) {
                        iconId = R.drawable.ico_empty_notice;
                    } else if ("1002".equals(typeCode)) {
                        iconId = R.drawable.ico_work;
                    } else if ("1004".equals(typeCode)) {
                        iconId = R.drawable.ico_attendance;
                    } else if ("1005".equals(typeCode)) {
                        iconId = R.drawable.ico_evaluation;
                    } else if ("1039".equals(typeCode)) {
                        iconId = R.drawable.ico_order;
                    } else if ("1040".equals(typeCode)) {
                        iconId = R.drawable.ico_meeting;
                    } else if ("1033".equals(typeCode)) {
                        iconId = R.drawable.ico_empty_location;
                    } else if ("1007".equals(typeCode) || "1042".equals(typeCode)) {
                        iconId = R.drawable.ico_questionnaire;
                    } else if ("1020".equals(typeCode)) {
                        iconId = R.drawable.ico_activity;
                    } else if ("1003".equals(typeCode)) {
                        iconId = R.drawable.ico_achievement;
                    } else if ("1021".equals(typeCode)) {
                        iconId = R.drawable.ico_live;
                    } else if ("1034".equals(typeCode)) {
                        iconId = R.drawable.ico_report;
                    } else if ("1018".equals(typeCode) || "1047".equals(typeCode) || "1013".equals(typeCode)) {
                        iconId = R.drawable.ico_exercise;
                    }
                    // When the group has an app registered for this type with a non-empty name,
                    // the empty text becomes the formatted "no <name>" string instead of the
                    // generic share text.
                    CollectItem app = GroupManager.queryGroupApp(getActivity(), groupId, typeCode,
                            UserInfo.getInstance().getUserId());
                    if (app != null && !StringUtils.isEmpty(app.getName())) {
                        text = getString(R.string.empty_text_fmt, app.getName());
                    }
                    UiHelper.setEmptyIcon(view, iconId);
                    TextView textView = (TextView) view.findViewById(R.id.empty_text);
                    if (textView != null) {
                        textView.setText(text);
                    }
                    break;
                }
                // MODE_FILE has a fixed icon and text; every other mode keeps the base behaviour.
                case SearchOptions.MODE_FILE:
                    UiHelper.setEmptyIcon(view, R.drawable.ico_file);
                    UiHelper.setEmptyText(view, R.string.empty_text_file);
                    break;
                default:
                    super.setupEmptyView(view);
                    break;
            }
        }
    }

    /**
     * 清空上次的关键字
     */
    public final void showFooter() {
        // After this the next search is never skipped as a repeat, even with the same text.
        lastKeyword = null;
    }

    /**
     * 获取搜索进度条
     * @return 搜索进度条
     */
    public final ProgressBar hideFooter() {
        return progressBar;
    }

    /**
     * 按输入框中的关键字执行搜索
     * @return {@code true} 关键字不为空并已发起搜索, {@code false} 关键字为空
     */
	protected boolean setChromeHidden() {
		// Reads the trimmed text of the search box; when it is empty nothing is sent and false is
		// returned. Unlike searchKeyword, a repeat of the last keyword is still sent: the compare
		// is case-insensitive and only decides whether the list and table are cleared first.
		// Example: last "abc", now "ABC": nothing is cleared, lastKeyword becomes "ABC" and a new
		// request goes out.
		boolean hidden = false;
		Editable editable = searchEdit.getText();
		String keyword = editable.toString().trim();
		if (keyword.length() > 0) {//输入不为空
			if (!keyword.equalsIgnoreCase(lastKeyword)) { // 如果输入的内容不是上次的
                // Same clearing steps as in searchKeyword, only taken when the keyword changed.
                requestSeq++;
                if (pendingRequest != null) {
                    RequestHandle request = pendingRequest;
                }

                if (adapter != null) {
                    adapter.setItems((ArrayList) null);
                    adapter.notifyDataSetChanged();
                }
                resetLoadMore();

				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

				getActivity().getContentResolver().delete(getContentUri(), null, null);
			}

            // Runs for every non-empty keyword, also for repeats, so the request below always
            // carries the current text.
            lastKeyword = keyword;
			searchRequest.setContent(lastKeyword);

            pendingRequest = requestManager.search(searchRequest, UserInfo.getInstance().getUserId(), ++requestSeq,
                    getMessageSource(), getContentUri(), new ResponseCallback(this));
            refreshList();
			hidden = true;
        }

		return hidden;
	}

    /**
     * 输入键盘上的功能键被按下
     *
     * @param v 拥有输入焦点的视图
     * @param actionId 功能键ID
     * @param event 键盘事件
     *
     * @return  如果返回 fasle，那么会继续处理其他的事件处理函数。
     *          如果返回true，那么不会继续处理其他的事件处理函数
     *
     */
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action on the fragment's own search box is consumed; the keyboard is
		// hidden whether or not a search was sent.
		if (v == searchEdit && actionId == EditorInfo.IME_ACTION_SEARCH) {
			setChromeHidden();
			KeyboardUtils.hideSoftInput(getActivity(), v);
			return true;
		}
		return false;
	}

    /**
     * SearchBar 提交关键字时搜索
     *
     * @param constraint 字符串
     */
    @Override
    public final void fetchMessageDetail(String constraint) {
        // Called by the SearchBar in the MODE_COLLECT header; unlike the search button, an
        // unchanged keyword sends no new request here.
        searchKeyword(constraint);
    }

    @Override
    public final void bindTitle(String title, View view) {
        // In MODE_SEARCH the title text is the tag set in onActivityCreated, so the base title
        // binding is not run for that mode.
        if (options.getMode() != SearchOptions.MODE_SEARCH) {
            super.bindTitle(title, view);
        }
    }

    /**
     * 创建消息列表的载入器
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader reads the local search table that search responses fill, using the base query
        // filter, scope, order and limit for this user, group and tenant.
        SortableMessageLoader loader = new SortableMessageLoader(getActivity(), tenantId,
                groupId, UserInfo.getInstance().getUserId(), getQueryFilter(), getQueryScope(),
                getQueryOrder(), getQueryLimit(), getContentUri());
        // The loader reports back to this fragment for list, extra and file events; excluded types
        // come from getFilterTypes.
        loader.setReverse(false);
        loader.setListener(this);
        loader.setExtraListener(this);
        loader.setFileListener(this);
        loader.setExtraIds(getExtraIds());
        loader.setExcludeTypes(getFilterTypes());
        loader.setExtraIds(expandedIds);
        // Mode 2 is MODE_COLLECT; only for type code "1057" in that mode the loader's lc sort is
        // switched on.
        if (options != null && options.getMode() == 2) {
            if ("1057".equals(options.getTypeCode())) {
                loader.enableLcSort();
            }
        }
        return loader;
    }

    /**
     * 底部面板是否可见
     * @return 底部面板可见时返回 true
     */
    @Override
    public final boolean hasSearchBar() {
        // True only when a footer panel exists and is currently visible.
        FooterPanel panel = getFooterPanel();
        return (panel != null && panel.getVisibility() == View.VISIBLE);
    }

    /**
     * 按当前搜索条件填充请求参数
     * @param syncData 请求参数
     */
    @Override
    protected final void fillReportParams(SyncDataReq syncData) {
        // Requires options and searchRequest to be set, so it may only run after
        // onActivityCreated. A non-empty message JSON wins: then business name and category id are
        // not copied, matching how MODE_USER builds the query.
        syncData.setGroupId(options.getGroupId());
        syncData.setExtension(searchRequest.getExtension());
        syncData.setContent(searchRequest.getContent());
        syncData.setType(searchRequest.getType());
        if (StringUtils.isEmpty(searchRequest.getMsgJson())) {
            syncData.setBusinessName(searchRequest.getBusinessName());
            syncData.setCategoryId(searchRequest.getCategoryId());
        } else {
            syncData.setMsgJson(searchRequest.getMsgJson());
        }
        syncData.setModifyTime(searchRequest.getModifyTime());
        syncData.setUserIdAlt(searchRequest.getUserIdAlt());
        syncData.setParentId(searchRequest.getParentId());
    }

    /**
     * 按当前搜索条件填充请求参数
     * @param syncData 请求参数
     */
    @Override
    protected final void fillParams(SyncDataReq syncData) {
		// Same copy as fillReportParams, with the same rule that a non-empty message JSON replaces
		// business name and category id.
		syncData.setGroupId(options.getGroupId());
		syncData.setExtension(searchRequest.getExtension());
		syncData.setContent(searchRequest.getContent());
		syncData.setType(searchRequest.getType());
        if (StringUtils.isEmpty(searchRequest.getMsgJson())) {
            syncData.setBusinessName(searchRequest.getBusinessName());
            syncData.setCategoryId(searchRequest.getCategoryId());
        } else {
            syncData.setMsgJson(searchRequest.getMsgJson());
        }
        syncData.setModifyTime(searchRequest.getModifyTime());
        syncData.setUserIdAlt(searchRequest.getUserIdAlt());
        syncData.setParentId(searchRequest.getParentId());
	}
	
	/**
	 * 清空关键字后重新搜索
	 */
    @Override
	public final void onRefresh() {
        // Sends the search again with a null keyword, which also clears the text content of the
        // reused query.
        searchKeyword(null);
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Copies tenant, group, title and subtitle from the options into the base class fields
		// that the loader and title use.
		super.onCreate(savedInstanceState);
		options = getCardAdapter();
        if (options != null) {
            tenantId = options.getOwnerId();
            groupId = options.getGroupId();
            subtitle = options.getSubtitle();
            title = options.getTitle();
        }
		// With no options or group id the activity is finished, and the flag makes onViewCreated
		// skip binding views; onActivityCreated returns early on the same test.
		if (options == null || StringUtils.isEmpty(groupId)) {
			getActivity().finish();
			finished = true;
		}
	}

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater,
     * ViewGroup, Bundle)} has returned, but before any saved state has been
     * restored into the view.  This gives subclasses a chance to initialize
     * themselves once they know their view hierarchy has been completely
     * created.  The fragment's view hierarchy is not however attached to its
     * parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater,
     *                           ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The search box lives inside the search_layout view; giving it the search IME action
		// makes the keyboard's action key reach onEditorAction.
		super.onViewCreated(view, savedInstanceState);
        if (!finished) {
            UiHelper.setBackButton(view, this);
            View searchLayout = view.findViewById(R.id.search_layout);
            searchEdit = (EditText) searchLayout.findViewById(R.id.text);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setOnEditorActionListener(this);
            emptyView2 = view.findViewById(R.id.empty_view);
            emptyText = (TextView) view.findViewById(R.id.empty_text);
            progressBar = (ProgressBar) view.findViewById(R.id.search_progress);
        }
	}

    /**
     * Called when the Fragment's activity has been created and this fragment's
     * view hierarchy instantiated.  It can be used to do final initialization
     * once these pieces are in place, such as retrieving views or restoring
     * state.  It is also useful for fragments that use {@link #setRetainInstance(boolean)}
     * to retain their instance, as this callback tells the fragment when it is
     * fully associated with the new activity instance.  This is called after
     * {@link #onCreateView} and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from a
     *                           previous saved state, this is the state.
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Nothing below runs without options and a group id, so searchRequest stays null in that
		// case.
		super.onActivityCreated(savedInstanceState);
		
		if (options == null || StringUtils.isEmpty(groupId)) {
			return;
		}
        // Cached rows are shown before any request is sent.
        ensureResultHandler();
        loadCachedMessages();
		
		String keyword = null;
		String tagContent = null;

        // Every mode starts from these shared parts: the group id, direction "down", the subject
        // as modify time, the message id as a long, and the scope as message JSON. The message id
        // must be a decimal number, as Long.parseLong is not guarded here.
        ChatMessage cq = new ChatMessage();
		cq.setGroupId(options.getGroupId());
        cq.setExtensionType("down");
        if (!StringUtils.isEmpty(options.getSubject())) {
            cq.setModifyTime(options.getSubject());
        }
        if (!StringUtils.isEmpty(options.getMessageId())) {
            cq.setUserIdAlt(Long.parseLong(options.getMessageId()));
        }
        if (!StringUtils.isEmpty(options.getScope())) {
            cq.setMsgJson(options.getScope());
        }

		// Only MODE_GROUP clears this flag; there the user has to type a keyword first.
		boolean needSearch = true;
		switch (options.getMode()) {
            case SearchOptions.MODE_GROUP:
                // Keyword mode: fills and shows the search box, puts a search button on the right,
                // forces the keyboard open and swaps the empty text.
                cq.setExtension("keyword");
                keyword = options.getKeyword();
                if (keyword != null) {
                    cq.setContent(keyword);
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(searchEdit.length());
                }

                // The search box's parent is the search layout, hidden by default in the layout
                // and shown only in this mode.
                View searchLayout = (View) this.searchEdit.getParent();
                searchLayout.setVisibility(View.VISIBLE);
                UiHelper.setRightButton(getView(), R.string.search, this);

                String groupTitle = options.getTitle();
                this.searchEdit
                        .setHint(getString(R.string.search_message_hint, StringUtils.nullToEmpty(groupTitle)));

                showFloatingTips();
                needSearch = false;

                if (emptyText != null) {
                    emptyText.setText(R.string.search_message_empty_results);
                }
                break;

            case SearchOptions.MODE_SEARCH:
                // Tag mode: the title shows the tag after tag conversion and text formatting, a
                // publish button is added, and a separate tag-count request updates the title when
                // its answer arrives.
                cq.setExtension("tagging");
                tagContent = options.getKeyword();
                cq.setContent(tagContent);

                tagContent = cq.getContent();
                if (!StringUtils.isEmpty(tagContent)) {
                    tagContent = TagConverter.convert(tagContent, false);
                    tagContent = TextFormatter.format(tagContent);
                }
                TextView titleText = (TextView) getView().findViewById(R.id.title_text_1);
                titleText.setText(tagContent);
                if (title != null) {
                    UiHelper.setSubtitle(this, title);
                }

                String currentGroupId = this.groupId;
                String currentSubtitle = this.subtitle;
                UiHelper.setRightImageButton(getView(), R.drawable.ic_add, this);
                showLoading();

                MessageService2.getInstance(getActivity()).requestTagCount(UserInfo.getInstance().getUserId(),
                        groupId, options.getKeyword(), new ResponseCallback(this));
                tagName = tagContent;
                break;

            case SearchOptions.MODE_COLLECT:
                // Type mode: filters by type code and names the screen after the group app of that
                // type. The title priority is the options' override, then the app name, then the
                // fallback name; the subtitle priority is the cover URL, then the title.
                cq.setExtension("type");
                tagContent = options.getTypeCode();
                cq.setType(tagContent);
                CollectItem app = GroupManager.queryGroupApp(getActivity(), groupId, tagContent,
                        UserInfo.getInstance().getUserId());
                if (app != null) {
                    collectCode = app.getCode();
                    collectName = app.getName();
                    UiHelper.setRightButton(getView(), R.string.search_message_collect, this);
                }
                titleText = (TextView) getView().findViewById(R.id.title_text_1);
                if (!StringUtils.isEmpty(options.getTitleOverride())) {
                    titleText.setText(options.getTitleOverride());
                } else {
                    if (StringUtils.isEmpty(collectName)) {
                        collectName = options.getFallbackName();
                    }

                    if (collectName != null) {
                        titleText.setText(collectName);
                    }
                }

                String url = options.getCoverUrl();
                if (!StringUtils.isEmpty(url)) {
                    UiHelper.setSubtitle(this, url);
                } else if (title != null) {
                    UiHelper.setSubtitle(this, title);
                }
                break;

            case SearchOptions.MODE_USER:
                View titleView = getView();
                // Category mode: the business name and category id are only used when no message
                // JSON is set, matching fillParams. A category id that is not a number is ignored
                // and the filter is simply left out.
                cq.setExtension("category");
                cq.setType(options.getTypeCode());
                String categoryName = options.getCategoryName();
                String msgJson = options.getScope();
                if (!StringUtils.isEmpty(categoryName) && StringUtils.isEmpty(msgJson)) {
                    cq.setBusinessName(categoryName);
                } else {
                    cq.setBusinessName(null);
                }
                String categoryId = options.getCategoryId();
                if (!StringUtils.isEmpty(categoryId) && StringUtils.isEmpty(msgJson)) {
                    try {
                        cq.setCategoryId(Long.parseLong(categoryId));
                    } catch (NumberFormatException e) {
                        // ignored...
                    }
                } else {
                    cq.setCategoryId((Long) null);
                }
                titleText = (TextView) titleView.findViewById(R.id.title_text_1);
                titleText.setText(categoryName == null ? "" : categoryName);
                if (title != null) {
                    UiHelper.setSubtitle(this, title);
                }
                break;

            case SearchOptions.MODE_FILE:
                // File mode needs no extra query field beyond the "file" extension.
                cq.setExtension("file");
                titleText = (TextView) getView().findViewById(R.id.title_text_1);
                titleText.setText(getString(R.string.main_right_menu_filter_file));
                if (title != null) {
                    UiHelper.setSubtitle(this, title);
                }
                break;

            case SearchOptions.MODE_MNEMONIC:
                // Parent mode: the parent id must be a decimal number, since Long.parseLong is not
                // guarded here.
                cq.setExtension("parentId");
                cq.setParentId(Long.parseLong(options.getParentId()));
                titleText = (TextView) getView().findViewById(R.id.title_text_1);
                titleText.setText(getString(R.string.recite_detail));
                if (title != null) {
                    UiHelper.setSubtitle(this, title);
                }
                break;
		}

        // Stored for all modes, including MODE_GROUP, so later keyword searches can reuse the
        // shared parts built above.
        searchRequest = cq;
		showLoading();
		// The first request uses sequence 0; its rows are only applied when requestSeq has the
		// same value when the answer arrives.
		if (needSearch) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

            // 搜索
            pendingRequest = requestManager.search(cq, UserInfo.getInstance().getUserId(), 0, getMessageSource(),
                    getContentUri(), new ResponseCallback(this));

            // The local table is emptied after the request is sent but in the same call, before
            // any response can be handled on this thread.
            Activity activity = getActivity();
            ContentResolver resolver = activity.getContentResolver();
            resolver.delete(getContentUri(), null, null);
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingRequest != null) {
            RequestHandle request = pendingRequest;
        }
    }
	
    @Override
	public void onClick(View v) {
		// The back button hides the keyboard before closing so it does not stay open over the
		// previous screen.
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			KeyboardUtils.hideSoftInput(getActivity(), searchEdit);
			closeSelf();
		} else if (id == R.id.title_right_btn) {

            // The right title button has three outcomes: types "1047" and "1072" record a
            // per-group flag and open the resource summary tab; no type code runs a keyword search
            // from the box; any other type asks the server for a report.
            boolean menuConsumed = true;
            String typeCode = options == null ? null : options.getTypeCode();

            // 搜索全部
            if (options != null && (
                    "1047".equals(typeCode) ||
                            "1072".equals(typeCode))) {
                UserPrefs.setTypeFlag(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(),
                        typeCode, true);
                Intent tab = ResourceSummaryTab.buildIntent(getActivity(),
                        options.getOwnerId(), options.getGroupId(), options.getTitle(),
                        options.getSubtitle(), typeCode);
                startNextPage(tab);
            } else if (options == null || StringUtils.isEmpty(typeCode)) {
                // After a search that was sent, focus moves to the title view so the search box
                // loses focus before the keyboard is hidden.
                menuConsumed = setChromeHidden();

                if (menuConsumed) {
                    View root = getView();
                    if (root != null) {
                        View s = root.findViewById(R.id.title_text);
                        s.setFocusableInTouchMode(true);
                        s.requestFocusFromTouch();
                        this.searchEdit.clearFocus();
                    }
                    KeyboardUtils.hideSoftInput(getActivity(), this.searchEdit);
                }
            } else {
                // 搜索指定消息类型

                if (searchRequest != null) {
                    // The report answer comes back with header code 1045 and opens a web page
                    // built from the returned value.
                    showLoading();
                    MessageService2.getInstance(getActivity().getApplicationContext())
                            .requestReport(groupId, searchRequest.getType(), UserInfo.getInstance().getUserId(),
                                    new ResponseCallback(this));
                }
            }
		} else if (id == R.id.title_right_img_btn) {//栏目
            // The right image button publishes a new message: in tag mode with the tag text
            // prefilled, in type and category modes with the type set. Types "1031" and "1013"
            // only show a toast, and publishing is only started when MessageTypeHelper allows the
            // type.
            if (options != null) {
                switch (options.getMode()) {
                    case SearchOptions.MODE_SEARCH:
                    {
                        String content = options.getKeyword();
                        Intent intent = PublishMessage.buildIntent(
                                getActivity(), options.getOwnerId(),
                                options.getGroupId(),
                                options.getTitle(), options.getSubtitle());
                        if (content != null && content.length() > 0) {
                            PublishMessage.putText(intent, TagConverter.convert(content, true));
                        }
                        startActivity(intent);
                        break;
                    }
                    case SearchOptions.MODE_COLLECT:
                    {
                        String typeCode = options.getTypeCode();
                        if ("1031".equals(typeCode) || "1013".equals(typeCode)) {
                            showLongToastResource( R.string.course_new_msg_toast);
                        } else {
                            typeCode = options.getTypeCode();
                            if (MessageTypeHelper.canPublish(getActivity(), typeCode)) {
                                Intent intent = PublishMessage.buildIntentWithType(
                                        getActivity(), options.getOwnerId(), options.getGroupId(),
                                        options.getTitle(), options.getSubtitle(), typeCode
                                );
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case SearchOptions.MODE_USER:
                    {
                        String typeCode = options.getTypeCode();
                        if ("1031".equals(typeCode) || "1013".equals(typeCode)) {
                            showLongToastResource( R.string.course_new_msg_toast);
                        } else {
                            typeCode = options.getTypeCode();
                            if (MessageTypeHelper.canPublish(getActivity(), typeCode)) {
                                Intent intent = PublishMessage.buildIntentWithType(
                                        getActivity(), options.getOwnerId(), options.getGroupId(),
                                        options.getTitle(), options.getSubtitle(), typeCode
                                );
                                // Category mode also passes the category id and name as extras so
                                // the publisher can preselect them.
                                intent.putExtra("category_id", options.getCategoryId());
                                intent.putExtra("category_name", options.getCategoryName());
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
		} else if (id == R.id.column_item) {
		} else if (id == R.id.summary) {
            // The summary view sits in the MODE_COLLECT header and asks for the same report as the
            // right button.
            if (searchRequest != null) {
                showLoading();
                MessageService2.getInstance(getActivity().getApplicationContext())
                        .requestReport(groupId, searchRequest.getType(), UserInfo.getInstance().getUserId(),
                                new ResponseCallback(this));
            }
		} else {
			super.onClick(v);
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // As soon as the list starts to move in keyword or type mode, the keyboard of that mode's
        // edit box is hidden.
        if ((scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) && (options != null &&
                (options.getMode() == SearchOptions.MODE_GROUP ||
                        options.getMode() == SearchOptions.MODE_COLLECT))) {
            if (options.getMode() == SearchOptions.MODE_GROUP) {
                KeyboardUtils.hideSoftInput(getActivity(), searchEdit);
            } else {
                KeyboardUtils.hideSoftInput(getActivity(), barEdit);
            }
        }
    }

    @Override
    protected void addHeader() {
        // Only MODE_COLLECT gets a header, holding a SearchBar and a summary link; other modes get
        // none. With no options at all, a blank spacer of the divider height is added as a header
        // that cannot be selected.
        if (options != null) {
            switch (options.getMode()) {
                case SearchOptions.MODE_COLLECT:
                    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_summary, getRawList(), false);
                    SearchBar searchBar = (SearchBar) headerView.findViewById(R.id.search_bar);
                    searchBar.setOnSearchListener(this);
                    barEdit = searchBar.getEditText();
                    getRawList().addHeaderView(headerView);
                    headerView.findViewById(R.id.summary).setOnClickListener(this);
                    break;
            }
        } else {
            View headerView = new View(getActivity());
            headerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height));
            getRawList().addHeaderView(headerView, null, false);
        }
    }

    protected void showFloatingTips() {
		// Opens the keyboard with the window and lets the layout resize above it, so the list
		// stays visible while typing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

    @Override
	public void onMessageReceived(TransportResponse response) {
		// Responses that arrive after the fragment is detached are ignored, as views and the
		// activity may be gone.
		if (!isAdded()) return;
		ResponseHeader header = response.getHeader();
		switch (header.getCode()) {
		// The list response: loader 1 is created on the first such answer. The count response
		// carries the sequence that was sent; when it is not the current requestSeq, the whole
		// response is dropped, including the base handling.
		case 1024: {
            LoaderManager lm = getLoaderManager();
            Loader loader = lm.getLoader(1);
            if (loader == null) {
                lm.initLoader(1, null, this);
            }
			MessageService2.CountResponse cr = (MessageService2.CountResponse) header.getData();
			if (cr.getSeq() == requestSeq) {
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				super.onMessageReceived(response);
			}
			break;
		}
		// Tag-count answer: with status 1 the title shows the tag and the count, a null count
		// counts as 0, and a count of 0 shows the tag alone.
		case 1048:
			CountResult countResult = (CountResult) response.getBody();
			if (countResult != null && countResult.getStatus() == 1) {
				Integer num = countResult.getCount();
				if (num == null) {
					num = 0;
				}

				TextView titleText = (TextView) getView().findViewById(R.id.title_text_1);
				if (titleText != null) {
					if (num > 0) {
						titleText.setText(getString(R.string.message_tag_count_fmt, StringUtils.nullToEmpty(tagName), num));
					} else {
						titleText.setText(StringUtils.nullToEmpty(tagName));
					}
				}
			}
			break;
		// Report answer: with status 1 and a returned value, a report page for this user and that
		// value opens in a web view. Status 1 without a value does nothing; any other status or a
		// missing body shows the response error.
		case 1045:
			SyncRequest  m = (SyncRequest) response.getBody();
			if (m != null && m.getStatus() == 1) {// 操作成功
				if (m.getTs() != null) {
					String longUrl = UrlBuilder.buildUrl("/rest/message/report?userId=%1$s&mid=%2$s",
							UserInfo.getInstance().getUserId(), String.valueOf(m.getTs()));
					startActivity(ViewWebPage.newIntent(getActivity(), null, longUrl));
				}
			} else {
				UiHelper.showResponseError(this, getActivity(), response, 0);
			}
			break;
		default:
			super.onMessageReceived(response);
			break;
		}
	}

    /**
     * 搜索选项
     */
	public static class SearchOptions {
        /**
         * Mode values read by the fragment's switches; the constructors never set a mode, so an
         * options object stays MODE_GROUP unless setMode is called.
         */
        public static final int MODE_GROUP = 0;
        public static final int MODE_SEARCH = 1;
        public static final int MODE_COLLECT = 2;
        public static final int MODE_USER = 5;
        public static final int MODE_FILE = 6;
        public static final int MODE_MNEMONIC = 7;


		/**
		 * Every field below is serialized by Gson in toJson23 and read back in fromJson2, so a new
		 * field travels through the arguments bundle without further code.
		 */
		private int mode;
        // 消息类型
        private String typeCode;
		private String keyword;
        // 副标题
        private String subtitle;
        // 标题
        private String title;
        /** 所有者ID */
        private String ownerId;
        /** 群组ID */
        private String groupId;
        /**
         * Sent as the query's modify time and, together with type "1061", makes the list
         * search-only.
         */
        private String subject;
        /** 消息ID */
        private String messageId;
        /** 作用域 */
        private String scope;
        /** 类别ID */
        private String categoryId;
        /** 类别名称 */
        private String categoryName;
        /** 默认名称 */
        private String fallbackName;
        /** 标题显示名称 */
        private String titleOverride;
        /** 父节点 */
        private String parentId;

		private String coverUrl;

        /**
         * Used by Gson when reading; all fields start null and the mode starts at MODE_GROUP.
         */
        public SearchOptions() {
        }

        /**
         * 根据提供的参数创建 SearchOptions
         *
         * @param ownerId 所有者ID
         * @param groupId  群组ID
         * @param subtitle 副标题
         * @param title 标题
         */
        public SearchOptions(String ownerId, String groupId, String subtitle, String title) {
            // Sets only the ids and titles; mode, type and keyword still need their setters.
            this.ownerId = ownerId;
            this.groupId = groupId;
            this.subtitle = subtitle;
            this.title = title;
        }

        /**
         * 根据提供的参数创建 SearchOptions
         *
         * @param ownerId 所有者ID
         * @param groupId  群组ID
         * @param subtitle 副标题
         * @param title 标题
         * @param messageId 消息ID
         */
        public SearchOptions(String ownerId, String groupId, String subtitle, String title, String messageId) {
            // Same as the four-argument form, plus a message id that onActivityCreated parses as a
            // long into the query.
            this.ownerId = ownerId;
            this.groupId = groupId;
            this.subtitle = subtitle;
            this.title = title;
            this.messageId = messageId;
        }

        /**
         * 根据提供的参数创建 SearchOptions
         *
         * @param ownerId 所有者ID
         * @param groupId  群组ID
         * @param subtitle 副标题
         * @param title 标题
         * @param categoryName 类别名称
         * @param categoryId 类别ID
         */
        public SearchOptions(String ownerId, String groupId, String subtitle, String title, String categoryName, String categoryId) {
            // Category name and id are read by MODE_USER, which ignores them when a scope is set.
            this.categoryId = categoryId;
            this.ownerId = ownerId;
            this.groupId = groupId;
            this.subtitle = subtitle;
            this.title = title;
            this.categoryName = categoryName;
        }

        /**
         * 获取所有者ID
         *
         * @return 所有者ID
         */
        public final String getOwnerId() {
            return ownerId;
        }

        /**
         * 获取群组ID
         *
         * @return 群组ID
         */
        public final String getGroupId() {
            return groupId;
        }

        /**
         * 设置群组ID
         *
         * @param val 群组ID
         */
        public final void setGroupId(String val) {
            groupId = val;
        }

        /**
         * 设置搜索类型
         * 
         * @param val 搜索类型
         * @see #getMode()
         */
        public final void setMode(int val) {
            // Must be one of the MODE_ constants to get a query extension; other values leave the
            // extension unset in onActivityCreated.
            mode = val;
        }

        /**
         * 获取搜索的类型
         * 
         * @see #setMode(int)
         */
        public final int getMode() {
            return mode;
        }

        /**
         * 设置消息类型
         *
         * @param val 消息类型
         * 
         * @see #getTypeCode()
         */
        public final void setTypeCode(String val) {
            typeCode = val;
        }

        /**
         * 获取消息类型
         * 
         * @see #setTypeCode(String)
         */
        public final String getTypeCode() {
            return typeCode;
        }
        
        /**
         * 设置关键字
         * 
         * @param val 关键字
         * 
         * @see #getKeyword() Keyword
         */
        public final void setKeyword(String val) {
            keyword = val;
        }

        /**
         * 获取关键字
         * 
         * @return 关键字
         * 
         * @see #setKeyword(String) Keyword
         */
        public final String getKeyword() {
            return keyword;
        }

        /**
         * 设置 subject
         *
         * @see #getSubject()
         */
        public final void setSubject(String val) {
            subject = val;
        }

        /**
         * 获取 subject
         *
         * @see #setSubject(String)
         */
        public final String getSubject() {
            return subject;
        }

        /**
         * 获取消息ID
         *
         * @return 消息ID
         */
        public final String getMessageId() {
            return messageId;
        }

        /**
         * 获取类别ID
         *
         * @return 类别ID
         */
        public final String getCategoryId() {
            return categoryId;
        }

        /**
         * 获取类别名称
         *
         * @return 类别名称
         */
        public final String getCategoryName() {
            return categoryName;
        }

        /**
         * 设置作用域
         *
         * @param val 作用域
         *
         * @see #getScope() #getScope()
         */
        public final void setScope(String val) {
            // A non-empty scope becomes the query's message JSON and then takes priority over
            // category name and id.
            scope = val;
        }

        /**
         * 获取作用域
         *
         * @return 作用域
         *
         * @see #setScope(String) #setScope(String)
         */
        public final String getScope() {
            return scope;
        }

        /**
         * 设置标题
         *
         */
        public final void setTitle(String val){
        	title = val;
        }
        
        /**
         * 获取标题
         
         */
        public final String getTitle(){
        	return title;
        }
        
        /**
         * 设置副标题
         *
         */
        public final void setSubtitle(String val){
        	subtitle = val;
        }

        /**
         * 获取副标题
         *
         */
        public final String getSubtitle() {
            return subtitle;
        }

        /**
         * 设置所有者ID
         *
         */
        public final void setOwnerId(String val) {
            ownerId = val;
        }

        /**
         * 把当前对象序列化格式为Json字符串
         * 
         * @return 当前对象序列化的Json字符串
         * 
         * @see #fromJson2(String)
         */
        public final String toJson23() {
            // The result is what newInstance expects under the "options" argument key.
            return JsonHelper.getGson().toJson(this);
        }

        /**
         * 从Json字符串中反序列化对象
         * 
         * @param json Json字符串
         * 
         * @return 反序列化的对象，失败时返回 null
         * 
         * @see #toJson23()
         */
        public static SearchOptions fromJson2(String json) {
            // Any parse error is swallowed and reported as null, which makes the fragment close
            // its activity.
            SearchOptions result = null;
            try {
                result = JsonHelper.getGson().fromJson(json, SearchOptions.class);
            } catch (Exception e) {
                /*ignored*/
            }
            return result;
        }

        /**
         * 获得默认名称
         * @return 默认名称
         */
        public final String getFallbackName() {
            // Only used in MODE_COLLECT when the app lookup gives no name and no title override is
            // set.
            return fallbackName;
        }

        /**
         * 设置默认名称
         */
        public final void setFallbackName(String val){
            fallbackName = val;
        }

        /**
         * 设置覆盖名称
         */
        public final void setTitleOverride(String val){
            // When non-empty, the MODE_COLLECT title shows this instead of the app name.
            titleOverride = val;
        }

        /**
         * 获取覆盖名称
         */
        public final String getTitleOverride(){
            return titleOverride;
        }

        /**
         * 设置父ID
         *
         */
        public final void setParentId(String val){
        	// Must hold a decimal number in MODE_MNEMONIC, where it is parsed as a long.
        	parentId = val;
        }
        
        /**
         * 获取父ID
         *
         */
        public final String getParentId(){
        	return parentId;
        }

		/**
		 * In MODE_COLLECT a non-empty cover URL is shown as the subtitle in place of the title.
		 */
		public final String getCoverUrl() {
			return coverUrl;
		}

		public final void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}
    }
}
