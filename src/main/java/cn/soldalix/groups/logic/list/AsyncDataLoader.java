package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders. Subclasses query in loadInBackground; by default the last result is
 * kept and delivered again on each start, and a change under an observed URI reloads it.
 */
public abstract class AsyncDataLoader<T> extends AsyncTaskLoader<T> {

	private T result;
	private Uri[] observedUris;
	private ForceLoadContentObserver observer;

	public AsyncDataLoader(Context context) {
		super(context);
	}

	/**
	 * Reload whenever content under one of these URIs changes, from the next start on.
	 */
	protected final void observe(Uri... uris) {
		this.observedUris = uris;
	}

	@Override
	public void deliverResult(T data) {
		if (isReset()) {
			return;
		}
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		if (observer == null && observedUris != null) {
			observer = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			for (Uri uri : observedUris) {
				resolver.registerContentObserver(uri, true, observer);
			}
		}
		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		result = null;
	}
}
