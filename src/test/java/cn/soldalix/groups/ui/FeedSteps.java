package cn.soldalix.groups.ui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

/** Steps through the home screen that several message tests share. */
final class FeedSteps {

    private FeedSteps() {
    }

    /**
     * Logs in, opens Grade 3 Class 1 and taps its newest message once the text shows; returns the
     * message's screen.
     */
    static ViewMessage openNewest(String account, String password, String text) throws Exception {
        final Main main = AppTestSupport.openGroup(account, password, "Grade 3 Class 1");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains(text));
        ListView feed = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        shadowOf(feed).performItemClick(feed.getHeaderViewsCount());
        return Publishing.next(main);
    }
}
