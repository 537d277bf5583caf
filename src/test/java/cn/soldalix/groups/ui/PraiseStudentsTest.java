/*
 * Checks two ways a teacher praises a student. In the first, the student is picked in
 * PublishMessage for type 1005, then an item is chosen and text typed in PublishEvaluate. In the
 * second, an NFC tag intent reaches NfcStart, which must start PublishEvaluationQuickly, where one
 * tap sends. Both are checked through what Publishing.sent reports for type 1005: the first
 * carries an at-tag and the student's id, the quick one the item's name in its extension JSON.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PraiseStudentsTest {

    @Test
    public void teacherPraisesAStudentThenPraisesHimAgainByTappingHisCard() throws Exception {
        AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        final PublishMessage students = Publishing.publish("1005");
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(students).contains("Wang Xiaoyu"));
        // Nobody picked yet.
        students.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(students.getString(R.string.please_select_encourage_person_tip),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppTestSupport.clickItem(students, "Wang Xiaoyu");
        students.findViewById(R.id.title_right_img_btn).performClick();
        final PublishEvaluate praise = Publishing.next(students);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(praise).contains("Helps others"));
        AppTestSupport.clickItem(praise, "Helps others");
        ((TextView) praise.findViewById(R.id.edit)).setText("Well done");
        praise.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(praise::isFinishing);
        JsonObject sent = Publishing.sent("1005").get(0).getAsJsonObject();
        // The content starts with an at-tag for user 1003 followed by the typed text, and toUsers
        // carries the same id.
        assertEquals("<at id=\"1003\">@Wang Xiaoyu</at> \nWell done", sent.get("content").getAsString());
        assertEquals(1003, sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsInt());

        // His card's tag, held to the phone, opens the quick praise for him; a tap on an item sends it.
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, 0x3F, 0x2B});
        // Empties the application's queue of started screens, so the wait below only sees what
        // NfcStart starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget the screens started so far
        }
        Robolectric.buildActivity(NfcStart.class, tag).setup();
        // The wait allows NfcStart to start the next screen after setup has returned.
        AppTestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent quick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishEvaluationQuickly.class.getName(), quick.getComponent().getClassName());
        final PublishEvaluationQuickly quickly = Robolectric.buildActivity(PublishEvaluationQuickly.class, quick)
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(quickly).contains("Tidy desk"));
        AppTestSupport.clickItem(quickly, "Tidy desk");
        AppTestSupport.waitUntil(quickly::isFinishing);
        AppTestSupport.waitUntil(() -> Publishing.sent("1005").size() == 2);
        // Two sends now exist, and the test reads index 0 as the quick praise, so it relies on the
        // newest send coming first.
        JsonObject quickPraise = Publishing.sent("1005").get(0).getAsJsonObject();
        // extension holds JSON as a string, so it is parsed again to read the chosen item's name.
        assertEquals("Tidy desk", JsonParser.parseString(quickPraise.get("extension").getAsString()).getAsJsonObject()
                .get("name").getAsString());
    }
}
