/*
 * Drives a hold-to-talk button from touch events: a press the listener accepts starts a session, a
 * tick posted each second reports the time held, and an up or cancel ends the session through
 * finish. The active flag, shared by the touch handler, finish and the tick, keeps a second up
 * from reporting twice and stops the tick once the session ends.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A hold-to-talk button: pressing asks the listener to prepare, each second held is reported as
 * progress, letting go stops and a cancelled touch cancels.
 */
public class VoiceInputView extends Button {

    /** Told about the steps of a voice input; onPrepare returns false to refuse it. */
    public interface Listener {
        boolean onPrepare(VoiceInputView source);

        void onStop(VoiceInputView source);

        void onCancel(VoiceInputView source);

        void onError(VoiceInputView source);

        void onProgress(VoiceInputView source, long duration);
    }

    private final Runnable tick = new Tick();
    private Listener listener;
    private long startTime;
    private boolean active;

    public VoiceInputView(Context context) {
        super(context);
    }

    public VoiceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false, with no listener or a refusal, leaves the rest of the gesture
                // to other views, so no up or cancel reaches this one.
                if (listener == null || !listener.onPrepare(this)) {
                    return false;
                }
                active = true;
                setPressed(true);
                startTime = System.currentTimeMillis();
                postDelayed(tick, 1000);
                return true;
            case MotionEvent.ACTION_UP:
                finish(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(true);
                return true;
            default:
                // Moves are claimed only while a session runs.
                return active;
        }
    }

    private void finish(boolean cancelled) {
        if (!active) {
            return;
        }
        active = false;
        setPressed(false);
        // With active already false and the pending tick removed, no onProgress comes after onStop
        // or onCancel.
        removeCallbacks(tick);
        if (cancelled) {
            listener.onCancel(this);
        } else {
            listener.onStop(this);
        }
    }

    private final class Tick implements Runnable {
        @Override
        public void run() {
            if (active) {
                // The duration is in milliseconds since the press, so the first report is about
                // 1000 and each next one about 1000 more.
                listener.onProgress(VoiceInputView.this, System.currentTimeMillis() - startTime);
                postDelayed(this, 1000);
            }
        }
    }
}
