package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.ui.view.AppsEntryPanel;

import java.util.ArrayList;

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
        ArrayList<CollectItem> apps = GroupManager.
                queryGroupAppsByTypes(owner.getActivity(), owner.groupNumber, "1",
                        PublishMessageFragment.getAppTypes());
        // A null query result becomes an empty list, so the panel always receives a list.
        if (apps == null) {
            apps = new ArrayList<CollectItem>();
        }
        String messageType = owner.getMessageType();
        // An empty message type falls back to "__share" when choosing the panel page.
        if (StringUtils.isEmpty(messageType)) {
            messageType = "__share";
        }
        AppsEntryPanel panel = owner.appsPanel;
        panel.setApps(apps, messageType, PublishMessageFragment.getPageIndex(apps, messageType));
        return false;
    }
}
