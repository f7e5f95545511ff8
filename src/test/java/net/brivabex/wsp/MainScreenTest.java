/*
 * Robolectric UI tests for the main screen. Each test launches MainActivity or a subclass with
 * start, switches tabs with tap and follows clicks with open. They then check the title, the tabs
 * and the floating button's visibility, plus the intents and the toast that the More tab's
 * controls produce. The static purchased flag links the test to PurchaseSpyActivity: its purchase
 * override only sets the flag and never calls super, so the purchase button is checked without
 * running the real purchase.
 */
package net.brivabex.wsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static because Robolectric creates the spy activity itself, so an instance field could not
     * be reached from the test; it is cleared right before the click it checks.
     */
    static boolean purchased;

    public static class PurchaseSpyActivity extends MainActivity {
        @Override
        public void purchase() {
            purchased = true;
        }
    }

    MainActivity activity;

    /**
     * Call this before the other helpers, since it stores the activity they use. setup drives the
     * activity through create, start and resume. The main looper is then idled so posted work runs
     * before the tab layout is looked up.
     */
    TabLayout start(Class<? extends MainActivity> type) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.toolbarTabs);
    }

    void tap(TabLayout.Tab tab) {
        ((View) tab.view).performClick();
        // Idling runs any selection callbacks posted by the click, so the floating button's
        // visibility is settled before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the address of the intent it started. */
    String open(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each open reads only the
        // activity started by its own click.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsTitleTabsAndAddButtonOnContactsTabOnly() {
        TabLayout tabs = start(MainActivity.class);
        assertEquals("WSP Fake Call", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Contacts", tabs.getTabAt(0).getText().toString());
        assertEquals("More", tabs.getTabAt(1).getText().toString());
        assertNull(tabs.getTabAt(0).getIcon());
        // Compared through the underlying Bitmap rather than the drawable objects themselves.
        assertSame(((BitmapDrawable) activity.getDrawable(R.mipmap.ic_dots)).getBitmap(),
                ((BitmapDrawable) tabs.getTabAt(1).getIcon()).getBitmap());
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        tap(tabs.getTabAt(1));
        assertEquals(View.GONE, activity.fab.getVisibility());
        tap(tabs.getTabAt(0));
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
    }

    @Test
    public void moreTabShowsVersionAndStartsEachLink() {
        tap(start(PurchaseSpyActivity.class).getTabAt(1));
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
        // Drops intents started during launch and the tab switch, so the next lookup returns the
        // one the share click starts.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.imageViewShare).performClick();
        // The send intent is read from EXTRA_INTENT, the extra in which Intent.createChooser wraps
        // its target.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("WSP Fake Call https://play.google.com/store/apps/details?id=net.brivabex.wsp",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.facebook.com/examplepage", open(R.id.imageViewFacebook));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", open(R.id.imageViewGooglePlayStore));
        assertEquals("https://play.google.com/store/apps/details?id=net.brivabex.wsp", open(R.id.viewAppInfo));
        // The app-info click also shows a toast with the check_update string, checked right after
        // that click.
        assertEquals(activity.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.appsite.example", open(R.id.viewWebUrl));
        assertEquals("http://www.appsite.example/policy", open(R.id.textViewDisclaimer));

        // Cleared first so the assertion below can only pass if this click set the flag.
        purchased = false;
        activity.findViewById(R.id.buttonPurchase).performClick();
        assertTrue(purchased);
    }
}
