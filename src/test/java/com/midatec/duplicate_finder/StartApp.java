/*
 * Runs the app from its launcher screen and prints the category list. When the type system
 * property names a FileType, it taps that category, waits for the duplicates screen to be
 * requested, and prints that screen's title, subtitle and rows.
 */
package com.midatec.duplicate_finder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.duplicate_finder.activity.DuplicateFilesActivity;
import com.midatec.duplicate_finder.activity.MainActivity;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Not a test: starts the app from its launcher in its host, Robolectric, and prints what it
 * shows. With -Dtype=IMAGE (or another category) it taps that category, waits for the scan and
 * prints the duplicates screen. See README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = (ListView) main.findViewById(R.id.listView);
        System.out.println("Categories:");
        for (int i = 0; i < categories.getCount(); i++)
            System.out.println("  " + categories.getItemAtPosition(i));
        String type = System.getProperty("type");
        if (type == null)
            return;

        // Taps the row at the enum's ordinal, so the category list must be in FileType order.
        categories.performItemClick(null, FileType.valueOf(type).ordinal(), 0);
        ShadowActivity shadow = shadowOf(main);
        // Polls until the scan asks to start its result screen. Each pass advances the main looper
        // by 50 ms and sleeps briefly so work off the main thread can go on.
        while (shadow.peekNextStartedActivityForResult() == null)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        // Builds the duplicates screen directly from the recorded intent, since Robolectric only
        // records started activities.
        DuplicateFilesActivity duplicates = Robolectric.buildActivity(DuplicateFilesActivity.class, intent).setup().get();
        System.out.println(duplicates.getSupportActionBar().getTitle() + " - " + duplicates.getSupportActionBar().getSubtitle());
        ListView list = (ListView) duplicates.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // The adapter may be null; getView with no recycled view builds every row, not only those
        // laid out on screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.group_name_txt);
            // The group name is printed only when the row shows its header.
            if (header.getVisibility() == View.VISIBLE)
                System.out.println(header.getText());
            System.out.println("  " + text(row, R.id.titleText) + "  " + text(row, R.id.fileSizeText) + "  "
                    + text(row, R.id.fileInfoText));
        }
    }

    private static CharSequence text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText();
    }
}
