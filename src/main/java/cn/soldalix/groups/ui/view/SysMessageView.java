/*
 * Lists system messages as stacked rows fed by a loader. setup stores the group, user, type and
 * listener, restarts the loader through the fragment's LoaderManager and detaches the current
 * rows. The result arrives in onLoadFinished, which rebuilds one row per message and reuses
 * detached rows from recycledViews before it inflates new ones. A tap on a row, its text or its
 * delete icon goes to the MessageActionListener, with the message taken from the view's tag.
 * Mention spans in the text lead to onAudioClick, which opens a person card.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.database.DbSqlUtils.SysMessageItem;
import cn.soldalix.groups.logic.list.MessageLoader;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.MovementMethods;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息视图
 * 
 */
public class SysMessageView extends LinearLayout implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AtHelper.AtSpan.Listener {

    /**
     * Set in initView, so it is ready on every constructor path before onLoadFinished inflates
     * rows.
     */
    private LayoutInflater inflater;

    /**
     * onCreateLoader reads type and userId. groupId is read only by onAudioClick.
     */
    private String type;
    private String groupId;
    private String userId;

    private DisplayImageOptions imageOptions;
    private MessageActionListener listener;

    // 用来重复利用View
    private ArrayList<View> recycledViews;

    /**
     * 创建消息视图
     * 
     * @param context 上下文
     */
    public SysMessageView(Context context) {
        super(context);
        initView();
    }

    public SysMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SysMessageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SysMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    // 回收所有子View
    private void recycleChildViews() {
        // Always removes index 0, so the remaining children shift down and the loop ends when none
        // are left. Detached views are kept in their old order for reuse.
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
        }
    }

    /**
     * 初始化消息视图
     *
     * @param fragment 消息Loader管理fragment
     * @param groupId 群组ID
     * @param type 消息类型
     * @param listener 消息点击监听
     */
    public final void setup(Fragment fragment, String groupId,
                            String userId, String type, MessageActionListener listener) {
        setOrientation(VERTICAL);
        // Rebuilt on every setup call and then shared by the icon of every row built in
        // onLoadFinished, with images scaled exactly to the view.
        imageOptions = new DisplayImageOptions.Builder()
                .b().c().a()
                .imageScaleType(ImageScaleType.EXACTLY)
                .b(R.drawable.ico_notice)
                .c(R.drawable.ico_notice)
                .a(R.drawable.ico_notice).build();
        this.groupId = groupId;
        this.userId = userId;
        this.type = type;
        this.listener = listener;

        // Destroying first makes initLoader create a fresh MessageLoader that uses the new type
        // and userId. initLoader alone would keep an existing loader with this id, along with its
        // old arguments.
        fragment.getLoaderManager().destroyLoader(MESSAGE_LOADER);

        fragment.getLoaderManager().initLoader(MESSAGE_LOADER, null, this);

        recycleChildViews();
    }

    public void onClick(View v) {
        // With no listener, every tap is ignored. The row, its text and its delete icon each carry
        // their message in the tag set in onLoadFinished, and a missing tag also skips the call.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.item || id == R.id.content) {
            SysMessageItem message = (SysMessageItem) v.getTag();
            if (message != null) {
                listener.onItemClick(message);
            }
        } else if (id == R.id.delete) {
            SysMessageItem message = (SysMessageItem) v.getTag();
            if (message != null) {
                listener.onDeleteClick(message);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Any id other than MESSAGE_LOADER returns a null loader.
        Loader l = null;
        switch (id) {
            case MESSAGE_LOADER:
                l = new MessageLoader(getContext(), type,
                        userId);
                break;
            default:
                break;
        }

        return l;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        switch (id) {
            case MESSAGE_LOADER:
                List<SysMessageItem> items = (List<SysMessageItem>) data;
                // All rows are detached first, so each load replaces the list rather than adding
                // to it. For example, 3 old rows and 2 new messages leave 1 row waiting in
                // recycledViews.
                recycleChildViews();
                // A null or empty result hides the whole view.
                if (items != null && !items.isEmpty()) {
                    setVisibility(VISIBLE);

                    for (SysMessageItem m : items) {
                        View v;
                        // Detached rows are reused in order, and a new row is inflated only once
                        // none are left. The tags, listeners, text and icon below are all set
                        // again, so nothing carries over from a row's last message.
                        if (recycledViews == null || recycledViews.isEmpty()) {
                            v = inflater.inflate(
                                    R.layout.sys_msg_item, this, false);
                        } else {
                            v = recycledViews.remove(0);
                        }
                        TextView tv = (TextView) v.findViewById(R.id.content);
                        ImageView iv = (ImageView) v.findViewById(R.id.icon);

                        View content = v.findViewById(R.id.item);
                        content.setTag(m);
                        content.setOnClickListener(this);
                        ImageView del = (ImageView) v.findViewById(R.id.delete);
                        del.setTag(m);
                        del.setOnClickListener(this);

                        // Content is formatted first and link spans are added afterwards. If
                        // addSpans returns null, the formatted text is shown unchanged.
                        CharSequence text = CacheHelper.formatText(getContext(), m.getContent(),
                                AvatarRenderer.Options.create(getContext()));
                        // Mentions in the text come back to this view, an AtSpan listener.
                        CharSequence linked = LinkSpanHelper.addSpans(getContext(), text, null, this);
                        tv.setText(linked != null ? linked : text);
                        tv.setMovementMethod(MovementMethods.getInstance());
                        tv.setTag(m);
                        tv.setOnClickListener(this);
                        // The icon is loaded with the shared options and then set to GONE, so rows
                        // show no icon.
                        ImageLoader.display(iv, "def_notice_1", imageOptions, 0, null);
                        iv.setVisibility(View.GONE);
                        addView(v);
                    }
                } else {
                    setVisibility(GONE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public final void onAudioClick(String userId, String userName) {
        // The mentioned user's card, within this view's group.
        getContext().startActivity(PersonInfo.newIntent(getContext(), userId, groupId, userName, false));
    }

    /**
     * 消息点击监听
     */
    public interface MessageActionListener {
        /**
         * 消息点击
         *
         * @param m 系统消息item
         */
        void onItemClick(SysMessageItem m);

        /**
         * 删除消息点击
         *
         * @param m 系统消息item
         */
        void onDeleteClick(SysMessageItem m);
    }
     /**
      * Loader id shared by initLoader, destroyLoader and the switch cases in onCreateLoader and
      * onLoadFinished.
      */
     private static final int MESSAGE_LOADER = 4097;
}
