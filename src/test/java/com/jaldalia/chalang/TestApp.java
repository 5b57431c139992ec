/*
 * Helpers that the test classes share: they start the translation server, put statics back after
 * each test, and step the main looper while background threads work. The navigation helpers idle
 * the looper before reading the nav host's top fragment. send builds on chat, openSide and
 * waitUntil, so a row counts as added only once its translation has shown. The popup and dialog
 * helpers find menu items by id and click the latest dialog's positive button.
 */
package com.jaldalia.chalang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.core.AppState;
import app.translate.PrefsHelper;
import app.translate.TtsManager;

/**
 * What the test classes share: the stand-in server, waiting for the app, the screen on top, the
 * chat's sends and row menus, dialogs, and the statics to put back between the tests of a class.
 */
public final class TestApp {

    /**
     * Starts the stand-in translation server (stubs/server) once for the test JVM, on the port of
     * the translate.server property that pom.xml gives the tests.
     */
    public static void startServer() throws Exception {
        String url = System.getProperty("translate.server");
        try {
            // The class is loaded by name from the default package and run through its static
            // main, with the port as its only argument.
            Class.forName("TranslateServer").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[]{url.substring(url.lastIndexOf(':') + 1)});
        } catch (java.lang.reflect.InvocationTargetException e) {
            // A BindException means the port is already taken, as when an earlier test in this JVM
            // started the server, so it is ignored; any other failure is rethrown.
            if (!(e.getCause() instanceof BindException)) throw e;
        }
    }

    /**
     * Each test class has a JVM of its own, but its tests share it, and statics outlive a test's
     * app. Called after each test, this gives the next test's app the ones that tests of a class
     * leave behind as a new process has them: the prefs handle, the chat's side, mode and pending
     * send, FileProvider's paths of the test's data dir, the TTS engines, big text's size, and
     * the consent, ad and network flags.
     */
    public static void resetStatics() throws Exception {
        PrefsHelper.prefs = null;
        fg_chat.side = 1;
        fg_chat.mode = 0;
        fg_chat.pendingSend = false;
        // FileProvider's cache of paths is a private static, so it is reached by reflection and
        // emptied. Left alone, it would keep paths under an earlier test's data dir.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        TtsManager.engines = new HashMap();
        TtsManager.savingVoice = false;
        fg_big_text.fontSize = 40;
        AppState.AdIds.consentRequired = false;
        AppState.AdIds.skipCount = 2;
        AppState.AdFlags.adsRemoved = false;
        AppState.AdFlags.adsDisabled = false;
        AppState.AdFlags.networkDisabled = false;
    }

    /** Runs the main looper, its clock moving along, until done holds; fails after 20 seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is checked before each step, so a condition that is already true returns
        // without running the looper at all.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleStep();
        }
    }

    /** Runs the main looper, its clock moving along, for this long while the app's threads work. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least one step, even for zero millis.
        do idleStep(); while (System.currentTimeMillis() < end);
    }

    private static void idleStep() throws InterruptedException {
        // Moving the looper's clock by 50 ms lets delayed messages run, and the real 50 ms sleep
        // gives the app's own threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** The fragment on top of the activity's nav host, once the main looper is idle. */
    public static Fragment top(acti_alpha activity) {
        // Idling first commits pending fragment transactions and navigation, so the fragment
        // returned is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The chat on top, once it has loaded its history. */
    public static fg_chat chat(acti_alpha activity) throws InterruptedException {
        fg_chat chat = (fg_chat) top(activity);
        // Tests that read rows would otherwise see an empty list before the history loads.
        waitUntil(() -> chat.ready);
        return chat;
    }

    /** Opens the side's input; the translate loop takes the cleared input first, as a user's typing lets it. */
    public static void openSide(acti_alpha activity, int side) throws InterruptedException {
        activity.findViewById(side == 1 ? R.id.frag_top_from_input : R.id.frag_top_to_input).performClick();
        // 1.5 seconds lets the translate loop see the cleared input before any text is set.
        idleFor(1500);
    }

    /** Opens the side, types the text, sends once its translation shows and waits until the new row shows. */
    public static void send(acti_alpha activity, int side, String text) throws InterruptedException {
        fg_chat chat = chat(activity);
        // The row count before the send tells which new row to wait for.
        int rows = chat.history.size();
        openSide(activity, side);
        chat.inputField.setText(text);
        // Sending before the translate task has seen the new text could send an older translation,
        // so both conditions are waited for.
        waitUntil(() -> !chat.getOutputText().isEmpty() && !chat.translateTask.hasInputChanged());
        chat.sendButton.performClick();
        waitUntil(() -> chat.history.size() == rows + 1
                && ((HashMap) chat.history.get(rows)).containsKey("view__img_listen"));
    }

    /** Opens the row's menu by its button and picks the item. */
    public static void rowMenu(fg_chat chat, int position, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts the rows on screen, so position matches the adapter position only
        // while the list is scrolled to the top.
        chat.listView.getChildAt(position).findViewById(R.id.btn_item_menu).performClick();
        pickPopupItem(itemId);
    }

    /** Long-presses the row and picks the item of the menu that pops up. */
    public static void rowLongPressMenu(fg_chat chat, int position, int itemId) {
        // The listener is called directly, with no row view and with the position as the id.
        chat.listView.getOnItemLongClickListener().onItemLongClick(chat.listView, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        pickPopupItem(itemId);
    }

    private static void pickPopupItem(int itemId) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the menu list itself or a container that holds it as its
        // first child.
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        // Reaching here means no item of the menu had the id.
        throw new AssertionError("no menu item " + itemId);
    }

    /** Clicks the positive button of the dialog shown last. */
    public static void confirm() {
        // button1 is the positive button of the dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idles so that whatever the button starts runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
