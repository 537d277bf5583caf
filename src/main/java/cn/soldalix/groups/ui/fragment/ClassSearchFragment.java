/*
 * Summary fragment that shows cached knowledge-category items before querying the server for them,
 * with the reply delivered to this fragment through ResponseCallback.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.util.CacheHelper;

public final class ClassSearchFragment extends ChapterSummaryFragment2 {
    public static ClassSearchFragment newInstance(Bundle bundle) {
        ClassSearchFragment f = new ClassSearchFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * 先显示缓存，再请求数据
     */
    @Override
    protected void requestData(String groupId, String category, String subCategory, String type) {
        String queryKnowledgeName = CategoryTransport.categoryQueryKnowledgeName(groupId, category, subCategory, type);
        ResourceListResponse resourceListResponse = CacheHelper.readCache(getActivity(), groupId, queryKnowledgeName, ResourceListResponse.class);
        // Cached data is shown only if its stored status is 1. The network request is sent either
        // way, using the same four arguments as the cache key.
        if (resourceListResponse != null && resourceListResponse.getStatus() == 1) {
            showItems(resourceListResponse.getItems());
        }
        ensureResultHandler();
        CategoryTransport categoryTransport = new CategoryTransport(getActivity().getApplicationContext());
        categoryTransport.queryCategoryKnowledge(groupId, category, subCategory, type, new ResponseCallback(this));
    }
}
