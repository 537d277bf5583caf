/*
 * Shows a swipeable guide of four full-screen images, with a button on the last page that ends the
 * guide along with its activity. All pages are built once as views and given to an inner adapter.
 * The adapter decodes each image when its page is instantiated and keeps it only through weak
 * references indexed by page, and every bitmap still reachable is recycled when the view is
 * destroyed. The go button and the pager's page-exceeded callback both finish the activity with a
 * custom exit animation. A stored guide version decides whether the activity closes at once.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ipipa.android.framework.ui.view.IndexBar;
import cn.ipipa.android.framework.util.BitmapUtils;
import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GuideViewPager;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.ref.WeakReference;

/**
 * 用户引导界面
 */
public final class GuideFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, GuideViewPager.GuideViewPagerListener {

    private GuideViewPager mPager;
    private IndexBar mIndexBar;
    private BitmapFactory.Options mOptions;
    /**
     * Weak references to decoded page images, keyed by page position. The adapter reuses a bitmap
     * while it is still reachable and decodes it again otherwise; onDestroyView sets this field to
     * null.
     */
    private SparseArray<WeakReference<Bitmap>> bmpArray = new SparseArray<WeakReference<Bitmap>>(4);

    /**
     * One drawable per page; its length fixes both the page count and the size of the index bar.
     */
    private static final int[] mImageIds = new int[]{R.drawable.user_guide_1, R.drawable.user_guide_2,
            R.drawable.user_guide_3, R.drawable.user_guide_4};

    public GuideFragment() {

    }

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Every page except the last is a bare ImageView; the last is inflated from a layout whose
        // go button ends the guide and whose inner R.id.image view shows the picture. With four
        // images, pages 0 to 2 are ImageViews and page 3 is the layout.
        View[] views = new View[mImageIds.length];
        for (int i = 0, n = views.length; i < n; i++) {
            if (i == (n - 1)) {
                // mPager is set in onViewCreated, which runs before this method, and here it only
                // supplies layout parameters; the adapter attaches the view itself later.
                View view = getLayoutInflater(savedInstanceState).inflate(R.layout.user_guide_last_page, mPager, false);
                view.findViewById(R.id.go).setOnClickListener(this);
                views[i] = view;
            } else {
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                views[i] = image;
            }
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter(getResources(), views);
        mPager.setPageCount(views.length);
        mPager.setAdapter(adapter);

        // A stored version of 9 closes the activity at once, after the pager is already set up.
        // Any other value leads to writing 9 under user_guide_version in the default_v2
        // preferences, opened with MODE_MULTI_PROCESS.
        int version = AppPreferences.getUserGuideVersion(getActivity());
        if (version == 9) {
            getActivity().finish();
            return;
        }

        SharedPreferences.Editor sp = getActivity().getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS).edit();
        sp.putInt("user_guide_version", 9);
        PreferenceUtils.apply(sp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go: {
                finishGuide();
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Keeps the index bar in step with the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        mIndexBar.setCurrentIndex(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles each decoded page bitmap that is still reachable, skipping ones already
        // collected or recycled, then clears the cache.
        int n = bmpArray.size();
        for (int i = 0 ; i < n; i++) {
            WeakReference<Bitmap> ref = bmpArray.valueAt(i);
            if (ref != null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bmpArray.clear();
        bmpArray = null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_guide, container, false);
    }

    /**
     * Called by the pager through GuideViewPagerListener; ends the guide the same way the go
     * button does, and returns true.
     */
    @Override
    public boolean onPageExceeded() {
        finishGuide();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (GuideViewPager) view.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mPager.setExceedDistance(getResources().getDimensionPixelSize(R.dimen.user_guide_exceed_distance));
        mPager.setListener(this);
        mIndexBar = (IndexBar) view.findViewById(R.id.index_bar);
        // Sized from the image count, the same value that gives the pager its page count.
        mIndexBar.setCount(mImageIds.length);
    }

    @Override
    protected boolean usesStatusBarPadding() {
        return false;
    }

    /**
     * Finishes the host activity and then overrides its transition with no enter animation and
     * activity_open_exit as the exit animation; the override is called right after finish so that
     * it applies to this close.
     */
    private void finishGuide() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, R.anim.activity_open_exit);
    }

    /**
     * Serves the prebuilt pages array. The object returned for each position is the page view
     * itself, which is why isViewFromObject compares by identity.
     */
    private final class GuidePagerAdapter extends PagerAdapter {

        private Resources rs;
        private View[] pages;

        public GuidePagerAdapter(Resources resources, View[] pages) {
            this.rs = resources;
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in the container and are reused, so destroying one only clears its image,
            // which lets the bitmap be reclaimed. On the last page the image sits inside the
            // layout under R.id.image.
            if (object instanceof ImageView) {
                ((ImageView) object).setImageBitmap(null);
            } else {
                ImageView view = (ImageView) (((View) object)).findViewById(R.id.image);
                view.setImageBitmap(null);
            }
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View image = pages[position];
            // A page is added only when it has no parent, because destroyItem never removes it, so
            // a page instantiated again is still attached.
            if (image.getParent() == null) {
                container.addView(image);
            }
            // Reuses the cached bitmap while its weak reference still holds it; otherwise decodes
            // this position's drawable again.
            WeakReference<Bitmap> ref = bmpArray.get(position);
            Bitmap bitmap = null;
            if (ref != null) {
                bitmap = ref.get();
            }
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeResource(rs, mImageIds[position]);
            }
            if (image instanceof ImageView) {
                ((ImageView) image).setImageBitmap(bitmap);
            } else {
                ImageView view = (ImageView) image.findViewById(R.id.image);
                view.setImageBitmap(bitmap);
            }
            // Only a successful decode is cached.
            if (bitmap != null) {
                bmpArray.put(position, new WeakReference<Bitmap>(bitmap));
            }
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
