/*
 * Lets the user pick up to three praise items from a grid and publish them as a chat message
 * praising a list of members. onCreate reads the group fields from the arguments and onViewCreated
 * binds the views. onActivityCreated then parses the member JSON, builds the mention text, shows
 * the cached item list and requests a fresh one from the cached version. Grid taps fill
 * selectedMap and selectedIds in step. submit() turns the selection into the message extension and
 * the members into Praise entries, then sends the message. Replies reach onMessageReceived, which
 * either refreshes the list or finishes on a successful send.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.MemberGridAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MentionTextHelper;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择表扬项并发布表扬界面（最多选择3项）
 */
public class SelectEncourageFragment extends BaseFragment implements
        DialogInterface.OnClickListener, View.OnClickListener, AbsListView.OnScrollListener, BackInterceptor,
        MemberGrid.GridItemClickListener {

    /**
     * Leave-confirmation dialog. It is created lazily by the back handlers, reused while the view
     * lives, and cleared in onDestroyView.
     */
    private ConfirmDialog progressDialog7;

    protected MemberGridExtGridView gridView;
    /**
     * Built on the first updateEvaluationList call. Later calls only swap its items.
     */
    protected MemberGridAdapter adapter;
    protected ImageButton submitButton;
    protected EditText contentEdit;
    private TextView contentView;

    private RequestHandle requestHandle;
    /**
     * Mention markup built from the parsed members. It is the base of the message content, and any
     * typed text is appended to it.
     */
    private String contentText;

    /**
     * 群组Id
     */
    private String groupId;

    /**
     * 群组名称
     */
    private String groupName;

    /**
     * 群组号
     */
    private String groupNumber;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 获取新实例
     *
     * @param arg 参数
     */
    public static SelectEncourageFragment newInstance(Bundle arg) {
        SelectEncourageFragment fragment = new SelectEncourageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_evaluations, container, false);
    }

    /**
     * Current selection keyed by the item id as a string; selectedIds holds the same keys in tap
     * order for the adapter. Both are created on the first tap with an id and are always changed
     * together.
     */
    protected HashMap<String, MemberItem> selectedMap;
    protected ArrayList<String> selectedIds;

    /**
     * 更新表扬项列表
     *
     * @param evaluations 表扬项列表
     */
    protected synchronized void updateEvaluationList(List<MemberItem> evaluations) {
        // The submit button only shows when there are items to choose from; a null or empty list
        // hides it.
        if (evaluations != null && !evaluations.isEmpty()) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }

        // The first call creates the adapter with the current user id, sets this fragment as its
        // click listener and attaches it to the grid. Later calls keep that adapter and its
        // selected ids, and only replace the items and redraw.
        if (adapter == null) {
            adapter = new MemberGridAdapter(getActivity(), UserInfo.getInstance().getUserId());
            adapter.setOnItemClickListener(this);
            adapter.setItems(evaluations);
            gridView.setMemberAdapter(adapter);
        } else {
            adapter.setItems(evaluations);
            gridView.refresh();
        }
    }

    /**
     * 点击表扬项切换选中状态，最多选择 max 项
     */
    @Override
    public boolean onGridItemClick(MemberGrid radioGridMemberGrid, int position, int row, View view, Object o) {
        if (o instanceof MemberItem) {
            MemberItem item = (MemberItem) o;
            Long id = item.getId();
            // Items without an id cannot be tracked, so tapping them does nothing.
            if (id != null) {
                // Keys are strings; for example, id 42L becomes "42", which is the form the
                // adapter receives through setSelectedIds.
                String userId = String.valueOf(id);
                if (selectedMap == null) {
                    selectedMap = new HashMap<String, MemberItem>();
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                // Tapping an item that is already selected deselects it. remove on the list takes
                // the String key, so it removes the matching element rather than an index.
                if (selectedMap.containsKey(userId)) {
                    selectedMap.remove(userId);
                    selectedIds.remove(userId);
                } else {
                    int max = 3;
                    // When three items are already chosen, a fourth tap shows a tip and returns
                    // before the selection or the grid changes.
                    if (selectedMap.size() >= max) {
                        int error;
                        error = R.string.encourage_max_count_tip;
                        showToastResource(error);
                        return false;
                    }
                    selectedMap.put(userId, item);
                    selectedIds.add(userId);
                }
                adapter.setSelectedIds(selectedIds);
                gridView.refresh();
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // A reply can arrive after the fragment is detached; in that case views and getActivity()
        // are left alone.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getType()) {
            // Item list reply. A missing or empty list leaves the cached list on screen. A
            // response that is not code 1 shows the error.
            case 1280: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<MemberItem> evaluations = r.getList();
                    if (evaluations != null && !evaluations.isEmpty()) {
                        updateEvaluationList(evaluations);
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 1026: {
                // The progress shown in submit() is dismissed first, whatever the outcome.
                dismissProgress();
                // 处理消息的结果
                MessageListResponse r = (MessageListResponse) response.getData();
                // Any result other than code 1 shows the error and then calls onRequestFailed so
                // that subclasses can reset their state.
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    onRequestFailed(response);
                    break;
                }
                finishWithResult();
                break;
            }
        }
    }

    /**
     * 失败请求返回
     */
    protected void onRequestFailed(TransportResponse response) {
    }

    /**
     * 有结果返回
     */
    protected void finishWithResult() {
        // An empty intent: the caller only learns that publishing succeeded.
        Intent intent = new Intent();
        finishWithResult(intent);
    }

    private List<UserInfo2> members;

    /**
     * Parsed members alone count as a selection. Leaving a screen opened with members therefore
     * asks for confirmation even before any item is tapped.
     */
    protected boolean hasSelection() {
        return members != null && !members.isEmpty()
                || selectedMap != null && !selectedMap.isEmpty();
    }

    private ArrayList<String> memberIds;

    @Override
    public final boolean handleBackPressed() {
        // Returns true, consuming the back press, only when the dialog is shown; otherwise normal
        // back handling runs.
        boolean handle = false;
        if (hasSelection()) {
            if (progressDialog7 == null) {
                progressDialog7 = UiHelper.createConfirmDialog(getActivity(), this);
            }
            // The isShowing check keeps repeated back presses from showing the dialog again.
            if (!progressDialog7.isShowing()) {
                progressDialog7.show();
            }
            handle = true;
        }
        return handle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        // The "text" argument holds the JSON list of members to praise. Without it nothing is
        // parsed and no item list is requested.
        String evaluationJson = data.getString("text");
        if (!StringUtils.isEmpty(evaluationJson)) {
            members = JsonHelper.getGson().fromJson(evaluationJson,
                    new EvaluationListTypeToken(this).getType());
            // JSON that parses to no members closes the host activity, because there is nobody to
            // praise.
            if (members == null || members.isEmpty()) {
                getActivity().finish();
                return;
            }

            StringBuilder memberNames = new StringBuilder();
            memberIds = new ArrayList<String>();
            for (UserInfo2 member : members) {
                if (member != null) {
                    String id = member.getUserId();
                    String name = member.getName();

                    // Members missing an id or name are left out of the mention text and
                    // memberIds; those with an id still get a Praise in submit().
                    if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(name)) {
                        // Each member becomes one mention segment, appended with no separator
                        // between segments.
                        String evaluation = MentionTextHelper.formatMention(name, id, true);
                        memberNames.append(evaluation);
                        memberIds.add(id);
                    }
                }
            }

            // The raw markup is kept for the message; the spannable form is only used for display.
            contentText = memberNames.toString();
            contentView.setText(MentionTextHelper.toSpannable(getActivity(), memberNames.toString()));

            // The cache key uses the same user id, category "4" and group number as
            // requestCategories below, so the cached list matches what is requested.
            String s = CategoryTransport.buildCacheKey(UserInfo.getInstance().getUserId(), "4", groupNumber);
            ResourceListResponse resourceListResponse = CacheHelper.readCache(
                    getActivity(), UserInfo.getInstance().getUserId(), s, ResourceListResponse.class);
            // The version stays 0 unless the cache has both a version and a non-empty list. An
            // empty or version-less cache therefore asks for the list from version 0.
            long version = 0;
            if (resourceListResponse != null) {
                List<MemberItem> evaluations = resourceListResponse.getList();
                if (resourceListResponse.getVersion() != null && evaluations != null && !evaluations.isEmpty()) {
                    version = resourceListResponse.getVersion();
                }

                // The cached list is shown even when it is empty, in which case the submit button
                // stays hidden until a reply brings items.
                updateEvaluationList(evaluations);
            }
            ensureResultHandler();
            // The reply is delivered through ResponseCallback to onMessageReceived.
            requestHandle = new CategoryTransport(getActivity().getApplicationContext())
                    .requestCategories(UserInfo.getInstance().getUserId(), version, "4", groupNumber,
                            new ResponseCallback(this));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the leave-confirmation dialog is handled, and any click routed back from it closes
        // the fragment; which button was pressed is not checked.
        if (dialog == progressDialog7) {
            closeSelf();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title back button mirrors handleBackPressed, but when nothing needs confirming it
        // hands off to the activity's back handling.
        if (id == R.id.title_left_img_btn) {
            if (hasSelection()) {
                if (progressDialog7 == null) {
                    progressDialog7 = UiHelper.createConfirmDialog(getActivity(), this);
                }
                if (!progressDialog7.isShowing()) {
                    progressDialog7.show();
                }
            } else {
                getActivity().onBackPressed();
            }
            return;
        }

        // The right title button is the submit button created in onViewCreated.
        if (id == R.id.title_right_img_btn) {
            submit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onViewCreated uses groupName and onActivityCreated
        // uses groupNumber. getArguments() must not return null.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupName = data.getString("group_name");
        groupNumber = data.getString("group_number");
        messageType = data.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestHandle != null) {
            RequestHandle handle = requestHandle;
            requestHandle = null;
        }
        // The dialog is dismissed and dropped together with the view, so that a later view builds
        // a new one for the current activity.
        if (progressDialog7 != null) {
            if (progressDialog7.isShowing()) {
                progressDialog7.dismiss();
            }
            progressDialog7 = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starting a touch scroll hides the keyboard, so the grid is not covered while browsing.
        if (SCROLL_STATE_TOUCH_SCROLL == scrollState && contentEdit != null) {
            KeyboardUtils.hideSoftInput(contentEdit.getContext(), contentEdit.getWindowToken());
        }
    }

    /**
     * 提交
     */
    protected final void submit() {
        // With nothing selected, a tip is shown and nothing is sent.
        if (selectedMap == null || selectedMap.isEmpty()) {
            showToastResource(R.string.please_select_encourage_tip);
            return;
        }

        ChatMessage message = new ChatMessage();
        CacheHelper.prepareMessage(message);
        message.setMessageType(messageType);
        message.setGroupNumber(groupNumber);

        String content = contentText;
        // Member ids and typed text are only added when the edit box exists. For example, mention
        // text M and typed text T give content "M\nT", while an empty box leaves just M.
        if (contentEdit != null) {
            String text = contentEdit.getText().toString();
            // memberIds is only filled in onActivityCreated when the "text" argument held members.
            if (!memberIds.isEmpty()) {
                message.setMemberIds(memberIds);
            }

            if (!StringUtils.isEmpty(text)) {
                content = content + "\n" + text;
            }
        }

        message.setContent(content);

        MemberItem quickEvaluation = new MemberItem();
        Iterator<Map.Entry<String, MemberItem>> it = selectedMap.entrySet()
                .iterator();
        List<MemberItem> evaluations = new ArrayList<MemberItem>();
        int i = 0;
        MemberItem temp = null;
        // Every selected item is copied into evaluations, and the first entry met is kept as the
        // lead. HashMap order is not tap order, so the lead is not necessarily the first item
        // tapped.
        while (it.hasNext()) {
            Map.Entry<String, MemberItem> entry = it.next();
            if (i == 0) {
                temp = entry.getValue();
            }
            evaluations.add(entry.getValue());
            i++;
        }

        if (temp == null) {
            showToastResource(R.string.please_select_encourage_tip);
            return;
        }

        // The extension is the lead item's fields plus all selected items, lead included, as sub
        // items. For example, three picks give one top-level item carrying three sub items.
        quickEvaluation.setId(temp.getId());
        quickEvaluation.setName(temp.getName());
        quickEvaluation.setIcon(temp.getIcon());
        quickEvaluation.setScore(temp.getScore());
        quickEvaluation.setParentId(temp.getParentId());
        quickEvaluation.setParentName(temp.getParentName());
        quickEvaluation.setSubItems(evaluations);

        message.setExtension(quickEvaluation.toJsonString());
        List<Praise> praiseList = new ArrayList<Praise>();
        // One Praise of type "1" per parsed member with an id. Ids are parsed as long, and a remark
        // is added only when it is non-empty.
        for (UserInfo2 u : members) {
            // Members without an id are skipped. Long.parseLong throws on a non-numeric id, which
            // ends submit before anything is sent.
            if (u == null || StringUtils.isEmpty(u.getUserId())) {
                continue;
            }
            Praise praised = new Praise();
            praised.setUserId(Long.parseLong(u.getUserId()));
            praised.setUserName(u.getName());
            praised.setType("1");
            praised.setAvatar(u.getAvatar());
            if (!StringUtils.isEmpty(u.getRemark())) {
                praised.setRemark(u.getRemark());
            }
            praiseList.add(praised);
        }
        message.setPraiseList(praiseList);
        // A fresh message id is set last. The progress shown next stays up until onMessageReceived
        // dismisses it on the send reply.
        message.setMessageId(MessageService2.newMsgId());
        showProgress(getString(R.string.submitting_data), false);
        MessageService2.getInstance(getActivity().getApplicationContext())
                .sendMessage(message, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.select_encourage_title));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        // submitButton is assigned here, so updateEvaluationList can only run once the view
        // exists.
        submitButton = UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        gridView.setOnScrollListener(this);
        contentView = (TextView) view.findViewById(R.id.text);
        gridView.setOnGridItemClickListener(this);
        contentEdit = (EditText) view.findViewById(R.id.edit);
        // The edit box is optional in the layout; it is checked for null here and in submit().
        if (contentEdit != null) {
            contentEdit.setHint(getString(R.string.please_input_encourage_content_tip));
        }
    }
}
