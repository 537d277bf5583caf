package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.base.LocationMapFragment;

/**
 * 查看位置: the locations of a message as markers on the map.
 */
public class ViewLocations extends BaseLocation {

    public static Intent createIntent(Context context, Location[] locations) {
        return new Intent(context, ViewLocations.class).putExtra("locations", locations);
    }

    /**
     * The message the locations belong to: its id opens the sign-in history from the title bar,
     * and its subject is shown under the title. The map has no use for the sender.
     */
    public static void setMessageInfo(Intent intent, String msgId, String senderId, String subject) {
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_name", subject);
    }

    @Override
    protected Fragment createFragment(Bundle extras) {
        return LocationMapFragment.newInstance(extras);
    }
}
