/*
 * Lists the outline items of a group for one message type and returns the tapped item to the
 * caller. loadData first shows a cached list, when one with code 1 exists, and then asks the
 * server for the same list through a ResponseCallback bound to this fragment. The message type
 * read in onCreate feeds both the cache key and the query. A tap is ignored unless the row is a
 * MemberItem with an id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.util.CacheHelper;

/**
 * Picks an outline item of the group's messages of one type ("message_type"), from the same list
 * as MessageListFragment (cached first); the item comes back as "category_id" and
 * "category_name".
 */
public final class MessageListFragment2 extends CourseCategoryFragment {

    /**
     * Comes from the "message_type" argument; it is part of both the cache key and the server
     * query.
     */
    private String messageType;

    public static MessageListFragment2 newInstance(Bundle args) {
        MessageListFragment2 f = new MessageListFragment2();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any loadData reached from the base class's onCreate
        // already sees the type. getArguments() must be set, as newInstance does.
        messageType = getArguments().getString("message_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData(String itemId, String groupNumber) {
        // The key is built from the same item id, group number and type as the query below, so the
        // cache and the request describe the same list.
        String key = CategoryTransport.categoryQueryOutlineName(itemId, groupNumber, messageType, "");
        ResourceListResponse r = CacheHelper.readCache(getActivity(), itemId, key, ResourceListResponse.class);
        // A missing cache or a code other than 1 leaves the list as it is until the server
        // answers.
        if (r != null && r.getCode() == 1) {
            setData(r.getItems());
        }
        // Called before the request is sent, and the callback below is bound to this fragment.
        ensureResultHandler();
        new CategoryTransport(getActivity().getApplicationContext()).queryOutlineTyped(itemId, groupNumber,
                messageType, new ResponseCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        // Header or other non-item rows, and items whose id is null, do nothing when tapped.
        if (!(o instanceof MemberItem) || ((MemberItem) o).getId() == null) {
            return;
        }
        MemberItem item = (MemberItem) o;
        Intent data = new Intent();
        // The id goes back as a string; an id of 15 becomes "15".
        data.putExtra("category_id", String.valueOf(item.getId()));
        data.putExtra("category_name", item.getName());
        finishWithResult(data);
    }
}
