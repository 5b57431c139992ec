/*
 * Robolectric tests of sending, of chat rows kept in the database, and of the row and chat menus
 * under the de locale. A send adds a row to both the list and the chat table. Rows come back in
 * time order after a restart, and copy, share, save-all and delete act on them. The save-all
 * result travels through acti_alpha.onActivityResult as an event.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.chat;
import static com.jaldalia.chalang.TestApp.confirm;
import static com.jaldalia.chalang.TestApp.idleFor;
import static com.jaldalia.chalang.TestApp.openSide;
import static com.jaldalia.chalang.TestApp.rowMenu;
import static com.jaldalia.chalang.TestApp.send;
import static com.jaldalia.chalang.TestApp.startServer;
import static com.jaldalia.chalang.TestApp.top;
import static com.jaldalia.chalang.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import app.chat.ChatDbWriter;
import app.translate.TranslationDb;

/** Send, the chat history in the database, and the row and chat menu text actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class HistoryTest {

    /**
     * Counts rows in the chat table directly, apart from the list adapter.
     */
    static int tableRows() {
        return TranslationDb.query("select * from chat").size();
    }

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    @Test
    public void sendKeepsPairsAcrossRestartAndRowActionsWork() throws Exception {
        startServer();
        ActivityController<acti_alpha> first = Robolectric.buildActivity(acti_alpha.class).setup();
        fg_chat f = chat(first.get());
        send(first.get(), 1, "Katze");
        send(first.get(), 2, "good morning");
        // Lets the work posted after both sends reach the list before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(2, f.listView.getAdapter().getCount());
        assertEquals(2, tableRows());
        // The first activity is destroyed and a new one built, so the rows must come back from the
        // database.
        first.pause().stop().destroy();

        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        fg_chat g = chat(a);
        assertEquals(2, g.listView.getAdapter().getCount());
        HashMap r0 = (HashMap) g.history.get(0), r1 = (HashMap) g.history.get(1);
        assertEquals("Katze", r0.get("from_txt"));
        assertEquals("cat", r0.get("to_txt"));
        assertEquals("guten Morgen", r1.get("to_txt"));
        // The first row's time label starts with "--- ". The second, sent right after it, has an
        // empty label.
        assertTrue(((String) r0.get("time_str")).startsWith("--- "));
        assertEquals("", r1.get("time_str"));

        // Copy puts the row's translation, not its source text, on the clipboard.
        rowMenu(g, 0, R.id.menu_copy);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cat", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Share wraps an ACTION_SEND in a chooser, and its EXTRA_INTENT carries the translation as
        // text.
        rowMenu(g, 1, R.id.menu_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("guten Morgen", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The export text is built first so the saved file can be compared with it exactly.
        String export = g.buildExportText();
        shadowOf(a).clickMenuItem(R.id.menu_save_all_text_file);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(40, picker.requestCode);
        File doc = new File(a.getCacheDir(), "picked.txt");
        // -1 is Activity.RESULT_OK. The returned URI points at a cache file, which must end up
        // holding the export as UTF-8.
        shadowOf(a).receiveResult(picker.intent, -1, new Intent().setData(Uri.fromFile(doc)));
        ShadowLooper.idleMainLooper();
        assertEquals(export, new String(Files.readAllBytes(doc.toPath()), "UTF-8"));

        // Deleting row 0 after the confirm removes it from both the list and the table, leaving
        // the second pair at index 0.
        rowMenu(g, 0, R.id.menu_delete);
        confirm();
        assertEquals(1, g.listView.getAdapter().getCount());
        assertEquals(1, tableRows());
        assertEquals("guten Morgen", ((HashMap) g.history.get(0)).get("to_txt"));

        shadowOf(a).clickMenuItem(R.id.menu_delete_all);
        confirm();
        assertEquals(0, g.listView.getAdapter().getCount());
        assertEquals(0, tableRows());
    }

    @Test
    public void sendIsIgnoredUntilLoadedClosesOnEmptyInputAndWaitsForTheTranslation() throws Exception {
        startServer();
        // The open transaction keeps the history load waiting in its query, so the screen is still
        // loading while the send is tried.
        TranslationDb.database.beginTransaction(); // holds the history load in its query
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        fg_chat f = (fg_chat) top(a);
        a.findViewById(R.id.frag_top_from_input).performClick();
        f.inputField.setText("Katze");
        // A send before the load finishes does nothing: the panel stays open and nothing is
        // pending.
        f.sendButton.performClick();
        assertEquals(1, fg_chat.mode);
        assertFalse(fg_chat.pendingSend);
        TranslationDb.database.endTransaction();
        chat(a);

        // Blank input closes the panel (mode 0, GONE) and adds no row.
        f.inputField.setText("  ");
        f.sendButton.performClick();
        assertEquals(0, fg_chat.mode);
        assertEquals(View.GONE, f.inputPanel.getVisibility());
        assertEquals(0, f.history.size());

        openSide(a, 1);
        f.inputField.setText("Katze");
        f.sendButton.performClick();
        // A real send sets pendingSend and keeps mode 1 until the translation comes. Then the row
        // is added, pendingSend clears and the input is emptied.
        assertTrue(fg_chat.pendingSend);
        assertEquals(1, fg_chat.mode); // the panel stays open while the send waits
        assertEquals(0, f.history.size());
        waitUntil(() -> f.history.size() == 1);
        assertEquals("cat", ((HashMap) f.history.get(0)).get("to_txt"));
        assertFalse(fg_chat.pendingSend);
        assertEquals("", f.getInputText());
    }

    @Test
    public void storedRowsComeBackInTimeOrderWithGapLabelsAndTheirText() throws Exception {
        // A fixed base time in epoch ms, and one hour in ms: 3600 * 1000 = 3600000.
        long t = 1700000000000L, hour = 3600 * 1000;
        // Quotes, an apostrophe, a newline and a backslash check that stored text comes back
        // unchanged.
        String said = "He said \"it's\"\nC:\\x";
        // Rows are inserted as t+5h, t, t+1h, and the list must show them as t, t+1h, t+5h.
        ChatDbWriter.insertMessage(t + 5 * hour, 1, "de", "en", "Katze", "cat");
        ChatDbWriter.insertMessage(t, 1, "de", "en", said, said);
        ChatDbWriter.insertMessage(t + hour, 2, "en", "de", "hello", "hallo");
        acti_alpha a = Robolectric.buildActivity(acti_alpha.class).setup().get();
        fg_chat f = chat(a);
        // Lets the rows be laid out before getChildAt reads them.
        idleFor(200);
        // The first row gets a label. t+1h after t gets none, while the 4-hour gap before t+5h
        // gets one.
        String[] labels = {"--- " + app.translate.DateUtils.formatTime(t, "H:mm  -  dd.MM.yyyy") + " ---", "",
                "--- " + app.translate.DateUtils.formatTime(t + 5 * hour, "H:mm  -  dd.MM.yyyy") + " ---"};
        String[] to = {said, "hallo", "cat"};
        for (int i = 0; i < 3; i++) {
            View row = f.listView.getChildAt(i);
            TextView time = row.findViewById(R.id.txt_time);
            // An empty label hides the time view; any other label is shown as its text.
            assertEquals(labels[i].isEmpty() ? View.GONE : View.VISIBLE, time.getVisibility());
            if (!labels[i].isEmpty()) assertEquals(labels[i], time.getText().toString());
            assertEquals(to[i], ((TextView) row.findViewById(R.id.txt_to)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.img_flag_from)).getDrawable());
        }
    }
}
