/*
 * Sends text to a remote translation service and turns its nested-array replies into a result
 * object. The result holds the translation, gendered variants, phonetics, suggestions, translation
 * examples, definitions with synonyms and usage examples. It can also fetch base64 audio for a
 * text and write it to a cache file. refreshSession posts an activation request, cuts a session
 * id, key and secret out of the reply by marker strings and keeps them in static fields, which the
 * URL builders splice into templates. translate checks TranslationCache first and posts only on a
 * miss, then parses through parseTranslation. It caches the raw reply only when a translation came
 * out. Both the refresh and the parse paths write AppState.TranslatorFlags.bmanAvailable, which is
 * shared with other code.
 */
package app.translate;

import app.core.ApiConstants;
import app.core.AppState;
import app.core.ResultKeys;
import app.speech.JsonArray;
import app.speech.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public abstract class BmanTranslator {

    /**
     * Read once from config when the class loads; keyField is the header name under which
     * translate and translateToFile send their request text.
     */
    public static final String keyField = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.keyField);
    public static final String providerTag = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.providerTag);
    public static final String clientId = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.clientId);
    /**
     * Rebuilt by each activation from a config template, with the "876" placeholder swapped for a
     * value from ValueUtil.randomIntString(121, 896).
     */
    public static String activationBody = "";

    // Variables
    public static long validUntil;
    /**
     * Cut from the activation reply by refreshSession; each holds "<fail>" when its marker was not
     * found, and stays empty until the first refresh runs.
     */
    public static String sessionId = "";
    public static String sessionKey = "";
    public static String sessionSecret = "";
    /**
     * Initialised through nextNonce while the field still holds its default 0, so the zero branch
     * there runs once during class loading.
     */
    public static int nonce = nextNonce();
    /**
     * Backoff delays in seconds; retryIndex picks the next one and retryAt is the time in
     * milliseconds before which refreshSession returns at once. Four failures in a row wait 8, 10,
     * 15 and 20 seconds, and every later one waits 30.
     */
    public static final int[] retryDelays = {8, 10, 15, 20, 30};
    public static int retryIndex = 0;
    public static long retryAt = 0;

    public static void refreshSession() {
        // While a backoff is pending, no activation and no parsing happen at all.
        if (DateUtils.getCurrentTimeMillis() < retryAt) return;
        // Both conditions are needed to skip: if another path cleared bmanAvailable, for example a
        // failed parse, a refresh runs even inside the 15-minute window.
        if (DateUtils.getCurrentTimeMillis() < validUntil && AppState.TranslatorFlags.bmanAvailable) return;

        String activateUrl;

        // At most one activation request per 3 seconds; inside that window the stored
        // activationResponse is parsed again instead. activationTime moves only when a request is
        // actually sent.
        if (DateUtils.getCurrentTimeMillis() > AppState.TranslatorFlags.activationTime + 3000) {
            activateUrl = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.activateUrl);
            activationBody = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.activateBody);
            activationBody = activationBody.replace("876", ValueUtil.randomIntString(121, 896));

            if (!AppState.AdFlags.networkDisabled) {
                HttpClient.init();
                // Both time limits are set to 5000; the raw reply is kept in AppState so later
                // refreshes can re-parse it without a request.
                AppState.TranslatorFlags.activationResponse = HttpClient.request(activateUrl, activationBody, LocalizedStrings.getUserAgent(), 5000, 5000);
                AppState.TranslatorFlags.activationTime = DateUtils.getCurrentTimeMillis();
            }
        }

        String idMarker = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.sessionIdMarker);
        String keyMarker = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.sessionKeyMarker);
        String secretMarker = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.sessionSecretMarker);
        // Each value is the text between its marker and the next `",`, that is, the rest of a
        // quoted string value in the reply.
        sessionId = StringUtil.substringBetween(AppState.TranslatorFlags.activationResponse, idMarker, "\",");
        sessionKey = StringUtil.substringBetween(AppState.TranslatorFlags.activationResponse, keyMarker, "\",");
        sessionSecret = StringUtil.substringBetween(AppState.TranslatorFlags.activationResponse, secretMarker, "\",");

        // Only sessionId decides success, so the key or the secret can still be "<fail>" while the
        // flag is set.
        if (!sessionId.equals("<fail>")) {
            AppMessages.appendLog("bman-ini-ok");
            AppState.TranslatorFlags.bmanAvailable = true;
        } else {
            AppMessages.appendLog("bman-ini-no");
            AppState.TranslatorFlags.bmanAvailable = false;
        }

        if (AppState.TranslatorFlags.bmanAvailable) {
            // Success: reset backoff
            retryIndex = 0;
            // 1000 * 900 = 900000 ms, so a good session is reused for 15 minutes.
            validUntil = DateUtils.getCurrentTimeMillis() + 1000 * 900;
        } else {
            // Failure: apply increasing delay
            long now = DateUtils.getCurrentTimeMillis();
            // retryIndex stops at the last slot: once it is 4, 4 + 1 < 5 fails and it stays there,
            // so the delay caps at 30 seconds.
            retryAt = now + retryDelays[retryIndex] * 1000L;
            if (retryIndex + 1 < retryDelays.length) {
                retryIndex++;
            }
        }

        boolean debugEnabled = AppState.AdFlags.debugEnabled;
    }

    /**
     * Stores the new value in the static field as well as returning it, so calls that ignore the
     * return value still change the nonce.
     */
    public static int nextNonce() {
        if (nonce == 0) {
            nonce = ValueUtil.randomInt(99900) + 1;
        } else {
            nonce += 100000;
        }

        // The computed value is always overridden by a fixed one
        nonce = 1570482;
        return nonce;
    }

    /**
     * Fills the shared URL template: x1x session id, x2x clientId, x3x secret, x4x key, x5x a
     * fresh nonce; the session fields must be set by refreshSession beforehand.
     */
    public static String buildTranslateUrl(String text, String langCode) {
        String urlTemplate = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.translateUrlTemplate);
        return urlTemplate.replace("x1x", sessionId).replace("x2x", clientId).replace("x3x", sessionSecret).replace("x4x", sessionKey).replace("x5x", String.valueOf(nextNonce()));
    }

    /**
     * Same template as buildTranslateUrl, but x2x gets providerTag instead of clientId; this is
     * the URL translate posts to.
     */
    public static String buildRefreshUrl() {
        String urlTemplate = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.translateUrlTemplate);
        return urlTemplate.replace("x1x", sessionId).replace("x2x", providerTag).replace("x3x", sessionSecret).replace("x4x", sessionKey).replace("x5x", String.valueOf(nextNonce()));
    }

    /**
     * Body for one audio request: clientId, the JSON-escaped text, and the language in x3x.
     */
    public static String buildRequest(String text, String targetLang) {
        String template = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.requestTemplate);
        return template.replace("x1x", clientId).replace("x2x", StringUtil.escapeJson(text)).replace("x3x", targetLang);
    }

    public static String buildQuery(String text, String sourceLang, String targetLang) {
        // Escaping happens before substitution, so quotes or backslashes in the text cannot break
        // the JSON template.
        String escaped = StringUtil.escapeJson(text);
        String template = LocalizedStrings.lookupString(ApiConstants.ConfigKeys.queryTemplate);
        return template.replace("x1x", providerTag).replace("x2x", escaped).replace("x3x", sourceLang).replace("x4x", targetLang);
    }

    public static JsonObject translate(String text, String sourceLang, String targetLang) {

        // Trimmed and cut to 3950 characters with no suffix; this cut text is also the cache key,
        // so long inputs with the same first 3950 characters share an entry.
        text = StringUtil.truncateWithSuffix(text.trim(), 3950, "");

        // An empty string means a cache miss.
        String response = TranslationCache.getCachedTranslation("bman", sourceLang, targetLang, text);

        JsonObject ret;

        if (response.isEmpty()) {
            nextNonce();

            HashMap<String, String> headers = new HashMap<>();
            // The query travels as a header named keyField, not as the request body.
            headers.put(keyField, buildQuery(text, sourceLang, targetLang));

            String url = buildRefreshUrl();
            if (!AppState.AdFlags.networkDisabled) response = HttpClient.post(url, headers);
            // With the network disabled, response stays empty. parseTranslation then clears
            // bmanAvailable.
            ret = parseTranslation(text, sourceLang, targetLang, response, true);
            // Success is judged only by a non-empty translation; failed replies are never cached,
            // so the next call asks the server again.
            if (!ret.getStringValue(ResultKeys.transl).isEmpty()) {
                AppState.TranslatorFlags.bmanAvailable = true;
                TranslationCache.cacheTranslation("bman", sourceLang, targetLang, text, response);
                AppMessages.appendLog("bman-tra-ok");
            } else {
                AppState.TranslatorFlags.bmanAvailable = false;
                AppMessages.appendLog("bman-tra-no");
            }
        } else {
            // Cached replies are parsed anew on every hit; this path sets no flag itself, though
            // parseTranslation can still clear bmanAvailable.
            ret = parseTranslation(text, sourceLang, targetLang, response, true);
            AppMessages.appendLog("bman-tra-ok (cached)");
        }

        boolean debugEnabled = AppState.AdFlags.debugEnabled;

        return ret;
    }

    public static File translateToFile(String text, String sourceLang) {

        // Code points 12290, 65311 and 65281 are the ideographic full stop and the fullwidth
        // question and exclamation marks, added as sentence delimiters.
        String char3002 = StringUtil.charToString(12290);
        String char65311 = StringUtil.charToString(65311);
        String char65281 = StringUtil.charToString(65281);
        // The text is capped at 1000 characters and stripped of newlines, then split at any of
        // ".,!;" and the three marks above, with 199 passed to splitByDelimiter.
        List<String> sentences = StringUtil.splitByDelimiter((StringUtil.truncate(text, 1000)).replace("\n", ""), ".,!;" + char3002 + char65311 + char65281, 199);
        int parts = sentences.size();

        StringBuilder audioData = new StringBuilder();

        for (int i = 0; i <= parts - 1; i++) {
            String sentence = sentences.get(i);
            // sourceLang fills both the URL's language argument and the x3x slot of the body.
            String url = buildTranslateUrl(sentence, sourceLang);
            String bodyText = buildRequest(sentence, sourceLang);

            HashMap<String, String> headers = new HashMap<>();
            headers.put(keyField, bodyText);
            String response = HttpClient.post(url, headers);

            // Takes the text between `"[\"` and `\"]"`, an escaped string inside a string array;
            // pieces that fail are skipped, so the audio can miss sentences.
            String segment = StringUtil.substringBetween(response, "\"[\\\"", "\"]\"");

            if (!segment.equals("<fail>")) {
                audioData.append(segment);
                // A 100 pause follows only successful pieces.
                Throttle.sleep(100);
            }
        }

        String audioBase64 = audioData.toString();

        // An empty File path tells the caller that no audio came back.
        if (audioBase64.isEmpty()) return new File("");
        // The cache key uses the full untrimmed text; deleting first ensures no bytes from an
        // older file remain.
        File audioFile = FileUtils.getCacheFile(AudioActions.buildCacheKey(text, sourceLang));
        audioFile.delete();
        FileUtils.writeBase64ToFile(audioFile, audioBase64);
        return audioFile;
    }

    public static JsonObject parseTranslation(String sourceText, String sourceLang, String targetLang, String response, boolean getExamples) {

        // Callers always get an object; on any failure it is the empty result from
        // createEmptyResult, without the success key.
        JsonObject ret = TranslationCache.createEmptyResult(sourceText, sourceLang, targetLang);

        if (sourceText.isEmpty()) return ret;
        if (response.length() == 0) {
            AppState.TranslatorFlags.bmanAvailable = false;
            return ret;
        }

        // Rebuilds a JSON array whose first element is a string: the text between the second "[["
        // and the configured end marker is put back behind the "[[" the cut removed, and that
        // string is then parsed again as JSON.
        String body = "[ \"[[" + StringUtil.substringBetweenNth(response, "[[", LocalizedStrings.lookupString(ApiConstants.ConfigKeys.responseEndMarker), 2) + "]";

        String transl = "";
        String translFemme = "";
        String phonet = "";
        String sugg = "";

        JsonArray responseJson = new JsonArray();

        try {
            JSONArray outerArray = new JSONArray(body);

            JSONArray innerArray = new JSONArray(outerArray.getString(0));

            responseJson = JsonConverter.toJsonList(innerArray);

            // The entry count at [1][0] picks the shape. With one entry, the translation is joined
            // from parts at [1][0][0][5][i][0]. With two or more, the first is the feminine form
            // and the second the masculine, and the masculine also becomes the main translation.
            int resp_list = responseJson.navigate(1, 0).getList().size();

            if (resp_list == 1) {
                int part_count = responseJson.navigate(1, 0, 0, 5).getList().size();
                for (int i = 0; i < part_count; i++) {
                    // Each part gets a leading space and ". " becomes a newline; parts "Hello", ".
                    // ", "world" give " Hello \n world".
                    String part = responseJson.navigate(1, 0, 0, 5, i, 0).getString();
                    if (part.equals(". ")) part = "\n";
                    if (!part.isEmpty()) transl = transl + " " + part;
                }
            }

            if (resp_list >= 2) {
                translFemme = responseJson.navigate(1, 0, 0, 0).getString();
                transl = responseJson.navigate(1, 0, 1, 0).getString();
                ret.putSafe(ResultKeys.transl_femme, translFemme);
                ret.putSafe(ResultKeys.transl_mascu, transl);
            }

            // --transl--------------------------------------
            if (transl.isEmpty()) {
                // An empty translation stops here, so phonetics and suggestions are not read.
                AppState.TranslatorFlags.bmanAvailable = false;
                return ret;
            }
            // --phonet--------------------------------------
            phonet = responseJson.navigate(1, 0, 0, 1).getString();
            // --suggest--------------------------------------
            sugg = responseJson.navigate(0, 1, 0, 0, 1).getString();

            ret.putSafe(ResultKeys.transl, transl);
            ret.putSafe(ResultKeys.phonet, phonet);
            ret.putSafe(ResultKeys.sugg, sugg);
        } catch (Exception ignored) {
        }

        // This also covers the exception path: a bad payload or a missing path leaves the
        // translation key empty and clears the flag.
        if (ret.getStringValue(ResultKeys.transl).isEmpty()) {
            AppState.TranslatorFlags.bmanAvailable = false;
            return ret;
        }

        ret.put(ResultKeys.success, true);
        // Both callers here pass true, so the optional sections below are normally filled.
        if (!getExamples) return ret;

        // --tran example--------------------------------------
        try {
            // Translation examples sit at [3][5][0]; each category has its name at [i][0] and its
            // words at [i][1]. Each sub-section has its own try, so one failing drops only that
            // section.
            int resp_list = responseJson.navigate(3, 5, 0).getList().size();
            JsonArray key_list = new JsonArray();
            for (int i = 0; i < resp_list; i++) {
                JsonObject key_item = new JsonObject();
                String categ_type = responseJson.navigate(3, 5, 0, i, 0).getString();
                int word_list_size = responseJson.navigate(3, 5, 0, i, 1).getList().size();
                key_item.put(ResultKeys.categ_typ, categ_type);
                key_item.put(ResultKeys.word_src, "");

                JsonArray word_list = new JsonArray();
                for (int j = 0; j < word_list_size; j++) {
                    JsonObject item = new JsonObject();
                    // Per word: [j][0] is the word, [j][1] is put in front of it with a space, and
                    // [j][2] is the list of translations.
                    String word_from = responseJson.navigate(3, 5, 0, i, 1, j, 0).getString();
                    String word_curs = responseJson.navigate(3, 5, 0, i, 1, j, 1).getString();
                    List<String> word_setx = responseJson.navigate(3, 5, 0, i, 1, j, 2).getList();

                    item.put(ResultKeys.word_from, word_curs + " " + word_from);
                    item.put(ResultKeys.word_to_li, word_setx);
                    word_list.add(item);
                }
                key_item.put(ResultKeys.word_li, word_list);
                key_list.add(key_item);
            }
            ret.put(ResultKeys.tran_ex, key_list);
        } catch (Exception ignored) {
        }

        // --defini--------------------------------------
        try {
            // Definitions sit at [3][1][0]; each entry has the definition at [j][0] and an example
            // at [j][1].
            int resp_list = responseJson.navigate(3, 1, 0).getList().size();
            JsonArray key_list = new JsonArray();
            for (int i = 0; i < resp_list; i++) {
                JsonObject key_item = new JsonObject();
                String categ = responseJson.navigate(3, 1, 0, i, 0).getString();
                int word_list_size = responseJson.navigate(3, 1, 0, i, 1).getList().size();
                key_item.put(ResultKeys.categ_typ, categ);
                key_item.put(ResultKeys.word_src, "");

                JsonArray word_list = new JsonArray();
                for (int j = 0; j < word_list_size; j++) {
                    JsonObject obj = new JsonObject();
                    String defin_str = responseJson.navigate(3, 1, 0, i, 1, j, 0).getString();
                    String examp_str = responseJson.navigate(3, 1, 0, i, 1, j, 1).getString();
                    obj.put(ResultKeys.defin_str, defin_str);
                    obj.put(ResultKeys.examp_str, examp_str);
                    JsonArray strList = new JsonArray();

                    // Synonyms come from three groups at [5][0][0], [5][1][0] and [5][2][0],
                    // taking the first element of each item, all merged into one list in that
                    // order.
                    int obj_list_size = responseJson.navigate(3, 1, 0, i, 1, j, 5, 0, 0).getListSize();
                    for (int k = 0; k < obj_list_size; k++) {
                        String temp3 = responseJson.navigate(3, 1, 0, i, 1, j, 5, 0, 0, k, 0).getString();
                        strList.add(temp3);
                    }
                    obj_list_size = responseJson.navigate(3, 1, 0, i, 1, j, 5, 1, 0).getListSize();
                    for (int k = 0; k < obj_list_size; k++) {
                        String temp3 = responseJson.navigate(3, 1, 0, i, 1, j, 5, 1, 0, k, 0).getString();
                        strList.add(temp3);
                    }
                    obj_list_size = responseJson.navigate(3, 1, 0, i, 1, j, 5, 2, 0).getListSize();
                    for (int k = 0; k < obj_list_size; k++) {
                        String temp3 = responseJson.navigate(3, 1, 0, i, 1, j, 5, 2, 0, k, 0).getString();
                        strList.add(temp3);
                    }
                    obj.put(ResultKeys.synon_li, strList);
                    word_list.add(obj);
                }
                key_item.put(ResultKeys.defin_li, word_list);
                key_list.add(key_item);
            }
            ret.put(ResultKeys.defini, key_list);
        } catch (Exception ignored) {
        }

        // --exampl--------------------------------------
        try {
            // Usage examples: the second element of each entry at [3][2][0].
            int resp_list = responseJson.navigate(3, 2, 0).getList().size();

            JsonArray key_list = new JsonArray();
            for (int i = 0; i < resp_list; i++) {
                String key_item = responseJson.navigate(3, 2, 0, i, 1).getString();
                key_list.add(key_item);
            }
            ret.put(ResultKeys.exampl, key_list);
        } catch (Exception ignored) {
        }

        return ret;
    }
}
