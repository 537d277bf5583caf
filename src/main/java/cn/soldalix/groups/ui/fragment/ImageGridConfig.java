/*
 * Grid item config for PublishMessageFragment's image grid, supplying the item layout, the
 * ImageView inside each item and the icon for each item state.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.ui.view.membergrid.GridItemConfig;
import cn.soldalix.hn.yhqjyj.R;

final class ImageGridConfig extends GridItemConfig {

    final PublishMessageFragment owner;

    @Override
    protected final int getItemLayoutRes() {
        return R.layout.publish_message_images_grid_image_item;
    }

    /**
     * State 1 maps to the delete icon and state 0 to the add icon; any other state returns 0,
     * which is not a valid resource id.
     */
    @Override
    protected final int getIconRes(int state) {
        if (state == 1)
            return R.drawable.ic_images_edit_grid_delete;
        if (state == 0) {
            return R.drawable.ic_images_edit_grid_add;
        } else {
            return 0;
        }
    }

    @Override
    protected final ImageView getImageView(View view) {
        return (ImageView) view.findViewById(R.id.image);
    }

    ImageGridConfig(PublishMessageFragment p0) {
        super();
        owner = p0;
    }
}
