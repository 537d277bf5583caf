package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The bubble of a voice message. It shows whether its audio is stopped, loading or playing; the
 * nested Player plays the audio and fetches remote audio into a cache.
 */
public class AudioBubbleView extends TextView {

    public AudioBubbleView(Context context) {
        super(context);
        showStopped();
    }

    public AudioBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showStopped();
    }

    public final void showLoading() {
        setSelected(false);
        setEnabled(false);
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.stat_sys_download, 0, 0, 0);
    }

    public final void setLoading() {
        showLoading();
    }

    public final void showPlaying() {
        setEnabled(true);
        setSelected(true);
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
    }

    public final void setPlaying() {
        showPlaying();
    }

    public final void highlight() {
        showPlaying();
    }

    public final void showStopped() {
        setEnabled(true);
        setSelected(false);
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
    }

    public final void setStopped() {
        showStopped();
    }

    public final void reset() {
        showStopped();
    }

    /**
     * Plays one audio at a time. A local file is played at once; a remote one is first fetched
     * into the cache under its key, and the listener is told when it is there so the caller can
     * play the file.
     */
    public static class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private final File cacheDir;
        private final Listener listener;
        private MediaPlayer mediaPlayer;
        private String playingUrl;
        private String playingTag;
        private Download download;

        public Player(Context context, Listener listener) {
            this.cacheDir = new File(context.getCacheDir(), "audio");
            this.listener = listener;
        }

        /**
         * Where the audio of key is cached.
         */
        public final String getCachePath(String key) {
            return new File(cacheDir, Integer.toHexString(String.valueOf(key).hashCode())).getPath();
        }

        public final String getCachedPath(String key) {
            return getCachePath(key);
        }

        public final String getCacheFile(String key) {
            return getCachePath(key);
        }

        public final String getCachedFile(String key) {
            return getCachePath(key);
        }

        /**
         * Plays the file at path, or, without a path, fetches url into the cache of tag. Whatever
         * played before is stopped.
         */
        public final void play(String path, String url, String tag, String id) {
            stop();
            playingUrl = url != null ? url : path;
            playingTag = tag;
            if (path != null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    stop();
                }
            } else if (url != null) {
                if (listener != null) {
                    listener.onDownloadStarted(url, id, tag);
                }
                download = new Download(url, tag, id);
                download.execute();
            }
        }

        /**
         * Stops playing or fetching, and tells the listener when something was stopped.
         */
        public final void stop() {
            boolean active = mediaPlayer != null || download != null;
            if (download != null) {
                download.cancel(true);
                download = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (active && listener != null) {
                listener.onAudioStop(playingUrl, playingTag);
            }
        }

        public final void release() {
            stop();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            mediaPlayer = null;
            if (listener != null) {
                listener.onPlayCompleted(playingUrl);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stop();
            return true;
        }

        private final class Download extends AsyncTask<Void, Void, String> {
            private final String url;
            private final String tag;
            private final String id;

            Download(String url, String tag, String id) {
                this.url = url;
                this.tag = tag;
                this.id = id;
            }

            @Override
            protected String doInBackground(Void... params) {
                File file = new File(getCachePath(tag));
                File part = new File(file.getPath() + ".part");
                try {
                    cacheDir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(part);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                        in.close();
                        connection.disconnect();
                    }
                    return !isCancelled() && part.renameTo(file) ? file.getPath() : null;
                } catch (IOException e) {
                    part.delete();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                download = null;
                if (listener == null) {
                    return;
                }
                if (path != null) {
                    listener.onDownloadCompleted(url, tag, path);
                    listener.onFileReady(id, tag, path);
                } else {
                    listener.onDownloadFailed(url, tag);
                    listener.onFileFailed(id, tag);
                }
            }
        }

        /**
         * Told of the player's progress. Screens name these callbacks in several ways; each
         * default hands on to the next name, so the one a screen overrides is called.
         */
        public interface Listener {

            /**
             * Fetching url for the audio id, cached under tag, has begun.
             */
            default void onDownloadStarted(String url, String id, String tag) {
            }

            /**
             * The audio of url is now at path.
             */
            default void onDownloadCompleted(String url, String tag, String path) {
                onAudioUpdate(url, tag, path);
            }

            default void onAudioUpdate(String url, String tag, String path) {
                onAudioPlayResult(url, path, tag);
            }

            default void onAudioPlayResult(String url, String path, String tag) {
            }

            /**
             * The audio id, cached under tag, is now at path.
             */
            default void onFileReady(String id, String tag, String path) {
            }

            default void onFileFailed(String id, String tag) {
                onFileError(tag);
            }

            default void onFileError(String tag) {
            }

            default void onDownloadFailed(String url, String tag) {
                onAudioStop(url, tag);
            }

            /**
             * Playing or fetching url was stopped.
             */
            default void onAudioStop(String url, String tag) {
                onAudioStopped(url, tag);
            }

            default void onAudioStopped(String url, String tag) {
                onAudioStopped(url);
            }

            default void onAudioStopped(String url) {
                onAudioRemoved(url);
            }

            default void onAudioRemoved(String url) {
                onPlayStopped();
            }

            default void onPlayStopped() {
            }

            /**
             * The audio of url played to its end.
             */
            default void onPlayCompleted(String url) {
                onAudioEnd(url);
            }

            default void onAudioEnd(String url) {
                onAudioStop(url, null);
            }
        }

        public interface PlayListener extends Listener {
        }
    }

    /**
     * The Player under the name some screens use.
     */
    public static class AudioPlayer extends Player {

        public AudioPlayer(Context context, Player.Listener listener) {
            super(context, listener);
        }

        public interface Callback extends Player.Listener {
        }

        public interface Listener extends Player.Listener {
        }
    }

    /**
     * The Player under the name the recitation screen uses.
     */
    public static class AudioBubblePlayer extends Player {

        public AudioBubblePlayer(Context context, Player.Listener listener) {
            super(context, listener);
        }

        public interface PlaybackListener extends Player.Listener {
        }
    }
}
