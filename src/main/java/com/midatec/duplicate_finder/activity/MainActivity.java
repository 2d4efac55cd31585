/*
 * Lists every file category and, on a tap, runs a background scan for duplicates of that category,
 * then opens the duplicate screen. ScanTask walks each writable storage root recursively and
 * buckets files by length; only buckets holding two or more files have each file's MD5 digest
 * read, and files sharing both length and digest form a group. The groups reach
 * DuplicateFilesActivity through the static StorageUtils.files, while only the type travels in the
 * intent. That screen's result code 1111 brings back a size, which is shown in sizeText.
 */
package com.midatec.duplicate_finder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.midatec.duplicate_finder.R;
import com.midatec.duplicate_finder.helper.FileOpener;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.InAppPurchaseHelper;
import com.midatec.duplicate_finder.helper.StorageHelper;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.model.FileItem;
import com.midatec.duplicate_finder.util.AdHelper;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: lists the file categories. A tap scans the storage for duplicates of that category
 * and opens DuplicateFilesActivity with them.
 */
public class MainActivity extends BaseActivity
{
    /**
     * Reuses the layout's no_image_text view; it is made visible only when a 1111 result arrives.
     */
    private TextView sizeText;
    private InAppPurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicate_files_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        sizeText = (TextView) findViewById(R.id.no_image_text);
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter shows each FileType constant through its toString, in declaration order, so
        // a row's position is also its index into FileType.values().
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, FileType.values()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each tap starts a new task; the chosen type decides which files the walk keeps.
                new ScanTask(FileType.values()[position]).execute();
            }
        });
        AdHelper.loadBanner((AdView) findViewById(R.id.adView), this);
        purchaseHelper = new InAppPurchaseHelper(this);
        StorageHelper.saveWritableStorageRoot(this, preferences);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(R.string.remove_ads).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                purchaseHelper.purchase();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The purchase flow's result is consumed first; when the helper handles it, the screen's
        // own result handling is skipped.
        if (purchaseHelper.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
        // DuplicateFilesActivity returns 1111 with the total size of the duplicates left after a
        // delete.
        if (resultCode == 1111)
        {
            sizeText.setVisibility(View.VISIBLE);
            // Example: a currentSize of 1536 gives "Duplicates: 1.5 kB", since SI units divide by
            // 1000.
            sizeText.setText("Duplicates: " + StorageUtils.formatSize(data.getLongExtra("currentSize", 0), true));
        }
    }

    /**
     * Walks the storage roots and groups the files of one category that have the same length and
     * the same content digest.
     */
    private class ScanTask extends AsyncTask<Void, Void, ArrayList<FileItem>>
    {
        private final FileType type;
        private ProgressDialog progressDialog;

        ScanTask(FileType type)
        {
            this.type = type;
        }

        @Override
        protected void onPreExecute()
        {
            // Shown on the UI thread before the walk starts and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(MainActivity.this, null, "Please wait...");
        }

        @Override
        protected ArrayList<FileItem> doInBackground(Void... params)
        {
            // LinkedHashMap keeps buckets in the order their lengths were first met during the
            // walk, so groups come out in walk order.
            Map<Long, List<File>> byLength = new LinkedHashMap<>();
            for (String root : StorageHelper.getWritableStorageRoots(MainActivity.this))
            {
                collect(new File(root), byLength);
            }
            ArrayList<FileItem> items = new ArrayList<>();
            int groupId = 0;
            for (List<File> sameLength : byLength.values())
            {
                // A length seen only once can't have a duplicate, so those files are never read
                // and the costly digest runs only on candidates.
                if (sameLength.size() < 2)
                    continue;
                Map<String, List<File>> byDigest = new LinkedHashMap<>();
                for (File file : sameLength)
                {
                    String digest = digest(file);
                    // An unreadable file drops out of the comparison instead of failing the whole
                    // scan.
                    if (digest == null)
                        continue;
                    if (!byDigest.containsKey(digest))
                        byDigest.put(digest, new ArrayList<File>());
                    byDigest.get(digest).add(file);
                }
                for (List<File> group : byDigest.values())
                {
                    if (group.size() < 2)
                        continue;
                    // groupId rises only for real groups, so ids run 1, 2, 3 without gaps and each
                    // group's items sit together. Example: a 4-byte bucket {a1, a2, c} splits by
                    // digest into {a1, a2} and {c}, and only the first gets an id.
                    groupId++;
                    for (File file : group)
                    {
                        FileItem item = new FileItem();
                        item.setName(file.getName());
                        item.setPath(file.getPath());
                        item.setModified(file.lastModified());
                        // SI units, so a 4-byte file reads "4 B".
                        item.setSizeText(StorageUtils.formatSize(file.length(), true));
                        item.setGroupId(groupId);
                        item.setType(type);
                        items.add(item);
                    }
                }
            }
            return items;
        }

        private void collect(File folder, Map<Long, List<File>> byLength)
        {
            // listFiles gives null when the folder can't be listed, and such a folder is skipped.
            File[] children = folder.listFiles();
            if (children == null)
                return;
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    collect(child, byLength);
                }
                else if (FileOpener.getFileType(child.getName()) == type)
                {
                    long length = child.length();
                    if (!byLength.containsKey(length))
                        byLength.put(length, new ArrayList<File>());
                    byLength.get(length).add(child);
                }
            }
        }

        // hex MD5 of the file content, null when it can't be read
        private String digest(File file)
        {
            try (InputStream in = new FileInputStream(file))
            {
                // Reads the whole content; try-with-resources closes the stream on success and on
                // failure.
                return DigestUtils.md5Hex(in);
            }
            catch (IOException e)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> items)
        {
            progressDialog.dismiss();
            // The result is handed over through the static field before the screen starts, because
            // that screen reads it from there.
            StorageUtils.files = items;
            Intent intent = new Intent(MainActivity.this, DuplicateFilesActivity.class);
            intent.putExtra("type", type);
            // Request code 0; the screen's result comes back through onActivityResult.
            startActivityForResult(intent, 0);
        }
    }
}
