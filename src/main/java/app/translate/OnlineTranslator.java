/*
 * Turns text into translations and speech audio through a remote service whose URL templates come
 * from LocalizedStrings.lookupString. translateText trims and caps the input, reuses a raw
 * response from TranslationCache when one exists, and otherwise requests one through HttpClient
 * unless the network is disabled; parseTranslation then turns the response JSON into a result map.
 * fetchSpeechFile splits long text into sentence chunks, downloads each chunk through
 * FileUtils.load, and joins the chunk files into one cached file.
 * AppState.TranslatorFlags.available is shared state: failed parses clear it, and
 * updateRetryBackoff reads it together with retryIndex, retryAt and cooldownUntil to space out
 * retries.
 */
package app.translate;

import app.core.ApiConstants;
import app.core.AppState;
import app.core.ResultKeys;

import app.speech.JsonArray;
import app.speech.JsonObject;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Online translation engine.
 *
 * <p>This class translates text using a remote API.
 * It supports extended translation data (definitions, examples, word categories) and segments
 * long inputs into chunks suitable for TTS audio requests.
 */
public abstract class OnlineTranslator {

    /**
     * Default retry delays in seconds.
     */
    public static final int[] retryDelays = {8, 10, 15, 20, 30};

    /**
     * Current index in the default retry delays array.
     */
    public static int retryIndex = 0;

    /**
     * Timestamp when the next retry should be performed.
     */
    public static long retryAt = 0L;

    /**
     * Cooldown timestamp after a successful web api access cycle.
     */
    public static long cooldownUntil = 0L;

    public static String pendingText = "";

    /**
     * Downloads the speech audio for a text, splitting it into sentence chunks when needed.
     *
     * @param text text to convert
     * @param lang language code
     * @return the audio file
     */
    public static File fetchSpeechFile(String text, String lang) {
        // Adds the CJK full stop and the fullwidth question and exclamation marks to the ASCII
        // delimiters, so Chinese or Japanese text also splits into sentences.
        String ideographicFullStop = StringUtil.charToString(0x3002);
        String fullwidthQuestionMark = StringUtil.charToString(0xFF1F);
        String fullwidthExclamationMark = StringUtil.charToString(0xFF01);
        String sentenceDelimiters = ideographicFullStop + fullwidthQuestionMark + fullwidthExclamationMark;
        // Caps the input at 1000 characters and drops newlines before splitting, so one long
        // request becomes several chunks of at most 199 characters each, the same cap
        // fetchSingleSpeechFile applies.
        String processed = StringUtil.truncate(text, 1000).replace("\n", "");
        List<String> sentences = StringUtil.splitByDelimiter(processed, ".!;" + sentenceDelimiters, 199);
        int chunkCount = sentences.size();
        // With a single chunk the original text is passed on, and fetchSingleSpeechFile applies
        // its own truncation and newline removal.
        if (chunkCount == 1) {
            return fetchSingleSpeechFile(text, lang);
        }
        File[] chunkFiles = new File[chunkCount];
        // Each chunk is cached under a key built from its own text and language. The file handle
        // is taken from the cache key, not from load's result, so chunkFiles keeps the chunks in
        // sentence order.
        for (int idx = 0; idx <= chunkCount - 1; idx++) {
            String chunkText = sentences.get(idx);
            String chunkTag = AudioActions.buildCacheKey(chunkText, lang);
            File targetFile = FileUtils.getCacheFile(chunkTag);
            String deviceInfo = LocalizedStrings.getDeviceInfo();
            FileUtils.load(buildAudioUrl(chunkText, lang), chunkTag, "load|else|net", "media", deviceInfo);
            chunkFiles[idx] = targetFile;
            // Pauses 300 ms between chunk requests so they are not sent back to back.
            Throttle.sleep(300);
        }
        // The combined audio is keyed by the full original text, not the truncated one, so a later
        // call with the same text and language maps to the same cache file.
        String fullTag = AudioActions.buildCacheKey(text, lang);
        File fullFile = FileUtils.getCacheFile(fullTag);
        // Removes any previous file under the combined key before the chunk files are concatenated
        // into it.
        fullFile.delete();
        FileUtils.concatenateFiles(chunkFiles, fullFile);
        Throttle.sleep(200);
        return fullFile;
    }

    /**
     * Downloads audio for a single text chunk.
     *
     * @param text raw input text
     * @param lang language code
     * @return local file handle
     */
    public static File fetchSingleSpeechFile(String text, String lang) {
        // The cache key is built from the cleaned text, so a single-chunk request keyed here
        // differs from the combined key in fetchSpeechFile whenever truncation or newline removal
        // changed the text.
        String cleaned = StringUtil.truncate(text, 199).replace("\n", "");
        String langTag = AudioActions.buildCacheKey(cleaned, lang);
        File targetFile = FileUtils.getCacheFile(langTag);
        String deviceInfo = LocalizedStrings.getDeviceInfo();
        FileUtils.load(buildAudioUrl(cleaned, lang), langTag, "net", "media", deviceInfo);
        return targetFile;
    }

    /**
     * Parses the raw response from the translation API and builds a structured result map.
     *
     * @param text request text
     * @param sourceLang i.e: "en" or "en-GB"
     * @param destLang i.e: "en" or "en-GB"
     * @param rawResponse network response string
     * @param isTextApp whether dictionary, definitions and examples are parsed as well
     * @return mapped result containing translations and metadata
     */
    public static JsonObject parseTranslation(String text, String sourceLang, String destLang,
                                       String rawResponse, boolean isTextApp) {
        // Every early return hands back this empty result. The success flag is set only once a
        // non-empty translation has been assembled.
        JsonObject translateResult = TranslationCache.createEmptyResult(text, sourceLang, destLang);
        if (text.isEmpty()) {
            return translateResult;
        }
        // An empty response, as when the network is disabled or the request fails, marks the
        // translator unavailable so updateRetryBackoff schedules a delayed retry.
        if (rawResponse.length() == 0) {
            AppState.TranslatorFlags.available = false;
            return translateResult;
        }
        JsonObject parsedJson = new JsonObject();
        try {
            parsedJson = JsonConverter.toJsonMap(new JSONObject(rawResponse));
            // Joins the per-sentence translations. A piece equal to ". " becomes a line break and
            // empty pieces are skipped, so ["Hello", ". ", "World"] gives "Hello\nWorld".
            int sentenceCount = parsedJson.navigate("sentences").valueAsList().size();
            StringBuilder translatedBuilder = new StringBuilder();
            for (int i = 0; i < sentenceCount; i++) {
                String sentenceTrans = parsedJson.navigate("sentences", i, "trans").asString();
                if (sentenceTrans.equals(". ")) {
                    sentenceTrans = "\n";
                }
                if (!sentenceTrans.isEmpty()) {
                    translatedBuilder.append(sentenceTrans);
                }
            }
            String fullTranslation = translatedBuilder.toString();
            if (fullTranslation.isEmpty()) {
                AppState.TranslatorFlags.available = false;
                return translateResult;
            }
            translateResult.put(ResultKeys.success, true);
            // The transliteration is read only from the last sentence entry, the index
            // sentenceCount - 1.
            String transliteration = parsedJson.navigate("sentences", sentenceCount - 1, "translit").asString();
            String spellHtml = parsedJson.navigate("spell", "spell_html_res").asString();
            String sourceLanguage = parsedJson.navigate("src").asString();
            translateResult.putSafe(ResultKeys.transl, fullTranslation);
            translateResult.putSafe(ResultKeys.phonet, transliteration);
            translateResult.putSafe(ResultKeys.sugg, spellHtml);
            translateResult.putSafe(ResultKeys.req_lang_detect, sourceLanguage);
        } catch (Exception ignored) {
        }
        // Checks the stored translation after the try, so an exception thrown partway through
        // parsing is judged by whatever translation, if any, was already stored.
        String finalTranslation = translateResult.getStringValue(ResultKeys.transl);
        if (finalTranslation.isEmpty()) {
            AppState.TranslatorFlags.available = false;
            return translateResult;
        }
        // The dictionary, definitions and examples are parsed only for the text app. translateText
        // always passes true.
        if (!isTextApp) {
            return translateResult;
        }
        // Each extended section sits in its own try, so a malformed dictionary block leaves the
        // synonyms, definitions and examples still parsed.
        try {
            int dictEntryCount = parsedJson.navigate("dict").valueAsList().size();
            JsonArray dictArray = new JsonArray();
            for (int i = 0; i < dictEntryCount; i++) {
                JsonObject dictSection = new JsonObject();
                String posType = parsedJson.navigate("dict", i, "pos").asString();
                int termCount = parsedJson.navigate("dict", i, "terms").valueAsList().size();
                dictSection.put(ResultKeys.categ_typ, posType);
                dictSection.put(ResultKeys.word_src, "");
                JsonArray wordSubArray = new JsonArray();
                for (int j = 0; j < termCount; j++) {
                    JsonObject wordTransMap = new JsonObject();
                    String word = parsedJson.navigate("dict", i, "entry", j, "word").asString();
                    String wordFrom = parsedJson.navigate("dict", i, "entry", j, "previous_word").asString();
                    List<String> reverseList = parsedJson.navigate("dict", i, "entry", j, "reverse_translation").valueAsList();
                    // Joins the previous word and the word with a space, for example "the" and
                    // "house" give "the house"; without a previous word it is the word alone.
                    wordTransMap.put(ResultKeys.word_from, (wordFrom + " " + word).trim());
                    wordTransMap.put(ResultKeys.word_to_li, reverseList);
                    wordSubArray.add(wordTransMap);
                }
                dictSection.put(ResultKeys.word_li, wordSubArray);
                dictArray.add(dictSection);
            }
            translateResult.put(ResultKeys.tran_ex, dictArray);
        } catch (Exception ignored) {
        }
        // Synonyms are gathered first, keyed by definition_id, so the definitions loop below can
        // attach them to the matching gloss.
        JsonObject synonymMap = new JsonObject();
        try {
            int synsetCount = parsedJson.navigate("synsets").valueAsList().size();
            for (int i = 0; i < synsetCount; i++) {
                int entryCount = parsedJson.navigate("synsets", i, "entry").valueAsList().size();
                for (int j = 0; j < entryCount; j++) {
                    String defId = parsedJson.navigate("synsets", i, "entry", j, "definition_id").asString();
                    // Fetches the existing list for this definition id or a new one, and stores it
                    // back, so synonyms from several synset entries sharing an id collect in one
                    // list. For example, id "d1" with [a] and then [b] ends as [a, b].
                    JsonArray synList = synonymMap.getArrayOrDefault(defId, new JsonArray());
                    synonymMap.put(defId, synList);
                    JsonArray directSyn = parsedJson.navigate("synsets", i, "entry", j, "synonym").valueAsArray();
                    int synCount = directSyn.size();
                    for (int k = 0; k < synCount; k++) {
                        synList.add(directSyn.get(k));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        try {
            int definitionCount = parsedJson.navigate("definitions").valueAsList().size();
            JsonArray definArray = new JsonArray();
            for (int i = 0; i < definitionCount; i++) {
                JsonObject definBlock = new JsonObject();
                String posType = parsedJson.navigate("definitions", i, "pos").asString();
                int entryCount = parsedJson.navigate("definitions", i, "entry").valueAsList().size();
                definBlock.put(ResultKeys.categ_typ, posType);
                definBlock.put(ResultKeys.word_src, "");
                JsonArray glossList = new JsonArray();
                for (int j = 0; j < entryCount; j++) {
                    JsonObject glossMap = new JsonObject();
                    String gloss = parsedJson.navigate("definitions", i, "entry", j, "gloss").asString();
                    String example = parsedJson.navigate("definitions", i, "entry", j, "example").asString();
                    String defId = parsedJson.navigate("definitions", i, "entry", j, "definition_id").asString();
                    glossMap.put(ResultKeys.defin_str, gloss);
                    glossMap.put(ResultKeys.examp_str, example);
                    // A gloss with no matching synset entry gets an empty list, so every gloss map
                    // carries a synonym list.
                    JsonArray directSyn = synonymMap.getJsonArray(defId);
                    if (directSyn == null) {
                        directSyn = new JsonArray();
                    }
                    glossMap.put(ResultKeys.synon_li, directSyn);
                    glossList.add(glossMap);
                }
                definBlock.put(ResultKeys.defin_li, glossList);
                definArray.add(definBlock);
            }
            translateResult.put(ResultKeys.defini, definArray);
        } catch (Exception ignored) {
        }
        try {
            // Examples sit one level deeper, under "examples" and then "example". Each result item
            // keeps only its text.
            int exampleCount = parsedJson.navigate("examples", "example").valueAsList().size();
            JsonArray examplesArray = new JsonArray();
            for (int i = 0; i < exampleCount; i++) {
                String exampleText = parsedJson.navigate("examples", "example", i, "text").asString();
                examplesArray.add(exampleText);
            }
            translateResult.put(ResultKeys.exampl, examplesArray);
        } catch (Exception ignored) {
        }
        return translateResult;
    }

    /**
     * Translates a text, using the cached response when one exists.
     *
     * @param text text to translate
     * @param sourceLang i.e: "en" or "en-GB"
     * @param destLang i.e: "en" or "en-GB"
     * @return final translation result or empty map
     */
    public static JsonObject translateText(String text, String sourceLang, String destLang) {
        // The trimmed text, capped at 3950 characters with no suffix, serves both as the cache key
        // and as the text sent, so cached and fresh lookups agree.
        String inputText = text.trim();
        inputText = StringUtil.truncateWithSuffix(inputText, 3950, "");
        // The "tapp" prefix namespaces these cache entries.
        String txtAppPrefix = "tapp";
        String cachedResponse = TranslationCache.getCachedTranslation(
                txtAppPrefix, sourceLang, destLang, inputText);
        JsonObject parsedResult;
        if (cachedResponse.isEmpty()) {
            String apiUrl = buildTranslateUrl(inputText, sourceLang, destLang);
            // Turns every "+" in the finished URL into "%20", so spaces that URL encoding wrote as
            // "+" reach the server as "%20".
            apiUrl = apiUrl.replaceAll("\\+", "%20");
            String responseText = "";
            // While networking is disabled the response stays empty. parseTranslation then marks
            // the translator unavailable and nothing is cached.
            if (!AppState.AdFlags.networkDisabled) {
                HttpClient.prepare();
                responseText = HttpClient.request(apiUrl, "", LocalizedStrings.getDeviceInfo(), 10000, 10000);
            }
            parsedResult = parseTranslation(inputText, sourceLang, destLang, responseText, true);
            String translatedText = parsedResult.getStringValue(ResultKeys.transl);
            if (!translatedText.isEmpty()) {
                AppState.TranslatorFlags.available = true;
                // Only responses that yield a translation are cached. The raw response is stored,
                // so the cached branch parses it again in full.
                TranslationCache.cacheTranslation(txtAppPrefix, sourceLang, destLang, inputText, responseText);
                AppMessages.appendLog("tapp-tra-ok");
            } else {
                AppState.TranslatorFlags.available = false;
                AppMessages.appendLog("tapp-tra-no");
            }
        } else {
            // A cached hit leaves the availability flag unchanged.
            parsedResult = parseTranslation(inputText, sourceLang, destLang, cachedResponse, true);
            AppMessages.appendLog("tapp-tra-ok (cached)");
        }
        if (!AppState.AdFlags.active) {
        }
        return parsedResult;
    }

    /**
     * Updates retry backoff.
     */
    public static void updateRetryBackoff() {
        // Returns until retryAt has passed, and during the 15-minute cooldown while the translator
        // is available. Otherwise, success resets the delay index and starts a cooldown of 15 * 60
        // * 1000 = 900000 ms. Failure schedules a retry after the current delay and advances the
        // index, stopping at the last slot, so repeated failures wait 8, 10, 15, 20, then 30
        // seconds, and 30 from then on.
        long now = DateUtils.getCurrentTimeMillis();
        if (now < retryAt) {
            return;
        }
        if (now < cooldownUntil && AppState.TranslatorFlags.available) {
            return;
        }
        if (AppState.TranslatorFlags.available) {
            retryIndex = 0;
            cooldownUntil = now + 15 * 60 * 1000L;
        } else {
            retryAt = now + retryDelays[retryIndex] * 1000L;
            if (retryIndex + 1 < retryDelays.length) {
                retryIndex++;
            }
        }
        AppMessages.appendLog("tapp-ini");
        // The flag is set back to true so the next request is attempted. A failed parse clears it
        // again.
        AppState.TranslatorFlags.available = true;
    }

    /**
     * Builds the TTS (Text-to-Speech) request URL.
     *
     * @param text text to speak
     * @param sourceLang i.e: "en" or "en-GB"
     * @return request URL
     */
    public static String buildAudioUrl(String text, String sourceLang) {
        // The text is URL-encoded and its "+" signs become "%20" before its length is measured, so
        // "hi you" becomes "hi%20you" and x3x is filled with 8.
        String ttsTemplate = LocalizedStrings.lookupString(ApiConstants.EndpointUrls.AUDIO_URL);
        String encodedText = StringUtil.urlEncode(text);
        encodedText = encodedText.replaceAll("\\+", "%20");
        String textLength = Integer.toString(encodedText.length());
        ttsTemplate = ttsTemplate.replace("x1x", encodedText);
        ttsTemplate = ttsTemplate.replace("x2x", sourceLang);
        ttsTemplate = ttsTemplate.replace("x3x", textLength);
        return ttsTemplate;
    }

    /**
     * Builds the translation request URL.
     *
     * @param text text to translate
     * @param sourceLang i.e: "en" or "en-GB"
     * @param destLang i.e: "en" or "en-GB"
     * @return request URL
     */
    public static String buildTranslateUrl(String text, String sourceLang, String destLang) {
        String translateTemplate = LocalizedStrings.lookupString(ApiConstants.EndpointUrls.TRANSLATE_URL);
        // The encoded text is then JSON-escaped. Its "+" signs stay until translateText rewrites
        // the whole URL.
        String encodedText = StringUtil.escapeJson(StringUtil.urlEncode(text));
        translateTemplate = translateTemplate.replace("x1x", sourceLang);
        translateTemplate = translateTemplate.replace("x2x", destLang);
        // The text is substituted last, so a literal "x1x" or "x2x" in the user's text is not
        // replaced by a language code.
        translateTemplate = translateTemplate.replace("x3x", encodedText);
        return translateTemplate;
    }
}
