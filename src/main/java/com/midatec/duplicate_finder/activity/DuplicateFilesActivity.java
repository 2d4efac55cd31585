/*
 * Shows the files found to share size and content as numbered groups, lets the user select and
 * delete them, and rescans when a "delete" status message arrives. The list comes in through the
 * static StorageUtils.files and is held in allFiles. refreshList copies it into FileListAdapter.
 * Selection is held both in each FileItem's flag and in selectedFiles with its byte total
 * selectedSize; the select methods and toggleItem update both, then the title. DuplicateScanTask
 * rehashes the listed paths off the UI thread, refills allFiles with only the duplicates, and then
 * rebuilds the list with a new adapter.
 */
package com.midatec.duplicate_finder.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.midatec.duplicate_finder.R;
import com.midatec.duplicate_finder.helper.DeleteTask;
import com.midatec.duplicate_finder.helper.FileOpener;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.FileSizeComparator;
import com.midatec.duplicate_finder.helper.StorageHelper;
import com.midatec.duplicate_finder.helper.StoragePrefs;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.helper.VideoThumbnailRequestHandler;
import com.midatec.duplicate_finder.model.FileItem;
import com.midatec.duplicate_finder.util.AdHelper;
import com.midatec.duplicate_finder.util.ConfirmDialog;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DuplicateFilesActivity extends BaseActivity
{
    private TextView emptyText;
    private ListView listView;
    private AdView adView;
    private MenuItem selectAllItem;
    /**
     * Direction of the select-all toggle: true after selectAll(true), false after
     * selectAll(false); the other select methods leave it as it is.
     */
    private boolean allSelected;
    /**
     * Files shown in the list, ordered so that all files of one group sit next to each other; the
     * select methods and the header logic in getView depend on that order.
     */
    private ArrayList<FileItem> allFiles = new ArrayList<>();
    /**
     * Selected subset of allFiles, kept in step with each FileItem's selected flag and handed to
     * DeleteTask.
     */
    private ArrayList<FileItem> selectedFiles = new ArrayList<>();
    private FileListAdapter adapter;
    /**
     * totalSize is the byte count of every file a scan put into a group and is sent back as
     * currentSize; selectedSize is the sum of the lengths read from disk for the selected files,
     * shown in the subtitle.
     */
    private long totalSize, selectedSize;
    /**
     * Type taken from the intent extra "type" and stamped on every FileItem a scan creates.
     */
    private FileType fileType;
    // next group number shown in the list headers
    private int nextGroupNumber = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicate_files_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        listView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.no_image_text);
        adView = (AdView) findViewById(R.id.adView);
        AdHelper.loadBanner(adView, this);

        // receive file info
        allFiles = StorageUtils.files;
        // Clearing the group numbers makes the headers number again from nextGroupNumber, which
        // starts at 1. A recreated screen starts with nothing selected, as selectedFiles is new.
        for (FileItem fileItem : allFiles)
        {
            fileItem.setGroupNumber(-1);
            fileItem.setSelected(false);
        }
        // StorageUtils.files must be non-null before this screen is created, since the loop above
        // and refreshList both read allFiles without a check.
        refreshList(true);
        // reset selected size
        selectedSize = 0;
        // Read after the first refreshList, which does not need it; only addItem in
        // DuplicateScanTask uses it.
        fileType = (FileType) getIntent().getSerializableExtra("type");

        AdHelper.showInterstitial(preferences, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.duplicate_files_activity_menu, menu);
        // Kept so the select-all entry can change its title; it is assigned only here.
        selectAllItem = menu.findItem(R.id.action_select_all);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_select_first: // select first from whole list
                selectAllButFirst();
                break;

            case R.id.action_select_last: // select last from whole list
                selectAllButLast();
                break;

            case R.id.action_select_all: // select all in whole list
                // allSelected decides the direction, so a second tap on this entry undoes the
                // first.
                if (allSelected)
                {
                    selectAll(false);
                    selectAllItem.setTitle("Select all");
                }
                else
                {
                    selectAll(true);
                    selectAllItem.setTitle("Un-select all");
                }
                break;

            case R.id.action_delete:  // delete selected items
                confirmDelete();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        // Returned for every id, handled or not, so the event is always consumed here.
        return true;
    }

    /**
     * Select every file of each duplicate group except the first one.
     **/
    private void selectAllButFirst()
    {
        // Walks allFiles once, using isFirst to spot the first file of each group. With group ids
        // 1,1,1,2,2: index 0 is first and stays unselected, 1 is selected, 2 ends group 1 and is
        // selected while isFirst resets, 3 starts group 2 and stays unselected, and 4 is the final
        // file and is selected, giving three files.
        selectedSize = 0;
        selectedFiles.clear();
        boolean isFirst = true;
        for (int i = 0; i < allFiles.size(); i++)
        {
            if (i + 1 < allFiles.size())
            {
                // A different id at the next file marks this one as the last of its group; it is
                // selected, and the next file becomes the first of a new group.
                if (allFiles.get(i).getGroupId() != allFiles.get(i + 1).getGroupId())
                {
                    allFiles.get(i).setSelected(true);
                    selectedFiles.add(allFiles.get(i));
                    selectedSize += new File(allFiles.get(i).getPath()).length();
                    isFirst = true;
                }
                else if (isFirst)
                {
                    allFiles.get(i).setSelected(false);
                    selectedFiles.remove(allFiles.get(i));
                    isFirst = false;
                }
                else
                {
                    allFiles.get(i).setSelected(true);
                    selectedFiles.add(allFiles.get(i));
                    selectedSize += new File(allFiles.get(i).getPath()).length();
                    isFirst = false;
                }
            }
            else
            {
                // The final file always ends the last group, so it is selected.
                allFiles.get(i).setSelected(true);
                selectedFiles.add(allFiles.get(i));
                selectedSize += new File(allFiles.get(i).getPath()).length();
            }
        }
        refreshList(false);
    }

    /**
     * Select every file of each duplicate group except the last one.
     **/
    private void selectAllButLast()
    {
        // A file is selected only when the next file has the same group id, which leaves out each
        // group's last file; with group ids 1,1,1,2,2 the indexes 0, 1 and 3 are selected.
        selectedSize = 0;
        selectedFiles.clear();
        for (int i = 0; i < allFiles.size(); i++)
        {
            if (i + 1 < allFiles.size())
            {
                if (allFiles.get(i).getGroupId() != allFiles.get(i + 1).getGroupId())
                {
                    allFiles.get(i).setSelected(false);
                    selectedFiles.remove(allFiles.get(i));
                }
                else
                {
                    allFiles.get(i).setSelected(true);
                    selectedFiles.add(allFiles.get(i));
                    selectedSize += new File(allFiles.get(i).getPath()).length();
                }
            }
            else
            {
                // The final file is the last of the last group, so it stays unselected.
                allFiles.get(i).setSelected(false);
                selectedFiles.remove(allFiles.get(i));
            }
        }
        refreshList(false);


    }

    /**
     * Select or unselect all elements of all duplicate groups.
     **/
    private void selectAll(boolean select)
    {
        // Both directions rebuild selectedSize from zero; selecting clears selectedFiles first so
        // that no file is listed twice.
        selectedSize = 0;
        if (select)
        {
            allSelected = true;
            selectedFiles.clear();
            for (FileItem item : allFiles)
            {
                item.setSelected(true);
                selectedFiles.add(item);
                selectedSize += new File(item.getPath()).length();
            }
        }
        else
        {
            allSelected = false;
            for (FileItem item : allFiles)
            {
                item.setSelected(false);
                selectedFiles.remove(item);
            }

        }
        // refreshList rebinds the visible rows, so every checkbox follows the new flags.
        refreshList(false);
    }

    /**
     * Toggle selected state of list item on list item click.
     **/
    private void toggleItem(CheckBox checkBox, FileItem fileItem)
    {
        // deselect if selected, otherwise select it
        if (fileItem.isSelected())
        {
            fileItem.setSelected(false);
            // The row's checkbox is set directly instead of refreshing the list, so only this row
            // and the title change.
            checkBox.setChecked(false);
            selectedFiles.remove(fileItem);
            selectedSize -= new File(fileItem.getPath()).length();
        }
        else
        {
            fileItem.setSelected(true);
            checkBox.setChecked(true);
            selectedFiles.add(fileItem);
            selectedSize += new File(fileItem.getPath()).length();
        }
        updateTitle();
    }

    @Override
    public void onStatusMessage(String message)
    {
        super.onStatusMessage(message);
        Logger.i("type :: " + message);
        Logger.i("allFileList.size() :: " + allFiles.size());
        // A "delete" message rescans the paths allFiles holds at this point; a path that no longer
        // exists reads as an empty digest and joins no group.
        if (message.equals("delete"))
        {
            new DuplicateScanTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // result of the SD card folder picker
        if (requestCode == 42)
        {
            if (resultCode == RESULT_OK)
            {
                Uri uri = data.getData();
                // Only a tree that StoragePrefs accepts as the SD card root is kept. The
                // persistable grant keeps read and write access after restarts, and both
                // preference values are written with commit, which saves before it returns.
                if (StoragePrefs.isSdCardRootTree(data.getData()))
                {
                    grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    preferences.edit().putString("storage_test_external_uri", uri.toString()).commit();
                    preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                }
                else
                {
                    // Any other folder leads to a prompt whose confirm button opens the folder
                    // picker again with request code 42, so the answer comes back to this method.
                    ConfirmDialog.show(this, getString(R.string.message),
                            getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt),
                            getString(R.string.cancel), new ConfirmDialog.OnConfirmListener()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, 42);
                                }
                            });
                }
            }
            else
            {
                // A cancelled picker gets the same kind of prompt, so the user can pick again.
                ConfirmDialog.show(this, getString(R.string.message),
                        getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt),
                        getString(R.string.cancel), new ConfirmDialog.OnConfirmListener()
                        {
                            @Override
                            public void onConfirm()
                            {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 42);
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The list stays published while the screen lives, so a recreated screen finds it again.
        if (isFinishing())
            StorageUtils.files = null;
    }

    @Override
    public void onBackPressed()
    {
        // The toolbar home button also lands here; every FileItem is deselected, and the list and
        // title are redrawn, before the default back handling.
        selectAll(false);
        super.onBackPressed();
    }

    /**
     * Ask for confirmation and delete the selected files.
     **/
    private void confirmDelete()
    {
        // Before asking, any selected file under the stored storage root needs the external
        // storage permission; if one lacks it, the SD card access dialog is shown and nothing is
        // deleted.
        if (StoragePrefs.hasStorageRoot())
            for (FileItem fileItem : selectedFiles)
            {
                if (fileItem.getPath().startsWith(StoragePrefs.getStorageRoot())
                        && !StoragePrefs.hasExternalStoragePermission())
                {
                    StorageHelper.showSdCardAccessDialog(this);
                    return;
                }
            }
        if (selectedFiles.size() == 0)
        {
            // With nothing selected only a toast appears, reading "0 item selected".
            Toast.makeText(this, selectedFiles.size() + " item selected", Toast.LENGTH_SHORT).show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage(String.format("Do you want to delete %d items?", selectedFiles.size()));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Logger.i("allFileList.size() :: " + allFiles.size());
                    // The activity's own selectedFiles and allFiles list objects are passed to
                    // DeleteTask.
                    new DeleteTask(DuplicateFilesActivity.this, selectedFiles, allFiles).execute();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }

    }

    /**
     * Open an item file with file opener.
     **/
    private void openItem(FileItem item, int position)
    {

        // Images open in ImageViewerActivity with the path and the row position as "fileid"; every
        // other type goes to FileOpener.
        if (item.getType() == FileType.IMAGE)
        {
            Intent intent = new Intent(DuplicateFilesActivity.this, ImageViewerActivity.class);
            intent.putExtra("filepath", item.getPath());
            intent.putExtra("fileid", position);
            startActivity(intent);
        }
        else
        {
            FileOpener.openFile(this, item.getPath(), false);
        }

    }

    /**
     * Set info of file into listview and refresh.
     **/
    private void refreshList(boolean newAdapter)
    {
        // An empty list hides the ListView and shows the empty text; the title is still updated
        // below.
        if (allFiles.size() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No items found");
            listView.setVisibility(View.GONE);
        }
        else
        {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built when one is asked for or none is attached; otherwise the
            // existing adapter gets a fresh copy and is notified.
            if (adapter == null || listView.getAdapter() == null || newAdapter)
            {
                adapter = new FileListAdapter();
                // The adapter gets a shallow copy, so clear and add calls on allFiles during a
                // scan don't change what it reports until the next refresh. The FileItem objects,
                // with their flags and group numbers, stay shared.
                adapter.setItems((ArrayList<FileItem>) allFiles.clone());
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.setItems((ArrayList<FileItem>) allFiles.clone());
                adapter.notifyDataSetChanged();
            }
        }
        updateTitle();
    }

    /**
     * Update title with selected size and selected file count.
     **/
    private void updateTitle()
    {
        // The total counts every file in allFiles, including the one of each group that would be
        // kept.
        getSupportActionBar().setTitle("Total files(" + allFiles.size() + ")");
        getSupportActionBar().setSubtitle(
                selectedFiles.size() + " selected, " + StorageUtils.formatSize(selectedSize, true));
    }

    /**
     * Adapter to show categorized list items.
     */
    private class FileListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private ArrayList<FileItem> items;

        /**
         * Called by refreshList with a copy of allFiles; getCount, getItem and getView read only
         * this list.
         */
        public void setItems(ArrayList<FileItem> items)
        {
            this.items = items;
        }


        /**
         * Hand out the next group number to show in a group header.
         **/
        private int allocateGroupNumber()
        {
            Logger.i("nextGroupNumber :: " + nextGroupNumber);
            // The counter belongs to the activity, so it keeps counting across new adapters and
            // only a scan sets it back to 1.
            return nextGroupNumber++;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so every field below must be set
            // again for the new item.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.duplicate_files_list_items, null);
                holder.groupHeader = convertView.findViewById(R.id.group_name_txt);
                holder.icon = convertView.findViewById(R.id.iconImg);
                holder.titleText = convertView.findViewById(R.id.titleText);
                holder.sizeText = convertView.findViewById(R.id.fileSizeText);
                holder.checkBox = convertView.findViewById(R.id.multiselect_checkbox);
                holder.infoText = convertView.findViewById(R.id.fileInfoText);
                holder.separator = convertView.findViewById(R.id.separator);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final FileItem item = items.get(position);
            holder.titleText.setText(item.getName());
            holder.sizeText.setText(item.getSizeText());
            holder.infoText.setText(item.getPath());
            if (item.getType() == FileType.IMAGE)
            {
                // Images load straight from the file, decoded with two bytes per pixel.
                MyApplication.picasso.load(new File(item.getPath())).fit().centerCrop().config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_photo).into(holder.icon);

            }
            else if (item.getType() == FileType.VIDEO)
            {
                // Videos, and APKs further down, are requested as strings with a scheme prefix
                // before the path rather than as files, so the shared Picasso instance has to
                // handle those schemes.
                MyApplication.picasso.load(VideoThumbnailRequestHandler.videoScheme + ":" + item.getPath()).fit().centerCrop().config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_video).into(holder.icon);
            }
            else if (item.getType() == FileType.AUDIO)
            {
                final ViewHolder finalHolder = holder;
                // Audio uses the "byte:" prefix; on a load error the callback sets the audio
                // placeholder again.
                MyApplication.picasso.load("byte:" + item.getPath()).fit().centerCrop()
                        .config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_audio).into(holder.icon, new com.squareup.picasso.Callback()
                {
                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError(Exception e)
                    {
                        finalHolder.icon.setImageResource(R.drawable.placeholder_audio);
                    }
                });
            }
            else if (item.getType() == FileType.DOCUMENT)
            {
                // Document icons are chosen by the file name's ending; other endings set no image
                // here.
                String fileName = item.getName().toLowerCase();
                if (fileName.endsWith("txt"))
                {
                    holder.icon.setImageResource(R.drawable.placeholder_txt);

                }
                else if (fileName.endsWith("pdf"))
                {
                    holder.icon.setImageResource(R.drawable.placeholder_pdf);

                }
                else if (fileName.endsWith("docx") || fileName.endsWith("doc") || fileName.endsWith("xlsx")
                        || fileName.endsWith("xls"))
                {
                    holder.icon.setImageResource(R.drawable.placeholder_doc);

                }
            }
            else if (item.getType() == FileType.COMPRESSED)
            {
                holder.icon.setImageResource(R.drawable.placeholder_zip);
            }
            else if (item.getType() == FileType.BROWSER)
            {
                String fileName = item.getName().toLowerCase();
                if (fileName.endsWith("html") || fileName.endsWith("xml"))
                {
                    holder.icon.setImageResource(R.drawable.placeholder_html);

                }
                else if (fileName.endsWith("json"))
                {
                    holder.icon.setImageResource(R.drawable.placeholder_txt);

                }

            }
            else if (item.getType() == FileType.APK)
            {
                MyApplication.picasso.load("app-icon-apk:" + item.getPath()).fit().centerCrop().config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_apk).into(holder.icon);
            }
            else if (item.getType() == FileType.OTHERS)
            {
                holder.icon.setImageResource(R.drawable.placeholder_others);
            }
            // position - 1 > 0 holds only from row 2 on, so rows 0 and 1 are never compared with a
            // previous row: row 0 always shows a header without a separator, and row 1 never shows
            // a header. From row 2, a header and separator appear when the group id differs from
            // the row above; for example, group ids 1,1,2 put a header on row 2.
            if (position - 1 > 0)
            {
                if (items.get(position - 1).getGroupId() == item.getGroupId())
                {
                    holder.separator.setVisibility(View.GONE);
                    holder.groupHeader.setVisibility(View.GONE);
                }
                else
                {
                    holder.separator.setVisibility(View.VISIBLE);
                    holder.groupHeader.setVisibility(View.VISIBLE);
                    // A number is handed out the first time a header is drawn and then stays on
                    // the FileItem, so numbers follow the order in which headers are first drawn
                    // and stay the same when the user scrolls back.
                    if (item.getGroupNumber() == -1)
                    {
                        item.setGroupNumber(allocateGroupNumber());
                    }
                    holder.groupHeader.setText("Group " + item.getGroupNumber());
                }
            }
            else
            {
                holder.separator.setVisibility(View.GONE);
                if (position == 0)
                {
                    holder.groupHeader.setVisibility(View.VISIBLE);
                    if (item.getGroupNumber() == -1)
                    {
                        item.setGroupNumber(allocateGroupNumber());
                    }
                    holder.groupHeader.setText("Group " + item.getGroupNumber());
                }
                else
                {
                    holder.groupHeader.setVisibility(View.GONE);
                }
            }


            // highlight all checkbox that is checked
            if (item.isSelected())
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }


            // Tapping the icon opens the file, and tapping elsewhere on the row toggles its
            // selection; both listeners are set again on each bind because the row may have shown
            // another item.
            holder.icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openItem(item, position);
                }
            });
            final ViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleItem(finalHolder.checkBox, item);
                }
            });
            return convertView;
        }

        /**
         * Hold view for row for reusing.
         */
        private class ViewHolder
        {
            TextView groupHeader, infoText, titleText, sizeText;
            CheckBox checkBox;
            ImageView icon;
            View separator;
        }
    }

    /**
     * Async task to scan duplicate files and show result in UI
     **/
    class DuplicateScanTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;
        /**
         * Digest cache for this task only, keyed by File; a file that fails to read is cached with
         * its empty digest too.
         */
        private final HashMap<File, String> digests = new HashMap<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(DuplicateFilesActivity.this, null, "Please wait...");
        }

        /**
         * Scan files, group the duplicates and add them to the list.
         **/
        @Override
        protected Void doInBackground(Void... params)
        {
            // Selection and counters start over because the rebuilt list holds new FileItem
            // objects, none of them selected, and headers number again from Group 1.
            selectedFiles.clear();
            selectedSize = 0;
            totalSize = 0;
            nextGroupNumber = 1;

            findDuplicates();

            StorageUtils.files = allFiles;
            return null;
        }

        // hex digest of the file content, empty on error
        private String md5Hex(File file)
        {
            String hex = "";
            try (FileInputStream inputStream = new FileInputStream(file))
            {
                // Streams the whole file through MD5 and gives 32 lowercase hex characters; any
                // exception, such as for a missing or unreadable file, leaves the empty string.
                hex = String.valueOf(Hex.encodeHex(DigestUtils.md5(inputStream)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return hex;
        }

        // md5Hex once per file
        private String digest(File file)
        {
            if (!digests.containsKey(file))
                digests.put(file, md5Hex(file));
            return digests.get(file);
        }

        private void findDuplicates()
        {
            if (allFiles != null)
            {
                ArrayList<File> files = new ArrayList<>();
                ArrayList<File> groupedFiles = new ArrayList<>();
                for (FileItem item : allFiles)
                {
                    files.add(new File(item.getPath()));
                }
                // allFiles is emptied here and refilled by addItem with only the files that end up
                // in a group.
                allFiles.clear();
                Logger.i("start sorting files");
                // The comparison below only looks at neighbours, so files of equal length must be
                // next to each other after sorting, and among them files of equal content.
                final FileSizeComparator sizeComparator = new FileSizeComparator();
                Collections.sort(files, new Comparator<File>()
                {
                    @Override
                    public int compare(File file1, File file2)
                    {
                        int bySize = sizeComparator.compare(file1, file2);
                        // A digest is computed only for pairs the size comparator calls equal, so
                        // a file with no size tie is never read during the sort.
                        return bySize != 0 ? bySize : digest(file1).compareTo(digest(file2));
                    }
                });
                Logger.i("start sorting finished");
                Logger.i("allFileList.size() :: " + allFiles.size());
                int groupId = 0;
                // Compares each file with the next one; an empty or one-file list skips the loop.
                // Example: after sorting, a, b and c share content and d differs; i=0 opens group
                // 1 with a and b, i=1 sees b already grouped and adds c, and i=2 finds that c and
                // d differ, so there is one group of three.
                for (int i = 0; i < files.size() - 1; i++)
                {

                    // Content is read only when the lengths match, and once per file. A file that
                    // can't be read has an empty digest and joins no group.
                    if (files.get(i).length() == files.get(i + 1).length() && !digest(files.get(i)).isEmpty()
                            && digest(files.get(i)).equals(digest(files.get(i + 1))))
                    {
                        // File i is already in groupedFiles when it was added as the second file
                        // of the previous pair; in that case the running group continues instead
                        // of a new one opening.
                        if (!groupedFiles.contains(files.get(i)))
                        {
                            groupedFiles.add(files.get(i));
                            ++groupId;
                            addItem(files.get(i), groupId);

                        }
                        groupedFiles.add(files.get(i + 1));
                        addItem(files.get(i + 1), groupId);
                    }
                }
            }
        }

        /**
         * create item and add it to allfilelist
         **/
        public void addItem(File file, int groupId)
        {
            FileItem item = new FileItem();

            item.setName(file.getName());
            item.setPath(file.toString());
            item.setModified(file.lastModified());
            item.setSizeText(StorageUtils.formatSize(file.length(), true));
            item.setGroupId(groupId);
            // Every item gets the single type from the intent, whatever the file is.
            item.setType(fileType);
            totalSize += file.length();
            allFiles.add(item);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Replaces the adapter and updates the title, which now shows the reset selection.
            refreshList(true);
            Intent intent = new Intent();
            intent.putExtra("currentSize", totalSize);
            // Result code 1111 carries currentSize, the byte total of all grouped files, back to
            // the screen that started this one.
            setResult(1111, intent);

        }
    }
}
