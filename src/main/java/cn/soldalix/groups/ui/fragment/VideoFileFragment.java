/*
 * Reuses FileListFragment's list, selection and opening logic, but loads videos through
 * VideoFileLoader and shows a video-specific empty icon and text.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.list.file.VideoFileLoader;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class VideoFileFragment extends FileListFragment {
    private VideoFileLoader videoLoader;
    @Override
    protected final int getEmptyTextRes() {
        return R.string.empty_video_title;
    }
    @Override
    protected final int getIconRes() {
        return R.drawable.ico_vedio;
    }
    @Override
    public Loader<ArrayList<ChooseFileItem>> onCreateLoader(int id, Bundle args) {
        // Claims the shared loaderId for the video loader, reusing it and forcing a reload on
        // later calls. Other ids fall back to the parent.
        if (loaderId == id) {
            if (videoLoader == null) {
                videoLoader = new VideoFileLoader(getActivity());
            } else {
                videoLoader.onContentChanged();
            }
            return videoLoader;
        }
        return super.onCreateLoader(id, args);
    }
}
