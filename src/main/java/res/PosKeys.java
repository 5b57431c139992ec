/*
 * String resource ids for the voice labels, the save results, an info dialog button, the ringtone
 * and share captions, the shortcut name and the rate prompt.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class PosKeys {
    public static final int femaleLabel = R.string.voice_female;
    public static final int maleLabel = R.string.voice_male;
    public static final int voiceLabel = R.string.voice_label;
    public static final int infoDialogButton = R.string.info_dialog_button;
    public static final int saveSuccess = R.string.save_success;
    public static final int saveFailed = R.string.save_failed;
    public static final int unavailableMessage = R.string.unavailable_message;
    public static final int ringtoneLabel = R.string.ringtone_label;
    public static final int shareChooserTitle = R.string.share_audio_title;
    /**
     * The shortcut is labelled with the app's own name.
     */
    public static final int shortcutName = R.string.app_name;
    /**
     * Title, message and button text of the rate dialog whose layout is Layouts.rateDialog.
     */
    public static final int rateTitle = R.string.rate_title;
    public static final int rateMessage = R.string.rate_message;
    public static final int rateButtonLabel = R.string.rate_button;
}
