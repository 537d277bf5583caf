/*
 * Walks a parent through a sick-leave request, message type 1050, in Grade 3 Class 1, and checks
 * what is sent and what the feed shows. The publish screen opens child screens in turn:
 * GroupMembers for the child, a dialog for the leave type, SelectSymptom with EditSingleText for
 * the temperature, then SelectDiagnoseType. Each result goes back to the screen that opened it
 * through Publishing.back. Times come from tomorrowAt, so they lie in the future, and the same
 * helper builds the expected date text.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /**
     * Gives tomorrow with the hour replaced; minutes and seconds keep their current values, yet
     * the expected send times end in 00:00, so only the hour has to survive the picker.
     */
    private static Date tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    /**
     * Opens the picker from the given row, sets the date in code, and confirms with the OK text
     * found inside the picker view.
     */
    private static void pickTime(PublishMessage screen, int row, Date time) {
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(time);
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    @Test
    public void aParentAsksSickLeaveForTheirChildWithSymptomsAndDiagnosis() throws Exception {
        final Main main = AppTestSupport.openGroup("parent", "parent123", "Grade 3 Class 1");
        final PublishMessage screen = Publishing.publish("1050");

        screen.findViewById(R.id.leave_person_item).performClick();
        final GroupMembers members = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Xiaoyu"));
        AppTestSupport.clickItem(members, "Wang Xiaoyu");
        Publishing.back(screen, members);
        assertEquals("Wang Xiaoyu", ((TextView) screen.findViewById(R.id.leave_person)).getText().toString());

        // The leave types come from the server; sick leave asks for the symptoms.
        AppTestSupport.waitUntil(() -> {
            // The row is clicked again on each poll until a dialog is showing, because the types
            // load from the server and an earlier click may show nothing.
            screen.findViewById(R.id.leave_type_item).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog types = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(types.getWindow().getDecorView(), "Sick leave");
        final SelectSymptom symptoms = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(symptoms).contains("Fever"));
        AppTestSupport.clickItem(symptoms, "Fever");
        // Picking Fever opens a text screen where the temperature 38.5 is entered.
        EditSingleText temperature = Publishing.next(symptoms);
        ((CountEditTextView) temperature.findViewById(R.id.edit)).getEditText().setText("38.5");
        temperature.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(symptoms, temperature);
        // Confirming the symptoms leads on to the choice of diagnosis.
        symptoms.findViewById(R.id.title_right_img_btn).performClick();
        final SelectDiagnoseType diagnosis = Publishing.next(symptoms);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(diagnosis).contains("Common cold"));
        AppTestSupport.clickItem(diagnosis, "Common cold");
        // Results go back innermost first: the diagnosis to the symptoms screen, then the symptoms
        // to the publish screen.
        Publishing.back(symptoms, diagnosis);
        Publishing.back(screen, symptoms);
        String type = ((TextView) screen.findViewById(R.id.leave_type)).getText().toString();
        // The type row joins the leave type, the temperature and the diagnosis in one text.
        assertTrue(type, type.contains("Sick leave") && type.contains("38.5") && type.contains("Common cold"));

        pickTime(screen, R.id.start_time_item, tomorrowAt(8));
        pickTime(screen, R.id.end_time_item, tomorrowAt(12));
        ((TextView) screen.findViewById(R.id.text)).setText("Resting at home");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        // Publishing.sent holds the type-1050 messages sent; a size of exactly one means the tap
        // sent a single request.
        AppTestSupport.waitUntil(() -> Publishing.sent("1050").size() == 1);
        JsonObject leave = Publishing.sent("1050").get(0).getAsJsonObject();
        // The table's first data entry is itself a JSON string, so it is parsed a second time.
        JsonObject record = JsonParser.parseString(leave.getAsJsonObject("table").getAsJsonArray("data").get(0)
                .getAsString()).getAsJsonObject();
        // The record carries the chosen child's user id, the remark and the symptom ids as one
        // string.
        assertEquals(1003, record.get("userId").getAsInt());
        assertEquals("Resting at home", record.get("remark").getAsString());
        assertEquals("9411", record.get("symptomIds").getAsString());
        // The day is formatted by the app's own DateUtils so it matches the app's format; hours 8
        // and 12 must be sent as 08:00:00 and 12:00:00.
        String day = cn.soldalix.groups.util.DateUtils.formatDate(tomorrowAt(8));
        assertEquals(day + " 08:00:00", leave.getAsJsonArray("times").get(0).getAsJsonObject().get("setTime").getAsString());
        assertEquals(day + " 12:00:00", leave.getAsJsonArray("times").get(1).getAsJsonObject().get("setTime").getAsString());
        AppTestSupport.waitUntil(screen::isFinishing);

        // The leave's card in the feed tells who is away, when, and why.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Resting at home"));
        String card = AppTestSupport.listText(main);
        // The card shows the times without seconds, as the day followed by 08:00 and 12:00.
        assertTrue(card, card.contains("Wang Xiaoyu") && card.contains(day + " 08:00") && card.contains(day + " 12:00"));
    }
}
