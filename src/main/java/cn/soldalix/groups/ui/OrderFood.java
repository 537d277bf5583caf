/*
 * Launches the order-food screen: newIntent packs group number, text, title and subtitle as
 * extras, the two put helpers can add boolean flags under keys owned by OrderFoodFragment, and
 * onCreate hands the whole extras bundle to that fragment on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.OrderFoodFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 预定点菜主页面
 */
public class OrderFood extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context, String groupNumber, String text,
            String title, String subTitle) {
        Intent intent = new Intent(context, OrderFood.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * Call this on the intent from newIntent before starting it, because onCreate reads the extras
     * only once, on first creation.
     */
    public static void putFoodFlag(Intent i, boolean isManager){
        i.putExtra(OrderFoodFragment.managerKey, isManager);
    }

    public static void putFoodAltFlag(Intent i, boolean isAlt){
        i.putExtra(OrderFoodFragment.arrowOrderKey, isAlt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, OrderFoodFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
