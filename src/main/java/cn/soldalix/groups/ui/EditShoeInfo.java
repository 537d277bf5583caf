/*
 * Edits a contact's shoe size. newIntent stores the contact id and the current size under "text".
 * onCreate gives these extras to the shoe size fragment only when there is no saved state, so
 * recreation keeps the restored fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ShoeSizeFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EditShoeInfo extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context, String userId, String shoeSize) {
        Intent intent = new Intent(context, EditShoeInfo.class);
        intent.putExtra("contact_id", userId);
        intent.putExtra("text", shoeSize);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ShoeSizeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
