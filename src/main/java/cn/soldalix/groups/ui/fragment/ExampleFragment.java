/*
 * Shows one practice message and sends answers to it. onCreate reads the message id, group and
 * title from the arguments, and onActivityCreated starts the first load. A 1032 reply goes to
 * showMessage, which parses the questionnaire and binds it to the QuestionView. A chosen option
 * comes back through onOptionChosen and is submitted. A successful 1056 reply runs loadMessage
 * again, so the screen redraws from the server. messageType is the one state carried from a load
 * to the submissions that follow.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * The detail of a practice message: its title, join count or score, and its questions. A tap on
 * an option sends that answer; the message is then fetched again, so the results show.
 */
public class ExampleFragment extends BaseFragment implements View.OnClickListener,
        QuestionView.OptionSelectListener {

    private String msgId;
    private String groupNumber;
    private String title;
    /**
     * Set by showMessage from the loaded message and sent with every answer; it stays null until
     * the first load has succeeded.
     */
    private String messageType;

    private TextView titleView;
    private TextView summaryView;
    private QuestionView questionView;

    public static ExampleFragment newInstance(Bundle args) {
        ExampleFragment f = new ExampleFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The questionnaire of the message: a practice keeps it in its extension data.
     */
    protected String getQuestionnaire(ChatMessage message) {
        // showMessage parses this string and also hands it raw to the QuestionView; a subclass can
        // override it to read the questionnaire from another part of the message.
        return message.getExtension();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_course_example, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are required here: newInstance sets them, and a fragment built without them
        // fails on this call.
        msgId = args.getString("msg_id");
        // Builders of the screen put the message's group under category_id.
        groupNumber = args.getString("category_id");
        title = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setBackButton(view, this);
        titleView = (TextView) view.findViewById(R.id.example_title);
        summaryView = (TextView) view.findViewById(R.id.example_summary);
        questionView = (QuestionView) view.findViewById(R.id.example_questions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress(getString(R.string.loading_data), true);
        loadMessage();
    }

    private void loadMessage() {
        // Every request made here and in onOptionChosen is preceded by ensureResultHandler and
        // passes a ResponseCallback over this fragment; the replies are handled in
        // onMessageReceived.
        ensureResultHandler();
        MessageService2.getInstance(getActivity().getApplicationContext()).loadMessage(msgId, groupNumber,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    private void showMessage(ChatMessage message) {
        messageType = message.getType();
        String json = getQuestionnaire(message);
        // A null or empty extension is not parsed, so q is null and the summary below is cleared.
        QuestionnaireWrapper.Questionnaire q = StringUtils.isEmpty(json) ? null
                : QuestionnaireWrapper.Questionnaire.parse(json);
        // The questionnaire's own title wins when it is non-empty; otherwise the message title is
        // shown, with null becoming an empty string.
        String text = q != null && !StringUtils.isEmpty(q.getTitle()) ? q.getTitle() : message.getTitle();
        titleView.setText(StringUtils.nullToEmpty(text));
        // A score needs the questionnaire finished and both scores present: finished with 8 of a
        // full score of 10 shows the answer format filled with 8 and 10. Unfinished, or with
        // either score null, it shows the join count instead.
        if (q == null) {
            summaryView.setText("");
        } else if (q.isFinished() && q.getScore() != null && q.getFullScore() != null) {
            summaryView.setText(getString(R.string.answer_example_fmt, q.getScore(), q.getFullScore()));
        } else {
            summaryView.setText(getString(R.string.join_title_fmt, q.getJoinCount()));
        }
        questionView.setVisibility(View.VISIBLE);
        questionView.bind(msgId, json, this, 0);
    }

    @Override
    public void onOptionChosen(String messageId, QuestionnaireWrapper.Questionnaire answer) {
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        // Sends the group, the message id from the QuestionView, the user, the answer and the
        // messageType of the last load, together with the group's message URI.
        MessageService2.getInstance(getActivity().getApplicationContext()).submitQuestionAnswer(groupNumber,
                messageId, UserInfo.getInstance().getUserId(), answer, 0, new ResponseCallback(this),
                MessageService2.getMessageUri(groupNumber), messageType);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment has left its activity; without this check
        // getString and getActivity would be used on a detached fragment.
        if (!isAdded()) {
            return;
        }
        switch (response.getHeader().getRequestType()) {
            case 1032: {
                dismissProgress();
                MessageListResponse r = (MessageListResponse) response.getData();
                // Success is code 1; only the first message of the list is shown, and a missing or
                // empty list is reported as an error.
                List<ChatMessage> messages = r == null || r.getCode() != 1 ? null : r.getMessages();
                if (messages == null || messages.isEmpty()) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showMessage(messages.get(0));
                break;
            }
            case 1056: {
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                // On success the progress stays up and loadMessage fetches the message again; the
                // 1032 reply then dismisses the progress and shows the updated results.
                if (r == null || r.getCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                loadMessage();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
