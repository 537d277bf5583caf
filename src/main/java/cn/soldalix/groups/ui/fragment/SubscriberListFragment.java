/*
 * Shows the public accounts the user follows by loading groups of types 8, 9 and 10 with
 * GroupListLoader2 and listing their names. onLoadFinished fills two lists in step, the accounts
 * list and the adapter of names, so a tapped row's position picks the account whose messages are
 * opened. The title bar's back button leaves the screen, and its add button opens the account
 * search.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.ui.SearchSubscriber;
import cn.soldalix.groups.ui.SubscriberMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * The public accounts the user follows (groups of types 8, 9 and 10); a tap opens an account's
 * messages, and the title's add button searches for more accounts.
 */
public final class SubscriberListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Holds only display names; each row's position matches the same position in accounts.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to adapter, same order and size after every onLoadFinished, so onItemClick can
     * map a row to its account.
     */
    private final ArrayList<GroupListLoader2.GroupEntry> accounts = new ArrayList<GroupListLoader2.GroupEntry>();

    public static SubscriberListFragment newInstance(Bundle args) {
        SubscriberListFragment f = new SubscriberListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.search_in_group_base_info_subscriber_title);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_add, this);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0; its result arrives in onLoadFinished as a raw Object.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Group types are passed as strings; only groups of these three types are listed.
        return new GroupListLoader2(getActivity(), UserInfo.getInstance().getUserId(), new String[]{"8", "9", "10"});
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both lists are cleared together so they stay in step; a null result leaves both empty
        // and the empty view shows.
        accounts.clear();
        adapter.clear();
        if (data != null) {
            for (Object o : (ArrayList<?>) data) {
                GroupListLoader2.GroupEntry g = (GroupListLoader2.GroupEntry) o;
                accounts.add(g);
                // A null name becomes an empty row instead of being skipped, which would break the
                // pairing with accounts.
                adapter.add(StringUtils.nullToEmpty(g.getGroupName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the loaded accounts does nothing.
        if (position < 0 || position >= accounts.size()) {
            return;
        }
        GroupListLoader2.GroupEntry g = accounts.get(position);
        // Opens the account's messages with its id, number, type and name.
        startActivity(SubscriberMessage.newIntent(getActivity(), g.getGroupId(), g.getGroupNumber(), g.getType(),
                g.getGroupName()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            startActivity(SearchSubscriber.createIntent(getActivity()));
        }
    }
}
