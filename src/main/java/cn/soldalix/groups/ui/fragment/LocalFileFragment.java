package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The "local files" page of FileChooseMainTab: the device's storage, where a tap on a file adds it
 * to the host's selection or takes it out; the files selected so far are checked by name.
 */
public class LocalFileFragment extends FileChooserFragment {

    private ArrayList<String> selectedNames;

    /**
     * The names of the files the host has selected; rows of files of those names show checked.
     */
    public final void setSelectedNames(ArrayList<String> selectedNames) {
        this.selectedNames = selectedNames;
        if (getView() != null) {
            refreshList();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.list_view;
    }

    @Override
    protected Boolean getCheckState(File file) {
        return selectedNames != null && selectedNames.contains(file.getName());
    }

    @Override
    protected void onFileClicked(File file) {
        FileChooseMainTab host = (FileChooseMainTab) getActivity();
        // The host hands its names back only while the selection has a size, so they are kept
        // here as well.
        if (getCheckState(file)) {
            selectedNames.remove(file.getName());
            host.removeFile(toItem(file));
        } else {
            if (selectedNames == null) {
                selectedNames = new ArrayList<String>();
            }
            selectedNames.add(file.getName());
            host.addFile(toItem(file));
        }
        refreshList();
    }
}
