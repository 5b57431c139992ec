package app.core;

/**
 * Keys of the event that SpeechLanguage sends when the recognizer's language list has arrived.
 */
public abstract class AppStrings {
    /** Marks the event as the answer to a speech-language lookup. */
    public static final String tag = "stt lang_supported";
    /** Whether the looked-up language can be spoken (Boolean). */
    public static final String res__lang_supported = "res__lang_supported";
}
