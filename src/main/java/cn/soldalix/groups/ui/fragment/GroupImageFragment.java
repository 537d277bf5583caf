/*
 * Shows a group's avatar and lets some users edit its description, reading both from local
 * database queries and sending a changed description through GroupManager. onCreate reads the
 * group id, number, name and type from the arguments. onViewCreated binds the views and sets
 * type-specific labels, and onActivityCreated needs those views to fill them and register a
 * content observer. The observer only sets mChanged, and onResume reloads the avatar when that
 * flag is set, so logo changes made while another screen was on top appear when the user returns.
 * The reply to the description update arrives in onMessageReceived, which closes the screen on
 * success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ViewGroupImageAvatar;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 群组头像和简介展示
 */
public final class GroupImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parsed with Long.parseLong when the description is submitted, so a missing or non-numeric id
     * throws there.
     */
    private String mGroupId;
    /**
     * Key for every local lookup here: member role, stored description and logo URL.
     */
    private String mGNumber;
    private String mGroupName;
    private String mGroupType;
    private View mAvatarItemView;
    private TextView mKeyText;
    private ImageView mAvatarView;
    private View mArrowView;
    private EditText mTextInput;
    /**
     * Set by AvatarObserver and read and cleared by onResume; both run on the main thread because
     * the observer's Handler is created in onActivityCreated.
     */
    private boolean mChanged;
    /**
     * Description as loaded from the database, possibly null; onClick compares the edited text
     * against it to decide whether anything needs sending.
     */
    private String mOriginalText;

    private DisplayImageOptions mImageOptions;
    private AvatarObserver mObserver;

    /**
     * Built once on first use and reused for every avatar load, both initially and after a change.
     */
    private DisplayImageOptions getImageOptions() {
        if (mImageOptions == null) {
            mImageOptions = new DisplayImageOptions.Builder()
                    .b().c().a().imageScaleType(ImageScaleType.EXACTLY)
                    .b(R.drawable.transparent)
                    .c(R.drawable.transparent)
                    .a(R.drawable.transparent)
                    .a(new ImageLoader.AvatarDisplayer())
                    .build();
        }
        return mImageOptions;
    }

    public static GroupImageFragment newInstance(Bundle bundle) {
        GroupImageFragment fragment = new GroupImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_image, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse r) {
        super.onMessageReceived(r);
        // A response can arrive after the fragment is detached, when getActivity() would no longer
        // give a usable context.
        if (!isAdded()) {
            return;
        }
        switch (r.getRequestInfo().getRequestId()) {
            case 263: {
                dismissProgress();
                GroupResp response = (GroupResp) r.getData();
                // A null payload or any code other than 1 keeps the screen open and reports the
                // error; the progress dialog is dismissed first in both cases.
                if (response != null && response.getCode() == 1) {
                    closeSelf();
                    break;
                }
                UiHelper.showResponseError(this, getActivity(), r, 0);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        String role = DbSqlUtils.GroupMember.queryRole(getActivity(), mGNumber, userId, userId);
        // Only role "1" enables the text field and adds the OK button, so only these users can
        // reach the submit branch in onClick.
        if ("1".equals(role)) {
            mAvatarItemView.setOnClickListener(this);
            mArrowView.setVisibility(View.VISIBLE);
            mTextInput.setEnabled(true);
            mTextInput.setFilters(new InputFilter[] {new CacheHelper.CountingFilter(getActivity(), 100)});
            UiHelper.setRightImageButton(getView(), R.drawable.ic_ok, this);
        }
        // The description is read from the group-scope entry keyed "desc" for this group number
        // and user.
        mOriginalText = DbSqlUtils.GroupInfo2.queryValue(getActivity(), DbTables.GroupContract.SCOPE_GROUP, "desc", mGNumber, userId);

        mTextInput.setText(StringUtils.nullToEmpty(mOriginalText));
        // Puts the cursor after the loaded text.
        mTextInput.setSelection(mTextInput.length());
        
        String avatarUrl = DbSqlUtils.ExtraValue.getValue(getActivity(), userId, "m_group_logo", mGNumber);

        // A stored logo makes the avatar row clickable for any role, so every viewer can open the
        // avatar screen once a logo exists.
        if (!StringUtils.isEmpty(avatarUrl)) {
            mAvatarItemView.setOnClickListener(this);
            mArrowView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(mAvatarView, avatarUrl, getImageOptions(), 1, null);
        }
        // new Handler() binds to the calling thread, here the main thread, which is where onChange
        // will run.
        mObserver = new AvatarObserver(new Handler());
        final ContentResolver cr = getActivity().getContentResolver();
        // With notifyForDescendants false, only changes reported for exactly this URI set the
        // flag.
        cr.registerContentObserver(DbTables.GroupUris.CONTENT_URI, false, mObserver);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.group_image_title);
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(mGroupName));
        UiHelper.setBackButton(view, this);
        mAvatarItemView = view.findViewById(R.id.avatar_item);
        mAvatarView = (ImageView) view.findViewById(R.id.avatar);
        mArrowView = view.findViewById(R.id.avatar_arrow);

        mKeyText = (TextView) mAvatarItemView.findViewById(R.id.key);
        mTextInput = (EditText) view.findViewById(R.id.text);

        if ("5".equals(mGroupType)) {
            mKeyText.setText(R.string.group_image_school_avatar);
            mTextInput.setHint(R.string.group_image_hint_school_text);
        } else if ("2".equals(mGroupType)) {
            mKeyText.setText(R.string.group_image_class_avatar);
            mTextInput.setHint(R.string.group_image_hint_class_text);
        } else {
            mKeyText.setText(R.string.group_image_group_avatar);
            mTextInput.setHint(R.string.group_image_hint_group_text);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.avatar_item) {
            startActivity(ViewGroupImageAvatar.newIntent(getActivity(), mGroupId, mGNumber, mGroupName, mGroupType, mKeyText.getText().toString()));
        } else if (id == R.id.title_right_img_btn) {
            final String text = mTextInput.getText().toString();
            // Unchanged text closes the screen without a network request.
            if (StringUtils.isEqual(text, mOriginalText)) {
                closeSelf();
            } else {
                ensureResultHandler();
                // The dialog cannot be cancelled and is dismissed only in onMessageReceived when
                // the reply arrives.
                showProgress(getString(R.string.submitting_data), false);
                GroupManager m = new GroupManager(getActivity().getApplicationContext());
                m.updateGroupDescription(Long.parseLong(mGroupId), text, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Without arguments all four fields stay null: the subtitle then shows an empty string and
        // the group type falls to the last branch of onViewCreated.
        if (bundle != null) {
            mGroupId = bundle.getString("group_id");
            mGNumber = bundle.getString("group_number");
            mGroupName = bundle.getString("group_name");
            mGroupType = bundle.getString("group_type");
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // mObserver is null if onActivityCreated never ran; nulling it after unregistering stops a
        // second unregister on the same object.
        if (mObserver != null) {
            final ContentResolver cr = getActivity().getContentResolver();
            cr.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChanged) {
            // Cleared before reloading so one batch of changes causes one reload.
            mChanged = false;
            String url = DbSqlUtils.ExtraValue.getValue(getActivity(), UserInfo.getInstance().getUserId(), "m_group_logo", mGNumber);
            if (!StringUtils.isEmpty(url)) {
                mAvatarItemView.setOnClickListener(this);
                mArrowView.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(mAvatarView, url, getImageOptions(), 1, null);
            } else {
                // An emptied logo cancels any pending load into the view and shows the transparent
                // drawable; the click listener and arrow set earlier stay in place.
                ImageLoader.cancelDisplay(mAvatarView);
                mAvatarView.setImageResource(R.drawable.transparent);
            }
        }
    }

    private final class AvatarObserver extends ContentObserver {

        public AvatarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only records the change; the view is updated later in onResume.
            mChanged = true;
        }
    }

}
