/*
 * Hosts a CategoryRatingFragment that receives every launch extra; newIntent writes the category
 * id and name, the group number and the rating type.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CategoryRatingFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClassCategoryRating extends MGBaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Added only on first creation, because after recreation the fragment manager restores the
        // fragment it already held.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CategoryRatingFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String categoryId, String name, String number, String type) {
        Intent i = new Intent(context, ClassCategoryRating.class);
        i.putExtra("category_id", categoryId);
        i.putExtra("category_name", name);
        i.putExtra("group_number", number);
        // This key is camel-case ratingType, unlike the snake-case keys above, so code reading it
        // must use that exact spelling.
        i.putExtra("ratingType", type);
        return i;
    }
}
