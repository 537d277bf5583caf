package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    @Test
    public void school() throws Exception {
        AppTestSupport.call("head", "head123", "/rest/message/send.json",
                "{\"type\":\"1066\",\"groupId\":\"100001\",\"title\":\"Gate duty\",\"notify\":[\"1001\"]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("head", "head123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        AppTestSupport.waitUntil(() -> title.getText().length() > 0);
        System.out.println("TITLE " + title.getText());
        main.findViewById(R.id.title_right_img_btn).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        System.out.println("HOME " + home + " " + home.getExtras());
        final SearchInGroupBaseInfo info = Robolectric.buildActivity(SearchInGroupBaseInfo.class, home).setup().get();
        System.out.println("SCREEN\n" + AppTestSupport.screenText(info));
        info.findViewById(R.id.manager_layout).performClick();
        Intent grid = shadowOf(info).getNextStartedActivity();
        System.out.println("GRID " + grid + " " + grid.getExtras());
        final SchoolSmsManager sms = Robolectric.buildActivity(SchoolSmsManager.class, grid).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(sms).contains("Duty roster"));
        System.out.println("SCREEN\n" + AppTestSupport.screenText(sms));
        for (String s : new String[]{"School profile", "Text messages", "School notice", "Duty roster"}) {
            AppTestSupport.clickItem(sms, s);
            if (s.equals("Duty roster")) {
                AppTestSupport.waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
            }
            Intent n = shadowOf(sms).getNextStartedActivity();
            System.out.println("OPEN " + s + " " + n + " " + (n == null ? null : n.getExtras()));
            if (s.equals("Text messages") || s.equals("Duty roster") || s.equals("School profile")) {
                final android.app.Activity a = Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(n.getComponent().getClassName()), n).setup().get();
                try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(a).contains("XXXX")); } catch (AssertionError e) {}
                System.out.println("SCREEN\n" + AppTestSupport.screenText(a));
            }
        }
        Intent p = SchoolPersonInfo.buildIntent(main, "100001", "2001", "1002", null, "Wang Fang");
        final SchoolPersonInfo a = Robolectric.buildActivity(SchoolPersonInfo.class, p).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(a).contains("XXXX")); } catch (AssertionError e) {}
        System.out.println("SCREEN\n" + AppTestSupport.screenText(a));
    }
}
