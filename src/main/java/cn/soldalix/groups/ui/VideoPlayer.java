package cn.soldalix.groups.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.HashMap;

/**
 * 播放视频: plays a video file or URL with the platform's VideoView. With savePosition the point
 * reached is kept in the attachment's row (column wTime of the row aId=id at the content uri),
 * and playing goes on from there next time; with a watch-time path it is also reported to the
 * server.
 */
public class VideoPlayer extends MGBaseFragmentActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener {

    private VideoView videoView;
    private Uri contentUri;
    private String tag;
    private String attachmentId;
    private boolean savePosition;
    private String watchTimePath;
    /** Where playing starts once the video is prepared, in milliseconds. */
    private int startPosition;

    /**
     * @param contentUri the attachments the video is one of
     * @param tag        the message (or news item) the video belongs to
     * @param url        a local path or a server URL
     * @param id         the attachment's id (aId) in contentUri
     */
    public static Intent createIntent(Context context, Uri contentUri, String tag, String url, String title,
                                      String id, boolean savePosition) {
        return new Intent(context, VideoPlayer.class)
                .putExtra("content_uri", contentUri)
                .putExtra("tag", tag)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("id", id)
                .putExtra("save_position", savePosition);
    }

    /**
     * The server path the watched time is posted to when playing stops.
     */
    public static void setWatchTimeUrl(Intent intent, String path) {
        intent.putExtra("watch_time_url", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_msg_video_player);
        Intent intent = getIntent();
        contentUri = intent.getParcelableExtra("content_uri");
        tag = intent.getStringExtra("tag");
        attachmentId = intent.getStringExtra("id");
        savePosition = intent.getBooleanExtra("save_position", false);
        watchTimePath = intent.getStringExtra("watch_time_url");

        ((TextView) findViewById(R.id.title_text)).setText(StringUtils.nullToEmpty(intent.getStringExtra("title")));
        findViewById(R.id.title_left_img_btn).setOnClickListener(this);

        String url = intent.getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            startPosition = savedInstanceState.getInt("position", 0);
        } else if (savePosition) {
            startPosition = readSavedPosition();
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url)));
    }

    private int readSavedPosition() {
        if (contentUri == null || StringUtils.isEmpty(attachmentId)) {
            return 0;
        }
        Cursor c = null;
        try {
            c = getContentResolver().query(contentUri, new String[]{"wTime"}, "aId=? AND userId=?",
                    new String[]{attachmentId, UserInfo.getInstance().getUserId()}, null);
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            DbSqlUtils.closeCursor(c);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (startPosition > 0 && startPosition < mp.getDuration()) {
            videoView.seekTo(startPosition);
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView == null) {
            return;
        }
        int position = videoView.getCurrentPosition();
        videoView.pause();
        if (position <= 0) {
            return;
        }
        startPosition = position;
        if (savePosition && contentUri != null && !StringUtils.isEmpty(attachmentId)) {
            ContentValues values = new ContentValues(1);
            values.put("wTime", position);
            getContentResolver().update(contentUri, values, "aId=? AND userId=?",
                    new String[]{attachmentId, UserInfo.getInstance().getUserId()});
        }
        if (!StringUtils.isEmpty(watchTimePath)) {
            new WatchTimeReport(getApplicationContext()).report(watchTimePath, tag, attachmentId, position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", startPosition);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            onBackPressed();
        }
    }

    /**
     * Posts how far a video was watched: the user, message, attachment and milliseconds.
     */
    private static final class WatchTimeReport extends BaseLogic {

        WatchTimeReport(Context context) {
            super(context);
        }

        void report(String path, String msgId, String fileId, int watchTime) {
            HashMap<String, Object> body = new HashMap<String, Object>();
            body.put("userId", UserInfo.getInstance().getUserId());
            body.put("msgId", msgId);
            body.put("fileId", fileId);
            body.put("watchTime", watchTime);
            send(0, 1, UrlBuilder.buildUrl(path), JsonHelper.getGson().toJson(body), null, null,
                    AvatarUploadResponse.class);
        }
    }
}
