/*
 * Shows the user's groups of types "1" and "2" in a draggable list and sends their current order
 * to the server. GroupListLoader2 loads the entries, onLoadFinished hands them to the shared
 * SortListAdapter, and the confirm button reads the adapter's order into a list of group numbers
 * for GroupManager.sortManagers. The reply reaches onMessageReceived through a ResponseCallback
 * bound to this fragment. A reply with request id 278 and code 1 closes the screen with an empty
 * result Intent; any other outcome for that id shows an error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.adapter.SortListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DragListView;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 班级排序
 * 
 */
public final class GroupSortFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener {

	/**
	 * Factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment GroupSortFragment.
	 * @see #onCreate
	 * @see #onCreateView
	 */
	public static GroupSortFragment newInstance() {
		return new GroupSortFragment();
	}

	/**
	 * Created lazily by getAdapter, so the list view and the loader callback always share one
	 * instance.
	 */
	private SortListAdapter adapter;

	private DragListView dragList;

	/**
	 * Kept across onCreateLoader calls so a repeated call reuses the same loader.
	 */
	private GroupListLoader2 loader;

	/**
	 * @return 适配器
	 */
	@SuppressWarnings("unchecked")
	private SortListAdapter getAdapter() {
		// Either onViewCreated or onLoadFinished may run first, so whichever comes first creates
		// the adapter.
		if (adapter == null) {
			adapter = new SortListAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_manager_drop_list, container,
				false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onMessageReceived(TransportResponse response) {
		// Replies can arrive after the fragment is detached, when getActivity() and UI calls are
		// no longer usable.
		if (!isAdded()) {
			return;
		}

		ResponseHeader h = response.getHeader();
		int requestId = h.getRequestId();
		switch (requestId) {
		// Code 1 in the GroupResp counts as success and finishes the screen with an empty result
		// Intent.
		case 278: {
			dismissProgress();
			GroupResp resp = (GroupResp) response.getData();
			if (resp != null && resp.getCode() == 1) {
				Intent intent = new Intent();
				finishWithResult(intent);
			} else {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				// The error path returns here and skips super.onMessageReceived; success and every
				// other request id reach it.
				return;
			}
		}
			break;
		}
		
		super.onMessageReceived(response);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 ties this fragment to onCreateLoader, onLoadFinished and onLoaderReset.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			SortListAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			ArrayList<GroupListLoader2.GroupEntry> items = adapter
					.getItems();
			// An empty list sends nothing and shows no progress.
			if (items == null || items.isEmpty()) {
				return;
			}

			// Group numbers are added in adapter order, so the list's position order is the order
			// the server receives.
			LinkedList<String> numbers = new LinkedList<String>();
			for (GroupListLoader2.GroupEntry entry : items) {
				numbers.add(entry.getNumber());
			}
			showProgress(getString(R.string.submitting_data), false);
			// Runs before the request starts so the ResponseCallback below has a handler for its
			// reply.
			ensureResultHandler();
			GroupManager manager = new GroupManager(getActivity().getApplicationContext());
			manager.sortManagers(numbers, UserInfo.getInstance().getUserId(),
					new ResponseCallback(this));
		}
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		// The first call builds the loader for the current user id with group types "1" and "2";
		// later calls mark the existing loader's content as changed instead of building a new one.
		if (loader == null) {
			loader = new GroupListLoader2(getActivity(), UserInfo.getInstance()
					.getUserId(),
					new String[] { "1", "2" });
		} else {
			loader.onContentChanged();
		}
		return loader;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onLoadFinished(Loader loader, Object o) {
		// The loader's result is an ArrayList of GroupListLoader2.GroupEntry, the element type
		// onClick reads back from the adapter.
		ArrayList items = (ArrayList) o;

		SortListAdapter adapter = getAdapter();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, R.string.group_sort_manager_title);
		UiHelper.setBackButton(view, this);
		UiHelper.setRightButton(view, R.drawable.ic_ok, this);
		// The adapter is attached here, before any data arrives, so onLoadFinished only swaps
		// items and notifies.
		dragList = (DragListView) view.findViewById(R.id.list);
		SortListAdapter adapter = getAdapter();
		dragList.setAdapter(adapter);

	}
}
