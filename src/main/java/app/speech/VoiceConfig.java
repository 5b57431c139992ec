/*
 * Each speechRate and pitch stays paired with a slider progress value through TtsManager
 * conversions, so setting one side also updates the other. The three locale setters derive
 * language, country, locale and languageTag from one input. They also reset voiceId, set engine to
 * "inet_engine" and return rate and pitch to 1.0. serialize writes the fields in a pipe-separated
 * "v1" form that parse reads back by position. restoreOrDefault uses a language tag and fallback
 * engine when parsing fails. The two-argument constructor picks a locale setter by EngineType.
 */
package app.speech;

import core.EngineType;
import app.translate.LocaleUtil;
import app.translate.TtsManager;
import app.translate.ValueUtil;

import java.util.Locale;

/** 语音配置：语言、国家、引擎、语速和音调
 */
public class VoiceConfig {

    public String name = "";
    public boolean enabled = true;

    public String language = "en";
    public String country = "us";         //国家
    public String languageTag = "en";      //语言
    public String locale = "en_us";        //区格式

    /** 语音和引擎
     */
    public String voiceId = "";
    public String engine = "com.google.android.tts";

    public Float speechRate = 1.0F;        //变速起始:1.0
    public Float pitch = 1.0F;
    /**
     * Each initializer calls a setter that writes both the float and its progress. The returned
     * progress is then assigned again, so both fields end up in step.
     */
    public int rateProgress    = setSpeechRate(1.0F);;
    public int pitchProgress = setPitch(1.0F);

    public VoiceConfig() {}

    /**
     * Copies every one of the twelve public fields, including the progress values, so no
     * conversion is rerun.
     */
    public VoiceConfig copy() {
        VoiceConfig config = new VoiceConfig();
        config.name = this.name;
        config.enabled = this.enabled;
        config.language = this.language;
        config.country = this.country;
        config.languageTag = this.languageTag;
        config.locale = this.locale;
        config.voiceId = this.voiceId;
        config.engine = this.engine;
        config.speechRate = this.speechRate;
        config.pitch = this.pitch;
        config.rateProgress = this.rateProgress;
        config.pitchProgress = this.pitchProgress;

        return config;
    }


    /**
     * source is compared by identity to three EngineType constants. Any other value leaves the
     * field defaults.
     */
    public VoiceConfig(Enum source, String value) {
        if (source == EngineType.src_net) {
            setLocaleFromTag(value);
        }

        if (source == EngineType.src_lang) {
            setLocaleFromLanguage(value);
        }

        if (source == EngineType.src_loc) {
            setLocale(value);
        }
    }


    public int setSpeechRate(float rate) {
        speechRate = rate;
        // Keeps rateProgress derived from the rate so a slider shows the new value.
        rateProgress = TtsManager.rateToSlider(rate);
        return rateProgress;
    }


    public Float setRateProgress(int progress) {
        speechRate = TtsManager.sliderToRate(progress);
        rateProgress = progress;
        return speechRate;
    }


    /**
     * 序列化为 "v1|..." 格式的字符串，可由 parse 还原
     */
    public String serialize() {
        // name, enabled and both progress values are not written; parse rebuilds the progress
        // values from the rate and pitch. Defaults give
        // "v1|en|us|en|en_us|com.google.android.tts||1.0|1.0|". An empty voiceId keeps its slot
        // between two pipes.
        return "v1"
                + "|" + language
                + "|" + country
                + "|" + languageTag
                + "|" + locale
                + "|" + engine
                + "|" + voiceId
                + "|" + speechRate
                + "|" + pitch
                + "|";
    }


    public void setLocaleFromLanguage(String lang) {
        // The Locale constructor lower-cases the language, e.g. "EN" gives "en".
        locale = new Locale(lang).toString();
        language = LocaleUtil.languageOf(locale);
        country = LocaleUtil.countryOf(locale);

        this.languageTag = LocaleUtil.nameToCode(lang);

        this.voiceId = "";
        this.engine = "inet_engine";

        setSpeechRate(1.0F);
        setPitch(1.0F);
    }


    public void setLocale(String locale) {
        // The given locale string is stored as is, and the other fields are derived from it.
        this.locale = locale;
        this.language = LocaleUtil.languageOf(locale);
        this.country = LocaleUtil.countryOf(locale);
        this.languageTag = LocaleUtil.nameToCode(locale);

        this.voiceId = "";
        this.engine = "inet_engine";

        setSpeechRate(1.0F);
        setPitch(1.0F);
    }


    public void setLocaleFromTag(String languageTag) {
        this.locale = LocaleUtil.codeToName(languageTag);
        this.language = LocaleUtil.languageOf(locale);
        this.country = LocaleUtil.countryOf(locale);
        this.languageTag = languageTag;

        this.voiceId = "";
        this.engine = "inet_engine";

        setSpeechRate(1.0F);
        setPitch(1.0F);
    }


    public int setPitch(float value) {
        pitch = value;
        pitchProgress = TtsManager.pitchToSlider(value);
        return pitchProgress;
    }


    public Float setPitchProgress(int progress) {
        pitch = TtsManager.sliderToPitch(progress);
        pitchProgress = progress;
        return pitch;
    }


    /**
     * The tag and fallbackEngine are used only when parse fails. A failed parse may already have
     * overwritten some fields before setLocaleFromTag runs.
     */
    public void restoreOrDefault(String serialized, String tag, String fallbackEngine) {
        boolean parsed = this.parse(serialized);
        if (!parsed) {
            setLocaleFromTag(tag);
            // This must follow setLocaleFromTag, because that setter sets engine to "inet_engine"
            // and would overwrite the fallback.
            engine = fallbackEngine;
        }
    }


    public boolean parse(String param) {
        try {
            // The pipe is escaped because split takes a regex. Trailing empty strings are dropped,
            // but the empty voiceId between pipes keeps its index.
            String[] items = param.split("\\|");
            // A first field other than "v1" returns false with no field changed. A null param or
            // too few fields throws, which is caught, after earlier fields may already be set.
            // Items beyond index 8 are ignored.
            if (items[0].equals("v1")) {
                language = items[1];
                country = items[2];
                languageTag = items[3];
                locale = items[4];
                engine = items[5];
                voiceId = items[6];
                setSpeechRate(ValueUtil.parseFloatSafe(items[7]));
                setPitch(ValueUtil.parseFloatSafe((items[8])));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
