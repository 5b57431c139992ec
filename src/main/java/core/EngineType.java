package core;

/**
 * Where a voice comes from.
 */
public enum EngineType {
    /** Online audio from the speech endpoint. */
    src_net,
    /** A TTS voice chosen by language. */
    src_lang,
    /** A TTS voice chosen by locale. */
    src_loc
}
