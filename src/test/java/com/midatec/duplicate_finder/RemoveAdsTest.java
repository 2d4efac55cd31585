/*
 * Checks how the remove-ads purchase and the ad display depend on the string Success, which the
 * app saves under StorageUtils.PATH_KEY. The billing helper d succeeds only for SKUs in its static
 * PAID_SKUS set. A test adds SKU there to act as paid, either before the activity starts or before
 * the purchase is made.
 */
package com.midatec.duplicate_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b.a.a.a.d;
import com.midatec.duplicate_finder.activity.BaseActivity;
import com.midatec.duplicate_finder.activity.DuplicateFilesActivity;
import com.midatec.duplicate_finder.activity.MainActivity;
import com.midatec.duplicate_finder.helper.FileOpener.FileType;
import com.midatec.duplicate_finder.helper.StorageUtils;
import com.midatec.duplicate_finder.util.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest extends AppTestSupport
{
    /**
     * The SKU that the purchase flow must find in d.PAID_SKUS for the purchase to succeed.
     */
    private static final String SKU = "com.midatec.duplicate_finder1.inapp";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private <T extends BaseActivity> T start(Class<T> type)
    {
        // Each activity starts over an empty file list with the IMAGE type extra, so only the ad
        // and purchase behaviour is exercised.
        StorageUtils.files = new ArrayList<>();
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("type", FileType.IMAGE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void removeAds(MainActivity activity)
    {
        ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage()
    {
        // Message of the newest AlertDialog; the purchase reply and the interstitial both appear
        // as such a dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String marker()
    {
        return prefs.getString(StorageUtils.PATH_KEY, "");
    }

    @Test
    public void unpaidThePurchaseFailsAndTheBannerShows()
    {
        MainActivity activity = start(MainActivity.class);
        removeAds(activity);
        // Without a paid SKU the purchase ends as cancelled, so no marker is saved and the banner
        // still shows its loaded box.
        assertNotEquals("Success", marker());
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPaidPurchaseSavesTheMarker()
    {
        MainActivity activity = start(MainActivity.class);
        // Paid only after start, so the purchase flow itself, not the startup inventory, saves the
        // marker.
        d.PAID_SKUS.add(SKU);
        removeAds(activity);
        assertEquals(activity.getString(R.string.inapp_success_message), latestMessage());
        assertEquals("Success", marker());
    }

    @Test
    public void paidFromTheStartTheInventorySavesTheMarker()
    {
        // Paid before start, so the inventory query during startup already finds SKU and saves the
        // marker; a later purchase only reports it.
        d.PAID_SKUS.add(SKU);
        MainActivity activity = start(MainActivity.class);
        assertEquals("Success", marker());
        removeAds(activity);
        assertEquals(activity.getString(R.string.you_have_already_purchased), latestMessage());
    }

    @Test
    public void withTheMarkerNoAdShows()
    {
        StorageUtils.savePath("Success", RuntimeEnvironment.getApplication());
        // Three starts reach the point where an unpaid run shows the interstitial, yet with the
        // marker neither the banner nor the interstitial appears, even when forced.
        for (int i = 0; i < 3; i++)
        {
            DuplicateFilesActivity activity = start(DuplicateFilesActivity.class);
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        }
        AdHelper.showInterstitial(prefs, true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpaidTheInterstitialShowsOnEveryThirdScreenOrWhenForced()
    {
        // The interstitial count carries across activities: the first and second starts show
        // nothing, and the third shows the Ad dialog.
        start(DuplicateFilesActivity.class);
        start(DuplicateFilesActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        start(DuplicateFilesActivity.class);
        assertEquals("Ad", latestMessage());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Clears the recorded dialogs so the check sees the forced call's dialog, not the one from
        // the third start.
        ShadowDialog.reset();
        AdHelper.showInterstitial(prefs, true);
        assertEquals("Ad", latestMessage());
    }
}
