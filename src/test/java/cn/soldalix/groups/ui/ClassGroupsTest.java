package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ClassGroupsTest {

    static void dump(String tag, Activity a) {
        System.out.println(tag + "\n" + AppTestSupport.screenText(a));
    }

    @Test
    public void classGroups() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        final SearchInGroupBaseInfo info = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.clickItem(info, "Add members");
        Intent gm = shadowOf(info).getNextStartedActivity();
        System.out.println("GM " + gm + " " + gm.getExtras());
        final Activity members = Robolectric.buildActivity(GroupMembers.class, gm).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Xiaoyu")); } catch (AssertionError e) {}
        dump("MEMBERS", members);
        Intent cl = new Intent(ClassGroupList.newIntent(main, "100002", "2002", "Grade 3 Class 1"));
        final Activity list = Robolectric.buildActivity(ClassGroupList.class, cl).setup().get();
        dump("LIST", list);
        list.findViewById(R.id.title_right_img_btn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        System.out.println("ADD " + add.intent + " " + add.intent.getExtras());
        final Activity adder = Robolectric.buildActivity(AddClassGroup.class, add.intent).setup().get();
        dump("ADDER", adder);
        ((cn.soldalix.groups.ui.view.CountEditTextView) adder.findViewById(R.id.edit)).getEditText().setText("Reading group");
        adder.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> adder.isFinishing());
        shadowOf(list).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Reading group"));
        dump("LIST", list);
        AppTestSupport.clickItem(list, "Reading group");
        ShadowActivity.IntentForResult sub = shadowOf(list).getNextStartedActivityForResult();
        System.out.println("SUB " + sub.intent + " " + sub.intent.getExtras());
        final Activity subgroup = Robolectric.buildActivity(ClassGroupMember.class, sub.intent).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(subgroup).contains("XXX")); } catch (AssertionError e) {}
        dump("SUBGROUP", subgroup);
        android.widget.GridView grid = (android.widget.GridView) subgroup.findViewById(R.id.grid);
        System.out.println("GRID count " + grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(subgroup).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.intent + " " + pick.intent.getExtras());
        final Activity picker = Robolectric.buildActivity(SelectStudentMember.class, pick.intent).setup().get();
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains("Wang Xiaoyu")); } catch (AssertionError e) {}
        dump("PICKER", picker);
        AppTestSupport.clickItem(picker, "Wang Xiaoyu");
        picker.findViewById(R.id.title_right_img_btn).performClick();
        try { AppTestSupport.waitUntil(() -> picker.isFinishing()); } catch (AssertionError e) {}
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("DIRECT " + AppTestSupport.call("teacher", "teach123", "/rest/group/relation.json", "{\"personRecords\":[{\"userId\":\"1003\",\"userName\":\"Wang Xiaoyu\",\"groupNumber\":\"100004\"}]}"));
        System.out.println("SERVER " + AppTestSupport.call("teacher", "teach123", "/rest/group/query/member/100004.json", null));
        dump("PICKER", picker);
        shadowOf(subgroup).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        try { AppTestSupport.waitUntil(() -> AppTestSupport.screenText(subgroup).contains("Wang Xiaoyu")); } catch (AssertionError e) {}
        dump("SUBGROUP", subgroup);
    }
}
