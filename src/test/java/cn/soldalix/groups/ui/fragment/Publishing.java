package cn.soldalix.groups.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.PublishMessage;

/** What the publishing tests share: the publish screen of a type, the next screen, picked results. */
public final class Publishing {

    private Publishing() {
    }

    /** The messages of a type in Grade 3 Class 1, as the teacher finds them on the server. */
    public static JsonArray sent(String type) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"type\":\"" + type + "\"}").getAsJsonArray("messages");
    }

    /** The publish screen of a message type as the school's app grid opens it for Grade 3 Class 1. */
    public static PublishMessage publish(String type) {
        return publish(type, "2002", "100002", "Grade 3 Class 1", "2");
    }

    /** The publish screen of a message type as the app grid opens it for the given group. */
    public static PublishMessage publish(String type, String groupId, String number, String name, String groupType) {
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.buildIntentWithType(
                RuntimeEnvironment.getApplication(), groupId, number, name, groupType, type)).setup().get();
    }

    /** Opens the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the picker returned to the screen that started it, once the picker finished. */
    public static void back(Activity from, Activity picker) throws Exception {
        AppTestSupport.waitUntil(picker::isFinishing);
        Intent started = shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
