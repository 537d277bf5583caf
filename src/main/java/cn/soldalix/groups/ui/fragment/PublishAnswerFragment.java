/*
 * Composes a single-question poll message: the base publishing fragment provides the title input,
 * and this class manages three to five option inputs. onViewCreated finds the options container
 * and wires the add button. onActivityCreated reads the group identifiers and message type, then
 * adds the first three option rows. Rows are added when the add button is clicked or when the
 * third or fourth row gains focus, up to five. send collects the non-empty options and requires at
 * least two. It then packs the title and options into an AnswerData questionnaire serialized as
 * the extension type and submits the message through MessageManager.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.db.model.MessageRecord;
import cn.soldalix.groups.logic.transport.data.AnswerData;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 发布questionnaire
 */
public final class PublishAnswerFragment extends PublishMessageFragment implements View.OnClickListener {

    private String groupId;
    private String groupName;
    /**
     * Used both as the outgoing message's group id and for the sender's member lookup.
     */
    private String groupNumber;
    private String messageType;
    private LinearLayout optionsLayout;
    /**
     * One filter instance is shared by every option row, so its maximum length applies to all of
     * them.
     */
    private Utility.LengthFilter lengthFilter;

    public static PublishAnswerFragment newInstance(Bundle args) {
        PublishAnswerFragment f = new PublishAnswerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_answer_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_answer;
    }

    @Override
    protected int getHintText() {
        return R.string.answer_title_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.answer_title_empty_tip;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, after onViewCreated has set optionsLayout, which showSoftInput
        // needs.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupName = data.getString("group_name");
        groupNumber = data.getString("group_number");
        messageType = data.getString("message_type");

        showSoftInput();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        optionsLayout = (LinearLayout) view.findViewById(R.id.options_view);
        view.findViewById(R.id.add_option).setOnClickListener(this);
    }

    /**
     * The first call adds three rows tagged 0, 1 and 2. Each later call adds one row tagged with
     * the current count, and it stops once there are five rows.
     */
    private void showSoftInput() {
        int ic = optionsLayout.getChildCount();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (ic <= 0) {
            for (int i = 0; i < 3; i++) {
                View child = inflater.inflate(R.layout.options_item, optionsLayout, false);
                bindOptionView(i, child);
                optionsLayout.addView(child);
            }
        } else if (ic != 5) {
            View child = inflater.inflate(R.layout.options_item, optionsLayout, false);
            bindOptionView(ic, child);
            optionsLayout.addView(child);
        }
    }

    private void bindOptionView(int i, View child) {
        EditText ansView = (EditText) child.findViewById(R.id.answer_option);
        // The tag is the zero-based row index the focus listener reads; the hint shows it
        // one-based.
        ansView.setHint(getString(R.string.answer_options_hint_fmt, i + 1));
        ansView.setTag(Integer.valueOf(i));
        ansView.setOnFocusChangeListener(new OptionFocusListener());

        if (lengthFilter == null) {
            lengthFilter = new Utility.LengthFilter(getActivity());
        }

        InputFilter[] filters = ansView.getFilters();
        // Keeps any existing filters and appends the shared length filter. Example: with one
        // existing filter the new array has length 2, the copy fills index 0 and the length filter
        // goes to index 1.
        InputFilter[] newFilters = new InputFilter[(filters != null ? filters.length : 0) + 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
        }
        newFilters[newFilters.length - 1] = lengthFilter;
        ansView.setFilters(newFilters);
        // Setting 60 on the shared instance applies to every row already bound as well as this
        // one.
        lengthFilter.setMaxLength(60);
    }

    /**
     * Adds one row unless the count already equals i or has reached five. Example: with three
     * rows, focusing tag 2 gives 3 ≠ 2 and adds a fourth row; focusing tag 3 with four rows adds a
     * fifth.
     */
    protected void ensureOptionCount(int i) {
        int ic = optionsLayout.getChildCount();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (ic == i) {
            return;
        }

        if (ic != 5) {
            View child = inflater.inflate(R.layout.options_item, optionsLayout, false);
            bindOptionView(ic, child);
            optionsLayout.addView(child);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_option) {
            showSoftInput();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void send() {
        // Once a message has been submitted, further sends are ignored.
        if (isSubmitted()) {
            return;
        }
        // The base class builds the message from the title input; null stops the send here.
        ChatMessage message = buildMessage(true);
        if (message == null) {
            return;
        }
        String title = message.getContent();
        ArrayList<String> ops = new ArrayList<String>();
        int ic = optionsLayout.getChildCount();
        // Empty rows are skipped. Example: rows "A", "" and "B" give ops [A, B], which passes the
        // two-option minimum.
        for (int i = 0; i < ic; i++) {
            View optionView = optionsLayout.getChildAt(i);
            if (optionView != null) {
                EditText editText = (EditText) optionView.findViewById(R.id.answer_option);
                if (editText != null) {
                    String value = editText.getText().toString();
                    if (!StringUtils.isEmpty(value)) {
                        ops.add(value);
                    }
                }
            }
        }
        if (ops.isEmpty() || ops.size() < 2) {
            showToastResource(R.string.answer_options_min_tip);
            return;
        }

        // Options keep the on-screen row order.
        AnswerData.Question question = new AnswerData.Question();
        question.setTitle(title);
        ArrayList<AnswerData.Option> optionList = new ArrayList<AnswerData.Option>();
        for (String t : ops) {
            AnswerData.Option option = new AnswerData.Option();
            optionList.add(option);
            option.setText(t);
        }
        question.setOptions(optionList);

        AnswerData.Content questionnaire = new AnswerData.Content();
        ArrayList<AnswerData.Question> questions = new ArrayList<AnswerData.Question>();
        questions.add(question);
        questionnaire.setQuestions(questions);


        // The group id is set from groupNumber, not groupId.
        message.setType(messageType);
        message.setGroupId(groupNumber);

        Utility.prepareMessage(message);

        fillUserInfo(message);
        // The title now lives only in the questionnaire JSON carried in the extension type, so the
        // plain content is cleared.
        message.setContent((String) null);
        message.setExtensionType(questionnaire.toJson());
        MessageManager messageService = MessageManager.getInstance(getActivity().getApplicationContext());
        String userId = UserInfo.getInstance().getUserId();
        MessageRecord chatMessage = messageService.submitMessage(message, userId);

        // A null record leaves the fragment unsubmitted, so the user can send again.
        if (chatMessage != null) {
            markSubmitted();

            // Without attachments the message goes through the base sendToService; otherwise
            // MessageSender sends the stored record by its message id and group.
            if (message.getAttachments() == null || message.getAttachments().isEmpty()) {
                sendToService(messageService, message, userId);
            } else {
                MessageSender.getInstance(getActivity()).sendMessage(chatMessage.getMessageId(), chatMessage.getGroupId(), userId);
            }
            resetAfterSend();
        }
    }

    @Override
    protected boolean hasContent() {
        // Content counts as present if the base reports it or any option row contains text.
        boolean has = super.hasContent();
        if (has) {
            return true;
        }
        int ic = optionsLayout.getChildCount();
        for (int i = 0; i < ic; i++) {
            View optionView = optionsLayout.getChildAt(i);
            if (optionView != null) {
                EditText editText = (EditText) optionView.findViewById(R.id.answer_option);
                if (editText != null && editText.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void fillUserInfo(ChatMessage message) {
        // Looks up the current user as a member of this group to fill sender name and avatar; if
        // none is found those fields stay as they were.
        DbSqlUtils.GroupMember user = DbSqlUtils.GroupMember.query(
                getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        if (user != null) {
            message.setFromUserName(user.getName());
            message.setFromUserAvatar(user.getAvatar());
        }
    }

    /**
     * Grows the option list when the user moves focus into a late row.
     */
    public final class OptionFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    int i = tag.intValue();
                    // Only tags 2 and 3, the third and fourth rows, trigger growth, and
                    // ensureOptionCount caps the list at five.
                    if (i >= 2 && i < 4) {
                        ensureOptionCount(i);
                    }
                }
            }
        }
    }
}
