/*
 * Drives DuplicateFilesActivity under Robolectric over real files the tests write. It checks that
 * a row's icon opens the file, that deleting the selected rows removes them from disk and rescans,
 * and that on the SD card deletion waits for a granted document tree. Each test first fills items
 * through addGroup, then calls start, which hands that list to StorageUtils.files before the
 * activity is built. The rows then follow the order in which the files were added.
 */
package com.midatec.duplicate_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatec.duplicate_finder.activity.DuplicateFilesActivity;
import com.midatec.duplicate_finder.activity.ImageViewerActivity;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.model.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OpenAndDeleteTest extends AppTestSupport
{
    /**
     * Authority of the system's external storage documents provider. The tree URIs the test
     * returns from the picker and the provider it registers both use it, so the app's deletion
     * call lands in SdCardProvider.
     */
    private static final String STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private ArrayList<FileItem> items = new ArrayList<>();
    private DuplicateFilesActivity activity;

    private void start(FileType type) throws Exception
    {
        // The activity reads its groups from this static field, so it must be set before the
        // build. The rescan leaves its result there, which is why a test reads StorageUtils.files,
        // not items, afterwards.
        StorageUtils.files = items;
        activity = Robolectric.buildActivity(DuplicateFilesActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        // Runs the work the activity posted to the main thread during setup, so the list has its
        // rows before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list()
    {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private void clickIcon(int row)
    {
        // Clicking the icon opens the file; clicking the row itself, as the deletion tests do,
        // selects it instead.
        list().getChildAt(row).findViewById(R.id.iconImg).performClick();
    }

    private void delete()
    {
        // Fires the delete menu action as if tapped. With rows selected it opens a confirmation
        // dialog; with none it shows a toast.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
    }

    private static void clickButton(Dialog dialog, int which)
    {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles the main looper so the work the button's handler posts runs before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anImageOpensInTheViewer() throws Exception
    {
        // Uses the app's own placeholder PNG so the viewer has real image bytes to decode. Both
        // copies are identical, which makes them one duplicate group.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder_photo.png"));
        File image = new File(storage, "a1.png");
        Files.write(image.toPath(), png);
        Files.write(new File(storage, "a2.png").toPath(), png);
        addGroup(items, 1, image, new File(storage, "a2.png"));
        start(FileType.IMAGE);

        clickIcon(0);
        // Robolectric records the started intent instead of launching it. The test checks the
        // target and that the file path travels under the extra filepath.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(image.getPath(), intent.getStringExtra("filepath"));

        // Builds the viewer from that recorded intent and polls until its first content view holds
        // a drawable, so the image may be set after setup returns.
        final Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        final ImageView imageView = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> imageView.getDrawable() != null);
    }

    @Test
    public void otherFilesOpenThroughAViewerIntentOfTheirType() throws Exception
    {
        // Rows 0 to 3 are a1.pdf, a2.pdf, b1.html and b2.html, so row 1 is items index 1 and row 2
        // is the first HTML file.
        addGroup(items, 1, write("a1.pdf", "same"), write("a2.pdf", "same"));
        addGroup(items, 2, write("b1.html", "same-b"), write("b2.html", "same-b"));
        start(FileType.DOCUMENT);

        clickIcon(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file://" + items.get(1).getPath()), intent.getData());
        assertEquals("application/pdf", intent.getType());

        clickIcon(2);
        assertEquals("text/html", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void deletingTheSelectedFilesRescansAndReturnsTheNewTotal() throws Exception
    {
        // Group 1 has three 6-byte copies and group 2 has two 7-byte copies. Clicking rows 1 and 2
        // selects a2 and a3 and leaves a1.
        File a1 = write("a1.txt", "same-a"), a2 = write("a2.txt", "same-a"), a3 = write("a3.txt", "same-a");
        addGroup(items, 1, a1, a2, a3);
        addGroup(items, 2, write("b1.txt", "same-bb"), write("b2.txt", "same-bb"));
        start(FileType.DOCUMENT);
        list().getChildAt(1).performClick();
        list().getChildAt(2).performClick();

        delete();
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The test polls until the activity's result code becomes 1111, which marks the end of the
        // deletion and rescan.
        waitFor(() -> shadowOf(activity).getResultCode() == 1111);

        assertTrue(a1.exists());
        assertFalse(a2.exists());
        assertFalse(a3.exists());
        // After the deletion a1 is alone and no longer a duplicate, so only b1 and b2 remain: two
        // files of 7 bytes, 14 in all, matching the title's count, while the selection is emptied.
        assertEquals(14, shadowOf(activity).getResultIntent().getLongExtra("currentSize", -1));
        assertEquals("Total files(2)", activity.getSupportActionBar().getTitle());
        assertEquals("0 selected, 0 B", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theRescanGroupsByContentAndSkipsFilesItCannotRead() throws Exception
    {
        // c1 and c2 form group 1, a1 to a3 form group 2, and b1 and b2 form group 3. Row 1 is
        // therefore c2, and deleting it leaves c1 without a partner.
        File a1 = write("a1.txt", "same-a"), a2 = write("a2.txt", "same-a"), a3 = write("a3.txt", "same-a");
        File b1 = write("b1.txt", "same-b"), b2 = write("b2.txt", "same-b");
        addGroup(items, 1, write("c1.txt", "same-cc"), write("c2.txt", "same-cc"));
        addGroup(items, 2, a1, a2, a3);
        addGroup(items, 3, b1, b2);
        start(FileType.DOCUMENT);
        // another app changes a2 and removes both files of group 3
        write("a2.txt", "diff-a");
        b1.delete();
        b2.delete();
        list().getChildAt(1).performClick();

        delete();
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(activity).getResultCode() == 1111);

        // After the rescan, c1 is dropped as single, a2 as changed, and b1 and b2 as gone, leaving
        // a1 and a3 as the one group.
        assertEquals("Total files(2)", activity.getSupportActionBar().getTitle());
        assertEquals(a1.getPath(), StorageUtils.files.get(0).getPath());
        assertEquals(a3.getPath(), StorageUtils.files.get(1).getPath());
    }

    @Test
    public void deletingWithNothingSelectedSaysSo() throws Exception
    {
        addGroup(items, 1, write("a1.txt", "same"), write("a2.txt", "same"));
        start(FileType.DOCUMENT);
        delete();
        // With no row selected, the delete action shows this toast.
        assertEquals("0 item selected", ShadowToast.getTextOfLatestToast());
    }

    /** Android's storage provider, as far as deleting a document of the SD card's tree goes. */
    public static class SdCardProvider extends ContentProvider
    {
        /**
         * Directory that document ids resolve against; the test sets it before registering the
         * provider.
         */
        static File root;
        /**
         * Id of the last deleted document, kept so the test can check which document the app asked
         * to delete.
         */
        static String deletedId;

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            // Answers every call as a deletion, whatever the method; the document URI arrives
            // under EXTRA_URI.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            deletedId = DocumentsContract.getDocumentId(uri);
            // Strips the volume prefix up to the first colon and resolves the rest under root, so
            // 1234-5678:DCIM/s1.txt becomes root/DCIM/s1.txt.
            new File(root, deletedId.substring(deletedId.indexOf(':') + 1)).delete();
            return new Bundle();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void onTheSdCardDeletingAsksForItsTreeThenDeletesThroughIt() throws Exception
    {
        File sdCard = new File(storage, "sdcard1");
        // s1 sits in a subfolder and s2 at the top of the card folder; only row 0, s1, is
        // selected.
        File s1 = write("sdcard1/DCIM/s1.txt", "same"), s2 = write("sdcard1/s2.txt", "same");
        addGroup(items, 1, s1, s2);
        // Points the storage_test_root preference at sdcard1, so that files under it are the ones
        // the test expects to need a document tree for deletion.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage_test_root", sdCard.getPath()).commit();
        start(FileType.DOCUMENT);
        list().getChildAt(0).performClick();

        // no access yet: the SD access dialog, and nothing deleted
        delete();
        Dialog accessDialog = ShadowDialog.getLatestDialog();
        // Without a stored tree, delete shows the access dialog, recognised here by its image
        // view, and deletes nothing.
        assertNotNull(accessDialog.findViewById(R.id.goProDialogImage));
        assertTrue(s1.exists());
        clickButton(accessDialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button starts the system folder picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // a tree of the primary storage is refused and the picker is offered again
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(STORAGE_AUTHORITY, "primary:")));
        // A result naming the primary volume's root tree is rejected. A dialog appears again, its
        // positive button reopens the picker, and the permission flag stays false.
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("storage_test_external_storage_permission", false));
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // A tree on another volume id is accepted, and its URI string is stored under
        // storage_test_external_uri.
        Uri sdTree = DocumentsContract.buildTreeDocumentUri(STORAGE_AUTHORITY, "1234-5678:");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(sdTree));
        assertEquals(sdTree.toString(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("storage_test_external_uri", ""));

        // with the tree stored, the file is deleted through it
        SdCardProvider.root = sdCard;
        // Registers SdCardProvider at the storage authority so the app's call through the stored
        // tree reaches it.
        Robolectric.setupContentProvider(SdCardProvider.class, STORAGE_AUTHORITY);
        delete();
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(activity).getResultCode() == 1111);
        // The app built this id from the tree's volume id and s1's path relative to sdcard1.
        assertEquals("1234-5678:DCIM/s1.txt", SdCardProvider.deletedId);
        assertFalse(s1.exists());
        assertTrue(s2.exists());
    }
}
