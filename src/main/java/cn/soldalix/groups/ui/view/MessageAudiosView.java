package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of audio bubbles, one per audio of a message, each with its length in seconds and,
 * when deletable, a delete button. The binder draws each bubble's play state; taps and deletes
 * are reported with the audio object given.
 */
public class MessageAudiosView extends LinearLayout implements View.OnClickListener {

    /** Told when an audio bubble is tapped. */
    public interface OnAudioClickListener {
        void onAudioClicked(MessageAudiosView parent, View view, Object audio);
    }

    public interface AudioClickListener extends OnAudioClickListener {
    }

    public interface ClickListener extends OnAudioClickListener {
    }

    /** Told when the delete button of an audio is tapped; the view given is the audio's row. */
    public interface OnAudioDeleteListener {
        void onAudioDeleted(View view, Object audio);
    }

    public interface AudioDeleteListener extends OnAudioDeleteListener {
    }

    /** Gives the length of an audio in milliseconds. */
    public interface DurationProvider {
        long getDuration(Object audio);
    }

    public interface AudioInfoProvider extends DurationProvider {
    }

    /** Draws the play state of a bubble (an {@link AudioBubbleView}) for its audio. */
    public interface AudioStateBinder {
        void onBindAudioView(View bubble, Object audio);
    }

    public interface StateListener extends AudioStateBinder {
    }

    public interface Callback extends AudioStateBinder {
    }

    private OnAudioClickListener clickListener;
    private OnAudioDeleteListener deleteListener;
    private DurationProvider durationProvider;
    private AudioStateBinder stateBinder;
    private ArrayList<View> viewCache;

    public MessageAudiosView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageAudiosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnAudioClickListener(OnAudioClickListener l) {
        clickListener = l;
    }

    public void setClickListener(ClickListener l) {
        clickListener = l;
    }

    public void setOnAudioDeleteListener(OnAudioDeleteListener l) {
        deleteListener = l;
    }

    public void setDurationProvider(DurationProvider provider) {
        durationProvider = provider;
    }

    public void setStateListener(AudioStateBinder binder) {
        stateBinder = binder;
    }

    public void setCallback(AudioStateBinder binder) {
        stateBinder = binder;
    }

    /** Rows taken off this view are kept in the cache and reused by the next setAudios. */
    public void setViewCache(ArrayList<View> cache) {
        viewCache = cache;
    }

    /** Shows one row for each audio, in order. */
    public void setAudios(List<?> audios, boolean deletable) {
        while (getChildCount() > 0) {
            View row = getChildAt(0);
            removeViewAt(0);
            if (viewCache != null) {
                viewCache.add(row);
            }
        }
        if (audios == null) {
            return;
        }
        for (Object audio : audios) {
            Row row = obtainRow();
            row.bind(audio, deletable);
            addView(row);
        }
    }

    /** Removes the row of one audio, as given to onAudioDeleted. */
    public void removeAudioView(View row) {
        removeView(row);
    }

    public void removeItem(View row) {
        removeView(row);
    }

    private Row obtainRow() {
        if (viewCache != null) {
            for (int i = viewCache.size() - 1; i >= 0; i--) {
                if (viewCache.get(i) instanceof Row) {
                    return (Row) viewCache.remove(i);
                }
            }
        }
        return new Row(getContext());
    }

    @Override
    public void onClick(View v) {
        Row row = (Row) v.getTag();
        if (v == row.deleteView) {
            if (deleteListener != null) {
                deleteListener.onAudioDeleted(row, row.audio);
            }
        } else if (clickListener != null) {
            clickListener.onAudioClicked(this, row.bubble, row.audio);
        }
    }

    private final class Row extends LinearLayout {
        final AudioBubbleView bubble;
        final TextView durationView;
        final ImageView deleteView;
        Object audio;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            bubble = new AudioBubbleView(context);
            bubble.setTag(this);
            bubble.setOnClickListener(MessageAudiosView.this);
            addView(bubble, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            durationView = new TextView(context);
            addView(durationView);
            deleteView = new ImageView(context);
            deleteView.setImageResource(android.R.drawable.ic_delete);
            deleteView.setTag(this);
            deleteView.setOnClickListener(MessageAudiosView.this);
            addView(deleteView);
        }

        void bind(Object audio, boolean deletable) {
            this.audio = audio;
            if (durationProvider != null) {
                durationView.setText((durationProvider.getDuration(audio) + 999) / 1000 + "\"");
                durationView.setVisibility(VISIBLE);
            } else {
                durationView.setVisibility(GONE);
            }
            deleteView.setVisibility(deletable ? VISIBLE : GONE);
            if (stateBinder != null) {
                stateBinder.onBindAudioView(bubble, audio);
            }
        }
    }
}
