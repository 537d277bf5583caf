/*
 * Lists audio files from the external media store, newest first, as ChooseFileItem entries of type
 * 2. queryMedia runs the query for any media collection, and VideoFileLoader reuses it with type
 * 1. The loader observes the audio collection, so changes there reload the list.
 */
package cn.soldalix.groups.logic.list.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;

import java.util.ArrayList;

/**
 * The music files of the device's media store, newest first.
 */
public final class MusicFileLoader extends AsyncDataLoader<ArrayList<ChooseFileItem>> {

	/**
	 * queryMedia reads indices 0 to 4 in this order, so the two must change together.
	 */
	private static final String[] PROJECTION = {
			MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.SIZE,
			MediaStore.MediaColumns.DATE_MODIFIED
	};

	public MusicFileLoader(Context context) {
		super(context);
		observe(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public ArrayList<ChooseFileItem> loadInBackground() {
		return queryMedia(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2);
	}

	/**
	 * Reads the files of one media store collection as items of the given type.
	 */
	static ArrayList<ChooseFileItem> queryMedia(Context context, Uri uri, int type) {
		ArrayList<ChooseFileItem> items = new ArrayList<ChooseFileItem>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				ChooseFileItem item = new ChooseFileItem();
				// The media store _id becomes the item id, so getId returns it instead of the
				// path.
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				item.setPath(cursor.getString(2));
				item.setSize(cursor.getString(3));
				// DATE_MODIFIED is in seconds; multiplying by 1000 gives the milliseconds getTime
				// reports, so 2 becomes 2000, and the long arithmetic avoids int overflow.
				item.setTime(cursor.getLong(4) * 1000);
				item.setType(type);
				items.add(item);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
}
