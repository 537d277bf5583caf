package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.model.CompactInfoSource;

/**
 * The names of the people who liked a message, comma separated. A tap on a name goes to the
 * praise click listener with that person; a tap elsewhere goes to the item listener.
 */
public class PraiseShowView extends TextView implements View.OnClickListener {

    /** Told when the name of a person who liked the message is tapped. */
    public interface OnPraiseClickListener {
        void onPersonClick(String userId, String userName);
    }

    /** The praise line as an item of a card. */
    public static final class ItemView {
        private ItemView() {
        }

        /** Told when the praise line is tapped outside the names, with the praises shown. */
        public interface OnItemClickListener {
            void onItemClick(Object item);
        }
    }

    private OnPraiseClickListener praiseClickListener;
    private ItemView.OnItemClickListener itemClickListener;
    private List<CompactInfoSource.Praise> praises;

    public PraiseShowView(Context context) {
        super(context);
        init();
    }

    public PraiseShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnClickListener(this);
    }

    public void setData(List<CompactInfoSource.Praise> praises, OnPraiseClickListener l,
                        ItemView.OnItemClickListener itemListener) {
        this.praises = praises;
        praiseClickListener = l;
        itemClickListener = itemListener;
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (CompactInfoSource.Praise praise : praises) {
            if (text.length() > 0) {
                text.append(", ");
            }
            String name = praise.getUserName() != null ? praise.getUserName() : "";
            int start = text.length();
            text.append(name);
            text.setSpan(new NameSpan(praise.getUserId(), name), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(praises);
        }
    }

    private final class NameSpan extends ClickableSpan {
        private final String userId;
        private final String userName;

        NameSpan(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View widget) {
            if (praiseClickListener != null) {
                praiseClickListener.onPersonClick(userId, userName);
            }
        }
    }
}
