/*
 * Shows a grid of greeting cards fetched for a category and hands the chosen card on to a
 * confirmation screen. Arguments read in onCreate supply the category and recipient details.
 * onViewCreated binds the grid and empty view, then onActivityCreated sends the category request,
 * whose reply arrives in onMessageReceived and fills a new adapter. Tapping a card opens the
 * confirmation activity with request code 1. A successful result from that activity is passed
 * straight back as this fragment's own result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.ConfirmSelectGreetingCard;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

public final class SelectGreetingCardFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridView;
    private View emptyView;
    /**
     * Recipient and message details from the arguments, forwarded unchanged to the confirmation
     * screen; contactName also feeds the subtitle.
     */
    private String msgId;
    private String contactId;
    private String contactName;
    /**
     * Sent as the category filter in the request made from onActivityCreated; stays null if the
     * argument is absent.
     */
    private String categoryType;
    private String groupNumber;

    /**
     * Created afresh on each successful reply, so a repeated reply replaces the grid's contents
     * rather than adding to them.
     */
    private GreetingCardAdapter adapter;

    public static SelectGreetingCardFragment newInstance(Bundle args) {
        SelectGreetingCardFragment f = new SelectGreetingCardFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_greeting_card, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // A reply can arrive after the fragment is detached; this guard stops the view fields and
        // getActivity() from being used with no activity attached.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequest().getRequestId()) {
            case 1280:
                ResourceListResponse data = (ResourceListResponse) response.getData();
                // A missing reply or one whose code is not 1 returns without showing the empty
                // view, so the grid simply stays blank.
                if (data == null || data.getCode() != 1) {
                    return;
                }
                List<ResourceListResponse.MemberItem> categories = data.getList();
                // A null or empty list shows the empty view with the tip text set in
                // onViewCreated, and no adapter is set.
                if (categories == null || categories.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter = new GreetingCardAdapter(getActivity());
                    adapter.setData(categories);
                    gridView.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is made here, after onViewCreated, so gridView and emptyView are already
        // bound when onMessageReceived handles the reply.
        ensureResultHandler();
        new CategoryTransport(getActivity()).requestCategories(UserInfo.getInstance().getUserId(), 0L, categoryType, false, new ResponseCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Only RESULT_OK for request code 1, the confirmation screen, finishes this
                // fragment. Any other request code has no break, so it falls through to default
                // and reaches the superclass, as do all other result codes.
                switch (requestCode) {

                    case 1:
                        finishWithResult(data);
                        return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            contactId = args.getString("contact_id");
            contactName = args.getString("contact_name");
            categoryType = args.getString("category_type");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without an id are ignored, so a card must carry an id before it can be confirmed.
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item != null && item.getId() != null) {
            Intent intent = ConfirmSelectGreetingCard.newIntent(getActivity(), msgId, contactId, contactName, groupNumber, item);
            // Request code 1 is matched in onActivityResult to pass the confirmed card back.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.select_greeting_card_title);
        // nullToEmpty keeps the formatted subtitle from showing a literal "null" when no contact
        // name was passed.
        UiHelper.setSubtitle(this, getString(R.string.select_greeting_card_to_who, StringUtils.nullToEmpty(contactName)));
        UiHelper.setBackButton(view, this);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        emptyView = view.findViewById(R.id.empty_view);
        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        text.setText(R.string.select_greeting_card_empty_tip);
    }

    /**
     * Holds the reply's list by reference and builds grid cells from it. getCount returns 0 until
     * setData is called, so the grid requests no entries from a null list.
     */
    private final class GreetingCardAdapter extends BaseListAdapter {

        private Context context;
        private List<ResourceListResponse.MemberItem> items;
        private LayoutInflater inflater;

        public GreetingCardAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List<ResourceListResponse.MemberItem> data) {
            this.items = data;
        }

        private ResourceListResponse.MemberItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0; onItemClick reads the item itself and ignores this id.
            return 0;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            GreetingCardViewHolder holder;
            // New cells are inflated once, with a square image (ratio 1) and a holder stored in
            // their tag. Recycled cells reuse that holder, so each branch below overwrites both
            // image and text to clear the previous card.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.greeting_card_item, parent, false);
                holder = new GreetingCardViewHolder();
                convertView.setTag(holder);

                holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                holder.image.setRatio(1f);
                holder.text = (TextView) convertView.findViewById(R.id.text);
            } else {
                holder = (GreetingCardViewHolder) convertView.getTag();
            }

            ResourceListResponse.MemberItem item = getEntry(position);
            if (item != null) {
                String url = item.getImageUrl();
                // Non-empty image paths are resolved through UrlBuilder; an empty or null path is
                // passed to the image view unchanged.
                if (!StringUtils.isEmpty(url)) {
                    url = UrlBuilder.getUrl(url);
                }
                holder.image.setImageUrl(url);
                String amount = item.getAmount();
                // An amount such as "5" shows the formatted amount string; with no amount the cell
                // shows the free label instead.
                if (!StringUtils.isEmpty(amount)) {
                    holder.text.setText(getString(R.string.select_greeting_card_amount, amount));
                } else {
                    holder.text.setText(R.string.select_greeting_card_free);
                }
            } else {
                ImageLoader.loadImage(holder.image, null);
                holder.text.setText("");
            }
            return convertView;
        }

        public final class GreetingCardViewHolder {
            public AdapterOptimizedImageView image;
            public TextView text;
        }
    }
}
