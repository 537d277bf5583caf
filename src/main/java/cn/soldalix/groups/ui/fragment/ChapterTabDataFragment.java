/*
 * Chapter tab that first shows cached resource items for the current user, then requests fresh
 * child categories; the results come back to this fragment through ResponseCallback.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.util.CacheHelper;

import java.util.List;

public final class ChapterTabDataFragment extends ChapterTabFragment {
    public static ChapterTabDataFragment newInstance(Bundle bundle) {
        ChapterTabDataFragment f = new ChapterTabDataFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * 加载数据：先显示缓存，再请求数据
     */
    @Override
    protected void loadData(String versionId, String subjectId){
        String userId = UserInfo.getInstance().getUserId();
        // The cache key and the network query use the same arguments, with the category fixed to
        // the string "28". A cache hit with no items leaves the list untouched, while a cache miss
        // calls showItems(null).
        ResourceListResponse response = CacheHelper.readCache(getActivity().getApplicationContext(), userId, CategoryTransport.categoryFullName(userId, 28 + "", subjectId, type), ResourceListResponse.class);
        if (response != null) {
            List resources = response.getItems();
            if (resources != null && !resources.isEmpty()) {
                showItems(resources);
            }
        } else {
            showItems((List) null);
        }
        ensureResultHandler();
        CategoryTransport mCategoryTransport = new CategoryTransport(getActivity());
        mCategoryTransport.queryChildCategory(userId, 28 + "", subjectId, type, new ResponseCallback(this));
    }
}
