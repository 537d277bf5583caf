/*
 * Opens MeetingRoomFragment to choose a meeting room for a group over a time span. createIntent
 * stores the group number and the start and end times as string extras, which reach the fragment
 * through the extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MeetingRoomFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectMeetingRoom extends MGBaseFragmentActivity {

    /**
     * The times are stored exactly as given, with no parsing or ordering check here, so the caller
     * decides their format.
     */
    public static Intent createIntent(Context context, String groupNumber, String startTime, String endTime) {
        Intent intent = new Intent(context, SelectMeetingRoom.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Guarded so that recreation keeps the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, MeetingRoomFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
