/*
 * Shows a quiz's answer results in result mode. The message id from the arguments drives an
 * immediate fill from the cached result and then a network fetch, and both pass through setData
 * into one shared adapter and the description header. Tapping analysis opens the question detail
 * with an extra set by putDispUncorrect. The title bar offers back and a ranking screen reached
 * through the user's stored answer record. No reload happens after returning from another screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.PraxisRank;
import cn.soldalix.groups.ui.adapter.PraxisAnswerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class PraxisResultFragment extends BaseFragment implements View.OnClickListener, PraxisView.PraxisItemListener {

    private ListView mListView; // 结果列表显示
    private String mMsgId;  // 习题的消息id
    private PraxisAnswerAdapter mAdapter;
    /**
     * Row inside the list header; hidden when the view is created and whenever the loaded
     * description is empty.
     */
    private View mHeaderItem;
    private TextView mHeaderTitle;
    /**
     * Group number from the arguments, used only to build the ranking lookup.
     */
    private String mGroupNumber;

    /**
     * 获取列表适配器，首次调用时创建
     */
    private PraxisAnswerAdapter getAdapter() {
        // Lazy creation lets onViewCreated attach the adapter and setData fill it through the same
        // instance; result mode is set once here.
        if (mAdapter == null) {
            mAdapter = new PraxisAnswerAdapter(getActivity(), false, true, false, this, null);
            mAdapter.enableResultMode();
        }
        return mAdapter;
    }

    /**
     * create instance
     */
    public static PraxisResultFragment newInstance(Bundle arguments) {
        PraxisResultFragment f = new PraxisResultFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * 加载数据
     */
    private void setData(QuestionBank testPaperDetail) {
        // A null bank skips all updates and leaves whatever the cache fill showed.
        if (testPaperDetail != null) {
            String desc = testPaperDetail.getDescription();
            if (StringUtils.isEmpty(desc)) {
                mHeaderItem.setVisibility(View.GONE);
            } else {
                mHeaderItem.setVisibility(View.VISIBLE);
                mHeaderTitle.setText(StringUtils.toDisplayText(desc));
            }

            PraxisAnswerAdapter adapter = getAdapter();
            // Both lists go to the same adapter, groups first, then one notify redraws once.
            adapter.setData(testPaperDetail.getQuestionGroups());
            adapter.setData(testPaperDetail.getQuestions());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Dismissed before the isAdded check, so the spinner closes even when the response arrives
        // after the fragment is detached.
        dismissProgress();
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestType()) {
                case 4355: // 习题结果请求
                    PraxisResponse resp = (PraxisResponse) response.getData();
                    // Code 1 is success; a null body or any other code shows the error and keeps
                    // the current list.
                    if (resp == null || resp.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), response, 0);  // fail
                    } else {
                        QuestionBank data = resp.getQuestionBank();
                        setData(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAnalysis(QuestionItem data, int pos) {
        if(data != null) {
            String json = data.getJson();
            Intent intent = PraxisQuestionDetail.newIntent(getActivity(), json, pos);
            // The extra must be added after newIntent builds the intent and before startActivity
            // sends it.
            PraxisQuestionDetail.putDispUncorrect(intent);
            startActivity(intent);
        }
    }

    @Override
    public void onDelete(QuestionItem data) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String currentUserId = UserInfo.getInstance().getUserId();

        // load from cache
        String fileName = PraxisManager.getCacheFileName(mMsgId);
        PraxisResponse response = CacheHelper.readCache(getActivity(), currentUserId, fileName, PraxisResponse.class);
        if (response != null) {
            if(response.getCode() ==  1) {
                QuestionBank data = response.getQuestionBank();
                setData(data);
            }
        }

        showProgress();
        // The handler is set up before the request so the callback reaches onMessageReceived.
        ensureResultHandler();

        PraxisManager manager = new PraxisManager(getActivity());
        manager.loadPraxisResult(UserInfo.getInstance().getUserId(), mMsgId, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Needs the stored answer record for this group, message and user; without it the
                // tap does nothing.
                AnswerRecord record = AnswerRecord.find(getActivity(), MessageService2.getGroupId(mGroupNumber), mMsgId, UserInfo.getInstance().getUserId());
                if(record != null) {
                    Intent intent = PraxisRank.newIntent(getActivity(), mGroupNumber, mMsgId, record.getAnswerId());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mMsgId = arguments.getString("msg_id");
        mGroupNumber = arguments.getString("group_number");
        // An empty message id leaves nothing to load, so the screen closes.
        if(StringUtils.isEmpty(mMsgId)) {
            closeSelf();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);

        UiHelper.setTitle(this, R.string.praxis_answer_result_title);

        UiHelper.setRightTextButton(view, R.string.praxis_rank_title, this);

        UiHelper.setBackButton(view, this);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        ListView listView = mListView;
        // add header
        View header = mInflater.inflate(R.layout.praxis_rank_title, listView, false);
        mHeaderItem = header.findViewById(R.id.item);
        mHeaderItem.setVisibility(View.GONE);
        mHeaderTitle = (TextView) header.findViewById(R.id.title);
        // The header is non-selectable, with the list as its data object. It is added before
        // setAdapter, as older Android versions require.
        listView.addHeaderView(header, listView, false);

        listView.setAdapter(getAdapter());
    }
}
