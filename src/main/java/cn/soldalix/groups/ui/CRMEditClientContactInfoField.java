/*
 * Opens an editor for one contact field: newIntent records the group number, relation id, metadata
 * id and an int type, and onCreate forwards those extras to a ContactFieldEditFragment in
 * content_frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ContactFieldEditFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 编辑联系人字段
 */
public class CRMEditClientContactInfoField extends MGBaseFragmentActivity {

    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context,String groupNumber,String relationId,String metaDataId,int type) {
        Intent intent = new Intent(context, CRMEditClientContactInfoField.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("meta_data_id", metaDataId);
        // type is stored as an int extra, so it has to be read with an int getter; reading it as a
        // string from the bundle gives null.
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        Fragment f = ContactFieldEditFragment.newInstance(intent.getExtras());
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment instead.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
