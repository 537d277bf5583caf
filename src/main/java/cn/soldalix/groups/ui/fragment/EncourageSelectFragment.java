/*
 * Lets the user attach up to three encouragement items to chosen members and send them as one
 * message. Recipients come from the arguments, either as ids looked up in GroupMember or as a JSON
 * user list under "text". onActivityCreated turns both kinds into mention text shown above the
 * edit box. Two MemberSelectFragment pages receive this fragment through setInputs, and canAddItem
 * and toggleItem maintain selectedEncourages keyed by category name. The confirm button builds a
 * ChatMessage carrying the items and recipients and sends it; reply type 1026 ends the fragment on
 * success, while back presses ask for confirmation as long as hasSelection is true.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MentionHelper;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 激励选择
 */
public final class EncourageSelectFragment extends BaseFragment implements DialogInterface.OnClickListener,
		View.OnClickListener, BackInterceptor {

	private String groupId;
	private String groupNumber;
	private String groupName;
	private String messageType;
	/**
	 * Users decoded from the "text" argument; they become both mentions and recipients.
	 */
	private ArrayList<UserInfo2> textItems;
	/**
	 * Member ids from "selected_ids_in", resolved to selectedMembers in onActivityCreated.
	 */
	private ArrayList<String> selectedIds;
	/**
	 * Selected encouragement items, one per category name and at most three categories, kept by
	 * canAddItem and toggleItem.
	 */
	protected HashMap<String, MemberItem> selectedEncourages;
	private TextView textView;
	protected EditText contentEdit;

	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private String[] tabTitles;
	private PagerSlidingTabStrip tabs;

	/**
	 * Mention text built from the recipients; it stays null when no mention was built.
	 */
	private String messageText;
	private ArrayList<GroupMember> selectedMembers;
	/**
	 * Holds the recipients' user ids in mention order; they become the message's notify list.
	 */
	private ArrayList<String> selectedNames;

	private ConfirmDialog dialog;

	public static EncourageSelectFragment newInstance(Bundle data) {
		EncourageSelectFragment instance = new EncourageSelectFragment();
		instance.setArguments(data);
		return instance;
	}

	private boolean hasSelection() {
		// Recipients supplied in the arguments count as a selection, so a screen opened with
		// recipients shows the discard prompt even before any item is picked.
		return (textItems != null && !textItems.isEmpty()) || (selectedEncourages != null
				&& !selectedEncourages.isEmpty()) || (selectedIds != null && !selectedIds.isEmpty());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.publish_evaluate, container, false);
		return view;
	}

	/**
	 * Removal is by category alone: if the category is present, its entry is dropped whatever item
	 * is passed, so picking a second item of that category clears the first rather than replacing
	 * it.
	 */
	public final void toggleItem(String categoryName, MemberItem selectedMemberItem) {
		if (selectedEncourages == null) {
			selectedEncourages = new HashMap<String, ResourceListResponse.MemberItem>();
		}
		if (!selectedEncourages.containsKey(categoryName)) {
			selectedEncourages.put(categoryName, selectedMemberItem);
		} else {
			selectedEncourages.remove(categoryName);
		}
	}

	public final boolean canAddItem(String categoryName) {
		boolean toggle = true;
		if (selectedEncourages == null) {
			selectedEncourages = new HashMap<String, ResourceListResponse.MemberItem>();
		}
		if (!selectedEncourages.containsKey(categoryName)) {
			// Only a new category is limited: with three categories stored a fourth is refused
			// with a toast, while an existing category always passes so it can be toggled off.
			if (selectedEncourages.size() >= 3) {
				showToastResource(R.string.encourage_max_count_tip);
				toggle = false;
			}
		}
		return toggle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onMessageReceived(TransportResponse response) {
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestType()) {

		case 1026: {
			dismissProgress();
			MessageListResponse r = (MessageListResponse) response.getData();
			if (r != null && r.getCode() == 1) {
				// Success returns an empty Intent as the result; a null reply or a code other than
				// 1 shows the error and keeps the screen open.
				finishWithResult(new Intent());
			} else {
				UiHelper.showResponseError(this, getActivity(), response, 0);
			}
		}
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onBackPressed3() {
		// Returns true after showing the discard dialog, which is created once and never shown
		// twice; false leaves back handling to the caller.
		if (hasSelection()) {
			if (dialog == null) {
				dialog = UiHelper.createConfirmDialog(getActivity(), this);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		StringBuilder builder = new StringBuilder();
		if (selectedIds != null && !selectedIds.isEmpty()) {
			// Members are looked up under GroupContract.groupType for the current user.
			selectedMembers = GroupMember.query(getActivity(), GroupContract.groupType,
					UserInfo.getInstance().getUserId(), selectedIds);
		}

		if (selectedNames == null) {
			selectedNames = new ArrayList<String>();
		}

		// Database members come first and argument users second, each in list order; an entry
		// missing its id or name adds neither a mention nor a notify id.
		if (selectedMembers != null) {
			for (GroupMember info : selectedMembers) {
				String userId = info.getId();
				String userName = info.getName();
				if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(userName)) {
					continue;
				}

				builder.append(MentionHelper.buildMention(userName, userId, true));
				selectedNames.add(info.getId());
			}
		}

		if (textItems != null && !textItems.isEmpty()) {
			for (UserInfo2 user : textItems) {
				if (user == null) {
					continue;
				}
				String id = user.getUserId();
				String name = user.getName();
				if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
					continue;
				}
				builder.append(MentionHelper.buildMention(name, id, true));
				selectedNames.add(id);
			}
		}
		// If nothing was appended, messageText stays null, and the send step then uses only the
		// typed text.
		if (builder.length() > 0) {
			messageText = builder.toString();
			textView.setText(MentionHelper.parse(getActivity(), builder.toString()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is ignored, so any button this dialog reports to the listener closes the fragment.
		if (dialog == this.dialog) {
			closeSelf();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			if (hasSelection()) {
				if (dialog == null) {
					dialog = UiHelper.createConfirmDialog(getActivity(), this);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} else {
				getActivity().onBackPressed();
			}
		} else if (id == R.id.title_right_img_btn) {
			// With no selected item, nothing is built and only a toast appears.
			if (selectedEncourages != null && !selectedEncourages.isEmpty()) {

				ChatMessage msg = new ChatMessage();
				CacheHelper.prepareMessage(msg);
				msg.setType(messageType);
				msg.setGroupId(groupNumber);
				String content = messageText;
				if (contentEdit != null) {
					String text = contentEdit.getText().toString();
					// The notify ids are attached only inside this branch, that is, only when the
					// edit box exists.
					if (selectedNames != null && !selectedNames.isEmpty()) {
						msg.setNotify(selectedNames);
					}
					if (!StringUtils.isEmpty(text)) {
						// For example, mention text M and typed "Well done" give content "M\nWell
						// done"; with no mentions the typed text stands alone, and empty typing
						// leaves the mentions.
						content = StringUtils.isEmpty(content) ? text : content + "\n" + text;
					}
				}

				msg.setContent(content);

				MemberItem m = new MemberItem();
				Iterator<Map.Entry<String, MemberItem>> it = selectedEncourages.entrySet().iterator();
				List<MemberItem> items = new ArrayList<ResourceListResponse.MemberItem>();

				int i = 0;
				MemberItem mi = null;
				// HashMap iteration order is unspecified, so mi is whichever entry comes first in
				// that order, not necessarily the first one picked; every entry goes into items.
				while (it.hasNext()) {
					Map.Entry<String, MemberItem> entry = it.next();
					if (i == 0) {
						mi = entry.getValue();
					}
					items.add(entry.getValue());
					i++;
				}

				// The map is non-empty here, so mi is null only if toggleItem stored a null item.
				if (mi == null) {
					showToastResource(R.string.please_select_encourage_tip);
					return;
				}
				// The extension is a copy of mi's fields plus the full items list, serialized with
				// toJson.
				m.setId(mi.getId());
				m.setName(mi.getName());
				m.setImage(mi.getImage());
				m.setScore(mi.getScore());
				m.setDescription(mi.getDescription());
				m.setCategory(mi.getCategory());
				m.setItems(items);
				msg.setExtensionType(m.toJson());

				List<Praise> ul = new ArrayList<Praise>();
				// Each recipient becomes a Praise with status "1" and its id parsed as a long, so
				// ids must be numeric; a user type is copied only when non-empty.
				if (selectedMembers != null && !selectedMembers.isEmpty()) {
					for (GroupMember info : selectedMembers) {
						Praise s = new Praise();
						s.setUserId(Long.parseLong(info.getId()));
						s.setName(info.getName());
						s.setStatus("1");
						s.setAvatar(info.getAvatar());
						if (!StringUtils.isEmpty(info.getUserType())) {
							s.setUserType(info.getUserType());
						}
						ul.add(s);
					}
				}

				if (textItems != null && !textItems.isEmpty()) {
					for (UserInfo2 info : textItems) {
						Praise s = new Praise();
						s.setUserId(Long.parseLong(info.getUserId()));
						s.setName(info.getName());
						s.setStatus("1");
						s.setAvatar(info.getAvatar());
						if (!StringUtils.isEmpty(info.getUserType())) {
							s.setUserType(info.getUserType());
						}
						ul.add(s);
					}
				}

				msg.setToUsers(ul);
				msg.setParentId(MessageService2.createParentId());
				// Progress is shown before sending; its dismissal and the outcome come in
				// onMessageReceived under type 1026.
				showProgress(getString(R.string.submitting_data), false);
				ensureResultHandler();
				MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(msg,
						UserInfo.getInstance().getUserId(), new ResponseCallback(this));

			} else {
				showToastResource(R.string.please_select_encourage_tip);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();
		// getArguments must be non-null here; newInstance sets the bundle.
		if (data.containsKey("group_id")) {
			groupId = data.getString("group_id");
		}
		if (data.containsKey("group_number")) {
			groupNumber = data.getString("group_number");
		}
		if (data.containsKey("group_name")) {
			groupName = data.getString("group_name");
		}
		if (data.containsKey("message_type")) {
			messageType = data.getString("message_type");
		}
		// An empty "text" leaves textItems unset.
		if (data.containsKey("text")) {
			String text = data.getString("text");
			if (!StringUtils.isEmpty(text)) {
				// ItemListTypeToken2 supplies the List<UserInfo2> type, which Gson needs in order
				// to build UserInfo2 objects rather than generic maps.
				textItems = JsonHelper.getGson().fromJson(text, new ItemListTypeToken2(this).getType());
			}
		}

		if (data.containsKey("selected_ids_in")) {
			selectedIds = data.getStringArrayList("selected_ids_in");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, getString(R.string.select_encourage_title));
		UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
		UiHelper.setBackButton(view, this);
		UiHelper.setRightButton(view, R.drawable.ic_ok, this);

		textView = (TextView) view.findViewById(R.id.text);
		contentEdit = (EditText) view.findViewById(R.id.edit);
		if (contentEdit != null) {
			contentEdit.setHint(getString(R.string.please_input_encourage_content_tip));
		}
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);

		tabTitles = getResources().getStringArray(R.array.evaluate_tab_title);

		tabs.resetTabStyle();
		tabs.hideDivider();
		tabs.hideUnderline();
		Resources r = getResources();
		tabs.setIndicatorColor(r.getColor(R.color.tab_line_color));
		tabs.setIndicatorHeight(r.getDimensionPixelOffset(R.dimen.tab_line_height));
		tabs.setSelectedTextColor(r.getColor(R.color.tab_line_color));
		tabs.setTextColor(r.getColor(R.color.second_text_color));
		tabs.setTextSize(r.getDimensionPixelSize(R.dimen.ts_30));
		Display dm = getActivity().getWindowManager().getDefaultDisplay();
		// Each tab gets an equal share of the display width; for example, 1080 pixels over two
		// titles gives 540 per tab.
		int tabWidth = dm.getWidth() / tabTitles.length;
		tabs.setTabWidth(tabWidth);

		Bundle bundle = getArguments();

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Both pages get the same arguments, the shared edit box and this fragment, and differ
		// only in the "1" or "2" passed to setInputs.
		MemberSelectFragment f1 = MemberSelectFragment.newInstance(bundle);
		f1.setInputs(contentEdit, this, "1");
		fragments.add(f1);

		MemberSelectFragment f3 = MemberSelectFragment.newInstance(bundle);
		f3.setInputs(contentEdit, this, "2");
		fragments.add(f3);

		// The pages are managed by the activity's support FragmentManager, not by a child manager
		// of this fragment.
		pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabs.setViewPager(viewPager);
	}
}
