/*
 * Pages through full-screen images taken from a parcelled list in the arguments or, when no list
 * is given, from the photo attachments stored for a message id. onActivityCreated settles the list
 * and the start position, then sets an adapter that inflates one page per image and tags each page
 * with its position. saveCurrentImage finds the front page by that tag to read its loaded bitmap.
 * The page indicator and the save button appear only when the arguments ask for them.
 */
package cn.soldalix.groups.ui.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Full-screen pages of images: the ones handed over in "images", or the photos stored with the
 * message (or reply) "msg_id". A tap closes the viewer; where saving is allowed the title button
 * copies the shown picture into the device's pictures.
 */
public final class ViewImagesFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * One picture to show: a URL, a file on the device or a drawable of the app.
     */
    public static class Image implements Parcelable {

        /**
         * The parcel constructor reads the fields in the order writeToParcel writes them, so
         * adding a field means changing both in step.
         */
        public static final Parcelable.Creator CREATOR = new ImageParcelCreator();

        private String url;
        private String path;
        /**
         * 0 means no drawable; a page uses it only when both the URL and the path are empty.
         */
        private int resId;
        private String fileId;
        private String fileName;

        public Image() {
        }

        Image(Parcel parcel) {
            url = parcel.readString();
            path = parcel.readString();
            resId = parcel.readInt();
            fileId = parcel.readString();
            fileName = parcel.readString();
        }

        public final String getUrl() {
            return url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getPath() {
            return path;
        }

        public final void setPath(String path) {
            this.path = path;
        }

        public final int getResId() {
            return resId;
        }

        public final void setResId(int resId) {
            this.resId = resId;
        }

        /**
         * Sets the same field as setResId.
         */
        public final void setResourceId(int resId) {
            this.resId = resId;
        }

        public final String getFileId() {
            return fileId;
        }

        public final void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public final String getFileName() {
            return fileName;
        }

        public final void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(path);
            dest.writeInt(resId);
            dest.writeString(fileId);
            dest.writeString(fileName);
        }
    }

    private GalleryViewPager pager;
    private TextView indicatorView;
    private ArrayList<Image> images;
    private boolean showIndicator;

    public static ViewImagesFragment newInstance(Bundle args) {
        ViewImagesFragment f = new ViewImagesFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The photos stored for a message or reply, in the order they were saved. Without
     * showOriginal the large rendition is shown instead of the uploaded file.
     */
    private ArrayList<Image> queryImages(String msgId, boolean showOriginal) {
        ArrayList<Image> list = new ArrayList<Image>();
        // Rows are filtered by the signed-in user as well as the message, and only rows of type
        // photo are kept; ascending _id keeps the order they were stored in. Columns are read by
        // index, so the projection order must match the getString calls below.
        Cursor c = getActivity().getContentResolver().query(MessageService2.attachmentUri(),
                new String[]{"aId", "lUri", "rUri", "name"}, "userId=? AND msgId=? AND type=?",
                new String[]{UserInfo.getInstance().getUserId(), msgId, "photo"}, "_id ASC");
        try {
            while (c != null && c.moveToNext()) {
                Image image = new Image();
                image.setFileId(c.getString(0));
                image.setPath(c.getString(1));
                String url = c.getString(2);
                // With no remote URI but a file id, the URL is built from the file id.
                if (StringUtils.isEmpty(url) && !StringUtils.isEmpty(image.getFileId())) {
                    url = UrlBuilder.getFileUrl(image.getFileId());
                }
                // Without showOriginal a URL becomes its large rendition; a null URL stays null,
                // so the page falls back to the local path.
                image.setUrl(showOriginal || url == null ? url : UrlBuilder.toLargeUrl(url));
                image.setFileName(c.getString(3));
                list.add(image);
            }
        } finally {
            // Closed in finally so the cursor is freed even if reading a row throws.
            DbSqlUtils.closeCursor(c);
        }
        return list;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_home_view_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (GalleryViewPager) view.findViewById(R.id.gallery);
        pager.addOnPageChangeListener(this);
        // Keeps one page built on each side, so a neighbour is ready before it is swiped in.
        pager.setOffscreenPageLimit(1);
        indicatorView = (TextView) view.findViewById(R.id.title_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A passed list wins; msg_id is looked up only when no list was given.
        images = args.getParcelableArrayList("images");
        String msgId = args.getString("msg_id");
        if (images == null && !StringUtils.isEmpty(msgId)) {
            images = queryImages(msgId, args.getBoolean("show_original", false));
        }
        int position = args.getInt("position", 0);
        // With nothing to show, the viewer closes at once.
        if (images == null || images.isEmpty()) {
            closeSelf();
            return;
        }
        // An out-of-range position falls back to the first image; for example, position 5 with 3
        // images shows image 1.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }
        // Single mode keeps only the picture asked for, so there is nothing to page through.
        if (args.getBoolean("single_mode", false)) {
            Image image = images.get(position);
            images = new ArrayList<Image>();
            images.add(image);
            position = 0;
        }
        // Shown only with two or more images and when either flag asks, so a lone image never
        // reads 1 of 1.
        showIndicator = images.size() > 1 && (args.getBoolean("show_indicator", false)
                || args.getBoolean("from_card", false));
        // view_only overrides save_enabled.
        if (args.getBoolean("save_enabled", false) && !args.getBoolean("view_only", false)) {
            UiHelper.setRightImageButton(getView(), R.drawable.ic_more, this);
        }
        pager.setAdapter(new ImagePagerAdapter(this));
        // ViewPager reports no page change when the start page is already its current item, as
        // with position 0, so the indicator is set directly below.
        pager.setCurrentItem(position);
        showPage(position);
    }

    private void showPage(int position) {
        if (showIndicator) {
            // Positions are 0-based, so the text counts from 1: page 0 of 5 images reads as 1 of
            // 5.
            indicatorView.setText(getString(R.string.screens_home_image_index_fmt, position + 1, images.size()));
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the picture of the shown page into the device's pictures, once it has loaded.
     */
    private void saveCurrentImage() {
        // This works because instantiateItem tags each page with its Integer position, and
        // findViewWithTag matches by equals.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        TouchImageView imageView = page == null ? null : (TouchImageView) page.findViewById(R.id.image);
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        // Fails with a toast if the page is not built or its image has not yet loaded into a
        // bitmap, for example while it is still downloading.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            showToastResource(R.string.screens_home_image_save_failed);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The time in milliseconds gives each saved picture its own title.
        String title = "IMG_" + System.currentTimeMillis();
        String uri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, title, null);
        // insertImage returns null when the picture could not be stored, and that is shown as a
        // failure.
        showToastResource(uri != null ? R.string.screens_home_image_saved : R.string.screens_home_image_save_failed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            saveCurrentImage();
        } else {
            // Every other click closes the viewer, including a tap on the image, since each page
            // wires its image to this fragment.
            closeSelf();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static final class ImagePagerAdapter extends PagerAdapter {

        private final ViewImagesFragment owner;

        ImagePagerAdapter(ViewImagesFragment owner) {
            this.owner = owner;
        }

        @Override
        public int getCount() {
            // Read from the fragment's list, which is settled before the adapter is set.
            return owner.images == null ? 0 : owner.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_images_item, container, false);
            view.setTag(position);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
            imageView.setOnClickListener(owner);
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            Image image = owner.images.get(position);
            if (!StringUtils.isEmpty(image.getUrl())) {
                ImageLoader.displayImage(imageView, image.getUrl());
            } else if (!StringUtils.isEmpty(image.getPath())) {
                ImageLoader.displayImage(imageView, image.getPath().startsWith("/")
                        ? "file://" + image.getPath() : image.getPath());
            } else if (image.getResId() != 0) {
                imageView.setImageResource(image.getResId());
            }
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the front page's touch image view in the gallery pager's mCurrentView.
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.image);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own views, so the key object is the view itself.
            return view == object;
        }
    }
}
