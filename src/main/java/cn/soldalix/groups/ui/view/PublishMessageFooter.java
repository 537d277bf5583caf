/*
 * Shows a bottom panel of group apps and turns a tapped app into a launched screen. bind stores
 * the group details, loads the app list for parentId, leaves out one entry in one case, fills the
 * paging panel and registers a content observer once. onItemSelected then either launches at once
 * or opens a cached action sheet, whose choice arrives in onMenuItemSelected. Both paths hide the
 * footer and start the screen through launchIntent, which prefers the bound fragment. Changes
 * under the notice and group URIs post message 1 to the view's own handler, which reloads the list
 * until release sets destroyed.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.ChatOption;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.GroupSwitch;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Iterator;

public class PublishMessageFooter extends RelativeLayout implements Handler.Callback, View.OnClickListener,
		AppsEntryViewPager.OnItemSelectedListener, ActionSheet.ActionSheetListener {

    private AppsEntryPanel appsEntryPanel;
    private View opacityView;

    private BaseFragment fragment;
    private MGBaseFragmentActivity activity;
    /**
     * The app whose action sheet is open. onItemSelected sets it before showing the course sheet,
     * onMenuItemSelected reads it back, and each bind clears it.
     */
    private DbSqlUtils.CollectItem selectedItem;

    private String currentId;
    private String groupId;
    private String parentId;
    private String groupName;
    private String messageType;
    private String userId;
    private boolean allowPublish;

    private ActionSheet publishMenu;
    private ActionSheet chapterMenu;
    private ActionSheet courseMenu;

    /**
     * Only bind reads this, so it must be set before bind to have any effect. While it is false
     * and the message type is "5", the entry with code "1049" is left out of the list.
     */
    private boolean canRemoveOption = false;

    /**
     * Built with this view as its callback, so messages sent by ChangeObserver run handleMessage
     * on the thread that created the view.
     */
    private Handler handler = new Handler(this);

    private ChangeObserver changeObserver;

    /**
     * Set by release. handleMessage checks it so that a reload queued before release does not
     * touch the panel.
     */
    private boolean destroyed;
	
	public PublishMessageFooter(Context context) {
		super(context);
	}

	public PublishMessageFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublishMessageFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public PublishMessageFooter(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Returns the zero-based page, at eight items per page, that holds the item whose code equals
     * key. i is the item's one-based position: item 8 gives 8/8=1, and because 8%8==0 the page
     * drops to 0; item 9 gives page 1; item 16 gives 2, then 1. A null list, an empty list or an
     * empty key gives page 0. If no code matches, i ends at size+1, so a list of 8 yields page 1.
     */
    private static int findPageOfItem(ArrayList<DbSqlUtils.CollectItem> items, String key) {
        if(items == null || items.isEmpty() || StringUtils.isEmpty(key)) {
            return 0;
        }

        Iterator<DbSqlUtils.CollectItem> it = items.iterator();
        int i = 1;
        while(it.hasNext()) {
            DbSqlUtils.CollectItem t = it.next();
            if(StringUtils.isSame(t.getCode(), key)) {
                break;
            }
            i++;
        }

        int itemPerPage = 8;
        int page = i / itemPerPage;
        if(i % itemPerPage == 0) {
            page = (page > 0) ? (page - 1) : 0;
        }
        return page;
    }

    /**
     * Starts the intent from the bound fragment when there is one. A CardMessageListFragment
     * starts it for a result with request code 0, so that fragment receives onActivityResult;
     * other fragments start it plainly. With no fragment and no activity, the view's own context
     * starts it.
     */
    private void launchIntent(Intent intent) {
        if(fragment != null) {
            if(fragment instanceof CardMessageListFragment) {
                fragment.startActivityForResult(intent, 0);
            } else {
                fragment.startActivity(intent);
            }
        } else if(activity != null) {
            activity.onBackPressed();
        } else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Call this when the owner is torn down. It marks the view destroyed so queued reloads are
     * dropped, and it unregisters the observer from both URIs it was registered on.
     */
    public final void release() {
        destroyed = true;
        if(changeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(changeObserver);
        }
    }

	/**
	 * Must run after inflation, because it uses the appsEntryPanel found in onFinishInflate. It
	 * stores the group fields that every later launch uses, then fills the panel with the apps
	 * queried for parentId, selecting currentId and opening on that item's page.
	 */
	public final void bind(BaseFragment fragment, String currentId, String groupId, String parentId,
						   String groupName, String type, boolean allowPublish, String userId) {
		selectedItem = null;
		this.fragment = fragment;
		this.currentId = currentId;
		this.groupId = groupId;
		this.parentId = parentId;
		this.messageType = type;
		this.groupName = groupName;
		this.allowPublish = allowPublish;
		this.userId = userId;

		Context context = getContext();

		appsEntryPanel.setBackgroundColor(context.getResources().getColor(R.color.white));
		AppsEntryViewPager pager = appsEntryPanel.getPager();

		pager.setProvider(new ChatOption.Provider());
		pager.setOnItemSelectedListener(this);

        // 发消息菜单
        ArrayList<DbSqlUtils.CollectItem> items = GroupManager.queryGroupApps(context, this.parentId, "1", userId);
        // A null query result is treated as an empty list, so the panel and findPageOfItem always
        // receive a list.
        if (items == null) {
            items = new ArrayList<DbSqlUtils.CollectItem>();
        }

        // Only the first matching item is removed. The break right after remove stops the iterator
        // from being used once the list has changed.
        if ("5".equals(messageType) && !canRemoveOption) {
            Iterator<DbSqlUtils.CollectItem> it = items.iterator();
            while (it.hasNext()) {
                DbSqlUtils.CollectItem item = it.next();
                if ("1049".equals(item.getCode())) {
                    items.remove(item);
                    break;
                }
            }
        }

        // Registered once per view, even when bind runs again. Passing true also reports changes
        // to URIs below each base URI.
        if(changeObserver == null) {
            ContentResolver resolver = context.getContentResolver();
            changeObserver = new ChangeObserver(handler);
            resolver.registerContentObserver(DbTables.NoticeContract.CONTENT_URI, true, changeObserver);
            resolver.registerContentObserver(DbTables.GroupUris.CONTENT_URI, true, changeObserver);
        }

		appsEntryPanel.setItems(items, currentId, findPageOfItem(items, currentId));
	}

	/**
	 * Handles a choice in one of three action sheets, told apart by identity. Each branch needs
	 * the selectedItem set by onItemSelected, turns the item id into a type string, hides the
	 * footer and launches.
	 */
	@Override
	public final void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
		if (actionSheet == publishMenu) {
            if (selectedItem == null) {
                return;
            }
            Intent intent = PublishMessage.buildIntentWithType(getContext(), groupId, parentId, groupName,
                    messageType, selectedItem.getCode());
            // The recent app is saved before the id is checked, so an id outside 0 to 2 still
            // records it even though nothing is launched.
            UserPrefs.saveRecentApp(getContext(), userId, parentId, selectedItem.getCode());
            String type;
            switch (item.getId()) {
                case 0:
                    type = "1";
                    break;
                case 1:
                    type = "2";
                    break;
                case 2:
                    type = "3";
                    break;
                default:
                    return;
            }
            intent.putExtra("type", type);
            setVisibility(View.GONE);
            launchIntent(intent);
        } else if (actionSheet == chapterMenu) {
            if (selectedItem == null) {
                return;
            }
            String type;
            switch (item.getId()) {
                case 0:
                    type = "4";
                    break;
                case 1:
                    type = "5";
                    break;
                case 2:
                    type = "6";
                    break;
                default:
                    return;
            }

            // These empty defaults stay when no question bank is saved. The ids become null when
            // the bank holds no id, because each is converted only when present.
            String gradeName = "";
            String subjectId = "";
            String versionId = "";
            String subjectName = "";
            String versionName = "";
            QuestionBank questionBank =  UserPrefs.getQuestionBank(getContext(), userId, parentId);
            if (questionBank != null) {
                String gradeId = questionBank.getGradeId() == null ? null : String.valueOf(questionBank.getGradeId());
                gradeName = questionBank.getGradeName();
                subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
                subjectName = questionBank.getSubjectName();
                versionId = questionBank.getVersionId() == null ? null : String.valueOf(questionBank.getVersionId());
                versionName = questionBank.getVersionName();
            }

            // The title joins the non-empty names with no separator. For example, grade "G7",
            // subject "Math" and version "V1" give "G7MathV1", and all three empty give "".
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                sb.append(gradeName);
            }
            if (!StringUtils.isEmpty(subjectName)) {
                sb.append(subjectName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                sb.append(versionName);
            }
            String title = "";
            if (sb.length() > 0) {
                title = sb.toString();
            }
            Intent intent = ChapterChooseMainTab.newIntent(getContext(), versionId,
                    title, subjectId);
            ChapterChooseMainTab.putType(intent, type);
            ChapterChooseMainTab.putGroupExtras(intent, groupId, parentId, groupName,
                    messageType, selectedItem.getCode());
            UserPrefs.saveRecentApp(getContext(), userId, parentId, selectedItem.getCode());
            setVisibility(View.GONE);
            launchIntent(intent);
        } else if (actionSheet == courseMenu) {
            if (selectedItem == null) {
                return;
            }
            String type;
            // Ids 0 and 1 give types "1" and "2". Any other id launches nothing.
            switch (item.getId()) {
                case 0:
                    type = "1";
                    break;
                case 1:
                    type = "2";
                    break;
                default:
                    return;
            }

            // Code "1047" goes to the publish screen with the chosen type. Code "1072" opens the
            // resource screen with version data.
            String code = selectedItem.getCode();
            if ("1047".equals(code)) {
                Intent intent = PublishMessage.buildIntentWithType(getContext(), groupId, parentId, groupName,
                        messageType, selectedItem.getCode());
                intent.putExtra("type", type);
                setVisibility(View.GONE);
                launchIntent(intent);
            } else if ("1072".equals(code)) {
                if (selectedItem == null) {
                    return;
                }
                String gradeName = "";
                String versionId = "";
                String subjectId = "";
                String versionName = "";
                String subjectName = "";
                // Type "2" reads the bank saved for the group, and type "1" reads the bank saved
                // for that type. The null branch is never reached, because the switch above lets
                // only these two types through.
                QuestionBank questionBank = "2".equals(type) ? UserPrefs.getQuestionBank(getContext(), userId, parentId) :
                        "1".equals(type) ? UserPrefs.getQuestionBankByType(getContext(), userId, type, parentId) : null;
                if (questionBank != null) {
                    String gradeId = questionBank.getGradeId() == null ? null : String.valueOf(questionBank.getGradeId());
                    gradeName = questionBank.getGradeName();
                    subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
                    subjectName = questionBank.getSubjectName();
                    versionId = questionBank.getVersionId() == null ? null : String.valueOf(questionBank.getVersionId());
                    versionName = questionBank.getVersionName();
                }

                StringBuilder sb = new StringBuilder();
                if (!StringUtils.isEmpty(gradeName)) {
                    sb.append(gradeName);
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    sb.append(subjectName);
                }
                if (!StringUtils.isEmpty(versionName)) {
                    sb.append(versionName);
                }
                String title = "";
                if (sb.length() > 0) {
                    title = sb.toString();
                }
                Intent intent = ResourceMainTab.buildIntent(getContext(), type, selectedItem.getCode());
                // The same type string is passed as both the launch type and the resource model.
                ResourceMainTab.putResourceModel(intent, type);
                ResourceMainTab.putVersionInfo(intent, versionId, subjectId, title);
                ResourceMainTab.putGroupInfo(intent, groupId, parentId, groupName,
                        messageType, selectedItem.getCode());
                UserPrefs.saveRecentApp(getContext(), userId, parentId, selectedItem.getCode());
                setVisibility(View.GONE);
                launchIntent(intent);
            }
        }
	}

	/**
	 * The pager calls this when an app is tapped. A ChatOption supplies its id as the key and has
	 * no URL; any other item uses its code and its URL.
	 */
	@Override
	public final void onItemSelected(Object item) {
		if (item == null) {
			return;
		}

        DbSqlUtils.CollectItem menuItem = (DbSqlUtils.CollectItem) item;
        String key;
        String url = null;
		if (item instanceof ChatOption) {
			key = ((ChatOption) item).getId();
		} else {
			key = menuItem.getCode();
            url = menuItem.getUrl();
		}

		// Tapping the app that is already current only hides the dim layer and launches nothing.
		if (!StringUtils.isEmpty(currentId)) {
			if (currentId.equals(key)) {
                if(opacityView != null) {
				    opacityView.setVisibility(View.GONE);
                }
				return;
			}
		}

		Intent intent;
		// An app with a URL opens in the web page screen. The URL is built from the app URL and
		// parentId, the page is marked as an app page with sharing, and the group details and key
		// are passed along.
		if(! StringUtils.isEmpty(url)) {
            String cacheFile = CacheHelper.buildAppUrl(url, parentId);
            intent = ViewWebPage.newIntent(getContext(), "", cacheFile);
            ViewWebPage.putAppFlag(intent);
            ViewWebPage.putShareFlag(intent);
            ViewWebPage.putGroupNumber(intent, parentId);
            ViewWebPage.putGroupInfo(intent, groupId, parentId, groupName, messageType, key);
            UserPrefs.saveRecentApp(getContext(), userId, parentId, menuItem.getCode());
		} else if ("__manager".equals(key)) {
			intent = GroupSwitch.createIntent(getContext(), groupId, parentId, groupName, messageType);
		} else {
			String t = menuItem.getCode();
			Context context = getContext();
            if ("1062".equals(t)) {
                intent = CreateGroup.newIntentType2(context);
                // Long.parseLong throws NumberFormatException when groupId is null or not a
                // number.
                CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
                CreateGroup.putParentGroupNumber(intent, parentId);
            } else {
                // 只有在应用中存在的用户才能操作
                if (!CacheHelper.isTypeSupported(getContext(), t)) {
                    return;
                }

                // These two codes need a choice first. The item is kept in selectedItem and the
                // course sheet, built once and then reused, is shown; the launch happens later in
                // onMenuItemSelected.
                if ("1047".equals(t) || "1072".equals(t)) {
                    selectedItem = menuItem;
                    if (selectedItem == null) {
                        return;
                    }
                    ActionSheet menu = courseMenu;
                    Context popupContext = getContext();
                    if (menu == null) {
                        menu = new ActionSheet(popupContext);
                        menu.setListener(this);
                        menu.addItem(0, popupContext.getString(R.string.from_language_points));
                        menu.addItem(1, popupContext.getString(R.string.from_course));
                        menu.addItem(3, popupContext.getString(R.string.cancel));
                        courseMenu = menu;
                    }
                    // Checking isShowing stops a second tap from showing the sheet again while it
                    // is already open.
                    if (!menu.isShowing()) {
                        menu.show();
                    }
                    return;
                }

                if ("1072".equals(t)) {
                    return;
                }

                intent = PublishMessage.buildIntentWithType(context, groupId, parentId, groupName,
                        messageType, menuItem.getCode());
                // Code "1005" also passes the current user's member type in this group.
                if ("1005".equals(t)) {
                    String memberType = DbSqlUtils.GroupMember.getUserType(getContext(), parentId, userId, userId);
                    PublishMessage.putContactType(intent, memberType);
                }
                UserPrefs.saveRecentApp(context, userId, parentId, t);
            }
		}
        // Every path that reaches this point hides the footer before the new screen starts.
        setVisibility(View.GONE);
        launchIntent(intent);
	}

    public final void setCanRemoveOption(boolean canRemoveOption) {
        this.canRemoveOption = canRemoveOption;
    }

    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Also makes the dim layer visible again, since tapping the current app hides it. This needs
     * onFinishInflate to have found that layer.
     */
    public final void show() {
        setVisibility(View.VISIBLE);
        opacityView.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Runs on the handler's thread for messages from ChangeObserver. Message 1 queries the apps
     * again with the stored parentId and userId and refills the panel, keeping currentId selected
     * and on its page. Any other message, and any message after release, returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(destroyed) {
            return false;
        }
        switch (msg.what) {
            case 1: {
                // 发消息菜单
                ArrayList<DbSqlUtils.CollectItem> items = GroupManager.queryGroupApps(getContext(), parentId, "1", userId);
                if (items == null) {
                    items = new ArrayList<DbSqlUtils.CollectItem>();
                }

                String defaultId = currentId;
                appsEntryPanel.setItems(items, defaultId, findPageOfItem(items, defaultId));
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the dim layer hides the whole footer.
        if(id == R.id.opacity_view) {
            setVisibility(View.GONE);
            return;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        opacityView = findViewById(R.id.opacity_view);
        opacityView.setVisibility(View.VISIBLE);
        opacityView.setOnClickListener(this);
        appsEntryPanel = (AppsEntryPanel) findViewById(R.id.apps_entry_panel);
    }

    /**
     * Forwards database change notices as message 1 on the given handler, but only while the bound
     * fragment is added, so reloads stop once it is detached. Because it reads fragment, bind must
     * have set one.
     */
    private final class ChangeObserver extends ContentObserver {
        private Handler observerHandler;
        public ChangeObserver(Handler handler) {
            super(handler);
            this.observerHandler = handler;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(fragment.isAdded()) {
                observerHandler.sendEmptyMessage(1);
            }
        }
    }
}
