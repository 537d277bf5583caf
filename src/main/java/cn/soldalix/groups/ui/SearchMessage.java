/*
 * Shows SearchMessageFragment for a search described by SearchOptions, which createIntent
 * serializes into a JSON string extra. Whether the base activity's login check is bypassed follows
 * a global flag in UserInfo.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 搜索消息
 */
public class SearchMessage extends MGBaseFragmentActivity {

    /**
     * options must be non-null because toJson23 is called on it. FLAG_ACTIVITY_CLEAR_TOP means
     * that if a SearchMessage already exists in the task, the activities above it are closed and
     * that instance handles the new search, instead of a new copy being stacked.
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", options.toJson23())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * This is final, so subclasses cannot change the rule. The value is read from UserInfo on
     * every call, so it follows the current global setting.
     */
    @Override
    protected final boolean skipsLoginCheck() {
        return UserInfo.isLoginCheckSkipped();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment parses nothing here. It receives the raw extras, including the JSON options
        // string.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SearchMessageFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
