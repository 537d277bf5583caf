/*
 * Lists the resources of one chapter through ResourceListFragment. buildIntent sets chapter_id,
 * chapter_name and the query type, and putGroupNumber optionally adds group_number. The fragment
 * receives every extra set before launch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ResourceListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 资源库信息列表界面
 */
public class ResourceLibMessage extends MGBaseFragmentActivity {

    /**
     * @param context   上下文
     * @param chapterId 章  ID
     * @param chapterName 章 名称
     * @param type      查询类型
     */
    public static Intent buildIntent(Context context, String chapterId, String chapterName, String type) {
        // All three values are stored as Strings under snake_case keys; a null argument leaves the
        // key present with a null value.
        Intent cb = new Intent(context, ResourceLibMessage.class);
        cb.putExtra("chapter_id", chapterId);
        cb.putExtra("chapter_name", chapterName);
        cb.putExtra("type", type);
        return cb;
    }

    /**
     * 设置班级号
     * @param intent 包裹
     * @param groupNumber 班级号
     */
    public static void putGroupNumber(Intent intent, String groupNumber) {
        // This has effect only if called before the Intent is started, since onCreate reads the
        // extras once when it builds the fragment.
        intent.putExtra("group_number", groupNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = ResourceListFragment.newInstance(getIntent().getExtras());
        // The list fragment is attached only on first creation; after recreation the restored
        // instance is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
