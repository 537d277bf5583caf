/*
 * Shows the scores given for one homework message as a list of rows, each with an avatar, a name
 * and a star rating. onCreate reads the message id from the "msg_id" argument. onActivityCreated
 * first shows a cached ScoreResp for the current user and that id, then requests a fresh list,
 * whose reply arrives in onMessageReceived. Both paths go through showGradeList, which swaps the
 * data in the single lazily built GradeAdapter that onViewCreated attached to the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.logic.HomeworkLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ScoreResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.AvatarHelper;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 *
 * 作业的得分.
 *
 */
public final class HomeWorkGradeFragment extends BaseFragment implements View.OnClickListener {
    private String mMsgId;
    private ListView mListView;
    private GradeAdapter mAdapter;

    /**
     * Builds the adapter on first use, so onViewCreated and showGradeList share one instance
     * whichever calls first; getActivity() must be non-null at that moment.
     */
    private GradeAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new GradeAdapter(getActivity());
        }
        return mAdapter;
    }

    /**
     * Always sets arguments, so onCreate can read "msg_id" from them without a null check on the
     * bundle itself.
     */
    public static HomeWorkGradeFragment newInstance(Bundle bundle) {
        HomeWorkGradeFragment f = new HomeWorkGradeFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Replaces the whole adapter data with the response's score list and redraws. It is called for
     * both cached and network results, so whichever arrives later is what stays on screen.
     */
    private void showGradeList(ScoreResp resp) {
        GradeAdapter adapter = getAdapter();
        adapter.setData(resp.getScores());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Only request id 6657 is handled here, and its data is cast to ScoreResp. A null body or
        // any code other than 1 is reported through UiHelper.showResponseError, and whatever rows
        // are already shown are left in place.
        switch (response.getRequestInfo().getRequestId()) {
            case 6657:{
                ScoreResp resp = (ScoreResp)response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showGradeList(resp);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache key combines the current user id with the message id, so each user reads only
        // their own cached scores for this message.
        String key = HomeworkLogic.getScoreCacheKey(UserInfo.getInstance().getUserId(), mMsgId);
        ScoreResp scoreResp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key, ScoreResp.class);
        // A cached entry is shown only when its code is 1; otherwise the list stays empty until
        // the network reply arrives.
        if (scoreResp != null && scoreResp.getCode() == 1) {
            showGradeList(scoreResp);
        }

        // The network load runs even when a cached list was shown, and a successful reply replaces
        // the cached rows.
        ensureResultHandler();
        HomeworkLogic homework = new HomeworkLogic(getActivity());
        homework.loadScoreList(UserInfo.getInstance().getUserId(), mMsgId, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar back button is wired to this listener, through UiHelper.setBackButton
        // in onViewCreated.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mMsgId = arguments.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitleText(this, getString(R.string.home_work_grade_title));
        UiHelper.setBackButton(view, this);

        // The list gets its adapter here, before onActivityCreated fills it, so showGradeList
        // always updates an adapter that is already attached.
        mListView = (ListView) view.findViewById(R.id.list);
        UiHelper.setupListView(mListView, getActivity(), -1, null);
        mListView.setAdapter(getAdapter());
    }

    /**
     * Binds ScoreResp.ScoreUser items to rows: createView stores the icon, title and rating views
     * in a GradeViewHolder, and bindView fills them for each item.
     */
    public final class GradeAdapter extends BaseListAdapter {

        public GradeAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder createHolder() {
            return new GradeViewHolder();
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            GradeViewHolder gradeViewHolder = (GradeViewHolder) holder;
            View v = getInflater().inflate(R.layout.home_work_score_ratingbar, parent, false);
            gradeViewHolder.icon = (ImageView) v.findViewById(R.id.icon);
            gradeViewHolder.title = (TextView) v.findViewById(R.id.key);
            gradeViewHolder.ratingBar  = (RatingBar)v.findViewById(R.id.rating_bar);
            return v;
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            GradeViewHolder gradeViewHolder = (GradeViewHolder) holder;
            ScoreResp.ScoreUser scoreUser = (ScoreResp.ScoreUser)item;
            AvatarHelper.display(gradeViewHolder.icon, scoreUser.getUserAvatar());
            gradeViewHolder.title.setText(String.valueOf(scoreUser.getUserName()));
            // The score is turned into a whole number with intValue() before it is set as the
            // rating.
            gradeViewHolder.ratingBar.setRating(scoreUser.getScore().intValue());
        }

        public final class GradeViewHolder implements ListItemHolder {
            private ImageView icon;
            private TextView title;
            private RatingBar ratingBar;

        }
    }
}
