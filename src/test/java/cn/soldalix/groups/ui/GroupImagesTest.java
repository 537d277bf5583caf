/*
 * Follows a class album from end to end. A photo message is seeded so the album has one picture,
 * and the grid is scanned for its first picture item, which opens the viewer. Adding a picture
 * goes through SelectImages to a new PublishMessage. The nested Pictures provider answers every
 * MediaStore query with one row whose data column is a file the test writes, so the picker has
 * exactly one phone picture to offer.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupImagesTest {

    /** The phone's pictures: one file. */
    public static final class Pictures extends ContentProvider {
        /**
         * The path returned in the single row. It is set before the provider is registered and
         * read on each query. It is static because the provider instance is created by the
         * framework, not by the test.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is provided. The projection, selection, arguments and order are
            // ignored, so every query gets the same one-row cursor.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, inserts, deletes and updates report no result and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumShowsTheClassPicturesOpensOneAndPostsNewOnes() throws Exception {
        // The photo's path points at the test server's download endpoint, so the album loads it
        // from there.
        String url = AppTestSupport.startServer() + "/rest/file/download/1";
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Our trip\",\"medias\":[{\"type\":\"photo\",\"path\":\""
                        + url + "\"}]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        // Waits until the groups have loaded and the title is set before building the class home.
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                SearchInGroupBaseInfo.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        // The entry is on the panel's third page: a user swipes to it.
        ((cn.soldalix.groups.ui.view.AppsEntryPanel) home.findViewById(R.id.apps_panel)).getPager().setCurrentItem(2);
        AppTestSupport.clickItem(home, home.getString(R.string.main_right_menu_filter_image));
        final GroupImages album = Robolectric.buildActivity(GroupImages.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        // The pictures come under a header of their month; a tap opens the viewer on that one.
        final GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.grid)).getRefreshableView();
        // The count must be above one because the grid holds a month header as well as the
        // picture.
        AppTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // Headers and pictures share one adapter, so the first MediaFile is found by scanning up
        // from position zero.
        int picture = 0;
        while (!(grid.getAdapter().getItem(picture) instanceof MediaFile)) {
            picture++;
        }
        // The item is clicked by position alone, with no row view passed.
        grid.performItemClick(null, picture, picture);
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(ViewImages.class.getName(), view.getComponent().getClassName());
        Robolectric.buildActivity(ViewImages.class, view).setup();

        // Add: the picker lists the phone's pictures; the chosen one goes to a new message.
        File photo = new File(album.getCacheDir(), "photo.jpg");
        // The file only has to exist with some content for the provider's row to point at it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        Pictures.path = photo.getPath();
        // Registering under the MediaStore authority routes the picker's image queries to
        // Pictures.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        album.findViewById(R.id.title_right_img_btn).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        final SelectImages picker = Robolectric.buildActivity(SelectImages.class, pick).setup().get();
        // A count of two means the provider's picture has loaded next to the grid's other cell;
        // the picture is then clicked at position 1.
        AppTestSupport.waitUntil(() -> ((GridView) picker.findViewById(R.id.grid)).getCount() == 2);
        GridView pictures = (GridView) picker.findViewById(R.id.grid);
        shadowOf(pictures).performItemClick(1);
        picker.findViewById(R.id.title_right_img_btn).performClick();
        // The picker's result is handed to the album by hand, because results are not passed
        // between activities here on their own.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent publish = shadowOf(album).getNextStartedActivity();
        assertEquals(PublishMessage.class.getName(), publish.getComponent().getClassName());
        // The new message must carry exactly the chosen file's path in its images extra.
        assertArrayEquals(new String[]{photo.getPath()}, publish.getStringArrayExtra("images"));
    }
}
