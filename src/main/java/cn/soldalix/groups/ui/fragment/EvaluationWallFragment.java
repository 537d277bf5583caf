/*
 * Shows an evaluation wall screen for one contact in a group. It reads the contact id, subtitle,
 * group id and group number from its arguments, then sets the title and subtitle. It also wires
 * the back, right-hand and convert buttons to onClick, and the convert button opens
 * EvaluateConvert with the values read at creation.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.ui.EvaluateConvert;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class EvaluationWallFragment extends BaseFragment implements View.OnClickListener {

    private String contactId;
    private String subTitle;
    private String groupId;
    private String groupNumber;
    private MemberGridExtGridView gridView;
    private Button convertButton;

    public static EvaluationWallFragment newInstance(Bundle args) {
        EvaluationWallFragment fragment = new EvaluationWallFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluation_wall, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {

        } else if (id == R.id.evaluate_covert) {
            // The subtitle is passed where EvaluateResultFragment passes a link name, and the
            // contact id is passed where it passes a link id.
            startActivity(EvaluateConvert.newIntent(getActivity(), contactId, subTitle, groupId, groupNumber));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set, as newInstance does; a missing key leaves its field null, and
        // that null is passed on to EvaluateConvert.
        contactId = arguments.getString("contact_id");
        subTitle = arguments.getString("sub_title");
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.evaluate_convert));
        UiHelper.setSubTitle(this, subTitle);
        // The convert button reaches onClick only through this registration, unlike the title
        // buttons, which UiHelper wires.
        convertButton = (Button) view.findViewById(R.id.evaluate_covert);
        convertButton.setOnClickListener(this);
        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view,R.string.evaluate_list,this);

    }
}
