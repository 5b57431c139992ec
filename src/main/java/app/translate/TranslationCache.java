package app.translate;

import android.text.Html;
import android.text.Spanned;

import app.core.AppState;
import app.core.ResultKeys;
import app.keys.PosKeys;
import app.speech.JsonArray;
import app.speech.JsonObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public abstract class TranslationCache {

    public static final WeakReference nullRefOne = new WeakReference(null);
    public static final WeakReference nullRefTwo = new WeakReference(null);
    public static JsonObject failedList = new JsonObject();
    public static boolean failedBooleanInitialized = false;

    /**
     * Built at class load through buildPosLabels.
     */
    private static final JsonObject posLabels = buildPosLabels();

    // Cache map to store translations: key is "text||from||to||word", value is object with time and translated text
    private static final JsonObject cache = new JsonObject();

    public static boolean isSupportedSourceLang(String langCode) {
        if (HttpClient.isRestricted()) {
            return false;
        }

        // Pipes around both the list and the code force whole-code matches. For example "pt"
        // matches only "|pt|", not part of "|pt-PT|". Matching is case-sensitive, and an empty
        // code never matches.
        return "|af|am|ar|bg|bn|bs|ca|cs|cy|da|de|el|en|es|eu|et|fi|fr|gu|gl|ha|he|hi|hr|hu|id|is|it|iw|ja|jw|km|kn|ko|la|lv|lt|ml|mr|ms|my|ne|nl|no|pa|pl|pt|pt-PT|ro|ru|si|sk|sq|sr|su|sw|sv|ta|te|th|tl|tr|uk|ur|vi|yue|zh-CN|zh-TW|"
                .contains("|" + langCode + "|");

    }

    /**
     * The translation service takes priority. Bman is used only when the service is off, and with
     * both off an empty-path File is returned.
     */
    public static File getCacheFile(String word, String langCode) {

        File speechFile = new File("");
        if (AppState.TranslatorFlags.useTranslationService) {
            speechFile = OnlineTranslator.fetchSpeechFile(word, langCode);
        }

        if (AppState.TranslatorFlags.useBmanTranslator && !AppState.TranslatorFlags.useTranslationService) {
            speechFile = BmanTranslator.translateToFile(word, langCode);
        }

        return speechFile;

    }

    /**
     * Every result field is filled with an empty value, so readers find empties rather than
     * missing keys.
     */
    public static JsonObject createEmptyResult(String queryText, String langFrom, String langTo) {
        JsonObject result = new JsonObject();
        result.put(ResultKeys.success, false);
        result.put(ResultKeys.req_text, queryText);
        result.put(ResultKeys.req_lang_from, langFrom);
        result.put(ResultKeys.req_lang_to, langTo);
        result.put(ResultKeys.transl, "");
        result.put(ResultKeys.sugg, "");
        result.put(ResultKeys.phonet, "");
        result.put(ResultKeys.tran_ex, new JsonArray());
        result.put(ResultKeys.synony, new JsonArray());
        result.put(ResultKeys.defini, new JsonArray());
        result.put(ResultKeys.exampl, new JsonArray());
        return result;
    }

    public static boolean isRightToLeft(String langCode) {
        // Return true for right-to-left languages, false otherwise
        return "|ar|bal|bm-Nkoo|ckb|dv|fa|fa-AF|he|iw|ms-Arab|pa-Arab|sd|ug|ur|yi|ps|"
                .contains("|" + langCode + "|");
    }

    public static String stripHtml(String htmlInput) {
        return Html.fromHtml(htmlInput).toString();
    }

    public static Spanned htmlToSpanned(String htmlInput) {
        // Italic markup is rendered as underline.
        return StringUtil.fromHtmlCompat(htmlInput.replace("<i>", "<u>").replace("</i>", "</u>"));
    }


    // Function to check if a language code is in the supported target language list
    public static boolean isSupportedTargetLang(String langCode) {

        if (HttpClient.isRestricted()) {
            return false;
        }

        // Differs from the source list. For example "eo", "hy" and "mk" are accepted only as
        // targets.
        return "|af|am|ar|bg|bn|bs|ca|cs|cy|da|de|el|en|eo|es|eu|et|fi|fr|gu|gl|ha|he|hi|hr|hu|hy|id|is|it|iw|ja|jw|km|kn|ko|la|lv|lt|mk|ml|mr|ms|my|ne|nl|no|pa|pl|pt|pt-PT|ro|ru|si|sk|sq|sr|su|sv|sw|ta|te|th|tl|tr|uk|ur|vi|yue|zh-CN|zh-TW|"
                .contains("|" + langCode + "|");
    }

    // Reset the translators' retry counters
    public static void resetCounters() {
        OnlineTranslator.retryIndex = 0;
        GlowTranslator.retryIndex = 0;
    }


    // Function to Add translated word to the local cache for later reuse
    public static void cacheTranslation(String prefix, String from_lang, String to_lang, String word, String translated_word) {

        // Skip when the word or either language is empty
        if (word.isEmpty() || from_lang.isEmpty() || to_lang.isEmpty()) {
            // An empty prefix is allowed; only the word and both languages are required.
            return;
        }

        Long timestamp = DateUtils.getCurrentTimeMillis();

        // Construct a unique cache key using the combination of prefix, language pair, and word
        String cacheKey = prefix + "||" + from_lang + "||" + to_lang + "||" + word;

        JsonObject cacheEntry = new JsonObject();

        cacheEntry.put("time", timestamp);

        cacheEntry.put("trans", translated_word);

        cache.put(cacheKey, cacheEntry);

        // Trim the cache if it exceeds 200 entries
        trimCache(200);

    }

    // Function to Get corresponding translated word from the local cache
    public static String getCachedTranslation(String prefix, String from_lang, String to_lang, String word) {

        // Skip when the word or either language is empty
        if (word.isEmpty() || from_lang.isEmpty() || to_lang.isEmpty()) {
            // An empty string means both "not cached" and "skipped".
            return "";
        }

        // Reconstruct the unique cache key using prefix, language pair, and word
        String cacheKey = prefix + "||" + from_lang + "||" + to_lang + "||" + word;

        JsonObject cachedValue = cache.getObject(cacheKey);

        if (cachedValue == null) {
            return "";
        }

        return cachedValue.getStringValue("trans");
    }


    /**
     * Removes at most one entry per call, the one with the smallest timestamp.
     */
    public static void trimCache(int maxEntries) {

        // If the current cache size is within the allowed limit, do nothing
        if (cache.size() <= maxEntries) {
            return;
        }

        Long currentTime = DateUtils.getCurrentTimeMillis();

        // Initialize variables to track the oldest entry found so far
        String oldestKey = "";
        // Starting at the current time means only entries stamped earlier can be chosen. oldestKey
        // stays empty when none is.
        Long oldestTime = currentTime;

        // Loop through all entries in the cache to find the oldest one
        for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
            
            String key = (String) entry.getKey(); // Get cache key

            JsonObject value = (JsonObject) entry.getValue(); // Get cached JSON value object
            Long entryTime = value.getLongValue("time"); // Extract timestamp

            // If this entry's timestamp is older than the oldestTime found so far
            if (entryTime < oldestTime) {
                oldestTime = entryTime; // Update oldestTime
                oldestKey = key; // Update oldestKey to this entry's key
            }
        }

        // If an oldest key was found (not empty), remove that entry from the cache
        if (!oldestKey.isEmpty()) {
            cache.remove(oldestKey); // Delete the oldest entry

            AppMessages.appendLog("tra-cache-remove");
        }

    }


    //------------------------------------------------------------------------------------


    // Tries the enabled translators in order and returns the first successful result
    public static JsonObject translate(String inputPhrase, String fromLang, String toLang) {

        // Only translate when the current mode matches the translation mode
        if (AppState.ModeState.current != AppState.ModeState.translation) {

            // Otherwise return an empty result for the untruncated input
            return createEmptyResult(inputPhrase, fromLang, toLang);
        }

        // Truncation happens after the mode check, so the early empty result above echoes the full
        // input.
        inputPhrase = StringUtil.truncate(inputPhrase, 4500);

        //--------
        //First attempt with the translation service if it is enabled
        if (AppState.TranslatorFlags.useTranslationService) {

            // Order is service, then Bman, then Glow. A disabled translator is skipped, and a
            // failed one falls through to the next.
            JsonObject project_google = OnlineTranslator.translateText(inputPhrase, fromLang, toLang);

            if (project_google.getBoolean(ResultKeys.success)) {
                return project_google;
            }
        }

        //--------
        //Second attempt with the Bman translator if it is enabled
        if (AppState.TranslatorFlags.useBmanTranslator) {

            JsonObject translated_bman = BmanTranslator.translate(inputPhrase, fromLang, toLang);

            if (translated_bman.getBoolean(ResultKeys.success)) {
                return translated_bman;
            }

        }

        //--------
        //Third attempt with the Glow translator if it is enabled
        if (AppState.TranslatorFlags.useGlowTranslator) {

            JsonObject translated_project = GlowTranslator.translate(inputPhrase, fromLang, toLang);

            if (translated_project.getBoolean(ResultKeys.success)) {
                return translated_project;
            }

        }

        // When all fail or none are enabled, the result echoes the truncated input.
        return createEmptyResult(inputPhrase, fromLang, toLang);

    }


    //------------------------------------------------------------------------------------


    // Refreshes the translators in order, stopping at the first enabled one
    public static void syncCaches() {

        if (HttpClient.isRestricted()) {
            return;
        }

        // Abort refresh if the current mode is not the translation mode
        if (AppState.ModeState.current != AppState.ModeState.translation) {
            return;
        }

        // Refresh the translation service
        OnlineTranslator.updateRetryBackoff();

        // Stop here if the translation service is enabled
        if ((AppState.TranslatorFlags.useTranslationService)) {
            return;
        }

        // Refresh Bman Translator session
        BmanTranslator.refreshSession();

        // Stop here if the Bman translator is enabled
        if ((AppState.TranslatorFlags.useBmanTranslator)) {
            return;
        }

        // Refresh Glow Translator session
        GlowTranslator.refreshSession();

        // Read the flags' status (the value is not used)
        String start_estim = AppState.TranslatorFlags.status;

    }


    // Function to build map for translated parts of speech
    public static JsonObject buildPosLabels() {

        // Entries alternate name and label, so additions must come in pairs.
        Object[] allParts = new Object[]{
            "phonet", PosKeys.phonetic,
            "adjective", PosKeys.adjective,
            "trans", PosKeys.translation,
            "defin", PosKeys.definition,
            "synom", PosKeys.synonym,
            "examp", PosKeys.example,
            "verb", PosKeys.verb,
            "noun", PosKeys.noun,
            "adverb", PosKeys.adverb,
            "pronoun", PosKeys.pronoun,
            "preposition", PosKeys.preposition,
            "conjunction", PosKeys.conjunction,
            "exclamation", PosKeys.exclamation,
            "interjection", PosKeys.interjection,
            "article", PosKeys.article,
            "particle", PosKeys.particle,
            "abbreviation", PosKeys.abbreviation,
            "symbol", PosKeys.symbol
        };

        return new JsonObject(allParts);

    }


    //------------------------------------------------------------------------------------


    // Returns the address built by the first enabled translator, or an empty string
    public static String buildAudioUrl(String text, String langCode) {

        //--------
        //First attempt if the translation service is enabled
        if (AppState.TranslatorFlags.useTranslationService) {

            // Glow is never consulted here; with neither of these two enabled the result is empty.
            return OnlineTranslator.buildAudioUrl(text, langCode);

        }

        //--------
        //Second attempt if the Bman translator is enabled
        if (AppState.TranslatorFlags.useBmanTranslator) {

            return BmanTranslator.buildTranslateUrl(text, langCode);

        }

        return "";
    }


}
