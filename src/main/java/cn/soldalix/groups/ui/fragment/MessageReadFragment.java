/*
 * Fragment that inflates the read-status layout, wires the title bar's back button to a back press
 * on the host activity, and looks up the member grid once its view exists.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class MessageReadFragment extends BaseFragment implements View.OnClickListener {
    private MemberGridExtGridView gridView;
    private RequestHandle helper;

    /**
     * The bundle becomes the fragment's arguments, which the framework keeps across recreation.
     */
    public static MessageReadFragment newInstance(Bundle bundle) {
        MessageReadFragment messageReadFragment = new MessageReadFragment();
        messageReadFragment.setArguments(bundle);
        return messageReadFragment;
    }

    @Override
    protected final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.view_message_readed, viewGroup, false);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onClick(View view) {
        // This fragment is given to UiHelper.setBackButton as its click listener, so only the
        // title's left button id is acted on here.
        if (view.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.helper != null) {
            RequestHandle requestHandle = this.helper;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        UiHelper.setBackButton(view, this);
        // The cast throws ClassCastException if the layout's grid view is of another type.
        this.gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
    }
}
