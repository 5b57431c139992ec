/*
 * Robolectric tests of the big text screen under the de locale. They cover opening it from a chat
 * row, font size steps and their limits, the animation cycle, edit mode, and the return to the
 * chat. The font size, the text and the animation are kept between openings through the static
 * fontSize and the prefs.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.chat;
import static com.jaldalia.chalang.TestApp.rowMenu;
import static com.jaldalia.chalang.TestApp.send;
import static com.jaldalia.chalang.TestApp.startServer;
import static com.jaldalia.chalang.TestApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.navigation.Navigation;
import app.translate.EventDispatcher;
import app.translate.PrefsHelper;
import app.translate.ViewHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class BigTextTest {

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    static EditText text(acti_alpha a) {
        return a.findViewById(R.id.big_text_edit);
    }

    /**
     * Clicks each menu id in turn through the activity's options menu.
     */
    static void menu(acti_alpha a, int... ids) {
        for (int id : ids) shadowOf(a).clickMenuItem(id);
    }

    /** Opens big text from the chat without hand-off data. */
    static fg_big_text openPlain(acti_alpha a) {
        // Navigates by action id from the chat, so the chat must be the current destination.
        Navigation.findNavController(a, R.id.main).navigate(R.id.action_fg_chat_to_fg_big_text);
        return (fg_big_text) top(a);
    }

    @Test
    public void bigTextOfARowFromStart() throws Exception {
        startServer();
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        send(a, 1, "Katze"); // side 1 (German); the stand-in translates it
        // Row 0's menu opens big text with that row's translation, cat.
        rowMenu(chat(a), 0, R.id.menu_big_text);
        fg_big_text b = (fg_big_text) top(a);
        EditText t = text(a);
        assertEquals("cat", t.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());

        // Expected size 48 is 40 plus one step of 8: bigger, bigger, smaller ends one step above
        // 40.
        int size = 40 + 8;
        menu(a, R.id.menu_text_bigger, R.id.menu_text_bigger, R.id.menu_text_smaller);
        assertEquals(size, fg_big_text.fontSize);
        // getTextSize is in px, and at mdpi 1 sp is 1 px, so it equals size * ViewHelper.scale
        // truncated to an int.
        assertEquals((int) (size * ViewHelper.scale), t.getTextSize(), 0.01); // sp == px at mdpi

        // From nothing, one step of the cycle gives pulsing, which runs as a ScaleAnimation.
        menu(a, R.id.menu_text_anim);
        assertEquals("pulsing", b.animation);
        assertTrue(t.getAnimation() instanceof ScaleAnimation);

        // The first edit click makes the text editable; the second saves it to b.text and takes
        // the key listener away.
        menu(a, R.id.menu_text_edit);
        t.selectAll();
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("hello".toCharArray())) {
            t.dispatchKeyEvent(e);
        }
        menu(a, R.id.menu_text_edit);
        assertEquals("hello", b.text);
        assertNull(t.getKeyListener());

        // Back from big text pops to the chat and takes the closed screen off EventDispatcher.
        a.onBackPressed();
        assertEquals(fg_chat.class, top(a).getClass());
        assertFalse(EventDispatcher.contains(b)); // the closed screen hears no more events
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner).getVisibility());
        // Clearing fontSize and reopening without hand-off data shows that both the size and the
        // last text were saved.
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
        // On an 800x1280 dp screen the step is 20 rather than 8.
        assertEquals(20, b.fontStep);
        fg_big_text.fontSize = 20;
        // 20 - 20 would be 0, but the size stops at the minimum 8 and a second smaller leaves it
        // there.
        menu(a, R.id.menu_text_smaller);
        assertEquals(8, fg_big_text.fontSize);
        menu(a, R.id.menu_text_smaller);
        assertEquals(8, fg_big_text.fontSize);
        fg_big_text.fontSize = 790;
        // 790 + 20 = 810 is cut down to the maximum 800.
        menu(a, R.id.menu_text_bigger);
        assertEquals(800, fg_big_text.fontSize);
    }

    @Test
    public void animationsCycleInOrderAndComeBackFromPrefs() {
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        // The animation name is saved before opening, so the screen starts with rotating.
        PrefsHelper.putString("fg_big_text__anim", "rotating");
        PrefsHelper.commit();
        fg_big_text b = openPlain(a);
        EditText t = text(a);
        assertTrue(t.getAnimation() instanceof RotateAnimation);
        // The cycle goes rotating, yrotate, nothing, pulsing, flashing.
        menu(a, R.id.menu_text_anim);
        assertEquals("yrotate", b.animation);
        menu(a, R.id.menu_text_anim);
        assertEquals("nothing", b.animation);
        menu(a, R.id.menu_text_anim, R.id.menu_text_anim);
        assertEquals("flashing", b.animation);
        assertTrue(t.getAnimation() instanceof AlphaAnimation);
        // A name outside the cycle starts it again at nothing.
        b.animation = "gone";
        menu(a, R.id.menu_text_anim);
        assertEquals("nothing", b.animation);
    }
}
