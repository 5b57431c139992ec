/*
 * Opens the settings screen from the navigation drawer and checks its preferences: which ones
 * show, what their clicks start, and how the text size slider stores and applies its value.
 * openSettings builds the activity and picks the drawer's settings item. row scrolls the
 * preference list to a key and idles the looper so that a bound row view exists, and tap sends a
 * down and an up touch at a share of the slider's track. The last test goes from the chat to
 * settings and back to show that the stored size reaches the chat's texts and survives a recreate.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.chalang.frag.fg_settings.fg_settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.translate.PrefsHelper;

/** Issue 11: the settings screen, reached from the drawer, and its preference rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    acti_alpha activity;

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    fg_settings openSettings() {
        activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.drawer_menu)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        // The drawer item navigates, and top idles the looper so that the settings fragment is the
        // one returned.
        return (fg_settings) top(activity);
    }

    /** The bound row of a preference on the screen. */
    static View row(fg_settings settings, String key) {
        RecyclerView list = settings.getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Rows off screen have no view holder, so the list is scrolled to the position and the
        // looper idled before asking for it.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A tap on the seek bar at the given share of its track. */
    static void tap(SeekBar bar, float share) {
        // The track lies between the paddings, so share 0 taps its left end and share 1 its right
        // end. For example, a width of 100 with 10 padding on each side puts share 0.5 at x 50.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // The up event, ten ms after the down, completes the tap, which is when the slider commits
        // its value.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void drawerSettingsChangeTheChat() {
        fg_settings settings = openSettings();
        assertTrue(fg_chat.timeShow);
        // With consent not required, which is its value after resetStatics, the consent entry is
        // not on the screen.
        assertNull(settings.findPreference("com show_gdpr_consent"));
        assertNotNull(settings.findPreference("com show_web_policy"));

        // Turns the time display off; the chat's static flag is checked after going back.
        settings.findPreference("time_show").performClick();

        settings.findPreference("com about_app").performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("version:"));

        settings.findPreference("com share_app").performClick();
        // Sharing the app goes through a chooser, so the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        activity.onBackPressed();
        assertEquals(fg_chat.class, top(activity).getClass());
        assertFalse(fg_chat.timeShow);
    }

    @Test
    public void textSizeIsClampedAppliedOnReleaseAndKeptWhenRejected() {
        // 300 lies above the allowed range, so opening the screen is expected to clamp the stored
        // value to 200.
        PrefsHelper.putInt("app__text_size", 300);
        PrefsHelper.commit();
        fg_settings settings = openSettings();
        assertEquals(200, PrefsHelper.getInt("app__text_size", 0));

        View row = row(settings, "app__text_size");
        SeekBar bar = row.findViewById(R.id.fontsize_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the listener by hand, as a drag would, so the stored value can be checked between
        // the move and the release.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onProgressChanged(bar, 30, true);
        // While dragging, the label follows the progress: progress 30 shows 80%, yet the stored
        // value stays 200 until release.
        assertEquals("80%", ((TextView) row.findViewById(R.id.fontsize_value)).getText().toString());
        assertEquals(200, PrefsHelper.getInt("app__text_size", 0));
        drag.onStopTrackingTouch(bar);
        // Release stores the 80 that was shown.
        assertEquals(80, PrefsHelper.getInt("app__text_size", 0));

        // A change listener that returns false rejects the next change, so tapping at the left end
        // must leave the bar at 30 and the stored value at 80.
        settings.findPreference("app__text_size").setOnPreferenceChangeListener((p, v) -> false);
        tap(bar, 0);
        assertEquals(30, bar.getProgress());
        assertEquals(80, PrefsHelper.getInt("app__text_size", 0));
    }

    @Test
    public void clickPreferencesRunTheirBranches() {
        AppState.AdIds.consentRequired = true;
        fg_settings settings = openSettings();
        assertNotNull(settings.findPreference("com show_gdpr_consent"));

        settings.findPreference("com show_web_policy").performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(AppState.AdIds.privacyPolicyUrl, policy.getDataString());

        settings.findPreference("com show_facebook").performClick();
        assertEquals("https://www.facebook.com/examplestudio", shadowOf(activity).getNextStartedActivity().getDataString());

        settings.findPreference("com shortcut_app").performClick();
        android.content.pm.ShortcutManager shortcuts = activity.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals("app_shortcut", shortcuts.getPinnedShortcuts().get(0).getId());
    }

    /** Issue 16: the text size set in Settings reaches the chat's row and input texts, and stays. */
    @Test
    public void textSizeReachesTheChatAndStays() throws Exception {
        TestApp.startServer();
        ActivityController<acti_alpha> app = Robolectric.buildActivity(acti_alpha.class).setup();
        TestApp.send(app.get(), 1, "hello");
        float[] normal = chatTextSizes(app);

        // The shares are taken out of 150. Progress 110 reads as 160%, just as progress 30 read as
        // 80%, so the sizes should grow 1.6 times, within one px.
        setTextSize(app, 110f / 150);
        float[] large = chatTextSizes(app);
        assertEquals(normal[0] * 1.6f, large[0], 1f);
        assertEquals(normal[1] * 1.6f, large[1], 1f);
        // Recreating the activity must give exactly the same sizes, which shows the size is read
        // from storage.
        app.recreate();
        assertArrayEquals(large, chatTextSizes(app), 0f);

        // 50 out of 150 reads as 100%, so the sizes return exactly to normal.
        setTextSize(app, 50f / 150);
        assertArrayEquals(normal, chatTextSizes(app), 0f);
    }

    /** Sets the text size slider from the drawer's Settings and goes back to the chat. */
    static void setTextSize(ActivityController<acti_alpha> app, float share) {
        ((NavigationView) app.get().findViewById(R.id.drawer_menu)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        // top idles the looper so that the settings fragment has replaced the chat before its row
        // is looked up.
        tap(row((fg_settings) top(app.get()), "app__text_size").findViewById(R.id.fontsize_seekbar), share);
        app.get().onBackPressed();
        // Idling lets the chat come back and apply the new size before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row's translation text size and the open input's text size, in px. */
    static float[] chatTextSizes(ActivityController<acti_alpha> app) throws Exception {
        fg_chat chat = TestApp.chat(app.get());
        // Child 0 is the first row on screen, the one the test sent.
        TextView row = chat.listView.getChildAt(0).findViewById(R.id.txt_to);
        TestApp.openSide(app.get(), 1);
        return new float[]{row.getTextSize(), chat.inputField.getTextSize()};
    }
}
