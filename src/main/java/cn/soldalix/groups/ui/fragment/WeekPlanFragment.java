package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectInfo;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse.AvatarInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.DutyDayItem;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.TimeSlot;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase.PickerListener;
import cn.soldalix.groups.utils.DataHelper;
import cn.soldalix.groups.utils.DateHelper;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 周计划
 */
public final class WeekPlanFragment extends PublishMessageFragment implements PickerListener {
    DayWeekMonthPicker datePicker;
    private TextView weekItemValue;
    private ChatMessage plan;
    private CollectInfo planInfo;
    private DutyDayItem selectedRange;
    private AvatarUploader pushService;
    private int currentIndex = 0;


    // 逐个上传媒体文件，全部上传后发送消息
    private void showSoftInput() {
        // currentIndex points at the next file to upload. Each upload reply, handled under 768,
        // stores the returned url in that file's path and calls back here. So the message is sent
        // only once every file has been uploaded. The list must not be null, which send() ensures
        // by calling this only for a non-empty list.
        List<MediaFile> datas = plan.getMediaFiles();
        if (currentIndex == datas.size()) {
            MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(plan,
                    UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            // Reset so the next upload run starts again from the first file.
            this.currentIndex = 0;
        } else {
            MediaFile mediaFile = datas.get(currentIndex);

            // The uploader is fetched once and then reused for every later file.
            if (pushService == null) {
                pushService = AvatarUploader.init(getActivity());
            }
            // The reply comes back through onMessageReceived, which continues the chain.
            pushService.upload(mediaFile.getPath(), null, new ResponseCallback(this));
        }



    }

    /**
     * 周计划
     */
    public static WeekPlanFragment newInstance(Bundle bundle) {
        WeekPlanFragment f = new WeekPlanFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // The hide is posted rather than run directly, so it happens after the current UI pass.
        // This keeps the picker and the soft keyboard from showing together.
        datePicker.post(new WeekPlanHideTask(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_week_plan;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessageReceived(TransportResponse response) {
        if (!isAdded()) {
            return;
        }
        ResponseHeader header = response.getHeader();
        switch (header.getRequestCode()) {
            // Reply to sendMessage. On success the screen closes; otherwise it stays open and
            // lastClickTime is refreshed.
            case 1026:
                dismissProgress();
                MessageListResponse r = (MessageListResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    closeSelf();
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            // Reply to the week range query started in onPickerConfirm.
            case 1047:
                dismissProgress();
                AvatarUploadResponse response1 = (AvatarUploadResponse) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    // The range comes from the request itself, so the label changes only after the
                    // server accepts that range.
                    DutyDayItem range = (DutyDayItem) header.getRequestData();
                    if (range != null) {
                        selectedRange = range;
                        weekItemValue.setText(StringUtils.nullToEmpty(selectedRange.getName()));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    // Clearing the range makes send() refuse until a valid week is picked again.
                    selectedRange = null;
                }
                break;
            // Reply to one media upload in the showSoftInput chain.
            case 768:
                AvatarResponse r1 = (AvatarResponse) response.getData();
                if (r1 != null && r1.getCode() == 1) {
                    AvatarInfo avatarInfo = r1.getData();
                    // A missing url ends the chain and leaves the message unsent.
                    if (avatarInfo == null || StringUtils.isEmpty(avatarInfo.getUrl())) {
                        lastClickTime = System.currentTimeMillis();
                        showToastResource(R.string.action_failed);
                        dismissProgress();
                        return;
                    }

                    String c = avatarInfo.getUrl();
                    List<MediaFile> datas = plan.getMediaFiles();
                    if (datas != null && !datas.isEmpty()) {
                        MediaFile data = datas.get(currentIndex);
                        if (data != null) {
                            // 上传的结果是对于File的 所以data还是本地的模型
                            data.setPath(c);
                            // Advance before calling back, so the next call uploads the following
                            // file or sends the message.
                            currentIndex++;
                            showSoftInput();
                        }
                    }
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.onMessageReceived(response);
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
            // Nothing is queried if the picker has no range; the picker is still hidden.
            DutyDayItem range = datePicker.getDutyDayItem();
            if (range != null) {
                showProgress();
                ensureResultHandler();
                MessageService.getInstance(getActivity()).queryWeekPlan(getGroupNumber(),
                        UserInfo.getInstance().getUserId(), range, new ResponseCallback(this));
            }
        }
    }

    @Override
    protected String getTitleText() {
        // The title includes planInfo's name only when that name is not empty.
        return planInfo == null || StringUtils.isEmpty(planInfo.getName()) ? getString(R.string.publish_week_plan_title)
                : getString(R.string.publish_week_plan_title_fmt, planInfo.getName());
    }

    @Override
    protected int getHintText() {
        return R.string.week_plan;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.please_week_plan;
    }

    @Override
    protected void send() {

        // An empty group name selects the plain title and toast formats below.
        String groupName = planInfo == null ? "" : planInfo.getName();

        // A week range is checked first, before the message is built.
        if (selectedRange == null) {
            if (StringUtils.isEmpty(groupName)) {
                showToastResource(R.string.please_select_plan_time);
            } else {
                showToast(getString(R.string.please_select_plan_time_fmt, groupName));
            }
            return;
        }

        // A null message means building failed, and send() simply returns here.
        ChatMessage message = buildMessage(true);
        if (message == null) {
            return;
        }

        if (StringUtils.isEmpty(message.getContent())) {
            showToastResource(R.string.please_week_plan);
            return;
        }

        // The title always carries the range name; the group name is added only when there is one.
        if (StringUtils.isEmpty(groupName)) {
            message.setTitle(getString(R.string.week_plan_title_fmt,
                    selectedRange.getName()));
        } else {
            message.setTitle(getString(R.string.week_plan_title_app_fmt, groupName,
                    selectedRange.getName()));
        }
        message.setGroupNumber(getGroupNumber());

        DataHelper.prepareMessage(message);

        fillUserInfo(message);


        // The week range travels as two time slots keyed "start" and "end", holding the formatted
        // start and end dates.
        List<TimeSlot> items = new ArrayList<TimeSlot>();
        TimeSlot start = new TimeSlot();
        start.setKey("start");
        start.setValue(DateHelper.format(selectedRange.getStartDate()));
        items.add(start);

        TimeSlot end = new TimeSlot();
        end.setKey("end");
        end.setValue(DateHelper.format(selectedRange.getEndDate()));
        items.add(end);

        message.setTimeSlots(items);

        // 发送消息
        showProgress();
        showProgressDialog(getString(R.string.submitting_data), false);
        ensureResultHandler();

        List<MediaFile> datas = message.getMediaFiles();
        if (datas != null && !datas.isEmpty()) {
            // The message is kept in plan so the upload replies can rewrite its file paths and
            // send it at the end.
            this.plan = message;
            this.currentIndex = 0;
            // 先逐个上传媒体文件
            showSoftInput();
        } else {
            MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message,
                    UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden before the picker is shown, the reverse of what onKeyboardHeight
        // does.
        if (id == R.id.week_item) {
            if (datePicker != null) {
                hideKeyboard();
                datePicker.setVisibility(View.VISIBLE);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // planInfo is looked up per user and message type; it may be null.
        planInfo = CollectInfo.query(getActivity(), UserInfo.getInstance().getUserId(), getMessageType());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = (DayWeekMonthPicker) view.findViewById(R.id.date_picker);
        datePicker.init();
        datePicker.setPickerListener(this);
        datePicker.setPickTypes(new int[1]);
        datePicker.setDate(new Date());
        // The picker starts on the week containing today, built from today's week start and week
        // end.
        DutyDayItem range = new DutyDayItem();
        range.setStartDate(DateHelper.getWeekStart(new Date()));
        range.setEndDate(DateHelper.getWeekEnd(new Date()));
        range.setType(1);
        datePicker.setDutyDayItem(range);
        // The picker stays hidden until week_item is tapped.
        datePicker.setVisibility(View.GONE);

        view.findViewById(R.id.week_item).setOnClickListener(this);
        weekItemValue = (TextView) view.findViewById(R.id.week_item_value);
    }
}
