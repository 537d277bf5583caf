package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Base of the location screens: shows the fragment that createFragment builds from the launch
 * extras in content_frame, without the panel layout (see BaseFragment).
 */
public abstract class BaseLocation extends MGBaseFragmentActivity {

    protected abstract Fragment createFragment(Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(getIntent().getExtras()))
                    .commit();
        }
    }
}
