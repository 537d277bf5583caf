/*
 * Confirms sending a chosen greeting card to a contact, with optional blessing text, and handles
 * payment when the server asks for it. onCreate rebuilds the chosen card from JSON in the
 * arguments. onActivityCreated sets up the ok button, the sender's name and the card image only
 * when a card was parsed. submit sends the card under request 1050. If the first card in that
 * reply has a positive order id, an action sheet offers two payment channels. pay then requests
 * charge info under request 1054, and a charge that holds "credential" is handed to Ping++, whose
 * result comes back through onActivityResult. A shared requestSeq, raised for each request, lets
 * the code drop replies to earlier requests. A successful send or payment refreshes the message
 * and finishes with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.SocialConfig;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ChargeResp;
import cn.soldalix.groups.logic.transport.data.GreetingCardResp;
import cn.soldalix.groups.logic.transport.data.GreetingCardResp.GreetingCard;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;

import java.util.List;

/**
 * 发送贺卡和金额
 */
public final class GreetingCardFragment extends BaseFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private String messageId;

    private String contactId;

    private String contactName;

    private String groupNumber;

    /**
     * Stays null when the arguments carry no "json_string". In that case onActivityCreated skips
     * the ok button, the name and the image.
     */
    private MemberItem selectedItem;

    private ScaleFixedImageView image;

    private EditText blessingInput;

    private TextView nameView;

    /**
     * 创建一个发送贺卡的Fragment
     */
    public static GreetingCardFragment newInstance(Bundle data) {
        GreetingCardFragment f = new GreetingCardFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_select_greeting_card, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        ResponseHeader responseHeader = response.getHeader();
        int requestCode = responseHeader.getRequestCode();
        switch (requestCode) {
        case 1050: {
            // The request object from the header is read as a CountResponse to get the sequence
            // number it was sent with. A mismatch means a later request has since gone out, so
            // this reply is ignored.
            MessageService2.CountResponse resp = (MessageService2.CountResponse) responseHeader.getRequest();
            if (resp.getSeq() != requestSeq) {
                return;
            }
            GreetingCardResp r = (GreetingCardResp) response.getData();
            if (r != null && r.getCode() == 1) {
                List<GreetingCard> cards = r.getGreetingCards();
                if (cards != null && !cards.isEmpty()) {
                    // Only the first card in the reply decides whether payment is needed.
                    GreetingCard card = cards.get(0);
                    if (card != null) {
                        Long orderId = card.getOrderId();
                        // A positive order id means the card must be paid for. The order id and
                        // amount are kept for pay and for the sheet title, and the method returns
                        // without finishing. With no cards, a null first card or no order id, the
                        // send counts as complete.
                        if (orderId != null && orderId > 0) {
                            dismissProgress();
                            this.orderId = orderId;
                            this.amount = card.getValue();
                            SocialConfig config = AppConfig.socialConfig;
                            showPaymentDialog();
                            return;
                        }
                    }
                }
                showLongToastResource(R.string.confirm_select_greeting_card_ok);
                // Refreshes the message this card was sent for, so that its new state can be
                // picked up, and then closes the screen.
                MessageService2.getInstance(getActivity().getApplicationContext()).refreshMessage(messageId, groupNumber, UserInfo.getInstance().getUserId(), null);
                finishWithResult(null);
            } else {
                dismissProgress();
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
            break;
        }
        case 1054:{
            MessageService2.CountResponse resp = (MessageService2.CountResponse) responseHeader.getRequest();
            if (resp.getSeq() != requestSeq) {
                return;
            }
            ChargeResp r = (ChargeResp) response.getData();
            if (r != null && r.getCode() == 1) {
                JsonObject charge = r.getCharge();
                // A charge without "credential" falls through to the error dialog below, as a
                // failed reply does.
                if (charge != null && charge.has("credential")) {
                    dismissProgress();
                    // The charge is turned into a JSON string with Gson and passed to Ping++. Its
                    // result returns to onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(getActivity(), JsonHelper.getGson().toJson(charge));
                    return;
                }
            }
            dismissProgress();
            UiHelper.showResponseError(this, getActivity(), response, 0);
            break;
        }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run at this point, so nameView and image are set. The name is
        // only replaced when the member lookup finds one.
        if (selectedItem != null) {
            UiHelper.setRightButton(getView(), R.drawable.ic_ok, this);
            String userId = UserInfo.getInstance().getUserId();
            String name = GroupMember.getMemberName(getActivity(), groupNumber, userId, userId);
            if (name != null) {
                nameView.setText(name);
            }
            String url = selectedItem.getImageUrl();
            // Only a non-empty URL is passed through UrlBuilder. A null or empty URL goes to
            // displayImage unchanged.
            if (!StringUtils.isEmpty(url)) {
                url = UrlBuilder.buildUrl(url);
            }
            ImageLoader.displayImage(image, url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        /**处理Ping++支付返回结果*/
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result is handled as follows: "success" finishes with a result, "cancel" and
                // "invalid" each show their own message, and any other value is treated as a
                // failure.
                String result = data.getExtras().getString("pay_result");
                AppLogger.log("PAY", String.format("pay_result: %s, error_msg: %s, extra_msg: %s",
                        result, data.getExtras().getString("error_msg"), data.getExtras().getString("extra_msg")));
                if ("success".equals(result)) {
                    showLongToastResource(R.string.confirm_select_greeting_card_pay_ok);
                    MessageService2.getInstance(getActivity().getApplicationContext()).refreshMessage(messageId, groupNumber, UserInfo.getInstance().getUserId(), null);
                    finishWithResult(null);
                } else if ("cancel".equals(result)) {
                    showMessage(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                }  else if ("invalid".equals(result)) {
                    // The "invalid" message depends on the channel remembered by pay: "wx" gets
                    // its own text, and every other channel shares one text.
                    String channel = payChannel;
                    if ("wx".equals(channel)) {
                        showMessage(getString(R.string.confirm_select_greeting_card_pay_wx_not_installed));
                    } else {
                        showMessage(getString(R.string.confirm_select_greeting_card_pay_not_installed));
                    }
                }  else {
                    showMessage(getString(R.string.confirm_select_greeting_card_pay_failed));
                }
            } else {
                // Any result that is not OK is logged and reported as a cancellation.
                AppLogger.log("PAY", "resultCode: " + resultCode);
                showMessage(getString(R.string.confirm_select_greeting_card_pay_cancelled));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
        case R.id.title_right_img_btn:
            submit();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            messageId = data.getString("msg_id");
            contactId = data.getString("contact_id");
            contactName = data.getString("contact_name");
            groupNumber = data.getString("group_number");
            String memberItem = data.getString("json_string");
            if (!StringUtils.isEmpty(memberItem)) {
                selectedItem = MemberItem.fromJson(memberItem);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the sheet and setting the field to null makes showPaymentDialog build a new
        // sheet the next time the view exists.
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }

        // Closes the latest message dialog so that it does not stay open after this view is gone.
        if (progressDialog3 != null) {
            if (progressDialog3.isShowing()) {
                progressDialog3.dismiss();
            }
            progressDialog3 = null;
        }
    }

    /**
     * Raised by submit and by pay before each request. Replies to requests 1050 and 1054 are
     * dropped unless they carry the current value.
     */
    private int requestSeq;

    /**
     * Hides the keyboard and shows progress, then sends the trimmed blessing. Input that is empty
     * or only whitespace is sent as null, so "  " becomes null.
     */
    private synchronized void submit() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);

        String content = blessingInput.getText().toString().trim();

        // Needs selectedItem and its id to be non-null. Reaching this only through the ok button,
        // which is set up only when a card was parsed, holds to that rule.
        MessageService2.getInstance(getActivity().getApplicationContext()).
                sendGreetingCard(messageId, selectedItem.getId().longValue(), content.length() <= 0 ? null : content,
                        contactId, UserInfo.getInstance().getUserId(), ++requestSeq, new ResponseCallback(this));
    }

    private ConfirmDialog progressDialog3;

    /**
     * Each call makes a new dialog. The field keeps only the most recent one, which is the one
     * onDestroyView closes.
     */
    private void showMessage(String message) {
        ConfirmDialog progressDialog3 = UiHelper.createDialog(getActivity());
        this.progressDialog3 = progressDialog3;
        progressDialog3.setContentText(message);
        progressDialog3.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
        progressDialog3.show();
    }

    private ActionSheet dialog;

    /**
     * Taken from the first card of the 1050 reply and sent with every charge request.
     */
    private long orderId;

    //值
    private float amount;

    /**
     * The channel is stored so that onActivityResult can choose the matching message for an
     * "invalid" payment result.
     */
    private synchronized void pay(String payChannel) {
        ensureResultHandler();
        showProgress(getString(R.string.please_wait), false);
        MessageService2.getInstance(getActivity().getApplicationContext()).getChargeInfo(orderId, payChannel, ++requestSeq, new ResponseCallback(this));
        this.payChannel = payChannel;
    }

    private String payChannel;

    /**
     * The sheet is built once and reused after that. Its title shows the amount with two decimals,
     * so 5.5 shows as "5.50". Item ids 1 and 2 map to the "wx" and "alipay" channels in
     * onDialogItemClick.
     */
    private synchronized void showPaymentDialog() {
        if (dialog == null) {
            ActionSheet dialog = new ActionSheet(getActivity());
            this.dialog = dialog;
            dialog.setListener(this);
            dialog.setTitle(getString(R.string.confirm_select_greeting_card_amount, String.format("%.2f", amount)));
            dialog.setShowCancel(true);
            dialog.addItem(1, getString(R.string.confirm_select_greeting_card_weixin_pay));
            dialog.addItem(2, getString(R.string.confirm_select_greeting_card_alipay));
        }
        dialog.show();
    }

    @Override
    public void onDialogItemClick(ActionSheet dialog, ActionSheet.ActionSheetItem item) {
        // Ignores clicks from any sheet other than the one this fragment keeps.
        if (dialog == this.dialog) {
            switch (item.getId()) {
            case 1:
                pay("wx");
                break;
            case 2:
                pay("alipay");
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.confirm_select_greeting_card_title);
        UiHelper.setSubtitle(this, getString(R.string.select_greeting_card_to_who, StringUtils.nullToEmpty(contactName)));
        UiHelper.setBackButton(view, this);
        image = (ScaleFixedImageView) view.findViewById(R.id.image);
        image.setScale(1.0f);
        blessingInput = (EditText) view.findViewById(R.id.blessing);
        // Blessing input is limited by CacheHelper's CountingFilter, which is given 300.
        blessingInput.setFilters(new InputFilter[]{new CacheHelper.CountingFilter(getActivity(), 300)});
        nameView = (TextView) view.findViewById(R.id.name);
    }
}
