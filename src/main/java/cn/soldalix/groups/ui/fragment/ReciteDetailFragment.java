/*
 * Shows a message header and lets the user record one recitation clip to submit as a reply to that
 * message. Recording goes through a RecordImageButton created when the footer's stub inflates, and
 * onRecordFinished replaces audioList with the new clip and reveals the section. Submitting in
 * onClick builds a ChatMessage of type 1060 parented to msgId, then uploadNext walks the media one
 * at a time. Each code 768 reply that carries a URL overwrites the current item's file id and
 * advances uploadIndex, and after the last item the message is sent. A successful 1026 reply
 * closes this screen and opens the recitation message screen. playingUri, playingBubble and
 * bubblePlayer are shared by the click, delete, stop and record paths.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.DownloadResp;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MediaResResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ReciteMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.AudioBubbleView.AudioBubblePlayer;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.RecordEvent;
import cn.soldalix.groups.ui.view.RecordHooks;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ReciteDetailFragment extends BaseFragment implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, View.OnClickListener, BackInterceptor,
		AudioRecorder.RecordResultListener, AudioBubblePlayer.PlaybackListener,
		DetectKeyboardFooterPanel.ViewStubInflateListener, DetectKeyboardFooterPanel.ChildShowListener,
		MessageAudiosView.AudioClickListener, MessageAudiosView.AudioDeleteListener,
		RecordHooks.StartInterceptor {
	
	/**
	 * Group identity copied from the arguments in onCreate, reused for the header binding and the
	 * follow-up screen.
	 */
	private String groupId;
	
	private String groupType;
	
	private String groupNumber;
	
	private String groupName;
	
	/**
	 * Id of the recited message; it is given to the header and used as the reply's parent, so it
	 * must parse as a long on submit.
	 */
	private String msgId;
	
	/**
	 * Back-press confirmation dialog; onClick(DialogInterface) compares against it to decide
	 * whether to close.
	 */
	private ConfirmDialog confirmDialog;

	/**
	 * Clips waiting to be submitted; created on the first recording, and onRecordFinished clears
	 * it before adding, so a new recording replaces the old one.
	 */
	private ArrayList<Audio> audioList;

	private RecordImageButton recordButton;

	// 录音控制面板
	private View panelView;

	private View sectionView;

	private MessageHeaderView headerView;
	private AudioBubblePlayer bubblePlayer;
	private DetectKeyboardFooterPanel footerPanel;
	/**
	 * Local uri of the clip now playing, or null when idle; it is compared with clicked, deleted
	 * and stopped uris to toggle playback.
	 */
	private String playingUri;
	private AudioBubbleView playingBubble;
	private MessageAudiosView audiosView;

	/**
	 * Message being submitted. uploadIndex counts its media items already handled and is reset to
	 * 0 once the message is sent.
	 */
	private ChatMessage submitData;
	private int uploadIndex = 0;

	private MessageHelper messageHelper;

	/**
	 * 创建一个新的实例
	 * 
	 * @return 返回一个新的实例
	 */
	public static ReciteDetailFragment newInstance(Bundle b) {
		ReciteDetailFragment fragment = new ReciteDetailFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Resets all playback state together: stops the player, clears the uri and un-highlights the
	 * bubble. Each part checks for null, so it works when nothing is playing.
	 */
	private synchronized void stopPlayback() {
		if (bubblePlayer != null) {
			bubblePlayer.stop();
		}
		playingUri = null;
		if (playingBubble != null) {
			playingBubble.reset();
		}
		playingBubble = null;
	}

	// 逐个上传音频文件，全部上传完成后发送消息
	private void uploadNext() {
		// Driven by replies: with three media, calls at index 0, 1 and 2 each request one item,
		// and at index 3, equal to the size, the message is sent instead. An empty media list
		// sends at once.
		List<MediaFile> l = submitData.getMedias();
		if (uploadIndex == l.size()) {
			ensureResultHandler();
			MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(submitData,
					UserInfo.getInstance().getUserId(), new ResponseCallback(this));
			// Reset so a later submission starts again from the first item.
			uploadIndex = 0;
		} else {
			MediaFile data = l.get(uploadIndex);
			ensureResultHandler();
			// The helper is fetched once and kept for the remaining items.
			if (messageHelper == null) {
				messageHelper = MessageHelper.getInstance(getActivity());
			}
			messageHelper.download(data.getFileId(), null, new ResponseCallback(this));
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recite_message, parent, false);
	}

	@Override
	public void onAudioDeleted(View coveredView, Object o) {
		if (o != null) {
			Audio audio = (Audio) o;
			// If the deleted clip is the one playing, playback stops so the playback state no
			// longer points at a clip that is gone from the list.
			if (playingUri != null && playingUri.equals(audio.getLocalUri())) {
				stopPlayback();
			}
			if (audioList != null) {
				audioList.remove(audio);
			}

			audiosView.removeItem(coveredView);
		}
	}

	@Override
	public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean viaEvent) {
		final File audioFile = new File(path);
		// Only an existing file of at least one byte is accepted; a missing or empty file shows an
		// error toast.
		if (audioFile.exists() && audioFile.length() >= 1) {
			Audio a = new Audio();
			a.setLocalUri(path);
			a.setDuration(duration);
			if (audioList == null) {
				audioList = new ArrayList<Audio>();
			}
			audioList.clear();
			audioList.add(a);
            audiosView.setAudios(audioList, true);

			// The section stays hidden from onViewCreated until the first good recording.
			sectionView.setVisibility(View.VISIBLE);

		} else {
			showToastResource(R.string.chat_record_file_incorrect);
		}
	}

	@Override
	public void onRecordStart(RecordEvent objectForRecord) {
		
	}

	@Override
	public void onRecordTick(RecordEvent objectForRecord, long duration) {
		
	}

	@Override
	public void onRecordEnd(RecordEvent objectForRecord) {
		
	}

	@Override
	public void onRecordReset(RecordEvent objectForRecord) {
		
	}

	@Override
	public boolean onRecordStarting(RecordEvent objectForRecord) {
		// Returning true blocks the recording. Playback stops either way, and the block applies
		// once 18 or more clips are held, with the keyboard hidden on the record panel.
		boolean preventLaunch = false;
		stopPlayback();
		if (audioList != null && audioList.size() >= 18) {
			preventLaunch = true;
			KeyboardUtils.hideKeyboard((ViewGroup) panelView);
		}
		return preventLaunch;
	}

	@Override
	public boolean onBackPressed2() {
        boolean r = false;
        // Back is intercepted only while unsent clips exist, by showing a confirm dialog whose
        // click closes the screen in onClick(DialogInterface); otherwise this returns false.
        if (audioList != null && !audioList.isEmpty()) {
			r = true;
            confirmDialog = UiHelper.createConfirmDialog(getActivity(), this);
			confirmDialog.show();
        }
        return r;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only clicks from the back-press dialog are handled here.
		if (dialog == confirmDialog) {
			closeSelf();
		}
	}

	/**
	 * Supplies each clip's length to the audios view by reading it from the Audio item.
	 */
	private final class AudioDurationProvider implements MessageAudiosView.DurationProvider {
		@Override
		public long getDuration(Object o) {
			Audio a = (Audio) o;
			return a.getDuration();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_img_btn:
			getActivity().onBackPressed();
			break;
		case R.id.title_right_img_btn: {
            if (audioList == null || audioList.isEmpty()) {
                return;
            }

            List<Audio> audios = audioList;
            if (audios != null && !audios.isEmpty()) {
				List<MediaFile> mediaDatas1 = new ArrayList<MediaFile>();
				ChatMessage data = new ChatMessage();

                // One audio media entry is built per clip whose file still exists; empty or
                // missing paths are skipped. The file id holds the local path until a 768 reply
                // replaces it with a URL, and the size field carries the duration as text.
                for (Audio audio : audios) {
					String localUri = audio.getLocalUri();
					if (!StringUtils.isEmpty(localUri)) {
                        File file = new File(localUri);
                        if (!file.exists()) {
                            continue;
                        }
						final MediaFile d = new MediaFile();
						d.setType("audio");
						d.setFileId(file.getPath());
						d.setFileName(file.getName());
						d.setSize(String.valueOf(audio.getDuration()));
						mediaDatas1.add(d);
					}
				}
				data.setMedias(mediaDatas1);
				data.setType("1060");
				// Ties the reply to the recited message; Long.parseLong throws if msgId is null or
				// not numeric.
				data.setParentId(Long.parseLong(msgId));
				CacheHelper.prepareMessage(data);
				data.setGroupId(groupNumber);
				CacheHelper.prepareMessage(data);
				// Sender name and avatar come from the current user's member row in this group; if
				// no row is found they stay unset.
				DbSqlUtils.GroupMember member = DbSqlUtils.GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
				if (member != null) {
					data.setFromUserName(member.getName());
					data.setFromUserAvatar(member.getAvatar());
				}
				submitData = data;

				// Progress stays up until the final reply or an error dismisses it.
				showProgress(getString(R.string.submitting_data), false);
				uploadNext();
			}
			break;
		}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// The bundle is read without a null check, so the fragment must be created with non-null
		// arguments.
		groupId = b.getString("group_id");
		groupNumber = b.getString("group_number");
		groupName = b.getString("group_name");
		groupType = b.getString("group_type");
		msgId = b.getString("msg_id");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released only here, not in onDestroyView, so it outlives a view rebuild
		// and onViewCreated reuses it.
		if (bubblePlayer != null) {
			bubblePlayer.release();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (headerView != null) {
			headerView.clearState();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.recite_detail));
		UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        UiHelper.setBackButton(view, this);
		UiHelper.setRightButton(view, R.drawable.ic_ok, this);
        
        headerView = (MessageHeaderView)view.findViewById(R.id.message_header_view);
		
		// The player is created once per fragment instance; a later onViewCreated keeps the
		// existing one.
		if (bubblePlayer == null) {
            bubblePlayer = new AudioBubbleView.AudioBubblePlayer(getActivity(), this);
        }

		headerView.setAudioPlayer(bubblePlayer);
		
		sectionView = headerView.findViewById(R.id.section);
		sectionView.setVisibility(View.GONE);
        
        audiosView = (MessageAudiosView)view.findViewById(R.id.audios);
        audiosView.setDurationProvider(new AudioDurationProvider());
        audiosView.setOnAudioDeleteListener(this);
        audiosView.setOnAudioClickListener(this);
        
        footerPanel = (DetectKeyboardFooterPanel)view.findViewById(R.id.panels);
        footerPanel.setOnViewStubInflateListener(this);
        // Every child panel starts hidden, then panel 0 is shown; inflating a stub reports back
        // through onViewStubInflated.
        footerPanel.hideChildren();
        footerPanel.showPanel(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs headerView from onViewCreated and the ids from onCreate, so it must run after
		// both.
		headerView.bind(this, UserInfo.getInstance().getUserId(), msgId, groupId, groupNumber, groupName, groupType);

	}

	@Override
	public void onAudioClicked(MessageAudiosView audiosView, View v, Object item) {
		// A click toggles playback. A null item or empty uri stops it, and clicking the playing
		// clip again also stops it. A new uri plays only if ConnectivityUtils.isPlayable accepts
		// it, and the clicked view must be an AudioBubbleView for the cast.
		Audio audio = (Audio) item;
		if (audio == null) {
			stopPlayback();
			return;
		}

		String uri = audio.getLocalUri();

		if (StringUtils.isEmpty(uri)) {
			stopPlayback();
		} else if (!uri.equals(playingUri)) {
			if (!ConnectivityUtils.isPlayable(uri)) {
				stopPlayback();
				return;
			}
			if (bubblePlayer == null) {
				bubblePlayer = new AudioBubblePlayer(getActivity(), this);
			}
			bubblePlayer.play(uri, null, null, null);
			playingUri = uri;
			playingBubble = (AudioBubbleView) v;
			playingBubble.highlight();
		} else {
			stopPlayback();
		}
	}

	public void onVoiceStart(String uri, String senderId) {
	}

	public void onVoiceDone(String uri, String senderId, String errorStr) {
	}

	@Override
	public void onAudioStopped(String uri) {
		// Acts only when the stopped uri matches the current one, so a stop report for an earlier
		// clip leaves a newer playback alone.
		if (StringUtils.isEqual(uri, playingUri)) {
			stopPlayback();
		}
	}

	@Override
	public void onViewStubInflated(View view, int viewStubId) {
		// The record button exists only after its stub inflates, so its listener, start
		// interceptor and hints are attached here.
		if (viewStubId == R.id.record_panel_stub) {
            panelView = view;
			// 录音
			RecordImageButton btn = (RecordImageButton)view.findViewById(R.id.record_btn);
			btn.setRecordListener(this);
			btn.setStartInterceptor(this);
			btn.setLongDuration();
			btn.setRecordingHint(getString(R.string.action_start_recite));
			btn.setPendingPath(getString(R.string.action_end_tip_text));
			btn.setIdleHint(getString(R.string.action_end_recite));

			recordButton = btn;
		}
	}

	@Override
	public void onChildShow(View view, int viewId) {
	}

	public void onSendAttempt() {
		stopPlayback();
	}

	@Override
	protected void onMessageReceived(final TransportResponse response) {
		// Unlike the other fragments, super runs here only for codes not matched below.
		if (!isAdded()) {
			return;
		}
		switch (response.getHeader().getCode()) {
            case 768:
            {
                MediaResResponse response1 = (MediaResResponse) response.getData();
                // A failure at any media step aborts the submission and shows the error.
                if (response1 == null || response1.getResultCode() != 1) {
                    dismissProgress();
					UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                MediaResResponse.MediaResData data = response1.getResource();
                // A success reply without a URL is treated as failure, with a generic toast.
                if (data != null && !StringUtils.isEmpty(data.getUrl())) {
                    String url = data.getUrl();
					List<MediaFile> l1 = submitData.getMedias();
					if (l1 != null && !l1.isEmpty()) {
						// With two clips, the second 768 reply raises uploadIndex to 2, so
						// uploadNext sends the message.
						MediaFile mediaData = l1.get(uploadIndex);
						if (mediaData != null) {
							mediaData.setFileId(url);
							++uploadIndex;
							uploadNext();
						}
                    }
                } else {
                    showToastResource(R.string.action_failed);
                    dismissProgress();
                }
                break;
            }
            case 1026:
            {
				// Progress is dismissed whatever the result; on failure the screen simply stays
				// open.
				dismissProgress();
                DownloadResp downloadResp = (DownloadResp) response.getData();
                if (downloadResp == null || downloadResp.getResultCode() != 1) {
                    break;
                }
				// On success this screen closes and the recitation screen opens for msgId in mode
				// 7 with this group's details.
				closeSelf();
				final ChatFragment.ChatParams paramsBuilder = new ChatFragment.ChatParams(this.groupId, this.groupNumber, this.groupType, this.groupName);
				paramsBuilder.setMode(7);
				paramsBuilder.setParentId(msgId);
				startActivity(ReciteMessage.buildIntent(getActivity(), paramsBuilder));
                break;
            }
            default:
                super.onMessageReceived(response);
                break;
        }
	}
}
