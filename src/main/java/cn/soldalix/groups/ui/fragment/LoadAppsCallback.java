package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Loads the group's apps into the apps panel and picks the page that matches the current message
 * type.
 */
final class LoadAppsCallback implements Handler.Callback {

    final PublishMessageFragment owner;

    LoadAppsCallback(PublishMessageFragment p0) {
        super();
        owner = p0;
    }

    public final boolean handleMessage(Message message) {
        // The panel's own load: the group's apps, the page of the current message type.
        owner.onViewStubInflated(owner.appsPanel, R.id.apps_entry_panel_stub);
        return false;
    }
}
