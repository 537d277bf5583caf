/*
 * Shows a group's logo. Members whose role query returns "1" can also change it and, when a logo
 * exists, delete it. A change runs camera capture (request 0) or gallery pick (request 1), then a
 * square crop (request 2), then AvatarUploader. A successful upload reply (code 768) carries the
 * URL, which is stored as "m_group_logo" metadata through GroupManager; the metadata reply (code
 * 285) closes the screen on success. Deletion goes through DeleteAvatarClickListener with the same
 * metadata type. pendingIntent keeps the last launched intent so ImagePicker can resolve the
 * returned image path.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 群组图标
 *
 */
public final class GroupImageAvatarFragment extends BaseFragment implements
		View.OnClickListener, ActionSheet.ActionSheetListener {

	private static final String EXTRA_GROUP_ID = "group_id";
	private static final String EXTRA_GROUP_NUMBER = "group_number";
	private static final String EXTRA_GROUP_NAME = "group_name";
	private static final String EXTRA_GROUP_TYPE = "group_type";
	private static final String EXTRA_TITLE = "title";

	private ScaleFixedImageView avatarView;
	private String logoUrl;

	private String title;
	private String groupId;
	/**
	 * Package-private because DeleteAvatarClickListener reads it. It keys the role check, the
	 * stored logo lookup and the metadata extension.
	 */
	String groupNumber;
	private String groupName;
	private String groupType;

	private DisplayImageOptions imageOptions;

	private ActionSheet chooser;
	/**
	 * Holds the last capture, pick or crop intent, which ImagePicker.getImagePath needs to find
	 * the resulting file.
	 */
	private Intent pendingIntent;
	private ConfirmDialog deleteDialog;

	public static GroupImageAvatarFragment newInstance(Bundle data) {
		GroupImageAvatarFragment f = new GroupImageAvatarFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_group_image_avatar, container, false);
	}

	@Override
	public void onChooserItemSelected(ActionSheet actionSheet,
			ActionSheet.ActionSheetItem item) {
		if (actionSheet == chooser) {
			switch (item.getId()) {
				// Chooser item 1 picks from the gallery and returns as request 1.
				case 1: {
					if (CacheHelper.checkStorage(getActivity())) {
						pendingIntent = CameraUtils.createPickImageIntent();
						try {
							startActivityForResult(pendingIntent, 1);
						} catch (Exception e) {
							AppLogger.error("ViewGroupImageAvatarFragment", "chooseImage error", e);
							showToastResource(R.string.action_failed);
						}
					}
				}
				break;

				// Chooser item 2 captures into the temp image file and returns as request 0. The
				// crop step later reads that file.
				case 2: {
					if (CacheHelper.checkStorage(getActivity())) {
						File file = CameraUtils.getTempImageFile();
						pendingIntent = CameraUtils.createCaptureIntent(file.getPath());
						try {
							startActivityForResult(pendingIntent, 0);
						} catch (Exception e) {
							AppLogger.error("ViewGroupImageAvatarFragment", "captureImage error", e);
							showToastResource(R.string.action_failed);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onMessageReceived(TransportResponse msg) {
		super.onMessageReceived(msg);
		// Replies can arrive after the fragment is detached. Returning early avoids using
		// getActivity() and UI helpers without a host.
		if (!isAdded()) {
			return;
		}
		switch (msg.getHeader().getCode()) {
			// Upload reply: it needs result 1 and a non-empty URL. Otherwise the progress is
			// dismissed and the error shown.
			case 768: {
				AvatarResponse resp = (AvatarResponse) msg.getData();
				if (resp == null || resp.getResult() != 1) {
					dismissProgress();
					UiHelper.showResponseError(this, getActivity(), msg, 0);
					break;
				}
				AvatarResponse.AvatarInfo info = resp.getAvatarInfo();
				if (info == null || StringUtils.isEmpty(info.getUrl())) {
					dismissProgress();
					UiHelper.showResponseError(this, getActivity(), msg, 0);
					break;
				}

				// The new URL becomes the metadata obj. Unlike a deletion, no status is set.
				logoUrl = info.getUrl();
				MetaData metaData = new MetaData();
				metaData.setMetaType("m_group_logo");
				metaData.setExtension(groupNumber);
				metaData.setObj(logoUrl);
				final ArrayList<MetaData> list = new ArrayList<MetaData>(1);
				list.add(metaData);

				GroupResp group = new GroupResp();
				group.setMetaDatas(list);

				ensureResultHandler();
				// The progress is shown again with the submitting text, because the upload
				// progress is still up during this second request.
				showProgress(getString(R.string.submitting_data), false);
				new GroupManager(getActivity().getApplicationContext()).addMetadata(group, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
			}
			break;

			// Metadata reply, from either a change or a delete. Result 1 calls closeSelf; anything
			// else dismisses the progress and shows the error.
			case 285: {
				GroupResp resp = (GroupResp) msg.getData();
				if (resp == null || resp.getResult() != 1) {
					dismissProgress();
					UiHelper.showResponseError(this, getActivity(), msg, 0);
					break;
				}
				closeSelf();
			}
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserInfo userInfo = UserInfo.getInstance();
		String userId = userInfo.getUserId();

		// Only role "1" for the current user enables editing. The role is queried with the user id
		// passed as both user arguments.
		boolean canEdit = "1".equals(DbSqlUtils.GroupMember.queryRole(getActivity(), groupNumber, userId, userId));
		if (canEdit) {
			View view = getView();
			if (view != null) {
				View change = view.findViewById(R.id.change);
				change.setVisibility(View.VISIBLE);
				change.setOnClickListener(this);
			}
		}

		// The delete action is shown only when a stored logo URL exists and the user can edit, so
		// there is nothing to delete otherwise.
		String url = DbSqlUtils.ExtraValue.queryValue(getActivity(), userId, "m_group_logo", groupNumber);
		if (!StringUtils.isEmpty(url)) {
			ScaleFixedImageView v = avatarView;
			if (imageOptions == null) {
				// Built lazily on the first display and kept for reuse. Images are scaled with
				// ImageScaleType.EXACTLY and drawn by ImageLoader.AvatarDisplayer.
				imageOptions = new DisplayImageOptions.Builder()
						.b()
						.c()
						.a()
						.imageScaleType(ImageScaleType.EXACTLY)
						.b(R.drawable.white)
						.c(R.drawable.white)
						.a(R.drawable.white)
						.a(new ImageLoader.AvatarDisplayer()).f();
			}
			ImageLoader.displayImage(v, url, imageOptions, 1, null);

			if (canEdit) {
				View view = getView();
				if (view != null) {
					View delete = view.findViewById(R.id.delete);
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are passed to the superclass and nothing else happens.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
				case 0: // photo taken with the camera
				case 1: // photo chosen from the gallery
				{
					final String path = ImagePicker.getImagePath(getActivity(), pendingIntent, data);
					if (!StringUtils.isEmpty(path) && new File(path).exists()) {
						File file = new File(path);
						// The crop output for a camera shot (request 0) is the captured file
						// itself. For a gallery pick it is the temp image file, so the picked file
						// is not written. The crop result returns as request 2 in PNG format.
						pendingIntent = CameraUtils.createCropIntent(getActivity(), Uri
								.fromFile(file), 1, 1, 0, 0,
								requestCode != 0 ? CameraUtils.getTempImageFile() : file, Bitmap.CompressFormat.PNG);
						try {
							startActivityForResult(pendingIntent, 2);
						} catch (ActivityNotFoundException e) {
							AppLogger.error("ViewGroupImageAvatarFragment", "onActivityResult error", e);
							showToastResource(R.string.action_failed);
						}
					} else {
						showToastResource(R.string.action_failed);
					}
				}
				break;

				case 2: // cropped photo
				{
					// pendingIntent is now the crop intent, so the path resolves to the cropped
					// output.
					final String path = ImagePicker.getImagePath(getActivity(), pendingIntent, data);
					if (!StringUtils.isEmpty(path) && new File(path).exists()) {
						// The uploader is initialised before each upload. The reply is expected as
						// an AvatarResponse, handled under code 768.
						ensureResultHandler();
						AvatarUploader.init(getActivity());
						AvatarUploader.upload(path, null, new ResponseCallback(this));
						showProgress(getString(R.string.view_group_image_avatar_uploading), false);
					} else {
						showToastResource(R.string.action_failed);
					}
				}
				break;

				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();

		} else if (id == R.id.change) {
			// Storage is checked here before the chooser appears, and again when an item is
			// selected.
			if (CacheHelper.checkStorage(getActivity())) {
				// Built once. Item ids 2 (capture) and 1 (choose) match the cases in
				// onChooserItemSelected.
				if (chooser == null) {
					chooser = new ActionSheet(getActivity());
					chooser.setListener(this);
					chooser.addItem(2, getString(R.string.capture_image));
					chooser.addItem(1, getString(R.string.choose_image));

				}
				if (!chooser.isShowing()) {
					chooser.show();
				}
			}
		} else if (id == R.id.delete) {
			// Built once and reused. The positive button starts the deletion; the negative button
			// has no listener and only closes the dialog.
			if (deleteDialog == null) {
				deleteDialog = UiHelper.createConfirmDialog(getActivity());
				deleteDialog.setMessage(getString(R.string.view_group_image_avatar_delete_confirm_msg));
				deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteAvatarClickListener(this));
				deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
			}
			deleteDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			groupId = data.getString(EXTRA_GROUP_ID);
			groupNumber = data.getString(EXTRA_GROUP_NUMBER);
			groupName = data.getString(EXTRA_GROUP_NAME);
			groupType = data.getString(EXTRA_GROUP_TYPE);
			title = data.getString(EXTRA_TITLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog still showing is dismissed with the view so it does not outlive the fragment's
		// window.
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
		UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
		UiHelper.setBackButton(view, this);

		avatarView = (ScaleFixedImageView) view.findViewById(R.id.image);
		// A 1.0 aspect ratio keeps the logo square, matching the 1:1 crop.
		avatarView.setAspectRatio(1.0f);
	}
}
