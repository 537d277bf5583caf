package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.SelectDiagnoseType;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 症状: picks the symptoms of a sick leave. A checked symptom of type "2" (with "pAttendance") asks
 * for the temperature, one of type "5" for the symptom in words; both are kept as the item's value,
 * starting from the "data" and "remark" arguments. OK returns the checked items as JSON under
 * "text"; with "extra_leave" the diagnosis is picked first and returned with them
 * ("diagnosisCauseId", "diagnosisCauseText", "status").
 */
public final class SymptomFragment extends BaseSelectFragment {

    private static final int REQUEST_VALUE = 11;
    private static final int REQUEST_DIAGNOSIS = 12;

    /** The checked item whose value is being typed. */
    private MemberItem valueItem;

    public static SymptomFragment newInstance(Bundle args) {
        SymptomFragment f = new SymptomFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getCategoryType() {
        return "26";
    }

    private boolean needsValue(MemberItem item) {
        return "5".equals(item.getType())
                || "2".equals(item.getType()) && getArguments().getBoolean("pAttendance", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item == null || selectedItems == null || !selectedItems.contains(item) || !needsValue(item)) {
            return;
        }
        String value = item.getValue();
        if (StringUtils.isEmpty(value)) {
            value = getArguments().getString("2".equals(item.getType()) ? "data" : "remark");
        }
        valueItem = item;
        Intent intent = EditSingleText.newIntent(getActivity());
        EditSingleText.putTextExtras(intent, item.getName(), value, item.getName(), 0, null, 1, false, 32);
        startActivityForResult(intent, REQUEST_VALUE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_img_btn) {
            super.onClick(v);
        } else if (getArguments().getBoolean("extra_leave", false)) {
            startActivityForResult(SelectDiagnoseType.createIntent(getActivity()), REQUEST_DIAGNOSIS);
        } else {
            finishWithResult(buildResult());
        }
    }

    private Intent buildResult() {
        ArrayList<MemberItem> items = selectedItems != null ? selectedItems : new ArrayList<MemberItem>();
        return new Intent().putExtra("text", JsonHelper.getGson().toJson(items));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALUE) {
            if (resultCode == Activity.RESULT_OK && data != null && valueItem != null) {
                valueItem.setValue(data.getStringExtra("text"));
            } else if (valueItem != null && StringUtils.isEmpty(valueItem.getValue())) {
                // A symptom that needs a value is not kept without one.
                selectedItems.remove(valueItem);
                selectedIds.remove(String.valueOf(valueItem.getId()));
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
            valueItem = null;
        } else if (requestCode == REQUEST_DIAGNOSIS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Intent result = buildResult();
                result.putExtra("diagnosisCauseId", data.getStringExtra("diagnosisCauseId"));
                result.putExtra("diagnosisCauseText", data.getStringExtra("diagnosisCauseText"));
                result.putExtra("status", data.getStringExtra("status"));
                finishWithResult(result);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
