/*
 * Hosts MessageListFragment2 in content_frame and passes on whatever extras the launching intent
 * carries. There is no factory method, so the caller builds the intent and its extras directly.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MessageListFragment2;
import cn.soldalix.hn.yhqjyj.R;

public class SelectMessList extends MGBaseFragmentActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        

        // If the intent has no extras, getExtras returns null, and that null is what newInstance
        // receives.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, MessageListFragment2.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
    
}
