/*
 * Opens CourseSelectTabFragment, configured entirely through Intent extras. buildIntent sets
 * resource_model and message_type, and the put helpers add version, group, selection and group
 * number details. Later calls overwrite earlier values for the same key: putGroupInfo replaces the
 * message_type from buildIntent, and putResourceModel replaces resource_model. onCreate passes the
 * final extras Bundle to the fragment on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseSelectTabFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class ResourceMainTab extends MGBaseFragmentActivity {


    /**
     * 创建包裹
     * @param context 上下文对象
     * @param resourceModel 资源模式
     * @param messageType 消息类型
     * @return 包裹
     */
    public static Intent buildIntent(Context context, String resourceModel, String messageType) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * @param intent 包裹
     * @param resourceModel 内容模式
     */
    public static void putResourceModel(Intent intent, String resourceModel) {
        intent.putExtra("resource_model", resourceModel);
    }

    /**
     * @param intent 包裹
     * @param versionId 版本ID
     */
    public static void putVersionInfo(Intent intent, String versionId, String subjectId, String subTitle) {
        // All three extras are written together on every call, so passing null for subjectId or
        // subTitle stores null under that key rather than leaving an earlier value in place.
        intent.putExtra("version_id", versionId);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
    }

    /**
     * @param intent 包裹
     * @param groupId 班级ID
     * @param groupNumber 班级号
     * @param groupName 班级名称
     * @param groupType 班级类型
     * @param messageType 消息类型
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        // message_type is written again here, so calling this after buildIntent replaces the type
        // passed there; group_number is likewise shared with putGroupNumber.
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    public static void putSelectedIds(Intent intent, ArrayList<String> selectIds) {
        // A null or empty list is skipped, so selected_ids_in stays absent and any value set
        // earlier remains. For example, an empty ArrayList leaves the extra unset instead of
        // storing an empty list.
        if (selectIds != null && !selectIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectIds);
        }
    }

    /**
     * @param intent 包裹
     * @param groupNumber 班级号
     */
    public static void putGroupNumber(Intent intent, String groupNumber) {
        // Writes the same key as putGroupInfo, so whichever of the two runs last wins.
        intent.putExtra("group_number", groupNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = CourseSelectTabFragment.newInstance(getIntent().getExtras());
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the tab fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
