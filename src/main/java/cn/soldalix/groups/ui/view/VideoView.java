package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;

/**
 * The videos of a message, one play cell each; a tap hands the video to the listener.
 */
public class VideoView extends LinearLayout implements View.OnClickListener {

    /** Told when a video is tapped, with the type of the message it belongs to. */
    public interface OnVideoClickListener {
        void onVideoClick(CourseAttachment attachment, String title);
    }

    private OnVideoClickListener listener;
    private String messageType;

    public VideoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<?> videos, OnVideoClickListener l, String messageType) {
        listener = l;
        this.messageType = messageType;
        removeAllViews();
        for (Object video : videos) {
            ImageView cell = new ImageView(getContext());
            cell.setImageResource(android.R.drawable.ic_media_play);
            cell.setTag(video);
            cell.setOnClickListener(this);
            addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() instanceof CourseAttachment) {
            listener.onVideoClick((CourseAttachment) v.getTag(), messageType);
        }
    }
}
