package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditCustomFieldFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

/**
 * Adds or renames one of a client group's activities (its "m_custom" entries); a null id adds a
 * new one.
 */
public class AddClientActivity extends EditSingleText {

    public static Intent createIntent(Context context, String groupNumber, String id) {
        Intent intent = new Intent(context, AddClientActivity.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("category_id", id);
        return intent;
    }

    /**
     * The editor's title, text, hint, empty-text toast and length options, as
     * {@link EditSingleText#putTextExtras} writes them.
     */
    public static void putParams(Intent intent, String title, String text, String hintText,
                                 int emptyTextToastId, String emptyTextToast, int lines,
                                 boolean calculationByByte, int maxLength) {
        putTextExtras(intent, title, text, hintText, emptyTextToastId, emptyTextToast, lines,
                calculationByByte, maxLength);
    }

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return EditCustomFieldFragment.newInstance(intent.getExtras());
    }
}
