/*
 * Drives RecordsListActivity under Robolectric against rides seeded through
 * MapsActivityTest.addRow and the isPurchased preference. The tests cover the unpaid and paid
 * lists, row clicks, deletion, the billing purchase flow and the interstitial. Each test builds
 * its activity with setup() only after the rows, preferences and billing binding are in place,
 * because the screen is expected to read them on creation. Where a click posts work, the main
 * looper is idled before anything is asserted.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsListActivityTest {
    /**
     * The one application shared by the helpers and the activity under test, so rows and
     * preferences written through it are what the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Round 1 on May 1st, round 2 on May 2nd from 10:00:00 to 11:02:05.
    private void addTwoRides() {
        MapsActivityTest.addRow(app, 25, 121, 20, 0, "2026-05-01 09:00:00", 1);
        MapsActivityTest.addRow(app, 25, 121, 20, 0, "2026-05-01 09:30:00", 1);
        // Round 2 runs from 10:00:00 to 11:02:05. The unpaid test expects this as 10:00 ~ 11:02
        // with elapsed 01:02:05, and having two rounds lets the unpaid and paid counts differ (1
        // vs 2).
        MapsActivityTest.addRow(app, 25, 121, 20, 0, "2026-05-02 10:00:00", 2);
        MapsActivityTest.addRow(app, 25, 121, 20, 0, "2026-05-02 10:30:00", 2);
        MapsActivityTest.addRow(app, 25, 121, 20, 0, "2026-05-02 11:02:05", 2);
    }

    private BillingServiceStandIn bindBilling() {
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
        return billing;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list_view);
    }

    private static View row(Activity screen, int position) {
        // Gets a row straight from the adapter, passing no view to reuse, instead of reading the
        // list's laid-out children.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean purchased() {
        // Anything other than exactly "yes", including a missing key, counts as unpaid.
        return "yes".equals(MapsActivityTest.prefs(RuntimeEnvironment.getApplication()).getString("isPurchased", ""));
    }

    @Test
    public void unpaidListsTheLatestRideOnly() {
        addTwoRides();
        Activity screen = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        // Unpaid, only one of the two seeded rounds may be listed, and the row checked below must
        // be round 2, the later one.
        assertEquals(1, list(screen).getAdapter().getCount());
        View row = row(screen, 0);
        assertEquals("2026-05-02", text(row, R.id.theDate));
        assertEquals("10:00 ~ 11:02", text(row, R.id.timeUntil));
        assertEquals("Elapsed 01:02:05", text(row, R.id.timeTotal));
        // For unpaid rows the delete control textView30 is hidden, and the no-records text
        // textView11 is hidden because a ride exists.
        assertEquals(View.GONE, row.findViewById(R.id.textView30).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textView11).getVisibility());

        // The row click must open MapsActivity with the listed round, 2, as item_id.
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("item_id", 0));
    }

    @Test
    public void noRidesShowsTheNoRecordsText() {
        Activity screen = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView11).getVisibility());
        // With no rides the list is left with no adapter at all, rather than an empty one.
        assertNull(list(screen).getAdapter());
    }

    @Test
    public void paidDeletesARide() {
        // The flag is written before the activity is built, because the list is expected to read
        // it on creation.
        MapsActivityTest.prefs(app).edit().putString("isPurchased", "yes").commit();
        addTwoRides();
        Activity screen = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        assertEquals(2, list(screen).getAdapter().getCount());
        // The round is taken from the first item, so the query below checks whichever ride is
        // listed first without assuming the list order.
        int round = ((Record) list(screen).getAdapter().getItem(0)).getRound();

        // Clicking delete opens a confirmation dialog, and only its positive button performs the
        // deletion.
        row(screen, 0).findViewById(R.id.textView30).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the deletion run before the database, the toast and the list are
        // checked.
        shadowOf(app.getMainLooper()).idle();
        // No gps_record rows may remain for that round, and the list must shrink from 2 items to
        // 1.
        assertEquals(0, new DBHelper(app).getReadableDatabase()
                .rawQuery("select id from gps_record where round=?", new String[]{String.valueOf(round)}).getCount());
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    @Test
    public void buyingSavesThePurchaseAndRecreatesTheScreen() {
        bindBilling();
        ActivityController<RecordsListActivity> controller = Robolectric.buildActivity(RecordsListActivity.class).setup();
        RecordsListActivity screen = controller.get();
        screen.findViewById(R.id.purchase_button).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // 1001 is the request code the buy intent is expected to be launched with and later
        // matched in onActivityResult.
        assertEquals(1001, request.requestCode);
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(BillingServiceStandIn.ACTION_BUY, buy.getAction());
        assertEquals("full_version", buy.getStringExtra("productId"));

        // Result data that isn't JSON must leave the app unpaid and show the parse-failure toast.
        screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertFalse(purchased());
        assertEquals("Failed to parse purchase data", ShadowToast.getTextOfLatestToast());

        // Valid JSON must save isPurchased. Idling runs the posted recreation, after which the
        // controller holds a new activity with the purchase button hidden.
        screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full_version\"}"));
        shadowOf(app.getMainLooper()).idle();
        assertTrue(purchased());
        assertNotSame(screen, controller.get());
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchase_button).getVisibility());
    }

    @Test
    public void purchaseIsRestoredWhenBillingIsBound() {
        // The purchase is listed before the activity is built, so setup alone must find it through
        // getPurchases and save the flag.
        bindBilling().addPurchase("full_version", "{\"productId\":\"full_version\"}");
        ActivityController<RecordsListActivity> controller = Robolectric.buildActivity(RecordsListActivity.class).setup();
        assertTrue(purchased());
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchase_button).getVisibility());
    }

    @Test
    public void interstitialOnlyForUnpaid() {
        RecordsListActivity screen = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        // Unpaid, the ad is created and loaded; the stub's loadAd marks it loaded at once.
        assertTrue(screen.mInterstitialAd.isLoaded());
        MapsActivityTest.prefs(app).edit().putString("isPurchased", "yes").commit();
        // The second build runs after the flag is set. This shows the flag is read per creation: a
        // paid screen leaves mInterstitialAd null.
        screen = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
        assertNull(screen.mInterstitialAd);
    }
}
