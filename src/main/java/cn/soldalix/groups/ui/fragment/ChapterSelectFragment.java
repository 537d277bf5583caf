/*
 * Publishes a message tied to a chosen chapter, relying on buildMessage, fillUserInfo and
 * sendToService inherited from PublishMessageFragment. The chapter id and name come from the
 * arguments if present. Otherwise they come from the last chapter saved in UserPrefs for this
 * user, group and message type. If neither exists, the SelectChapter screen opens with request
 * code 105 once the activity is created. A chapter picked there is saved back as the last one and
 * shown in chapterView. send requires a chapter, saves the message locally, then sends media
 * messages through MessageService and all others through sendToService.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectInfo;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.SelectChapter;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 周计划
 */
public final class ChapterSelectFragment extends PublishMessageFragment {

	private String categoryId;
	private String categoryName;
	/**
	 * Request code for SelectChapter; the literal case 105 in onActivityResult must stay equal to
	 * it.
	 */
	protected final int requestCode = 105;
	private TextView chapterView;
	private MemberItem selectedChapter;

	/**
	 * Loaded in onCreate for the current user and message type; its name, when non-empty, goes
	 * into the title.
	 */
	private CollectInfo category;

	/**
	 * 打开章节选择页面
	 */
	private void showSoftInput() {
		// Opens SelectChapter with the group and message-type details; the picked chapter arrives
		// in onActivityResult under requestCode.
		Intent i = SelectChapter.createIntent(getActivity(), getTitleText(), getGroupNumber(), getGroupName());
		SelectChapter.putExtras(i, getGroupId(), getGroupNumber(), getGroupName(), getGroupType(), getMessageType());
		startActivityForResult(i, requestCode);
	}

	/**
	 * 创建一个新的实例 {@link ChapterSelectFragment}
	 */
	public static ChapterSelectFragment newInstance22(Bundle data) {
		ChapterSelectFragment f = new ChapterSelectFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return R.layout.publish_course_message;
	}

	@Override
	protected final String getTitleText() {
		if (category != null && !StringUtils.isEmpty(category.getName())) {
			// For example, a category named "Math" yields publish_week_plan_title_fmt formatted
			// with "Math"; without a category name the superclass title is used.
			return getString(R.string.publish_week_plan_title_fmt, category.getName());
		} else {
			return super.getTitleText();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void send() {
		if (isSubmitted()) {
			return;
		}
		// categoryId is "" when the chosen chapter had a null id, so such a chapter is refused
		// here before Long.parseLong could throw on it.
		if (StringUtils.isEmpty(categoryId)) {
			showToastResource(R.string.course_message_select_chapter_title);
			return;
		}

		ChatMessage msg = buildMessage(true);
		if (msg == null) {
			return;
		}
		// The chapter name serves as both title and category name, and the group number, not the
		// group id, fills the group field.
		msg.setTitle(categoryName);
		msg.setCategoryId(Long.parseLong(categoryId));
		msg.setCategoryName(categoryName);
		msg.setGroupId(getGroupNumber());
		CacheHelper.prepareMessage(msg);
		fillUserInfo(msg);
		MessageService2 ms = MessageService2.getInstance(getActivity().getApplicationContext());
		String userId = UserInfo.getInstance().getUserId();
		// With a null record nothing is sent and the fragment is not marked submitted, so send can
		// run again.
		AnswerRecord ar = ms.saveMessage(msg, userId);
		if (ar != null) {
			markSubmitted();
			if (msg.getMedias() != null && !msg.getMedias().isEmpty()) {
				// Media messages are sent using the saved record's message and group ids rather
				// than msg itself.
				MessageService.getInstance(getActivity()).sendMediaMessage(ar.getMessageId(), ar.getGroupId(), userId);
			} else {
				sendToService(ms, msg, userId);
			}
			resetAfterSend();
		}
	}

	@Override
	protected final boolean hasContent() {
		// A chosen chapter alone counts as content even when nothing is typed.
		if (!StringUtils.isEmpty(categoryId)) {
			return true;
		}
		return super.hasContent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A chapter from the arguments takes priority; the saved one is consulted only when both
		// id and name are missing. chapterView is usable here because onViewCreated runs before
		// onActivityCreated.
		if (StringUtils.isEmpty(categoryId) && StringUtils.isEmpty(categoryName)) {
			MemberItem last = UserPrefs.getLastChapter(getActivity(), UserInfo.getInstance().getUserId(),
					getGroupNumber(), getMessageType());
			if (last == null) {
				// With no remembered chapter the picker opens at once.
				showSoftInput();
			} else {
				selectedChapter = last;
				categoryId = last.getId() == null ? "" : String.valueOf(selectedChapter.getId());
				categoryName = last.getName();
				chapterView.setText(StringUtils.nullToEmpty(categoryName));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled picker closes the whole screen only if no chapter was ever chosen;
			// cancelled results for other request codes stop here.
			if (requestCode == this.requestCode) {
				super.onActivityResult(requestCode, resultCode, data);
				if (selectedChapter == null && StringUtils.isEmpty(categoryId)) {
					finishWithResult(data);
				}
			}
			return;
		}

		switch (requestCode) {
		case 105:
			// Missing data, empty text and unparseable JSON are treated alike: the screen closes
			// only when there is no earlier chapter, otherwise the earlier one stays.
			if (data == null) {
				if (selectedChapter == null) {
					closeSelf();
				}
				return;
			}
			String t = data.getStringExtra("text");
			if (StringUtils.isEmpty(t)) {
				if (selectedChapter == null) {
					closeSelf();
				}
				return;
			}
			MemberItem course = MemberItem.fromJson(t);
			if (course == null) {
				if (selectedChapter == null) {
					closeSelf();
				}
				return;
			}
			// The pick is remembered per user, group and message type, so the next visit starts
			// with it.
			UserPrefs.saveLastChapter(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(),
					getMessageType(), course);
			selectedChapter = course;
			categoryId = selectedChapter.getId() == null ? "" : String.valueOf(selectedChapter.getId());
			categoryName = selectedChapter.getName();
			chapterView.setText(StringUtils.nullToEmpty(categoryName));
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chapter_item) {
			showSoftInput();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// getArguments must be non-null here; newInstance22 supplies the bundle.
		if (data.containsKey("category_id")) {
			categoryId = data.getString("category_id");
		}
		if (data.containsKey("category_name")) {
			categoryName = data.getString("category_name");
		}
		category = CollectInfo.query(getActivity(), UserInfo.getInstance().getUserId(), getMessageType());
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.chapter_item).setOnClickListener(this);
		chapterView = (TextView) view.findViewById(R.id.chapter);
		if (!StringUtils.isEmpty(categoryName)) {
			chapterView.setText(categoryName);
		}
	}
}
