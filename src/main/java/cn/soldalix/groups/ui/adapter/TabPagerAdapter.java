/*
 * Serves a fixed list of fragments as pager pages and takes each page's title from a parallel
 * array.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, titled by the title at the same index.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;
    private final CharSequence[] titles;

    public TabPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, CharSequence[] titles) {
        super(fm);
        // Both references are kept as given, so getCount reads the list's current size on every
        // call.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null or shorter than the list, the extra pages get a null title. Example:
        // with 3 fragments and 2 titles, page 2 has none.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
