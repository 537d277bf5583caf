package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PersonCardTest {

    static void dump(String tag, Activity a) {
        System.out.println(tag + "\n" + AppTestSupport.screenText(a));
    }

    @Test
    public void card() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        final SearchInGroupBaseInfo info = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.clickItem(info, "Add members");
        final Activity members = Robolectric.buildActivity(GroupMembers.class, shadowOf(info).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Fang"));
        AppTestSupport.clickItem(members, "Wang Fang");
        Intent pi = shadowOf(members).getNextStartedActivity();
        System.out.println("PI " + pi + " " + pi.getExtras());
        final Activity person = Robolectric.buildActivity(PersonInfo.class, pi).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(person).contains("XXX")); } catch (AssertionError e) {}
        dump("PERSON", person);
        System.out.println("KIDS " + cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember.queryByType(person, "100002", "1001", "4", "1002"));
        cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember k = cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember.queryMember(person, "100002", "1003", "1001");
        cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember wf = cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember.queryMember(person, "100002", "1002", "1001");
        System.out.println("WF " + wf.getUserType());
        android.widget.LinearLayout mc = (android.widget.LinearLayout) person.findViewById(R.id.my_child_view);
        System.out.println("MC " + mc.getVisibility() + " " + mc.getChildCount() + " " + ((android.view.View) mc.getParent()).getVisibility());
        android.view.View c0 = mc.getChildAt(0);
        System.out.println("C0 " + c0 + " " + c0.getVisibility() + " " + ((android.widget.TextView) c0.findViewById(R.id.value)).getText());
        for (android.view.View v = mc; v != null && v.getParent() instanceof android.view.View; v = (android.view.View) v.getParent()) System.out.println("UP " + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + v.getId());
        System.out.println("KID " + k.getUserType() + " " + k.getRelatedUserId() + " " + k.getName());
        AppTestSupport.clickItem(members, "Wang Xiaoyu");
        Intent pi2 = shadowOf(members).getNextStartedActivity();
        System.out.println("PI2 " + pi2 + " " + pi2.getExtras());
        final Activity student = Robolectric.buildActivity(PersonInfo.class, pi2).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(student).contains("XXX")); } catch (AssertionError e) {}
        dump("STUDENT", student);
        AppTestSupport.clickItem(members, "Li Ming");
        Intent pi3 = shadowOf(members).getNextStartedActivity();
        System.out.println("PI3 " + pi3 + " " + pi3.getExtras());
        final Activity me = Robolectric.buildActivity(PersonInfo.class, pi3).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(me).contains("XXX")); } catch (AssertionError e) {}
        dump("ME", me);
    }
}
