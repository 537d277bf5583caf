/*
 * Asks GroupManager for a group's managers and shows one 32dp avatar per manager in a horizontal
 * row. Each load raises a generation counter and tags its listener with the new number. An answer
 * is checked against the current generation and the released flag when it arrives, and again in
 * the posted Runnable that builds the views. Only the newest load reaches the screen, and only if
 * release has not been called since.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.ImageLoader;

/**
 * A row of the avatars of a group's managers, loaded from the server.
 */
public class ManagerAvatarsBar extends LinearLayout implements TransportResponse.ResponseListener {

    /**
     * Set by release and cleared by every load, so loading again brings the bar back.
     */
    private boolean released;

    /**
     * Volatile because answers may be handled off the UI thread while load changes it.
     */
    private volatile int generation;

    /** The listener of the latest load, held here as ResponseCallback keeps only a weak reference. */
    private TransportResponse.ResponseListener pendingListener;

    public ManagerAvatarsBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Asks the server for the managers of the group and shows their avatars when it answers. */
    public void load(String groupNumber, String userId) {
        released = false;
        // The first load gets 1 and the second 2; an answer to load 1 that arrives after load 2
        // compares 1 with 2 and is dropped.
        final int requestGeneration = ++generation;
        pendingListener = new TransportResponse.ResponseListener() {
            @Override
            public void onTransportResponse(TransportResponse response) {
                ManagerAvatarsBar.this.onTransportResponse(response, requestGeneration);
            }
        };
        // Built on the application context rather than the view's context.
        new GroupManager(getContext().getApplicationContext())
                .queryManagers(userId, groupNumber, 0L, new ResponseCallback(pendingListener));
    }

    public void loadManagers(String groupNumber, String userId) {
        load(groupNumber, userId);
    }

    /** Drops answers that arrive from now on. */
    public void release() {
        released = true;
    }

    @Override
    public void onTransportResponse(TransportResponse response) {
        // An answer delivered to the bar directly is treated as belonging to the latest load.
        onTransportResponse(response, generation);
    }

    private void onTransportResponse(TransportResponse response, int requestGeneration) {
        if (released || requestGeneration != generation || !(response.getData() instanceof GroupResp)) {
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        // Only code 1 is shown; any other code leaves the current avatars in place.
        if (resp.getCode() != 1) {
            return;
        }
        // Answers may come off the UI thread, so the avatars are shown from a post.
        post(new ShowManagers(resp.getRelations(), requestGeneration));
    }

    private final class ShowManagers implements Runnable {
        private final List<UserInfo2> managers;
        private final int requestGeneration;

        ShowManagers(List<UserInfo2> managers, int requestGeneration) {
            this.managers = managers;
            this.requestGeneration = requestGeneration;
        }

        @Override
        public void run() {
            // Checked again, since a newer load or a release can happen between the post and its
            // run.
            if (!released && requestGeneration == generation) {
                showManagers(managers);
            }
        }
    }

    private void showManagers(List<UserInfo2> managers) {
        // Old avatars are cleared first, so a null list leaves the row empty.
        removeAllViews();
        if (managers == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (32 * density);
        int margin = (int) (4 * density);
        for (UserInfo2 manager : managers) {
            ImageView avatar = new ImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            // Every avatar, the last one included, gets a 4dp right margin.
            lp.rightMargin = margin;
            addView(avatar, lp);
            ImageLoader.displayAvatar(avatar, manager.getAvatar());
        }
    }
}
