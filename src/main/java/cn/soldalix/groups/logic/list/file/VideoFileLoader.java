/*
 * Lists videos from the external media store, newest first, as type 1 ChooseFileItem entries by
 * reusing MusicFileLoader.queryMedia, and reloads when the video collection changes.
 */
package cn.soldalix.groups.logic.list.file;

import android.content.Context;
import android.provider.MediaStore;

import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;

import java.util.ArrayList;

/**
 * The videos of the device's media store, newest first.
 */
public final class VideoFileLoader extends AsyncDataLoader<ArrayList<ChooseFileItem>> {

	public VideoFileLoader(Context context) {
		super(context);
		observe(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public ArrayList<ChooseFileItem> loadInBackground() {
		return MusicFileLoader.queryMedia(getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
	}
}
