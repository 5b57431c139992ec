/*
 * View ids found by the language list, the big text menu, the voice picker, the promo screen, the
 * font size preference and the rate dialog, under the names those screens use.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class ViewIds {
    public static final int searchItemId = R.id.menu_search;
    public static final int listViewId = R.id.lang_list;
    public static final int langFlag = R.id.lang_flag;
    public static final int langName = R.id.lang_name;
    /**
     * The big text menu items. Bigger and smaller change fontSize by fontStep within the limits 8
     * and 800, and anim moves to the next animation.
     */
    public static final int increaseSizeId = R.id.menu_text_bigger;
    public static final int decreaseSizeId = R.id.menu_text_smaller;
    public static final int cycleAnimationId = R.id.menu_text_anim;
    public static final int toggleEditModeId = R.id.menu_text_edit;
    /**
     * Big text's editor. It takes keys only while edit mode is on; at other times its key listener
     * is null.
     */
    public static final int textEditorId = R.id.big_text_edit;
    public static final int backButton = R.id.voice_back;
    public static final int panelLayout = R.id.voice_panel;
    public static final int controlsLayout = R.id.voice_controls;
    public static final int statusText = R.id.voice_status;
    public static final int rateBar = R.id.voice_rate_bar;
    public static final int pitchBar = R.id.voice_pitch_bar;
    public static final int saveButton = R.id.voice_save;
    public static final int resetButton = R.id.voice_reset;
    public static final int voiceLabel = R.id.voice_label;
    public static final int voiceList = R.id.voice_list;
    public static final int voiceFlag = R.id.voice_flag;
    public static final int voiceName = R.id.voice_name;
    public static final int voiceLand = R.id.voice_land;
    public static final int voiceEngine = R.id.voice_engine;
    /**
     * container and contentContainerId both name R.id.main, the host of the screens that
     * onBackPressed reads, so either name reaches the same view.
     */
    public static final int container = R.id.main;
    public static final int contentContainerId = R.id.main;
    public static final int settingsContainer = R.id.settings_container;
    /**
     * Promo list. Clicking a row starts a VIEW intent whose data ends with that row's package.
     */
    public static final int promoList = R.id.promo_list;
    public static final int promoTitle = R.id.promo_title;
    public static final int promoButton = R.id.promo_button;
    public static final int icon = R.id.promo_icon;
    public static final int store = R.id.promo_store;
    public static final int title = R.id.promo_item_title;
    public static final int details = R.id.promo_details;
    public static final int seekbar = R.id.fontsize_seekbar;
    public static final int seekbarValue = R.id.fontsize_value;
    /**
     * Rate dialog buttons: rate opens the store and stops the prompt, later postpones it by at
     * least 7 days, and never stops it for good.
     */
    public static final int rateButton = R.id.rate_button;
    public static final int laterButton = R.id.rate_later;
    public static final int neverButton = R.id.rate_never;
}
