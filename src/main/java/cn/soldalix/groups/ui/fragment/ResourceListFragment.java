/*
 * Shows a chapter's course resources in a pull-to-load list and lets the user open their images,
 * audio, video, links and files, and share or delete a resource. When the activity is created,
 * target items are read from the local cache and also requested fresh, and the newest resources
 * are requested. Every reply comes back through onMessageReceived, keyed by request id, and fills
 * the resources list that the inner adapter reads. Tapping a row or its more button stores
 * currentResource and opens an action sheet. A chosen target then goes through publishToGroup, and
 * through the group picker's activity result when no group is known, to submitResource. The
 * playing-audio fields are shared by the play and stop helpers, the player callbacks and the
 * adapter's bubble binder, so bubbles redraw in the right state after notifyDataSetChanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceShareRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PublishResourceMessage;
import cn.soldalix.groups.ui.SelectPublishMessageGroup;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.TextFormatter;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.FileOpener;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.ImageLoadListener;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ResourceListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AttachmentsView.OnAttachmentClickListener, AudioBubbleView.AudioPlayer.Callback, ExpandTextLayout.OnExpandListener,
        ImagesView.OnImageClickListener, MGSwipeRefreshListView.OnRefreshListener, MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.AudioStateBinder, ActionSheet.ActionSheetListener {

    /** 课程资源目标选择请求码 */
    private static final int REQUEST_PUBLISH_RESOURCE_TYPE_SELECT = 0;

    /** 发布资源请求码 */
    private static final int REQUEST_PUBLISH_RESOURCE = 1;

    /**
     * Read from the "chapter_id" argument. Requests parse it with Long.valueOf or Long.parseLong,
     * so it must be a numeric string.
     */
    private String chapterId;

    /**
     * Read from the "chapter_name" argument. It is shown as the title, with null shown as empty,
     * and is passed to the publish screen.
     */
    private String chapterName;

    /** 资源列表类型 */
    private String type;

    /**
     * Created in onViewCreated. Refresh and load more both start disabled, and load more is turned
     * on only after a large enough batch of resources arrives.
     */
    private MGSwipeRefreshListView pullList;

    /**
     * Created lazily by getAdapter, so all of its listeners and shared lists are wired up exactly
     * once.
     */
    private ResourceAdapter adapter;

    /**
     * Passed to the adapter's constructor and then to bindAttachments. onDestroyView clears it, so
     * the adapter keeps the same list instance, now empty.
     */
    private ArrayList<View> views;

    /**
     * Passed to the adapter through setViews and used as its itemViews for bindAudios. It is
     * cleared together with views in onDestroyView.
     */
    private ArrayList<View> attachmentViews;

    /**
     * Shared with the adapter, which adds each image URI whose load failed with a file-not-found
     * IO error. It is cleared when the view is destroyed.
     */
    private ArrayList<String> failedUrls;

    /**
     * Created on the first playback in startAudioPlayback and released in onDestroyView.
     */
    protected AudioBubbleView.AudioPlayer audioPlayer;

    /**
     * Attachment id of the audio now playing or loading. stopAudioPlayback sets it to null.
     * Bubbles and player callbacks compare against it to decide whether an event belongs to the
     * current audio.
     */
    private String playingAudioId;

    /**
     * Local path of the audio now playing. It is null while a remote file is still downloading.
     */
    private String playingFilePath;

    /**
     * File id passed as the audio URL while downloading. onBindAudioView compares it with an
     * attachment's file id.
     */
    private String playingUrl;

    /**
     * Bubble view of the current audio. A new playback or a stop resets it to the stopped state.
     */
    private View playingView;

    /**
     * True when the current audio is still downloading from the network. Rebound bubbles then show
     * loading instead of playing.
     */
    private boolean playingFlag;

    /**
     * Recorded when a text item collapses. restoreScrollPosition reads these to decide whether and
     * where to scroll back.
     */
    private String lastResourceId;
    private int lastTop;
    private int lastPosition;

    /**
     * Recorded when a text item expands. A later collapse of the same item uses them to offset the
     * list by the change in height.
     */
    private String expandedResourceId;
    private int expandedHeight;

    /**
     * Accumulated list of resources across loads. The same reference is given to the adapter, so
     * removing an item and calling notifyDataSetChanged updates the rows.
     */
    private List<CompactInfoSource> resources;

    /**
     * Action sheet of resource actions. It is rebuilt with clear() on each open and set to null on
     * destroy, so the next open creates a new sheet.
     */
    private ActionSheet popupMenu;

    /**
     * Action sheet with the single copy item. It is reused by clearing it.
     */
    private ActionSheet copyMenu;

    /**
     * Text from the last long click. The copy item formats it and puts it on the clipboard.
     */
    private String copyText;

    /**
     * Target items from the cache or from the fresh response. showResourceMenu opens nothing while
     * this is null or empty.
     */
    private List<ResourceListResponse.MemberItem> groupResources;

    /**
     * Set by each showResourceMenu call. The delete and share requests and their response handlers
     * all act on it.
     */
    private CompactInfoSource currentResource;

    /** 更多资源目标选择 */
    private ResourceListResponse.MemberItem selectedTarget;

    /** 群分组消息提交的群组id */
    private String groupNumber;

    /** 选择群组后是否进入发布资源界面 */
    private boolean pendingPublish = false;

    /** 下次加载时是否清空资源列表 */
    private boolean needRefresh = false;

    /**
     * The Bundle should carry chapter_id, chapter_name and type, and may carry group_number.
     * onCreate reads all of them.
     */
    public static ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment f = new ResourceListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_resource_list, container, false);
    }

    /**
     * onCreate has already filled chapterName and type, so the title, the subtitle and the add
     * button can be chosen here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, StringUtils.nullToEmpty(chapterName));
        // The type value chooses the subtitle. Only type "6" also gets the add button, whose click
        // is handled in onClick.
        if ("4".equals(type)) {
            UiHelper.setSubTitle(this, R.string.from_common_resource_title);
        } else if ("5".equals(type)) {
            UiHelper.setSubTitle(this, R.string.from_school_resource_title);
        } else if ("6".equals(type)) {
            UiHelper.setSubTitle(this, R.string.from_my_resource_title);
            UiHelper.setRightImageButton(view, R.drawable.ic_add, this);
        }
        UiHelper.setBackButton(view, this);

        views = new ArrayList<View>();
        attachmentViews = new ArrayList<View>();
        failedUrls = new ArrayList<String>();
        pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Both are disabled until data arrives. The 1052 response enables load more when the
        // accumulated list reaches 20 items.
        pullList.setRefreshEnabled(false);
        pullList.setLoadMoreEnabled(false);
        pullList.setOnRefreshListener(this);
        pullList.setMode(10);
        pullList.setOnItemClickListener(this);
        UiHelper.setupListView((ListView) pullList.getListView(), getActivity(), -1, null);
        // The adapter is attached while it has no data. getCount returns 0 while its resources
        // list is null.
        pullList.setAdapter(getAdapter());
    }

    /**
     * Cached targets are used at once so the menu can open before the network answers. The same
     * key "46" is then requested again, and the latest resources are loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //查询公共资源目标, 由本地缓存得到
        String userId = UserInfo.getInstance().getUserId();
        String typeId = CategoryTransport.getCacheKey(UserInfo.getInstance().getUserId(), "46");
        ResourceListResponse r = CacheHelper.readCache(getActivity(),
                UserInfo.getInstance().getUserId(), typeId, ResourceListResponse.class);

        // A code of 1 means success everywhere in this fragment. Any other code leaves
        // groupResources as it was.
        if (r != null && r.getCode() == 1) {
            this.groupResources = r.getItems();
        }

        // Called before each request in this fragment that reports back through a ResponseCallback
        // built on this fragment.
        ensureResultHandler();
        (new CategoryTransport(getActivity())).loadCategories(userId,
                0L, "46", new ResponseCallback(this));

        refreshResources();
    }

    /**
     * Only RESULT_OK results are handled here. Cancelled or failed results go to the superclass
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 更多资源发布选择
            case REQUEST_PUBLISH_RESOURCE_TYPE_SELECT: {
                // The picker returns "group_number". The group must exist in the local group table
                // and pass the hasMessageType check for "1072" before anything is sent.
                if (data != null) {
                    String groupNumber = data.getStringExtra("group_number");
                    if (!StringUtils.isEmpty(groupNumber)) {
                        DbSqlUtils.GroupInfo2 group = DbSqlUtils.GroupInfo2.query(getActivity(),
                                DbTables.GroupContract.CONTENT_URI,
                                groupNumber,
                                UserInfo.getInstance().getUserId());
                        if (group != null) {
                            if (DbSqlUtils.CollectItem.hasMessageType(getActivity(),
                                    groupNumber,
                                    new String[]{"1072"},
                                    UserInfo.getInstance().getUserId(), "1")) {
                                // publishToGroup sets pendingPublish to false before it starts the
                                // picker, so in that flow the chosen group number goes to
                                // submitResource.
                                if (pendingPublish) {
                                    Intent intent = PublishResourceMessage.buildIntent(getActivity(),
                                            group.getId(),
                                            group.getGroupNumber(),
                                            group.getName(), group.getType(),
                                            "1072",
                                            chapterId, chapterName);
                                    startActivityForResult(intent,
                                            REQUEST_PUBLISH_RESOURCE);
                                } else {
                                    submitResource(group.getGroupNumber());
                                }
                            } else {
                                // When the group has not enabled this, the toast text depends on
                                // whether the group type is "2".
                                if ("2".equals(group.getType())) {
                                    showToastResource(R.string.class_un_open_resource);
                                } else {
                                    showToastResource(R.string.group_un_open_resource);
                                }
                            }
                        }

                    }
                }
                break;
            }

            // 发布资源
            case REQUEST_PUBLISH_RESOURCE:
                // needRefresh makes the next non-empty resource batch replace the list instead of
                // being added to its end.
                if (data != null) {
                    needRefresh = true;
                    refreshResources();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            // This button exists only for type "6". groupNumber comes from the arguments and may
            // be null, and the id, name and type are passed as empty strings.
            case R.id.title_right_img_btn:
                Intent intent = PublishResourceMessage.buildIntent(getActivity(),
                        "", groupNumber, "", "",
                        "1072", chapterId, chapterName);
                startActivityForResult(intent, REQUEST_PUBLISH_RESOURCE);
                break;
            case R.id.more:
                // The adapter sets the row's resource as this tag. A missing tag is ignored.
                CompactInfoSource resource = (CompactInfoSource) v.getTag();
                if (resource != null) {
                    showResourceMenu(resource);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, and newInstance sets it. When group_number is
        // present, publishToGroup skips the picker.
        Bundle args = getArguments();
        chapterId = args.getString("chapter_id");
        chapterName = args.getString("chapter_name");
        type = args.getString("type");
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sheets are dismissed so they do not stay on screen after the view is gone, and they are
        // set to null so they are rebuilt later.
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            popupMenu = null;
        }

        // The player is released, but the field is kept. The playing fields are not reset here.
        if (audioPlayer != null) {
            audioPlayer.release();
        }

        if (failedUrls != null) {
            failedUrls.clear();
        }

        if (views != null) {
            views.clear();
        }

        if (attachmentViews != null) {
            attachmentViews.clear();
        }

        if (copyMenu != null) {
            if (copyMenu.isShowing()) {
                copyMenu.dismiss();
            }
            copyMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List headers are skipped. For example, with one header, position 0 gives 0 - 1 = -1, so
        // the method returns.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CompactInfoSource resource = (CompactInfoSource) parent.getItemAtPosition(position);
        if (resource != null) {
            showResourceMenu(resource);
        }
    }

    /**
     * The first call comes from onViewCreated, after views, attachmentViews and failedUrls exist,
     * so the adapter shares those instances. setFailedUrls also creates the image load listener.
     */
    private ResourceAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ResourceAdapter(this, getActivity(),
                    this, this, UserInfo.getInstance().getUserId(), views);
            adapter.setFailedUrls(failedUrls);
            adapter.setExpandListener(this);
            adapter.setAudioClickListener(this);
            adapter.setAudioCallback(this);
            adapter.setViews(attachmentViews);
            adapter.setAttachmentListener(this);
        }

        return adapter;
    }

    @Override
    public void onBindAudioView(View v, Object attachment) {
        if (v != null) {
            final AudioBubbleView audioBubbleView = (AudioBubbleView) v;
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) attachment;
            // An attachment counts as current if its id, its non-null local path, or its file id
            // matches the playing values. A remote download sets playingUrl to the file id, so its
            // bubble still matches while loading.
            if (a != null
                    && (StringUtils.equals(a.getId(), playingAudioId)
                    || (a.getFilePath() != null && StringUtils.equals(a.getFilePath(), playingFilePath))
                    || StringUtils.equals(a.getFileId(), playingUrl))) {
                if (playingFlag) {
                    audioBubbleView.showLoading();
                } else {
                    audioBubbleView.showPlaying();
                }
            } else {
                audioBubbleView.showStopped();
            }
        }
    }

    @Override
    public void onAudioClicked(MessageAudiosView audiosView, View v, Object attachment) {
        DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) attachment;
        if (a == null) {
            stopAudioPlayback();
        } else {
            // The tag_obj tag on the audios view becomes the audio key, which playBubbleAudio uses
            // to look up a cached download.
            String tag = (String) audiosView.getTag(R.id.tag_obj);
            playBubbleAudio(v, a, tag);
        }
    }

    /**
     * Every stop event clears the playing state and redraws all rows, so no bubble stays in the
     * playing state.
     */
    @Override
    public void onPlayStopped() {
        stopAudioPlayback();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileReady(String audioId, String key, String filePath) {
        // Only the audio that is still current is played. A download that finishes after the user
        // picked another audio is ignored.
        if (audioId.equals(playingAudioId)) {
            // Plays the downloaded file with no view. The rebind through notifyDataSetChanged
            // matches playingFilePath and playingAudioId, and because playingFlag is now false the
            // bubble shows playing.
            startAudioPlayback(filePath, null, key, audioId, false, null);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFileFailed(String audioId, String key) {
        // A failure for an audio that is no longer current is ignored, in the same way as
        // onFileReady.
        if (audioId.equals(playingAudioId)) {
            stopAudioPlayback();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFileError(String key) {
        // This callback carries no audio id, so it always stops whatever is playing.
        stopAudioPlayback();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Expanding records the item id and its measured height. On collapse, if the same item's top
     * is above the list top, the list is shifted by the change in height. For example, top -300,
     * expanded 800 and collapsed 200 give setSelectionFromTop(first, -300 + (200 - 800)) = -900.
     */
    @Override
    public void onExpandChanged(ExpandTextLayout layout, ExpandTextView view, boolean expand) {
        if (!expand) {
            View root = (View) layout.getTag();
            if (root != null) {
                CompactInfoSource resourcesMsg = (CompactInfoSource) root.getTag(R.id.tag_obj);
                if (resourcesMsg != null) {
                    lastResourceId = resourcesMsg.getId();
                    lastTop = root.getTop();
                    ListView listView = (ListView) pullList.getListView();
                    if (StringUtils.equals(lastResourceId, expandedResourceId) && expandedHeight > 0 && lastTop < 0) {
                        listView.setSelectionFromTop(listView.getFirstVisiblePosition(),
                                lastTop + (view.getMeasuredHeight() - expandedHeight));
                        // Resetting lastTop to 0 makes a later restoreScrollPosition do nothing,
                        // because the offset has already been applied.
                        lastTop = 0;
                    } else {
                        // For other collapses, the row's list position is saved so that
                        // restoreScrollPosition can select it.
                        lastPosition = listView.getPositionForView(root);
                    }
                }
            }
        } else {
            View root = (View) layout.getTag();
            if (root != null) {
                CompactInfoSource resourcesMsg = (CompactInfoSource) root.getTag(R.id.tag_obj);
                if (resourcesMsg != null) {
                    expandedResourceId = resourcesMsg.getId();
                    expandedHeight = view.getMeasuredHeight();
                }
            }
        }

    }

    /**
     * Acts only when the change did not come from the user's own action, a collapse left the item
     * above the top, and an item id was recorded.
     */
    public void restoreScrollPosition(boolean selfOperation) {
        if (!selfOperation && lastTop < 0 && lastResourceId != null) {
            ListView listView = (ListView) pullList.getListView();
            listView.setSelection(lastPosition);
        }
    }

    @Override
    public void onTextLongClick(ExpandTextLayout layout, String text) {
        // A second long click while the copy sheet is open is ignored, which keeps the menu from
        // being shown twice.
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }
        if (layout != null) {
            KeyboardUtils.hideSoftInput(layout);
        }
        copyText = text;
        if (copyMenu == null) {
            copyMenu = new ActionSheet(getActivity());
            copyMenu.setActionSheetListener(this);
        } else {
            copyMenu.clear();
        }
        // The only item has id 1, which the copyMenu branch of onPopupMenuItemClick handles.
        copyMenu.addItem(1, getString(R.string.copy));
        copyMenu.show();
    }

    @Override
    public void onImageClick(ImagesView v) {
        CompactInfoSource resource = (CompactInfoSource) v.getTag();
        if (resource != null) {
            // Resources with message type "1033" open locations. All others open every photo in
            // the viewer, starting at index 0.
            if ("1033".equals(resource.getMessageType())) {
                MessageCardEventUtil.showLocations(this, getActivity(), resource);
            } else {
                ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
                for (DbSqlUtils.CourseAttachment a : resource.getPhotos()) {
                    ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                    image.setUrl(a.getFileId());
                    list.add(image);
                }
                Intent intent = ViewImages.createIntent(getActivity(), list, 0);
                ViewImages.setSaveEnabled(intent, true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onImagesItemClick(ImagesView v, View view, int position) {
        CompactInfoSource resource = (CompactInfoSource) v.getTag();
        if (resource != null) {
            // For message type "1033", cell 0 is the location, so the photo index shifts down by
            // one. For example, tapping cell 3 opens photo 2.
            if ("1033".equals(resource.getMessageType())) {
                if (position == 0) {
                    MessageCardEventUtil.showLocations(this, getActivity(), resource);
                    return;
                } else {
                    position = position - 1;
                }
            }
            ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
            for (DbSqlUtils.CourseAttachment a : resource.getPhotos()) {
                ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                image.setUrl(a.getFileId());
                list.add(image);
            }

            Intent intent = ViewImages.createIntent(getActivity(), list, position);
            ViewImages.setSaveEnabled(intent, true);
            // Unlike onImageClick, this opens the viewer in preview-only mode, still with saving
            // enabled.
            ViewImages.setPreviewOnly(intent);
            startActivity(intent);
        }
    }

    @Override
    public void onAttachmentClick(Object attachment) {
        if (attachment != null) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) attachment;
            // A "url" attachment opens in the web view, and "video" goes to the video player.
            // Every other type goes to FileOpener.
            String type = a.getType();
            if ("url".equals(type)) {
                String url = a.getFileId();
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = ViewWebPage.newIntent(getActivity(), StringUtils.nullToEmpty(a.getTitle()), url);
                    startActivity(intent);
                }
            } else if ("video".equals(type)) {
                int st = a.getStatus();
                String filePath = a.getFilePath();
                // A local copy is played only when the download status is 100 and the file path
                // exists on disk. Otherwise the server URL for its file id is used.
                String url = st != 100 || StringUtils.isEmpty(filePath) || !new File(filePath).exists() ? UrlBuilder.getFileUrl(a.getFileId()) : filePath;
                Intent intent = VideoPlayer.createIntent(getActivity(), DbTables.CardsProvider.CONTENT_URI, null, url, a.getTitle(), a.getId(), true);
                startActivity(intent);
            } else {
                // The file id is turned into a server URL only when it is not empty. An empty or
                // null id is passed on as it is.
                String url = a.getFileId();
                if (!StringUtils.isEmpty(url)) {
                    url = UrlBuilder.getFileUrl(url);
                }
                String durationText = a.getDurationText();
                long duration = 0;
                // The duration comes from the text field. Empty or unparseable text leaves it at
                // 0.
                if (!StringUtils.isEmpty(durationText)) {
                    try {
                        duration = Long.parseLong(durationText);
                    } catch (Exception e) {
                    }
                }
                FileOpener.open(this, DbTables.CardsProvider.CONTENT_URI, null, url, null, a.getTitle(), duration, true, 0);
            }
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        //获取最新的资源消息
        refreshResources();
    }

    /**
     * Loads older resources ("up"), using the id of the last loaded resource as the anchor. Type
     * "6" limits the results to the current user.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        //向上获取历史资源消息
        ensureResultHandler();
        ResourceShareRequest request = new ResourceShareRequest();
        request.setChapterId(Long.valueOf(chapterId));
        request.setType("up");
        request.setRange(type);
        if ("6".equals(type)) {
            request.setFromUserId(Long.parseLong(UserInfo.getInstance().getUserId()));
        }

        if (resources != null) {
            // The anchor is the last item of the accumulated list. Its id must parse as a long.
            request.setId(Long.valueOf(resources.get(resources.size() - 1).getId()));
        }

        MessageService2.getInstance(getActivity().getApplicationContext()).loadResources(UserInfo.getInstance().getUserId(),
                request.toJson21(), new ResponseCallback(this));
    }

    @Override
    public void onPopupMenuItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Item id 100 deletes, 102 cancels, and 101 publishes to the resource owner's member item.
        // Any other id is a target index added by showResourceMenu for type "4", and its
        // MemberItem is read from the item data.
        if (actionSheet == popupMenu) {
            int id = item.getId();
            if (id == 100) { //个人资源删除
                if (currentResource != null) {
                    ensureResultHandler();
                    showProgress(getString(R.string.submitting_data), false);
                    MessageService2.getInstance(getActivity().getApplicationContext()).deleteMessage(UserInfo.getInstance().getUserId(),
                            currentResource.getId(), new ResponseCallback(this));
                }
            } else if (id != 102) { //102为取消
                if (id == 101) { //发布资源
                    if (currentResource != null) {
                        GroupInfo3 info = currentResource.getUserInfo();
                        if (info != null) {
                            publishToGroup(info.getMemberItem());
                        }
                    }
                } else { //公共资源目标
                    Object obj = item.getData();
                    if (obj instanceof ResourceListResponse.MemberItem) {
                        ResourceListResponse.MemberItem memberItem = (ResourceListResponse.MemberItem) obj;
                        // A target without a refId is not shared, because submitResource sends
                        // refId with the request.
                        if (memberItem.getRefId() != null) {
                            publishToGroup(memberItem); //转发群组
                        }
                    }
                }
            }
        } else if (actionSheet == copyMenu) {
            switch (item.getId()) {
                case 1:
                    if (copyText != null) {
                        // The copied text is run through TextFormatter, with null replaced by an
                        // empty string.
                        CacheHelper.copyToClipboard(getActivity(),
                                TextFormatter.format(CacheHelper.valueOrDefault(copyText, "")));
                    }
                    break;
            }
        }
    }

    /**
     * 选择发布资源的群组
     * @param target 待发布的资源目标
     */
    private void publishToGroup(ResourceListResponse.MemberItem target) {
        // The target is stored for submitResource. With no group number from the arguments, the
        // picker opens filtered to "1072" and the flow continues in onActivityResult. Otherwise
        // the share is sent at once.
        if (target != null) {
            selectedTarget = target;
            if (StringUtils.isEmpty(groupNumber)) { //未确定群组
                pendingPublish = false;
                Intent intent = SelectPublishMessageGroup.createIntent(getActivity());
                SelectPublishMessageGroup.setMessageType(intent, "1072");
                startActivityForResult(intent, REQUEST_PUBLISH_RESOURCE_TYPE_SELECT);
            } else { //已确定群组
                submitResource(groupNumber);
            }
        }
    }

    /**
     * 转发/发布资源到指定群组
     */
    private void submitResource(String groupNum) {
        // Builds the share body from the current resource id, the target refId, the chapter, the
        // group, the user id and the client id. Resource, chapter and user ids are parsed as
        // longs. A progress dialog blocks input until the reply is handled.
        if (selectedTarget != null) {
            ResourceShareRequest request = new ResourceShareRequest();
            ResourceShareRequest.ResourceUser resourceUser = new ResourceShareRequest.ResourceUser();
            resourceUser.setResourceId(Long.parseLong(currentResource.getId()));
            resourceUser.setRefId(selectedTarget.getRefId());
            resourceUser.setChapterId(Long.parseLong(chapterId));
            resourceUser.setGroupId(groupNum);
            UserInfo ui = UserInfo.getInstance();
            resourceUser.setUserId(Long.parseLong(ui.getUserId()));
            resourceUser.setFromClientId(ui.getClientId());

            request.setResourceUser(resourceUser);
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            MessageService2.getInstance(getActivity().getApplicationContext()).shareResource(UserInfo.getInstance().getUserId(),
                    groupNum, request.toJson21(), new ResponseCallback(this));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse r) {
        super.onMessageReceived(r);
        // A reply can arrive after the fragment has been detached. Then getActivity and the views
        // cannot be used, so the reply is dropped.
        if (!isAdded()) {
            return;
        }

        Object response = r.getData();
        switch (r.getRequestInfo().getRequestId()) {
            case 1051: { //资源发布
                // Closes the submitting progress before looking at the result, so it is dismissed
                // on success and on error.
                dismissProgress();

                MessageListResponse sr = (MessageListResponse) response;
                if (sr == null || sr.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), r, 0);
                } else {
                    if (currentResource != null) {
                        // On success the count is raised locally and the row redrawn without
                        // reloading. A local broadcast tells other screens to refresh their
                        // resource lists.
                        currentResource.setCollectCount(currentResource.getCollectCount() + 1);
                        getAdapter().notifyDataSetChanged();
                    }
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    showToast(getString(R.string.publish_resource_success));
                }
                break;
            }

            case 1052: { // 获取课程资源列表
                MessageListResponse r1 = (MessageListResponse) response;
                if (r1 != null && r1.getCode() == 1) {
                    pullList.onRefreshComplete();
                    List<ChatMessage> list = r1.getMessages();
                    List<CompactInfoSource> sources = null;
                    if (list != null && list.size() > 0) {
                        sources = new ArrayList<CompactInfoSource>();
                        // Each message becomes a CompactInfoSource filled by
                        // fillResourceFromResponse, in the order the server sent them.
                        for (ChatMessage msg : list) {
                            CompactInfoSource source = new CompactInfoSource();
                            sources.add(source);
                            fillResourceFromResponse(source, msg);
                        }
                    }
                    if (sources != null && !sources.isEmpty()) {
                        if (resources == null) {
                            resources = new ArrayList<CompactInfoSource>();
                        }
                        //刷新资源操作
                        if (needRefresh) {
                            needRefresh = false;
                            resources.clear();
                            resources = new ArrayList<CompactInfoSource>();
                        }
                        resources.addAll(sources); //加入最新一批资源

                        // Load more stays on while the accumulated total is at least 20. For
                        // example, a first batch of 20 gives 20 and leaves it on. Starting fresh
                        // with 12 gives 12, so it is switched off and the no-more-data view is
                        // shown.
                        if (resources != null && resources.size() > 0 && resources.size() >= 20) {
                            pullList.setLoadMoreEnabled(true);
                        } else {
                            pullList.setLoadMoreEnabled(false);
                            pullList.showNoMoreData();
                        }

                        ResourceAdapter adapter = getAdapter();
                        // The adapter gets the same list reference, so later removals through
                        // resources show up on notifyDataSetChanged.
                        adapter.resources = resources;
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty batch keeps the current items, and needRefresh stays set until
                        // a non-empty batch arrives.
                        pullList.setLoadMoreEnabled(false);
                        pullList.showNoMoreData();
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), r, 0);
                }
                break;
            }

            case 1280: { //公共资源
                ResourceListResponse sr = (ResourceListResponse) response;
                if (!(sr == null || sr.getCode() != 1)) {
                    // A successful reply replaces the cached targets. A failed reply keeps the
                    // previous ones.
                    groupResources = sr.getItems();
                }
                break;
            }


            case 1053: {    //个人课程资源删除
                dismissProgress();
                MessageListResponse dr = (MessageListResponse) response;
                if (dr == null || dr.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), r, 0);
                } else {
                    // Only an item still in the list is removed. The broadcast and the toast
                    // follow whenever the server reports success.
                    if (currentResource != null && resources != null && resources.contains(currentResource)) {
                        resources.remove(currentResource);
                        getAdapter().notifyDataSetChanged();
                    }
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    showToast(getString(R.string.delete_success));
                }
                break;
            }
        }
    }

    /**
     * 从消息响应获取单个资源信息
     */
    private void fillResourceFromResponse(CompactInfoSource source, ChatMessage msg) {
        // The numeric id is stored as a string. Later requests parse it back with Long.valueOf or
        // Long.parseLong.
        source.setId(String.valueOf(msg.getId()));
        source.setContent(msg.getContent());
        source.setMsgJson(msg.getMsgJson());

        source.setBusinessName(msg.getBusinessName()); //来源
        // A null collect count becomes 0, so the adapter's count text always has a number.
        if (msg.getCollectCount() != null) {
            source.setCollectCount(msg.getCollectCount().intValue());
        } else {
            source.setCollectCount(0);
        }

        List<MediaFile> mediaFiles = msg.getMediaFiles();
        if (mediaFiles != null && !mediaFiles.isEmpty()) {
            ArrayList<DbSqlUtils.CourseAttachment> photos = null;
            ArrayList<DbSqlUtils.CourseAttachment> audios = null;
            ArrayList<DbSqlUtils.CourseAttachment> attachments = null;
            // Each media file goes to the audios, photos or other attachments list by its type.
            // Each list is created only when needed, so a resource without that kind of media
            // keeps the field unset.
            for (MediaFile mf : mediaFiles) {
                String type = mf.getType();
                DbSqlUtils.CourseAttachment a = new DbSqlUtils.CourseAttachment();
                if ("audio".equals(type)) {
                    if (audios == null) {
                        audios = new ArrayList<DbSqlUtils.CourseAttachment>();
                    }
                    audios.add(a);
                } else if ("photo".equals(type)) {
                    if (photos == null) {
                        photos = new ArrayList<DbSqlUtils.CourseAttachment>();
                    }
                    photos.add(a);
                } else {
                    if (attachments == null) {
                        attachments = new ArrayList<DbSqlUtils.CourseAttachment>();
                    }
                    attachments.add(a);
                }

                a.setId(String.valueOf(mf.getId()));
                a.setType(mf.getType());
                a.setFileId(mf.getFileId());
                a.setFileName(mf.getFileName());
                a.setSize(mf.getSize());
                a.setSubType(mf.getSubType());
                a.setRemark(mf.getRemark());
                a.setExtension(mf.getExtension());

                // A date that is missing or cannot be parsed is stored as -888, the same marker
                // used for duration and watch time below.
                String createTime = mf.getCreateTime();
                if (createTime != null) {
                    Date value1 = DateUtils.parse(createTime);
                    if (value1 != null) {
                        a.setCreateTime(value1.getTime());
                    } else {
                        a.setCreateTime(-888L);
                    }
                } else {
                    a.setCreateTime(-888L);     //-888为默认值
                }
                String modifyTime = mf.getModifyTime();
                if (modifyTime != null) {
                    Date value1 = DateUtils.parse(modifyTime);
                    if (value1 != null) {
                        a.setModifyTime(value1.getTime());
                    } else {
                        a.setModifyTime(-888L);
                    }
                } else {
                    a.setModifyTime(-888L);     //-888为默认值
                }
                Long duration = mf.getDuration();
                if (duration != null) {
                    a.setDuration(duration.longValue());
                } else {
                    a.setDuration(-888L);
                }
                Long watchTime = mf.getWatchTime();
                if (watchTime != null) {
                    a.setWatchTime(watchTime.longValue());
                } else {
                    a.setWatchTime(-888L);
                }
            }

            // Only lists that were created and are non-empty are set on the resource.
            if (photos != null && !photos.isEmpty()) {
                source.setPhotos(photos);
            }
            if (audios != null && !audios.isEmpty()) {
                source.setAudios(audios);
            }
            if (attachments != null && !attachments.isEmpty()) {
                source.setAttachments(attachments);
            }
        }
    }

    /**
     * 显示更多菜单
     */
    private void showResourceMenu(CompactInfoSource resource) {
        // currentResource is set even when no menu opens, so the next action uses this resource.
        currentResource = resource;
        if (groupResources != null && !groupResources.isEmpty()) {
            // A menu that is already open is not rebuilt. A new sheet also gets the title and this
            // fragment as listener.
            if (popupMenu == null || !popupMenu.isShowing()) {
                if (popupMenu == null) {
                    popupMenu = new ActionSheet(getActivity());
                    popupMenu.setActionSheetListener(this);
                    popupMenu.setTitle(getString(R.string.college_resource_title));
                } else {
                    popupMenu.clear();
                }

                // Type "4" lists every target by its index, with the MemberItem as item data, as a
                // checkable list. Other types get the single publish item 101. Type "6" adds
                // delete (100), and cancel (102) is always added last.
                if ("4".equals(type)) {
                    popupMenu.setCheckable(true);
                    int size = groupResources.size();
                    for (int i = 0; i < size; i++) {
                        ResourceListResponse.MemberItem item = groupResources.get(i);
                        popupMenu.addDataItem(i, StringUtils.nullToEmpty(item.getName()), item);
                    }
                } else {
                    popupMenu.setCheckable(false);
                    popupMenu.addItem(101, getString(R.string.publish_resource_menu));
                }

                if ("6".equals(type)) {
                    popupMenu.addItem(100, getString(R.string.delete));
                }
                popupMenu.addItem(102, getString(R.string.cancel));
                popupMenu.show();
            }
        }
    }

    /**
     * 播放音频消息, 如果音频是从本地文件存在, 则转入本地播放, 否则先检查缓存是否有内容, 有则从本地播放, 没有则从网络下载播放.
     * 点击正在播放的音频时停止播放.
     */
    private synchronized void playBubbleAudio(final View voicePlayView, DbSqlUtils.CourseAttachment attachment, String attachmentView) {
        // Tapping the current audio stops it. Otherwise playback tries, in order, the attachment's
        // local file, then a cached download found by the key, then a server download. Empty or
        // missing files are skipped. With no path and no file id, playback just stops.
        String attId = attachment.getId();
        String filePath = attachment.getFilePath();
        String fileId = attachment.getFileId();

        if (StringUtils.equals(attId, playingAudioId)
                || (filePath != null && StringUtils.equals(filePath, playingFilePath))
                || StringUtils.equals(fileId, playingUrl)) {
            // Stop playback
            stopAudioPlayback();
        } else {
            if (StringUtils.isEmpty(filePath) && StringUtils.isEmpty(fileId)) {
                stopAudioPlayback();
            } else {
                if (!StringUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists() && file.length() > 0) {
                        // Start playback from the local file
                        startAudioPlayback(filePath, null, attachmentView, attId, false, voicePlayView);
                        return;
                    }
                }

                if (!StringUtils.isEmpty(fileId)) {
                    String localFile = null;
                    if (audioPlayer != null) {
                        localFile = audioPlayer.getCacheFile(attachmentView);
                    }
                    if (!StringUtils.isEmpty(localFile)) {
                        File file = new File(localFile);
                        if (file.exists() && file.length() > 0) {
                            // Start playback from the downloaded file
                            startAudioPlayback(localFile, null, attachmentView, attId, false, voicePlayView);
                            return;
                        }
                    }

                    // Download the file from the server
                    startAudioPlayback(null, fileId, attachmentView, attId, true, voicePlayView);
                } else {
                    stopAudioPlayback();
                }
            }
        }
    }

    /**
     * 播放音频文件并记录当前播放的音频. audioId/audioKey 用于标识该音频.
     *
     * @param filePath      本地音频的路径
     * @param audioUrl      网络音频的地址
     * @param audioKey      唯一值,主要用来区分音频
     * @param audioId       附件id
     * @param tempFile      是否为网络音频, true时控件显示加载状态
     * @param playView      语音控件
     */
    private void startAudioPlayback(String filePath, String audioUrl, String audioKey, String audioId,
                                    boolean tempFile, View playView) {
        // The previous bubble is set to stopped before its state is replaced, so only one bubble
        // shows as active.
        if (playingView != null) {
            ((AudioBubbleView) playingView).showStopped();
        }
        playingAudioId = audioId;
        playingFilePath = filePath;
        playingUrl = audioUrl;
        playingView = playView;
        // playingFlag follows tempFile, so a bubble rebound during a download shows loading.
        playingFlag = tempFile;
        // The player is created here on first use with this fragment as its callback. Its
        // file-ready and failure events come back to onFileReady, onFileFailed and onFileError.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayer(getActivity(), this);
        }
        audioPlayer.play(filePath, audioUrl, audioKey, audioId);
        if (playView != null) {
            if (tempFile) {
                ((AudioBubbleView) playView).showLoading();
            } else {
                ((AudioBubbleView) playView).showPlaying();
            }
        }
    }

    /**
     * 停止播放当前的音频
     */
    private void stopAudioPlayback() {
        // Clears all three match keys, so onBindAudioView finds no current audio and the file
        // callbacks ignore late events.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingAudioId = null;
        playingFilePath = null;
        playingUrl = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).showStopped();
            playingView = null;
        }
    }

    /**
     * 查询最新的课程资源
     */
    private void refreshResources() {
        // Loads the newest resources ("down") with no anchor id. Type "6" limits the results to
        // the current user. The reply is handled in the 1052 case of onMessageReceived.
        ensureResultHandler();
        ResourceShareRequest request = new ResourceShareRequest();
        request.setChapterId(Long.valueOf(chapterId));
        request.setType("down");
        request.setRange(type);
        if ("6".equals(type)) {
            request.setFromUserId(Long.parseLong(UserInfo.getInstance().getUserId()));
        }
        MessageService2.getInstance(getActivity().getApplicationContext()).loadResources(UserInfo.getInstance().getUserId(),
                request.toJson21(), new ResponseCallback(this));
    }

    /**
     * Renders each resource row with CardMessageAdapter.CardContentHolder. It also serves as the
     * attachment and audio info provider and as the image loading listener that records failed
     * image URIs.
     */
    private final class ResourceAdapter extends BaseListAdapter implements
            AttachmentsView.AttachmentInfoProvider, MessageAudiosView.AudioInfoProvider, ImageLoadingListener {

        private final Context context;
        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;
        private Fragment fragment;
        private ArrayList<View> views;
        private List<CompactInfoSource> resources;
        private ImageLoadListener imageLoadListener;
        private ImagesView.OnImageClickListener imageListener;
        private ArrayList<String> failedUrls;
        private boolean destroyed;
        private ExpandTextLayout.OnExpandListener expandListener;
        private MessageAudiosView.OnAudioClickListener audioClickListener;
        private ArrayList<View> itemViews;
        private MessageAudiosView.AudioStateBinder audioCallback;
        private AttachmentsView.OnAttachmentClickListener attachmentListener;
        private String currentUserId;

        public ResourceAdapter(Fragment fragment, Context context, View.OnClickListener clickListener,
                               ImagesView.OnImageClickListener imageListener, String userId, ArrayList<View> views) {
            this.fragment = fragment;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            this.imageListener = imageListener;
            this.views = views;
            this.currentUserId = userId;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Get holder
            CardMessageAdapter.CardContentHolder holder;
            // Recycled rows reuse the holder stored in the view's tag. New rows inflate the card
            // layout and store a new holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vmsg_resource_card_item, parent, false);
                holder = new CardMessageAdapter.CardContentHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CardMessageAdapter.CardContentHolder) convertView.getTag();
            }

            CompactInfoSource resource = (CompactInfoSource) getItem(position);
            //用户头像及名称
            String avatarUrl = null;
            String name = null;
            // The avatar and name come from the resource's member item. When either the user info
            // or the member item is missing, both stay null.
            GroupInfo3 info = resource.getUserInfo();
            if (info != null) {
                ResourceListResponse.MemberItem memberItem = info.getMemberItem();
                if (memberItem != null) {
                    avatarUrl = memberItem.getAvatar();
                    name = memberItem.getName();
                }
            }

            ImageHelper.displayAvatar(holder.avatarView, avatarUrl);
            holder.nameView.setText(StringUtils.nullToEmpty(name));
            // The share and delete controls are always hidden and their listeners removed, because
            // a recycled row could otherwise keep a listener from an earlier bind.
            holder.shareView.setVisibility(View.GONE);
            holder.shareView.setOnClickListener(null);
            holder.deleteView.setVisibility(View.GONE);
            holder.deleteView.setOnClickListener(null);

            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setOnClickListener(clickListener);
            // The resource is stored as the tag so that the fragment's onClick can find it and
            // open the menu.
            holder.moreView.setTag(resource);

            //文本, 图片, 音频, 附件
            holder.bindContent(fragment, resource, context, 0,
                    null, null, this.expandListener, null, false, null, 7, null);
            holder.bindImages(resource, this.imageListener, this.imageLoadListener, this.failedUrls, false, null);
            holder.bindAudios(resource, true, this.audioClickListener, this.itemViews, this, this.audioCallback);
            holder.bindAttachments(resource, this, this.views, this.attachmentListener, false, null, currentUserId);

            // The layout may have no count view, so the collect count is set only when it exists.
            if (holder.countView != null) {
                holder.countView.setText(context.getString(R.string.college_resource_count_fmt,
                        Integer.valueOf(resource.getCollectCount())));
            }

            return convertView;
        }

        public void setAttachmentListener(AttachmentsView.OnAttachmentClickListener l) {
            attachmentListener = l;
        }

        public void setExpandListener(ExpandTextLayout.OnExpandListener l) {
            expandListener = l;
        }

        public void setAudioClickListener(MessageAudiosView.OnAudioClickListener l) {
            audioClickListener = l;
        }

        public void setAudioCallback(MessageAudiosView.AudioStateBinder l) {
            audioCallback = l;
        }

        public String getItemCategory(Object object) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) object;
            return a.getType();
        }

        /**
         * Attachments are ordered by the duration text parsed by parseDuration, so those with
         * missing or bad text sort as 0.
         */
        public long getItemOrder(Object object) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) object;
            return parseDuration(a);
        }

        public String getItemTitle(Object object) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) object;
            return a.getTitle();
        }

        /**
         * Returns 0 for empty or unparseable text. For example, "95" gives 95 and "abc" gives 0.
         */
        private long parseDuration(DbSqlUtils.CourseAttachment a) {
            String t = a.getDurationText();
            long duration = 0;
            if (!StringUtils.isEmpty(t)) {
                try {
                    duration = Long.parseLong(t);
                } catch (Exception e) {
                    // Ignore
                }
            }
            return duration;
        }

        /**
         * The subtitle is the file extension taken from the attachment title.
         */
        public String getItemSubtitle(Object object) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) object;
            return CacheHelper.getExtension(a.getTitle());
        }

        @Override
        public long getDuration(Object object) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) object;
            return resolveDuration(a);
        }

        /**
         * The numeric duration is used unless it is below 1, which includes the -888 marker. Then
         * the text value is tried. For example, duration -888 with text "30" gives 30.
         */
        private long resolveDuration(DbSqlUtils.CourseAttachment a) {
            long duration = a.getDuration();
            if (duration < 1 && !StringUtils.isEmpty(a.getDurationText())) {
                try {
                    duration = Long.parseLong(a.getDurationText());
                } catch (Exception e) {
                    // Ignore
                }
            }
            return duration;
        }

        @Override
        public int getCount() {
            // Stays 0 until the first resource reply assigns the list.
            return resources == null ? 0 : resources.size();
        }

        public void setViews(ArrayList<View> views) {
            this.itemViews = views;
        }

        @Override
        public Object getItem(int position) {
            // The position must be inside the list, and onItemClick has already dropped header
            // positions.
            return resources == null ? null : resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        /**
         * Records a URI only for IO errors caused by FileNotFoundException, and only once. Other
         * failures, a null reason or a null list are ignored.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (!(destroyed
                    || failReason == null
                    || failedUrls == null)) {
                FailReason.FailType type = failReason.getType();
                Throwable cause = failReason.getCause();
                if (type == FailReason.FailType.IO_ERROR
                        && cause instanceof FileNotFoundException
                        && !failedUrls.contains(imageUri)) {
                    failedUrls.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        /**
         * The ImageLoadListener wrapping this adapter is created only once, and only when a list
         * is supplied. getAdapter calls this before any row is bound, so bindImages receives it.
         */
        public void setFailedUrls(ArrayList<String> failedUrls) {
            this.failedUrls = failedUrls;
            if (failedUrls != null && imageLoadListener == null) {
                imageLoadListener = new ImageLoadListener(this);
            }
        }
    }
}
