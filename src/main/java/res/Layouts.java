/*
 * Layout ids for the voice picker and its rows, the language list rows and separators, the theme
 * editor, the promo screen and its rows, and the rate dialog, each under the name its screen uses.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class Layouts {
    public static final int fg_tts_voice_xsel = R.layout.fg_tts_voice_xsel;
    public static final int voiceItem = R.layout.fg_tts_voice_xsel_item;
    public static final int langItem = R.layout.fg_lang_sel_item;
    public static final int langSeparator = R.layout.fg_lang_sel_sep;
    public static final int activityThemeEdit = R.layout.acti_thimi_edi;
    public static final int fragmentPromo = R.layout.fg_promo;
    public static final int promoItem = R.layout.promo_item;
    public static final int rateDialog = R.layout.rate_dialog;
}
