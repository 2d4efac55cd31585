/*
 * Robolectric tests of the category screen. They check that it lists every FileType and clears a
 * stored root entry at start. They also follow a whole scan: tapping IMAGE, the started
 * DuplicateFilesActivity with its type extra, the groups left in StorageUtils.files, and the size
 * text shown when that screen's 1111 result comes back.
 */
package com.midatec.duplicate_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.duplicate_finder.activity.DuplicateFilesActivity;
import com.midatec.duplicate_finder.activity.MainActivity;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.model.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport
{
    private MainActivity start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheCategoriesAndSavesTheUnwritableRoot() throws Exception
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("storage_test_root", "/not/a/root").commit();
        write("x.txt", "storage is not empty");
        MainActivity activity = start();
        ListView categories = (ListView) activity.findViewById(R.id.listView);
        assertEquals(FileType.values().length, categories.getAdapter().getCount());
        // The first row shows the name of the first FileType constant.
        assertEquals("IMAGE", ((TextView) categories.getChildAt(0)).getText().toString());
        // every root is writable here, so the old entry goes and none comes
        waitFor(() -> !prefs.contains("storage_test_root"));
    }

    @Test
    public void aCategoryScansForDuplicatesAndShowsTheSizeThatComesBack() throws Exception
    {
        write("a1.jpg", "AAAA");
        write("photos/a2.jpg", "AAAA");
        write("b1.jpg", "BBBBBB");
        write("photos/b2.jpg", "BBBBBB");
        write("photos/deep/b3.jpg", "BBBBBB");
        write("c.jpg", "CCCC");      // same length as the a's, other content
        write("a3.txt", "AAAA");     // same content, another category
        MainActivity activity = start();
        ListView categories = (ListView) activity.findViewById(R.id.listView);
        // Position 0 starts a ScanTask for FileType.values()[0], which is IMAGE.
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        // The scan runs in the background, so this waits until startActivityForResult has been
        // recorded.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(DuplicateFilesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FileType.IMAGE, started.intent.getSerializableExtra("type"));

        // the files of a group next to each other, the groups numbered from 1
        Map<Integer, Set<String>> groups = new HashMap<>();
        int previous = 0;
        for (FileItem item : StorageUtils.files)
        {
            // The first item must have id 1, and each later one repeats the previous id or adds
            // one, so groups are contiguous and numbered without gaps.
            assertTrue(item.getGroupId() == previous + 1 || (previous > 0 && item.getGroupId() == previous));
            previous = item.getGroupId();
            groups.computeIfAbsent(previous, id -> new HashSet<>()).add(item.getPath());
            assertEquals(FileType.IMAGE, item.getType());
            // Every file here is under 1000 bytes, so the SI text is the byte count plus " B", for
            // example "4 B".
            assertEquals(new File(item.getPath()).length() + " B", item.getSizeText());
        }
        // Comparing sets of sets ignores the order of groups and files; c.jpg and a3.txt must be
        // in none.
        assertEquals(new HashSet<>(Arrays.asList(
                new HashSet<>(Arrays.asList(storage + "/a1.jpg", storage + "/photos/a2.jpg")),
                new HashSet<>(Arrays.asList(storage + "/b1.jpg", storage + "/photos/b2.jpg", storage + "/photos/deep/b3.jpg")))),
                new HashSet<>(groups.values()));

        // 1536 / 1000 = 1.536, which formats to one decimal as "1.5 kB".
        shadow.receiveResult(started.intent, 1111, new Intent().putExtra("currentSize", 1536L));
        TextView size = (TextView) activity.findViewById(R.id.no_image_text);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertEquals("Duplicates: 1.5 kB", size.getText().toString());
    }
}
