package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.section.SectionIndexData;

/**
 * The index bar beside a sorted list: touching it at a height picks the section at that share of
 * the bar, scrolls the list to the section's first row and shows its title on the indicator.
 */
public class SectionIndexerView extends ImageView {

    /** Shows the title of the section being touched. */
    public interface Indicator {
        void show(String title);

        void hide();
    }

    /** An indicator that is a text view, shown only while the bar is touched. */
    public static class TextIndicator implements Indicator {
        private final TextView textView;

        public TextIndicator(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void show(String title) {
            textView.setText(title);
            textView.setVisibility(VISIBLE);
        }

        @Override
        public void hide() {
            textView.setVisibility(GONE);
        }
    }

    private SectionIndexData indexData;
    private ListView listView;
    private Indicator indicator;

    public SectionIndexerView(Context context) {
        super(context);
    }

    public SectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(SectionIndexData data, ListView list) {
        indexData = data;
        listView = list;
    }

    public void setSectionIndex(SectionIndexData data) {
        indexData = data;
    }

    public void setIndexData(SectionIndexData data) {
        indexData = data;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (indicator != null) {
                indicator.hide();
            }
            return true;
        }
        Object[] sections = indexData != null ? indexData.getSections() : null;
        if (sections == null || sections.length == 0 || getHeight() == 0) {
            return true;
        }
        int section = (int) (event.getY() / getHeight() * sections.length);
        section = Math.max(0, Math.min(section, sections.length - 1));
        if (listView != null) {
            listView.setSelection(indexData.getPositionForSection(section) + listView.getHeaderViewsCount());
        }
        if (indicator != null) {
            indicator.show(String.valueOf(sections[section]));
        }
        return true;
    }
}
