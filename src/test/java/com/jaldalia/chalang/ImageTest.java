package com.jaldalia.chalang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.nio.file.Files;

import app.core.AppState;
import app.translate.EventDispatcher;
import app.translate.PrefsHelper;
import app.translate.TranslationDb;

/** Issue 10: the chat and one row turned into JPEG images, shared or saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    acti_alpha activity;
    fg_chat chat;

    @Before
    public void startWithTwoRows() throws Exception {
        TestServer.start();
        freshApp();
        activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        chat = (fg_chat) activity.getSupportFragmentManager().findFragmentById(R.id.main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        send("hello");
        send("good morning");
        assertEquals(2, chat.listView.getCount());
    }

    /** The next test's app then opens its own prefs (a test without a reset of its own). */
    @After
    public void dropPrefs() {
        PrefsHelper.prefs = null;
    }

    /**
     * Statics outlive a test's app: the prefs handle, the database of the JVM's first app, the
     * chat's side and mode, the listeners of earlier tests' screens and FileProvider's paths of
     * the first app's data dir.
     */
    static void freshApp() throws Exception {
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        PrefsHelper.prefs = null;
        PrefsHelper.initPrefs(AppState.context);
        try (InputStream in = AppState.context.getAssets().open("app_empty.db")) {
            Files.copy(in, AppState.context.getDatabasePath("app.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TranslationDb.helper = null;
        TranslationDb.init();
        fg_chat.side = 1;
        fg_chat.mode = 0;
        EventDispatcher.listeners.clear();
    }

    void send(String text) throws Exception {
        activity.findViewById(R.id.frag_top_from_input).performClick();
        waitFor(1000); // the task takes the last send's refresh first
        chat.inputField.setText(text);
        long end = System.currentTimeMillis() + 10000;
        while ((chat.getOutputText().isEmpty() || chat.sttController.hasInputChanged())
                && System.currentTimeMillis() < end) waitFor(50);
        chat.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void waitFor(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JPEG that the last send intent streams. */
    byte[] sharedJpeg() throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldalia.chalang.provider", stream.getAuthority());
        // The descriptor is left open: closing it under Robolectric needs java.io opened to it.
        return new FileInputStream(activity.getContentResolver().openFileDescriptor(stream, "r")
                .getFileDescriptor()).readAllBytes();
    }

    /** Answers the document picker of the given request with the document and returns its bytes. */
    byte[] savedJpeg(int request, File doc) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        waitFor(300); // the save's message comes through a thread
        return doc.exists() ? Files.readAllBytes(doc.toPath()) : new byte[0];
    }

    File newDoc() throws Exception {
        File doc = new File(activity.getCacheDir(), "picked.jpg");
        doc.createNewFile();
        return doc;
    }

    String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void assertJpeg(byte[] bytes) {
        assertTrue(bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8);
    }

    @Test
    public void chatImageIsSharedAndSaved() throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_screenshot_share));
        assertJpeg(sharedJpeg());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_screenshot_save));
        assertJpeg(savedJpeg(50, newDoc()));
        assertEquals(activity.getString(R.string.save_success), dialogMessage());
    }

    @Test
    public void chatImageSaveFailureIsReported() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_screenshot_save);
        savedJpeg(50, new File(activity.getCacheDir(), "gone/picked.jpg"));
        assertEquals(activity.getString(R.string.save_failed), dialogMessage());
    }

    @Test
    public void rowImageIsSavedAndShared() throws Exception {
        rowMenu(1, R.id.menu_screenshot_change);
        assertJpeg(savedJpeg(60, newDoc()));
        rowMenu(1, R.id.menu_screenshot_item_export);
        assertJpeg(sharedJpeg());
    }

    void rowMenu(int position, int itemId) {
        chat.listView.getOnItemLongClickListener().onItemLongClick(chat.listView, null, position, position);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
    }
}
