package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.ReadStatusService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.model.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ReadStatusResponse;
import cn.soldalix.groups.logic.transport.data.ReadStatusResponse.ReadStatusItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.HomeworkUnCommit;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid.GridItemClickListener;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.util.AvatarLoader;
import cn.soldalix.groups.utils.DataHelper;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读、未读成员Grid
 *
 */
public class MemberGridFragment extends BaseFragment implements View.OnClickListener, GridItemClickListener {
    private String msgId;
    private String groupNumber;
    private MembersGridView membersGrid;
    private MemberGridAdapter memberAdapter;
    private String type; // 消息类型
    private String planId;
    private TextView titleView;
    private boolean isRecite;
    private String subTitle;


    /**
     * 通过Bundle创建成员Grid视图
     *
     * @param bundle 传入的参数
     */
    public static MemberGridFragment newInstance(Bundle bundle) {
        MemberGridFragment f = new MemberGridFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * subTitle takes precedence over type. This order must stay the same as in
     * resolveTitleFormatRes.
     */
    private String resolveTitle() {
        if(!StringUtils.isEmpty(subTitle)) {
            return subTitle;
        } else if ("1020".equals(type)) {
            return getString(R.string.enroll_person_title);
        } else if ("1007".equals(type) || "1042".equals(type)) {
            return getString(R.string.question_person_title);
        } else if ("1040".equals(type)) {
            return getString(R.string.join_member_title);
        } else if ("1059".equals(type) || isRecite) {
            return getString(R.string.read_submit_title);
        } else {
            return getString(R.string.read_member_title);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    public boolean onMemberItemClick(MemberGrid parent, int groupId, int position, View v, Object data) {
        if (!(data instanceof ReadStatusItem)) {
            return false;
        }
        ReadStatusItem item = (ReadStatusItem) data;
        // Opens the member's profile only when the group id is known and the item has a user id.
        // The click is never reported as consumed.
        if(planId != null && item.getUserId() != null) {
            startActivity(PersonInfo.newIntent(getActivity(), String.valueOf(item.getUserId()), groupNumber, item.getName(), false));
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessageReceived(TransportResponse response) {
        // super runs first, before the isAdded check.
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        ResponseHeader header = response.getHeader();
        switch (header.getRequestCode()) {
            case 1040:
            case 1042:
            case 1044: {
                ReadStatusResponse readStatus = (ReadStatusResponse) response.getData();
                if (readStatus != null && readStatus.getCode() == 1) {
                    ArrayList<ReadStatusItem> items = null;
                    // Type "1007" reads answer status; every other type reads read status.
                    if ("1007".equals(type)) {
                       items = readStatus.getAnswerStatusList();
                    } else {
                        items = readStatus.getReadStatusList();
                    }
                    // An empty reply does not replace members already shown from the cache.
                    if(items != null && !items.isEmpty()) {
                        updateMembers(items);
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing until onViewCreated has created the adapter. Otherwise the grid is refreshed
     * and the title shows done/total.
     */
    private void updateMembers(ArrayList<ReadStatusItem> items) {
        if(memberAdapter != null) {
            memberAdapter.setItems(items);
            membersGrid.refresh();

            // 用来计数
            int sub = 0;
            int count = 0;
            String status = null;
            // sub counts items whose status is "1", "4" or "5". For example, statuses "1", "0",
            // "4" give sub = 2 and count = 3. A null or empty list shows the plain title instead.
            if (items != null && !items.isEmpty()) {
                count = items.size();
                boolean question = "1007".equals(type);
                for (ReadStatusItem item : items) {
                    if (!question) {
                        status = item.getReadStatus();
                    } else {
                        status = item.getAnswerStatus();
                    }

                    if (String.valueOf(1).equals(status) || String.valueOf(4).equals(status) || String.valueOf(5).equals(status)) {
                        sub++;
                    }

                }

                // The subTitle format takes three arguments (subTitle, sub, count); all the others
                // take two.
                if (!StringUtils.isEmpty(subTitle)) {
                    titleView.setText(getString(resolveTitleFormatRes(), subTitle, sub, count));
                } else {
                    titleView.setText(getString(resolveTitleFormatRes(), sub, count));
                }
            } else {
                titleView.setText(resolveTitle());
            }
        }
    }

    /**
     * 动态设置 标题信息栏 未提交/未读/未报名 格式化title
     * @return 格式化title的字符串资源id
     */
    private int resolveTitleFormatRes() {
        // The checks are in the same order as in resolveTitle, so each count format matches its
        // plain title.
        if(!StringUtils.isEmpty(subTitle)) {
            return R.string.read_member_sub_title_fmt;
        } else if ("1020".equals(type)) {
            return R.string.enroll_person_count_title_fmt;
        } else if ("1007".equals(type) || "1042".equals(type)) {
            return R.string.question_person_count_title_fmt;
        } else if ("1040".equals(type)) {
            return R.string.join_member_title_fmt;
        } else if("1059".equals(type) || isRecite) {
            return R.string.read_submit_title_fmt;
        } else {
            return R.string.read_member_title_fmt;
        }
    }

        @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // For type "1002", the remind button appears only if the current user has a non-empty
        // answer record of their own.
        if ("1002".equals(type) && view != null) {
            AnswerRecord reocrd = AnswerRecord.query(getActivity(), MessageService.getGroupId(groupNumber), msgId,
                    UserInfo.getInstance().getUserId());
            if (reocrd != null && !StringUtils.isEmpty(reocrd.getContent())
                    && StringUtils.isEqual(reocrd.getUserId(), UserInfo.getInstance().getUserId())) {
                UIAction.setRightTextButton(view, R.string.remind_un_commit, this);
            }
        }

        // Cached statuses are shown at once; the network load below then refreshes them. An empty
        // cached list shows the plain title.
        ReadStatusResponse readStatus = DataHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(),
                ReadStatusService.cacheKey(msgId, UserInfo.getInstance().getUserId(), groupNumber), ReadStatusResponse.class);
        if (readStatus != null && readStatus.getCode() == 1) {
            ArrayList<ReadStatusItem> items = null;
            if ("1007".equals(type)) {
                items = readStatus.getAnswerStatusList();
            } else {
                items = readStatus.getReadStatusList();
            }
            updateMembers(items);
        }
        showProgress();
        ensureResultHandler();
        ReadStatusService service = new ReadStatusService(getActivity().getApplicationContext());
        // Type "1020" loads enroll status and "1007" loads answer status; all other types load
        // read status.
        if ("1020".equals(type)) {
            service.loadEnrollStatus(msgId, UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(MemberGridFragment.this));
        } else if ("1007".equals(type)) {
            service.loadAnswerStatus(msgId, UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(MemberGridFragment.this));
        } else {
            service.loadReadStatus(msgId, UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(MemberGridFragment.this));
        }

        // The group id obtained here is the planId that enables profile clicks. It stays null if
        // the group is not found.
        GroupInfo groupInfo = GroupInfo.query(getActivity(), GroupContract.groupNumberKey, groupNumber, UserInfo.getInstance().getUserId());
        if (groupInfo != null) {
            planId = groupInfo.getId();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            startActivity(HomeworkUnCommit.newIntent(getActivity(), msgId, groupNumber));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        type = bundle.getString("type");
        subTitle = bundle.getString("sub_title");

        // msgId and groupNumber are both needed for the cache key and the requests. Without
        // either, the host activity is finished.
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            getActivity().finish();
        }

        isRecite = bundle.getBoolean("IS_RECITE", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackButton(view, this);
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);
        UIAction.setTitle(this, resolveTitle());
        // memberAdapter is set here, so updateMembers has no effect before this point.
        membersGrid.setAdapter(memberAdapter = new MemberGridAdapter(getActivity()));
        membersGrid.setOnItemClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title_text);
    }

    /**
     * Shows a member's avatar and name, plus a flag for done statuses "1", "4" and "5".
     */
    public final class MemberGridAdapter extends MemberGridAdapterBase {
        private List<ReadStatusItem> items;
        private LayoutInflater inflater;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getItemView(View convertView, ViewGroup parent, int position) {
            ViewHolder holder;
            // A new view stores its holder in its tag; a recycled view reads the holder back from
            // it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.read_member_grid_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);

                holder.flagView = (ImageView) convertView.findViewById(R.id.user_flag);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReadStatusItem data = (ReadStatusItem) getItem(position);
            if (data != null) {
                holder.nameView.setText(StringUtils.nullToEmpty(data.getName()));
                AvatarLoader.display(holder.iconView, data.getAvatar());

                if (holder.flagView != null) {
                    String status = null;
                    // Uses the same status field choice as updateMembers, so the flags match the
                    // count in the title.
                    if (!"1007".equals(type)) {
                        status = data.getReadStatus();
                    } else {
                        status = data.getAnswerStatus();
                    }
                    if (String.valueOf(1).equals(status) || String.valueOf(4).equals(status)
                            || String.valueOf(5).equals(status)) {
                        if("url".equals(type)) {
                            holder.flagView.setImageResource(R.drawable.ico_sign_up);
                        } else if("1020".equals(type)) {
                            holder.flagView.setImageResource(R.drawable.ico_sign_up);
                        } else if("1007".equals(type)) {
                            holder.flagView.setImageResource(R.drawable.ico_sign_up);
                        } else if("1040".equals(type)) {
                            // For type "1040", status 4 and status 5 get their own icons; status 1
                            // shows the read icon.
                            if(String.valueOf(4).equals(status)) {
                                holder.flagView.setImageResource(R.drawable.ico_join);
                            } else if(String.valueOf(5).equals(status)) {
                                holder.flagView.setImageResource(R.drawable.ico_nojoin);
                            } else {
                                holder.flagView.setImageResource(R.drawable.ico_readed);
                            }
                        } else {
                            holder.flagView.setImageResource(R.drawable.ico_readed);
                        }

                        holder.flagView.setVisibility(View.VISIBLE);
                    } else {
                        holder.flagView.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.nameView.setText("");
                // The pending avatar load is cancelled so a recycled view does not later show
                // another member's image.
                AvatarLoader.cancelDisplay(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);

                if (holder.flagView != null) {
                    holder.flagView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list is set, which matches the count of 0.
            return items == null ? null : items.get(position);
        }

        /**
         * This does not redraw the grid; the caller must call refresh().
         */
        public void setItems(List<ReadStatusItem> items) {
            this.items = items;
        }

        /**
         * 用于优化 列表的 ViewHolder
         */
        public final class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public ImageView flagView;
        }
    }

}
