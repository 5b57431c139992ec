/*
 * Robolectric tests of the banner, the rate prompt and the promo screen. Before each test the rate
 * prefs are cleared, the prompt threshold is set to 3 launches, and the wait before the first
 * prompt is set to 0 days. start() copies one app launch: it counts the launch, builds acti_alpha
 * and returns any dialog it showed, so the rate tests can count starts one by one. The promo tests
 * go through the drawer menu and through PromoFragmentController's filter.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.top;
import static com.jaldalia.chalang.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.wiz.frag.fg_promo.fg_promo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import com.google.android.gms.ads.AdView;
import app.speech.JsonArray;
import app.speech.JsonObject;
import app.translate.AdHelper;
import app.translate.PrefsHelper;
import app.translate.RateHelper;
import promo.ui.PromoFragmentController;

@RunWith(RobolectricTestRunner.class)
public class AdsRatePromoTest {
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        RateHelper.prefsEditor.clear().commit(); // launches are counted below, start by start
        // With 3 launches and no day wait, starts one and two show nothing and the third start is
        // the first that can prompt.
        AppState.AppSettings.minLaunches = 3;
        AppState.AppSettings.firstPromptDays = 0;
    }

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    /** One start as globo + acti_alpha run it; gives the rate dialog shown, if any. */
    private Dialog start() {
        // Clearing the dialog record first means getLatestDialog returns null unless this start
        // showed a dialog.
        ShadowDialog.reset();
        // The launch is counted before the activity is built, so showRateIfDue in onCreate already
        // sees the new count.
        RateHelper.recordLaunch(app);
        Robolectric.buildActivity(acti_alpha.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bannerStaysEmptyAndCounterShowsNothing() {
        // No ad loads here, so the banner container stays visible while the ad view inside it has
        // no children.
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        FrameLayout banner = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) == activity.bannerView);
        assertEquals(0, activity.bannerView.getChildCount());
        // After three calls, skipCount is still 0 and no interstitial, dialog or new activity
        // appears.
        for (int i = 0; i < 3; i++) AdHelper.skipAdCounter(activity);
        assertEquals(0, AppState.AdIds.skipCount);
        assertNull(AdHelper.interstitialAd);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removedAdsHideTheBanner() {
        // The removed-ads flag is committed before start, so the banner's ad view comes up GONE
        // and paused.
        PrefsHelper.putBoolean(AppState.ActivityHolder.adsRemovedKey, true);
        PrefsHelper.commit();
        AdView bannerView = Robolectric.buildActivity(acti_alpha.class).setup().get().bannerView;
        assertEquals(View.GONE, bannerView.getVisibility());
        assertTrue(bannerView.paused);
    }

    @Test
    public void rateDialogAfterThresholdAndNeverStopsIt() {
        // Starts one and two are below minLaunches 3; the third brings the dialog.
        assertNull(start());
        assertNull(start());
        Dialog dialog = start();
        assertNotNull(dialog);
        // Never closes the dialog, and the fourth start proves the prompt does not come back.
        dialog.findViewById(R.id.rate_never).performClick();
        assertFalse(dialog.isShowing());
        assertNull(start());
    }

    /** Later only postpones by repeatDays; rate opens the store and stops the prompt. */
    @Test
    public void laterPostponesAndRateOpensStore() {
        start();
        start();
        long before = System.currentTimeMillis();
        // Later moves keyDateToPrompt at least 7 days past now: 7 * 24 * 60 * 60 * 1000 =
        // 604800000 ms, so the next start stays quiet.
        start().findViewById(R.id.rate_later).performClick();
        assertTrue(RateHelper.prefs.getLong(RateHelper.RateKeys.keyDateToPrompt, 0)
                >= before + 7L * 24 * 60 * 60 * 1000);
        assertNull(start());

        RateHelper.prefsEditor.putLong(RateHelper.RateKeys.keyDateToPrompt, before).commit(); // the days have passed
        ShadowDialog.reset();
        // The steps of start() are written out here so the activity is kept for its package name.
        RateHelper.recordLaunch(app);
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        // Rate starts a VIEW intent whose data ends with the app's package, and after that no
        // start prompts again.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(activity.getPackageName()));
        assertNull(start());
    }

    @Test
    @Config(qualifiers = "de")
    public void promoListsOtherAppsAndOpensStore() throws Exception {
        // Opening nav_promo from the drawer menu puts fg_promo on top, which hides the banner.
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.drawer_menu)).getMenu()
                .performIdentifierAction(R.id.nav_promo, 0);
        fg_promo promo = (fg_promo) top(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        ListView list = promo.getView().findViewById(R.id.promo_list);
        // The adapter is set later rather than during setup, so the test waits for it before
        // counting rows.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sample App One", ((TextView) row.findViewById(R.id.promo_item_title)).getText().toString());
        // A row click starts a VIEW intent for that row's package.
        list.performItemClick(row, 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.example.sample.one"));
    }

    @Test
    public void promoFilterLeavesOutOwnAndExcludedApps() {
        Robolectric.buildActivity(acti_alpha.class).setup();
        JsonArray rows = new JsonArray();
        // One row for the app's own package, one for an excluded package and one for an unrelated
        // package; only the last passes the filter.
        for (String pkg : new String[]{app.getPackageName(), "com.jaldalia.cashcon", "com.example.x"}) {
            JsonObject row = new JsonObject();
            row.put("pkg", pkg);
            rows.add(row);
        }
        PromoFragmentController controller = new PromoFragmentController();
        controller.filterPromos(rows);
        assertEquals(1, controller.items.size());
        assertEquals("com.example.x", controller.items.getObject(0).getStringValue("pkg"));
        // showAll turns the filter off, so all 3 rows stay. The finally block restores it even if
        // the assert fails.
        AppState.AdFlags.showAll = true;
        try {
            controller.filterPromos(rows);
            assertEquals(3, controller.items.size());
        } finally {
            AppState.AdFlags.showAll = false;
        }
    }
}
