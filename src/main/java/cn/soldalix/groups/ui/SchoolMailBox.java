/*
 * Hosts NewMailBoxFragment, the same fragment PublishMessage shows for message_type "1019". It
 * passes on whatever extras the launching Intent carries, since there is no builder.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.hn.yhqjyj.R;

public class SchoolMailBox extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The launcher has to set all extras itself; a null extras Bundle is passed straight to
        // newInstance.
        Fragment fragment = cn.soldalix.groups.ui.fragment.NewMailBoxFragment.newInstance(getIntent().getExtras());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
