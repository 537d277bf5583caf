/*
 * Publishes one of each kind of notice as a teacher and reads each back from the server. The plain
 * notice is built from PublishMessage.buildIntent and the other kinds through Publishing.publish
 * with a type. write fills whichever title box a screen has, pickTime sets a time through the date
 * picker, and send presses send and returns the newest server message of the type. Along the way
 * it checks three refusals shown as toasts: a notice without a title, a live broadcast starting in
 * the past, and a resource with nothing to share.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublishNoticesTest {

    /**
     * Shifts the current time by the given hours, negative for the past: -2 is two hours ago, 24
     * is this time tomorrow.
     */
    private static Date inHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.getTime();
    }

    /**
     * Taps the time row, sets the picker, found by date_picker in the screen's own layout, to the
     * time, and confirms with OK.
     */
    private static void pickTime(PublishMessage screen, int row, Date time) {
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(time);
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    /** Types the title (in whichever title box the screen has) and the text. */
    private static void write(PublishMessage screen, String title, String text) {
        // Both title ids are tried and whichever exists is filled; findViewById gives null for the
        // other, and null fails the instanceof check.
        for (int id : new int[]{R.id.notice_title, R.id.live_title}) {
            View box = screen.findViewById(id);
            if (box instanceof TextView) {
                ((TextView) box).setText(title);
            }
        }
        ((TextView) screen.findViewById(R.id.text)).setText(text);
    }

    /** The teacher's messages of the type (any type when null) in Grade 3 Class 1 on the server. */
    private static JsonArray sent(String type) throws Exception {
        // A null type leaves the type field out, so messages of any type come back; type 1020
        // gives the body {"groupId":"100002","type":"1020"}.
        return AppTestSupport.call("teacher", "teach123", "/rest/message/search.json", "{\"groupId\":\"100002\""
                + (type == null ? "" : ",\"type\":\"" + type + "\"") + "}").getAsJsonArray("messages");
    }

    /** Sends and returns the message of the type the server now holds. */
    private static JsonObject send(final PublishMessage screen, final String type) throws Exception {
        Thread.sleep(1000); // the send button takes one press a second
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(screen::isFinishing);
        // The server is polled once the screen has finished, and the first entry is taken as the
        // message just sent.
        AppTestSupport.waitUntil(() -> sent(type).size() > 0);
        return sent(type).get(0).getAsJsonObject();
    }

    @Test
    public void teacherPublishesEachKindOfNotice() throws Exception {
        AppTestSupport.login("teacher", "teach123");

        // The publish screen without a type is the plain notice; it needs a title.
        PublishMessage notice = Robolectric.buildActivity(PublishMessage.class, PublishMessage.buildIntent(
                RuntimeEnvironment.getApplication(), "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        ((TextView) notice.findViewById(R.id.text)).setText("No school on Monday");
        notice.findViewById(R.id.title_right_img_btn).performClick();
        // The first press has text but no title and is refused with this toast.
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
        write(notice, "Holiday", "No school on Monday");
        // The search with a null type covers all types, and the plain notice comes back with no
        // type field.
        JsonObject sent = send(notice, null);
        assertEquals("Holiday", sent.get("title").getAsString());
        assertFalse(sent.has("type"));

        // Sign-up, notice to confirm, exam notice, mailbox, summary and recitation: title and text.
        for (String type : new String[]{"1020", "1006", "1051", "1019", "1036", "1059"}) {
            // Each of these kinds needs only a title and a text, and its content comes back as
            // typed.
            PublishMessage screen = Publishing.publish(type);
            write(screen, "Title " + type, "Text " + type);
            assertEquals("Text " + type, send(screen, type).get("content").getAsString());
        }

        // A live broadcast needs its times, and cannot start in the past.
        PublishMessage live = Publishing.publish("1021");
        write(live, "Open day", "Watch the open day");
        // A start two hours back is refused with a toast while the picker stays open, so it is
        // closed with cancel before the next pick.
        pickTime(live, R.id.start_time_item, inHours(-2));
        assertEquals("The start cannot be in the past", ShadowToast.getTextOfLatestToast());
        AppTestSupport.clickText(live.findViewById(R.id.date_picker), live.getString(R.string.cancel));
        pickTime(live, R.id.start_time_item, inHours(24));
        // The end is set two hours after the start.
        pickTime(live, R.id.end_time_item, inHours(26));
        // The live broadcast stores its title as name inside msgJson, a JSON string that is parsed
        // here.
        assertEquals("Open day", JsonParser.parseString(send(live, "1021").get("msgJson").getAsString())
                .getAsJsonObject().get("name").getAsString());

        PublishMessage video = Publishing.publish("1040");
        write(video, "Science show", "Watch the science show");
        // Only a start time is picked for type 1040 before sending.
        pickTime(video, R.id.start_time_item, inHours(24));
        assertEquals("Watch the science show", send(video, "1040").get("content").getAsString());

        // Resources to share need a file or a picture.
        PublishMessage resource = Publishing.publish("1065");
        write(resource, "Worksheets", "This week's worksheets");
        // With no attachment the send is refused with a toast; the picture picked next lets the
        // send go through.
        resource.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals("Add a file or a picture to share", ShadowToast.getTextOfLatestToast());
        File picture = new File(resource.getCacheDir(), "sheet.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        resource.findViewById(R.id.pick_image).performClick();
        // The result with selected_paths answers whatever the pick button started.
        shadowOf(resource).receiveResult(shadowOf(resource).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        assertEquals("sheet.png", send(resource, "1065").getAsJsonArray("medias").get(0).getAsJsonObject()
                .get("fileName").getAsString());
    }
}
