package cn.soldalix.groups.ui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

/** Steps through the home screen that several message tests share. */
final class FeedSteps {

    private FeedSteps() {
    }

    /**
     * Logs in, opens Grade 3 Class 1 from the drawer unless the home screen shows it already, and
     * taps the newest message once its text shows; returns the message's screen.
     */
    static ViewMessage openNewest(String account, String password, String text) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login(account, password)).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        AppTestSupport.waitUntil(() -> title.getText().length() > 0);
        if (!"Grade 3 Class 1".equals(title.getText().toString())) {
            ListView groups = (ListView) main.findViewById(R.id.left_menu).findViewById(R.id.list);
            for (int i = 0; i < groups.getCount(); i++) {
                TextView name = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.title);
                if (name != null && "Grade 3 Class 1".equals(name.getText().toString())) {
                    shadowOf(groups).performItemClick(i);
                }
            }
        }
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains(text));
        ListView feed = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        shadowOf(feed).performItemClick(feed.getHeaderViewsCount());
        return Publishing.next(main);
    }
}
