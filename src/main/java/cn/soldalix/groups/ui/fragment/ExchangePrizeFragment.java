/*
 * Shows the prizes a contact can exchange points for in a group, lets the user pick one, and
 * submits the exchange. onCreate reads the ids from the arguments and onViewCreated binds the
 * views. onActivityCreated first paints any cached prize list and then requests a fresh one.
 * onMessageReceived routes the replies: id 4610 repaints through showConvertInfo, and id 4611
 * reports the exchange, opens ExchangeRecord and fetches the list again. A grid tap in onItemClick
 * records the chosen prize, which the confirm button in onClick submits, and the nested
 * PrizeAdapter draws each prize with its logo, name, highlighted cost and a check mark on the
 * selected one.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupRequestTask;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ExchangeResult;
import cn.soldalix.groups.logic.transport.data.PrizeResp;
import cn.soldalix.groups.ui.ExchangeRecord;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 兑奖
 *
 */
public final class ExchangePrizeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "contact_id" argument; passed to every request and to the ExchangeRecord
     * intent.
     */
    private String contactId;
    private String subTitle;
    /**
     * Used only when building the ExchangeRecord intent.
     */
    private String groupId;
    /**
     * Used both in the cache key and in every request, so the cached list and the fresh list
     * describe the same group.
     */
    private String groupNumber;
    /**
     * keyView and valueView show the total and residue score texts inside detailView.
     */
    private TextView keyView;
    private TextView valueView;
    /**
     * Shows the point cost of the prize most recently tapped.
     */
    private TextView prizeCountView;
    private MemberGridExtGridView gridView;
    /**
     * Created on the first showConvertInfo call and reused for every later list.
     */
    private PrizeAdapter prizeAdapter;
    /**
     * String form of the chosen prize's id, handed to the adapter so it can place the check mark.
     */
    private String selectedPrizeId;
    private Button confirmButton;
    /**
     * Stays null until a grid tap; the confirm button refuses to submit while it is null.
     */
    private PrizeResp.Prize selectedPrize;
    /**
     * Hidden until a fresh server reply carries score text; tapping it opens the exchange records.
     */
    private View detailView;

    public static ExchangePrizeFragment newInstance(Bundle bundle) {
        ExchangePrizeFragment fragment = new ExchangePrizeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_convert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);

        UiHelper.setTitle(this, getString(R.string.evaluate_convert));

        // subTitle is already set at this point, because onCreate runs before onViewCreated.
        UiHelper.setSubTitle(this, subTitle);

        detailView = view.findViewById(R.id.item);
        keyView = (TextView) view.findViewById(R.id.key);
        valueView = (TextView) view.findViewById(R.id.value);
        // The row starts hidden, and showConvertInfo decides when it appears.
        detailView.setVisibility(View.GONE);
        detailView.setOnClickListener(this);

        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        prizeCountView = (TextView) view.findViewById(R.id.prize_count);

        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key is built from the same user id and group number as the request below, so a list
        // stored on an earlier visit can be shown at once.
        String convertId = GroupRequestTask.getPrizeListCacheKey(UserInfo.getInstance().getUserId(), groupNumber);
        PrizeResp resp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), convertId, PrizeResp.class);
        // Only a cached reply with code 1 is painted, and it is passed with cache=true so the
        // score row stays hidden until fresh data arrives.
        if (resp != null && resp.getCode() == 1) {
            showConvertInfo(resp, true);
        }

        ensureResultHandler();
        // The fresh list is fetched whether or not the cache hit, and the reply comes back as id
        // 4610.
        new GroupRequestTask(getActivity()).requestPrizeList(UserInfo.getInstance().getUserId(), groupNumber, contactId, new ResponseCallback(this));
    }

    /**
     * For cached data the score row is always hidden. For fresh data it appears when at least one
     * of the two texts is non-empty, and a missing side is shown as an empty string: total "100"
     * with residue null shows the row with "100" and "". The first call creates and attaches the
     * adapter; later calls swap in the new list and refresh the grid.
     */
    private synchronized void showConvertInfo(PrizeResp resp, boolean cache) {
        if (cache) {
            detailView.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(resp.getTotalScoreText()) && StringUtils.isEmpty(resp.getResidueScoreText())) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);

                keyView.setText(StringUtils.nullToEmpty(resp.getTotalScoreText()));
                valueView.setText(StringUtils.nullToEmpty(resp.getResidueScoreText()));
            }
        }
        // The list may be null; the adapter counts a null list as zero items.
        List<PrizeResp.Prize> list = resp.getPrizes();
        if (prizeAdapter == null) {
            prizeAdapter = new PrizeAdapter(getActivity());
            prizeAdapter.setItems(list);
            gridView.setGridAdapter(prizeAdapter);
        } else {
            prizeAdapter.setItems(list);
            gridView.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.confirm) {
            // Nothing is sent until a prize has been tapped; a toast asks the user to choose one.
            if (selectedPrize == null) {
                showToast(getString(R.string.please_select_exchange_prize_toast));
            } else {
                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                // The progress dialog opened here is closed when the 4611 reply arrives.
                new GroupRequestTask(getActivity()).requestConvert(selectedPrize.getId(), groupNumber, contactId, new ResponseCallback(this));
            }
        }else if(id == R.id.item){
                // Tapping the score row opens the exchange record screen for the same contact and
                // group.
                startActivity(ExchangeRecord.createIntent(getActivity(), contactId, groupId, groupNumber));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 4610:
                PrizeResp prizeResp = (PrizeResp) response.getData();
                if (prizeResp != null && prizeResp.getCode() == 1) {
                    showConvertInfo(prizeResp, false);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 4611:
                // Dismissed before the result is checked, so the dialog closes on both success and
                // failure.
                dismissProgress();
                ExchangeResult exchangeResult = (ExchangeResult) response.getData();
                if (exchangeResult != null && exchangeResult.getCode() == 1) {
                    showToastResource(R.string.evaluate_convert_success);
                    // After a successful exchange the records screen opens and the prize list is
                    // fetched again. selectedPrize and the adapter's selected id are left
                    // unchanged.
                    startActivity(ExchangeRecord.createIntent(getActivity(), contactId, groupId, groupNumber));
                    ensureResultHandler();
                    new GroupRequestTask(getActivity()).requestPrizeList(UserInfo.getInstance().getUserId(), groupNumber, contactId, new ResponseCallback(this));
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();

        // getArguments must be non-null here; a missing key leaves the matching field null.
        this.contactId = data.getString("contact_id");
        this.subTitle = data.getString("sub_title");
        this.groupId = data.getString("group_id");
        this.groupNumber = data.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrizeResp.Prize prize = (PrizeResp.Prize) parent.getItemAtPosition(position);
        // Prizes without an id are ignored, so the selection never points at one.
        if (prize != null && prize.getId() != null) {
            // Stored in the same String.valueOf form that PrizeAdapter compares against when
            // drawing the check mark.
            selectedPrizeId = String.valueOf(prize.getId());
            if (prizeAdapter != null) {
                prizeAdapter.setSelectedId(selectedPrizeId);
                gridView.refresh();
            }
            selectedPrize = prize;
            // The cost line is formatted from the selected prize's integral value.
            prizeCountView.setText(getString(R.string.evaluate_exchange_prize_count_fmt, selectedPrize.getIntegral()));
        }
    }

    /**
     * Holds the prize list by reference, plus the id of the selected prize. Callers must refresh
     * the grid after changing either one.
     */
    public static final class PrizeAdapter extends MemberGridAdapterBase {

        private LayoutInflater inflater;
        private List<PrizeResp.Prize> items;
        private String selectedId;

        private Context context;

        public PrizeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        private PrizeResp.Prize getPrize(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getPrize(position);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, int position) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up only when there is no recycled
            // view; a recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.prize_list_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ScaleFixedImageView) convertView.findViewById(R.id.icon);
                holder.icon.setScale(0.5625f);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PrizeResp.Prize prize = getPrize(position);

            // The prize's logo value is turned into a file URL before the image is loaded.
            ImageLoader.displayImage(holder.icon, UrlBuilder.getFileUrl(prize.getLogo()));
            holder.nameView.setText(StringUtils.nullToEmpty(prize.getName()));
            int value = prize.getIntegral();
            String temp = context.getString(R.string.evaluate_prize_count, value);
            SpannableStringBuilder b = new SpannableStringBuilder(temp);
            // highlight everything except the last character
            b.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.link_text)), 0, temp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueView.setText(b);

            // The check mark shows only when selectedId matches this prize's id as a string. With
            // selectedId "7", the prize with id 7 shows the mark and every other row hides it; a
            // null selection hides all marks.
            if (selectedId == null || !StringUtils.isEqual(selectedId, String.valueOf(prize.getId()))) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private final class ViewHolder {
            ScaleFixedImageView icon;
            TextView nameView;
            TextView valueView;
            ImageView checkBox;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }

        public void setItems(List<PrizeResp.Prize> items) {
            this.items = items;
        }
    }
}
