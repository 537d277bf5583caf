/*
 * Lists the greeting-card photos attached to one message, read from the cards content provider, in
 * one of two modes chosen by the "view_type" argument. Mode 0 (the default) shows a grid filled
 * asynchronously through the LoaderManager and GreetingCardLoader. Tapping a card starts
 * ViewGreetingCardList with its id. Mode 1 queries synchronously when the activity is created and
 * pages through full card details in a ViewPager, opening on the card whose id matches
 * "attachment_id". The arguments must be read in onCreate before onViewCreated picks which view is
 * visible and onActivityCreated loads the data.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ContentHolder;
import cn.soldalix.groups.ui.ViewGreetingCardList;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 贺卡列表
 */
public final class GreetingCardListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
                ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument keys read in onCreate. VIEW_TYPE 1 selects the pager of card details; any other
     * value selects the grid.
     */
    private static final String VIEW_TYPE = "view_type";
    private static final String MSG_ID = "msg_id";
    private static final String ATTACHMENT_ID = "attachment_id";
    private static final String CONTACT_NAME = "contact_name";

    private ViewPager pager;
    private GridView gridView;

    private String messageId;
    private String contactName;
    private String attachmentId;
    /**
     * Stays 0 (grid) when no arguments are supplied, because onCreate only assigns it from a
     * non-null bundle.
     */
    private int viewType;

    private GreetingCardGridAdapter gridAdapter;
    /**
     * Filled only in pager mode. In grid mode it stays null and the loaded list lives in
     * gridAdapter instead.
     */
    private ArrayList<GreetingCardLoader.GreetingCardItem> cards;

    public static GreetingCardListFragment newInstance(Bundle data) {
        GreetingCardListFragment f = new GreetingCardListFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_greeting_card_list, container, false);
    }

    @Override
    protected boolean usesPanelLayout() {
        // Only grid mode uses the panel layout. The answer depends on viewType, which is set in
        // onCreate.
        return viewType == 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pager mode calls queryCards directly on the main thread instead of going through the
        // loader, so the list is ready before the adapter and the current page are set.
        if (viewType == 1) {
            GreetingCardLoader loader = new GreetingCardLoader(getActivity(), messageId, UserInfo.getInstance().getUserId());
            cards = loader.queryCards();
            // Stays -1 when attachmentId is empty or no card has that id. The pager then stays on
            // page 0 and the title shows position 1. For example, a match at index 2 selects page
            // 2 and the title shows 3.
            int position = -1;
            if (!StringUtils.isEmpty(attachmentId) && cards != null && !cards.isEmpty()) {
                int i = 0;
                for (GreetingCardLoader.GreetingCardItem item : cards) {
                    if (attachmentId.equals(item.getCardId())) {
                        position = i;
                        break;
                    }
                    i ++;
                }
            }
            GreetingCardPagerAdapter adapter = new GreetingCardPagerAdapter(getActivity());
            adapter.setCards(cards);
            pager.setAdapter(adapter);
            if (position >= 0) {
                pager.setCurrentItem(position);
            }
            // queryCards never returns null, so cards.size() is safe here. With no rows the title
            // gets position 1 and count 0.
            UiHelper.setTitle(this, getString(R.string.view_greeting_card_list_title_2, StringUtils.nullToEmpty(contactName),
                    position >= 0 ? position + 1 : 1, cards.size()));
        } else {
            // Grid mode uses loader id 0. The result arrives in onLoadFinished, and on later
            // starts the loader can deliver a cached list without querying again.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            messageId = data.getString(MSG_ID);
            contactName = data.getString(CONTACT_NAME);
            attachmentId = data.getString(ATTACHMENT_ID);
            viewType = data.getInt(VIEW_TYPE, 0);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader captures the message and user ids at creation. A loader reused by initLoader
        // keeps the ids it was first built with.
        return new GreetingCardLoader(getActivity(), messageId, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // In pager mode the adapter holds this same list, so clearing it also drops the pager's
        // data.
        if (cards != null) {
            cards.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Comes from GreetingCardGridAdapter.getItem, so the item is the card at that position.
        // Only its id is passed on, together with this fragment's message and contact.
        GreetingCardLoader.GreetingCardItem item = (GreetingCardLoader.GreetingCardItem) parent.getItemAtPosition(position);
        startActivity(ViewGreetingCardList.createIntent(getActivity(), messageId, contactName, item.getCardId()));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The adapter keeps this exact list instance rather than a copy.
        ArrayList<GreetingCardLoader.GreetingCardItem> list = (ArrayList<GreetingCardLoader.GreetingCardItem>) data;
        // The first delivery creates and attaches the adapter. Later deliveries, such as a requery
        // after a content change, swap in the new list and notify.
        if (gridAdapter == null) {
            gridAdapter = new GreetingCardGridAdapter(getActivity());
            gridAdapter.setItems(list);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.setItems(list);
            gridAdapter.notifyDataSetChanged();
            // The adapter field survives view recreation while the GridView is new. In that case
            // the new grid must be given the existing adapter again.
            if (gridView.getAdapter() != gridAdapter) {
                gridView.setAdapter(gridAdapter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only pager mode with cards updates the title. The position is 0-based, so page 0 shows 1
        // out of cards.size().
        if (pager != null && pager.getVisibility() == View.VISIBLE && cards != null && !cards.isEmpty()) {
            UiHelper.setTitle(this, getString(R.string.view_greeting_card_list_title_2, StringUtils.nullToEmpty(contactName), position + 1, cards.size()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the initial title for both modes. Pager mode overwrites it in onActivityCreated
        // with the position and count.
        UiHelper.setTitle(this, getString(R.string.view_greeting_card_list_title, StringUtils.nullToEmpty(contactName)));
        UiHelper.setBackButton(view, this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        gridView = (GridView) view.findViewById(R.id.grid);
        // Only the visible view gets a listener. Page changes are watched in pager mode, and item
        // clicks in grid mode.
        if (viewType == 1) {
            pager.setVisibility(View.VISIBLE);
            pager.addOnPageChangeListener(this);
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            gridView.setOnItemClickListener(this);
        }
    }

    /**
     * Caches the last list it produced and redelivers it when restarted. It queries again only
     * when content changed or nothing is cached yet. Cancelled and reset results are cleared.
     */
    private static final class GreetingCardLoader extends AsyncDataLoader {

        private String userId;
        private String messageId;
        /**
         * Records a rolled-back content change so the next takeContentChanged still reports it,
         * even though the superclass flag has already been consumed.
         */
        private boolean contentChangedFlag;
        private ArrayList<GreetingCardItem> cachedCards;

        public GreetingCardLoader(Context context, String messageId, String userId) {
            super(context);
            this.messageId = messageId;
            this.userId = userId;
        }

        /**
         * After a reset the result is discarded and emptied. Otherwise it becomes the cache but is
         * passed to the listener only while started. A stopped loader therefore keeps it for
         * onStartLoading to deliver.
         */
        private void deliverCards(ArrayList<GreetingCardItem> result) {
            if (isReset()) {
                if (result != null) {
                    result.clear();
                }
                return;
            }
            cachedCards = result;
            if (isStarted()) {
                super.deliverResult(result);
            }
        }

        /**
         * Runs on the caller's thread: the background thread via loadInBackground, or the main
         * thread in pager mode. It selects "photo" cards of this message and user that have a
         * non-empty rUri and desc, newest first by cTime.
         */
        public ArrayList<GreetingCardItem> queryCards() {
            ArrayList<GreetingCardItem> list = null;
            Cursor cursor = null;
            try {
                cursor = getContext().getContentResolver().query(
                        DbTables.CardsProvider.CONTENT_URI, new String[]{"aId", "rUri", "desc", "cTime"},
                        "msgId=? AND type=? AND userId=? AND rUri IS NOT NULL AND rUri!='' AND desc IS NOT NULL AND desc!=''",
                        new String[]{messageId, "photo", userId}, "cTime DESC");

                // A null or empty cursor leaves list null. It is replaced by an empty list below,
                // so callers never receive null.
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<GreetingCardItem>();
                    while (cursor.moveToNext()) {
                        // The desc column is parsed into a name and text. If parsing yields null,
                        // cardName and blessing stay null and the views show empty strings.
                        ContentHolder.NamedContent content = ContentHolder.NamedContent.parse(cursor.getString(2));
                        GreetingCardItem item = new GreetingCardItem();
                        // Column indexes follow the projection order: 0 aId, 1 rUri, 2 desc, 3
                        // cTime.
                        item.setCardId(cursor.getString(0));
                        item.setImageUrl(cursor.getString(1));
                        item.setTime(cursor.getLong(3));
                        if (content != null) {
                            item.setCardName(content.getName());
                            item.setBlessing(content.getContent());
                        }
                        list.add(item);
                    }
                }
            } finally {
                // Runs even when the query or parsing throws, so the cursor is always handed to
                // closeCursor.
                DbSqlUtils.closeCursor(cursor);
            }
            if (list == null) {
                list = new ArrayList<GreetingCardItem>();
            }
            return list;
        }

        @Override
        public void deliverResult(Object result) {
            // Every result passes through deliverCards, which applies the reset and started checks
            // and updates the cache.
            deliverCards((ArrayList<GreetingCardItem>)result);
        }

        @Override
        public Object loadInBackground() {
            return queryCards();
        }

        @Override
        public void onCanceled(Object result) {
            // A cancelled result will never be shown, so it is emptied after the superclass has
            // handled the cancellation.
            ArrayList<GreetingCardItem> list = (ArrayList<GreetingCardItem>) result;
            super.onCanceled(result);
            if (list != null) {
                list.clear();
            }
        }

        @Override
        protected void onReset() {
            // Stops any pending load, then empties and forgets the cache, so the next start runs a
            // fresh query.
            super.onReset();
            stopLoading();
            if (cachedCards != null) {
                cachedCards.clear();
            }
            cachedCards = null;
        }

        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once. A new query follows only if content changed,
            // including a rolled-back change, or nothing was cached. For example, on the first
            // start the cache is null, so forceLoad runs.
            if (cachedCards != null) {
                deliverCards(cachedCards);
            }
            boolean changed = takeContentChanged();
            if (changed || cachedCards == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels an in-flight load. Its result then goes to onCanceled and is
            // cleared rather than delivered.
            cancelLoad();
        }

        @Override
        public void rollbackContentChanged() {
            super.rollbackContentChanged();
            contentChangedFlag = true;
        }

        @Override
        public boolean takeContentChanged() {
            // The non-short-circuit | always calls the superclass so its flag is consumed as well.
            // For example, super false and local true returns true, and both flags end up cleared.
            boolean v = super.takeContentChanged() | contentChangedFlag;
            contentChangedFlag = false;
            return v;
        }

        /**
         * Value holder for one card row. time holds cTime, which is later wrapped in new
         * Date(time) and so is read as epoch milliseconds.
         */
        public final class GreetingCardItem {
            private String cardId;
            private String cardName;
            private String imageUrl;
            private String blessing;
            private long time;

            public String getCardId() {
                return cardId;
            }

            public void setCardId(String cardId) {
                this.cardId = cardId;
            }

            public String getCardName() {
                return cardName;
            }

            public void setCardName(String cardName) {
                this.cardName = cardName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getBlessing() {
                return blessing;
            }

            public void setBlessing(String blessing) {
                this.blessing = blessing;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }
    }

    /**
     * Grid adapter over the list delivered by the loader. getCount treats a null list as empty
     * until setItems is called.
     */
    private final class GreetingCardGridAdapter extends BaseListAdapter {

        private Context context;

        private LayoutInflater inflater;

        private List<GreetingCardLoader.GreetingCardItem> items;

        public GreetingCardGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;

            // The view-holder pattern: a new cell is inflated and its square image and caption
            // views are cached in the tag. A recycled cell reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.greeting_card_item, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);
                holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                holder.image.setAspectRatio(1.0f);
                holder.text = (TextView) convertView.findViewById(R.id.text);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            GreetingCardLoader.GreetingCardItem item = getItemAt(position);
            // A null entry clears both the image and the caption, so a recycled cell does not show
            // the previous card.
            if (item != null) {
                String imageUrl = item.getImageUrl();
                // Only a non-empty path is run through UrlBuilder.buildUrl. A null or empty value
                // is passed unchanged to setImageUrl.
                if (!StringUtils.isEmpty(imageUrl)) {
                    imageUrl = UrlBuilder.buildUrl(imageUrl);
                }
                holder.image.setImageUrl(imageUrl);
                holder.text.setText(StringUtils.nullToEmpty(item.getCardName()));
            } else {
                ImageLoader.display(holder.image, null);
                holder.text.setText("");
            }
            return convertView;
        }

        private GreetingCardLoader.GreetingCardItem getItemAt(int position) {
            // No range check is done here. Callers pass positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. onItemClick works from the position, not the id.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public void setItems(List<GreetingCardLoader.GreetingCardItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public final class GridViewHolder {
            public AdapterOptimizedImageView image;
            public TextView text;
        }
    }

    /**
     * Builds each page as a ScrollView wrapping the card detail layout, and reuses pages that
     * destroyItem has removed.
     */
    private final class GreetingCardPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * Created lazily on the first destroyItem. instantiateItem takes pages from the front of
         * this list.
         */
        private ArrayList<View> recycledViews;
        private ArrayList<GreetingCardLoader.GreetingCardItem> cards;

        public GreetingCardPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setCards(ArrayList<GreetingCardLoader.GreetingCardItem> cards) {
            this.cards = cards;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            return cards != null ? cards.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            PagerViewHolder holder;
            // A new page is built only when no removed page is waiting. Its holder is stored on
            // the ScrollView, which is the object returned to the pager.
            if (recycledViews == null || recycledViews.isEmpty()) {
                ScrollView scroll = new ScrollView(context);
                view = scroll;

                View detail = inflater.inflate(R.layout.greeting_card_detail_item, scroll, false);
                scroll.addView(detail);

                holder = new PagerViewHolder();
                holder.image = (ScaleFixedImageView) detail.findViewById(R.id.image);
                holder.image.setAspectRatio(1.0f);
                holder.name = (TextView) detail.findViewById(R.id.name);
                holder.blessing = (TextView) detail.findViewById(R.id.blessing);
                holder.time = (TextView) detail.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                view = recycledViews.remove(0);
                holder = (PagerViewHolder) view.getTag();
            }
            // Recycled pages were already removed from the container in destroyItem. This check
            // only prevents adding a page that still has a parent.
            if (view.getParent() == null) {
                container.addView(view);
            }

            // The pager asks only for positions below getCount, so the index is within cards.
            GreetingCardLoader.GreetingCardItem item = cards.get(position);
            String imageUrl = item.getImageUrl();
            if (!StringUtils.isEmpty(imageUrl)) {
                imageUrl = UrlBuilder.buildUrl(imageUrl);
            }
            ImageLoader.display(holder.image, imageUrl);
            holder.name.setText(StringUtils.nullToEmpty(item.getCardName()));
            holder.blessing.setText(StringUtils.nullToEmpty(item.getBlessing()));
            GreetingCardListFragment.this.getActivity();
            // The card's cTime is shown through DateUtils.format. A null result becomes an empty
            // string.
            holder.time.setText(StringUtils.nullToEmpty(DateUtils.format(new Date(item.getTime()))));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the page view itself, so identity comparison is enough.
            return view == o;
        }

        public final class PagerViewHolder {
            public ScaleFixedImageView image;
            public TextView name;
            public TextView blessing;
            public TextView time;
        }
    }
}
