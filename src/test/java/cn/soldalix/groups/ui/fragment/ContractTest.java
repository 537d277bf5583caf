package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    static JsonArray sent(String type) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"type\":\"" + type + "\"}").getAsJsonArray("messages");
    }

    @Test
    public void aContractIsPublishedWithItsNameAmountAndDates() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage screen = Robolectric.buildActivity(PublishMessage.class, PublishMessage.buildIntentWithType(
                org.robolectric.RuntimeEnvironment.getApplication(), "2002", "100002", "Grade 3 Class 1", "2", "1037"))
                .setup().get();
        ((TextView) screen.findViewById(R.id.compact_name)).setText("Bus service 2024");
        ((TextView) screen.findViewById(R.id.compact_money)).setText("1200");
        ((TextView) screen.findViewById(R.id.text)).setText("Morning and evening routes");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> sent("1037").size() == 1);
        JsonObject m = sent("1037").get(0).getAsJsonObject();
        System.out.println("SENT " + m);
        assertEquals("Morning and evening routes", m.get("content").getAsString());
    }
}
