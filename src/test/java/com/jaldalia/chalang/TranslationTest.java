/*
 * Exercises translation against the local server started before each test: typed text goes from
 * the chat's input to the other side's output, failed requests are counted before a toast, the
 * server's JSON answer is parsed into result keys, and TranslationCache serves repeats offline.
 * The German locale makes the far side's language German. The activity and statics are torn down
 * after each test.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.openSide;
import static com.jaldalia.chalang.TestApp.startServer;
import static com.jaldalia.chalang.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppState;
import app.core.ResultKeys;
import app.speech.JsonArray;
import app.speech.JsonObject;
import app.translate.AppMessages;
import app.translate.LocalizedStrings;
import app.translate.OnlineTranslator;
import app.translate.TranslationCache;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TranslationTest {

    /**
     * Kept so tearDown can stop the activity and its background translation work; null when a test
     * never starts the activity.
     */
    private ActivityController<acti_alpha> controller;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();   // pauses the TranslateTask
        TestApp.resetStatics();
    }

    private acti_alpha start() {
        controller = Robolectric.buildActivity(acti_alpha.class).setup();
        return controller.get();
    }

    /** Job: from the start, the auto side (English detected) is translated into the German side as typed. */
    @Test
    public void typedTextIsTranslatedIntoOtherSide() throws Exception {
        acti_alpha a = start();
        TextView input = a.findViewById(R.id.frag_top_input_input);
        TextView output = a.findViewById(R.id.frag_bottom_input_txt);
        View suggestion = a.findViewById(R.id.frag_bottom_suggestion_view);
        ImageView flag = a.findViewById(R.id.frag_top_input_flag_current);

        openSide(a, 2);                                             // side 2 ("auto"), other side German
        assertEquals(View.VISIBLE, a.findViewById(R.id.frag_input_panel).getVisibility());

        input.setText("good mornin");
        // Translation runs off the main thread, so the test waits until the spelling suggestion
        // appears instead of asserting at once.
        waitUntil(() -> suggestion.getVisibility() == View.VISIBLE);
        assertEquals("good morning", ((TextView) a.findViewById(R.id.frag_bottom_suggestion_txt)).getText().toString());
        // The flag switches to the detected language's, flag_gb for en, and fg_chat.autoLangs
        // keeps en as side 2's detected language.
        assertEquals(R.mipmap.flag_gb, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("en", fg_chat.autoLangs[2]);

        suggestion.performClick();                                  // applies the suggestion
        assertEquals("good morning", input.getText().toString());
        // The corrected text is translated anew, so the output shows the translation of "good
        // morning", not of the typo.
        waitUntil(() -> output.getText().toString().equals("guten Morgen"));

        input.setText("thank you");
        waitUntil(() -> output.getText().toString().equals("danke"));
    }

    /** Unreachable server: no translation, and the toast waits for the seventh failed request. */
    @Test
    public void noConnectionToastOnlyAfterCountedFailures() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; once closed, that port refuses
        // connections.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();                             // nothing listens there once closed
        }
        // loadSettings reads the server address from this property, which is restored at once so
        // later tests reach the working server.
        String saved = System.getProperty("translate.server");
        System.setProperty("translate.server", "http://127.0.0.1:" + port);
        LocalizedStrings.loadSettings();                            // as the app's start does
        System.setProperty("translate.server", saved);
        acti_alpha a = start();
        AppState.EventKeys2.logEnabled = true;                      // the service logs each failed request
        // Cleared so only the failures of this test are counted below.
        AppMessages.log = "";
        a.findViewById(R.id.frag_top_from_input).performClick();
        ((TextView) a.findViewById(R.id.frag_top_input_input)).setText("Hund und Katze");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // "tapp-tra-no" entries; exactly seven shows the toast waited for the seventh failure.
        assertEquals(7, AppMessages.log.split("tapp-tra-no", -1).length - 1);
        assertEquals(a.getString(R.string.sw_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) a.findViewById(R.id.frag_bottom_input_txt)).getText().toString());
    }

    /** The parser joins the sentences (". " is a line break) and reads suggestion, detected language, dictionary. */
    @Test
    public void parseTranslationReadsServerAnswer() {
        String answer = "{\"sentences\":[{\"trans\":\"Guten Morgen\"},{\"trans\":\". \"},{\"trans\":\"danke\"}],"
                + "\"src\":\"en\",\"spell\":{\"spell_html_res\":\"good <b><i>morning</i></b>\"},"
                + "\"dict\":[{\"pos\":\"noun\",\"terms\":[\"Morgen\"],"
                + "\"entry\":[{\"word\":\"Morgen\",\"reverse_translation\":[\"morning\"]}]}]}";
        // With "auto" as the source language, the answer's src field becomes the detected
        // language.
        JsonObject r = OnlineTranslator.parseTranslation("good mornin. thanks", "auto", "de", answer, true);
        assertTrue(r.getBoolean(ResultKeys.success));
        // The separate ". " sentence becomes a newline, so the three pieces join as "Guten
        // Morgen\ndanke".
        assertEquals("Guten Morgen\ndanke", r.getStringValue(ResultKeys.transl));
        // The suggestion keeps the server's HTML markup as it came.
        assertEquals("good <b><i>morning</i></b>", r.getStringValue(ResultKeys.sugg));
        assertEquals("en", r.getStringValue(ResultKeys.req_lang_detect));
        // Each dict entry becomes one object in tran_ex holding its part of speech and its words,
        // each with its back-translations.
        JsonObject noun = ((JsonArray) r.get(ResultKeys.tran_ex)).getObject(0);
        assertEquals("noun", noun.getStringValue(ResultKeys.categ_typ));
        JsonObject term = ((JsonArray) noun.get(ResultKeys.word_li)).getObject(0);
        assertEquals("morning", ((java.util.List) term.get(ResultKeys.word_to_li)).get(0));

        // An answer without translated text and an empty answer both fail and mark the service unavailable.
        for (String bad : new String[]{"{\"sentences\":[],\"src\":\"en\"}", ""}) {
            // Set to true before each case so the assertion below shows that this very call
            // cleared it.
            AppState.TranslatorFlags.available = true;
            r = OnlineTranslator.parseTranslation("hello", "en", "de", bad, true);
            assertFalse(r.getBoolean(ResultKeys.success));
            assertEquals("", r.getStringValue(ResultKeys.transl));
            assertFalse(AppState.TranslatorFlags.available);
        }
    }

    /** translate: nothing outside translation mode; a phrase once translated is served from the cache offline. */
    @Test
    public void translateKeepsModeAndServesCache() {
        // The mode is moved one past translation and restored in finally, so a failed assertion
        // can't leave the shared mode changed for later tests.
        int savedMode = AppState.ModeState.current;
        AppState.ModeState.current = AppState.ModeState.translation + 1;
        try {
            JsonObject off = TranslationCache.translate("good night", "en", "de");
            // Outside translation mode nothing is translated, yet the request text is still echoed
            // back.
            assertEquals("", off.getStringValue(ResultKeys.transl));
            assertEquals("good night", off.getStringValue(ResultKeys.req_text));
        } finally {
            AppState.ModeState.current = savedMode;
        }
        // Back in translation mode the phrase is fetched from the server and kept in the cache.
        assertEquals("gute Nacht", TranslationCache.translate("good night", "en", "de").getStringValue(ResultKeys.transl));

        AppState.AdFlags.networkDisabled = true;                    // no request goes out from here
        // Padding with spaces still hits the cached entry while no request can go out, so the
        // lookup disregards them.
        assertEquals("gute Nacht", TranslationCache.translate(" good night ", "en", "de").getStringValue(ResultKeys.transl));
        JsonObject miss = TranslationCache.translate("good evening", "en", "de");
        assertFalse(miss.getBoolean(ResultKeys.success));
    }
}
