/*
 * Displays attendance sign-in and sign-out records for one message as a list, titled with a date
 * from the arguments and subtitled with a contact name. onCreate reads the arguments and tolerates
 * a missing bundle. onViewCreated sets the back button and subtitle and adds a spacer header to
 * the list. onActivityCreated sends the history query and sets the title. A successful reply under
 * request id 6912 builds a fresh adapter and attaches it. The inner adapter renders each record's
 * in and out time and address, with a placeholder when there is no out time.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.SignInHistoryRequest;
import cn.soldalix.groups.logic.transport.data.SignResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Date;
import java.util.List;

/**
 * 考勤记录
 */
public final class SignInHistoryFragment extends BaseFragment implements View.OnClickListener {

    private String msgId;
    private ListView listView;
    private String contactName;
    private SignInHistoryAdapter adapter;
    /**
     * Milliseconds passed to Date for the title; it defaults to 0 when the argument is absent, so
     * the title then shows the formatted Date(0).
     */
    private long time;

    /**
     * 建立一个一个新的 ‘SignInHistoryFragment’ 对象。
     *
     * @param args 参数。
     * @return SignInHistoryFragment 对象
     */
    public static SignInHistoryFragment newInstance(Bundle args) {
        SignInHistoryFragment f = new SignInHistoryFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);

        if (!isAdded()) {
            return;
        }
        // Dispatches on the request id; 6912 is the only id handled.
        switch (message.getRequestInfo().getRequestId()) {
            // 考勤记录请求
            case 6912: {
                SignResp resp = (SignResp) message.getData();
                // Only a non-null response with code 1 fills the list. On failure nothing is shown
                // and the list stays empty apart from its spacer header.
                if (resp != null && resp.getCode() == 1) {
                    List<SignResp.SignRecord> list = resp.getRecords();
                    // Each successful reply builds a new adapter and replaces the previous one. A
                    // null record list gives a count of 0.
                    adapter = new SignInHistoryAdapter(getActivity());
                    adapter.setItems(list);
                    listView.setAdapter(adapter);
                }
            }
            break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();
        ensureResultHandler();
        // The request gets the application context rather than the activity itself.
        SignInHistoryRequest request = new SignInHistoryRequest(a.getApplicationContext());
        request.querySignInHistory(msgId, new ResponseCallback(this));

        // The formatted date, with null turned into an empty string, fills the single placeholder
        // of the title format.
        UiHelper.setTitle(this, getString(R.string.sign_in_history_date_fmt, StringUtils.nullToEmpty(
                DateUtils.formatDate(new Date(time)))));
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
        Bundle arguments = getArguments();
        // Without arguments, msgId and contactName stay null and time stays 0.
        if (arguments != null) {
            msgId = arguments.getString("msg_id");
            contactName = arguments.getString("contact_name");
            time = arguments.getLong("time", 0L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 标题视图
        UiHelper.setBackButton(view, this);

        // 初始化界面
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(contactName));
        listView = (ListView) view.findViewById(R.id.list);
        // An empty view whose minimum height is the page top padding acts as a non-selectable
        // spacer. It is added here, before any adapter is set in onMessageReceived.
        View v = new View(getActivity());
        v.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(v, null, false);
    }

    private final class SignInHistoryAdapter extends BaseListAdapter {

        private Context mContext;
        private List<SignResp.SignRecord> items;
        private LayoutInflater mInflater;

        public SignInHistoryAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null item list counts as empty, so a list with no adapter data renders no rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        private SignResp.SignRecord getItemAt(int position) {
            // Positions come from the list view and stay within getCount, so no bounds check is
            // made here.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its four text views are cached in a ViewHolder stored
            // as the tag. Recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sign_in_history_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.inTime = (TextView)convertView.findViewById(R.id.in_time);
                holder.inAddr = (TextView)convertView.findViewById(R.id.in_addr);
                holder.outTime = (TextView)convertView.findViewById(R.id.out_time);
                holder.outAddr = (TextView)convertView.findViewById(R.id.out_addr);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SignResp.SignRecord mit = getItemAt(position);
            if (mit != null) {
                holder.inTime.setText(StringUtils.nullToEmpty(mit.getInTime()));
                holder.inAddr.setText(StringUtils.nullToEmpty(mit.getInAddr()));
                String outTime = mit.getOutTime();
                // An empty or missing out time shows the sign_not_out_yet text; for example, a
                // record with an in time but no out time shows the placeholder in the out-time
                // field.
                if (!StringUtils.isEmpty(outTime)) {
                    holder.outTime.setText(outTime);
                } else {
                    holder.outTime.setText(R.string.sign_not_out_yet);
                }
                holder.outAddr.setText(StringUtils.nullToEmpty(mit.getOutAddr()));
            }
            return convertView;
        }

        /**
         * No change notification is sent; the caller sets this adapter on the list after filling
         * it, so the first draw already sees the items.
         */
        public void setItems(List<SignResp.SignRecord> list) {
            items = list;
        }

        public final class ViewHolder {
            public TextView inTime;
            public TextView inAddr;
            public TextView outTime;
            public TextView outAddr;
        }
    }
}
