package com.jaldalia.chalang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import app.core.AppState;

import app.navigation.NavigationHelper;
import app.translate.PrefsHelper;
import app.translate.TranslationDb;
import app.translate.ViewHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class BigTextTest {

    @Before
    public void freshState() throws Exception {
        // Statics outlive a test's data dir: the prefs handle, and the database path of the JVM's first app.
        PrefsHelper.prefs = null;
        fg_big_text.fontSize = 40; // its value in a fresh process
        try (java.io.InputStream in = AppState.context.getAssets().open("app_empty.db")) {
            Files.copy(in, AppState.context.getDatabasePath("app.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TranslationDb.helper = null;
        TranslationDb.init();
    }

    @After
    public void dropPrefsHandle() {
        PrefsHelper.prefs = null; // so the next test's app opens its own prefs
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static androidx.fragment.app.Fragment top(acti_alpha a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Side 1 (German) sends a word; the stand-in translates it. */
    static fg_chat chatWithOneRow(acti_alpha a, String word) throws InterruptedException {
        fg_chat f = (fg_chat) top(a);
        waitUntil(() -> f.ready);
        a.findViewById(R.id.frag_top_from_input).performClick();
        f.inputField.setText(word);
        waitUntil(() -> !f.getOutputText().isEmpty());
        f.sendButton.performClick();
        waitUntil(() -> f.history.size() == 1);
        ShadowLooper.idleMainLooper();
        return f;
    }

    static void rowMenu(acti_alpha a, fg_chat f, int itemId) {
        f.listView.getChildAt(0).findViewById(R.id.btn_item_menu).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(android.R.id.list);
        if (list == null) list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    static EditText text(acti_alpha a) {
        return a.findViewById(R.id.big_text_edit);
    }

    static void menu(acti_alpha a, int... ids) {
        for (int id : ids) shadowOf(a).clickMenuItem(id);
    }

    /** Opens big text from the chat without hand-off data. */
    static fg_big_text openPlain(acti_alpha a) {
        NavigationHelper.createSnackbar(a, R.id.main).showMessage(R.id.action_fg_chat_to_fg_big_text);
        return (fg_big_text) top(a);
    }

    @Test
    public void bigTextOfARowFromStart() throws Exception {
        TestServer.start();
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        rowMenu(a, chatWithOneRow(a, "Katze"), R.id.menu_big_text);
        fg_big_text b = (fg_big_text) top(a);
        EditText t = text(a);
        assertEquals("cat", t.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());

        int size = 40 + 8;
        menu(a, R.id.menu_text_bigger, R.id.menu_text_bigger, R.id.menu_text_smaller);
        assertEquals(size, fg_big_text.fontSize);
        assertEquals((int) (size * ViewHelper.scale), t.getTextSize(), 0.01); // sp == px at mdpi

        menu(a, R.id.menu_text_anim);
        assertEquals("pulsing", b.animation);
        assertTrue(t.getAnimation() instanceof ScaleAnimation);

        menu(a, R.id.menu_text_edit);
        t.selectAll();
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("hello".toCharArray())) {
            t.dispatchKeyEvent(e);
        }
        menu(a, R.id.menu_text_edit);
        assertEquals("hello", b.text);
        assertNull(t.getKeyListener());

        a.onBackPressed();
        assertEquals(fg_chat.class, top(a).getClass());
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner).getVisibility());
        fg_big_text.fontSize = 0;
        openPlain(a);
        assertEquals("hello", text(a).getText().toString());
        assertEquals(size, fg_big_text.fontSize);
    }

    @Test
    @Config(qualifiers = "de-w800dp-h1280dp")
    public void sizeStepsStopAtTheLimitsAndAreBiggerOnLargeScreens() {
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        fg_big_text b = openPlain(a);
        assertEquals(20, b.fontStep);
        fg_big_text.fontSize = 20;
        menu(a, R.id.menu_text_smaller);
        assertEquals(8, fg_big_text.fontSize);
        menu(a, R.id.menu_text_smaller);
        assertEquals(8, fg_big_text.fontSize);
        fg_big_text.fontSize = 790;
        menu(a, R.id.menu_text_bigger);
        assertEquals(800, fg_big_text.fontSize);
    }

    @Test
    public void animationsCycleInOrderAndComeBackFromPrefs() {
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        PrefsHelper.putString("fg_big_text__anim", "rotating");
        PrefsHelper.commit();
        fg_big_text b = openPlain(a);
        EditText t = text(a);
        assertTrue(t.getAnimation() instanceof RotateAnimation);
        menu(a, R.id.menu_text_anim);
        assertEquals("yrotate", b.animation);
        menu(a, R.id.menu_text_anim);
        assertEquals("nothing", b.animation);
        menu(a, R.id.menu_text_anim, R.id.menu_text_anim);
        assertEquals("flashing", b.animation);
        assertTrue(t.getAnimation() instanceof AlphaAnimation);
        b.animation = "gone";
        menu(a, R.id.menu_text_anim);
        assertEquals("nothing", b.animation);
    }
}
