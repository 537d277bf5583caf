// Stand-in for the ipipa framework's section index (the callers import it from ui.section and
// ui.index): the sections of a sorted list, each with its name, title and first position.
package cn.ipipa.android.framework.ui.section;

import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * The sections of a sorted list in list order. A section has a name (the letter, "*" or "#" an
 * index bar shows), a title (what a list header or fast scroll shows) and the position of its first
 * item. An index made with the no-argument constructor is empty.
 */
public class SectionIndexData implements SectionIndexer {

    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<Integer> positions = new ArrayList<Integer>();

    /** Adds the next section, which starts at position; sections are added in list order. */
    public void addSection(String name, String title, int position) {
        names.add(name);
        titles.add(title);
        positions.add(position);
    }

    /** The section titles, in list order. */
    @Override
    public Object[] getSections() {
        return titles.toArray(new String[titles.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        if (positions.isEmpty()) {
            return 0;
        }
        section = Math.max(0, Math.min(section, positions.size() - 1));
        return positions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < positions.size() && positions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
