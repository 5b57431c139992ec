/*
 * Renders the chat, and a single row, as JPEG images and hands them either to a share chooser
 * through the app's content provider or to a document the user picks. Each test starts from a chat
 * of two served rows, so the images have content. The helpers read back what the app produced,
 * from the shared stream or from the saved file, and check only the JPEG start marker and the
 * dialog the save shows. Statics are put back after each test because the class's tests share one
 * JVM.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.chat;
import static com.jaldalia.chalang.TestApp.idleFor;
import static com.jaldalia.chalang.TestApp.rowLongPressMenu;
import static com.jaldalia.chalang.TestApp.send;
import static com.jaldalia.chalang.TestApp.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import java.nio.file.Files;

import app.translate.FileUtils;

/** Issue 10: the chat and one row turned into JPEG images, shared or saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    acti_alpha activity;
    fg_chat chat;

    @Before
    public void startWithTwoRows() throws Exception {
        // The server must be up before sending, since each send waits for a translation to show.
        startServer();
        activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        chat = chat(activity);
        send(activity, 1, "hello");
        send(activity, 1, "good morning");
        // Two rows make sure that both the chat and row 1 have something to draw.
        assertEquals(2, chat.listView.getCount());
    }

    @After
    public void resetStatics() throws Exception {
        TestApp.resetStatics();
    }

    /** The JPEG that the last send intent streams. */
    byte[] sharedJpeg() throws Exception {
        // The app starts a chooser, so the send intent sits inside it as EXTRA_INTENT rather than
        // being the started intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Checks that the stream goes through the app's provider authority, so the bytes below are
        // read through that provider.
        assertEquals("com.jaldalia.chalang.provider", stream.getAuthority());
        // The descriptor is left open: closing it under Robolectric needs java.io opened to it.
        return new FileInputStream(activity.getContentResolver().openFileDescriptor(stream, "r")
                .getFileDescriptor()).readAllBytes();
    }

    /** Answers the document picker of the given request with the document and returns its bytes. */
    byte[] savedJpeg(int request, File doc) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 50 is the request the chat image save uses and 60 the row image save, as the tests below
        // pass them.
        assertEquals(request, started.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        // Answers with a file URI, and the app writes the image into whatever that URI names.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        idleFor(300); // the save's message comes through a thread
        // A missing document, as in the failure test, gives an empty array instead of throwing, so
        // that test can go on to check the dialog.
        return doc.exists() ? Files.readAllBytes(doc.toPath()) : new byte[0];
    }

    File newDoc() throws Exception {
        // Made in the cache dir and created empty beforehand, so the save writes over a file that
        // already exists.
        File doc = new File(activity.getCacheDir(), "picked.jpg");
        doc.createNewFile();
        return doc;
    }

    String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void assertJpeg(byte[] bytes) {
        // A JPEG starts with the bytes FF D8. The mask turns the signed bytes into 0 to 255 before
        // comparing, and anything of two bytes or fewer fails.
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
        // The directory "gone" is never created, so writing the document fails and the app has to
        // report it.
        savedJpeg(50, new File(activity.getCacheDir(), "gone/picked.jpg"));
        assertEquals(activity.getString(R.string.save_failed), dialogMessage());
    }

    /** A copy to a document that cannot be opened, and an image loaded from the cache, leave no file open. */
    @Test
    public void copiesAndCachedImagesCloseTheirFiles() throws Exception {
        File image = FileUtils.getCacheFile("image");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Uri gone = Uri.fromFile(new File(activity.getCacheDir(), "gone/picked.jpg"));
        // Counts the process's open descriptors first, because each iteration that left a file
        // open would add one.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertFalse(FileUtils.copyFileToUri(image.getPath(), gone));
            FileUtils.load("", "image", "load", "bitmap", "");
        }
        // Twenty leaking iterations would add at least twenty descriptors. Staying under ten more
        // allows for unrelated descriptors while still catching one leak per call.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void rowImageIsSavedAndShared() throws Exception {
        // Position 1 is the second row, "good morning".
        rowLongPressMenu(chat, 1, R.id.menu_screenshot_change);
        assertJpeg(savedJpeg(60, newDoc()));
        rowLongPressMenu(chat, 1, R.id.menu_screenshot_item_export);
        assertJpeg(sharedJpeg());
    }
}
