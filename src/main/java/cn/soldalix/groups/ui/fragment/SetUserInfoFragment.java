/*
 * Lets a user edit their own profile or a child's profile: nickname and avatar, plus student ID
 * card, birthday and sex in child mode. onCreate reads the mode and contact id from the arguments,
 * onViewCreated binds the views using that mode, and onActivityCreated fills them from the local
 * database, so each step relies on the one before it. An avatar change runs camera or gallery,
 * then crop, then upload through onActivityResult. Submit sends only the changed name and avatar
 * through UserManager, and on success onMessageReceived moves on to the main page or to the first
 * child's profile page.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EditIdCard;
import cn.soldalix.groups.ui.SetUserInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SetUserInfoFragment extends BaseFragment implements View.OnClickListener,
															ActionSheet.ActionSheetListener, PickerBase.PickerListener{

	/**
	 * The bundle must be non-null, because onCreate reads "modify_children_info" and "contact_id"
	 * from it without a check.
	 */
	public static SetUserInfoFragment newInstance(Bundle data) {
		SetUserInfoFragment fragment = new SetUserInfoFragment();
		fragment.setArguments(data);
		return fragment;
	}

	private ActionSheet avatarMenu;
	private ActionSheet sexMenu;
	/**
	 * Kept between steps because ImagePicker.getImagePath in onActivityResult needs the intent
	 * that started the pick, capture or crop.
	 */
	private Intent imageIntent;

	private ImageView avatarView;
	private EditText nicknameEdit;
	private TextView studentIdCardView;
    private TextView birthdayView;
    private TextView sexView;
    protected DatePickerBase datePicker;

	/**
	 * Starts as the cached avatar and is replaced after a successful upload; submit compares it
	 * with the cached value to decide whether to send it.
	 */
	private String avatarUrl;
    private String studentIdCard;
    private String birthdayText;
	private DisplayImageOptions displayOptions;

    /**
     * Stays null until a date is confirmed or parsed, and a child submit is refused while it is
     * null.
     */
    private Date birthday;
	/**
	 * 0 means not chosen, 1 man, 2 woman, matching the sex menu mapping and the check in onClick.
	 */
	private int sex;
	private DbSqlUtils.CachedUserInfo contact;
    private DbSqlUtils.ContactDetail contactDetail;
    private List<DbSqlUtils.ContactDetail> children;

    private String contactId;

    /**
     * Set only when a submit is sent, so that a later success reply of type 6 or 8 triggers
     * navigation to the next page.
     */
    private boolean submitted;
    private boolean modifyChildrenInfo = false;

	@Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_user_info, container, false);
    }

    /**
     * Avatar item ids are 2 for capture and 1 for gallery, as added in onClick; each starts a
     * different request code that onActivityResult routes to the crop step.
     */
    @Override
    public void onItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
		if (actionSheet == avatarMenu) {
			switch (item.getId()) {
			case 1: // Choose local image
				if (CacheHelper.checkStorage(getActivity())) {
					imageIntent = CameraUtils.createPickImageIntent();
					try {
						startActivityForResult(imageIntent, 1);
					} catch (Exception e) {
						AppLogger.error("SetUserInfoFragment",
								"chooseImage error", e);
						showToastResource(R.string.action_failed);
					}
				}
				break;

			case 2:// Take image
				if (CacheHelper.checkStorage(getActivity())) {
					File cameraImage = CameraUtils.getTempImageFile();
					// The temp file path is handed to the camera intent, so the shot lands in that
					// file for the crop step.
					imageIntent = CameraUtils.createCaptureIntent(cameraImage.getPath());
					try {
						startActivityForResult(imageIntent, 0);
					} catch (Exception e) {
						AppLogger.error("SetUserInfoFragment",
								"captureImage error", e);
						showToastResource(R.string.action_failed);
					}
				}
				break;
			}
		} else if (actionSheet == sexMenu) {
			switch (item.getId()) {
			// Menu item 0 maps to stored sex 1 and item 1 to sex 2, keeping 0 free to mean unset.
			case 0:
				sex = 1;
				sexView.setText(getString(R.string.sex_man));
				break;
			case 1:
				sex = 2;
				sexView.setText(getString(R.string.sex_woman));
				break;
			}
		}
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment is detached, and then getString, toasts and
        // getActivity cannot be used, so it is dropped.
        if (!isAdded()) {
            return;
        }

        ResponseHeader responseHeader = response.getHeader();
        switch (responseHeader.getRequestType()) {
	        // Code 1 means success; the returned URL becomes avatarUrl, so it is sent on the next
	        // submit and compared against the cached avatar.
	        case 768:
	        	dismissProgress();
	        	AvatarResponse avatarResponse = (AvatarResponse) response.getData();
				if (avatarResponse != null && avatarResponse.getCode() == 1) {
					AvatarResponse.AvatarInfo mAvatarInfo = avatarResponse.getAvatarInfo();
					if(null != mAvatarInfo && !StringUtils.isEmpty(mAvatarInfo.getUrl())){
						avatarUrl = mAvatarInfo.getUrl();
						if(!StringUtils.isEmpty(avatarUrl)){
							loadAvatar(avatarUrl);
						}
					}else{
						showLongToastResource(R.string.action_failed);
					}
				}else{
	        		UiHelper.showResponseError(this,getActivity(), response, 0);
	        	}
				break;
            case 262:
            	AvatarUploadResponse avatarUploadResponse = (AvatarUploadResponse) response.getData();
                if (avatarUploadResponse != null && avatarUploadResponse.getCode() == 1) {
                	GroupManager.RelationRef ref = (GroupManager.RelationRef)responseHeader.getRequestData();
                	String url = ref.getUrl();
                	// With a URL in the request data the new avatar is shown in place; without one
                	// the fragment finishes with a null result.
                	if(null != url){
                		dismissProgress();
                		showToastResource(R.string.action_successful);
                		loadAvatar(url);
                	}else{
                		showToastResource(R.string.action_successful);
                		finishWithResult(null);
                	}
                }else{
                	dismissProgress();
                	UiHelper.showResponseError(this,getActivity(), response, 0);
                }
                break;

            // Both request types are handled as profile-update replies. Without children the main
            // page opens; otherwise the first child's profile opens in child mode, and that page
            // repeats the flow for its own children list.
            case 6:
            case 8:
            	dismissProgress();
            	AvatarUploadResponse avatarResp = (AvatarUploadResponse) response.getData();
                if (avatarResp != null && avatarResp.getCode() == 1) {
                	if (!StringUtils.isEmpty(avatarUrl)) {
                		loadAvatar(avatarUrl);
                	}
            		showToastResource(R.string.action_successful);
            		if (submitted) {
                        if (children == null || children.isEmpty()) {
                            MGApp.prepareMainPage();
                            startNextPage(MGApp.createMainIntent(getActivity(), true));
                        }
                        else {
                            Intent intent = SetUserInfo.createIntent(getActivity(), children.get(0).getId());
                            SetUserInfo.enableModifyChildrenInfo(intent);
                            startNextPage(intent);
                        }
		        	}
                }else{
                	UiHelper.showResponseError(this, getActivity(),response,0);
                }
                break;
        }
    }

    @Override
    public void onPickerCancel() {
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickerConfirm() {
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
            Date date = datePicker.getDate();
            // A null date from the picker leaves the previous birthday and label unchanged.
            if (date != null) {
            	birthdayView.setText(DateUtils.formatDisplayDate(date));
				birthday = date;
            }
        }
    }

    /**
     * Runs after onViewCreated, so the views filled here already exist. Own mode reads the cached
     * user row, child mode the child row for contactId.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!modifyChildrenInfo) {
            contact = DbSqlUtils.CachedUserInfo.query(getActivity(), UserInfo.getInstance().getUserId());
        }
        else {
            contact = DbSqlUtils.ContactDetail.queryUserInfo(getActivity(), UserInfo.getInstance().getUserId(), contactId);
        }
        if (contact != null) {
			if (!StringUtils.isEmpty(contact.getName())) {
				nicknameEdit.setText(StringUtils.toDisplayString(contact.getName()));
				nicknameEdit.setSelection(nicknameEdit.getText().length());
			}
			loadAvatar(contact.getAvatar());
			// Also seeds avatarUrl, so an unchanged avatar is not sent again on submit.
			avatarUrl = contact.getAvatar();
		}


        // In child mode, a non-null detail row switches submit to require birthday and sex.
        contactDetail = DbSqlUtils.ContactDetail.query(getActivity(), UserInfo.getInstance().getUserId(), contactId);
        if (contactDetail != null) {

            birthdayText = contactDetail.getBirthday();
            studentIdCard = contactDetail.getStudentIdCard();
            sex = contactDetail.getSex();
            // With no stored or unparseable birthday the picker opens on today, but birthday stays
            // null and the label empty, so a child submit still asks for a date.
            if(StringUtils.isEmpty(birthdayText)){
                datePicker.setDate(new Date());
            }else{
            	birthday  = DateUtils.parse(birthdayText);
            	if(null != birthday){
            		datePicker.setDate(birthday);
                    birthdayView.setText(DateUtils.formatDisplayDate(birthday));
            	}else{
            		datePicker.setDate(new Date());
            	}
            }
            // Any other stored value, such as 0, leaves the sex label blank.
            if (1 == sex) {
                sexView.setText(getString(R.string.sex_man));
            } else if (2 == sex) {
                sexView.setText(getString(R.string.sex_woman));
            }
        }

    }

    // Request codes: 0 capture, 1 gallery, 2 crop, 3 student id card
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes go to the base class.
        if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
            case 0:
            case 1:
				String path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
				if (StringUtils.isEmpty(path) || !new File(path).exists()) {
					showToastResource(R.string.action_failed);
					return;
				}

				File file = new File(path);

				// The crop is square (1:1) at 640 by 640. Its output file is the captured file
				// itself for request 0 and the temp image file for request 1.
				imageIntent = CameraUtils.createCropIntent(getActivity(),
						Uri.fromFile(file), 1, 1,
						640,
						640,
						requestCode == 0 ? file : CameraUtils.getTempImageFile());
				try {
					startActivityForResult(imageIntent, 2);
				} catch (ActivityNotFoundException ex) {
					AppLogger.error("SetUserInfoFragment",
							"onActivityResult error", ex);
					showToastResource(R.string.action_failed);
				}
				break;
            // The cropped image is uploaded with a ResponseCallback on this fragment, so the reply
            // arrives in onMessageReceived; the progress dialog stays up until that reply
            // dismisses it.
            case 2:
				path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
				if (StringUtils.isEmpty(path) || !new File(path).exists()) {
					showToastResource(R.string.action_failed);
					return;
				}
				ensureResultHandler();
				AvatarUploader.init(getActivity());
				AvatarUploader.upload(path, null, new ResponseCallback(this));
				showProgress(getString(R.string.uploading_avatar), false);
				break;

			// EditIdCard returns the entered text in the "text" extra; a null intent keeps the old
			// value.
			case 3:
				if (data != null) {
					studentIdCard = data.getStringExtra("text");
                    studentIdCardView.setText(studentIdCard);
				}
				break;
	        default:
	            super.onActivityResult(requestCode, resultCode, data);
	            break;
			}
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Tapping the birthday row opens the picker, and a tap on any other clickable view closes
        // it.
        if (id == R.id.birthday_layout) {
            if (datePicker == null) {
                return;
            }
            datePicker.setVisibility(View.VISIBLE);
        } else {
            if (datePicker != null) {
                datePicker.setVisibility(View.GONE);
            }
        }

        if (id == R.id.title_left_img_btn) {
			CacheHelper.confirmExit(getActivity(), new FinishCallback(
					SetUserInfoFragment.this));
		} else if (id == R.id.title_right_img_btn || id == R.id.title_right_btn) {
			// Submit path: an empty nickname stops with a toast before any request is built.
			String nickname = nicknameEdit.getText().toString();
			String bday = null;
			if (StringUtils.isEmpty(nickname)) {
				showToastResource(R.string.user_info_input_nike_empty);
			} else {
                // With a cached user but no detail row, a submit with nickname and avatar both
                // unchanged does nothing at all, not even a toast.
                if (contact != null && contactDetail == null) {
					if (StringUtils.isEqual(avatarUrl, contact.getAvatar()) && StringUtils.isEqual(nickname, contact.getName())) {
						return;
					}
				} else if (modifyChildrenInfo) {
                    // Child mode requires both a birthday and a sex before sending, and only then
                    // formats the birthday; in own mode bday stays null.
                    if (birthday == null) {
                        showToastResource(R.string.please_input_birth);
                        return;
                    }
                    if (sex == 0) {
                        showToastResource(R.string.please_input_sex);
                        return;
                    }
                    bday = DateUtils.formatDate(birthday);
                }
                // Set before sending so that the success reply knows to navigate instead of only
                // showing a toast.
                submitted = true;
				UserListRequest request = new UserListRequest();
				UserListRequest.UserProfile userProfile = new UserListRequest.UserProfile();
				ArrayList<UserListRequest.UserProfile> list = new ArrayList<UserListRequest.UserProfile>();
                // Long.valueOf throws NumberFormatException if contactId is null or not numeric.
                userProfile.setId(Long.valueOf(contactId));

                // Only changed fields are filled. For example, with cached name "Tom", nickname
                // "Tom" and a new avatar URL, only the avatar is set; with no cached contact both
                // are always set.
                if (contact == null || !StringUtils.isEqual(nickname, contact.getName())) {
                    userProfile.setName(nickname);
				}
                if (contact == null || !StringUtils.isEqual(avatarUrl, contact.getAvatar())) {
					userProfile.setAvatar(avatarUrl);
				}

				userProfile.setFlag("1");
                // The student ID card is sent only when non-empty, while birthday and sex are
                // always sent in child mode.
                if (modifyChildrenInfo) {
                    if (!StringUtils.isEmpty(studentIdCard)) {
                        userProfile.setStudentIdCard(studentIdCard);
                    }
                    userProfile.setBirthday(bday);
                    userProfile.setSex(Integer.valueOf(sex));
                }
				list.add(userProfile);
				request.setUsers(list);

				ensureResultHandler();
				// Carries the same id and the same changed name and avatar as the profile request,
				// for the second argument of the update call.
				CourseSubmitInfo info = new CourseSubmitInfo();
                info.setId(contactId);
                if (contact == null || !StringUtils.isEqual(nickname, contact.getName())) {
                    info.setName(nickname);
                }
                if (contact == null || !StringUtils.isEqual(avatarUrl, contact.getAvatar())) {
					info.setAvatar(avatarUrl);
                }

				ensureResultHandler();
				// Own profile and child profile go through different UserManager calls; the child
				// update is given the application context instead of the activity.
				if (!modifyChildrenInfo) {
				    new UserManager(getActivity()).updateUserInfo(request, info, new ResponseCallback(
                            SetUserInfoFragment.this));
                }
                else {
                    new UserManager(getActivity().getApplicationContext()).updateChildInfo(request, info, new ResponseCallback(
                            SetUserInfoFragment.this));
                }
			}
		} else if (id == R.id.avatar) {
			if (CacheHelper.checkStorage(getActivity())) {
				// Built once and reused until onDestroyView clears it; item ids 2 and 1 match the
				// cases handled in onItemSelected.
				if (avatarMenu == null) {
					avatarMenu = new ActionSheet(getActivity());
					avatarMenu.setListener(this);
					avatarMenu
							.setTitle(getString(R.string.settings_change_avatar));
					avatarMenu.addItem(
							2,
							getString(R.string.capture_image));
					avatarMenu.addItem(
							1,
							getString(R.string.choose_image));
				}
				if (!avatarMenu.isShowing()) {
					avatarMenu.show();
				}
			}
		}
        else if (id == R.id.sex_layout) {
			// Built once per fragment; item ids 0 and 1 are translated into stored sex values in
			// onItemSelected.
			if (sexMenu == null) {
				sexMenu = new ActionSheet(getActivity());
				sexMenu.setListener(this);
				sexMenu.addItem(0, getString(R.string.sex_man));
				sexMenu.addItem(1, getString(R.string.sex_woman));
			}
			sexMenu.show();
		}
        else if (id == R.id.student_id_card_layout) {
                // Opens the ID card editor with the current value and request code 3, whose result
                // onActivityResult copies into studentIdCard and its label.
                Intent intent = EditIdCard.newIntent2(getActivity());
                EditIdCard.putTextExtras(intent, getString(R.string.student_id_card),
                        studentIdCard,
                        getString(R.string.please_input_student_id_card),
                        R.string.please_input_student_id_card,
                        getString(R.string.please_input_student_id_card),
                        1, false, 18);

                startActivityForResult(intent, 3);
        }
    }

    /**
     * Shows the default avatar and cancels any pending load when the URL is empty or there is no
     * connection; otherwise loads the URL through ImageHelper.
     */
    private void loadAvatar(String url) {
        if (StringUtils.isEmpty(url) || !ConnectivityUtils.isConnected()) {
            ImageHelper.cancelDisplay(avatarView);
			avatarView.setImageResource(R.drawable.ic_avatar_def);
			return;
		}
        // The display options are built on first use and reused for every later load, with the
        // default avatar drawable set on the builder.
        if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.b()
					.c()
					.a()
					.imageScaleType(ImageScaleType.EXACTLY)
					.b(R.drawable.ic_avatar_def)
					.c(R.drawable.ic_avatar_def)
					.a(R.drawable.ic_avatar_def)
					.a(new ImageHelper.AvatarDisplayer())
					.f();
        }
        ImageHelper.displayImage(avatarView, url, displayOptions, 1, null);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the avatar menu with the view and drops it, so the next view builds a fresh
		// one.
		if (avatarMenu != null) {
			avatarMenu.dismiss();
			avatarMenu = null;
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
		nicknameEdit = (EditText) view.findViewById(R.id.nickname);

        // The title follows the mode, and the right button reads "next" when children are still to
        // be edited, or shows an OK icon otherwise.
        if (!modifyChildrenInfo) {
            UiHelper.setTitle(this, getString(R.string.user_info_title));
        }
        else {
            UiHelper.setTitle(this, getString(R.string.user_info_children_title));
        }
		UiHelper.setBackButton(view, this);
        if (children != null && !children.isEmpty()) {
            UiHelper.setRightTextButton(view, R.string.register_input_mobile_act_next, this);
        }
        else {
            UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        }
		avatarView.setOnClickListener(this);


        studentIdCardView = (TextView) view.findViewById(R.id.student_id_card);
        studentIdCardView.setHint(getString(R.string.hint_optional));
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        sexView = (TextView) view.findViewById(R.id.sex);

        // Date only, since time is disabled; this fragment listens for the picker's confirm and
        // cancel.
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        datePicker.setTimeEnabled(false);
        view.findViewById(R.id.student_id_card_layout).setOnClickListener(this);
        view.findViewById(R.id.birthday_layout).setOnClickListener(this);
        view.findViewById(R.id.sex_layout).setOnClickListener(this);

        // The student info section (ID card, birthday, sex) is made visible only in child mode.
        if (modifyChildrenInfo) {
            view.findViewById(R.id.student_info_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // The mode and contact id must be read here, before onViewCreated and onActivityCreated
        // use them.
        modifyChildrenInfo = data.getBoolean("modify_children_info", false);
        contactId = data.getString("contact_id");
        // Children are looked up only in child mode, so in own mode children stays null and a
        // successful submit goes to the main page.
        if (modifyChildrenInfo) {
            children = DbSqlUtils.ContactDetail.queryChildren(getActivity(), UserInfo.getInstance().getUserId(), contactId);
        }
    }
}
