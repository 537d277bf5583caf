/*
 * Builds and sends a sign-in message that must carry a location. A Locator, started in
 * onViewCreated and again in onResume unless an address pick is in progress, fills location and
 * the address row through onLocationUpdated; an address picked in BaseSearchLocation writes to the
 * same LocationInfo. onActivityResult also records the sign category, the chosen members (saved to
 * UserPrefs) and a linked CRM client group, whose row onActivityCreated enables only when a
 * matching CollectItem exists. send builds the message, attaches the location, the device model
 * and the optional client group JSON, saves it through MessageService2, and then either sends it
 * directly or starts the media upload.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.location.LocationApi;
import cn.soldalix.groups.logic.location.Locator;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.CRMClientList;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectSignType;
import cn.soldalix.groups.util.GsonUtil;
import cn.soldalix.groups.util.MessageHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布签到消息
 */
public final class PublishSignMessageFragment extends PublishMessageFragment implements LocationApi.LocationListener {
    /**
     * Request codes for the four pickers; each is its own case in onActivityResult, and any other
     * code goes to the parent.
     */
    private static final int OP_MEMBER = 105;
    private static final int OP_CRM_CLIENT = 10009;
    private static final int OP_SIGN_CATEGORY = 32768;
    private static final int OP_SIGN_ADDRESS = 32769;

    /**
     * Written by both onLocationUpdated and the address picker, so whichever writes last wins;
     * send will not build a message while this is null.
     */
    private LocationInfo location;

    /**
     * True means no member list; reset to true whenever a member pick returns empty, unparsable or
     * without data.
     */
    private boolean selectAll = true;
    private List<UserInfo2> members;

    private String categoryId;
    private String categoryName;

    /**
     * The three client fields are set together in onActivityResult and cleared together when no
     * group number comes back; send uses them only when id and number are both non-empty.
     */
    private String clientGroupId;
    private String clientGroupNumber;
    private String clientGroupName;

    private TextView personView;
    private TextView categoryView;
    private TextView addressView;

    private TextView clientView;

    /**
     * Created in onViewCreated, created again in onResume if null, and stopped in onDestroyView.
     */
    private Locator locator;

    /**
     * While true, onResume does not start the locator or request a fix. onActivityResult clears it
     * when an address pick returns without an address.
     */
    private boolean addressPicking;

    public static PublishSignMessageFragment newInstance(Bundle data) {
        PublishSignMessageFragment instance = new PublishSignMessageFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_sign_message;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_sign_message_title);
    }

    @Override
    protected int getHintText() {
        return R.string.sign_content_title;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.please_input_sign_content;
    }

    @Override
    protected boolean isPublishAllowed() {
        return true;
    }

    @Override
    protected void send() {
        // Once the parent marks the message submitted it is not built again, so repeated taps do
        // not save twice.
        if (isSubmitted()) {
            return;
        }

        // Checked before buildMessage, so nothing is built without a fix or a picked address.
        if (location == null) {
            showToastResource(R.string.please_select_sign_address);
            return;
        }

        ChatMessage message = buildMessage(true);
        if (message != null) {
            // One-element list holding the same LocationInfo object the fragment keeps.
            ArrayList<LocationInfo> infos = new ArrayList<LocationInfo>(1);
            infos.add(location);
            message.setPositions(infos);
            message.setGroupId(getGroupNumber());
            message.setExtensionType(Build.MODEL);
            MessageHelper.prepare(message);
            fillUserInfo(message);

            // Wraps the single client group in a GroupInfo3 and stores its JSON as the message's
            // msgJson.
            if (!StringUtils.isEmpty(clientGroupId) && !StringUtils.isEmpty(clientGroupNumber)) {
                GroupInfo2 gi = new GroupInfo2();
                gi.setId(Long.parseLong(clientGroupId));
                gi.setNumber(clientGroupNumber);
                gi.setName(clientGroupName);

                ArrayList<GroupInfo2> grouplist = new ArrayList<GroupInfo2>(1);
                grouplist.add(gi);

                GroupInfo3 groups = new GroupInfo3();
                groups.setGroups(grouplist);
                message.setMsgJson(groups.toJson());
            }

            MessageService2 service = MessageService2.getInstance(getActivity().getApplicationContext());
            String userId = UserInfo.getInstance().getUserId();
            // A null record means nothing was saved; the message is then neither marked submitted
            // nor sent, and the screen keeps its content.
            DbSqlUtils.AnswerRecord record = service.save(message, userId);
            if (record != null) {
                markSubmitted();
                final List<MediaFile> medias = message.getMedias();
                // Without media the message goes straight to sendToService; with media the upload
                // is started, keyed by the record's id and message id.
                if (medias == null || medias.isEmpty()) {
                    sendToService(service, message, userId);
                } else {
                    MessageService.getInstance(getActivity()).uploadMedias(record.getId(), record.getMsgId(), userId);
                }
                // 发完消息后重置
                resetAfterSend();
            }
        }
    }

    @Override
    protected boolean hasContent() {
        // A category name or a location alone counts as content, e.g. an automatic fix makes this
        // true; only when both are absent does the parent decide.
        if (StringUtils.isEmpty(categoryName) && location == null) {
            return super.hasContent();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String userId = UserInfo.getInstance().getUserId();
        // The client row is made clickable and visible only when a CollectItem exists for this
        // group number, "1062" and the user.
        if (DbSqlUtils.CollectItem.exists(getActivity(), getGroupNumber(), "1062", userId)) {
            final View v = getView();
            if (v != null) {
                View clientItem = v.findViewById(R.id.client_item);
                clientItem.setOnClickListener(this);
                clientItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared only when an address pick returns without an address, so a cancelled address
        // pick lets onResume restart the locator while a picked address is kept.
        if (requestCode == OP_SIGN_ADDRESS && (resultCode != Activity.RESULT_OK || data == null)) {
            addressPicking = false;
        }
        // After the flag is cleared, any non-OK result goes to the parent, so none of the cases
        // below sees a cancel.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String text;
        switch (requestCode) {
        case OP_SIGN_CATEGORY:
            if (data != null) {
                categoryId = data.getStringExtra("category_id");
                categoryName = data.getStringExtra("category_name");
                categoryView.setText(StringUtils.nullToEmpty(categoryName));
            }
            break;
        case OP_SIGN_ADDRESS:
            if (data != null) {
                // Missing extras default to 0, so coordinates absent from the result are stored as
                // "0.0".
                double longitude = data.getDoubleExtra("longitude", 0);
                double latitude = data.getDoubleExtra("latitude", 0);
                String address = data.getStringExtra("address");
                addressView.setText(StringUtils.nullToEmpty(address));

                // Reuses any LocationInfo the locator created and overwrites all three fields;
                // onLocationUpdated writes into the same object.
                if (location == null) {
                    location = new LocationInfo();
                }
                location.setLongitude(String.valueOf(longitude));
                location.setLatitude(String.valueOf(latitude));
                location.setName(address);
            }
            break;
        case OP_MEMBER:
            // Every path in this case saves a MemberSelection for this user, group number and
            // type.
            final String groupNumber = getGroupNumber();
            final String userId = UserInfo.getInstance().getUserId();
            final String groupType = getGroupType();
            if (data != null) {
                text = data.getStringExtra("text");
                // Empty text means everyone: the list is dropped, the row shows "all" and a
                // select-all choice is saved.
                if (StringUtils.isEmpty(text)) {
                    members = null;
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    MemberSelection memberSelection = new MemberSelection();
                    memberSelection.setSelectAll(selectAll);
                    UserPrefs.saveMemberSelection(getActivity(), userId, groupNumber, groupType, groupType, memberSelection);
                    break;
                }

                selectAll = data.getBooleanExtra("select_all", false);
                Type type = new MemberListTypeToken(this).getType();
                try {
                    //noinspection unchecked
                    members = (ArrayList<UserInfo2>) GsonUtil.getGson().fromJson(text, type);
                } catch (Exception e) {
                    // A JSON parse failure is treated like an empty pick.
                    members = null;
                }
                // Falls back to everyone when the picker said all or the list is null or empty,
                // e.g. select_all false with "[]" ends with selectAll forced to true.
                if (selectAll || members == null || members.isEmpty()) {
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    MemberSelection memberSelection = new MemberSelection();
                    memberSelection.setSelectAll(selectAll);
                    UserPrefs.saveMemberSelection(getActivity(), userId, groupNumber, groupType, groupType, memberSelection);
                } else {
                    // For example 4 members fill the format with 4, and the saved choice keeps the
                    // list with selectAll false.
                    personView.setText(getString(R.string.publish_notice_members_fmt, members.size()));
                    MemberSelection memberSelection = new MemberSelection();
                    memberSelection.setMembers(members);
                    memberSelection.setSelectAll(selectAll);
                    UserPrefs.saveMemberSelection(getActivity(), userId, groupNumber, groupType, groupType, memberSelection);
                }
            } else {
                members = null;
                personView.setText(R.string.publish_notice_members_all);
                selectAll = true;
                MemberSelection memberSelection = new MemberSelection();
                memberSelection.setSelectAll(selectAll);
                UserPrefs.saveMemberSelection(getActivity(), userId, groupNumber, groupType, groupType, memberSelection);
            }
            break;
        case OP_CRM_CLIENT:
            // 关联客户
            if (data != null) {
                String groupId = data.getStringExtra("group_id");
                String groupNumber1 = data.getStringExtra("group_number");
                String groupName1 = data.getStringExtra("group_name");
                // Only a non-empty group number links a client; the id and name are taken as they
                // come, even if null.
                if (!StringUtils.isEmpty(groupNumber1)) {
                    this.clientGroupId = groupId;
                    this.clientGroupNumber = groupNumber1;
                    this.clientGroupName = groupName1;
                    clientView.setText(StringUtils.nullToEmpty(groupName1));
                    break;
                }
            }
            // Reached when data is null or the group number is empty; this clears any earlier
            // link.
            this.clientGroupId = null;
            this.clientGroupNumber = null;
            this.clientGroupName = null;
            clientView.setText("");
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.sign_type_item) {
            intent = SelectSignType.createIntent(getActivity(), getGroupNumber(), categoryId, categoryName);
            startActivityForResult(intent, OP_SIGN_CATEGORY);
        } else if (id == R.id.sign_address_item) {
            // Set before the picker opens so the onResume that follows its return does not restart
            // the locator; onActivityResult clears it only if no address comes back.
            addressPicking = true;
            intent = BaseSearchLocation.createIntent(getActivity());
            intent.putExtra("title", getString(R.string.sign_address_title));
            startActivityForResult(intent, OP_SIGN_ADDRESS);
        } else if (id == R.id.person_select_item) {
            ArrayList<String> excludeList = null;
            // Ids of members already chosen, without repeats; stays null when none are chosen.
            if (members != null && !members.isEmpty()) {
                excludeList = new ArrayList<String>();
                for (UserInfo2 u : members) {
                    String uid = u.getUserId();
                    if (!excludeList.contains(uid)) {
                        excludeList.add(uid);
                    }
                }
            }

            intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, excludeList, null);
            GroupMembers.putSelectType(intent, 7);
            GroupMembers.putSelectAll(intent, selectAll);
            startActivityForResult(intent, OP_MEMBER);
        } else if (id == R.id.client_item) {
            intent = CRMClientList.newIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName());
            startActivityForResult(intent, OP_CRM_CLIENT);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the locator when the view goes, since onLocationUpdated writes to addressView.
        if (locator != null) {
            locator.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while an address pick is pending; otherwise the first resume after onViewCreated
        // starts the locator and requests a fix a second time.
        if (!addressPicking) {
            if (locator == null) {
                locator = new Locator(getActivity(), this);
            }
            locator.start();
            locator.requestLocation();
        }
    }

    @Override
    public void onLocationUpdated(int requestId, LocationApi.LocationResult location) {
        // Ignored for a null result, once the fragment is detached, or before addressView is
        // bound.
        if (isAdded() && location != null && addressView != null) {
            if (this.location == null) {
                this.location = new LocationInfo();
            }

            this.location.setLatitude(String.valueOf(location.getLatitude()));
            this.location.setLongitude(String.valueOf(location.getLongitude()));
            // The fix's address replaces any address picked earlier.
            this.location.setName(location.getAddress());

            addressView.setText(StringUtils.nullToEmpty(this.location.getName()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.sign_type_item).setOnClickListener(this);
        // The category and member rows get click handling but are hidden; their value views are
        // still bound below.
        view.findViewById(R.id.sign_type_item).setVisibility(View.GONE);
        view.findViewById(R.id.sign_address_item).setOnClickListener(this);
        view.findViewById(R.id.person_select_item).setOnClickListener(this);
        view.findViewById(R.id.person_select_item).setVisibility(View.GONE);

        personView = (TextView) view.findViewById(R.id.person_value);
        categoryView = (TextView) view.findViewById(R.id.sign_type_value);
        addressView = (TextView) view.findViewById(R.id.address_value);

        // Requests a fix as soon as the view exists; onResume then starts the locator again.
        locator = new Locator(getActivity(), this);
        locator.start();
        locator.requestLocation();

        // Bound here, while the client row is made clickable only in onActivityCreated.
        clientView = (TextView) view.findViewById(R.id.client_value);
    }
}
