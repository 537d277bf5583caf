/*
 * Lets the user find a class to join. SearchFragment sends the typed text as a class search, fills
 * ClassAdapter with the classes in a successful reply, and opens ClassInfo for the class tapped.
 * The search reply comes back through onMessageReceived and is picked out by its request type.
 * When ClassInfo finishes with RESULT_OK, its result is passed on unchanged. ClassAdapter shows
 * each class's name with its school below it, or its campus when the school name is empty.
 */
package cn.soldalix.groups.extend.school.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入班级: searches the schools' classes by name (/rest/group/queryClass.json, code 2051); a
 * class opens ClassInfo, whose accepted application closes this screen with RESULT_OK.
 */
public class AddClass extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AddClass.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Adds the fragment only on a fresh start. After a configuration change the fragment
        // manager restores the earlier SearchFragment, and adding another would stack two of them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SearchFragment()).commit();
        }
    }

    public static final class SearchFragment extends BaseFragment implements View.OnClickListener,
            AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

        private EditText searchEdit;
        private ClassAdapter adapter;

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.screens_groups_search, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            UiHelper.setTitle(this, R.string.screens_groups_add_class_title);
            UiHelper.setBackButton(view, this);
            UiHelper.setRightImageButton(view, R.drawable.ic_search_now, this);
            searchEdit = (EditText) view.findViewById(R.id.edit);
            searchEdit.setHint(R.string.screens_groups_add_class_hint);
            searchEdit.setOnEditorActionListener(this);
            ListView listView = (ListView) view.findViewById(R.id.list);
            adapter = new ClassAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            UiHelper.setEmptyView(listView, view);
        }

        private void search() {
            String text = searchEdit.getText().toString().trim();
            // Empty or blank text sends nothing and shows the hint again as a toast, so every
            // search has at least one non-space character.
            if (text.length() == 0) {
                showToastResource(R.string.screens_groups_add_class_hint);
                return;
            }
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            ensureResultHandler();
            showProgress(getString(R.string.add_group_entry_searching), true);
            // The typed text is the only search term; the first three criteria are passed as null.
            // The reply arrives in onMessageReceived as request type 2051.
            new SchoolApi(getActivity().getApplicationContext()).queryClasses(null, null, null, text,
                    new ResponseCallback(this));
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null when the keyboard's action button fires. A hardware Enter sends a down
            // event and an up event, and only the down event searches, so one press sends one
            // request. Returning true consumes every action, whether or not it searched.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_left_img_btn) {
                getActivity().onBackPressed();
            } else if (id == R.id.title_right_img_btn) {
                search();
            }
        }

        @Override
        protected void onMessageReceived(TransportResponse response) {
            super.onMessageReceived(response);
            // isAdded skips replies that arrive after the fragment has left its activity. The type
            // check skips replies to other requests.
            if (isAdded() && response.getRequest().getType() == 2051) {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                // Code 1 means success. The list is cleared first, so each search replaces the
                // previous results, and a success with no groups leaves the list empty.
                if (resp != null && resp.getCode() == 1) {
                    adapter.clear();
                    List<GroupInfo2> groups = resp.getGroups();
                    if (groups != null) {
                        adapter.addAll(groups);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Request code 1 marks the ClassInfo launch, and onActivityResult checks for that
            // code.
            startActivityForResult(ClassInfo.createIntent(getActivity(), adapter.getItem(position)), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A RESULT_OK from ClassInfo closes this screen too, passing ClassInfo's data through.
            // Any other result goes to the base class instead.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                finishWithResult(data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A class or campus group, its school under it.
     */
    static final class ClassAdapter extends ArrayAdapter<GroupInfo2> {

        ClassAdapter(Context context) {
            super(context, R.layout.screens_groups_list_item, R.id.text, new ArrayList<GroupInfo2>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates the row and writes the item's string form into R.id.text.
            // The next line replaces that text with the class name.
            View view = super.getView(position, convertView, parent);
            GroupInfo2 group = getItem(position);
            ((TextView) view.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(group.getName()));
            String sub = group.getSchoolName();
            // Falls back to the campus name when the school name is null or empty. For example,
            // schoolName "" with campusName "East" shows East. If both are empty, nullToEmpty
            // leaves the line blank.
            if (StringUtils.isEmpty(sub)) {
                sub = group.getCampusName();
            }
            ((TextView) view.findViewById(R.id.screens_groups_sub_text)).setText(StringUtils.nullToEmpty(sub));
            return view;
        }
    }
}
