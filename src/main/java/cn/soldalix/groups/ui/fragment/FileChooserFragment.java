/*
 * Lets the user walk the external storage tree from its root. showDir is the only place the
 * listing is built. It reads a folder, drops hidden entries and, depending on mode and filter,
 * files as well. It then sorts folders before files and puts the parent first as the ".." row. Row
 * taps either descend or hand a file to onFileClicked, while onBackPressed climbs one level at a
 * time until the root. In mode 2 the confirm button checks that the current folder is writable and
 * has room for fileLength bytes before returning a path. Subclasses change the layout, the file
 * tap and the check boxes through getLayoutRes, onFileClicked and getCheckState, and redraw with
 * refreshList.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.list.FileChoice.ChooseResult;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses the device's storage, folders first; a tap on a folder opens it and back (or the ".."
 * row) goes up. Mode 1 picks a file, of one type only when a filter is given (1 video, 2 audio,
 * 0 anything else), returned as a ChooseResult under "text". Mode 2 picks the folder to save the
 * file "file_name" into, if it has room for its "file_length" bytes; the path is returned under
 * "file_path".
 */
public class FileChooserFragment extends BaseFragment implements BackInterceptor, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private int mode;
    /**
     * -1 means no filter: files of every type are listed.
     */
    private int fileFilterType = -1;
    private String fileName;
    /**
     * Bytes the chosen folder must have free; 0 when not given, so only writability then matters.
     */
    private long fileLength;
    /**
     * Fixed at creation; navigation never goes above it, either by the ".." row or by back.
     */
    private File root;
    private File currentDir;
    private FileAdapter adapter;
    /**
     * False when the layout from getLayoutRes has no title bar; then no title, subtitle or confirm
     * button is set.
     */
    private boolean hasTitleBar;

    public static FileChooserFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        FileChooserFragment f = new FileChooserFragment();
        f.setArguments(args);
        return f;
    }

    public static FileChooserFragment newInstance(int mode, int fileFilterType) {
        FileChooserFragment f = newInstance(mode);
        f.getArguments().putInt("file_filter_type", fileFilterType);
        return f;
    }

    public static FileChooserFragment newInstance(int mode, String fileName, long fileLength) {
        FileChooserFragment f = newInstance(mode);
        f.getArguments().putString("file_name", fileName);
        f.getArguments().putLong("file_length", fileLength);
        return f;
    }

    /**
     * The kind of a file by its extension: 1 video, 2 audio, 0 anything else.
     */
    static int getFileType(File file) {
        // The extension must equal one of these lower-case names exactly to match.
        String ext = CacheHelper.getExtension(file.getName());
        if (Arrays.asList("mp4", "3gp", "avi", "flv", "mkv", "mov", "wmv").contains(ext)) {
            return 1;
        }
        if (Arrays.asList("mp3", "amr", "aac", "wav", "m4a", "ogg").contains(ext)) {
            return 2;
        }
        return 0;
    }

    static ChooseFileItem toItem(File file) {
        ChooseFileItem item = new ChooseFileItem();
        // Id and path are both the full path; size is the byte count as a decimal string, so 2048
        // bytes give "2048".
        item.setId(file.getPath());
        item.setName(file.getName());
        item.setPath(file.getPath());
        item.setSize(String.valueOf(file.length()));
        item.setTime(file.lastModified());
        item.setType(getFileType(file));
        return item;
    }

    protected int getLayoutRes() {
        return R.layout.pref_list_view;
    }

    /**
     * Whether a file's row shows a check box, and its state; null for none.
     */
    protected Boolean getCheckState(File file) {
        // The default shows no check boxes; FileAdapter asks this only for files, never for
        // folders.
        return null;
    }

    /**
     * A tap on a file (mode 1): returns it.
     */
    protected void onFileClicked(File file) {
        ArrayList<ChooseFileItem> files = new ArrayList<ChooseFileItem>();
        files.add(toItem(file));
        ChooseResult result = new ChooseResult();
        result.setFiles(files);
        Intent data = new Intent();
        data.putExtra("text", result.serialize());
        finishWithResult(data);
    }

    /**
     * For subclasses whose check states change, so that the visible rows redraw.
     */
    protected final void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 1);
            fileFilterType = args.getInt("file_filter_type", -1);
            fileName = args.getString("file_name");
            fileLength = args.getLong("file_length", 0);
        } else {
            mode = 1;
        }
        root = Environment.getExternalStorageDirectory();
        currentDir = root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasTitleBar = view.findViewById(R.id.title_bar) != null;
        if (hasTitleBar) {
            UiHelper.setTitle(this, mode == 2 ? R.string.screens_course_save_to_title : R.string.screens_course_choose_file_title);
            UiHelper.setBackButton(view, this);
            if (mode == 2) {
                UiHelper.setRightTextButton(view, R.string.common_confirm, this);
            }
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Called only after the adapter exists, since showDir writes the adapter's file list.
        showDir(currentDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        ArrayList<File> files = new ArrayList<File>();
        // listFiles returns null when the folder can't be read; the list then holds at most the
        // ".." row.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isHidden()) {
                    continue;
                }
                // && binds before ||. Folders always pass. Files pass only outside mode 2, and
                // then only with no filter or a matching type, so with filter 2 song.mp3 is kept
                // and clip.mp4 is dropped.
                if (f.isDirectory() || mode != 2 && (fileFilterType == -1 || getFileType(f) == fileFilterType)) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come first, then names ignoring case: docs, Music and a.mp3 sort as
                // docs, Music, a.mp3.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Added after sorting so that it stays the top row; there is none at the root, or at a
        // path with no parent.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            files.add(0, dir.getParentFile());
        }
        adapter.files = files;
        adapter.notifyDataSetChanged();
        if (hasTitleBar) {
            UiHelper.setSubTitle(this, dir.getPath());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ".." row is a folder, so a tap on it goes up through showDir.
        File file = (File) parent.getItemAtPosition(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            onFileClicked(file);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the press unhandled here, so at the root it is not used to go up.
        if (currentDir.equals(root) || currentDir.getParentFile() == null) {
            return false;
        }
        showDir(currentDir.getParentFile());
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            StatFs stat = new StatFs(currentDir.getPath());
            // The block count is widened to long before multiplying: 1,000,000 free blocks of 4096
            // bytes make 4,096,000,000 bytes, beyond the int range.
            if ((long) stat.getAvailableBlocks() * stat.getBlockSize() < fileLength || !currentDir.canWrite()) {
                showToastResource(R.string.screens_course_no_room);
                return;
            }
            Intent data = new Intent();
            data.putExtra("file_path", new File(currentDir, fileName).getPath());
            finishWithResult(data);
        }
    }

    private final class FileAdapter extends BaseAdapter {
        private ArrayList<File> files = new ArrayList<File>();

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_list_item, parent, false);
            }
            File file = files.get(position);
            String text;
            // Only the first row, and only when it is the current folder's parent, is shown as
            // "..".
            if (position == 0 && file.equals(currentDir.getParentFile())) {
                text = "..";
            } else if (file.isDirectory()) {
                text = file.getName() + "/";
            } else {
                text = getString(R.string.file_size_time_fmt, file.getName(), CacheHelper.formatFileSize(file.length()));
            }
            ((TextView) convertView.findViewById(R.id.text)).setText(text);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // Visibility and checked state are set on every call because a recycled row may still
            // carry another file's state.
            Boolean checked = file.isDirectory() ? null : getCheckState(file);
            checkBox.setVisibility(checked == null ? View.GONE : View.VISIBLE);
            checkBox.setChecked(checked != null && checked);
            return convertView;
        }
    }
}
