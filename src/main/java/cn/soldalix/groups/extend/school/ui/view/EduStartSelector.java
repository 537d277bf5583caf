package cn.soldalix.groups.extend.school.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.view.picker.PickerBase;

/**
 * Picks when a class started school (its entry year) from the choices the server offers.
 */
public class EduStartSelector extends PickerBase {

    private final NumberPicker picker;
    private List<ResourceListResponse.MemberItem> items;

    public EduStartSelector(Context context) {
        this(context, null);
    }

    public EduStartSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setListener(PickerListener listener) {
        setPickerListener(listener);
    }

    public final void setItems(List<ResourceListResponse.MemberItem> items) {
        this.items = items;
        picker.setDisplayedValues(null);
        int count = items != null ? items.size() : 0;
        if (count == 0) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            return;
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = items.get(i).getName();
        }
        picker.setMinValue(0);
        picker.setMaxValue(count - 1);
        picker.setDisplayedValues(names);
    }

    /**
     * The choice now shown, or null when there are none.
     */
    public final EduStartItem getSelectedItem() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        ResourceListResponse.MemberItem item = items.get(picker.getValue());
        return new EduStartItem(item.getName(), item.getValue());
    }

    /**
     * A start year: its name and the value the server knows it by.
     */
    public static final class EduStartItem {
        private final String name;
        private final String value;

        EduStartItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
