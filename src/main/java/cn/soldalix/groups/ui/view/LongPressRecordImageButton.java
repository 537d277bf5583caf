/*
 * Records while the button is held. A press starts an AudioRecorder on a timestamped .amr file
 * capped at MAX_SECONDS. Lifting the finger or a cancelled gesture calls finish, which discards
 * the recording when the gesture was cancelled or the finger ended more than one button height
 * above the top. The recorder's callbacks clear the recording flag and pass the start, ticks, end
 * and failure to the indicator listener, and the finished file to the result listener. Presses are
 * ignored until init is called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.util.AudioRecorder;

/**
 * Records a voice message while it is held down. Lifting the finger ends the recording; sliding
 * it up off the button first throws the recording away. The steps go to the indicator listener,
 * the finished recording to the result listener.
 */
public class LongPressRecordImageButton extends ImageButton implements RecordIndicator,
        AudioRecorder.RecordCallback, View.OnTouchListener {

    /** Longest recording, in seconds. */
    private static final int MAX_SECONDS = 60;

    private AudioRecorder recorder;
    private AudioRecorder.RecordResultListener resultListener;
    private RecordIndicator.Listener indicatorListener;
    /**
     * True from a press until finish or a recorder callback; finish checks it, so stop reaches the
     * recorder once per recording.
     */
    private boolean recording;

    public LongPressRecordImageButton(Context context) {
        super(context);
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts listening to presses.
     */
    public final void init() {
        setOnTouchListener(this);
    }

    public final void setRecordResultListener(AudioRecorder.RecordResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void setIndicatorListener(RecordIndicator.Listener l) {
        this.indicatorListener = l;
    }

    /**
     * Ends a recording in progress as if the finger were lifted.
     */
    public final void stopRecord() {
        finish(false);
    }

    private void finish(boolean cancel) {
        if (!recording) {
            return;
        }
        // Cleared before stop, so a second finish call made meanwhile returns at once.
        recording = false;
        setPressed(false);
        // A false result from stop resets the indicator.
        if (!recorder.stop(cancel) && indicatorListener != null) {
            indicatorListener.onRecordReset(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The indicator listener can veto the press by returning true; no recording
                // starts, but the touch is still consumed.
                if (indicatorListener != null && indicatorListener.onRecordCancel(this)) {
                    return true;
                }
                // The recorder is made on the first press and reused after that.
                if (recorder == null) {
                    recorder = new AudioRecorder(getContext(), this);
                }
                recording = true;
                setPressed(true);
                // The file name carries the current millisecond count, as in user_<millis>.amr, in
                // the app's record directory.
                String path = new File(MGApp.getRecordDir(),
                        String.format("user_%d.amr", System.currentTimeMillis())).getPath();
                recorder.start(path, MAX_SECONDS);
                return true;
            case MotionEvent.ACTION_UP:
                // getY is measured from the button's top; for a 100 px button, a release at y -150
                // discards and one at -50 keeps.
                finish(event.getY() < -getHeight());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture cancelled by the system always discards the recording.
                finish(true);
                return true;
            default:
                // Every other action is consumed too, so the button keeps receiving the gesture up
                // to its end.
                return true;
        }
    }

    @Override
    public void onRecordStart() {
        if (indicatorListener != null) {
            indicatorListener.onRecordStart(this);
        }
    }

    @Override
    public void onRecordProgress(AudioRecorder recorder, int seconds) {
        if (indicatorListener != null) {
            // Whole seconds from the recorder are passed on as milliseconds.
            indicatorListener.onRecordTick(this, seconds * 1000L);
        }
    }

    @Override
    public void onRecordFailed(AudioRecorder recorder, String errorMessage) {
        recording = false;
        setPressed(false);
        if (indicatorListener != null) {
            indicatorListener.onRecordReset(this);
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean timeUp) {
        recording = false;
        setPressed(false);
        if (indicatorListener != null) {
            indicatorListener.onRecordEnd(this);
        }
        if (resultListener != null) {
            resultListener.onRecordResult(recorder, path, duration, timeUp);
        }
    }

    @Override
    public void onRecordError(AudioRecorder recorder, String path, boolean timeUp) {
        // Handled like a failure; the path and timeUp are dropped.
        onRecordFailed(recorder, null);
    }
}
