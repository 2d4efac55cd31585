/*
 * Robolectric tests of the duplicate list screen. Each test hands prepared groups over through
 * StorageUtils.files and starts DuplicateFilesActivity with the DOCUMENT type. It then waits until
 * every row is laid out and checks titles, group headers, selection menus, taps, recreation, back
 * handling, APK and audio icons and the empty case. Selection checks look at both the FileItem
 * flags and the row checkboxes, so model and view must agree.
 */
package com.midatec.duplicate_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.duplicate_finder.activity.DuplicateFilesActivity;
import com.midatec.duplicate_finder.helper.EmbeddedPictureRequestHandler;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.model.FileItem;

import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
// tall enough that every row is laid out
@Config(qualifiers = "h2000dp")
public class DuplicateFilesActivityTest extends AppTestSupport
{
    /**
     * The screen works on these same objects through StorageUtils.files, so the tests read its
     * selection straight from them.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    private ActivityController<DuplicateFilesActivity> controller;
    private DuplicateFilesActivity activity;

    private void start() throws Exception
    {
        // Must be set before the activity is built, because the screen reads the hand-over when it
        // is created.
        StorageUtils.files = items;
        controller = Robolectric.buildActivity(DuplicateFilesActivity.class,
                new Intent().putExtra("type", FileType.DOCUMENT));
        activity = controller.setup().get();
        // Rows appear asynchronously; waiting for the full child count keeps the getChildAt calls
        // below valid.
        waitFor(() -> list().getChildCount() == items.size());
    }

    private void startWithTwoGroups() throws Exception
    {
        // "same-a" is 6 bytes and "same-bb" 7, so the five rows total 2 × 6 + 3 × 7 = 33 B.
        addGroup(items, 1, write("a1.txt", "same-a"), write("dir/a2.txt", "same-a"));
        addGroup(items, 2, write("b1.txt", "same-bb"), write("b2.txt", "same-bb"), write("dir/b3.txt", "same-bb"));
        start();
    }

    private ListView list()
    {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private TextView rowText(int row, int id)
    {
        // Rows are addressed by child index, which matches item position only while every row is
        // laid out.
        return (TextView) list().getChildAt(row).findViewById(id);
    }

    private void clickMenu(int id)
    {
        shadowOf(activity).clickMenuItem(id);
        // the rows are bound again at the next layout
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String subtitle()
    {
        // Read as "<count> selected, <size>".
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    private void assertSelected(boolean... expected)
    {
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals("row " + i, expected[i], items.get(i).isSelected());
            // The checkbox must match the item's flag.
            assertEquals("row " + i, expected[i],
                    ((CheckBox) list().getChildAt(i).findViewById(R.id.multiselect_checkbox)).isChecked());
        }
    }

    @Test
    public void listsTheGroupsWithHeadersAndCounts() throws Exception
    {
        startWithTwoGroups();
        assertEquals("Total files(5)", activity.getSupportActionBar().getTitle());
        assertEquals("0 selected, 0 B", subtitle());
        assertEquals("Group 1", rowText(0, R.id.group_name_txt).getText().toString());
        // The group name is shown only on the first row of each group: rows 0 and 2 here.
        assertEquals(View.GONE, rowText(1, R.id.group_name_txt).getVisibility());
        assertEquals("Group 2", rowText(2, R.id.group_name_txt).getText().toString());
        assertEquals(View.VISIBLE, rowText(2, R.id.group_name_txt).getVisibility());
        assertEquals(View.GONE, rowText(3, R.id.group_name_txt).getVisibility());
        assertEquals("a2.txt", rowText(1, R.id.titleText).getText().toString());
        // Under 1000 bytes the size text is the plain byte count.
        assertEquals("6 B", rowText(1, R.id.fileSizeText).getText().toString());
        assertEquals(items.get(1).getPath(), rowText(1, R.id.fileInfoText).getText().toString());
    }

    @Test
    public void selectsAllButFirstOrLastOfEachGroup() throws Exception
    {
        startWithTwoGroups();
        clickMenu(R.id.action_select_first);
        // Every row but the first of its group: rows 1, 3 and 4, giving 6 + 7 + 7 = 20 B.
        assertSelected(false, true, false, true, true);
        assertEquals("3 selected, 20 B", subtitle());

        clickMenu(R.id.action_select_last);
        // Every row but the last of its group: rows 0, 2 and 3, again 6 + 7 + 7 = 20 B.
        assertSelected(true, false, true, true, false);
        assertEquals("3 selected, 20 B", subtitle());
    }

    @Test
    public void selectAllAndUnselectAllFollowTheMenuTitle() throws Exception
    {
        startWithTwoGroups();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        clickMenu(R.id.action_select_all);
        assertSelected(true, true, true, true, true);
        // All five rows make 33 B, and the menu title flips so the next click clears them.
        assertEquals("5 selected, 33 B", subtitle());
        assertEquals("Un-select all", toolbar.getMenu().findItem(R.id.action_select_all).getTitle());

        clickMenu(R.id.action_select_all);
        assertSelected(false, false, false, false, false);
        assertEquals("0 selected, 0 B", subtitle());
        assertEquals("Select all", toolbar.getMenu().findItem(R.id.action_select_all).getTitle());
    }

    @Test
    public void tappingARowTogglesIt() throws Exception
    {
        startWithTwoGroups();
        // Row 2 is the first file of group 2, 7 bytes.
        list().getChildAt(2).performClick();
        assertSelected(false, false, true, false, false);
        assertEquals("1 selected, 7 B", subtitle());

        list().getChildAt(2).performClick();
        assertSelected(false, false, false, false, false);
        assertEquals("0 selected, 0 B", subtitle());
    }

    @Test
    public void aRecreatedScreenListsTheSameGroups() throws Exception
    {
        startWithTwoGroups();
        clickMenu(R.id.action_select_first);
        // The new instance reads the same StorageUtils.files; the test expects the earlier
        // selection gone from both the items and the checkboxes.
        activity = controller.recreate().get();
        waitFor(() -> list().getChildCount() == items.size());
        assertEquals("Total files(5)", activity.getSupportActionBar().getTitle());
        assertEquals("Group 2", rowText(2, R.id.group_name_txt).getText().toString());
        assertSelected(false, false, false, false, false);
        assertEquals("0 selected, 0 B", subtitle());
    }

    @Test
    public void backClearsTheSelection() throws Exception
    {
        startWithTwoGroups();
        clickMenu(R.id.action_select_all);
        // Back clears every item's flag as well as finishing the screen.
        activity.onBackPressed();
        for (FileItem item : items)
            assertFalse(item.isSelected());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApkRowShowsTheArchiveIcon() throws Exception
    {
        // the app's own resources, as aapt packed them, make an APK archive
        File apk1 = new File(storage, "app1.apk"), apk2 = new File(storage, "app2.apk");
        // The same bytes twice put both archives in one group; the path is relative to the working
        // directory.
        Files.copy(Paths.get("target/resources.ap_"), apk1.toPath());
        Files.copy(Paths.get("target/resources.ap_"), apk2.toPath());
        addGroup(items, 1, apk1, apk2);
        start();
        final ImageView icon = (ImageView) list().getChildAt(0).findViewById(R.id.iconImg);
        // The placeholder shows first, then the test waits for the loaded archive icon to replace
        // it.
        assertEquals(R.drawable.placeholder_apk, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_apk);
    }

    /** Audio files here hold nothing but their artwork. */
    @Implements(MediaMetadataRetriever.class)
    public static class ArtworkRetriever
    {
        private String path;

        @Implementation
        protected void setDataSource(String path)
        {
            // Robolectric calls these in place of the real MediaMetadataRetriever methods in tests
            // that name this shadow.
            this.path = path;
        }

        @Implementation
        protected byte[] getEmbeddedPicture() throws IOException
        {
            // Returns the whole file as the picture, so a PNG copied to an .mp3 name serves as its
            // artwork.
            return Files.readAllBytes(Paths.get(path));
        }
    }

    @Test
    @Config(shadows = ArtworkRetriever.class)
    public void audioArtworkIsDecodedNearTheRowSize() throws Exception
    {
        File song = new File(storage, "song.mp3");
        Files.copy(Paths.get("src/main/res/drawable/sd_card_permission.png"), song.toPath());
        // 320x160 into 40x40: sampled by 4
        Request request = new Request.Builder(Uri.parse("byte:" + song.getPath())).resize(40, 40).build();
        // The handler is called directly, without Picasso, so the load runs synchronously.
        Bitmap bitmap = new EmbeddedPictureRequestHandler().load(request, 0).getBitmap();
        // 320 / 4 = 80 and 160 / 4 = 40; dividing by 8 would make the height 20, below the
        // requested 40.
        assertEquals(80, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void anEmptyHandOverShowsNoItemsFound() throws Exception
    {
        // With no items the wait condition, 0 == 0, holds at once.
        start();
        TextView empty = (TextView) activity.findViewById(R.id.no_image_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No items found", empty.getText().toString());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("Total files(0)", activity.getSupportActionBar().getTitle());
    }
}
