/*
 * Shows an answer sheet stored in a message record as a list of questions, lets the user fill in
 * text, choices and photos, and submits the answers. Answers live in one map from question id to
 * option list; the adapter is given that map, and the view callbacks edit it in place. Going back
 * saves the map as a draft, and the draft is merged back in when the screen is rebuilt. Submitting
 * first collects each media path that still names a file on the device, uploads those files one
 * per round trip, replaces each local path with the returned URL, and only then sends the sheet.
 * Upload and submit results arrive through onMessageReceived, which starts the next upload or
 * finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageUris;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UploadManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.db.model.MessageRecord;
import cn.soldalix.groups.logic.db.model.PraxisDraft;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.data.AnswerSheet;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.PraxisAnswerRequest;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.UploadResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.PraxisAnswerResult;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.PraxisAnswerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.utils.MessageDialog;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the list views' callbacks itself, so the adapter can send every edit back to this
 * fragment's answer map.
 */
public final class PraxisAnswerFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, CompletionInputView.ValueChangeListener,
        PraxisOptionsView.OnOptionChangedListener, QuestionAnswerMediaView.ImageActionListener {

    private ListView mListView;
    private PraxisAnswerAdapter mAdapter;
    /**
     * Group number and message id come from the arguments and identify both the message record and
     * the draft.
     */
    private String mGroupNumber;
    private String mMsgId;
    /** 问题列表 */
    private List<QuestionItem> mQuestions;
    /** 答案列表 */
    private HashMap<String, List<QuestionOption>> mAnswers;
    /** 答卷 */
    private AnswerSheet mAnswerSheet;
    /** 待上传的文件的集合 */
    private HashMap<String, String> mPendingUploads;
    /** 上传的文件的集合 */
    private HashMap<String, String> mUploadedPaths;
    /**
     * Created on the first upload and reused for the later uploads in the same chain.
     */
    private UploadManager mUploadManager;

    /**
     * The media view and question key that opened the image picker, kept so onActivityResult knows
     * where to store the chosen photos.
     */
    private QuestionAnswerMediaView mMediaView;
    private String mKey;
    /**
     * Held in a field so onDestroyView can dismiss it if it is still showing.
     */
    private MessageDialog mTipDialog;

    /**
     * The bundle is expected to carry "group_number" and "msg_id" strings, which onCreate reads.
     */
    public static PraxisAnswerFragment newInstance(Bundle data) {
        PraxisAnswerFragment f = new PraxisAnswerFragment();
        f.setArguments(data);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        mGroupNumber = data.getString("group_number");
        mMsgId = data.getString("msg_id");
        // Without a message id neither the record nor a draft can be looked up, so the screen
        // closes.
        if (StringUtils.isEmpty(mMsgId)) {
            closeSelf();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list);

        UIAction.setTitle(this, getString(R.string.praxis_start_answer_title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setBackButton(view, this);

        ListView lv = mListView;
        // The first getAdapter call creates both the adapter and the answer map; onActivityCreated
        // runs after this and writes into that map.
        lv.setAdapter(getAdapter());
        // Item clicks are not handled at list level; answers come in through the row views' own
        // listeners.
        lv.setOnItemClickListener(null);
        lv.setOnScrollListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads this message's record for the current user; if the record, its JSON or the parsed
        // sheet is missing, the method returns and the list stays empty.
        final Uri db = MessageUris.getUri(mGroupNumber);
        MessageRecord answerRecord = MessageRecord.query(getActivity(), db, mMsgId,
                UserInfo.getInstance().getUserId());
        if (answerRecord == null) {
            return;
        }
        final String jsonString = answerRecord.getJsonData();
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }
        AnswerSheet answerSheet = AnswerSheet.fromJson(jsonString);
        if (answerSheet == null) {
            return;
        }
        // mQuestions and mAnswerSheet are set together. onClick saves a draft only when
        // mAnswerSheet is set, and submit is reached only when mQuestions is non-empty, so
        // buildAnswerSheet can always read the sheet id.
        mQuestions = answerSheet.getQuestions();
        mAnswerSheet = answerSheet;
        // A draft is the JSON of a built answer sheet: only answered questions, each holding the
        // user's options. For example, a draft with questions 12 and 15 puts keys "12" and "15"
        // into mAnswers.
        PraxisDraft store = PraxisDraft.query(getActivity(), UserInfo.getInstance().getUserId(), mMsgId);
        if (store != null && !StringUtils.isEmpty(store.getContent())) {
            answerSheet = AnswerSheet.fromJson(store.getContent());
            if (answerSheet != null) {
                List<QuestionItem> questions = answerSheet.getQuestions();
                if (questions != null && !questions.isEmpty()) {
                    String key;
                    List<QuestionOption> options;
                    for (QuestionItem item : questions) {
                        key = String.valueOf(item.getId());
                        options = item.getOptions();
                        // Questions whose option list is null or empty are skipped, and a key
                        // already in the map keeps its current answer instead of the draft's.
                        if (options != null && !options.isEmpty() && !mAnswers.containsKey(key)) {
                            mAnswers.put(key, options);
                        }
                    }
                }
            }
        }

        // The adapter shows the questions from the record and the answers restored from the draft.
        PraxisAnswerAdapter adapter = getAdapter();
        adapter.setQuestions(mQuestions);
        adapter.setAnswers(mAnswers);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the fragment's view.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state other than idle hides the soft keyboard, so an open text field does not
        // stay over the list while it moves.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            KeyboardUtils.hideSoftKeyboard(getActivity(), getView());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Back button: save the current answers as a draft, then leave the screen.
        if (id == R.id.title_left_img_btn) {

            // A null sheet means nothing was loaded, so no draft is written.
            if (mAnswerSheet != null) {
                PraxisDraft store = PraxisDraft.query(getActivity(), UserInfo.getInstance().getUserId(), mMsgId);

                // The draft row is keyed by message id and user id. It is inserted on the first
                // save and updated afterwards, and it holds only questions that have a non-empty
                // option list.
                AnswerSheet answerSheet = buildAnswerSheet();
                if (store == null) {
                    PraxisDraft.insert(getActivity(), mMsgId, String.valueOf(mAnswerSheet.getId()),
                            answerSheet == null ? "" : answerSheet.toJson(), UserInfo.getInstance().getUserId());
                } else {
                    PraxisDraft.update(getActivity(), mMsgId,
                            answerSheet == null ? "" : answerSheet.toJson(), UserInfo.getInstance().getUserId());
                }
            }

            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (mQuestions == null || mQuestions.isEmpty()) {
                return;
            }
            int questionCount = mQuestions.size();
            int count = 0;
            String title = null;
            // Questions count as answered by the number of keys in mAnswers, not by what those
            // keys hold. For example, with 5 questions and 3 keys the dialog reports 2 unanswered.
            // OK then calls submit through ConfirmSubmitListener, and Cancel only closes the
            // dialog.
            if (mAnswers == null || mAnswers.isEmpty() || mAnswers.size() < questionCount) {
                title = getString(R.string.submit_question);
                questionCount = mQuestions.size();

                if (mAnswers != null) {
                    count = mAnswers.size();
                }
                if (count != questionCount) {
                    title = getString(R.string.submit_question_tip_title, questionCount - count);
                }

                mTipDialog = UIAction.createDialog(getActivity());
                mTipDialog.setTitle(R.string.tip);
                mTipDialog.setMessageText(title);
                mTipDialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                mTipDialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new ConfirmSubmitListener(this));
                mTipDialog.show();
            } else {
                // Every question has an entry, so the answers are submitted without asking.
                submit();
            }
        }
    }

    public final void submit() {
        // The progress dialog stays up through the whole upload chain and is dismissed only on an
        // error or on the submit response.
        showProgress(getString(R.string.submitting_data), true);

        AnswerSheet answerSheet = buildAnswerSheet();
        // Keys and values are both the local path. The map removes duplicates, so a file used in
        // two answers is uploaded only once.
        HashMap<String, String> pendingMap = new HashMap<String, String>();
        List<QuestionItem> questions = answerSheet.getQuestions();
        if (questions != null && !questions.isEmpty()) {
            List<QuestionOption> options;
            List<MediaFile> mediaItems;
            for (QuestionItem question : questions) {
                options = question.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (QuestionOption option : options) {
                        mediaItems = option.getMedias();
                        if (mediaItems != null && !mediaItems.isEmpty()) {
                            for (MediaFile item : mediaItems) {
                                String path = item.getUrl();
                                // Only a URL that names an existing local file counts as pending;
                                // any other value is sent as it is.
                                File file = new File(path);
                                if (file.exists() && !pendingMap.containsKey(path)) {
                                    pendingMap.put(path, path);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Nothing to upload, so the sheet goes straight to the server.
        if (pendingMap.isEmpty()) {
            PraxisAnswerRequest data = new PraxisAnswerRequest();
            data.setAnswerSheet(answerSheet);
            ensureResultHandler();
            PraxisManager manager = new PraxisManager(getActivity());
            manager.submitPraxis(UserInfo.getInstance().getUserId(), mGroupNumber, data, new ResponseCallback(this));
        } else {
            // Otherwise the pending set is stored in the field, and the upload chain updates it as
            // each upload finishes.
            mPendingUploads = pendingMap;
            uploadPendingImages();
        }
    }

    /** Uploads local files one at a time, then submits the answers with the uploaded paths. */
    private void uploadPendingImages() {
        // Each call uploads a single entry. HashMap order decides which one. The entry stays in
        // the map until its success response removes it, and that handler calls back here, so the
        // chain repeats until the map is empty.
        if (mPendingUploads != null && !mPendingUploads.isEmpty()) {
            HashMap<String, String> map = mPendingUploads;
            String location = map.entrySet().iterator().next().getValue();
            ensureResultHandler();
            if (mUploadManager == null) {
                mUploadManager = UploadManager.getInstance(getActivity());
            }
            mUploadManager.uploadFile(location, null, new ResponseCallback(this));
        } else {
            // All uploads are done: the sheet is built again from mAnswers, and each media item
            // whose local file exists and has an uploaded URL is rewritten. For example, a URL
            // "/sdcard/a.jpg" that maps to a returned URL is replaced by that URL.
            AnswerSheet answerSheet = buildAnswerSheet();
            if (mUploadedPaths != null && !mUploadedPaths.isEmpty()) {
                List<QuestionItem> questions = answerSheet.getQuestions();
                if (questions != null && !questions.isEmpty()) {
                    List<QuestionOption> options;
                    List<MediaFile> mediaItems;
                    for (QuestionItem question : questions) {
                        options = question.getOptions();
                        if (options != null && !options.isEmpty()) {
                            for (QuestionOption option : options) {
                                mediaItems = option.getMedias();
                                if (mediaItems != null && !mediaItems.isEmpty()) {
                                    for (MediaFile item : mediaItems) {
                                        String path = item.getUrl();
                                        File file = new File(path);
                                        // A file deleted since it was chosen has no upload entry,
                                        // so its URL is left unchanged.
                                        if (!file.exists()) {
                                            continue;
                                        }
                                        if (mUploadedPaths.containsKey(path)) {
                                            item.setUrl(mUploadedPaths.get(path));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The request carries the rewritten sheet; its result comes back through
            // onMessageReceived.
            PraxisAnswerRequest data = new PraxisAnswerRequest();
            data.setAnswerSheet(answerSheet);

            ensureResultHandler();
            PraxisManager manager = new PraxisManager(getActivity());
            manager.submitPraxis(UserInfo.getInstance().getUserId(), mGroupNumber, data, new ResponseCallback(this));
        }
    }

    /**
     * Builds a sheet with the loaded sheet's id, which mAnswerSheet must already supply. It adds
     * one question per map entry that has a non-empty option list, in HashMap order rather than
     * question order. Keys are parsed with Long.valueOf, so a non-numeric key throws
     * NumberFormatException. If the map is empty, setQuestions is never called, which is why
     * callers null-check getQuestions.
     */
    private AnswerSheet buildAnswerSheet() {
        AnswerSheet answerSheet = new AnswerSheet();
        answerSheet.setId(mAnswerSheet.getId());
        answerSheet.setMsgId(mMsgId);
        if (mAnswers != null && !mAnswers.isEmpty()) {
            Iterator<Map.Entry<String, List<QuestionOption>>> iterator = mAnswers.entrySet().iterator();
            ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
            answerSheet.setQuestions(questions);
            while (iterator.hasNext()) {
                Map.Entry<String, List<QuestionOption>> entry = iterator.next();
                String key = entry.getKey();
                List<QuestionOption> options = entry.getValue();
                if (options != null && !options.isEmpty()) {
                    QuestionItem question = new QuestionItem();
                    question.setId(Long.valueOf(key));
                    question.setOptions(options);
                    questions.add(question);
                }
            }
        }
        return answerSheet;
    }

    @Override
    public void onTakeImage(QuestionAnswerMediaView view, String key) {
        // Remembered for onActivityResult, which runs after the picker closes.
        mKey = key;
        mMediaView = view;
        ArrayList<String> pathList = null;
        List<QuestionOption> options;
        // Only the first option's media is read, matching where the other callbacks store photos.
        // These paths are handed to the picker.
        if (mAnswers != null && mAnswers.containsKey(key)) {
            options = mAnswers.get(key);
            QuestionOption option = options.get(0);
            if (option != null) {
                List<MediaFile> mediaItems = option.getMedias();
                pathList = new ArrayList<String>();

                if (mediaItems != null && !mediaItems.isEmpty()) {
                    for (MediaFile item : mediaItems) {
                        pathList.add(item.getUrl());
                    }
                }
            }
        }

        String[] pathArray = null;
        if (pathList != null && !pathList.isEmpty()) {
            pathArray = pathList.toArray(new String[pathList.size()]);
        }

        Intent intent = SelectImages.createIntentWithPaths(getActivity(), pathArray);
        SelectImages.enableCapture(intent);
        // Allows at most 9 images with camera capture; request code 1 is the case handled in
        // onActivityResult.
        SelectImages.setMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onImageRemoved(String key, String path) {
        QuestionOption option;
        // A question with no answer has no media to remove.
        if (mAnswers.containsKey(key)) {
            // Takes the first option of the list, which assumes the list is non-empty.
            option = mAnswers.get(key).get(0);
        } else {
            return;
        }
        List<MediaFile> mediaItems = option.getMedias();
        if (mediaItems == null || mediaItems.isEmpty()) {
            return;
        }
        // Removes the first matching item only. The break is needed because removing from a list
        // inside a for-each loop throws ConcurrentModificationException on the next step.
        for (MediaFile item : mediaItems) {
            if (StringUtils.isEqual(item.getUrl(), path)) {
                mediaItems.remove(item);
                break;
            }
        }
        // Hands the same map back so the adapter redraws with the change.
        getAdapter().setAnswers(mAnswers);
    }

    @Override
    public void onAnswerChanged(String key, String value) {
        // A text answer is stored as the content of the first option; the one-element list is
        // created on the first edit.
        if (!mAnswers.containsKey(key)) {
            QuestionOption answerOption = new QuestionOption();
            List<QuestionOption> answerOptions = new ArrayList<QuestionOption>();
            answerOptions.add(answerOption);
            mAnswers.put(key, answerOptions);
        }
        mAnswers.get(key).get(0).setContent(value);
        getAdapter().setAnswers(mAnswers);
    }

    @Override
    public void onValueChanged(String key, String value) {
        // Same storage as onAnswerChanged: the first option's content holds the typed value.
        if (!mAnswers.containsKey(key)) {
            QuestionOption answerOption = new QuestionOption();
            List<QuestionOption> answerOptions = new ArrayList<QuestionOption>();
            answerOptions.add(answerOption);
            mAnswers.put(key, answerOptions);
        }
        mAnswers.get(key).get(0).setContent(value);
        getAdapter().setAnswers(mAnswers);
    }

    @Override
    public void onOptionChanged(String key, List<QuestionOption> checkList) {
        // The checked options replace any earlier list for the question completely.
        if (mAnswers == null) {
            mAnswers = new HashMap<String, List<QuestionOption>>();
        }
        if (mAnswers.containsKey(key)) {
            mAnswers.remove(key);
        }
        mAnswers.put(key, checkList);
        getAdapter().setAnswers(mAnswers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are passed to the superclass and change no answers.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
        case 1:
            if (mMediaView != null && data != null) {
                // Camera branch: adds one new photo to the question's existing media. The image
                // list for the view is rebuilt from all existing media plus the new one.
                if (data.hasExtra("capture_path")) {
                    String path = data.getStringExtra("capture_path");
                    // A missing or deleted capture file shows a failure toast and leaves the
                    // answer unchanged.
                    if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                        showToastResource(R.string.action_failed);
                        return;
                    }

                    List<QuestionOption> options = null;
                    ArrayList<Image> images = new ArrayList<Image>();
                    List<MediaFile> mediaItems = null;
                    QuestionOption option = null;
                    // When no answer exists yet, options, option and mediaItems stay null and are
                    // created below.
                    if (mAnswers == null || !mAnswers.containsKey(mKey)) {
                    } else {
                        options = mAnswers.get(mKey);

                        option = options.get(0);
                        if (option != null) {
                            mediaItems = option.getMedias();
                            if (mediaItems == null || mediaItems.isEmpty()) {
                            } else {
                                for (MediaFile item : mediaItems) {
                                    Image img = new Image();
                                    img.setLocalUri(item.getUrl());
                                    images.add(img);
                                }
                            }
                        }
                    }

                    // Any missing container is created and linked to its parent, so the new photo
                    // always has a list to join.
                    if (options == null) {
                        options = new ArrayList<QuestionOption>();
                    }
                    if (option == null) {
                        option = new QuestionOption();
                        options.add(option);
                    }
                    if (mediaItems == null) {
                        mediaItems = new ArrayList<MediaFile>();
                        option.setMedias(mediaItems);
                    }

                    MediaFile item = new MediaFile();
                    item.setUrl(path);

                    File file = new File(path);
                    item.setType("photo");
                    item.setName(file.getName());
                    item.setSize(String.valueOf(file.length()));
                    mediaItems.add(item);
                    // A newly created options list is stored only when the key is absent; an
                    // existing list was already changed in place.
                    if (!mAnswers.containsKey(mKey)) {
                        mAnswers.put(mKey, options);
                    }
                    Image img = new Image();
                    img.setLocalUri(path);
                    images.add(img);
                    mMediaView.setImages(images);
                } else {
                    // Picker branch: the picker was opened with the current paths, and its
                    // selection replaces the first option's media list instead of adding to it.
                    // Paths whose files no longer exist are skipped.
                    String[] pathArray = data.getStringArrayExtra("selected_paths");
                    if (pathArray == null || pathArray.length <= 0) {
                        return;
                    }

                    ArrayList<Image> images = new ArrayList<Image>();
                    List<MediaFile> mediaItems = new ArrayList<MediaFile>();

                    for (String path : pathArray) {
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        Image img = new Image();
                        img.setLocalUri(path);
                        images.add(img);

                        MediaFile mediaItem = new MediaFile();
                        mediaItem.setUrl(path);
                        mediaItem.setType("photo");
                        mediaItem.setName(file.getName());
                        mediaItem.setSize(String.valueOf(file.length()));
                        mediaItems.add(mediaItem);
                    }
                    mMediaView.setImages(images);
                    // Makes sure the key has a list with a first option; an empty list is swapped
                    // for a new one-element list.
                    if (!mAnswers.containsKey(mKey)) {
                        mAnswers.put(mKey, new ArrayList<QuestionOption>());
                    }
                    List<QuestionOption> answerOptions = mAnswers.get(mKey);
                    if (answerOptions == null || answerOptions.isEmpty()) {
                        answerOptions = new ArrayList<QuestionOption>();
                        QuestionOption answerOption = new QuestionOption();
                        answerOptions.add(answerOption);
                        mAnswers.put(mKey, answerOptions);
                    }
                    answerOptions.get(0).setMedias(mediaItems);
                }
                // Both branches end by handing the updated map to the adapter.
                getAdapter().setAnswers(mAnswers);
            }
            break;
        }
    }

    /**
     * Creates the adapter and the answer map once, so the adapter and this fragment use the same
     * map object. Each later setAnswers call passes that same map.
     */
    private PraxisAnswerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PraxisAnswerAdapter(getActivity(), false, false, false, null, null);
            mAnswers = new HashMap<String, List<QuestionOption>>();
            mAdapter.setOnOptionChangedListener((PraxisOptionsView.OnOptionChangedListener) this);
            mAdapter.setImageActionListener((QuestionAnswerMediaView.ImageActionListener) this);
            mAdapter.setValueChangeListener((CompletionInputView.ValueChangeListener) this);
            mAdapter.setAnswers(mAnswers);
        }
        return mAdapter;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Responses that arrive after the fragment is detached are ignored, since they would touch
        // views and resources that are gone.
        if (!isAdded()) {
            return;
        }

        ResponseHeader reqInfo = response.getRequestInfo();
        switch (reqInfo.getRequestId()) {
            // Upload result. A failure code dismisses progress, shows the error and ends the
            // chain, and the remaining entries stay pending.
            case 768:
                UploadResponse fi = (UploadResponse) response.getData();
                if (fi == null || fi.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                } else {
                    UploadResponse.Data data = fi.getData();
                    // A success code without a URL also ends the chain, with a toast.
                    if (data == null || StringUtils.isEmpty(data.getUrl())) {
                        showToastResource(R.string.action_failed);
                        dismissProgress();
                    } else {
                        String path = data.getUrl();
                        // The request's file path is used as the key. Moving it from pending to
                        // uploaded and then calling uploadPendingImages starts the next upload, or
                        // the final submit once none are left.
                        UploadManager.UploadRequest req = (UploadManager.UploadRequest) reqInfo.getData();
                        String key = req.getFilePath();
                        if (mPendingUploads.containsKey(key)) {
                            mPendingUploads.remove(key);
                        }
                        if (mUploadedPaths == null) {
                            mUploadedPaths = new HashMap<String, String>();
                        }
                        mUploadedPaths.put(key, path);
                        uploadPendingImages();
                    }
                }
                break;
            // Submit result: on success this screen closes and the result screen opens for the
            // same message and group. Otherwise the error is shown and the user stays on the
            // answers.
            case 4353: {
                dismissProgress();
                MessageListResponse data = (MessageListResponse) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, -1);
                    return;
                } else {
                    closeSelf();
                    startActivity(PraxisAnswerResult.newIntent(getActivity(), mMsgId, mGroupNumber));
                }
                break;
            }
            default:
                break;
        }
    }
}
