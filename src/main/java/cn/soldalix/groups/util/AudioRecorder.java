package cn.soldalix.groups.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.soldalix.groups.ui.view.VolumeIndicator;

import java.io.File;

/**
 * Records the microphone to an AMR file, up to a number of seconds, telling its callback when it
 * starts, each second, and how it ended; a volume indicator, when given, shows the loudness while
 * it records.
 */
public final class AudioRecorder {

    /**
     * Follows one recording. Every method is called on the main thread.
     */
    public interface RecordCallback {

        void onRecordStart();

        /**
         * seconds have been recorded.
         */
        void onRecordProgress(AudioRecorder recorder, int seconds);

        /**
         * The recording could not start.
         */
        void onRecordFailed(AudioRecorder recorder, String errorMessage);

        /**
         * The recording at path is done after duration milliseconds; timeUp when the maximum
         * length ended it.
         */
        void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean timeUp);

        /**
         * The recording at path could not be completed.
         */
        void onRecordError(AudioRecorder recorder, String path, boolean timeUp);
    }

    /**
     * Receives a finished recording. Listeners implement onRecordFinished; onRecordResult hands
     * on to it.
     */
    public interface RecordResultListener {

        void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean timeUp);

        default void onRecordResult(AudioRecorder recorder, String path, long duration, boolean timeUp) {
            onRecordFinished(recorder, path, duration, timeUp);
        }
    }

    private static final long VOLUME_INTERVAL = 100;

    private final RecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VolumeIndicator volumeIndicator;
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private int maxSeconds;
    private int reportedSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (volumeIndicator != null) {
                volumeIndicator.setVolume(Math.min(100, recorder.getMaxAmplitude() * 100 / 32767));
            }
            int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (maxSeconds > 0 && seconds >= maxSeconds) {
                finish(false, true);
                return;
            }
            if (seconds > reportedSeconds) {
                reportedSeconds = seconds;
                callback.onRecordProgress(AudioRecorder.this, seconds);
            }
            handler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    public AudioRecorder(Context context, RecordCallback callback) {
        this.callback = callback;
    }

    public void setVolumeIndicator(VolumeIndicator volumeIndicator) {
        this.volumeIndicator = volumeIndicator;
    }

    /**
     * Starts recording into the file at path for at most maxSeconds (no limit when 0 or less).
     */
    public void start(String path, int maxSeconds) {
        if (recorder != null) {
            finish(true, false);
        }
        this.path = path;
        this.maxSeconds = maxSeconds;
        reportedSeconds = 0;
        MediaRecorder r = new MediaRecorder();
        try {
            new File(path).getParentFile().mkdirs();
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(path);
            r.prepare();
            r.start();
        } catch (Exception e) {
            AppLogger.error("AudioRecorder", "start error", e);
            r.release();
            callback.onRecordFailed(this, e.getMessage());
            return;
        }
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        callback.onRecordStart();
        handler.postDelayed(tick, VOLUME_INTERVAL);
    }

    /**
     * Ends the recording. With cancel the file is dropped and nobody is told. True when a callback
     * will tell how the recording ended; false when nothing was being recorded or it was
     * cancelled.
     */
    public boolean stop(boolean cancel) {
        return recorder != null && finish(cancel, false);
    }

    private boolean finish(boolean cancel, boolean timeUp) {
        handler.removeCallbacks(tick);
        MediaRecorder r = recorder;
        recorder = null;
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped;
        try {
            r.stop();
            stopped = true;
        } catch (RuntimeException e) {
            AppLogger.error("AudioRecorder", "stop error", e);
            stopped = false;
        } finally {
            r.release();
        }
        if (cancel) {
            new File(path).delete();
            return false;
        }
        if (stopped) {
            callback.onRecordFinished(this, path, duration, timeUp);
        } else {
            callback.onRecordError(this, path, timeUp);
        }
        return true;
    }
}
