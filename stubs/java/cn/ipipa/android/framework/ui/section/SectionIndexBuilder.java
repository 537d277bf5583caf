// Stand-in for the ipipa framework's ui.section.SectionIndexBuilder: builds the section index of
// a list that is already sorted by key.
package cn.ipipa.android.framework.ui.section;

import java.util.List;

/**
 * Walks a sorted list and starts a new section wherever the section of an item's key changes.
 */
public final class SectionIndexBuilder {

    private SectionIndexBuilder() {
    }

    /** Gives an item's sort key. */
    public interface KeyProvider {
        String getKey(Object item);
    }

    /** Gives the name of the section a sort key falls in. */
    public interface SectionProvider<T> {
        String getSection(String key);
    }

    /** Gives the title of a section from the key of its first item and the section's name. */
    public interface TitleProvider<T> {
        String getTitle(String key, String title);
    }

    /**
     * The index of the items, which must be sorted by the keys the provider gives. The last
     * argument is a flag of the original library that every caller passes as false; this index
     * has no option for it.
     */
    public static <T> SectionIndexData build(List<? extends T> items, KeyProvider keys,
            SectionProvider<T> sections, TitleProvider<T> titles, boolean flag) {
        SectionIndexData index = new SectionIndexData();
        String current = null;
        for (int i = 0; i < items.size(); i++) {
            String key = keys.getKey(items.get(i));
            String section = sections.getSection(key);
            if (i == 0 || !section.equals(current)) {
                current = section;
                index.addSection(section, titles.getTitle(key, section), i);
            }
        }
        return index;
    }
}
