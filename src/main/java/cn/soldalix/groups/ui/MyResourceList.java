/*
 * Hosts resource selection: createIntent sets the resource model, type, version, subject and
 * subtitle, the optional putGroupNumber and putSelectedIds add more extras before launch, and
 * onCreate places SelectSubjectFragment in the content frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectSubjectFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 我的资源列表
 */
public class MyResourceList extends MGBaseFragmentActivity {

    /**
     * Five string parameters are put in a different order than they are declared; the keys decide
     * where each value ends up, so a swapped argument compiles but lands under the wrong key.
     */
    public static Intent createIntent(Context context, String resourceModel, String type, String versionId, String subjectId,
                                   String subTitle) {
        Intent intent = new Intent(context, MyResourceList.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("version_id", versionId);
        intent.putExtra("type", type);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * 放入群号
     *
     * @param intent        intent
     * @param groupNumber   群号
     */
    public static void putGroupNumber(Intent intent, String groupNumber) {
        // Optional; call it on the intent before startActivity so the value is part of the extras
        // the fragment receives.
        intent.putExtra("group_number", groupNumber);
    }

    /**
     * 放入已选id集合
     *
     * @param intent     intent
     * @param selectedIds 已选id集合
     */
    public static void putSelectedIds(Intent intent, ArrayList<String> selectedIds) {
        // The list goes in as a Serializable extra under selected_ids_in; calling twice keeps only
        // the second list.
        intent.putExtra("selected_ids_in", selectedIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // SelectSubjectFragment gets the full extras bundle as its arguments.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, SelectSubjectFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
