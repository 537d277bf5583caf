/*
 * Receives the bitmap a ThumbnailTask extracted and handles it on the handler's thread. It acts
 * only if the task's image view still carries the task's path, meaning the row was not rebound to
 * another file. It then saves the bitmap under the cache name and displays that file with the
 * adapter's options.
 */
package cn.soldalix.groups.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.util.ImageDisplayHelper;
import cn.soldalix.hn.yhqjyj.R;

final class ThumbnailHandlerCallback implements Handler.Callback{
    final FileListFragment.FileAdapter.ThumbnailTask task;
    ThumbnailHandlerCallback(FileListFragment.FileAdapter.ThumbnailTask task) {
        this.task = task;
    }
    @Override
    public final boolean handleMessage(Message msg) {
        String path = (String) task.imageView.getTag(R.id.tag_file_bitmap);
        if (StringUtils.isEqual(path, task.path)) {
            Bitmap bitmap = (Bitmap) msg.obj;
            FileListFragment.FileAdapter.ThumbnailTask.saveBitmap(bitmap,FileListFragment.FileAdapter.thumbCacheName(task.key));
            ImageDisplayHelper.displayImage(task.imageView, MGApp.getAppCacheDir()+"/"+FileListFragment.FileAdapter.thumbCacheName(task.key), task.outerAdapter().displayOptions, null, R.color.bg_course_doc);
        }
        // Returning false lets Handler fall through to its own handleMessage.
        return false;
    }
}
