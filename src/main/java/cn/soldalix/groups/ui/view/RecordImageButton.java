/*
 * A voice-record button that toggles on each click: the first click starts AudioRecorder writing
 * to a new file in the record directory, and the next click stops it. The view is also the
 * recorder's callback. It shows a volume popup when recording starts and a countdown toast in the
 * last ten seconds. When recording finishes, it drops recordings that are too short and passes the
 * rest to a callback and a result listener. A start interceptor can block a start and is told the
 * time from start to stop. onFinishInflate must have found press_to_record and record_text before
 * any click.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;

/**
 * 语音录制按钮
 * 
 */
public class RecordImageButton extends LinearLayout implements View.OnClickListener, AudioRecorder.RecordCallback {
	/**
	 * 录制音频按钮
	 */
    private ImageButton recordButton;
    
    /**
     * 录制的音频下面内容的提示
     */
    private TextView hintText;
    
    /**
     * 录制对象
     */
    private AudioRecorder recorder;
    
    /**
     * 录制的音频长度，默认录制的最大的长度60s
     */
    private int maxDuration = 60;       // 秒
    
    /**
     * 录制时的提示框
     */
    PopupWindow volumePopup;
    /**
     * Root of the inflated volume window; it is both the popup content and the anchor for
     * showAtLocation.
     */
    private View volumeView;
    
    /**
     * Created with the popup and handed to the recorder, which drives it while recording.
     */
    private VolumeIndicator volumeIndicator;
    
    /**
     *  震动用来提示结束时间
     */
    private Vibrator vibrator;
    
    /**
     * 提示
     */
    private Toast countdownToast;
    
    /**
     * Posted 800 ms after a too-short recording and cancelled when the next recording starts.
     */
    private Runnable hideHintRunnable = new HideHintRunnable(this);
    /**
     * True while a recording started from the record button is in progress, so clicks alternate
     * between the start branch and the stop branch.
     */
    private boolean recording = false;
    /**
     * Set at start and reset to 0 after stop; the difference is reported to the interceptor.
     */
    private long pressStartTime = 0;
    private String idleHint;//空闲提示
    private String recordingHint;//录制时说明

	/**
	 * Passed to the volume indicator when recording starts; it is set only through setPendingPath.
	 */
	private String pendingPath;

	private RecordHooks.StartInterceptor startInterceptor;
    private AudioRecorder.RecordResultListener recordListener;
    /**
     * When non-null, it receives each recorder event after this view has handled it.
     */
    private AudioRecorder.RecordCallback recordCallback;

    public RecordImageButton(Context context) {
        super(context);
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public RecordImageButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    	super(context, attrs, defStyle, defStyleRes);
	}

    /**
     * 重置
     */
    private void resetView() {
        recordButton.setImageResource(R.drawable.btn_publish_message_record_normal);
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
        }
        if (countdownToast != null) {
            countdownToast.cancel();
        }
    }


    /**
     * Raises the limit from 60 to 600 seconds. It only affects recordings started afterwards,
     * because maxDuration is passed to recorder.start.
     */
    public final void setLongDuration() {
        maxDuration = 600;
    }
    
    
    public final void setRecordListener(AudioRecorder.RecordResultListener recordListener) {
        this.recordListener = recordListener;
    }

	@Override
    public final void onRecordProgress(AudioRecorder recorder, int progress) {
        // The countdown runs only while progress is below the limit. It shows when 10 or fewer are
        // left and vibrates only at exactly 10; for example, maxDuration 60 and progress 52 give a
        // toast showing 8.
        if (maxDuration > 0 && maxDuration > progress) {
            int left = maxDuration - progress;
            if (left <= 10) {
                if (left == 10) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(100);
                }
                if (countdownToast == null) {
                    countdownToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
                }
                countdownToast.setText(getContext().getString(R.string.record_countdown, maxDuration - progress));
                countdownToast.show();
            }
        }
        
        if (recordCallback != null) {
        	recordCallback.onRecordProgress(recorder, progress);
		}
    }

	@Override
    public final void onRecordFailed(AudioRecorder recorder, String errorMessage) {
        // Clears recording so the next click starts a new recording instead of trying to stop.
        recording = false;
        resetView();
        if (recordCallback != null) {
        	recordCallback.onRecordFailed(recorder, errorMessage);
		}

    }

	@Override
    public final void onRecordFinished(AudioRecorder recorder, String srcPath, long duration, boolean isTimeToken) {
        recording = false;
        // Assumes the parent is a ViewGroup.
        KeyboardUtils.hideSoftInput((ViewGroup) getParent());
        // Durations below 1000 count as too short: the indicator shows a warning, hideHintRunnable
        // runs 800 ms later, and neither the callback nor the listener hears of it.
        if (duration < 1000) {
            recordButton.setImageResource(R.drawable.btn_publish_message_record_normal);
            volumeIndicator.showWarning(getContext().getString(R.string.record_too_short));
            postDelayed(hideHintRunnable, 800);
        	
        } else {
            // The view is reset before either receiver runs; the callback is told first, then the
            // result listener.
            resetView();
            if (recordCallback != null) {
            	recordCallback.onRecordFinished(recorder, srcPath, duration, isTimeToken);
			}
            
            if (recordListener != null) {
            	recordListener.onRecordResult(recorder, srcPath, duration, isTimeToken);
			}
            
        }
    }

	@Override
    public final void onRecordError(AudioRecorder recorder, String path, boolean isTimeToken) {
        recording = false;
        resetView();
        // Unlike onRecordFailed, an error also shows a long toast to the user.
        Toast.makeText(getContext(), R.string.record_error, Toast.LENGTH_LONG).show();
        if (recordCallback != null) {
        	recordCallback.onRecordError(recorder, path, isTimeToken);
		}
    }
    
    public final void setStartInterceptor(RecordHooks.StartInterceptor startInterceptor) {
		this.startInterceptor = startInterceptor;
	}
    
    /**
     * 录制状态的提示
     */
    public final void setRecordingHint(String recordingHint) {
		this.recordingHint = recordingHint;
		if (hintText != null) {
			hintText.setText(StringUtils.nullToEmpty(recordingHint));
		}
	}

    /**
     * 空闲时候的提示
     */
	public final void setIdleHint(String idleHint) {
		this.idleHint = idleHint;
	}
	

 	@Override
    public final void onRecordStart() {
        // volumePopup is created in onClick before recorder.start, so it exists here when the
        // start came from a click.
        if (!volumePopup.isShowing()) {
            volumePopup.showAtLocation(volumeView, Gravity.CENTER, 0, 0);
        }
        volumeIndicator.showRecording(pendingPath);
    }

    public final void setPendingPath(String pendingPath) {
        this.pendingPath = pendingPath;
    }
    
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain press_to_record and record_text; onClick and the hint setters
        // use them without null checks on the button.
        recordButton = (ImageButton) findViewById(R.id.press_to_record);
        recordButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.record_text);
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
		if (id != R.id.press_to_record) {
			return;
		}
		
		// Start branch; recording stays false unless the cache check passes and no interceptor
		// returns true.
		if (!recording) {
			hintText.setText(StringUtils.nullToEmpty(idleHint));
  
			// Recording starts only when the cache is available and no interceptor returns true.
			// recording is set only when it starts.
			if (CacheHelper.checkStorage(getContext())) {
				
				//开始的拦截
				if (startInterceptor == null || !startInterceptor.intercept(null)) {
                    pressStartTime = System.currentTimeMillis();
                    recordButton.setImageResource(R.drawable.btn_publish_message_record_pressed);
                    
                    // One recorder is created and reused, with this view as its callback.
                    if (recorder == null) {
                        recorder = new AudioRecorder(getContext(), this);
                    }
                    
                    // The popup and volume indicator are built once on the first start, and the
                    // indicator is attached to the recorder then.
                    if (volumePopup == null) {
                        volumeView = LayoutInflater.from(getContext()).inflate(R.layout.volume_win, null);
                        volumeIndicator = VolumeIndicator.create(volumeView);
                        volumePopup = new PopupWindow(volumeView);
                        recorder.setVolumeIndicator(volumeIndicator);
                        Resources r = getResources();
                        volumePopup.setWidth(r.getDimensionPixelSize(R.dimen.volumn_win_width));
                        volumePopup.setHeight(r.getDimensionPixelSize(R.dimen.volumn_win_height));
                        volumePopup.setAnimationStyle(0);
                        volumePopup.setBackgroundDrawable(new ColorDrawable());
                    }
                    // Cancels a pending hideHintRunnable from an earlier too-short recording
                    // before a new one begins.
                    removeCallbacks(hideHintRunnable);
                    // Each start gets a new file named user_<current millis>.amr in the app's
                    // record directory.
                    String path = new File(MGApp.getRecordDir(), String.format("user_%d.amr", System.currentTimeMillis())).getPath();
                    // The flag is set before start, so a failure reported during start can clear
                    // it again.
                    recording = true;
                    recorder.start(path, maxDuration);
				}
            }
        } else {
        	
			hintText.setText(StringUtils.nullToEmpty(recordingHint));
			
			// When there is no recorder or stop returns false, the view resets itself here.
			if (recorder == null || !recorder.stop(false)) {
			    resetView();
			}
			
            if (startInterceptor != null) {
                // The time reported is milliseconds from the start click to this stop click.
                startInterceptor.onRecordDone(null, System.currentTimeMillis() - pressStartTime);
            }
            pressStartTime = 0;
            // The flag is cleared whether or not stop succeeded, so the next click always takes
            // the start branch.
            recording = false;
        }
	}
    
}
