/*
 * Drives a parent through a child's record screens under Robolectric: from the base-info screen to
 * the record, then to the height history, the height editor and the shoe-size picker. Each hop
 * builds the next activity from the intent the current one started, read from its shadow. Results
 * travel back with PublishPracticeTest.handBack. The record's height and shoe views are polled
 * until they show the edited values, so the checks also cover an asynchronous reload of the
 * record.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class StudentRecordTest {

    @Test
    public void parentOpensTheChildsRecordAndUpdatesTheHeight() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        PraxisAnswerTest.showGroup(main, "Grade 3 Class 1");
        // Waits until the local database returns the member row for these ids, so the screens
        // built next can find it.
        AppTestSupport.waitUntil(() -> cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember.query(main, "100002", "1002", "1002") != null);
        StudentBaseInfo info = Robolectric.buildActivity(StudentBaseInfo.class, StudentBaseInfo.newIntent(
                RuntimeEnvironment.getApplication(), "1003", "Wang Xiaoyu", "100002")).setup().get();
        info.findViewById(R.id.record_layout).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(StudentRecord.class.getName(), open.getComponent().getClassName());

        final StudentRecord record = Robolectric.buildActivity(StudentRecord.class, open).setup().get();
        final TextView height = (TextView) record.findViewById(R.id.height);
        // The record fills in after loading, so the test polls for the stored height of 128
        // instead of reading it at once. The editor later shows this same value pre-filled.
        AppTestSupport.waitUntil(() -> "128".equals(height.getText().toString()));
        record.findViewById(R.id.height_layout).performClick();
        Intent heights = shadowOf(record).getNextStartedActivity();
        StudentHeightInfo history = Robolectric.buildActivity(StudentHeightInfo.class, heights).setup().get();
        history.findViewById(R.id.title_right_btn).performClick();
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(EditHeightOrWeightInfo.class.getName(), edit.getComponent().getClassName());

        final EditHeightOrWeightInfo editor = Robolectric.buildActivity(EditHeightOrWeightInfo.class, edit).setup().get();
        EditText value = (EditText) editor.findViewById(R.id.key);
        assertEquals("128", value.getText().toString());
        value.setText("131");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        // Saving finishes the editor. The results are then handed back in stack order: editor to
        // history first, then history to record.
        AppTestSupport.waitUntil(editor::isFinishing);
        PublishPracticeTest.handBack(editor, history, edit);
        PublishPracticeTest.handBack(history, record, heights);
        AppTestSupport.waitUntil(() -> "131".equals(height.getText().toString()));

        record.findViewById(R.id.shoe_layout).performClick();
        Intent shoes = shadowOf(record).getNextStartedActivity();
        assertEquals(EditShoeInfo.class.getName(), shoes.getComponent().getClassName());
        final EditShoeInfo shoe = Robolectric.buildActivity(EditShoeInfo.class, shoes).setup().get();
        // Picking the "27" row both sets the size and closes the picker, which is why the test
        // next waits for isFinishing.
        PublishPracticeTest.tapRow(shoe, "27");
        AppTestSupport.waitUntil(shoe::isFinishing);
        PublishPracticeTest.handBack(shoe, record, shoes);
        final TextView size = (TextView) record.findViewById(R.id.shoe);
        AppTestSupport.waitUntil(() -> "27".equals(size.getText().toString()));
        // Turned, the record shows its page once.
        StudentRecord turned = Robolectric.buildActivity(StudentRecord.class, open).setup().recreate().get();
        // recreate() rebuilds the activity as a configuration change would. A count of 1 shows the
        // page was not added a second time.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content_frame)).getChildCount());
    }
}
