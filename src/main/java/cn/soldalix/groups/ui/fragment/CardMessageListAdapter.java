/*
 * Specializes the card message adapter for a plain list. The constructor hands every listener, the
 * attachment and reply-image collections, the user id, the child layout and the unit type straight
 * to the superclass. The two overrides choose the row layout and report that no message is treated
 * as image-only, whatever its content type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class CardMessageListAdapter extends CardMessageAdapter {

    public CardMessageListAdapter(Fragment fragment, Context context, View.OnClickListener emoticonClickListener, ImagesView.OnImageClickListener imageClickListener,
                                  ArrayList<String> attachments, HashMap<String, ArrayList<View>> replyImages,
                                  ArrayList<View> replyImageViews,
                                  ArrayList<View> textImages, String userId, int childrenLayout, String unitType) {
        super(fragment, context,emoticonClickListener, imageClickListener, attachments, replyImages, replyImageViews,
                textImages, userId, childrenLayout, unitType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_card_message_list_item;
    }

    @Override
    protected boolean isMessageImageOnly(String contentType) {
        // Returns false for every content type, null included.
        return false;
    }
}
