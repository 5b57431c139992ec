/*
 * Each value equals its field name, so a key can be matched to its constant as it stands.
 */
package app.common;

/**
 * Keys of the activity-result event that the main activity passes on to the screens.
 */
public abstract class DataKeys {
    public static final String new_data_tag = "new_data_tag";
    public static final String request_code = "request_code";
    public static final String result_code = "result_code";
    public static final String intent = "intent";
}
