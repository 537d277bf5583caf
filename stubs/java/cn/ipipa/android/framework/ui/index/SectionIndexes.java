// Stand-in for the ipipa framework's ui.index.SectionIndexes: builds the section index of a list
// that is already sorted by key.
package cn.ipipa.android.framework.ui.index;

import java.util.List;

import cn.ipipa.android.framework.ui.section.SectionIndexData;

/**
 * Walks a sorted list and starts a new section wherever the section of an item's sort key
 * changes.
 */
public final class SectionIndexes {

    private SectionIndexes() {
    }

    /** Gives an item's sort key. */
    public interface SortKeyGetter {
        String getSortKey(Object item);
    }

    /** Gives the name of the section a sort key falls in. */
    public interface SectionNameGetter<T> {
        String getSectionName(String sortKey);
    }

    /** Gives the title of a section from its name (given twice: as the name and as the title so far). */
    public interface SectionTitleGetter<T> {
        String getSectionTitle(String sectionName, String originTitle);
    }

    /**
     * The index of the items, which must be sorted by the keys the getter gives. The last
     * argument is a flag of the original library that every caller passes as false; this index
     * has no option for it.
     */
    public static <T> SectionIndexData build(List<? extends T> items, SortKeyGetter keys,
            SectionNameGetter<T> names, SectionTitleGetter<T> titles, boolean flag) {
        SectionIndexData index = new SectionIndexData();
        String current = null;
        for (int i = 0; i < items.size(); i++) {
            String name = names.getSectionName(keys.getSortKey(items.get(i)));
            if (i == 0 || !name.equals(current)) {
                current = name;
                index.addSection(name, titles.getSectionTitle(name, name), i);
            }
        }
        return index;
    }
}
