/*
 * Walks a parent through joining a class by number with JoinGroup. An empty number is refused with
 * a toast, and number 100003 leads to ClassInfo showing the class, whose button sends the
 * application. The head account then reads the member list of 100003 to confirm that user 1002 is
 * in it.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.extend.school.ui.ClassInfo;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    /** Nothing in the app opens JoinGroup; it is started as its own class, with no extras. */
    @Test
    public void parentFindsAClassByNumberAndAppliesToJoin() throws Exception {
        // Only the login's side effect is used here: the returned intent is ignored and JoinGroup
        // is started on its own.
        AppTestSupport.login("parent", "parent123");
        final JoinGroup join = Robolectric.buildActivity(JoinGroup.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinGroup.class)).setup().get();
        EditText number = (EditText) join.findViewById(R.id.join).findViewById(R.id.text);

        join.findViewById(R.id.img_btn).performClick();
        assertEquals(join.getString(R.string.please_input_class_number), ShadowToast.getTextOfLatestToast());

        number.setText("100003");
        join.findViewById(R.id.img_btn).performClick();
        // The lookup replies later, so the wait only peeks at the started intent and leaves it for
        // the next line to take.
        AppTestSupport.waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(ClassInfo.class.getName(), next.getComponent().getClassName());

        final ClassInfo info = Robolectric.buildActivity(ClassInfo.class, next).setup().get();
        String text = AppTestSupport.screenText(info);
        assertTrue(text, text.contains("Grade 3 Class 2"));
        info.findViewById(R.id.btn).performClick();
        AppTestSupport.waitUntil(info::isFinishing);
        // The members reply is checked as a JSON string for the entry with user id 1002.
        String members = AppTestSupport.call("head", "head123", "/rest/group/query/member/100003.json?ts=0", null).toString();
        assertTrue(members, members.contains("\"userId\":\"1002\""));
    }
}
