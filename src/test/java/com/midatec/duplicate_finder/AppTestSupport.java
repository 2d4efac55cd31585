/*
 * Shared base for Robolectric tests that work on real files. Before each test it empties the
 * storage folder and clears static state that would leak between tests in the same JVM. It also
 * offers helpers to write files, build the items a scan hands over, and wait for asynchronous
 * work.
 */
package com.midatec.duplicate_finder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.b.a.a.a.d;
import com.midatec.duplicate_finder.helper.FileOpener;
import com.midatec.duplicate_finder.helper.StoragePrefs;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.model.FileItem;

import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Real files under the storage root that surefire hands the app (EXTERNAL_STORAGE). */
public abstract class AppTestSupport
{
    protected final File storage = new File(System.getenv("EXTERNAL_STORAGE"));

    @Before
    public void resetState() throws Exception
    {
        // deleteAll also removes the storage folder itself, so mkdirs recreates it empty.
        deleteAll(storage);
        storage.mkdirs();
        // The static hand-over outlives a test, so it is cleared before the next one.
        StorageUtils.files = null;
        d.PAID_SKUS.clear();
        // StoragePrefs keeps the preferences of the first application it saw; each test has its own.
        java.lang.reflect.Field prefs = StoragePrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    private static void deleteAll(File file)
    {
        // listFiles gives null for a plain file, which ends the recursion at the leaves.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        file.delete();
    }

    protected File write(String name, String content) throws IOException
    {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        // ASCII text in UTF-8 takes one byte per character, so "same-a" makes a 6-byte file.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** What the scan hands over for one duplicate group. */
    protected static void addGroup(ArrayList<FileItem> items, int groupId, File... files)
    {
        for (File file : files)
        {
            FileItem item = new FileItem();
            item.setName(file.getName());
            item.setPath(file.getPath());
            // Builds items the way ScanTask does, without the modified time, so the screen sees
            // what a scan would give.
            item.setSizeText(StorageUtils.formatSize(file.length(), true));
            item.setGroupId(groupId);
            item.setType(FileOpener.getFileType(file.getName()));
            items.add(item);
        }
    }

    /** Runs the main looper, with background tasks and Picasso's delayed posts, until done. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Each round advances the looper clock by 50 ms, which runs delayed posts, and sleeps 10
        // ms of real time so background threads can progress. After 300 rounds the assertion fails
        // the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
