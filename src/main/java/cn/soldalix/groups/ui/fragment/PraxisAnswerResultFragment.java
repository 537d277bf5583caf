/*
 * Shows the graded result of one exercise for one message and contact as a list of questions under
 * an optional title header. onCreate reads the message id, contact id and subtitle. onViewCreated
 * builds the list with its hidden header and attaches the adapter. onActivityCreated registers the
 * result handler and sends the query, and the reply arrives in onMessageReceived under request
 * type 4358, where the header and adapter are filled. The adapter calls back into this fragment
 * through PraxisItemListener, and an analysis tap opens the question detail screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAnswerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 练习批改结果
 */
public final class PraxisAnswerResultFragment extends BaseFragment implements View.OnClickListener,
        PraxisView.PraxisItemListener {

    private ListView listView;
    private String msgId;
    private String subTitle;
    private String contactId;

    /**
     * Created lazily by getAdapter, so onViewCreated, which attaches it, and the response handler,
     * which fills it, always share one instance.
     */
    private PraxisAnswerAdapter adapter;

    /**
     * Hidden until a response arrives with a non-empty title.
     */
    private View headerItemView;
    private TextView titleView;

    /**
     * 获取adapter的实例
     *
     * @return adapter的实例
     */
    private PraxisAnswerAdapter getAdapter() {
        if (null == adapter) {
            // Passes this fragment as the item listener, so the adapter's delete and analysis
            // callbacks land here. init runs once, right after construction.
            adapter = new PraxisAnswerAdapter(getActivity(), false, true, false, this, null);
            adapter.init();
        }
        return adapter;
    }

    /**
     * 建立一个一个新的‘PraxisAnswerResultFragment’对象。
     *
     * @param args 参数。
     * @return PraxisAnswerResultFragment对象
     */
    public static PraxisAnswerResultFragment newInstance(Bundle args) {
        PraxisAnswerResultFragment f = new PraxisAnswerResultFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onDelete(QuestionItem questionItem) {
        // Deleting questions is not offered on this result screen, so the callback is ignored.
        return;
    }

    @Override
    public void onAnalysis(QuestionItem item, int analysisResultNum) {
        if (item != null) {
            // The question is serialized with toJson14 and sent, together with analysisResultNum,
            // to the detail screen. The intent is adjusted by putDispUncorrect before it starts.
            String resultJson = item.toJson14();
            Intent intent = PraxisQuestionDetail.newIntent(getActivity(), resultJson, analysisResultNum);
            PraxisQuestionDetail.putDispUncorrect(intent);
            startActivity(intent);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        // A reply can arrive after the fragment has been detached; returning here keeps it from
        // touching views or a missing activity.
        if (!isAdded()) {
            return;
        }
        // Dispatches on the request type; 4358 is the only type handled.
        switch (message.getRequestInfo().getRequestType()) {
            // 练习批改结果请求
            case 4358:
                PraxisResponse response = (PraxisResponse) message.getData();
                // A non-null response with code 1 counts as success. Anything else, including a
                // null response, shows the error and leaves the list unchanged. A successful
                // response with no question bank changes nothing.
                if (response != null && response.getCode() == 1) {
                    QuestionBank questionBank = response.getQuestionBank();
                    if (null != questionBank) {
                        String title = questionBank.getTitle();
                        // An empty title hides the header row; a non-empty one shows it with the
                        // title text.
                        if (StringUtils.isEmpty(title)) {
                            headerItemView.setVisibility(View.GONE);
                        } else {
                            headerItemView.setVisibility(View.VISIBLE);
                            titleView.setText(StringUtils.nullToEmpty(title));
                        }

                        PraxisAnswerAdapter adapter = getAdapter();
                        adapter.setItems(questionBank.getQuestionItems());
                        adapter.setAnswerInfo(questionBank.getAnswerInfo());
                        // The items and answer info are replaced first, and the list then redraws
                        // once.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), message, 0);
                    return;
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity a = getActivity();
        // The result handler is set up before the request is sent, so the reply can be delivered
        // to onMessageReceived.
        ensureResultHandler();
        PraxisManager request = new PraxisManager(a);
        // The query is keyed by the current user id, the message id and the contact id from the
        // arguments.
        request.queryAnswerResult(UserInfo.getInstance().getUserId(), msgId, contactId,
                new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        contactId = args.getString("contact_id");
        subTitle = args.getString("sub_title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置标题
        UiHelper.setTitle(this, getString(R.string.praxis_answer_result_title));
        UiHelper.setSubTitle(this, subTitle);
        UiHelper.setBackButton(view, this);
        listView = (ListView) view.findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against listView without attaching, so the header gets list layout params.
        View headerView = inflater.inflate(R.layout.praxis_rank_title, listView, false);
        headerItemView = headerView.findViewById(R.id.item);
        headerItemView.setVisibility(View.GONE);
        titleView = (TextView) headerView.findViewById(R.id.title);
        // The header is not selectable. It is added before setAdapter, which older Android
        // releases require for header views.
        listView.addHeaderView(headerView, listView, false);
        listView.setAdapter(getAdapter());
    }

}
