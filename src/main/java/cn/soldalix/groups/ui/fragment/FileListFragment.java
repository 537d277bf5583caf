/*
 * Shows the files produced by a loader (music by default) in a ListView. The user can toggle files
 * into a selection shared with the hosting FileChooseMainTab, and tapping a row's icon or play
 * button opens the file in an external viewer. onViewCreated finds the list and attaches an empty
 * view, onActivityCreated starts the loader and sets the adapter, and onLoadFinished pushes the
 * items and the current selection into FileAdapter. For video rows the adapter uses a cached
 * thumbnail file or starts a ThumbnailTask, whose bitmap reaches ThumbnailHandlerCallback on the
 * UI thread to be saved to the app cache dir and shown.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.list.file.MusicFileLoader;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageDisplayHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The same id is passed to initLoader and destroyLoader and is matched in onCreateLoader,
     * including the VideoFileFragment override.
     */
    protected final int loaderId = 1;
    /**
     * Holds file names, not paths. setSelectedNames hands this same list object to the adapter, so
     * bindView sees changes made here once the rows are redrawn.
     */
    private ArrayList<String> selectedPaths;
    private FileAdapter adapter;
    private ListView listView;
    private MusicFileLoader musicLoader;
    /**
     * Process-wide singleton that openFile uses to map a lower-cased extension to a MIME type.
     */
    public static MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }
    /**
     * An override must supply a layout containing a ListView with id list, because onViewCreated
     * looks it up and uses it immediately.
     */
    protected int getLayoutRes() {
        return R.layout.list_view;
    }

    protected final ListView getListView() {
        return listView;
    }
    /**
     * Before the adapter exists, only the field is stored and onLoadFinished passes it on later.
     * Afterwards the rows are redrawn so the checkboxes match the new selection.
     */
    public final void setSelectedNames(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (adapter != null) {
            adapter.setSelectedPaths(this.selectedPaths);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Text shown in the empty view; VideoFileFragment overrides it along with getIconRes.
     */
    protected int getEmptyTextRes() {
        return R.string.empty_music_title;
    }
    protected int getIconRes() {
        return R.drawable.ico_music;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        FragmentActivity activity = getActivity();
        if (listView != null) {
            // The empty view is added as a sibling of the list, filling the parent with
            // RelativeLayout params. ListView then shows either itself or the empty view depending
            // on whether the adapter has items.
            ViewGroup parent = (ViewGroup) listView.getParent();
            if (parent != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // listView is passed only so the inflated root gets layout params; with false it
                // is not attached to the list.
                View emptyView = LayoutInflater.from(activity).inflate(R.layout.list_empty_view, listView, false);
                if (emptyView != null) {
                    UiHelper.setEmptyIcon(emptyView, getIconRes());
                    UiHelper.setEmptyText(emptyView, getEmptyTextRes());
                    parent.addView(emptyView, params);
                    listView.setEmptyView(emptyView);
                }
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both this line and onLoadFinished go through getAdapter, which creates the adapter on
        // first use, so the same instance receives the items whichever runs first.
        getLoaderManager().initLoader(loaderId, null, this);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the loader lets a recreated view start over with initLoader. The loader field
        // survives, so the next onCreateLoader reuses it and calls onContentChanged to make it
        // reload.
        getLoaderManager().destroyLoader(loaderId);
    }
    /**
     * Returns false when no activity resolves the intent or startActivity throws. It returns true
     * after starting the viewer and also after showing the not-found toast. The onClick caller
     * ignores the result.
     */
    private boolean openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            showToast(getString(R.string.file_not_found));
            return true;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Fallback type kept when the name has no usable extension.
        String type = "*/*";
        Uri uri = Uri.fromFile(file);
        String fName = file.getName();

        if (!StringUtils.isEmpty(fName) && fName.contains(".")) {
            // Example: "Song.MP3" gives dotIndex 4 and end "mp3". A name starting with its only
            // dot, such as ".nomedia", has dotIndex 0 and is skipped. "file." yields an empty end,
            // which the next check skips.
            int dotIndex = fName.lastIndexOf('.');
            if (dotIndex > 0) {
                String end = fName.substring(dotIndex + 1).toLowerCase();
                if (!"".equals(end)) {
                    // 首先取默认表
                    type = mimeTypes.getMimeTypeFromExtension(end);
                    // 默认表中没有时处理 flv 类型
                    if(StringUtils.isEmpty(type)){
                        if("flv".equalsIgnoreCase(end)){
                            type = "flv-application/octet-stream";
                        }
                    }
                }
            }
        }
        intent.setDataAndType(uri, type);
        // Checking resolveActivity first shows a toast instead of throwing when nothing matches
        // the type. The catch still covers startActivity failing.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            showToast(getString(R.string.file_can_not_open));
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.file_can_not_open));
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        // The icon and play views both carry their ChooseFileItem as the plain view tag set in
        // bindView, and both use this fragment as their click listener.
        switch (v.getId()) {
            case R.id.icon_wrapper:
            case R.id.play:
                ChooseFileItem item = (ChooseFileItem) v.getTag();
                if (item != null) {
                    String path = item.getPath();
                    File file = new File(path);
                    openFile(getActivity(), file);
                }
                break;
        }
    }

    @Override
    public Loader<ArrayList<ChooseFileItem>> onCreateLoader(int id, Bundle args) {
        // The loader is built once and reused. onContentChanged on a reused loader makes it
        // deliver fresh results instead of the old ones. Any other id returns null here.
        if (loaderId == id) {
            if (musicLoader == null) {
                musicLoader = new MusicFileLoader(getActivity());
            } else {
                musicLoader.onContentChanged();
            }
            return musicLoader;
        }
        return null;
    }
    @Override
    public void onLoaderReset(Loader loader) {

    }
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // LoaderCallbacks is implemented raw, so the loader's ArrayList arrives as Object and is
        // cast back.
        ArrayList<ChooseFileItem> items = (ArrayList<ChooseFileItem>) data;
        FileAdapter adapter = getAdapter();
        adapter.setItems(items);
        // Reapplies a selection that may have been set before the adapter existed.
        if(selectedPaths != null){
            adapter.setSelectedPaths(selectedPaths);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Clicks on header views are ignored. Example: with one header, position 0 gives 0 - 1
            // < 0 and returns early. getItemAtPosition already accounts for headers.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        ChooseFileItem item = (ChooseFileItem) parent.getItemAtPosition(position);
        if (item != null) {
            // The cast requires the host activity to be FileChooseMainTab.
            FileChooseMainTab activity = (FileChooseMainTab)getActivity();
            if(activity != null) {
                // The selection is keyed by file name, as FileChooseMainTab keeps it for all
                // tabs. bindView checks the checkbox against the same name.
                String path = item.getName();
                if (selectedPaths == null) {
                    selectedPaths = new ArrayList<String>();
                }
                // Toggle: a name already present is removed from both this list and the activity;
                // otherwise it is added to both.
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                    activity.removeFile(item);
                } else {
                    selectedPaths.add(path);
                    activity.addFile(item);
                }
                // Passes the same list back so the adapter holds it and every visible row's
                // checkbox is re-bound.
                setSelectedNames(selectedPaths);
            }
        }
    }
    /**
     * The fragment is passed as the click listener that bindView attaches to each row's icon and
     * play button.
     */
    private FileAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FileAdapter(getActivity(), this);
        }
        return adapter;
    }
    /**
     * Binds ChooseFileItem rows. Non-video files get a coloured square labelled with their
     * extension; video files get a thumbnail and a play icon.
     */
    public final class FileAdapter extends BaseListAdapter {
        private ArrayList<String> selectedPaths;
        /**
         * Pixel width and height to which extractVideoThumb scales video thumbnails.
         */
        private int thumbWidth, thumbSize;
        private Resources resources;
        /**
         * Package-visible so ThumbnailHandlerCallback can reuse it through
         * ThumbnailTask.outerAdapter. Scaling is EXACTLY, and bg_course_doc is set in three of the
         * builder's slots.
         */
        DisplayImageOptions displayOptions;
        private View.OnClickListener clickListener;
        private Map<String, SoftReference<Bitmap>> bitmapCache;
        public FileAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            displayOptions = new DisplayImageOptions.Builder()
                    .b()
                    .c()
                    .a()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .b(R.color.bg_course_doc)
                    .c(R.color.bg_course_doc)
                    .a(R.color.bg_course_doc).f();
            resources = FileListFragment.this.getResources();
            thumbWidth = resources.getDimensionPixelOffset(R.dimen.list_icon_large_width);
            thumbSize = resources.getDimensionPixelOffset(R.dimen.list_icon_large_size);
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }

        // 视频缩略图缓存文件名
        static String thumbCacheName(String key) {
            return "video_thumb_" + key;
        }

        /**
         * First makes a MICRO_KIND frame, then scales and crops it to thumbWidth by thumbSize.
         * OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. Called from doInBackground, off the
         * UI thread.
         */
        public final Bitmap extractVideoThumb(String path){
            int thumbnailWidth = thumbWidth;
            int thumbnailHeight = thumbSize;
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    thumbnailWidth, thumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        }
        @Override
        public final View newView(ListItemHolder holder, ViewGroup parent) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // View lookups happen once per inflated row; bindView then reuses the holder's
            // references.
            View view = getInflater().inflate(R.layout.choose_file_item, parent, false);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon_wrapper);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.play);
            viewHolder.fileType = (TextView) view.findViewById(R.id.file_type);
            viewHolder.fileName = (TextView) view.findViewById(R.id.file_name);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            return view;
        }
        @Override
        public final ListItemHolder newHolder() {
            return new ViewHolder();
        }
        @Override
        public final void bindView(ListItemHolder holder, Object item, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ChooseFileItem fileItem = (ChooseFileItem) item;
            int type = fileItem.getType();
            String name = fileItem.getName();
            String suffix = CacheHelper.getExtension(name);
            int iconRes = R.color.bg_course_other;
            String size = null;
            String stime = null;
            // The keyed tag records which file this possibly recycled icon now shows.
            // ThumbnailHandlerCallback compares it with its task's path before showing a late
            // result.
            viewHolder.icon.setTag(R.id.tag_file_bitmap, fileItem.getPath());
            if (!StringUtils.isEmpty(fileItem.getSize())) {
                // Size is stored as a decimal string of bytes and parsed to long before
                // formatting.
                size = CacheHelper.formatFileSize(Long.parseLong(fileItem.getSize()));
            }
            // A time of 0 is treated as no time.
            if (fileItem.getTime() != 0) {
                stime = DateUtils.formatTime(fileItem.getTime());
            }
            viewHolder.fileName.setText(StringUtils.nullToEmpty(name));
            // The second line shows only the time, only the size, both through file_size_time_fmt,
            // or nothing.
            if(!StringUtils.isEmpty(stime) && StringUtils.isEmpty(size)){
                viewHolder.time.setText(StringUtils.nullToEmpty(stime));
            }else if(StringUtils.isEmpty(stime) && !StringUtils.isEmpty(size)){
                viewHolder.time.setText(size);
            }else if(!StringUtils.isEmpty(stime) && !StringUtils.isEmpty(stime)){
                viewHolder.time.setText(FileListFragment.this.getString(R.string.file_size_time_fmt,stime,size));
            }else{
                viewHolder.time.setText("");
            }
            // Only type 1 takes the video branch with a thumbnail and play icon; every other type
            // gets a colour chosen by extension.
            if (1 != type) {
                // Extensions not listed below keep bg_course_other.
                if ("doc".equals(suffix)
                        || "docx".equals(suffix)
                        || "mp3".equals(suffix)) {
                    iconRes = R.color.bg_course_doc;
                } else if ("pdf".equals(suffix)
                        || "avi".equals(suffix)
                        || "ppt".equals(suffix)) {
                    iconRes = R.color.bg_course_ppt;
                } else if ("xlsx".equals(suffix)
                        || "amr".equals(suffix)
                        || "aac".equals(suffix)) {
                    iconRes = R.color.bg_course_aac;
                } else if ("jpeg".equals(suffix)
                        || "jpg".equals(suffix)
                        || "txt".equals(suffix)
                        || "png".equals(suffix)
                        || "gif".equals(suffix)) {
                    iconRes = R.color.bg_course_jpg;
                } else if ("zip".equals(suffix)
                        || "apk".equals(suffix)
                        || "rar".equals(suffix)
                        || "zip".equals(suffix)) {
                    iconRes = R.color.bg_course_zip;
                }
                viewHolder.icon.setImageResource(iconRes);
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.fileType.setVisibility(View.VISIBLE);
                // Example: suffix "pdf" is shown as "PDF" over the coloured square.
                viewHolder.fileType.setText(suffix.toUpperCase());
            } else {
                // A row without a thumbnail first checks for a cached file named by the item id.
                // If found, the path is stored on the item so later binds skip the file check; if
                // not, a background task is started.
                if(StringUtils.isEmpty(fileItem.getThumbnail())){
                    File thumb = new File(MGApp.getAppCacheDir(), thumbCacheName(fileItem.getId()));
                    if(thumb.exists()){
                        fileItem.setThumbnail(MGApp.getAppCacheDir() + "/" + thumbCacheName(fileItem.getId()));
                    }else{
                        ThumbnailTask task = new ThumbnailTask(viewHolder.icon,fileItem.getPath(),fileItem.getId());
                        task.execute();
                    }
                }
                // Runs even when no thumbnail path is known yet; ThumbnailHandlerCallback later
                // displays the saved file into this same view.
                ImageDisplayHelper.displayImage(viewHolder.icon, fileItem.getThumbnail(), displayOptions,null, R.color.bg_course_doc);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.fileType.setVisibility(View.GONE);
            }
            viewHolder.icon.setOnClickListener(clickListener);
            // The plain tag is a separate slot from the keyed tag set above, so both coexist:
            // onClick reads this one and the thumbnail callback reads the keyed one.
            viewHolder.icon.setTag(fileItem);
            viewHolder.playIcon.setOnClickListener(clickListener);
            viewHolder.playIcon.setTag(fileItem);
            // Checked state is matched by file name, the same key onItemClick stores.
            viewHolder.checkBox.setChecked(selectedPaths != null && selectedPaths.contains(fileItem.getName()));
        }
        public final class ViewHolder implements ListItemHolder {
            CheckBox checkBox;
            ImageView icon;
            ImageView playIcon;
            TextView fileType;
            TextView fileName;
            TextView time;
        }
        public final void setSelectedPaths(ArrayList<String> selectedPaths) {
            this.selectedPaths = selectedPaths;
        }
        /**
         * Extracts a video frame in the background and posts it through handler. The Handler is
         * built in the constructor, which runs from bindView on the UI thread, so the callback
         * runs there too.
         */
        final class ThumbnailTask extends AsyncTask{
            private Handler handler;
            String path;
            String key;
            ImageView imageView;
            public ThumbnailTask(ImageView imageView,String path,String key){
                this.handler = new Handler(new ThumbnailHandlerCallback(this));
                this.imageView = imageView;
                this.path = path;
                this.key = key;
            }

            /**
             * Lets ThumbnailHandlerCallback reach this adapter's displayOptions.
             */
            FileAdapter outerAdapter() {
                return FileAdapter.this;
            }

            /**
             * Writes the bitmap as PNG into the app cache dir under the given name, replacing any
             * existing file. PNG is lossless, so the quality value has no effect. The bitmap is
             * recycled in finally, which is why the caller displays the saved file rather than the
             * bitmap.
             */
            public static void saveBitmap(Bitmap bitmap,String name) {
                File file = new File(MGApp.getAppCacheDir(), name);
                if(file.exists()) {
                    file.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    bitmap.recycle();
                }
            }
            @Override
            protected final Object doInBackground(Object[] params) {
                // The bitmap is sent as a Message instead of being returned, so onPostExecute
                // plays no part and the result is handled by ThumbnailHandlerCallback.
                Bitmap bitmap = extractVideoThumb(path);
                Message message = new Message();
                message.obj = bitmap;
                handler.sendMessage(message);
                return null;
            }
        }
    }
}
