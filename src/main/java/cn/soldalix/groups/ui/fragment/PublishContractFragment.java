/*
 * Contract publishing form built on BaseFragment: it reads group and category details from its
 * arguments and lays out five key/value rows (client, related persons, amount, sign date, period
 * of validity) plus a MetaDatasLayout. onCreate must run before onViewCreated, because the title
 * and subtitle come from categoryName and groupName. Each row reuses one item layout: its R.id.key
 * label is set here and its R.id.value TextView is kept in a field. Every row registers this
 * fragment as its click listener. onClick reacts to the title's back button by passing the press
 * to the activity's back handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MetaDatasLayout;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布合同
 */
public final class PublishContractFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled from the argument bundle in onCreate, and null when no arguments were given.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String categoryId;
    private String categoryName;
    private TextView clientView;
    private TextView relatedPersonsView;
    private TextView amountView;
    private TextView signDateView;
    private TextView validityView;
    private MetaDatasLayout variableLayout;

    @SuppressWarnings("WeakerAccess")
    public PublishContractFragment() {
    }

    /**
     * 发布合同
     */
    public static PublishContractFragment newInstance(Bundle bundle) {
        PublishContractFragment fragment = new PublishContractFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_contract, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, so the base class only sees RESULT_OK
        // results.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle, all five strings stay null. onViewCreated then shows empty title and
        // subtitle text through emptyIfNull instead of passing null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            categoryId = bundle.getString("category_id");
            categoryName = bundle.getString("category_name");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button is wired to this fragment, so its clicks arrive in onClick as
        // R.id.title_left_img_btn.
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, StringUtils.emptyIfNull(categoryName));
        UiHelper.setSubTitle(this, StringUtils.emptyIfNull(groupName));

        // Each row follows the same steps: find it, register the click listener, label its key
        // view, then keep its value view for later text.
        View item = view.findViewById(R.id.client);
        item.setOnClickListener(this);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_contract_client);
        clientView = (TextView) item.findViewById(R.id.value);

        item = view.findViewById(R.id.related_persons);
        item.setOnClickListener(this);
        key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_contract_related_persons);
        relatedPersonsView = (TextView) item.findViewById(R.id.value);

        item = view.findViewById(R.id.amount);
        item.setOnClickListener(this);
        key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_contract_amount);
        amountView = (TextView) item.findViewById(R.id.value);

        item = view.findViewById(R.id.sign_date);
        item.setOnClickListener(this);
        key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_contract_sign_date);
        signDateView = (TextView) item.findViewById(R.id.value);

        item = view.findViewById(R.id.period_of_validity);
        item.setOnClickListener(this);
        key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_contract_period_of_validity);
        validityView = (TextView) item.findViewById(R.id.value);

        // The variable section is looked up from the same inflated layout as the fixed rows above
        // it.
        variableLayout = (MetaDatasLayout) view.findViewById(R.id.variable);
    }
}
