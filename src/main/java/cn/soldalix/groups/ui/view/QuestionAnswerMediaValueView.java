/*
 * Shows one submitted answer read-only: its text, hidden when empty, and a grid of its media
 * thumbnails. bindAnswer fills both parts, and updateImages keeps a single adapter and swaps its
 * list. A tap on a thumbnail opens the image viewer over every media file of the answer, starting
 * at the tapped position. The list given to the adapter is also kept in items, so the viewer's
 * positions match the grid's.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerMediaValueView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MemberGridExtGridView imageGrid;
    private TextView answerText;

	private PreviewAdapter adapter;

	private List<MediaFile> items;

	public QuestionAnswerMediaValueView(Context context) {
		super(context);
	}

	public QuestionAnswerMediaValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionAnswerMediaValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


    public QuestionAnswerMediaValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates the adapter on first use and attaches it to the grid; later calls only swap the list
     * and ask the grid to refresh. items must hold the same list so that onItemClick positions
     * line up.
     */
    private synchronized void updateImages(List<MediaFile> items) {
		if(adapter == null) {
			adapter = new PreviewAdapter(getContext());
			adapter.setItems(items);
			imageGrid.setGridAdapter(adapter);
		} else {
			adapter.setItems(items);
			imageGrid.refresh();
		}
		this.items = items;
	}

	/**
	 * answer must not be null. When there is no media the grid is only hidden, so the adapter and
	 * items still hold the previous answer's files.
	 */
	public final void bindAnswer(QuestionOption answer) {
        if (StringUtils.isEmpty(answer.getContent())) {
            answerText.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.VISIBLE);
            answerText.setText(answer.getContent());
        }

		List<MediaFile> mediaFiles = answer.getMedias();
		if(mediaFiles != null && !mediaFiles.isEmpty()) {
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setOnItemClickListener(this);
			updateImages(mediaFiles);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        this.answerText = (TextView) findViewById(R.id.answer_text);
    }

    /**
     * Builds a viewer entry for each file in items, each with a URL built from its file id, and
     * opens the viewer at the tapped position. A null item at that position launches nothing.
     */
    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MediaFile t = (MediaFile) adapterView.getItemAtPosition(position);
		if(t == null) {
			return;
		}

		ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
		for(MediaFile f : items) {
			ViewImagesFragment.Image i = new ViewImagesFragment.Image();
			images.add(i);
			i.setFileId(f.getFileId());
			i.setFileName(f.getFileName());
			i.setUrl(UrlBuilder.getFileUrl(f.getFileId()));
		}

		Intent intent = ViewImages.newIntent(getContext(), images, position);
		getContext().startActivity(intent);
	}

	/**
	 * Read-only grid adapter. Each cell loads the file's URL into its image and hides the delete
	 * button that the shared cell layout contains.
	 */
	private final class PreviewAdapter extends MemberGridAdapterBase {
		private List<MediaFile> items;
		private LayoutInflater inflater;

		public PreviewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public final View getView(View view, ViewGroup viewGroup, int position) {
			ViewHolder holder;
			// Cells are reused: a new one is inflated only when none is passed in, and its child
			// views are kept in a holder stored as the tag.
			if(view == null) {
				view = inflater.inflate(R.layout.publish_message_images_grid_image_item, viewGroup, false);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.deleteButton = (ImageView) view.findViewById(R.id.del);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MediaFile f = (MediaFile) getItem(position);
			ImageLoader.displayImage(holder.imageView, UrlBuilder.getFileUrl(f.getFileId()));
			holder.deleteButton.setVisibility(View.GONE);
			return view;
		}

		@Override
		public final Object getItem(int position) {
			// Assumes items has been set and position is below getCount.
			return items.get(position);
		}

		public final void setItems(List<MediaFile> items) {
			this.items = items;
		}

        private final class ViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }
	}
}
