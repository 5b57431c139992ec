/*
 * Translates text with one GET request to a templated URL and turns a reply starting with "[[["
 * into a result holding its segments joined by spaces. translate pads sentence marks, then
 * consults TranslationCache and fetches and parses only on a miss. It caches the raw reply only
 * when a translation came out and records the outcome in AppState.TranslatorFlags.glowAvailable.
 * refreshSession sends nothing: it only does the backoff bookkeeping and then sets that flag.
 */
package app.translate;

import app.core.ApiConstants;
import app.core.AppState;
import app.core.ResultKeys;
import app.speech.JsonArray;
import app.speech.JsonObject;

import org.json.JSONArray;

public abstract class GlowTranslator {
    /**
     * Same backoff scheme as the other translator: delays are in seconds and the index stops at
     * the last slot, so the delay caps at 30 seconds.
     */
    public static long validUntil;
    public static final int[] retryDelays = {8, 10, 15, 20, 30};
    public static int retryIndex = 0;
    public static long retryAt = 0;

    public static JsonObject parseGlowResponse(String sourceText, String sourceLang, String targetLang, String responseBody, boolean isTranslation) {

        JsonObject ret = TranslationCache.createEmptyResult(sourceText, sourceLang, targetLang);
        if (sourceText.isEmpty()) return ret;
        if (responseBody.length() == 0) return ret;
        // A reply not starting with "[[[" is treated as a failure without trying to parse it.
        if (!responseBody.startsWith("[[[")) return ret;

        // This is checked only after a reply arrived, so the request is still sent while
        // glowDisabled is set.
        if (AppState.AdFlags.glowDisabled) {
            AppState.TranslatorFlags.glowAvailable = false;
            return ret;
        }

        String translatedText = "";

        try {
            JSONArray jsonArray = new JSONArray(responseBody);
            JsonArray jsonList = JsonConverter.toJsonList(jsonArray);
            // Each entry of [0] gives its first element with a leading space; segments "Hola" and
            // "mundo" give " Hola mundo".
            int wordCount = jsonList.navigate(0).getList().size();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < wordCount; i++) {
                String segment = jsonList.navigate(0, i, 0).getString();
                sb.append(" ").append(segment);
            }
            translatedText = sb.toString();
        } catch (Exception ignored) {
        }

        // success is set only together with a non-empty translation.
        if (!translatedText.isEmpty()) {
            ret.put(ResultKeys.transl, translatedText);
            ret.put(ResultKeys.success, true);
        }
        return ret;
    }

    public static JsonObject translate(String sourceText, String sourceLang, String targetLang) {

        sourceText = StringUtil.truncateWithSuffix(sourceText.trim(), 3950, "");

        String ideographicFullStop = StringUtil.charToString(12290);
        String fullwidthQuestionMark = StringUtil.charToString(65311);
        String fullwidthExclamationMark = StringUtil.charToString(65281);

        // A space is added after every sentence mark and newline, so "Hi.Bye" becomes "Hi. Bye".
        // The padded text is both what is sent and the cache key.
        sourceText = sourceText.replace(".", ". ").replace("?", "? ").replace("!", "! ").replace("\n", "\n ");
        sourceText = sourceText.replace(ideographicFullStop, ideographicFullStop + " ");
        sourceText = sourceText.replace(fullwidthQuestionMark, fullwidthQuestionMark + " ");
        sourceText = sourceText.replace(fullwidthExclamationMark, fullwidthExclamationMark + " ");

        String responseBody = TranslationCache.getCachedTranslation("glow", sourceLang, targetLang, sourceText);

        JsonObject ret;

        if (responseBody.isEmpty()) {
            HttpClient.init();

            String url = buildRequest(sourceText, sourceLang, targetLang);
            // Both time limits are set to 10000.
            responseBody = HttpClient.get(url, 10000, 10000);

            ret = parseGlowResponse(sourceText, sourceLang, targetLang, responseBody, true);
            if (!ret.getStringValue(ResultKeys.transl).isEmpty()) {
                AppState.TranslatorFlags.glowAvailable = true;
                TranslationCache.cacheTranslation("glow", sourceLang, targetLang, sourceText, responseBody);
                AppMessages.appendLog("glow-tra-ok");
            } else {
                AppState.TranslatorFlags.glowAvailable = false;
                AppMessages.appendLog("glow-tra-no");
            }
        } else {
            ret = parseGlowResponse(sourceText, sourceLang, targetLang, responseBody, true);
            AppMessages.appendLog("glow-tra-ok (cached)");
        }

        return ret;
    }

    public static void refreshSession() {
        if (DateUtils.getCurrentTimeMillis() < retryAt) return;
        if (AppState.TranslatorFlags.glowAvailable && DateUtils.getCurrentTimeMillis() < validUntil) return;

        // Whether a delay is applied depends on the flag as the last translate or refresh left it.
        if (AppState.TranslatorFlags.glowAvailable) {
            // Success: reset backoff
            retryIndex = 0;
            validUntil = DateUtils.getCurrentTimeMillis() + 1000 * 900;
        } else {
            // Failure: apply increasing delay
            long now = DateUtils.getCurrentTimeMillis();
            retryAt = now + retryDelays[retryIndex] * 1000L;
            if (retryIndex + 1 < retryDelays.length) {
                retryIndex++;
            }
        }

        // Reached on both branches, so every refresh that passes the guards ends with the flag set
        // true.
        AppState.TranslatorFlags.glowAvailable = true;
        AppMessages.appendLog("glow-ini");
    }

    public static String buildRequest(String sourceText, String sourceLang, String targetLang) {
        String template = LocalizedStrings.lookupString(ApiConstants.GlowConfigKeys.urlTemplate);
        // Only the text is URL-encoded; the language codes go into the template as given.
        String encodedText = StringUtil.urlEncode(sourceText);
        return template.replace("x1x", sourceLang).replace("x2x", targetLang).replace("x3x", encodedText);
    }
}
