/*
 * Leave-request form: the user picks a person, a leave type with optional symptoms, and a start
 * and end time, then sends a chat message that carries the leave record as JSON. Leave-type
 * options come from a cache read in onActivityCreated, and a category query is sent to refresh
 * them; a 1280 reply with data replaces symptomOptions. Choosing an option creates leaveRecord.
 * Type 2 opens a symptom screen whose result (request 106) fills the record's type name and
 * symptom ids, while type 3 sets the name directly. One DateHourPicker serves both times, and
 * isPickingStartTime tells onPickerConfirmed which one to set. send checks every field before
 * building the message; a 1026 reply either closes the form or shows the error.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.model.leave.LeaveRecord;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.TimeSlot;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class PublishLeaveFragment extends PublishMessageFragment
		implements ActionSheet.ActionSheetListener, PickerBase.PickerListener {

	private TextView personText;
	private TextView typeText;
	private TextView startTimeText;
	private TextView endTimeText;
    /**
     * Package-private so HidePickerTask can hide it; the same picker is used for both the start
     * time and the end time.
     */
    DateHourPicker datePicker;
	
	private Date startTime;
	private Date endTime;
	private UserInfo2 selectedPerson;
	/**
	 * Filled from the cache or from a successful 1280 reply; while it is null or empty, tapping
	 * the leave-type item does nothing.
	 */
	private ArrayList<ResourceListResponse.MemberItem> symptomOptions;
	/**
	 * The option last chosen in the action sheet; it is left out of the next sheet, and request
	 * 106 results are ignored while it is null.
	 */
	private ResourceListResponse.MemberItem selectedOption;

    private ActionSheet optionPicker;
    /**
     * Set by the start or end item's click and read in onPickerConfirmed to decide which time the
     * picked date sets.
     */
    private boolean isPickingStartTime;
    /**
     * Created on the first option choice and then reused, so fields from earlier choices stay;
     * send returns silently while it is null.
     */
    private LeaveRecord leaveRecord;
    /**
     * The last parsed symptom list; onOptionSelected passes it back to the symptom screen so
     * earlier picks are preselected.
     */
    private ArrayList<ResourceListResponse.MemberItem> selectedSymptoms;
	
	/**
	 * 创建一个PublishLeaveFragment对象
	 * 
	 * @param args 参数
	 * @return PublishLeaveFragment
	 */
	public static PublishLeaveFragment newInstance(Bundle args) {
		PublishLeaveFragment f = new PublishLeaveFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.publish_leave;
	}

	@Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached, when getString and getActivity would
        // fail, so they are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                // Only code 1 with a non-empty list replaces the options; a failed or empty reply
                // keeps the cached list.
                if (r != null && r.getCode() == 1) {
                    ArrayList<ResourceListResponse.MemberItem> options = r.getData();
                    if (options != null && !options.isEmpty()) {
                        symptomOptions = options;
                    }
                }
                break;
            }
            case 1026:
                MessageListResponse response1 = (MessageListResponse) response.getData();
                // A null body or any code other than 1 is a failure: the error is shown and the
                // form stays open.
                if (response1 == null || response1.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    lastClickTime = System.currentTimeMillis();
                } else {
                    closeSelf();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View view = v.findViewById(R.id.leave_person_item);
        view.setOnClickListener(this);
        personText = (TextView) v.findViewById(R.id.leave_person);

        view = v.findViewById(R.id.leave_type_item);
        view.setOnClickListener(this);
        typeText = (TextView) v.findViewById(R.id.leave_type);

		view = v.findViewById(R.id.start_time_item);
		view.setOnClickListener(this);
		startTimeText = (TextView) v.findViewById(R.id.start_time_value);

		view = v.findViewById(R.id.end_time_item);
        view.setOnClickListener(this);
		endTimeText = (TextView) v.findViewById(R.id.end_time_value);

        // The picker must be initialised before its first setDate.
        datePicker = (DateHourPicker) v.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        datePicker.init();
        // Leaves the composer with text input only; the image, face, at, tag, record and file
        // controls are hidden.
        v.findViewById(R.id.pick_image).setVisibility(View.GONE);
        v.findViewById(R.id.face).setVisibility(View.GONE);
        v.findViewById(R.id.at).setVisibility(View.GONE);
        v.findViewById(R.id.tag).setVisibility(View.GONE);
        v.findViewById(R.id.record).setVisibility(View.GONE);
        v.findViewById(R.id.file).setVisibility(View.GONE);
	}

	@Override
	protected boolean isPublishAllowed() {
		return true;
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            isPickingStartTime = true;
            // With no start time chosen yet, the picker opens at the current moment.
            Date s = startTime;
            if (s == null) {
                s = new Date();
            }
            datePicker.setDate(s);
            datePicker.setVisibility(View.VISIBLE);
            hideKeyboard();
		} else if (id == R.id.end_time_item) {
            isPickingStartTime = false;
            // An end time needs a start time first; the toast asks for it and the picker stays
            // closed.
            if (startTime == null) {
                showToastResource(R.string.meeting_start_time_toast);
            } else {
                Date s = endTime;
                // The default end is one day after the start; for example, a start of 09:00 on the
                // 3rd gives 09:00 on the 4th.
                if (s == null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(startTime);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    s = c.getTime();
                }
                datePicker.setDate(s);
                datePicker.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
		} else if (id == R.id.leave_person_item) {
            // The local list shadows the field; it holds the current person's id as a string so
            // the members screen can preselect it, and it is null when nobody is chosen.
            ArrayList<String> selectedPerson;
            if (this.selectedPerson != null) {
                selectedPerson = new ArrayList<String>();
                selectedPerson.add(String.valueOf(this.selectedPerson.getId()));
            } else {
                selectedPerson = null;
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(),
                    getGroupId(), getGroupNumber(), getGroupName(), false, null, selectedPerson);
            GroupMembers.putSelectType(intent, 4);
            // Select type 4 is set on the intent; the chosen member comes back as request 105 in
            // onActivityResult.
            startActivityForResult(intent, 105);
            datePicker.setVisibility(View.GONE);
        } else if (id == R.id.leave_type_item) {
            datePicker.setVisibility(View.GONE);
            // Hides the picker, then opens the leave-type action sheet built from symptomOptions.
            showSoftInput();
		} else {
            super.onClick(v);
        }
	}

    private void showSoftInput() {
        if (symptomOptions == null || symptomOptions.isEmpty()) {
            return;
        }

        // The sheet is created once with this fragment as listener; its items are rebuilt on every
        // opening.
        if (optionPicker == null) {
            optionPicker = new ActionSheet(getActivity());
            optionPicker.setListener(this);
        }

        ArrayList<ActionSheet.ActionSheetItem> items = new ArrayList<ActionSheet.ActionSheetItem>();
        for (ResourceListResponse.MemberItem option : symptomOptions) {
            // The option already chosen is skipped, so the sheet offers only the other types; each
            // item carries its MemberItem as data for onOptionSelected.
            if (selectedOption != null && option.getId().equals(selectedOption.getId())) {
                continue;
            }
            items.add(ActionSheet.createItem(optionPicker, 0, option.getName(), option));
        }
        optionPicker.clearItems();
        optionPicker.setItems(items);
        optionPicker.show();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. The superclass receives every non-OK result, plus OK results
		// for request codes other than 105 and 106; those two are handled only here.
		if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        }

		switch (requestCode) {
		case 105:
            // 结果数据
            if (data != null) {
                // The members screen returns the chosen user as JSON in "text". An empty extra
                // keeps the earlier choice; a null parse blanks the field, so send stops at the
                // person check.
                String participantJson = data.getStringExtra("text");
                if (!StringUtils.isEmpty(participantJson)) {
                    selectedPerson = UserInfo2.parse(participantJson);
                    if (selectedPerson == null) {
                        personText.setText("");
                    } else {
                        personText.setText(StringUtils.nullToEmpty(selectedPerson.getName()));
                    }
                }
            }
            break;
        case 106:
        // Needs selectedOption, which onOptionSelected sets before it starts request 106.
        if (data != null && selectedOption != null) {
            String text = data.getStringExtra("text");
            ArrayList<ResourceListResponse.MemberItem> members = null;
            if (!StringUtils.isEmpty(text)) {
                try {
                    // SymptomListToken passes the generic list type to Gson; if parsing throws,
                    // members stays null and the result is treated as no symptoms.
                    members = JsonHelper.getGson().fromJson(text, new SymptomListToken(this).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            selectedSymptoms = members;
            if (selectedSymptoms != null && !selectedSymptoms.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                StringBuilder sbId = new StringBuilder();
                // Trace: option Sick with a type 2 symptom of id 12 and a symptom Cough of id 15
                // gives "Sick：" + temperature text + "、Cough" once the trailing separator is
                // dropped, and the ids "12,15".
                sb.append(StringUtils.nullToEmpty(selectedOption.getName())).append("：");
                for (ResourceListResponse.MemberItem s : selectedSymptoms) {
                    if ("2".equals(s.getType())) {
                        sb.append(getString(R.string.temperature_name_fmt, s.getName(), s.getValue()));
                    } else if ("5".equals(s.getType())) {
                        sb.append(StringUtils.nullToEmpty(s.getValue()));
                        // A type 5 symptom's value is free text, so it is shown as-is and also
                        // stored as the record's other symptom.
                        leaveRecord.setOtherSymptom(StringUtils.nullToEmpty(s.getValue()));
                    } else {
                        sb.append(StringUtils.nullToEmpty(s.getName()));
                    }
                    sb.append("、");
                    sbId.append(String.valueOf(s.getId()));
                    sbId.append(",");
                }
                // Each loop pass appends one trailing separator; the list is non-empty here, so
                // both builders have a character to remove.
                sb.deleteCharAt(sb.length() - 1);
                sbId.deleteCharAt(sbId.length() - 1);

                // The diagnosis extras are read only when the symptom screen returned
                // diagnosisCauseId; without them the record's diagnosis fields are left as they
                // were.
                if (data.hasExtra("diagnosisCauseId")) {
                    String diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
                    String diagnosisCauseText = data.getStringExtra("diagnosisCauseText");
                    String status = data.getStringExtra("status");
                    if (!StringUtils.isEmpty(diagnosisCauseText)) {
                        sb.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(diagnosisCauseText)));
                    }
                    if (!StringUtils.isEmpty(diagnosisCauseId)) {
                        leaveRecord.setDiagnosisCauseId(diagnosisCauseId);
                    }
                    // The diagnosis text becomes the record's diagnosis result only when status is
                    // "7".
                    if ("7".equals(status)) {
                        leaveRecord.setDiagnosisResult(StringUtils.nullToEmpty(diagnosisCauseText));
                    }
                }

                leaveRecord.setTypeName(sb.toString());
                leaveRecord.setSymptomIds(sbId.toString());
                typeText.setText(leaveRecord.getTypeName());
            } else {
                // With no symptoms the visible type is cleared, so send stops at the type check,
                // while the record keeps the bare option name and empty symptom ids.
                typeText.setText("");
                leaveRecord.setTypeName(StringUtils.nullToEmpty(selectedOption.getName()));
                leaveRecord.setSymptomIds("");
            }
        }
        break;
        default:
           if (resultCode == -1) {
               super.onActivityResult(requestCode, resultCode, data);
           }
            break;
		}
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.leave_title);
	}

	@Override
	protected int getHintText() {
		return R.string.leave_content_hint;
	}
	
	/**
	 * Any chosen person, type, start or end counts as content; only when all four are empty does
	 * the superclass decide from its own fields.
	 */
	@Override
    protected boolean hasContent() {
        if (StringUtils.isEmpty(personText.getText().toString())
        		&& StringUtils.isEmpty(typeText.getText().toString())
        		&& startTime == null && endTime == null) {
        	return super.hasContent();
        }
        
    	return true;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The user id is both the cache owner and the query user; category "25" selects the
        // resource list used for leave types.
        String type = UserInfo.getInstance().getUserId();
        String c = CategoryTransport.categoryName(type, "25");
        long lastTime = 0L;
        ResourceListResponse r = CacheHelper.readCache(getActivity(), type, c, ResourceListResponse.class);
        if (r != null) {
            // The cache's last update time, or 0 when there is no cache or no timestamp, is passed
            // to the query below.
            if (r.getLastUpdateTime() != null) {
                lastTime = r.getLastUpdateTime();
            }
            symptomOptions = r.getData();
        }

        CategoryTransport categoryTransport = new CategoryTransport(getActivity().getApplicationContext());
        // The handler is ensured before the callback is created; the reply is handled in
        // onMessageReceived.
        ensureResultHandler();
        categoryTransport.queryCategory(type, lastTime, "25", new ResponseCallback(this));
	}
	
	@Override
	protected void send() {
        // Checks run in order and stop at the first failure with its toast: person, type, start,
        // end, then the time order.
        String p = personText.getText().toString();
        if (StringUtils.isEmpty(p)) {
            showToastResource(R.string.leave_person_tip);
            return;
        }

        p = typeText.getText().toString();
        if (StringUtils.isEmpty(p)) {
            showToastResource(R.string.leave_type_tip);
            return;
        }

        if (startTime == null) {
            showToastResource(R.string.meeting_start_time_toast);
            return;
        }

        if (endTime == null) {
            showToastResource(R.string.meeting_end_time_toast);
            return;
        }

        // The end must be strictly after the start; equal times are rejected as well.
        if (startTime.equals(endTime) || endTime.before(startTime)) {
            showToastResource(R.string.meeting_end_before_start_toast);
            return;
        }

        // typeText is filled only after onOptionSelected has created leaveRecord, so this returns
        // without any message.
        if (leaveRecord == null) {
            return;
        }
        // A non-empty person text implies selectedPerson is set, because personText is filled only
        // from a parsed user.
        leaveRecord.setUserId(Long.valueOf(selectedPerson.getUserId()));
        leaveRecord.setUserName(StringUtils.nullToEmpty(selectedPerson.getName()));

        ChatMessage message = buildMessage(true);
        if (message == null) {
            return;
        }

        // Typed text moves into the record's remark and the message content is cleared, so the
        // text travels only inside the record.
        if (!StringUtils.isEmpty(message.getContent())) {
            leaveRecord.setRemark(message.getContent());
            message.setContent(null);
        }

        ChatMessage.MessageData data = new ChatMessage.MessageData();
        List<String> dataList = new ArrayList<String>();
        // The record is serialised with Gson as the only entry of the table data.
        dataList.add(JsonHelper.getGson().toJson(leaveRecord));
        data.setData(dataList);
        message.setTable(data);
        message.setGroupId(getGroupNumber());
        message.setRefId(MessageService2.generateRefId());

        fillUserInfo(message);
        CacheHelper.prepareMessage(message);

        message.setType(getMessageType());

        // 时间段
        List<TimeSlot> tl = new ArrayList<TimeSlot>();
        if (startTime != null) {
            TimeSlot timeSlot = new TimeSlot();
            timeSlot.setType("start");
            timeSlot.setSetTime(DateUtils.formatServerTime(startTime));
            tl.add(timeSlot);
        }
        if (endTime != null) {
            TimeSlot timeSlot = new TimeSlot();
            timeSlot.setType("end");
            timeSlot.setSetTime(DateUtils.formatServerTime(endTime));
            tl.add(timeSlot);
        }
        message.setTimes(tl);

        ensureResultHandler();
        String userId = UserInfo.getInstance().getUserId();
        MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(message, userId, new ResponseCallback(this));
	}

    @Override
    public void onKeyboardHeight(int keyboardHeight) {
        super.onKeyboardHeight(keyboardHeight);
        // View.post runs the hide on the UI thread after the current message, so a picker left
        // open is closed once the keyboard reports its height.
        datePicker.post(new HidePickerTask(this));
    }

    @Override
    public void onOptionSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only selections from the leave-type sheet are handled here.
        if (actionSheet == optionPicker) {
            ResourceListResponse.MemberItem option = (ResourceListResponse.MemberItem) item.getData();
            if (option != null) {
                selectedOption = option;

                if (leaveRecord == null) {
                    leaveRecord = new LeaveRecord();
                }
                // The code is replaced on every choice, while the other fields of the reused
                // record keep their earlier values.
                leaveRecord.setCode(option.getCode());
                // Type 2 opens the symptom screen preloaded from earlier picks: their ids as
                // causes, the temperature from the last type 2 symptom or a default, and the
                // remark from the last type 5 value.
                if ("2".equals(option.getType())) {
                    String temperature = getString(R.string.default_temperature);
                    String mainCause = "";
                    ArrayList<String> causes = null;
                    if (selectedSymptoms != null && !selectedSymptoms.isEmpty()) {
                        causes = new ArrayList<String>();
                        for (ResourceListResponse.MemberItem symptom : selectedSymptoms) {
                            if (symptom.getId() != null) {
                                causes.add(String.valueOf(symptom.getId()));
                                if ("2".equals(symptom.getType())) {
                                    temperature = symptom.getValue();
                                }
                                mainCause = "5".equals(symptom.getType()) ? symptom.getValue() : mainCause;
                            }
                        }
                    }
                    Intent intent = SelectSymptom.createIntent(getActivity(), causes, getGroupNumber(), getString(R.string.symptom_title));
                    SelectSymptom.enablePAttendance(intent);
                    SelectSymptom.setData(intent, temperature);
                    SelectSymptom.setRemark(intent, mainCause);
                    SelectSymptom.enableExtraLeave(intent);
                    startActivityForResult(intent, 106);
                } else if ("3".equals(option.getType())) {
                    typeText.setText(StringUtils.nullToEmpty(option.getName()));
                    leaveRecord.setTypeName(StringUtils.nullToEmpty(option.getName()));
                }
            }
        }
    }

    @Override
    public void onPickerConfirmed() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        // A new start may not be after an existing end nor in the past; on rejection the picker
        // stays open for another choice.
        if (isPickingStartTime) {
            if (endTime != null && endTime.before(date)) {
                showToastResource(R.string.meeting_start_before_end_toast);
            } else {
                // Example: at 10:00, picking 09:00 the same day is rejected with the before-now
                // toast.
                Date now = new Date();
                if (date.before(now)) {
                    showToastResource(R.string.meeting_start_before_now_toast);
                } else {
                    datePicker.setVisibility(View.GONE);
                    startTime = date;
                    startTimeText.setText(DateUtils.formatDateTime(getActivity(), startTime.getTime()));
                }
            }
        } else {
            // Only an end earlier than the start is rejected here; an equal end is accepted, but
            // send refuses it.
            if (startTime != null && date.before(startTime)) {
                showToastResource(R.string.meeting_end_before_start_toast);
            } else {
                String startString = DateUtils.formatDate(startTime);
                DateUtils.daysBetween(startString, DateUtils.formatDate(date));
                datePicker.setVisibility(View.GONE);
                endTime = date;
                endTimeText.setText(DateUtils.formatDateTime(getActivity(), endTime.getTime()));
            }
        }
    }

    @Override
    public void onPickerCancel() {
        // A null check guards this call, because the picker field is set only in onViewCreated.
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
        }
    }

}
