/*
 * Shows a group's summary page: a header with name, number and avatar, an optional chat row, an
 * optional manager row, and a paged panel of app entries built from the group type and the stored
 * app records. The caller creates it through newInstance with the group's id, number, name and
 * type. onCreate reads those arguments, onViewCreated binds the views and registers the exit
 * receiver, and onActivityCreated fills the data and registers three content observers. Each
 * observer posts a message code to the shared handler, so a database change rebuilds only its own
 * part of the screen on the handler's thread. Taps on the header, rows and app entries open other
 * screens chosen by group type, entry key or app code. onDestroyView unregisters the observers and
 * the receiver.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.ChatContract;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbTables.GroupUris;
import cn.soldalix.groups.logic.database.DbTables.NoticeContract;
import cn.soldalix.groups.logic.model.ChatOption;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.AddMembers;
import cn.soldalix.groups.ui.CRMClientContactList;
import cn.soldalix.groups.ui.CRMClientInfo;
import cn.soldalix.groups.ui.CRMClientList;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.ClassGroupList;
import cn.soldalix.groups.ui.ClassRatingMain;
import cn.soldalix.groups.ui.CourseInfoDetail;
import cn.soldalix.groups.ui.CourseVersionSummary;
import cn.soldalix.groups.ui.EvaluateResultTab;
import cn.soldalix.groups.ui.GroupImages;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.GroupTimeTable;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.PersonSpace;
import cn.soldalix.groups.ui.ResourceSummaryTab;
import cn.soldalix.groups.ui.SchoolInfo;
import cn.soldalix.groups.ui.SchoolSmsManager;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectColumn;
import cn.soldalix.groups.ui.SubscriberDetail;
import cn.soldalix.groups.ui.TopicList;
import cn.soldalix.groups.ui.VScreenList;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.ImageLoader.AvatarDisplayer;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;

import java.util.ArrayList;

public final class SearchInGroupBaseFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, cn.soldalix.groups.ui.view.AppsEntryViewPager.OnAppClickListener {
	/**
	 * Created with this fragment as its callback, so every message the observers post ends up in
	 * handleMessage, on the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler(this);
	private ImageView avatarView;
	// apps panel.
	private AppsEntryPanel appsPanel;
	private TextView classNameView;
	private TextView classNumberView;
	private View chatItemView;
    private View managerLayout;
	private PersonInfoEditView personInfoEdit;
	// pager height from the layout, restored when more than four entries are shown.
	private int mPagerHeight;
	/**
	 * Set by GroupExitReceiver when the exit broadcast names this group's number; onResume reads
	 * it and closes the fragment.
	 */
	private boolean mPendingFinishOnResume = false;

	/**
	 * The bundle must carry the string keys group_id, group_number, group_name and group_type,
	 * because onCreate reads them from getArguments() with no null check.
	 */
	public static SearchInGroupBaseFragment newInstance(Bundle data) {
		SearchInGroupBaseFragment f = new SearchInGroupBaseFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Copied from the arguments in onCreate; groupType is a string code compared with equals()
	 * throughout, so an unknown or null type falls into the else branches.
	 */
	protected String groupId;
	protected String groupNumber;
	protected String groupName;
	protected String groupType;

	/**
	 * 创建内容视图
	 *
	 * @param inflater 创建视图用的布局装入器
	 * @param container 父容器
	 * @param savedInstanceState 保存的实例状态
	 *
	 * @return 内容视图
	 */
	@Override
	protected View createContentView(android.view.LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.search_in_group_base, container, false);

		return view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 1 comes from ChatVisibilityObserver, code 2 from GroupInfoObserver and code 3 from
		// AppsChangeObserver.
		switch (msg.what) {
		case 1: {
			// The chat row is shown only for types "1" and "2", and only while ExtraValue.isHidden
			// reports false for the current user and this group number; refreshGroupHeader applies
			// the same rule.
			if ("1".equals(groupType) || "2".equals(groupType)) {
				String userId = UserInfo.getInstance().getUserId();
				boolean noticeHidden = ExtraValue.isHidden(getActivity(), userId, groupNumber);
				if (noticeHidden) {
					chatItemView.setVisibility(View.GONE);
				} else {
					chatItemView.setVisibility(View.VISIBLE);
				}
			} else {
				chatItemView.setVisibility(View.GONE);
			}
		}
			break;
		case 2:
			refreshGroupHeader();
			break;
		case 3:
			loadAppEntries();
			break;
		default:
			break;
		}

		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onViewCreated runs before this, so appsPanel, the header views and mPagerHeight are
		// already set when the panel and header are filled.
		loadAppEntries();
		if (personInfoEdit != null) {
			String userId = UserInfo.getInstance().getUserId();
			// The current user id is passed in both user positions. onActivityResult sends result
			// code 1001 to this view, and the view was bound with this fragment.
			personInfoEdit.bind(this, userId, userId, groupNumber, groupType);
		}
		refreshGroupHeader();
		ContentResolver resolver = getActivity().getContentResolver();
		// The observers are created once and kept in fields, so a recreated view registers the
		// same instances that onDestroyView unregistered.
		if (mContentObserver == null) {
			mContentObserver = new ChatVisibilityObserver(handler);
		}
		// notifyForDescendants is true, so a change to any URI under these roots triggers the
		// observer.
		resolver.registerContentObserver(GroupUris.contentUri, true, mContentObserver);
		if (mAppContentObserver == null) {
			mAppContentObserver = new AppsChangeObserver(handler);
		}
		resolver.registerContentObserver(NoticeContract.contentUri, true, mAppContentObserver);
		if (mGroupInfoObserver == null) {
			mGroupInfoObserver = new GroupInfoObserver(handler);
		}
		// The group-info observer watches both this group's URI (built from groupId) and the whole
		// chat table; both post code 2, which reloads the header.
		resolver.registerContentObserver(Uri.withAppendedPath(GroupContract.contentUri, groupId), true, mGroupInfoObserver);
		resolver.registerContentObserver(ChatContract.contentUri, true, mGroupInfoObserver);
		
	}

	/**
	 * The list mixes ChatOption entries, whose keys start with "__", and CollectItem records;
	 * onAppClick tells them apart by type. For group types outside the listed set the list stays
	 * empty and the panel is hidden.
	 */
	private void loadAppEntries() {
		String userId = UserInfo.getInstance().getUserId();
		ArrayList<CollectItem> items = GroupManager.queryGroupApps(getActivity(), groupNumber, null, userId);
		ArrayList<Object> apps = new ArrayList<Object>();
		if ("1".equals(groupType) || "2".equals(groupType)
				|| "12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType) || "5".equals(groupType)
				|| "10".equals(groupType) || "8".equals(groupType) || "9".equals(groupType) || "19".equals(groupType)
				|| "16".equals(groupType)) {
			// The leading entry depends on the type. Types 5, 10, 8 and 9 get no leading entry;
			// the manager row below the header is shown instead.
			if ("2".equals(groupType) || "1".equals(groupType)) {
			    apps.add(ChatOption.create("__members",
				    		getString(R.string.main_right_menu_act_add_members),
							R.drawable.ico_search_customer_contacts));
			} else if ("16".equals(groupType)) {
                apps.add(ChatOption.create("__client_contact",
                        getString(R.string.group_members_crm_client_info),
						R.drawable.ico_search_customer_contacts));
            } else if ("5".equals(groupType) || "10".equals(groupType) || "8".equals(groupType) || "9".equals(groupType)) {
				managerLayout.setVisibility(View.VISIBLE);
			}

            if ("2".equals(groupType)) {
                apps.add(ChatOption.create("__class_schedule", getString(R.string.main_right_menu_class_schedule), R.drawable.ic_class_schedule_in_panel));
            }

            // Stored apps follow the built-in leading entries. The query result is cleared once it
            // has been copied.
            if (items != null && !items.isEmpty()) {
                apps.addAll(items);
                items.clear();

                // drop the first app with code "1019"
                int size = apps.size();
                // Only the first entry with code "1019" is removed. The break right after remove
                // keeps the index loop from reading past the shortened list.
                for (int i = 0; i < size; i++) {
                    Object item = apps.get(i);
                    if (item instanceof CollectItem && "1019".equals(((CollectItem) item).getCode())) {
                        apps.remove(item);
                        break;
                    }
                }
            }

			// The course entry appears when any stored app of this group and user carries one of
			// these eight codes.
			ArrayList<String> codes = new ArrayList<String>();
			codes.add("1031");
			codes.add("1029");
			codes.add("1030");
			codes.add("1012");
			codes.add("1043");
			codes.add("1052");
			codes.add("1053");
			codes.add("1054");
			boolean has = CollectItem.hasAnyOf(getActivity(), groupNumber, codes, UserInfo.getInstance().getUserId());
			if (has) {
				apps.add(ChatOption.create("__course",
						getString(R.string.course_title),
						R.drawable.bg_course_column));
			}

			// The rest keeps a fixed order: vitality indices, evaluation (type 2 only),
			// notifications, "my", topics, then images and files.
			apps.add(ChatOption.create("__vitality_indices",
					getString(R.string.vitality_indices),
					R.drawable.ico_summarize));
			if ("2".equals(groupType)) {
				apps.add(ChatOption.create("__EVALUATE",
						getString(R.string.evaluate_app_title),
						R.drawable.bg_search_evaluation));
			}
			apps.add(ChatOption.create("__notification",
					getString(R.string.main_right_menu_filter_notification),
					R.drawable.ico_search_remind));

			// The "__my" entry needs the current user to be a member of the group. Type 5 also
			// needs one of the codes 1016, 1011 or 1049, checked with the extra "1" argument.
			GroupMember member = GroupMember.query(getActivity(), groupNumber, userId, userId);
			if (member != null) {
				if (!"5".equals(groupType)) {
					apps.add(ChatOption.create("__my",
							getString(R.string.main_right_menu_filter_my),
							R.drawable.ic_my_in_panel));
				} else if (CollectItem.hasAnyOf(getActivity(), groupNumber, new String[]{"1016", "1011", "1049"}, UserInfo.getInstance().getUserId(), "1")) {
                    apps.add(ChatOption.create("__my",
                            getString(R.string.main_right_menu_filter_my),
                            R.drawable.ic_my_in_panel));
                }
			}
			apps.add(ChatOption.create("__topic",
					getString(R.string.main_right_menu_filter_topic),
					R.drawable.ic_topic_in_panel));
			// Types 12, 13 and 14 get no images or files entries.
			if (!"12".equals(groupType) && !"13".equals(groupType) && !"14".equals(groupType)) {
				apps.add(ChatOption.create("__images",
						getString(R.string.main_right_menu_filter_image),
						R.drawable.ic_images_in_panel));
				apps.add(ChatOption.create("__files",
						getString(R.string.main_right_menu_filter_file),
						R.drawable.ic_files_in_panel));
			}
		}

		// Four entries or fewer use a fixed 120dp pager; more restore the height read from the
		// layout. Example: type "16" with no stored apps, no course codes and no membership gives
		// client contact, vitality, notifications, topics, images and files, which is 6 entries,
		// so it uses mPagerHeight. Type "13" under the same conditions gives vitality,
		// notifications and topics, which is 3 entries, so it uses 120dp.
		if (apps.isEmpty()) {
			appsPanel.setVisibility(View.GONE);
		} else {
		    int size = apps.size();
		    if (size <= 4) {
                android.view.ViewGroup.LayoutParams params = appsPanel.getPager().getLayoutParams();
                params.height = KeyboardUtils.dp2px(getActivity(), 120.0f);
                appsPanel.getPager().setLayoutParams(params);
		    } else {
                android.view.ViewGroup.LayoutParams params = appsPanel.getPager().getLayoutParams();
                params.height = mPagerHeight;
                appsPanel.getPager().setLayoutParams(params);
		    }
		}
		// The pager returns to the first page before its data is replaced. The pager and the panel
		// then receive the same list.
		appsPanel.getPager().setCurrentItem(0);
		appsPanel.getPager().setAdapterData(apps, R.layout.group_compound_info_apps_grid_view, false);
		appsPanel.setData(apps);
	}

	/**
	 * Reloads the group row for this group number and the current user; if no row is found, the
	 * header keeps its current contents.
	 */
	private void refreshGroupHeader() {
		GroupInfo2 groupInfo = GroupInfo2.load(getActivity(), GroupContract.contentUri, groupNumber,
				UserInfo.getInstance().getUserId());
		if (groupInfo != null) {
			classNameView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
			classNumberView.setText(StringUtils.emptyIfNull(groupInfo.getNumber()));
			String avatarUrl = groupInfo.getAvatar();
			// Types 2 and 1 have their own covers, and types 9, 10 and 8 use the subscriber icon.
			// Every other type, including 5 and unknown types, uses the school cover.
			int defaultCover;
			if ("2".equals(groupType)) {
				defaultCover = R.drawable.ic_class_cover_small;
			} else if ("1".equals(groupType)) {
				defaultCover = R.drawable.ic_group_cover_small;
			} else if (!"5".equals(groupType)
					&& ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType))) {
				defaultCover = R.drawable.ico_subscriber;
			} else {
				defaultCover = R.drawable.ic_school_cover_small;
			}
			// The avatar is loaded from the network only when a URL exists and connectivity is
			// available. Otherwise any pending display on the view is cancelled before the default
			// cover is set directly.
			if (!StringUtils.isEmpty(avatarUrl) && ConnectivityUtils.isAvailable()) {
				// The options use exact scaling and the AvatarDisplayer, with defaultCover passed
				// to three of the builder calls.
				DisplayImageOptions options = new DisplayImageOptions.Builder().b().c().a()
						.imageScaleType(ImageScaleType.EXACTLY).b(defaultCover).c(defaultCover).a(defaultCover)
						.a(new AvatarDisplayer()).f();
				ImageLoader.displayImage(avatarView, avatarUrl, options, 1, null);
			} else {
				ImageLoader.cancelDisplay(avatarView);
				avatarView.setImageResource(defaultCover);
			}
			// This repeats the chat-row rule, so a header refresh also updates the row's
			// visibility.
			if ("1".equals(groupType) || "2".equals(groupType)) {
				if (ExtraValue.isHidden(getActivity(), UserInfo.getInstance().getUserId(), groupNumber)) {
					chatItemView.setVisibility(View.GONE);
				} else {
					chatItemView.setVisibility(View.VISIBLE);
				}
			} else {
				chatItemView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * All three observer classes follow one pattern: on any change they post their message code,
	 * but only while the fragment is added, so the handler never updates views of a detached
	 * fragment.
	 */
	private final class AppsChangeObserver extends ContentObserver {
		private Handler handler;

		public AppsChangeObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (isAdded()) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	private final class ChatVisibilityObserver extends ContentObserver {
		private Handler handler;

		public ChatVisibilityObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (isAdded()) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private final class GroupInfoObserver extends ContentObserver {
		private Handler handler;

		public GroupInfoObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (isAdded()) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	private ChatVisibilityObserver mContentObserver;
	private AppsChangeObserver mAppContentObserver;
	private GroupInfoObserver mGroupInfoObserver;

	/**
	 * 取消注册内容观察者
	 */
	private void unregisterObservers() {
		ContentResolver resolver = getActivity().getContentResolver();
		if (mContentObserver != null) {
			resolver.unregisterContentObserver(mContentObserver);
		}
		if (mGroupInfoObserver != null) {
			resolver.unregisterContentObserver(mGroupInfoObserver);
		}
		if (mAppContentObserver != null) {
			resolver.unregisterContentObserver(mAppContentObserver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with request code 1001 goes to the person info view; every other
		// result, and any non-OK result, goes to the base class.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (personInfoEdit != null) {
					personInfoEdit.handleActivityResult(requestCode, resultCode);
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

	@Override
	public void onClick(View v) {
		// Click dispatch by view id: back, in-group search, avatar, chat row and manager row.
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			// The title search button opens message search in mode 0, with the group name as the
			// screen title.
			SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
			options.setMode(0);
			options.setTitle(groupName);
			startActivity(SearchMessage.createIntent(getActivity(), options));
		} else if (id == R.id.user_avatar) {
			// The avatar opens a detail screen chosen by group type. The "__group_info" key in
			// onAppClick uses the same mapping.
			if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
				startActivity(CourseInfoDetail.newIntent(getActivity(), groupId, groupNumber, groupType));
			} else if ("16".equals(groupType)) {
				startActivity(CRMClientInfo.newIntent(getActivity(), groupId, groupNumber));
			} else if ("5".equals(groupType)) {
				startActivity(SchoolInfo.buildIntent(getActivity(), groupId, groupName));
			} else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
				startActivity(SubscriberDetail.newIntent(getActivity(), groupId, groupNumber));
			} else {
				startActivity(GroupInfo.createIntent(getActivity(), groupId, groupNumber));
			}
		} else if (id == R.id.chat_item) {
			// The chat opens with the fixed type "2" and only when a group number is known.
			if (groupNumber != null) {
				startActivity(Chat.newIntent(getActivity(), groupNumber,
                        "2", groupName));
			}
		} else if (id == R.id.manager_layout) {
			startActivity(SchoolSmsManager.createIntent(getActivity(), groupNumber, groupId, groupName, groupType));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		groupId = data.getString("group_id");
		groupNumber = data.getString("group_number");
		groupName = data.getString("group_name");
		groupType = data.getString("group_type");
	}

	@Override
	public void onAppClick(Object o) {
		if (o == null) {
			return;
		}

		if (groupNumber == null) {
		 	return;
		}

	 	if (o instanceof ChatOption) {
	 		String key = ((ChatOption) o).getKey();
	 		if ("__vitality_indices".equals(key)) {
	 			// Types 12 to 14 format the subject summary path with the group number. Other
	 			// types need a stored report id and open nothing if the group row or the report id
	 			// is missing. Except for type 5, "?groupId=" plus the group number is appended.
	 			// Example: report id r1 and group number g give the formatted report path followed
	 			// by ?groupId=g.
	 			if (!StringUtils.isEmpty(groupNumber)) {
					String url;
					if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
						url = UrlBuilder.buildUrl("/rest/subjectmerge/query/data/summary/%1$s", groupNumber);
					} else {
						GroupInfo2 groupInfo = GroupInfo2.load(getActivity(), GroupContract.contentUri, groupNumber, UserInfo.getInstance().getUserId());
						if (groupInfo == null) {
							return;
						}
						String reportId = groupInfo.getReportId();
						if (StringUtils.isEmpty(reportId)) {
							return;
						}
						url = UrlBuilder.buildUrl("/rest/statistics/report/%1$s", reportId);
						if (!"5".equals(groupType)) {
							url += "?groupId=" + groupNumber;
						}
					}
	 				if (!StringUtils.isEmpty(url)) {
						Intent i = ViewWebPage.newIntent(getActivity(), getString(R.string.group_vitality_indices), url);
						// Only types 12 to 14 mark the web page intent as featured.
						if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
							ViewWebPage.setFeatured(i);
						}
						startActivity(i);
					}
	 			}
	 		} else if ("__class_schedule".equals(key)) {
	 		    startActivity(GroupTimeTable.newIntent(getActivity(), groupId, groupNumber, groupName, false));
            } else if ("__my".equals(key)) {
                // The member record is queried again on tap, so a user who has left since the
                // panel was built gets no screen.
                GroupMember groupMember = GroupMember.query(getActivity(), groupNumber,
                        UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (groupMember != null) {
                    startActivity(PersonSpace.newIntent(getActivity(), groupMember.getUserId(), groupNumber, groupId, groupName, groupMember.getName(), groupMember.getAvatar(), groupType));
                }
            } else if ("__topic".equals(key)) {
				startActivity(TopicList.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
			} else if ("__notification".equals(key)) {
				startActivity(NotifyList.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
			} else if ("__images".equals(key)) {
				startActivity(GroupImages.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
			} else if ("__files".equals(key)) {
                // File browsing reuses message search in mode 6.
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setMode(6);
                startActivity(SearchMessage.createIntent(getActivity(), options));
			} else if ("__group_info".equals(key)) {
				if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
					startActivity(CourseInfoDetail.newIntent(getActivity(), groupId, groupNumber, groupType));
				} else if ("16".equals(groupType)) {
					startActivity(CRMClientInfo.newIntent(getActivity(), groupId, groupNumber));
				} else if ("5".equals(groupType)) {
					startActivity(SchoolInfo.buildIntent(getActivity(), groupId, groupName));
				} else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
					startActivity(SubscriberDetail.newIntent(getActivity(), groupId, groupNumber));
				} else {
					startActivity(GroupInfo.createIntent(getActivity(), groupId, groupNumber));
				}
			} else if ("__client_contact".equals(key)) {
				startActivity(CRMClientContactList.newIntent(getActivity(), groupId, groupNumber, groupName));
			} else if ("__class_group".equals(key)) {
				startActivity(ClassGroupList.newIntent(getActivity(), groupNumber, groupId, groupName));
			} else if ("__EVALUATE".equals(key)) {
				// Evaluation results open only for members whose status is "2", "3" or "4"; any
				// other status, or no member record, does nothing.
				GroupMember groupMember = GroupMember.query(getActivity(), groupNumber,
						UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
				if (groupMember != null) {
					String status = groupMember.getEvaluationStatus();
					if ("4".equals(status) || "3".equals(status)) {
						startActivity(EvaluateResultTab.newIntent(getActivity(), UserInfo.getInstance().getUserId(),
								groupMember.getRole(), groupId, groupNumber, groupName));
					} else if ("2".equals(status)) {
						startActivity(EvaluateResultTab.newIntent(getActivity(), UserInfo.getInstance().getUserId(),
								groupMember.getRole(), groupId, groupNumber, groupName));
					}
				}
			} else if ("__class_rating".equals(key)) {
				startActivity(ClassRatingMain.newIntent(getActivity(), groupId, groupNumber));
			} else if ("__manager".equals(key)) {
				startActivity(SchoolSmsManager.createIntent(getActivity(), groupNumber, groupId, groupName, groupType));
			} else if ("__course".equals(key)) {
				startActivity(CourseVersionSummary.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
			} else if ("__members".equals(key)) {
				startActivity(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
			} else if ("__add_members".equals(key)) {
				// The user ids of the current members are collected and passed to the add screen.
				// If the group has no members the list stays null. Nothing happens without a
				// groupId.
				if (groupId != null) {
					ArrayList<String> userIds = null;
					ArrayList<GroupMember> members = GroupMember.queryList(getActivity(), groupNumber,
							UserInfo.getInstance().getUserId());
					if (members != null && !members.isEmpty()) {
						userIds = new ArrayList<String>();
						for (GroupMember member : members) {
							userIds.add(member.getUserId());
						}
					}
					startActivity(AddMembers.newIntent(getActivity(), groupId, groupNumber, groupName, groupType,
							userIds));
				}
			}
		} else {
			// loadAppEntries only adds ChatOption and CollectItem objects, so this cast holds for
			// entries from that list.
			CollectItem item = (CollectItem) o;
			String code = item.getCode();
			if ("1011".equals(code)) {
				startActivity(SelectColumn.createIntent(getActivity(), groupId, groupNumber, groupType, groupName));
			} else if ("1056".equals(code)) {
				String userId = UserInfo.getInstance().getUserId();
				// Code 1056 needs the current user's role to be "1" and a working network; each
				// failed check shows its own toast instead.
				if (!"1".equals(GroupMember.queryRole(getActivity(), groupNumber, userId, userId))) {
					showToastResource(R.string.permission_denied_not_manager);
				} else if (!CacheHelper.isNetworkAvailable(getActivity())) {
					showToastResource(R.string.network_broken);
				} else {
					startActivity(VScreenList.newIntent(getActivity(), item.getName(), groupNumber, groupName));
				}
			} else if ("1062".equals(code)) {
				startActivity(CRMClientList.newIntentWithAppName(getActivity(), groupId, groupNumber, groupName, item.getName()));
			} else if (("1047".equals(code) || "1072".equals(code))
					&& UserPrefs.isVisible(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, code)) {
				startActivity(ResourceSummaryTab.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType, code));
			} else {
				// Any other stored app opens message search in mode 2, filtered by the app's code.
				SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
				options.setMode(2);
				options.setTypeCode(item.getCode());
				startActivity(SearchMessage.createIntent(getActivity(), options));
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title depends on type: 2, 1 and 5 have their own strings, and every other type uses
		// the subscriber title.
		String type = null;
		if ("2".equals(groupType)) {
			type = getString(R.string.search_in_group_base_info_class_title);
		} else if ("1".equals(groupType)) {
			type = getString(R.string.search_in_group_base_info_group_title);
		} else if ("5".equals(groupType)) {
			type = getString(R.string.search_in_group_base_info_school_title);
		} else {
			type = getString(R.string.search_in_group_base_info_subscriber_title);
		}
		UiHelper.setTitle(this, type);

		UiHelper.setBackButton(view, this);
		UiHelper.setRightImageButton(view, R.drawable.ico_in_group_search, this);
		appsPanel = (AppsEntryPanel) view.findViewById(R.id.apps_panel);
		AppsEntryViewPager pager = appsPanel.getPager();
		pager.setOnAppClickListener(this);
		pager.setItemRenderer(new ChatOption.ItemRenderer());
		// Read before loadAppEntries changes the height, so it keeps the layout's original value
		// for lists longer than four.
		mPagerHeight = pager.getLayoutParams().height;
		personInfoEdit = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		classNameView = (TextView) view.findViewById(R.id.class_name);
		classNumberView = (TextView) view.findViewById(R.id.class_number);
		view.findViewById(R.id.user_avatar).setOnClickListener(this);
		chatItemView = view.findViewById(R.id.chat_item);
		chatItemView.setOnClickListener(this);
		// The chat and manager rows start hidden. refreshGroupHeader, handleMessage and
		// loadAppEntries show them when the type and state allow.
		chatItemView.setVisibility(View.GONE);
		managerLayout = view.findViewById(R.id.manager_layout);
		managerLayout.setOnClickListener(this);
		managerLayout.setVisibility(View.GONE);

		// The receiver is created with the view and unregistered in onDestroyView, so its
		// registration follows the view's lifetime.
		mExitReceiver = new GroupExitReceiver();
		// 注册退出群组/班群接收器
		FragmentActivity activity = getActivity();
		GroupExitReceiver receiver = mExitReceiver;
		IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_CLIENT");
        GroupManager.registerLocalReceiver(activity, receiver,
                filter);
	}

    private GroupExitReceiver mExitReceiver;

    private final class GroupExitReceiver extends BroadcastReceiver {

        private GroupExitReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast only sets the flag. Closing waits for the next onResume, even if the
            // fragment is resumed when the broadcast arrives.
            if (!isAdded()) {
                return;
            }
            String id = intent.getStringExtra("group_number");
            if (StringUtils.equal(id, groupNumber)) {
                mPendingFinishOnResume = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPendingFinishOnResume) {
            closeSelf();
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The observers stay in their fields after unregistering, so onActivityCreated reuses them
		// when the view is recreated.
		unregisterObservers();
		unregisterObservers();
		GroupManager.unregisterLocalReceiver(getActivity(), mExitReceiver);
	}
}
