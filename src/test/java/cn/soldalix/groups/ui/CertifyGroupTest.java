package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CertifyGroupTest {

    @Test
    public void certify() throws Exception {
        System.out.println("ADD " + AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"Grade 4 Class 9\",\"type\":\"2\"}]}"));
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 4 Class 9");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.user_avatar).performClick();
        final Activity info = Robolectric.buildActivity(GroupInfo.class, shadowOf(home).getNextStartedActivity()).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("XXX")); } catch (AssertionError e) {}
        System.out.println("INFO\n" + AppTestSupport.screenText(info));
        info.findViewById(R.id.campus_layout).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(info).getNextStartedActivityForResult();
        System.out.println("AUTH " + auth.intent + " " + auth.intent.getExtras());
        final Activity search = Robolectric.buildActivity(SearchGroupAuth.class, auth.intent).setup().get();
        System.out.println("SEARCH\n" + AppTestSupport.screenText(search));
        ((EditText) search.findViewById(R.id.text)).setText("100001");
        search.findViewById(R.id.img_btn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null && SearchGroupInfo.class.getName().equals(shadowOf(search).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult found = shadowOf(search).getNextStartedActivityForResult();
        System.out.println("FOUND " + found.intent + " " + found.intent.getExtras());
        final Activity school = Robolectric.buildActivity(SearchGroupInfo.class, found.intent).setup().get();
        System.out.println("SCHOOL\n" + AppTestSupport.screenText(school));
        school.findViewById(R.id.auth_item).performClick();
        try { AppTestSupport.waitUntil(() -> school.isFinishing()); } catch (AssertionError e) {}
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        shadowOf(search).receiveResult(found.intent, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
        System.out.println("SEARCHFIN " + search.isFinishing());
        shadowOf(info).receiveResult(auth.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("XXX")); } catch (AssertionError e) {}
        System.out.println("INFO\n" + AppTestSupport.screenText(info));
    }
}
