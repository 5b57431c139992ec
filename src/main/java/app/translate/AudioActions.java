/*
 * Plays, saves or shares spoken audio for a phrase in a language. loadAudio tries sources in a
 * fixed order: the file cache under a language-and-text key, the source-language translation
 * cache, TTS, then the target-language translation cache, and stops at the first that plays or
 * speaks. Saving and sharing first check canDownloadAudio, then on a new thread prepareAudioFile
 * places the audio in a transfers folder, either by moving a cached translation file or by TTS
 * synthesis. After a one-second sleep the file is copied to the picked Uri or handed to a share
 * chooser on the UI thread.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.core.AppState;
import app.speech.VoiceConfig;
import core.EngineType;
import res.PosKeys;

import java.io.File;

public abstract class AudioActions
{
    public static String buildCacheKey(String text, final String langCode)
    {
        // e.g. ("hello", "en") gives "lang=en text=hello", so the same text in two languages has
        // two cache entries.
        return "lang=" + langCode + " text=" + text; // for cache
    }

    public static void saveAudio(Activity activity, String phrase, final String langCode, Uri uri, boolean dialogAfterSave)
    {
        // The toast is shown before the check, so it appears even when no source exists for the
        // language.
        AppMessages.showUnavailableToast(activity);
        if(!canDownloadAudio(langCode)) return;

        // Runs off the UI thread because the file work and the sleep would block it.
        new Thread(() -> saveMp3(activity, phrase, langCode, uri, dialogAfterSave)).start();
    }

    public static void shareAudio(Activity activity, String speech,final String langCode)
    {
        AppMessages.showUnavailableToast(activity);
        if(!canDownloadAudio(langCode)) return;

        new Thread(() -> shareAudioAfterFetch(activity, speech, langCode)).start();
    }


    public static void loadAudioInBackground(String text,final String langCode)
    {
        new Thread(() -> loadAudioAsync(text, langCode)).start();
    }

    public static void loadAudio(String text, final String langCode) {

        String cacheKey = buildCacheKey(text, langCode);

        // Sync audio:
        if (FileUtils.isCached(cacheKey)) {
            String audioUrl = TranslationCache.buildAudioUrl(text, langCode);

            // The load result is cast to a file path, and it plays only if that file exists and is
            // non-empty; otherwise the next source is tried.
            String audioPath = (String) FileUtils.load(audioUrl, cacheKey, "load", "media", LocalizedStrings.getDeviceInfo());
            if (audioPath != null) {
                File file = new File(audioPath);
                if (file.exists() && file.length() > 0) {
                    SoundPlayer.play(file.getAbsolutePath());
                    AppMessages.appendLog("audio (cached)");
                    return;
                }
            }
        }

        //sync audio - gtr:
        if (TranslationCache.isSupportedSourceLang(langCode)) {
            File gtrFile = TranslationCache.getCacheFile(text, langCode);
            if (gtrFile != null && gtrFile.exists() && gtrFile.length() > 0) {
                SoundPlayer.play(gtrFile.getAbsolutePath());
                AppMessages.appendLog("audio (net)");
                return;
            }
        }

        // TTS returns right after speaking, so the target-language fallback below runs only for
        // locales TTS does not support.
        if (TtsManager.isLocaleSupported(langCode)) {
            TtsManager.speakWithSettings(text, new VoiceConfig(EngineType.src_net, langCode), null);
            AppMessages.appendLog("audio (tts)");
            return;
        }

        //sync audio - target language fallback after TTS:
        if(TranslationCache.isSupportedTargetLang(langCode))
        {
            File translatorFile = TranslationCache.getCacheFile(text,langCode);
            if(translatorFile != null && translatorFile.exists()&&translatorFile.length()> 0)
            {
                SoundPlayer.play(translatorFile.getAbsolutePath());
                AppMessages.appendLog("audio (net-low)");
            }
        }
    }


    public static String buildAudioFileName(String speech,final String langCode) {
        // e.g. "Where is it?" has control characters stripped and "?" turned into " q", giving
        // "Where is it q", which is passed to truncate with 25 and then gets "__[en].mp3"
        // appended.
        String cleanPhrase = StringUtil.stripControlChars(speech).replace("?", " q");
        cleanPhrase = StringUtil.truncate(cleanPhrase, 25);

        return cleanPhrase + "__[" + langCode + "].mp3";
    }

    public static String prepareAudioFile(Activity activity, String phrase, final String langCode)
    {
        // The transfers folder sits under the current voice name in the app cache.
        File transferDir = FileUtils.resolveFile("app_cache:", AppState.voice.name + "/transfers");
        String transferPath = transferDir.toString();
        String audioPath;

        if (TranslationCache.isSupportedTargetLang(langCode)) {

            String audioName = buildAudioFileName(phrase, langCode);

            File targetFile = new File(transferPath + "/" + audioName);
            File translatorFile = TranslationCache.getCacheFile(phrase, langCode);

            // move the cached file into the transfer folder:
            if (translatorFile.exists() && translatorFile.length() > 0) {
                // Moving the file means the translation cache no longer holds it afterwards.
                translatorFile.renameTo(targetFile);
                return targetFile.toString();
            }
        }

        if (TtsManager.isLocaleSupported(langCode)) {

            audioPath = transferPath + "/" + buildAudioFileName(phrase, langCode);

            // The path is returned right after the synthesis call.
            TtsManager.synthesizeToFile(phrase, langCode, "com.google.android.tts", "", 1.0f, 1.0f, audioPath, null);
            return audioPath;
        }

        // An empty path means neither source can supply the audio.
        return "";
    }

    private static void saveMp3(Activity activity, String phrase, final String langCode, Uri uri, boolean dialogAfterSave)
    {
        String pathPrepared = prepareAudioFile(activity, phrase, langCode);

        // wait before copying the prepared file:
        Throttle.sleep(1000);

        String message;
        boolean saved = FileUtils.copyFileToUri(pathPrepared, uri);
        if (saved) {
            message = ResourceHelper.getStringRes(PosKeys.saveSuccess);
        } else {
            message = " error , mp3 not saved to sd card. \n check internet connection or storage";
        }

        // The result dialog appears only when the caller asks for it.
        if (dialogAfterSave) AppMessages.showMessageDialogAsync(activity, message);
    }

    private static void shareAudioAfterFetch(Activity activity, String speech,final String langCode)
    {
        String pathPrepared = prepareAudioFile(activity, speech, langCode);
        // An empty path means no source had the audio, so there is nothing to share.
        if (pathPrepared.isEmpty()) return;

        // wait before sharing the prepared file:
        Throttle.sleep(1000);
        // Starting the chooser needs the UI thread, while this method runs on the worker thread.
        activity.runOnUiThread(()-> shareAudioFile(speech,pathPrepared,activity));
    }

    private static void shareAudioFile(String speech,String pathPrepared,Activity activity)
    {
        // The shared text is the phrase, a divider line, "Made with" and the store link.
        String footLink = RateHelper.buildStoreLink("","") + "\n";

        footLink = "\n\n___________________________\n" + "    Made with" + "\n\n" + footLink;

        String messageText = speech + footLink;

        final Context context = AppState.context;
        String packageName = context.getApplicationContext().getPackageName();

        File file = new File(pathPrepared);
        Uri fileUri = FileProvider.getUriForFile(context, packageName + ".provider", file);

        Intent intent;

        intent = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app access the audio through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(fileUri, "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        intent.putExtra(Intent.EXTRA_TEXT, messageText);
        activity.startActivity(Intent.createChooser(intent, LocaleUtil.getStringRes(PosKeys.shareChooserTitle)));
    }

    /**
     * Checks the same two sources that prepareAudioFile can draw from.
     */
    public static boolean canDownloadAudio(final String langCode) {
        if (TranslationCache.isSupportedTargetLang(langCode)) return true;
        if (TtsManager.isLocaleSupported(langCode)) return true;
        return false;
    }

    private static void loadAudioAsync(String text,final String langCode) {
        loadAudio(text, langCode);
    }


}
