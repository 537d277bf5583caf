/*
 * Opens FileChooserFragment in a mode read from the intent, defaulting to 1 when no mode extra is
 * present.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileChooserFragment;
import cn.soldalix.hn.yhqjyj.R;

public class FileChooser extends MGBaseFragmentActivity {

    @Override
    public void onBackPressed() {
        if(!UiHelper.handleBackPressed(this))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent i = getIntent();
        int mode = i.getIntExtra("mode", 1);
        FileChooserFragment f;
        // Mode 2 passes the file_name and file_length extras, with a length of 0 when none is
        // given; other modes ignore them.
        if (mode == 2) {
            f = FileChooserFragment.newInstance(mode, i.getStringExtra("file_name"), i.getLongExtra("file_length", 0));
        } else {
            // The value -1 marks an absent filter type and selects the newInstance overload
            // without one.
            int fileFilterType = -1;
            if (i.hasExtra("file_filter_type")) {
                fileFilterType = i.getIntExtra("file_filter_type", -1);
            }

            if (fileFilterType == -1) {
                f = FileChooserFragment.newInstance(mode);
            } else {
                f = FileChooserFragment.newInstance(mode, fileFilterType);
            }
        }
        // replace runs with no savedInstanceState check, so after recreation any restored fragment
        // in content_frame is swapped for a new one built from the intent.
        ft.replace(R.id.content_frame, f).commit();
    }
}
