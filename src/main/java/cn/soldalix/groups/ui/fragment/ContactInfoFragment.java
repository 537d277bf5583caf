/*
 * Shows one related contact's details within a group: the header first shows the avatar and name
 * passed in the arguments, then a query replaces them and fills the list with that contact's
 * per-group title/value rows. Arguments are read in onCreate, the header and optional chat footer
 * are added in onViewCreated, and onActivityCreated sends the query and attaches the adapter. The
 * reply is handled in onMessageReceived, which updates the avatar, name and adapter. The chat
 * button later reads that same avatar and name state when it opens a chat with the contact.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.RelatedUsersResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 通过关联人Id和群Id，获取关联人在该群的信息
 */
public final class ContactInfoFragment extends BaseFragment implements View.OnClickListener {
	private String groupId;
	private String groupNumber;
	/**
	 * Identifies the contact shown: sent in the query, compared with the signed-in user to decide
	 * on the chat footer, and used as the chat target.
	 */
	private String contactId;
	/**
	 * Start with the argument values and are overwritten by the first related user in a successful
	 * reply, so the chat intent uses whichever values are current when it is tapped.
	 */
	private String contactAvatar;
	private String contactName;
	private ListView listView;
	private ImageView avatarView;
	private TextView nickNameView;

	private ContactInfoAdapter adapter;

	/**
	 * Created lazily so that onActivityCreated and the reply handler share one instance, whichever
	 * asks first.
	 */
	private ContactInfoAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ContactInfoAdapter(getActivity());
		}
		return adapter;
	}

    /**
     * 构造一个新实例
     *
     * @param arguments 构造参数
     */
    public static ContactInfoFragment newInstance(Bundle arguments) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.pref_list_view, container, false);
	}

    @Override
    protected final void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        // Replies can arrive after the fragment is detached, when getActivity() returns null and
        // the views are no longer shown; such replies are dropped here.
        if (!isAdded()) {
            return;
        }

        switch (message.getRequestInfo().getRequestId()) {
            case 287: {
                RelatedUsersResponse r = (RelatedUsersResponse) message.getData();
                // A missing body or any code other than 1 counts as a failure and is shown as an
                // error; the header keeps the argument values.
                if (r == null || r.getCode() != 1) {
                    ViewUtil.showResponseError(this, getActivity(), message, 0);
                    return;
                }

                List<RelatedUsersResponse.RelatedUser> relatedUserList = r.getUsers();
                if (relatedUserList != null && !relatedUserList.isEmpty()) {
                    // Only the first related user is used; a null or empty list leaves the header
                    // and rows unchanged.
                    RelatedUsersResponse.RelatedUser u = relatedUserList.get(0);
                    if (u != null) {
                        contactAvatar = u.getAvatar();
                        contactName = u.getName();
                        ImageHelper.displayAvatar(avatarView, contactAvatar);
                        nickNameView.setText(StringUtils.emptyIfNull(contactName));
                        List<RelatedUsersResponse.UserGroupRelation> gz = u.getRelations();
                        ContactInfoAdapter adapter = getAdapter();
                        // Replaces the rows with this user's relations; notifyDataSetChanged makes
                        // the ListView redraw them.
                        adapter.setItems(gz);
                        adapter.notifyDataSetChanged();
                    }
                }

                return;
            }

            default:
                break;
        }
    }

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Every request in these fragments is preceded by this call, ahead of building the
        // ResponseCallback around this fragment.
        ensureResultHandler();
        final GroupManager groupManager = new GroupManager(getActivity());
        // The query uses the signed-in user's id, the group number and the contact id; groupId is
        // not sent.
        groupManager.queryUserDetail(UserInfo.getInstance().getUserId(),groupNumber, contactId, new ResponseCallback(this));

        // Runs after onViewCreated has added the header and footer; older Android versions require
        // headers and footers to be added before setAdapter.
        listView.setAdapter(getAdapter());
	}

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn:
				getActivity().onBackPressed();
                break;
            case R.id.chat_item:
                //跳转聊天界面
                Intent i = Chat.newIntentWithExtras(getActivity(), contactId, "1",
                        contactName, contactAvatar, groupNumber,null, false);
                // The intent carries the contact id, name and avatar as they stand now, so a chat
                // opened after the reply uses the server's values; remarks are disabled on it
                // before launch.
                Chat.disableRemark(i);
                startActivity(i);
                break;
            default:
                break;
        }
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle must come from newInstance; a key missing from it leaves the matching field
		// null.
		Bundle arguments = getArguments();
		groupNumber = arguments.getString("group_number");
		groupId = arguments.getString("group_id");
		contactId = arguments.getString("contact_id");
		contactAvatar = arguments.getString("contact_avatar");
		contactName = arguments.getString("contact_name");
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewUtil.setTitle(this, getString(R.string.crm_client_contact_info_title));
		ViewUtil.setBackButton(view, this);

		listView = (ListView) view.findViewById(R.id.list);

		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.school_person_info_header, listView, false);
		avatarView = (ImageView) headerView.findViewById(R.id.avatar);
		nickNameView = (TextView) headerView.findViewById(R.id.nick_name);
		// Shows the argument values at once so the header is not blank while the query runs.
		ImageHelper.displayAvatar(avatarView, contactAvatar);
		nickNameView.setText(StringUtils.emptyIfNull(contactName));
		TextView sectionTitle = (TextView) headerView.findViewById(R.id.section_title);
		sectionTitle.setText(getString(R.string.person_memo_info_relations));
		listView.addHeaderView(headerView, listView, false);

		// The chat footer is added only when the contact is someone other than the signed-in user,
		// so a user is never offered a chat with themself.
		if (!StringUtils.isEqual(UserInfo.getInstance().getUserId(), contactId)) {
			View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.school_person_info_footer, listView, false);
			footerView.findViewById(R.id.chat_item).setOnClickListener(this);
			listView.addFooterView(footerView, listView, false);
		}

	}

    /**
     * Renders each UserGroupRelation as a key/value row; createHolder supplies the ViewHolder that
     * createItemView fills and bindItemView reads.
     */
    private final class ContactInfoAdapter extends BaseListAdapter {

		public ContactInfoAdapter(Context context) {
			super(context);
        }

		@Override
        public final View createItemView(ListItemHolder holder,
                ViewGroup parent) {
            ViewHolder h = (ViewHolder) holder;
			View v = getInflater().inflate(R.layout.pref_item, parent, false);
			h.itemView = v.findViewById(R.id.item);
			h.keyView = (TextView) v.findViewById(R.id.key);
			h.valueView = (TextView) v.findViewById(R.id.value);
			h.valueView.setGravity(Gravity.RIGHT);
			return v;
        }

		@Override
		public final ListItemHolder createHolder() {
            return new ViewHolder();
        }

		@Override
		public final void bindItemView(ListItemHolder holder,
				Object item, int position) {
            ViewHolder h = (ViewHolder) holder;
			RelatedUsersResponse.UserGroupRelation r = (RelatedUsersResponse.UserGroupRelation) item;
            h.keyView.setText(StringUtils.emptyIfNull(r.getTitle()));
			h.valueView.setText(StringUtils.emptyIfNull(r.getValue()));
			// The last row gets the background without a divider; with 3 items, position 2 gets
			// bg_pref_item_divider_none and positions 0 and 1 get bg_pref_item_divider.
			ViewUtil.setBackground(h.itemView, (getCount() - 1) == position ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
        }


        public final class ViewHolder implements ListItemHolder {
            private View itemView;
            private TextView keyView;
            private TextView valueView;
		}
	}

}
