/*
 * Checks the speak button of side 1. When no recognizer answers the intent, or the user cancels,
 * the chat's input, side and mode stay as they were. A recognised result fills side 1's input,
 * switches the chat to side 1 in mode 1, and its translation follows. The statics are set
 * beforehand so that the change to side and mode can be seen.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.startServer;
import static com.jaldalia.chalang.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {

    @Test
    public void speakButtonRecognisesIntoSideOneInput() throws Exception {
        startServer();
        ActivityController<acti_alpha> controller = Robolectric.buildActivity(acti_alpha.class).setup();
        acti_alpha activity = controller.get();
        ShadowActivity sa = shadowOf(activity);
        // Starts from mode 0 on side 2, so a successful result visibly moves both.
        fg_chat.mode = 0;
        fg_chat.side = 2;
        EditText input = activity.findViewById(R.id.frag_top_input_input);
        // Without a recognizer, or cancelled: nothing changes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.frag_top_from_input_btn_speak).performClick();
        assertNull(sa.getNextStartedActivityForResult());
        // With the checks turned off again, the intent is recorded even though no recognizer is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.findViewById(R.id.frag_top_from_input_btn_speak).performClick();
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // The result comes back under request code 3, and the intent asks for "en-US" speech.
        assertEquals(3, started.requestCode);
        assertEquals("en-US", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A cancelled result, even with an empty intent, must leave everything untouched.
        sa.receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        assertEquals(0, fg_chat.mode);
        assertEquals(2, fg_chat.side);

        activity.findViewById(R.id.frag_top_from_input_btn_speak).performClick();
        started = sa.getNextStartedActivityForResult();
        ArrayList<String> results = new ArrayList<>();
        results.add("hello there");
        sa.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        // The result is delivered through the main looper, so the looper is idled before the input
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello there", input.getText().toString());
        assertEquals(1, fg_chat.side);
        assertEquals(1, fg_chat.mode);
        TextView output = activity.findViewById(R.id.frag_bottom_input_txt);
        // The translation runs against the server on another thread, so the looper is driven until
        // the output shows text.
        waitUntil(() -> output.getText().length() > 0);
        // The translation follows (side 2 is "auto", detected as English).
        assertEquals("hello there", output.getText().toString());
        // Tears the activity down so that none of it keeps running after the test.
        controller.pause().stop().destroy();
    }
}
