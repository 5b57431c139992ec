/*
 * Drives speech output on a chat with one translated row: tapping the row plays its audio, either
 * online audio from the cache or a chosen device voice through TextToSpeech; the voice picker
 * saves engine, rate and pitch; and the row's long-press menu shares or saves the audio as a file.
 * Robolectric shadows provide the TTS engine and media player, and setUp registers one engine and
 * records every new player in the player field. Helpers for slider scaling, voice serialization,
 * downloads and engine choice are checked without the UI.
 */
package com.jaldalia.chalang;

import static com.jaldalia.chalang.TestApp.chat;
import static com.jaldalia.chalang.TestApp.idleFor;
import static com.jaldalia.chalang.TestApp.rowLongPressMenu;
import static com.jaldalia.chalang.TestApp.send;
import static com.jaldalia.chalang.TestApp.startServer;
import static com.jaldalia.chalang.TestApp.top;
import static com.jaldalia.chalang.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jaldalia.chalang.acti_alpha.acti_alpha;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;
import com.jaldalia.lang.frag.fg_tts_voice_sel_plus.fg_tts_voice_xsel;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.speech.JsonObject;
import app.speech.VoiceConfig;
import app.translate.AudioActions;
import app.translate.FileUtils;
import app.translate.PrefsHelper;
import app.translate.TtsManager;
import app.translate.ValueUtil;
import core.EngineType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Listening, the voice picker and audio export, on a German/auto chat whose row reads "hello" (en). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class VoiceTest {
    /**
     * Package of the one TTS engine registered in setUp; it is also the key under which
     * TtsManager.engines holds that engine.
     */
    static final String ENGINE = "com.google.android.tts";
    /**
     * Set by the create listener to the shadow of the most recently created MediaPlayer; null
     * until one is made.
     */
    ShadowMediaPlayer player;
    ActivityController<acti_alpha> controller;
    acti_alpha activity;
    fg_chat chat;

    /** One installed TTS engine with an American English voice; media players accept any source. */
    @Before
    public void setUp() throws Exception {
        startServer();
        // The engine becomes discoverable as a service answering the TTS service intent in the
        // default category, which is how TextToSpeech finds installed engines.
        ComponentName service = new ComponentName(ENGINE, ENGINE + ".Service");
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, filter);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-one", Locale.US, 400, 200, false, Collections.emptySet()));
        // Every data source reports a 300 ms duration and no preparation delay, so any file can be
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Captures each new player so a test can wait on its state and compare instances.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        TestApp.resetStatics();
    }

    /** Starts the app and sends "hallo" from side 1; the row's translation is "hello" (en). */
    void startWithRow() throws Exception {
        controller = Robolectric.buildActivity(acti_alpha.class).setup();
        activity = controller.get();
        chat = chat(activity);
        send(activity, 1, "hallo");
        // History rows are maps; to_txt holds the row's translation.
        assertEquals("hello", ((HashMap) chat.history.get(0)).get("to_txt"));
    }

    void tapRow() {
        ((ListView) activity.findViewById(R.id.frag_list)).performItemClick(null, 0, 0);
        // Idling the main looper runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowTextToSpeech tts() {
        // Each engines entry is a map whose "tts" value is the TextToSpeech instance; this returns
        // that instance's shadow.
        return shadowOf((TextToSpeech) ((HashMap) TtsManager.engines.get(ENGINE)).get("tts"));
    }

    @Test
    public void tapPlaysOnlineAudioFromTheCacheAndASecondTapStopsIt() throws Exception {
        startWithRow();
        tapRow();
        // Playback starts only after the audio has been fetched and written, so the test waits for
        // a player in STARTED.
        waitUntil(() -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        File played = new File(player.getSourceUri().getPath());
        // The source lies under the cache dir, so the audio plays from a cached file.
        assertTrue(played.getPath().startsWith(activity.getCacheDir().getPath()));
        assertTrue(played.length() > 44);
        ShadowMediaPlayer first = player;
        tapRow();
        // The second tap makes no new player; it ends the one already playing.
        assertSame(first, player);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void voiceChosenInPickerIsUsedByTheNextTap() throws Exception {
        startWithRow();
        rowLongPressMenu(chat, 0, R.id.menu_change_voice);
        fg_tts_voice_xsel picker = (fg_tts_voice_xsel) top(activity);
        // The online voice first, then the engine's English voice.
        waitUntil(() -> picker.voiceList.getCount() == 2);
        picker.voiceList.performItemClick(null, 1, 0);
        // Picking the device voice at once speaks a sample through the engine.
        assertEquals("1 2 3 4 5", tts().getLastSpokenText());
        ((SeekBar) activity.findViewById(R.id.voice_rate_bar)).setProgress(60);
        ((SeekBar) activity.findViewById(R.id.voice_pitch_bar)).setProgress(20);
        activity.findViewById(R.id.voice_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow();
        // The next tap uses the saved device voice: the engine speaks the row's translation with
        // the chosen voice name.
        assertEquals("hello", tts().getLastSpokenText());
        assertEquals("en-us-x-one", tts().getCurrentVoice().getName());
        // TextToSpeech keeps rate and pitch in percent: 0.1 + 60 * 0.029 and 0.1 + 20 * 0.019.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(184, ((Number) params.get(TextToSpeech.Engine.KEY_PARAM_RATE)).intValue());
        assertEquals(48, ((Number) params.get(TextToSpeech.Engine.KEY_PARAM_PITCH)).intValue());

        tts().clearLastSpokenText();
        controller.recreate(); // the chat's destroy shuts the engines down; the new start makes new ones
        activity = controller.get();
        chat = chat(activity);
        tapRow();
        // The voice choice is stored, so the recreated chat's new engine still speaks the row.
        assertEquals("hello", tts().getLastSpokenText());
    }

    @Test
    public void rowAudioIsSharedAndSavedToTheChosenDocument() throws Exception {
        startWithRow();
        rowLongPressMenu(chat, 0, R.id.menu_mp3_share);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing wraps ACTION_SEND in a chooser intent, whose EXTRA_INTENT the test unwraps.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider's "cache" path is the app's cache folder.
        assertTrue(new File(activity.getCacheDir(), stream.getPath().substring("/cache/".length())).length() > 44);

        rowLongPressMenu(chat, 0, R.id.menu_mp3_save);
        // Saving first asks for a target document; receiveResult hands the user's pick back to the
        // activity.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, chooser.intent.getAction());
        File doc = new File(activity.getFilesDir(), "chosen.mp3");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The audio is written to the chosen file in the background, hence the wait until the file
        // has content.
        waitUntil(() -> doc.length() > 44);

        shadowOf(activity).clearNextStartedActivities();
        // A null active network makes the device count as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioActions.shareAudio(activity, "bonjour", "fr"); // offline nothing is cached, and there is no French voice
        idleFor(1500);
        // With no cached audio and no French voice nothing is shared, even after 1.5 s of idling.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** With a device voice, a second export waits while the engine is still writing the first. */
    @Test
    public void deviceVoiceExportWaitsForTheRunningOne() throws Exception {
        startWithRow();
        // Storing a device voice under voice_en makes English rows use the registered engine, so
        // exports go through that engine.
        VoiceConfig device = new VoiceConfig(EngineType.src_net, "en");
        device.engine = ENGINE;
        device.voiceId = "en-us-x-one";
        PrefsHelper.putString("voice_en", device.serialize());
        PrefsHelper.commitChanges();

        rowLongPressMenu(chat, 0, R.id.menu_mp3_share);
        // The listener set for the first export; the test drives its onStart and onDone by hand
        // with the utterance id "save-voice".
        UtteranceProgressListener share = tts().getUtteranceProgressListener();
        share.onStart("save-voice");
        rowLongPressMenu(chat, 0, R.id.menu_mp3_share);
        // While the first export runs, the second sets no new listener, so it is waiting, not
        // started.
        assertSame(share, tts().getUtteranceProgressListener());
        share.onDone("save-voice");
        // Only after onDone is the share started.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        File doc = new File(activity.getFilesDir(), "first.mp3");
        rowLongPressMenu(chat, 0, R.id.menu_mp3_save);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        UtteranceProgressListener save = tts().getUtteranceProgressListener();
        save.onStart("save-voice");
        rowLongPressMenu(chat, 0, R.id.menu_mp3_save);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(doc + ".2"))));
        // Saving follows the same rule: the second save, to first.mp3.2, waits while the first is
        // still running.
        assertSame(save, tts().getUtteranceProgressListener());
        save.onDone("save-voice");
        // Once onDone arrives, the first chosen document has content.
        assertTrue(doc.length() > 0);
    }

    /** A bar position saved with a voice comes back as the same position. */
    @Test
    public void sliderPositionsSurviveSavingTheVoice() {
        // Every bar position 0 to 100 must survive serialize and parse, with rate and pitch at
        // opposite ends so swapped fields would fail.
        for (int p = 0; p <= 100; p++) {
            VoiceConfig voice = new VoiceConfig();
            voice.setRateProgress(p);
            voice.setPitchProgress(100 - p);
            VoiceConfig back = new VoiceConfig();
            assertTrue(back.parse(voice.serialize()));
            assertEquals(p, back.rateProgress);
            assertEquals(100 - p, back.pitchProgress);
        }
        // Rate spans 0.1 to 3.0 over the bar, and pitch reaches 2.0 at 100.
        assertEquals(0.1f, TtsManager.sliderToRate(0), 1e-4);
        assertEquals(3.0f, TtsManager.sliderToRate(100), 1e-4);
        assertEquals(2.0f, TtsManager.sliderToPitch(100), 1e-4);
        // scaleValue maps 3 in 2..4 onto 0..10: (3 - 2) / (4 - 2) * 10 = 5; inverseScale maps 5
        // back to 3.
        assertEquals(5f, ValueUtil.scaleValue(2, 4, 0, 10, 3), 1e-4);
        assertEquals(3f, ValueUtil.inverseScale(2, 4, 0, 10, 5), 1e-4);
    }

    /** Decoded audio reports its write; a download cut off part way leaves no file to play. */
    @Test
    public void audioWritesReportSuccessAndCutDownloadsAreNotCached() throws Exception {
        // "aGk=" is valid Base64, and the write must report true.
        assertTrue(FileUtils.writeBase64ToFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp3"), "aGk="));
        try (ServerSocket server = new ServerSocket(0)) {
            // The server reads the request, sends one chunk of five bytes and closes without the
            // closing zero-length chunk, so the download is cut off.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // An incomplete chunked response makes load return null rather than a path to a
            // partial file.
            assertNull(FileUtils.load("http://127.0.0.1:" + server.getLocalPort() + "/tts", "cut", "net", "media", ""));
        }
    }

    /**
     * Without a saved voice, or with a broken one, a language gets the online voice; a saved
     * device voice keeps its engine; an engine speaks a language code when it has its locale.
     */
    @Test
    public void engineChoiceRules() {
        VoiceConfig voice = new VoiceConfig(EngineType.src_net, "en");
        // The string "v1|fr" is not accepted as a saved voice, so the fallback online engine is
        // taken, with locale en_US and tag en.
        voice.restoreOrDefault("v1|fr", "en", "inet_engine");
        assertEquals("inet_engine", voice.engine);
        assertEquals("en_US", voice.locale);
        assertEquals("en", voice.languageTag);

        VoiceConfig device = new VoiceConfig(EngineType.src_net, "en");
        device.engine = ENGINE;
        device.voiceId = "en-us-x-one";
        // A serialized device voice is restored whole, keeping its engine and voice id.
        voice.restoreOrDefault(device.serialize(), "en", "inet_engine");
        assertEquals(ENGINE, voice.engine);
        assertEquals("en-us-x-one", voice.voiceId);

        // initEngines with an empty object sets up the installed engine, whose only language is
        // the US English added in setUp.
        TtsManager.initEngines(new JsonObject());
        assertTrue(TtsManager.isEngineLocaleSupported("en", ENGINE));
        assertTrue(TtsManager.isLocaleSupported("en"));
        assertFalse(TtsManager.isLocaleSupported("fr"));
        // The online engine name does not count as a device engine with locale support.
        assertFalse(TtsManager.isEngineLocaleSupported("en", "inet_engine"));
    }
}
