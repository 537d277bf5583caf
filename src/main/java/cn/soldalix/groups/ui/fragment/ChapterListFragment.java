/*
 * A ChapterTabFragment tab owned by CourseSelectTabFragment. For resource model "1" it loads its
 * list itself: first from a cache entry keyed by user, "28", catalog and tab type, then through a
 * queryChildCategory request with the same values. For every other model it hands off to the base
 * loadData. A selected item goes to the owner's finishWithResult2, which can add the course
 * selection to the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;

public class ChapterListFragment extends ChapterTabFragment {

    protected String resourceModel;
    /**
     * Set by the tab host after newInstance16. While it is null, onSelectionResult drops the
     * selection.
     */
    private CourseSelectTabFragment mOwner;

    public static ChapterListFragment newInstance16(Bundle args) {
        ChapterListFragment f = new ChapterListFragment();
        f.setArguments(args);
        return f;
    }

    public final void setOwner(CourseSelectTabFragment owner) {
        mOwner = owner;
    }

    /**
     * Despite its name, this stores its argument in the inherited field type;
     * CourseSelectTabFragment passes the tab's type, "1" through "6".
     */
    public final void setGroupNumber(String type) {
        this.type = type;
    }

    @Override
    protected void loadData(String versionId, String catalogId) {
        if ("1".equals(resourceModel)) {
            String userId = UserInfo.getInstance().getUserId();
            String key = CategoryTransport.categoryFullName(userId, "28", catalogId, type);
            ResourceListResponse r = CacheHelper.readCache(getActivity().getApplicationContext(),
                    userId, key, ResourceListResponse.class);
            // showItems(null) is called only when no cache entry exists. A cached entry with a
            // null or empty item list calls nothing, so the list keeps whatever it showed before.
            if (r != null) {
                List<ResourceListResponse.MemberItem> items = r.getItems();
                if (items != null && !items.isEmpty()) {
                    showItems(items);
                }
            } else {
                showItems(null);
            }
            ensureResultHandler();
            CategoryTransport t = new CategoryTransport(getActivity());
            // The request is sent whether or not the cache was found, so the reply can replace the
            // cached list.
            t.queryChildCategory(userId, "28", catalogId, type, new ResponseCallback(this));
        } else {
            super.loadData(versionId, catalogId);
        }
    }

    @Override
    protected void onSelectionResult(Intent intent) {
        if (mOwner != null) {
            mOwner.finishWithResult2(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field is already set for anything the base onCreate
        // does.
        resourceModel = getArguments().getString("resource_model");
        super.onCreate(savedInstanceState);
    }
}
