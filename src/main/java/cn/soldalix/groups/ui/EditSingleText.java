/*
 * Hosts one text editing fragment and lets subclasses pick which one by overriding createFragment.
 * newIntent or newPersonIntent builds the intent, and putTextExtras adds the shared editing
 * options. onCreate then adds the fragment built from that intent under a fixed tag.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PersonTextEditFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 单字段编辑
 */
public class EditSingleText extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, EditSingleText.class);
    }

    /**
     * Type 1 routes createFragment to the person text fragment.
     */
    public static Intent newPersonIntent(Context context, String userId) {
        Intent intent = newIntent(context);
        intent.putExtra("type", 1);
        intent.putExtra("person_id", userId);
        return intent;
    }

    /**
     * Returns the same intent for chaining. Both the toast resource id and the toast string are
     * stored exactly as given.
     */
    public static Intent putTextExtras(Intent intent, String title, String text,
                                       String hintText, int emptyTextToastId, String emptyTextToast,
                                       int lines, boolean calculationByByte, int maxLength) {
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint_text", hintText);
        intent.putExtra("empty_text_toast_res_id", emptyTextToastId);
        intent.putExtra("empty_text_toast", emptyTextToast);
        intent.putExtra("lines", lines);
        intent.putExtra("calc_by_byte", calculationByByte);
        intent.putExtra("max_length", maxLength);
        return intent;
    }

    protected SingleTextEditFragment createFragment(Intent intent) {
        SingleTextEditFragment f;
        // Only type 1 selects the person fragment. A missing type reads as 0, and 0 or any other
        // value gets the generic fragment.
        switch (intent.getIntExtra("type", 0)) {
            case 1:
                f = PersonTextEditFragment.newPersonTextInstance(intent.getExtras());
                break;
            default:
                f = SingleTextEditFragment.newInstance(intent.getExtras());
                break;
        }
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        // The tagged fragment survives recreation, so finding it means it was restored and must
        // not be added again. Every subclass inherits this check.
        Fragment f = fm.findFragmentByTag("saved_state");
        if (f == null) {
            fm.beginTransaction().add(R.id.content_frame, createFragment(getIntent()), "saved_state").commit();
        }
    }
}
