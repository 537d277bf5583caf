package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.d.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The replies under a message card: one line per reply, "name: text" or "name reply name: text",
 * with the reply's first image beside it. When collapsible it shows at most the max count and then
 * an expand line. Taps on a line (on its attachment listener when the reply has attachments), on
 * the sender's name, on a mention or a link in the text, long presses and taps on the expand line
 * go to the listeners.
 */
public class ReplyListView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface OnReplyClickListener {
        void onReplyItemClick(ReplyListView v, View item, Object reply);
    }

    public interface OnReplyLongClickListener {
        boolean onReplyLongPress(ReplyListView v, Object reply);
    }

    /** Told when a reply's sender is tapped (the name at the start of a line). */
    public interface OnAvatarClickListener {
        void onUserClick(String userId, String userName);
    }

    /** Told when the expand line is tapped, with the message whose replies these are. */
    public interface OnExpandClickListener {
        void onExpandClick(ReplyListView v, Object message);
    }

    /** Told when the attachment (an image or an audio) of a reply is tapped. */
    public interface OnAttachmentClickListener {
        void onReplyAttachmentClick(View view, Object message, Object reply);
    }

    public interface OnImageClickListener extends OnAttachmentClickListener {
    }

    public interface OnAudioClickListener extends OnAttachmentClickListener {
    }

    /** Told when a link in a reply is tapped. */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private static final String CACHE_KEY = "reply_row";
    private static final int IMAGE_SIZE_DP = 48;

    private OnReplyClickListener replyClickListener;
    private OnReplyLongClickListener replyLongClickListener;
    private OnAvatarClickListener avatarClickListener;
    private OnExpandClickListener expandClickListener;
    private OnAttachmentClickListener attachmentClickListener;
    private AtHelper.AtSpan.Listener mentionClickListener;
    private OnLinkClickListener linkClickListener;
    private a loadingListener;
    private HashMap<String, ArrayList<View>> viewCache;
    private ArrayList<String> expandedIds;
    private boolean collapsible;
    private int maxShowCount = Integer.MAX_VALUE;
    private int expandTextRes = R.string.reply_list_expand;
    private Object message;

    public ReplyListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewCache(HashMap<String, ArrayList<View>> cache) {
        viewCache = cache;
    }

    public void setOnReplyClickListener(OnReplyClickListener l) {
        replyClickListener = l;
    }

    public void setOnReplyLongClickListener(OnReplyLongClickListener l) {
        replyLongClickListener = l;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener l) {
        avatarClickListener = l;
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        attachmentClickListener = l;
    }

    public void setOnAudioClickListener(OnAudioClickListener l) {
        attachmentClickListener = l;
    }

    public void setOnExpandClickListener(OnExpandClickListener l) {
        expandClickListener = l;
    }

    public void setOnMentionClickListener(AtHelper.AtSpan.Listener l) {
        mentionClickListener = l;
    }

    public void setOnLinkClickListener(OnLinkClickListener l) {
        linkClickListener = l;
    }

    /** Hears how the images of the replies load. */
    public void setLoadingListener(a l) {
        loadingListener = l;
    }

    /** Ids of the messages whose replies are shown in full whatever the max count. */
    public void setExpandedIds(ArrayList<String> ids) {
        expandedIds = ids;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (message != null) {
            rebuild();
        }
    }

    public void setMaxShowCount(int count) {
        maxShowCount = count;
    }

    public void setExpandTextRes(int res) {
        expandTextRes = res;
    }

    /** Shows the replies of the message; nulls clear the list. */
    public void setReplies(CompactInfoSource message, List<CompactInfoSource.Reply> replies) {
        this.message = message;
        this.replies = replies;
        rebuild();
    }

    private List<CompactInfoSource.Reply> replies;

    private void rebuild() {
        while (getChildCount() > 0) {
            View line = getChildAt(0);
            removeViewAt(0);
            recycle(line);
        }
        if (replies == null) {
            return;
        }
        boolean expanded = expandedIds != null && message != null
                && expandedIds.contains(((CompactInfoSource) message).getMessageId());
        int count = replies.size();
        boolean cut = collapsible && !expanded && count > maxShowCount;
        int shown = cut ? maxShowCount : count;
        for (int i = 0; i < shown; i++) {
            CompactInfoSource.Reply reply = replies.get(i);
            LinearLayout row = obtainRow();
            TextView line = (TextView) row.getChildAt(0);
            line.setText(formatReply(reply));
            line.setMovementMethod(LinkMovementMethod.getInstance());
            bindImage((ImageView) row.getChildAt(1), reply);
            setRowTag(row, reply);
            addView(row);
        }
        if (cut) {
            LinearLayout more = obtainRow();
            TextView line = (TextView) more.getChildAt(0);
            line.setText(expandTextRes);
            line.setMovementMethod(null);
            bindImage((ImageView) more.getChildAt(1), null);
            setRowTag(more, null);
            addView(more);
        }
    }

    /** The row and its text both take taps: a text with links would keep them from the row. */
    private void setRowTag(LinearLayout row, CompactInfoSource.Reply reply) {
        for (View v : new View[]{row, row.getChildAt(0)}) {
            v.setTag(reply);
            v.setOnClickListener(this);
            v.setOnLongClickListener(reply != null ? this : null);
        }
    }

    /** Shows the reply's first image, if it has one, telling the loading listener how it loads. */
    private void bindImage(ImageView view, CompactInfoSource.Reply reply) {
        String url = null;
        List<CourseAttachment> attachments = reply != null ? reply.getAttachments() : null;
        if (attachments != null) {
            for (CourseAttachment attachment : attachments) {
                if ("image".equals(attachment.getType())) {
                    String local = attachment.getLocalPath();
                    url = local != null && local.length() > 0 ? "file://" + local : attachment.getUrl();
                    break;
                }
            }
        }
        if (url == null) {
            ImageLoader.cancelDisplay(view);
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            ImageLoader.displayImage(view, url, loadingListener);
        }
    }

    /**
     * The line of a reply; the sender's name, at its start, is a link to the sender, and the
     * mentions and web addresses of the text are marked.
     */
    private CharSequence formatReply(CompactInfoSource.Reply reply) {
        String name = reply.getUserName() != null ? reply.getUserName() : "";
        String content = reply.getContent() != null ? reply.getContent() : "";
        String to = reply.getToUserName();
        String text = to != null && to.length() > 0
                ? getContext().getString(R.string.ui_blocks_b_reply_to_fmt, name, to, content)
                : getContext().getString(R.string.ui_blocks_b_reply_fmt, name, content);
        CharSequence mentions = LinkSpanHelper.addSpans(getContext(), text, null, mentionClickListener);
        SpannableString line = new SpannableString(mentions != null ? mentions : text);
        if (name.length() > 0) {
            line.setSpan(new UserSpan(reply.getUserId(), name), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher m = Patterns.WEB_URL.matcher(line);
        while (m.find()) {
            String url = m.group();
            line.setSpan(new LinkSpan(url.contains("://") ? url : "http://" + url), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return line;
    }

    private final class LinkSpan extends ClickableSpan {
        private final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (linkClickListener != null) {
                linkClickListener.onLinkClick(url);
            }
        }
    }

    private final class UserSpan extends ClickableSpan {
        private final String userId;
        private final String userName;

        UserSpan(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View widget) {
            if (avatarClickListener != null) {
                avatarClickListener.onUserClick(userId, userName);
            }
        }
    }

    /** A row: the reply's text, then its image. */
    private LinearLayout obtainRow() {
        if (viewCache != null) {
            ArrayList<View> cached = viewCache.get(CACHE_KEY);
            if (cached != null && !cached.isEmpty()) {
                return (LinearLayout) cached.remove(cached.size() - 1);
            }
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int size = (int) (IMAGE_SIZE_DP * getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(image, new LayoutParams(size, size));
        return row;
    }

    private void recycle(View line) {
        if (viewCache != null) {
            ArrayList<View> cached = viewCache.get(CACHE_KEY);
            if (cached == null) {
                cached = new ArrayList<View>();
                viewCache.put(CACHE_KEY, cached);
            }
            cached.add(line);
        }
    }

    @Override
    public void onClick(View v) {
        Object reply = v.getTag();
        if (reply == null) {
            if (expandClickListener != null) {
                expandClickListener.onExpandClick(this, message);
            }
        } else if (attachmentClickListener != null && hasAttachments((CompactInfoSource.Reply) reply)) {
            attachmentClickListener.onReplyAttachmentClick(v, message, reply);
        } else if (replyClickListener != null) {
            replyClickListener.onReplyItemClick(this, v, reply);
        }
    }

    private static boolean hasAttachments(CompactInfoSource.Reply reply) {
        List<?> attachments = reply.getAttachments();
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public boolean onLongClick(View v) {
        return replyLongClickListener != null && v.getTag() != null
                && replyLongClickListener.onReplyLongPress(this, v.getTag());
    }
}
