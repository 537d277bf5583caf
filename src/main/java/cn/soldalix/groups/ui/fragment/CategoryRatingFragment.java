/*
 * Loads the rating items for one category and school, shows each in a row with an editable bar,
 * and sends only the rows the user changed. The fragment and its adapter share the changed list:
 * the adapter adds items to it from the bar listener, Confirm submits a copy, and each newly
 * loaded list clears it. The order of callbacks matters: onCreate reads the arguments,
 * onViewCreated builds the adapter, and onActivityCreated starts the first load. A successful
 * submit starts another load, which brings back the scores as stored.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.RatingLogic;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * Rates the classes of the school "group_number" in one rating category ("category_id"): each
 * class has a bar (five stars for the "star" rating type, four ranks otherwise); the scores
 * changed are submitted together and the list is then read again.
 */
public final class CategoryRatingFragment extends BaseFragment implements View.OnClickListener {

    private String categoryId;
    private String categoryName;
    private String groupNumber;
    private String ratingType;
    private RatingAdapter adapter;
    /**
     * Holds the RatingItem objects bound to rows whose bar the user moved since the last load,
     * each at most once. The scores themselves are written onto these objects.
     */
    private final ArrayList<RatingItem> changed = new ArrayList<RatingItem>();

    public static CategoryRatingFragment newInstance(Bundle args) {
        CategoryRatingFragment f = new CategoryRatingFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Later passed to Long.valueOf in loadRatings, so it must hold a number; null or other
        // text makes that call throw NumberFormatException.
        categoryId = args.getString("category_id");
        categoryName = args.getString("category_name");
        groupNumber = args.getString("group_number");
        // Read by every row when it is built: "star" gives a bar of five, and any other value,
        // null included, gives four.
        ratingType = args.getString("ratingType");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(categoryName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view, R.string.common_confirm, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        // Built before onActivityCreated starts the first load, so the adapter is in place when
        // that answer arrives.
        adapter = new RatingAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRatings();
    }

    private void loadRatings() {
        ensureResultHandler();
        new RatingLogic(getActivity()).requestRatingTypes(Long.valueOf(categoryId), groupNumber,
                new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Once the fragment is detached, getActivity() returns null, so late answers are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getHeader().getRequestType()) {
            // Answer to the list request. When the body is missing or its code is not 1, the error
            // is shown and the current rows and pending edits stay as they are.
            case 4866: {
                RatingResp r = (RatingResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Pending edits belong to the rows being replaced. After a successful submit, this
                // is the step that empties the list.
                changed.clear();
                adapter.setItems(r.getRatings());
                adapter.notifyDataSetChanged();
                break;
            }
            // Answer to the submit. The progress shown in onClick is closed in every case. On
            // failure, changed is kept so that Confirm can send it again.
            case 4867: {
                dismissProgress();
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                loadRatings();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn && !changed.isEmpty()) {
            showProgress(getString(R.string.submitting_data), false);
            ensureResultHandler();
            // The list is copied but the items in it are not, so clearing changed on the next load
            // leaves the submitted list intact.
            new RatingLogic(getActivity()).submitClassRatings(new ArrayList<RatingItem>(changed),
                    new ResponseCallback(this));
        }
    }

    /**
     * One listener serves every bar, and each bar finds its item through its tag.
     */
    private final class RatingAdapter extends BaseListAdapter implements RatingBar.OnRatingBarChangeListener {

        RatingAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder newHolder() {
            return new Holder();
        }

        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
            View v = getInflater().inflate(R.layout.item_rating_bar, parent, false);
            Holder h = (Holder) holder;
            h.name = (TextView) v.findViewById(R.id.key);
            h.bar = (RatingBar) v.findViewById(R.id.rating_bar);
            // A step of 1 keeps scores whole. With star count and max equal, each star is one
            // point: for "star" the range is 0 to 5, otherwise 0 to 4, so a tap on the third star
            // gives 3.0.
            h.bar.setIsIndicator(false);
            h.bar.setStepSize(1);
            h.bar.setNumStars("star".equals(ratingType) ? 5 : 4);
            h.bar.setMax("star".equals(ratingType) ? 5 : 4);
            h.bar.setOnRatingBarChangeListener(this);
            // These views belong to the shared row layout and are not used here.
            v.findViewById(R.id.result).setVisibility(View.GONE);
            v.findViewById(R.id.arrow).setVisibility(View.GONE);
            return v;
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            Holder h = (Holder) holder;
            RatingItem rating = (RatingItem) item;
            h.name.setText(StringUtils.nullToEmpty(rating.getName()));
            // The tag is cleared first so that setting the stored score is not taken as a change.
            h.bar.setTag(null);
            h.bar.setRating(rating.getScore());
            h.bar.setTag(rating);
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            RatingItem item = (RatingItem) ratingBar.getTag();
            // Both tests are needed: the tag is null while bindView sets the stored score, and
            // fromUser is false for any change made in code.
            if (item != null && fromUser) {
                // The score is written onto the bound item. A row scrolled away and back therefore
                // shows the edited score, and the submit sends it.
                item.setScore(rating);
                // Moving the same bar twice keeps one entry, which carries the latest score.
                if (!changed.contains(item)) {
                    changed.add(item);
                }
            }
        }

        private final class Holder implements ListItemHolder {
            TextView name;
            RatingBar bar;
        }
    }
}
