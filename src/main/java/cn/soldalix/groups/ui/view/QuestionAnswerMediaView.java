/*
 * Edits the answer to one question key: a text field, a grid of image thumbnails with delete
 * buttons, and a button to add an image. setAnswers supplies a map of answers by key, and
 * setAnswerKey then shows the first answer stored for the given key and remembers that key and the
 * listener. Image adds and removals are reported to the ImageActionListener together with the
 * current key. Images are shown from each Image's local URI, which for stored answers is the media
 * file id.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAnswerMediaView extends RelativeLayout implements View.OnClickListener {

	private EditText answerEdit;
	private MemberGridExtGridView imageGrid;
	private ImageView takeImageButton;

	private ImageAdapter imageAdapter;

	/**
	 * currentKey and listener are package-visible rather than private, so other classes in this
	 * package can read them.
	 */
	String currentKey;

	private HashMap<String, List<QuestionOption>> answersByKey;

	ImageActionListener listener;

	public QuestionAnswerMediaView(Context context) {
		super(context);
	}

	public QuestionAnswerMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public QuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs onFinishInflate to have run. The key is looked up only when the map is non-empty; with
     * no map, no entry or an empty list, the text is cleared and the grid emptied. The text field
     * is made visible only when an answer is found.
     */
    public final void setAnswerKey(String key, ImageActionListener listener) {
		this.currentKey = key;
		this.listener = listener;

		QuestionOption answer = null;
		if(answersByKey != null && !answersByKey.isEmpty()) {
			if(answersByKey.containsKey(key)) {
				List<QuestionOption> answers = answersByKey.get(key);
				if(answers != null && !answers.isEmpty()) {
					answer = answers.get(0);
				}
			}
		}
		if(answer != null) {
			answerEdit.setText(StringUtils.nullToEmpty(answer.getContent()));
            answerEdit.setVisibility(VISIBLE);
			List<MediaFile> mediaFiles = answer.getMedias();
			ArrayList<Image> images = new ArrayList<Image>();
			if(mediaFiles != null && !mediaFiles.isEmpty()) {
				for(MediaFile f :  mediaFiles) {
					Image i = new Image();
					i.setLocalUri(f.getFileId());
					images.add(i);
				}
				setImages(images);
			} else {
				setImages((ArrayList<Image>) null);
			}
		} else {
			answerEdit.setText("");
			setImages((ArrayList<Image>) null);
		}
	}

    /**
     * The adapter is created once; later calls swap the list and refresh the grid. A null list
     * shows no cells.
     */
    public final synchronized void setImages(ArrayList<Image> images) {
		if(imageAdapter == null) {
			imageAdapter = new ImageAdapter(getContext(), this);
			imageAdapter.setImages(images);
			imageGrid.setGridAdapter(imageAdapter);
		} else {
			imageAdapter.setImages(images);
			imageGrid.refresh();
		}
	}

	public final void setAnswers(HashMap<String, List<QuestionOption>> answers) {
		this.answersByKey = answers;
	}

	/**
	 * Serves the add button, each cell's delete button, and any other view it is set on.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This branch has no return, so after the listener call the tap also reaches hideSoftInput
		// below.
		if(id == R.id.take_image) {
			if(listener == null) {
				return;
			}
			listener.onTakeImage(this, currentKey);
		}

		// Each delete button carries its image's local URI as a tag. The first image with that URI
		// is removed in place from the adapter's own list, the grid is redrawn, and the listener
		// receives the key and URI. The break right after remove stops the loop from continuing
		// over the changed list.
		if(id == R.id.del) {
			String url = (String) v.getTag();
			ArrayList<Image> images = imageAdapter.getImages();

			for(Image image : images) {
				if(StringUtils.isEqual(image.getLocalUri(), url)) {
					images.remove(image);
					break;
				}
			}
			setImages(images);

			if(listener != null) {
				listener.onImageRemoved(currentKey, url);
			}
			return;
		}

		UiHelper.hideSoftInput(answerEdit);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Setting a null listener still makes the layout clickable, so taps on its background are
		// taken by this view and not passed on.
		setOnClickListener(null);
		answerEdit = (EditText) findViewById(R.id.answer_text);
        answerEdit.addTextChangedListener(new AnswerTextWatcher(this));
		imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
		imageGrid.setupGrid();
		takeImageButton = (ImageView) findViewById(R.id.take_image);
		takeImageButton.setOnClickListener(this);
	}

	public interface ImageActionListener {

		void onTakeImage(QuestionAnswerMediaView view, String key);

        void onAnswerChanged(String key, String value);

		void onImageRemoved(String key, String url);
	}

	private final class ImageAdapter extends MemberGridAdapterBase {
		private ArrayList<Image> images;
		private LayoutInflater inflater;
		private OnClickListener clickListener;

		/**
		 * The click listener passed in is this view, so every delete button reports to its
		 * onClick.
		 */
		public ImageAdapter(Context context, OnClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			this.clickListener = listener;
		}

		@Override
		public final int getCount() {
			return images != null ? images.size() : 0;
		}

		@Override
		public final View getView(View view, ViewGroup viewGroup, int position) {
			ViewHolder holder;
			if(view == null) {
				view = inflater.inflate(R.layout.publish_message_images_grid_image_item, viewGroup, false);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.deleteButton = (ImageView) view.findViewById(R.id.del);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Image i = (Image) getItem(position);
			ImageLoader.displayImage(holder.imageView, i.getLocalUri());
			holder.deleteButton.setVisibility(View.VISIBLE);
			// The tag lets onClick find which image this button belongs to.
			holder.deleteButton.setTag(i.getLocalUri());
			holder.deleteButton.setOnClickListener(clickListener);
			return view;
		}

		@Override
		public final Object getItem(int position) {
			ArrayList<Image> list = images;
			return list.get(position);
		}

		public final void setImages(ArrayList<Image> images) {
			this.images = images;
		}

		public final ArrayList<Image> getImages() {
			return images;
		}

        private final class ViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }
	}


}
