/*
 * Runs a two-sided translation chat screen: a list of stored text pairs, two language sides that
 * each have a mic button and a tap area, and an input panel where typed text is translated by a
 * TranslateTask before it is stored. History is read from the chat table on a background thread
 * into `history`, a list of HashMap rows that ChatListAdapter shares. addItem, deleteItem and the
 * clear dialog change both that list and the database through ChatDbWriter. Per-side language
 * choices live in static arrays indexed by side 1 or 2 and are saved to preferences, while the
 * static `side` and `mode` record which side is typing and whether the panel is open. Picker,
 * navigation and activity results arrive in onResult, after onCreate registers the fragment with
 * EventDispatcher, and onResume builds the translateTask that onPause, setInputs and the send
 * button rely on.
 */
package com.jaldalia.chalang.frag.fg_chat;

import app.chat.AppStartupSetup;
import app.chat.ChatDbWriter;
import app.chat.TimeDisplayUtil;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.TranslateTask;

import androidx.navigation.Navigation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import core.ActionType;
import app.core.AppState;
import app.common.DataKeys;
import core.EngineType;
import core.EventKeys;
import app.core.ResultKeys;

import com.jaldalia.chalang.R;
import com.jaldalia.chalang.acti_alpha.acti_alpha;

import app.speech.JsonArray;
import app.speech.JsonObject;
import app.speech.ResultCallback;
import app.speech.VoiceConfig;

import app.translate.AdHelper;
import app.translate.AppHelper;
import app.translate.AppMessages;
import app.translate.AudioActions;
import app.translate.ClipboardUtils;
import app.translate.DateUtils;
import app.translate.EventDispatcher;
import app.translate.FileUtils;
import app.translate.LocaleUtil;
import app.translate.PrefsHelper;
import app.translate.RateHelper;
import app.translate.ResourceHelper;
import app.translate.SpeechLanguage;
import app.translate.StringUtil;
import app.translate.ThemeManager;
import app.translate.TranslationDb;
import app.translate.TranslationCache;
import app.translate.TtsManager;
import app.translate.ViewHelper;

import app.fonts.FontUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class fg_chat extends Fragment implements ResultCallback {
    /**
     * When true, recognized speech opens the input panel for editing. When false, onResult raises
     * pendingSend instead. onCreateView reloads it from the "stt_edit_after" preference.
     */
    public static boolean sttEditAfter = true;
    /**
     * Raised when a send has to wait for a translation, or when speech arrives while sttEditAfter
     * is false. In this class only a completed send in SendClickListener clears it.
     */
    public static boolean pendingSend = false;
    public static boolean timeShow = true;
    /**
     * When false, showSuggestion hides the suggestion bar whatever text it gets. onResume reloads
     * it from "sugg_show" through loadPrefs.
     */
    public static boolean suggestionShow = true;
    public static boolean correctAuto = true;
    /**
     * Chosen language code per side. Slot 0 is a blank placeholder, and the loops and listeners
     * use only slots 1 and 2. The value "auto" means the detected code in autoLangs for that side
     * is used instead.
     */
    public static String[] langCodes = {"", "de", "en"};
    /**
     * Display names for sides 1 and 2, rebuilt by updateMenuTitles from flagTable entries.
     */
    public static String[] langNames = {"", "german", "english"};
    /**
     * 1 marks a side whose language does not report speech status 1 in updateDisabledLangs. Its
     * mic button is drawn at alpha 0.6 instead of 1.0.
     */
    public static int[] langDisabled = {0, 1, 1};
    /**
     * 0 means the input panel is hidden, 1 means it is open for the current side. setMode writes
     * it on every call, and SendClickListener changes it directly.
     */
    public static int mode = 0;
    /**
     * The side (1 or 2) whose text is being typed. otherSide(side) is the translation target.
     */
    public static int side = 1;
    public static String unusedText = "";
    public static boolean unusedFlag = false;
    /**
     * Detected language per side, used whenever the matching langCodes slot is "auto".
     * onLangDetected writes the typing side's slot.
     */
    public static String[] autoLangs = {"", "en", "en"};
    private static String argParam1Key = "param1";
    private static String argParam2Key = "param2";
    private ImageView otherFlag;
    /**
     * Rows of the chat, each a HashMap with keys side, from_xx, to_xx, flag_from, flag_to,
     * from_txt, to_txt, time, time_str, time_ll_upd, time_menu, to_listen, type and anim.
     * loadHistory replaces it on the loader thread. Each row's "time" is also its key in the
     * database when it is deleted.
     */
    public ArrayList history;
    public ListView listView;
    public ChatListAdapter adapter;
    /**
     * Text and language of the row whose speech is being saved. saveSpeechFile sets it before
     * opening the file picker, and request code 30 in onResult reads it back.
     */
    public JsonObject pendingSpeech;
    public View rootView;
    private String param1;
    private String param2;
    /**
     * Replaced by a new task on every onResume.
     */
    public TranslateTask translateTask;
    public LinearLayout inputPanel;
    public ImageButton sendButton;
    public EditText inputField;
    public TextView outputText;
    private LinearLayout sideBar;
    private LinearLayout suggestionLayout;
    private TextView suggestionText;
    private ImageButton[] flagButtons;
    private ImageButton[] micButtons;
    private ImageButton[] titleButtons;
    private FrameLayout[] sideFrames;
    private RelativeLayout[] sideRows;
    private LinearLayout[] sideHeaders;
    private ImageView currentFlag;
    public boolean unusedReady = false;
    /**
     * False while startLoadThread reloads history. It becomes true on the UI thread only after
     * setupAdapter has run.
     */
    public boolean ready = false;
    public int unusedCount = 0;
    public int unusedIndex = 0;
    public int unusedTotal = 0;
    /**
     * Row index remembered by pickImageForItem and read back when request code 60 returns.
     */
    public int pendingPosition = 0;
    /**
     * The raw suggestion with its HTML, or empty when no suggestion is shown.
     */
    public String suggestion = "";
    /**
     * Slots 1 and 2 are filled in onCreateOptionsMenu. Until then they are null and
     * updateMenuTitles skips them.
     */
    private MenuItem[] menuTitles = {null, null, null};
    private MenuItem[] menuIcons = {null, null, null};

    /**
     * Dialog callback for the clear-all prompt. Only the positive button empties the list, the
     * adapter and the stored messages.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            clearHistory();
            ChatDbWriter.clearMessages();
        }
    }

    /**
     * Deletes the row only when the positive button is pressed. Any other button leaves history
     * and the database unchanged.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteItem(position);
        }
    }

    /**
     * The drawable name is "flag_" followed by the entry's "flag" value from flagTable.
     */
    private void showFlag(JsonObject language) {
        currentFlag.setImageDrawable(ResourceHelper.getDrawableByName("flag_" + language.getStringValue("flag")));
    }

    /**
     * Shows a translated title in the output field, using the typeface of the target side's
     * language.
     */
    private void showTitle(String title) {
        outputText.setText(title);
        outputText.setTypeface(FontUtil.typefaceFor(otherLang()));
    }

    /**
     * When getContext() is null nothing is set up and ready stays false, so sends stay ignored.
     */
    private void onViewReady() {
        if (asFragment().getContext() == null) {
            return;
        }
        setupAdapter();
        ready = true;
    }

    /**
     * Runs on the thread started by startLoadThread, so the database query stays off the UI
     * thread. Adapter setup is then posted to the UI thread. If the activity is already gone,
     * nothing is posted and ready stays false.
     */
    private void reloadAndShow() {
        loadHistory();
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(this::onViewReady);
        }
    }

    /**
     * Each id is compared separately rather than in an else chain, but a menu item has one id, so
     * one action runs. The ad counter is skipped after any selection, and returning false leaves
     * the event to default handling.
     */
    private boolean onPopupItemSelected(int position, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_change_voice) changeVoiceForItem(position);
        if (itemId == R.id.menu_copy) copyItem(position);
        if (itemId == R.id.menu_share) shareItem(position);
        if (itemId == R.id.menu_delete) confirmDeleteItem(position);
        if (itemId == R.id.menu_delete_all) confirmClear();
        if (itemId == R.id.menu_big_text) showBigText(position);
        if (itemId == R.id.menu_copy_all) copyAllText();
        if (itemId == R.id.menu_share_all) shareAll();
        if (itemId == R.id.menu_save_all_text_file) saveAllToFile();
        if (itemId == R.id.menu_mp3_share) exportSpeech(position);
        if (itemId == R.id.menu_mp3_save) saveSpeechFile(position);
        if (itemId == R.id.menu_screenshot_share) exportImage();
        if (itemId == R.id.menu_screenshot_save) openImagePicker();
        if (itemId == R.id.menu_screenshot_change) pickImageForItem(position);
        if (itemId == R.id.menu_screenshot_item_export) exportItemImage(position);
        AdHelper.skipAdCounter(getHostActivity());
        return false;
    }

    /**
     * Animates to the last row. With an empty list the target position is -1.
     */
    private void smoothScrollToBottom() {
        ListView view = listView;
        view.smoothScrollToPosition(view.getCount() - 1);
    }

    private void smoothScrollToLast() {
        ListView view = listView;
        view.smoothScrollToPosition(view.getCount() - 1);
    }

    /**
     * Posted 50 ms after a speech result. It gives the input field back its saved input type and
     * focus, and puts the cursor after the text.
     */
    private void restoreInput(int inputType) {
        this.inputField.requestFocus();
        this.inputField.setInputType(inputType);
        EditText input = this.inputField;
        input.setSelection(input.getText().length());
    }

    /**
     * Copies the whole history in the buildExportText format and shows a confirmation toast.
     */
    void copyAllText() {
        String text = buildExportText();
        AppMessages.showContextToast(getHostActivity(), LocaleUtil.getStringRes(R.string.txt_7));
        ClipboardUtils.copyText(text);
    }

    /**
     * Jumps to the last row without animation, unlike the smooth scroll helpers.
     */
    public void scrollToLast() {
        ListView view = listView;
        view.setSelection(view.getCount() - 1);
    }

    void confirmDeleteItem(int position) {
        showDeleteDialog(position);
    }

    /**
     * Posts steps + 1 smooth scrolls. For example, scheduleScrolls(600, 3) scrolls at 0, 600, 1200
     * and 1800 ms, so the later calls still reach the end after the list height has changed.
     */
    public void scheduleScrolls(int delayMs, int steps) {
        for (int step = 0; step <= steps; step++) {
            new Handler().postDelayed(this::smoothScrollToBottom, delayMs * step);
        }
    }

    public void showDeleteDialog(int position) {
        AppMessages.showChoiceDialog(getHostActivity(),
                ResourceHelper.getStringRes(R.string.txt_1_content_delete),
                R.string.txt_8_yes, R.string.txt_9_no,
                (dialog, which) -> onDeleteConfirmed(position, dialog, which));
    }

    // Scrolls only when the list already shows its last or second-to-last item.
    public void scrollIfAtEnd(int delayMs, int steps) {
        int size = history.size();
        if (size == 0) {
            return;
        }
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // With 10 rows, a last visible position of 8 or 9 counts as at the end and 7 does not.
        // With 1 row, size < 2 leads to the check 0 == lastVisiblePosition.
        boolean atEnd = (size < 2 || size - 2 != lastVisiblePosition)
                ? size - 1 == lastVisiblePosition : true;
        if (!atEnd) {
            return;
        }
        for (int step = 0; step <= steps; step++) {
            new Handler().postDelayed(this::smoothScrollToLast, delayMs * step);
        }
    }

    /**
     * The file name is the history label, a space, the current time text and ".txt". The text goes
     * to "temp_save.txt" under request code 40, and onResult copies that same temp file to the Uri
     * the user picked.
     */
    void saveAllToFile() {
        String text = buildExportText();
        String name = ResourceHelper.getStringRes(R.string.history) + " " + DateUtils.getCurrentTimeText() + ".txt";
        FileUtils.createTextDocument(getHostActivity(), name, "temp_save.txt", text, 40);
    }

    /**
     * Reads the result that the voice picker leaves for the event dispatched by
     * changeVoiceForItem. It returns early when no result is waiting. The chosen voice is
     * serialized under "voice_" plus its language code, which speakText, exportSpeech and the save
     * path read back.
     */
    public void changeVoice() {
        JsonObject result = EventDispatcher.takeEvent("fg_tts_voice_xsel", true,
                "fg_chat change voice", true, EventKeys.executed, true);
        if (result == null) {
            return;
        }
        VoiceConfig voice = (VoiceConfig) result.get("voice_new");
        PrefsHelper.putString("voice_" + result.getStringValue("lang_xx"), voice.serialize());
        PrefsHelper.commit();
        AdHelper.skipAdCounter(getHostActivity());
    }

    /**
     * Opens a JPEG document picker under request code 50. The chosen Uri reaches applyImage
     * through onResult.
     */
    public void openImagePicker() {
        FileUtils.createDocument(getHostActivity(), FileUtils.buildScreenshotName(), "image/jpeg", 50);
    }

    /**
     * A tap while speech is playing only stops it. Otherwise the volume is throttled, and
     * "listen_to" speaks the row's translation while "listen_from" speaks its source text. Other
     * keys do nothing, and the Long argument is not read.
     */
    public void onListenTap(String listenKey, int position, Long ignored) {
        if (TtsManager.stopIfBusy()) {
            return;
        }
        AppHelper.throttleVolume(0.5f, 3, 9, 5);
        if (listenKey.equals("listen_to")) {
            HashMap item = (HashMap) history.get(position);
            String text = (String) item.get("to_txt");
            speakText((String) item.get("to_xx"), text);
        }
        if (listenKey.equals("listen_from")) {
            HashMap item = (HashMap) history.get(position);
            String text = (String) item.get("from_txt");
            speakText((String) item.get("from_xx"), text);
        }
    }

    /**
     * An empty translation stops here before any picker opens. The text and language are kept in
     * pendingSpeech because the picker result (request code 30) brings back only the Uri.
     */
    void saveSpeechFile(int position) {
        String text = getItemField("to_txt", position);
        String lang = getItemField("to_xx", position);
        if (text.isEmpty()) {
            return;
        }
        pendingSpeech = new JsonObject("text", text, "lang_xx", lang);
        FileUtils.createMp3Document(getHostActivity(), text, lang, 30);
    }

    /**
     * Any value other than 1 maps to 1, so 2 gives 1, while 0 or 3 also give 1.
     */
    public int otherSide(int side) {
        if (side == 1) {
            side = 2;
        } else {
            side = 1;
        }
        return side;
    }

    void shareItem(int position) {
        String text = getItemField("to_txt", position);
        RateHelper.shareText(getHostActivity(), LocaleUtil.getStringRes(R.string.txt_4), text);
    }

    /**
     * Tries four routes in order. Network audio is used when the stored voice (default engine
     * "inet_engine") uses that engine and the language is supported. Otherwise TTS is used if the
     * voice's engine supports the locale, then TTS if any engine supports it, and finally network
     * audio again. If none applies, nothing is spoken.
     */
    void speakText(String lang, String text) {
        VoiceConfig voice = new VoiceConfig(EngineType.src_net, lang);
        voice.restoreOrDefault(PrefsHelper.getString("voice_" + lang, ""), lang, "inet_engine");
        if (voice.engine.equals("inet_engine") && TranslationCache.isSupportedTargetLang(lang)) {
            AudioActions.loadAudioInBackground(text, lang);
            return;
        }
        if (TtsManager.isEngineLocaleSupported(lang, voice.engine)) {
            TtsManager.speakCleaned(text, voice, null);
            return;
        }
        if (TtsManager.isLocaleSupported(lang)) {
            TtsManager.speakCleaned(text, voice, null);
            return;
        }
        if (TranslationCache.isSupportedTargetLang(lang)) {
            AudioActions.loadAudioInBackground(text, lang);
        }
    }

    /**
     * Unlike copyAllText, this both copies the export text and opens the share sheet with it.
     */
    void shareAll() {
        String text = buildExportText();
        ClipboardUtils.copyText(text);
        RateHelper.shareText(getHostActivity(), LocaleUtil.getStringRes(R.string.txt_4), text);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same engine choice as the first branch of speakText. Network audio is shared
     * directly, and any other voice is synthesized by TTS and then shared.
     */
    void exportSpeech(int position) {
        String text = getItemField("to_txt", position);
        String lang = getItemField("to_xx", position);
        if (text.isEmpty()) {
            return;
        }
        VoiceConfig voice = new VoiceConfig(EngineType.src_net, lang);
        voice.restoreOrDefault(PrefsHelper.getString("voice_" + lang, ""), lang, "inet_engine");
        if (voice.engine.equals("inet_engine") && TranslationCache.isSupportedTargetLang(lang)) {
            AudioActions.shareAudio(getHostActivity(), text, lang);
        } else {
            TtsManager.synthesizeAndShare(getHostActivity(), text, voice, "", null);
        }
    }

    /**
     * The tiled theme background is set only while the screenshot is taken, so the saved image has
     * a background. It is then cleared to null, not restored to an earlier value.
     */
    public void applyImage(Uri uri) {
        rootView.setBackground(ThemeManager.getBgTiled());
        AppHelper.saveScreenshot(getHostActivity(), rootView, uri);
        rootView.setBackground(null);
    }

    /**
     * Dispatches the voice picker event with executed false and navigates to the picker
     * destination. The picker's answer is collected later by changeVoice, which asks for executed
     * true.
     */
    void changeVoiceForItem(int position) {
        String lang = getItemField("to_xx", position);
        VoiceConfig voice = new VoiceConfig(EngineType.src_net, lang);
        voice.restoreOrDefault(PrefsHelper.getString("voice_" + lang, ""), lang, "inet_engine");
        EventDispatcher.dispatch("fg_tts_voice_xsel", true,
                "fg_chat change voice", true,
                "voice", voice,
                "lang_xx", lang,
                EventKeys.executed, false);
        Navigation.findNavController(getHostActivity(), R.id.main)
                .navigate(2131296685);
    }

    /**
     * Shares a screenshot of the whole chat view, with the same temporary tiled background as
     * applyImage.
     */
    public void exportImage() {
        rootView.setBackground(ThemeManager.getBgTiled());
        AppHelper.shareScreenshot(getHostActivity(), rootView, true, "");
        rootView.setBackground(null);
    }

    /**
     * Looks up every view from rootView, so it must run after inflation in onCreateView. Slot 0 of
     * each per-side array is null, so side numbers 1 and 2 index them directly.
     */
    public void initViews() {
        this.micButtons = new ImageButton[]{null,
                this.rootView.findViewById(R.id.frag_top_from_input_btn_speak),
                this.rootView.findViewById(R.id.frag_top_to_input_btn_speak)};
        this.flagButtons = new ImageButton[]{null,
                this.rootView.findViewById(R.id.frag_top_from_title_btn_flag),
                this.rootView.findViewById(R.id.frag_top_to_title_btn_flag)};
        this.titleButtons = new ImageButton[]{null,
                this.rootView.findViewById(R.id.frag_top_from_title_btn_speak),
                this.rootView.findViewById(R.id.frag_top_to_title_btn_speak)};
        this.sideBar = this.rootView.findViewById(R.id.view_side);
        this.sideFrames = new FrameLayout[]{null,
                this.rootView.findViewById(R.id.frag_top_view_from),
                this.rootView.findViewById(R.id.frag_top_view_to)};
        this.sideHeaders = new LinearLayout[]{null,
                this.rootView.findViewById(R.id.frag_from_title_panel),
                this.rootView.findViewById(R.id.frag_to_title_panel)};
        this.sideRows = new RelativeLayout[]{null,
                this.rootView.findViewById(R.id.frag_top_from_input),
                this.rootView.findViewById(R.id.frag_top_to_input)};
        this.inputPanel = this.rootView.findViewById(R.id.frag_input_panel);
        this.sendButton = this.rootView.findViewById(R.id.frag_top_input_btn_speak);
        this.inputField = this.rootView.findViewById(R.id.frag_top_input_input);
        this.outputText = this.rootView.findViewById(R.id.frag_bottom_input_txt);
        this.currentFlag = this.rootView.findViewById(R.id.frag_top_input_flag_current);
        this.otherFlag = this.rootView.findViewById(R.id.frag_top_input_flag_other);
        this.sendButton.setOnClickListener(new SendClickListener());
        this.inputField.setOnEditorActionListener(new EditorActionListener());
        this.suggestionText = this.rootView.findViewById(R.id.frag_bottom_suggestion_txt);
        this.suggestionLayout = this.rootView.findViewById(R.id.frag_bottom_suggestion_view);
        this.suggestionLayout.setOnClickListener(new ClearClickListener());
        this.suggestionLayout.setVisibility(View.GONE);
        // Gives each side its own mic, tap and long-press listener, each holding that side's
        // number.
        for (int i = 1; i <= 2; i++) {
            this.micButtons[i].setOnClickListener(new MicClickListener(i));
            this.sideRows[i].setOnClickListener(new SideClickListener(i));
            this.sideRows[i].setOnLongClickListener(new SideLongClickListener(i));
        }
        // Languages are loaded before setMode and updateMenuTitles because both read langCodes to
        // pick flags, fonts and names.
        loadLanguages();
        setMode(mode);
        updateSideBackgrounds();
        updateMenuTitles();
        updateButtonAlphas();
        setProgressVisible(0);
        ThemeManager.applyThemeTree(this.rootView);
        ViewHelper.applyButtonTint(sendButton, ThemeManager.primaryTextColor);
    }

    /**
     * Any state other than 1 hides the bar.
     */
    public void setProgressVisible(int state) {
        int visibility = state == 1 ? View.VISIBLE : View.GONE;
        this.rootView.findViewById(R.id.progressBar_1).setVisibility(visibility);
    }

    /**
     * Rebuilds history from the query rows in order. Each row's time gap is measured against the
     * previous row, and the first row against the fixed starting value. A non-empty gap text
     * becomes "--- gap ---". The flag codes of both languages are looked up in flagTable.
     */
    public void loadItems(JsonArray array) {
        this.history.clear();
        Long previousTime = 1291251000L;
        for (int i = 0; i <= array.size() - 1; i++) {
            JsonObject row = array.getObject(i);
            Long time = row.getLong("time");
            int itemSide = row.getInt("side");
            String fromCode = row.getStringValue("from_xx");
            String toCode = row.getStringValue("to_xx");
            String fromText = row.getStringValue("from_txt");
            String toText = row.getStringValue("to_txt");
            String toFlag = LocaleUtil.flagTable.getObject(toCode).getStringValue("flag");
            String fromFlag = LocaleUtil.flagTable.getObject(fromCode).getStringValue("flag");
            String timeText = TimeDisplayUtil.formatTimeGap(time, previousTime);
            if (!timeText.isEmpty()) {
                timeText = "--- " + timeText + " ---";
            }
            HashMap item = new HashMap();
            item.put("side", itemSide);
            item.put("from_xx", fromCode);
            item.put("to_xx", toCode);
            item.put("flag_from", fromFlag);
            item.put("flag_to", toFlag);
            item.put("from_txt", fromText);
            item.put("to_txt", toText);
            item.put("time", time);
            item.put("time_str", timeText);
            // New rows start with listen checks due at once (time_ll_upd 0), time_menu 0, not
            // listenable and no animation.
            item.put("time_ll_upd", 0L);
            item.put("time_menu", 0L);
            item.put("to_listen", false);
            item.put("type", 1);
            item.put("anim", "");
            this.history.add(item);
            previousTime = time;
        }
    }

    public void setPanelVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.rootView.findViewById(R.id.frag_panel).setVisibility(visibility);
    }

    /**
     * Registers this fragment for onResult; onDestroy removes the same listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, param1 and param2 stay null.
        if (getArguments() != null) {
            this.param1 = getArguments().getString(argParam1Key);
            this.param2 = getArguments().getString(argParam2Key);
        }
        // The options menu is requested and the soft keyboard starts hidden for the host window.
        setHasOptionsMenu(true);
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EventDispatcher.addListener(this);
    }

    /**
     * Reads the same keys with the same defaults that onCreateView uses, so both give the same
     * language state.
     */
    public void loadLanguages() {
        langCodes[1] = PrefsHelper.getString("lang_1_xx", "en");
        langCodes[2] = PrefsHelper.getString("lang_2_xx", "auto");
        autoLangs[1] = PrefsHelper.getString("lang_auto_1_xx", "en");
        autoLangs[2] = PrefsHelper.getString("lang_auto_2_xx", "en");
    }

    /**
     * Sends a synthetic down and up touch at (0, 0) to the input field. SideClickListener posts
     * this 100 ms after opening the panel.
     */
    void simulateTouch() {
        this.inputField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
        this.inputField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
    }

    /**
     * Writes both sides' chosen and detected languages, then commits through the editor at once.
     */
    public void saveLanguages() {
        PrefsHelper.putString("lang_1_xx", langCodes[1]);
        PrefsHelper.putString("lang_2_xx", langCodes[2]);
        PrefsHelper.putString("lang_auto_1_xx", autoLangs[1]);
        PrefsHelper.putString("lang_auto_2_xx", autoLangs[2]);
        PrefsHelper.prefsEditor.commit();
    }

    /**
     * A position past the end is ignored. The row's "time" value is read before removal because it
     * identifies the stored message to delete.
     */
    public void deleteItem(int position) {
        if (position > this.history.size() - 1) {
            return;
        }
        Long time = (Long) ((HashMap) this.history.get(position)).get("time");
        this.history.remove(position);
        ChatDbWriter.deleteMessage(time);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the language title and speaker items for each side so that updateMenuTitles can set
     * their text and flags later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fg_chat_menu, menu);
        this.menuTitles[1] = menu.findItem(R.id.menu_set_lang_from);
        this.menuTitles[2] = menu.findItem(R.id.menu_set_lang_to);
        this.menuIcons[1] = menu.findItem(R.id.menu_change_speaker_left);
        this.menuIcons[2] = menu.findItem(R.id.menu_change_speaker_right);
        updateMenuTitles();
    }

    /**
     * Side 1 and side 2 headers get their own bubble drawables from the current theme.
     */
    public void updateSideBackgrounds() {
        this.sideHeaders[1].setBackground(ThemeManager.getBubble1Drawable());
        this.sideHeaders[2].setBackground(ThemeManager.getBubble2Drawable());
    }

    /**
     * Preferences are read before initViews because setMode and updateMenuTitles inside it use the
     * language arrays. startLoadThread then clears ready until history is loaded, and changeVoice
     * applies any pending voice picker result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fg_chat, container, false);
        sttEditAfter = PrefsHelper.getBoolean("stt_edit_after", true);
        timeShow = PrefsHelper.getBoolean("time_show", true);
        correctAuto = PrefsHelper.getBoolean("correct_auto", true);
        langCodes[1] = PrefsHelper.getString("lang_1_xx", "en");
        langCodes[2] = PrefsHelper.getString("lang_2_xx", "auto");
        autoLangs[1] = PrefsHelper.getString("lang_auto_1_xx", "en");
        autoLangs[2] = PrefsHelper.getString("lang_auto_2_xx", "en");
        initViews();
        startLoadThread();
        changeVoice();
        AppState.screenInfo.fragmentClass = getClass();
        return this.rootView;
    }

    /**
     * Mode 1 fades the panel in over 500 ms, shows the flags of both sides, sets fonts and sizes
     * for each language, and sets the side bar bubble for the typing side. Mode 0 fades the panel
     * out only if it exists. Any value is stored in mode, even one neither branch handles.
     */
    public void setMode(int newMode) {
        if (newMode == 1) {
            String leftLang = currentLang();
            String rightLang = otherLang();
            this.inputPanel.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            this.inputPanel.startAnimation(animation);
            String otherFlagCode = LocaleUtil.flagTable.getObject(rightLang).getStringValue("flag");
            String currentFlagCode = LocaleUtil.flagTable.getObject(leftLang).getStringValue("flag");
            Drawable otherDrawable = ResourceHelper.getDrawableByName("flag_" + otherFlagCode);
            Drawable currentDrawable = ResourceHelper.getDrawableByName("flag_" + currentFlagCode);
            this.otherFlag.setImageDrawable(otherDrawable);
            this.currentFlag.setImageDrawable(currentDrawable);
            // The input text is 1.4 times the language's size, cut to an int. For example, a size
            // of 20 gives 28 and 15 gives 21.
            int inputSize = (int) (FontUtil.getTextSize(leftLang) * 1.4f);
            this.inputField.setTextSize(inputSize);
            this.inputField.setTextColor(ThemeManager.primaryTextColor);
            this.inputField.setTypeface(FontUtil.typefaceFor(leftLang));
            int outputSize = FontUtil.getTextSize(rightLang);
            this.outputText.setTypeface(FontUtil.typefaceFor(rightLang));
            this.outputText.setTextSize(outputSize);
            // The typing side's header frame is hidden and the other side's frame is shown.
            this.sideFrames[side].setVisibility(View.GONE);
            this.sideFrames[otherSide(side)].setVisibility(View.VISIBLE);
            this.sideBar.setBackground(ThemeManager.getBubbleDrawable(side));
            ThemeManager.applyElevation(this.sideBar);
        }
        if (newMode == 0 && this.inputPanel != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            this.inputPanel.startAnimation(animation);
            this.inputPanel.setVisibility(View.GONE);
        }
        mode = newMode;
    }

    /**
     * Stops all TTS and unregisters the listener added in onCreate before the superclass call.
     */
    @Override
    public void onDestroy() {
        SpeechLanguage.prepare();
        TtsManager.shutdownAll();
        EventDispatcher.removeListener(this);
        AdHelper.clearInterstitial();
        super.onDestroy();
    }

    /**
     * Dims the mic button of each side marked in langDisabled.
     */
    public void updateButtonAlphas() {
        for (int i = 1; i <= 2; i++) {
            if (langDisabled[i] == 1) {
                this.micButtons[i].setAlpha(0.6f);
            } else {
                this.micButtons[i].setAlpha(1.0f);
            }
        }
    }

    /**
     * Returns quietly until initViews has set inputField. With immediate false,
     * translateTask.requestRefresh() runs, so translateTask must already exist; onResume creates it.
     */
    public synchronized void setInputs(String translation, String inputText, Boolean immediate) {
        if (this.inputField == null) {
            return;
        }
        this.inputField.setText(inputText);
        this.outputText.setText(translation);
        // After new text is set, the cursor moves to its end.
        this.inputField.setSelection(this.inputField.getText().length());
        if (!immediate) {
            this.translateTask.requestRefresh();
        }
    }

    /**
     * Only status 1 enables a side. When a side's code is "auto", that literal string is what gets
     * checked.
     */
    public void updateDisabledLangs() {
        for (int i = 1; i <= 2; i++) {
            if (SpeechLanguage.getLanguageStatus(langCodes[i]) == 1) {
                langDisabled[i] = 0;
            } else {
                langDisabled[i] = 1;
            }
        }
        updateButtonAlphas();
    }

    /**
     * Handles a detection result on the task's thread, which is why the flag update is posted to
     * the UI thread. An empty result is ignored, and a code with no flagTable entry becomes "en".
     * The code is stored as the detected language of the current typing side.
     */
    public synchronized void onLangDetected(int invocationId, JsonObject detectResult) {
        String lang = detectResult.getStringOrEmpty(ResultKeys.req_lang_detect);
        if (lang.isEmpty()) {
            return;
        }
        if (LocaleUtil.flagTable.getObject(lang) == null) {
            lang = "en";
        }
        autoLangs[side] = lang;
        JsonObject language = LocaleUtil.flagTable.getObject(lang);
        getHostActivity().runOnUiThread(() -> {
            showFlag(language);
        });
    }

    /**
     * Lets a worker thread set the output title by posting showTitle to the UI thread.
     */
    public synchronized void showTitleOnUi(int invocationId, String title) {
        getHostActivity().runOnUiThread(() -> {
            showTitle(title);
        });
    }

    /**
     * The bar is hidden and the suggestion cleared when the text is empty, suggestions are
     * switched off, or the text equals the trimmed input. Otherwise the text is shown as spanned
     * HTML. A right-to-left language gets its own typeface, and other languages get the default
     * one.
     */
    public void showSuggestion(String rawSuggestion, boolean animate) {
        if (rawSuggestion.isEmpty() || !suggestionShow || rawSuggestion.equals(getInputText().trim())) {
            this.suggestion = "";
            this.suggestionText.setText("");
            this.suggestionLayout.setVisibility(View.GONE);
            return;
        }
        this.suggestionLayout.setVisibility(View.VISIBLE);
        this.suggestionText.setTextColor(ThemeManager.primaryTextColor);
        String lang = currentLang();
        TranslationCache.isRightToLeft(lang);
        if (FontUtil.isRtl(lang)) {
            this.suggestionText.setTypeface(FontUtil.typefaceFor(lang));
        } else {
            this.suggestionText.setTypeface(Typeface.DEFAULT);
        }
        if (animate) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            this.suggestionLayout.startAnimation(animation);
        }
        this.suggestionText.setText(TranslationCache.htmlToSpanned(rawSuggestion));
        this.suggestion = rawSuggestion;
    }

    /**
     * For each side, the flag button and langNames are refreshed from flagTable. Once the menu
     * exists, its title puts each space on a new line, so a two-word name takes two lines, and its
     * icon is the same flag.
     */
    public void updateMenuTitles() {
        for (int i = 1; i <= 2; i++) {
            JsonObject language = LocaleUtil.flagTable.getObject(langCodes[i]);
            Drawable flag = ResourceHelper.getDrawableByName("flag_" + language.getStringValue("flag"));
            langNames[i] = StringUtil.changeCase(language.getStringValue("name"), "first1", Locale.getDefault());
            this.flagButtons[i].setImageDrawable(flag);
            if (this.menuTitles[i] != null) {
                String title = langNames[i].replace(" ", "\n");
                Drawable icon = ResourceHelper.getDrawableByName("flag_" + language.getStringValue("flag"));
                this.menuTitles[i].setTitle(title);
                this.menuIcons[i].setIcon(icon);
            }
        }
    }

    /**
     * Marks the fragment not ready before the load starts, so sends are ignored until onViewReady
     * finishes.
     */
    public void startLoadThread() {
        this.ready = false;
        new Thread(this::reloadAndShow).start();
    }

    public fg_chat asFragment() {
        return this;
    }

    /**
     * The language item and the speaker item of a side both open the picker for that side. The
     * remaining ids are compared as raw numbers, and unmatched items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_set_lang_from || itemId == R.id.menu_change_speaker_left) {
            showLangPicker(1);
            return true;
        } else if (itemId == R.id.menu_set_lang_to || itemId == R.id.menu_change_speaker_right) {
            showLangPicker(2);
            return true;
        } else if (itemId == 2131296322) {
            confirmClear();
            return true;
        } else if (itemId == 2131296340) {
            exportImage();
            return true;
        } else if (itemId == 2131296338) {
            openImagePicker();
            return true;
        } else if (itemId == 2131296337) {
            saveAllToFile();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds plain text for copy, share and save. A non-empty time gap becomes an indented "[gap]"
     * line followed by a blank line. Both texts of a row get "<2> " for side 2 and "<1> "
     * otherwise. A side-2 row "Hallo"/"Hello" gives "<2> Hallo\n<2> Hello\n\n\n". The first gap is
     * measured from 0.
     */
    public String buildExportText() {
        StringBuilder builder = new StringBuilder();
        long lastTime = 0;
        for (int i = 0; i <= history.size() - 1; i++) {
            JsonObject item = new JsonObject().merge((HashMap) history.get(i));
            int itemSide = item.getPrimitiveInt("side");
            Long time = item.getLongValue("time");
            String fromText = item.getStringValue("from_txt");
            String toText = item.getStringValue("to_txt");
            String timeText = TimeDisplayUtil.formatTimeGap(time, lastTime);
            if (!timeText.isEmpty()) {
                builder.append("            [");
                builder.append(timeText);
                builder.append("]");
                builder.append("\n");
                builder.append("\n");
            }
            String prefix = itemSide == 2 ? "<2> " : "<1> ";
            builder.append(prefix);
            builder.append(fromText);
            builder.append("\n");
            builder.append(prefix);
            builder.append(toText);
            builder.append("\n");
            builder.append("\n");
            builder.append("\n");
            lastTime = time;
        }
        return builder.toString();
    }

    /**
     * Gives "" instead of throwing when the field is not yet set or cannot be read.
     */
    public synchronized String getInputText() {
        String text = "";
        try {
            text = this.inputField.getText().toString();
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Speech is stopped, translateTask paused and the language settings saved before the
     * superclass call.
     */
    @Override
    public void onPause() {
        TtsManager.stopAllSpeech();
        this.translateTask.pause();
        saveLanguages();
        super.onPause();
    }

    /**
     * Resolves "auto" for the given side. For example, langCodes[2] = "auto" with autoLangs[2] =
     * "fr" returns "fr".
     */
    public String langCodeAt(int side) {
        return langCodes[side].equals("auto") ? autoLangs[side] : langCodes[side];
    }

    /**
     * Returns the raw code, which can be "auto", unlike langCodeAt.
     */
    public String currentLang() {
        return langCodes[side];
    }

    public String otherLang() {
        return langCodes[otherSide(side)];
    }

    /**
     * Resolves "auto" for the target side only.
     */
    public String otherResolvedLang() {
        return otherLang().equals("auto") ? autoLangs[otherSide(side)] : otherLang();
    }

    /**
     * Casts the row's value to String, so it serves only text keys such as to_txt or to_xx.
     */
    public String getItemField(String key, int position) {
        return (String) ((HashMap) history.get(position)).get(key);
    }

    /**
     * A pending theme or text size change recreates the activity. Choices from the language picker
     * are applied for both sides first. A new TranslateTask is then created and started on every
     * call.
     */
    @Override
    public void onResume() {
        super.onResume();
        ThemeManager.applyPendingRecreate(getActivity());
        loadPrefs();
        chooseLanguage(1);
        chooseLanguage(2);
        ViewHelper.hideLastKeyboard();
        // The lookup result carries the "wiz_stt - check" key, and onResult answers it with
        // updateDisabledLangs.
        if (SpeechLanguage.supportedChecked) {
            SpeechLanguage.startLanguageLookup(new JsonObject("wiz_stt - check", true), "en");
        }
        this.translateTask = new TranslateTask();
        this.translateTask.attach(getHostActivity(), this, true, "task_proto");
        this.translateTask.start();
    }

    /**
     * Unlike getInputText, this reads the view directly, with no guard.
     */
    public synchronized String getOutputText() {
        return this.outputText.getText().toString();
    }

    /**
     * Each key is checked in turn, so one result can trigger several blocks. A back action or a
     * missing intent can end the method early.
     */
    @Override
    public void onResult(JsonObject result) {
        // A finished speech language check refreshes which mic buttons are enabled, but only while
        // attached.
        if (result.hasKey("wiz_stt - check") && isAttachedReady()) {
            updateDisabledLangs();
        }
        // The "came" key means the keyboard appeared and the bottom panel is hidden, while any
        // other change shows it again. Both cases happen only when hidePanelOnKeyboard is set, and
        // the list is scrolled if it was at its end.
        if (result.hasKey(EventKeys.changed) && isAttachedReady()) {
            if (result.hasKey(EventKeys.came)) {
                if (AppState.SdkInfo.hidePanelOnKeyboard) {
                    setPanelVisible(false);
                    scrollIfAtEnd(600, 4);
                }
            } else if (AppState.SdkInfo.hidePanelOnKeyboard) {
                setPanelVisible(true);
                scrollIfAtEnd(600, 4);
            }
        }
        // A back action first closes the input panel. When ViewHelper.hideLastKeyboard() returns
        // true, the rest of this result is not handled.
        if (result.hasKey(ActionType.back_click) && mode == 1) {
            setMode(0);
            if (ViewHelper.hideLastKeyboard()) {
                return;
            }
        }
        // This key is the marker that synthesizeToUri gets in the request code 30 branch below.
        if (result.hasKey("menu save mp3 done")) {
            String message = ResourceHelper.getStringRes(R.string.save_mp3_done);
            AppMessages.showMessageDialogAsync(getHostActivity(), message);
        }
        if (result.hasKey(DataKeys.new_data_tag)) {
            int requestCode = result.getPrimitiveInt(DataKeys.request_code);
            int resultCode = result.getPrimitiveInt(DataKeys.result_code);
            Intent intent = (Intent) result.get(DataKeys.intent);
            if (intent == null) {
                return;
            }
            // Every branch below acts only on Activity.RESULT_OK, and each request code is matched
            // on its own.
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                // Settings were changed elsewhere, so theme, mode views, button alphas, bubbles,
                // rows and menu titles are all reapplied.
                intent.getStringExtra("returnedData");
                AppStartupSetup.applyStartupSettings(getHostActivity());
                setMode(mode);
                updateButtonAlphas();
                updateSideBackgrounds();
                refreshAdapter();
                updateMenuTitles();
            }
            if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                // A language picker result delivered as an activity result. It falls back to side
                // 1 when "side_x" is missing.
                int side = intent.getIntExtra("side_x", 1);
                String netLang = intent.getStringExtra("net_xx");
                langCodes[side] = netLang;
                updateDisabledLangs();
                saveLanguages();
                updateMenuTitles();
                setMode(mode);
                AdHelper.skipAdCounter(getHostActivity());
            }
            // Request codes 3 and 4 come from MicClickListener, which passes its side plus 2.
            // So speechSide = requestCode - 2 gives back side 1 or 2.
            if (resultCode == Activity.RESULT_OK && (requestCode == 3 || requestCode == 4)) {
                int speechSide = requestCode - 2;
                ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (!results.isEmpty()) {
                    String text = results.get(0);
                    this.inputField.setText(text);
                    this.inputField.setSelection(this.inputField.getText().length());
                    int inputType = this.inputField.getInputType();
                    // InputType.TYPE_NULL holds while the recognized text is placed. restoreInput
                    // puts the saved type back 50 ms later, refocuses the field and moves the
                    // cursor to the end.
                    this.inputField.setInputType(InputType.TYPE_NULL);
                    TranslateTask task = this.translateTask;
                    if (task != null) {
                        task.cancelRefresh();
                    }
                    // The speaking side becomes the typing side when the panel is closed or the
                    // other side was active. The panel opens for editing only when sttEditAfter is
                    // set.
                    if (mode == 0 || fg_chat.side == otherSide(speechSide)) {
                        fg_chat.side = speechSide;
                        if (sttEditAfter) {
                            setMode(1);
                        }
                    }
                    if (!sttEditAfter) {
                        pendingSend = true;
                    }
                    // Scrolls at 0, 600, 1200 and 1800 ms.
                    scheduleScrolls(600, 3);
                    new Handler().postDelayed(() -> restoreInput(inputType), 50);
                }
            }
            // Saves the row kept in pendingSpeech to the chosen Uri, using the same engine choice
            // as speakText.
            if (resultCode == Activity.RESULT_OK && requestCode == 30) {
                Uri uri = intent.getData();
                String text = this.pendingSpeech.getStringValue("text");
                String lang = this.pendingSpeech.getStringValue("lang_xx");
                VoiceConfig voice = new VoiceConfig(EngineType.src_net, lang);
                voice.restoreOrDefault(PrefsHelper.getString("voice_" + lang, ""), lang, "inet_engine");
                if (voice.engine.equals("inet_engine") && TranslationCache.isSupportedTargetLang(lang)) {
                    AudioActions.saveAudio(getHostActivity(), text, lang, uri, true);
                } else {
                    TtsManager.synthesizeToUri(text, voice, uri, new JsonObject("menu save mp3 done", true));
                }
            }
            // Copies the temp file written by saveAllToFile to the chosen Uri.
            if (resultCode == Activity.RESULT_OK && requestCode == 40) {
                Uri uri = intent.getData();
                FileUtils.saveToUri(getHostActivity(), "temp_save.txt", uri, true);
            }
            if (resultCode == Activity.RESULT_OK && requestCode == 50) {
                Uri uri = intent.getData();
                applyImage(uri);
            }
            // Saves the screenshot of the row remembered in pendingPosition.
            if (resultCode == Activity.RESULT_OK && requestCode == 60) {
                Uri uri = intent.getData();
                setItemImage(uri, this.pendingPosition);
            }
        }
    }

    /**
     * True only while an activity exists and the fragment is added, so view work is skipped for a
     * detached fragment.
     */
    public boolean isAttachedReady() {
        if (getActivity() == null) {
            return false;
        }
        if (!isAdded()) {
            return false;
        }
        return true;
    }

    /**
     * "input_method" is the input method service name, and the keyboard is closed for the input
     * field's window.
     */
    void hideKeyboard() {
        ((InputMethodManager) getHostActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
    }

    /**
     * Must run on the UI thread after loadHistory has filled history and found listView. Listen
     * states are checked before jumping to the last row.
     */
    public void setupAdapter() {
        this.adapter = new ChatListAdapter(this, this.history);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener());
        this.listView.setOnItemLongClickListener(new ItemLongClickListener());
        updateListenStates();
        scrollToLast();
    }

    /**
     * Defers fully to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Casts the host to acti_alpha. It returns null when the fragment is not attached.
     */
    acti_alpha getHostActivity() {
        return (acti_alpha) getActivity();
    }

    /**
     * Appends a new row with the "blow" animation and a gap measured from the previous row's time,
     * or from 0 for the first row. The gap uses wider padding than loadItems. The adapter must
     * already exist, which the ready check in SendClickListener ensures. The row is stored last,
     * keyed by its time in milliseconds.
     */
    public void addItem(int side, String fromCode, String toCode, String fromText, String toText) {
        Long time = DateUtils.getCurrentTimeMillis();
        HashMap item = new HashMap();
        item.put("time", time);
        item.put("side", side);
        item.put("from_xx", fromCode);
        item.put("to_xx", toCode);
        item.put("from_txt", fromText);
        item.put("to_txt", toText);
        item.put("to_listen", false);
        item.put("time_str", "");
        item.put("time_ll_upd", 0L);
        item.put("time_menu", 0L);
        item.put("type", 1);
        item.put("anim", "blow");
        item.put("flag_to", LocaleUtil.flagTable.getObject(toCode).getStringValue("flag"));
        item.put("flag_from", LocaleUtil.flagTable.getObject(fromCode).getStringValue("flag"));
        Long previousTime = 0L;
        if (!this.history.isEmpty()) {
            previousTime = (Long) ((HashMap) this.history.get(this.history.size() - 1)).get("time");
        }
        String timeText = TimeDisplayUtil.formatTimeGap(time, previousTime);
        if (!timeText.isEmpty()) {
            timeText = "      ---  " + timeText + "  ---";
        }
        item.put("time_str", timeText);
        this.history.add(item);
        this.adapter.notifyDataSetChanged();
        scrollToLast();
        ChatDbWriter.insertMessage(time, side, fromCode, toCode, fromText, toText);
    }

    /**
     * Called on the loader thread. The query sorts by time so that loadItems can measure each gap
     * from the row before it.
     */
    public void loadHistory() {
        this.history = new ArrayList();
        this.listView = this.rootView.findViewById(R.id.frag_list);
        loadItems(TranslationDb.query("select * from chat order by time"));
    }

    // Rechecks at most every 10 s whether the visible rows' translations can be listened to.
    public boolean updateListenStates() {
        Long now = DateUtils.getCurrentTimeMillis();
        if (this.history == null) {
            return false;
        }
        if (this.history.isEmpty()) {
            return false;
        }
        int first = this.listView.getFirstVisiblePosition();
        int last = this.listView.getLastVisiblePosition();
        boolean refreshed = false;
        // Rows already marked listenable are never checked again. time_ll_upd changes only when
        // the status flips, so a row that stays unavailable is checked on each call. The return
        // value is true if any visible row changed.
        synchronized (this.history) {
            for (int i = first; i <= last; i++) {
                if (i > this.history.size() - 1) {
                    return refreshed;
                }
                HashMap item = (HashMap) this.history.get(i);
                // A stamp of 0 is always due. A stamp of 50000 becomes due again at 60000.
                if (((Long) item.get("time_ll_upd")).longValue() + 10000 <= now.longValue()) {
                    Long time = (Long) item.get("time");
                    String toLang = (String) item.get("to_xx");
                    String text = (String) item.get("to_txt");
                    boolean listenable = ((Boolean) item.get("to_listen")).booleanValue();
                    if (!listenable) {
                        boolean canListen = AudioActions.canDownloadAudio(toLang);
                        if (canListen != listenable) {
                            item.put("time_ll_upd", now);
                            item.put("to_listen", canListen);
                            item.put("time", time);
                            refreshed = true;
                        }
                    }
                }
            }
            return refreshed;
        }
    }

    /**
     * Clears only the list and the adapter. onClearConfirmed removes the stored messages
     * separately.
     */
    public void clearHistory() {
        this.history.clear();
        this.adapter.notifyDataSetChanged();
    }

    public void confirmClear() {
        AppMessages.showChoiceDialog(getHostActivity(),
                ResourceHelper.getStringRes(R.string.txt_1_content_content_delete_all_history),
                R.string.txt_8_yes, R.string.txt_9_no,
                this::onClearConfirmed);
    }

    /**
     * Resets the row's time_menu, hides its left part and gives it the tiled background while the
     * row is saved as an image to the Uri. The background is then cleared to null, and the left
     * part stays invisible.
     */
    public void setItemImage(Uri uri, int position) {
        ((HashMap) this.history.get(position)).put("time_menu", 0L);
        View row = ViewHelper.getChildView(this.listView, position);
        row.findViewById(R.id.frag_row_left).setVisibility(View.INVISIBLE);
        row.setBackground(ThemeManager.getBgTiled());
        AppHelper.saveScreenshot(getHostActivity(), row, uri);
        row.setBackground(null);
    }

    /**
     * Remembers the row before opening the JPEG picker under request code 60, since the result
     * carries only the Uri.
     */
    public void pickImageForItem(int position) {
        this.pendingPosition = position;
        FileUtils.createDocument(getHostActivity(), FileUtils.buildScreenshotName(), "image/jpeg", 60);
    }

    /**
     * Collects the answer to the event that showLangPicker dispatched for this side, and returns
     * early if none is waiting. The side written comes from the result, defaulting to 1. The
     * change is then saved, flags and titles refreshed, and the mode views rebuilt.
     */
    public void chooseLanguage(int side) {
        JsonObject langResult = EventDispatcher.takeEvent("fg_lang_sel", true,
                "fg_chat_tr change lang", true,
                "side", side, EventKeys.executed, true);
        if (langResult == null) {
            return;
        }
        String newLang = langResult.getStringValue("net_xx");
        int pickedSide = langResult.getIntOrDefault("side", 1);
        langCodes[pickedSide] = newLang;
        updateDisabledLangs();
        saveLanguages();
        updateMenuTitles();
        setMode(mode);
        AdHelper.skipAdCounter(getHostActivity());
    }

    public void exportItemImage(int position) {
        ((HashMap) this.history.get(position)).put("time_menu", 0L);
        View row = ViewHelper.getChildView(this.listView, position);
        row.findViewById(R.id.frag_row_left).setVisibility(View.INVISIBLE);
        row.setBackground(ThemeManager.getBgTiled());
        AppHelper.shareScreenshot(getHostActivity(), row, true, "");
        row.setBackground(null);
    }

    /**
     * The picker result is read back by chooseLanguage, which runs in onResume.
     */
    public void showLangPicker(int side) {
        EventDispatcher.dispatch("fg_lang_sel", true,
                "fg_chat_tr change lang", true,
                "side", side, EventKeys.executed, false);
        Navigation.findNavController(getHostActivity(), R.id.main)
                .navigate(2131296679);
    }

    /**
     * Hands the row's translation and language to the big text screen through an event, then
     * navigates there.
     */
    public void showBigText(int position) {
        String text = getItemField("to_txt", position);
        String lang = getItemField("to_xx", position);
        EventDispatcher.dispatch("fg_big_text", true,
                "fg_chat_tr show bigtext", true,
                "text", text,
                "lang_xx", lang,
                EventKeys.executed, false);
        Navigation.findNavController(getHostActivity(), R.id.main)
                .navigate(2131296673);
    }

    public void loadPrefs() {
        timeShow = PrefsHelper.getBoolean("time_show", true);
        suggestionShow = PrefsHelper.getBoolean("sugg_show", true);
    }

    /**
     * The toast shows the copied translation under the confirmation text.
     */
    void copyItem(int position) {
        String text = getItemField("to_txt", position);
        AppMessages.showContextToast(getHostActivity(), LocaleUtil.getStringRes(R.string.txt_7) + "\n" + text);
        ClipboardUtils.copyText(text);
    }

    /**
     * The popup is anchored on the View that the row map holds under "view__img_listen". Each
     * choice goes to onPopupItemSelected with the row position.
     */
    public void showItemMenu(int position) {
        View anchor = (View) ((HashMap) history.get(position)).get("view__img_listen");
        PopupMenu popup = new PopupMenu(getHostActivity(), anchor);
        popup.setOnMenuItemClickListener(item -> onPopupItemSelected(position, item));
        popup.inflate(R.menu.fg_chat_item_menu);
        popup.show();
    }

    /**
     * Clicks are ignored until ready is set after the history load. Empty input closes the panel.
     * When the output is empty or translateTask.hasInputChanged() is true, only pendingSend is
     * raised and nothing is stored. Otherwise the pair is stored and the inputs are cleared.
     */
    class SendClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!fg_chat.this.ready) {
                return;
            }
            // mode is reset at once and set back when the send only waits. setMode(0) below still
            // runs its fade-out, because setMode does not compare with the previous mode.
            int previousMode = fg_chat.mode;
            fg_chat.mode = 0;
            String inputText = fg_chat.this.getInputText().trim();
            String outputText = fg_chat.this.getOutputText().trim();
            if (inputText.isEmpty()) {
                fg_chat.this.setInputs("", "", false);
                fg_chat.this.setMode(0);
                fg_chat.this.setPanelVisible(true);
                if (TimeDisplayUtil.isSmallScreen(fg_chat.this.getHostActivity())) {
                    fg_chat.this.hideKeyboard();
                }
                fg_chat.this.scheduleScrolls(600, 3);
            } else if (outputText.isEmpty() || fg_chat.this.translateTask.hasInputChanged()) {
                fg_chat.mode = previousMode;
                fg_chat.pendingSend = true;
            } else {
                fg_chat.this.setMode(0);
                fg_chat.this.setPanelVisible(true);
                String currentLang = fg_chat.this.currentLang();
                String otherLang = fg_chat.this.otherLang();
                // Auto languages are resolved before storing. If the typing side is "auto" with
                // "it" detected, the row is stored with "it".
                String fromLang = currentLang.equals("auto") ? fg_chat.autoLangs[fg_chat.side] : currentLang;
                String toLang = otherLang.equals("auto") ? fg_chat.autoLangs[fg_chat.this.otherSide(fg_chat.side)] : otherLang;
                if (TimeDisplayUtil.isSmallScreen(fg_chat.this.getHostActivity())) {
                    fg_chat.this.hideKeyboard();
                }
                // The untrimmed input and output are stored, although the checks above used
                // trimmed copies.
                fg_chat.this.addItem(fg_chat.side, fromLang, toLang, fg_chat.this.getInputText(), fg_chat.this.getOutputText());
                fg_chat.this.setInputs("", "", false);
                fg_chat.this.scheduleScrolls(600, 3);
                fg_chat.pendingSend = false;
            }
        }
    }

    /**
     * The keyboard's done action behaves like pressing send, including the ready and translation
     * checks.
     */
    class EditorActionListener implements android.widget.TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false leaves the default handling of the action in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fg_chat.this.sendButton.performClick();
            }
            return false;
        }
    }

    /**
     * Tapping the suggestion bar puts the suggestion into the input and plays the pop-out
     * animation, and the bar is hidden once that finishes.
     */
    class ClearClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The suggestion is kept with its HTML; only the stripped text goes into the input.
            // Passing immediate = true skips translateTask.requestRefresh().
            String text = TranslationCache.stripHtml(fg_chat.this.suggestion);
            fg_chat.this.setInputs("", text, true);
            Animation animation = AnimationUtils
                    .loadAnimation(fg_chat.this.getHostActivity().getApplicationContext(), R.anim.pop_out);
            animation.setAnimationListener(new AnimationEndListener());
            fg_chat.this.suggestionLayout.startAnimation(animation);
        }

        /**
         * Only the end of the animation matters: it clears the suggestion and hides the bar.
         */
        class AnimationEndListener implements Animation.AnimationListener {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fg_chat.this.showSuggestion("", true);
            }
        }
    }

    /**
     * Starts speech recognition for one side with request code side + 2, which onResult maps back
     * to the side. An "auto" side listens in its detected language, and the prompt names that
     * language.
     */
    class MicClickListener implements android.view.View.OnClickListener {
        private final int side;

        public MicClickListener(int side) {
            this.side = side;
        }

        @Override
        public void onClick(View view) {
            // When the unavailable toast is shown, the tap does nothing else.
            if (AppMessages.showUnavailableToast(fg_chat.this.getHostActivity())) {
                return;
            }
            TtsManager.stopAllSpeech();
            String lang = fg_chat.this.langCodeAt(this.side);
            String name = LocaleUtil.flagTable.getObject(lang).getStringValue("name");
            String prompt = LocaleUtil.getStringRes(R.string.txt_1_content_title_speak_lang) + "\n" + name;
            SpeechLanguage.startSpeechRecognitionFor(fg_chat.this.getHostActivity(), lang, prompt, this.side + 2);
            fg_chat.this.scrollToLast();
        }
    }

    /**
     * Tapping a side's row opens the input panel for that side. Tapping the side that is already
     * open closes it instead.
     */
    class SideClickListener implements android.view.View.OnClickListener {
        private final int side;

        public SideClickListener(int side) {
            this.side = side;
        }

        private void scrollInputToEnd() {
            fg_chat.this.simulateTouch();
            EditText input = fg_chat.this.inputField;
            input.setSelection(input.getText().length());
        }

        @Override
        public void onClick(View view) {
            if (AppMessages.showUnavailableToast(fg_chat.this.getHostActivity())) {
                return;
            }
            if (fg_chat.mode == 1 && fg_chat.side == this.side) {
                fg_chat.this.setMode(0);
                fg_chat.this.hideKeyboard();
                fg_chat.this.scheduleScrolls(1000, 1);
                return;
            }
            // Switching from the other side clears both fields and the suggestion, so the old
            // side's text is not translated in the new direction.
            if (fg_chat.side == fg_chat.this.otherSide(this.side)) {
                fg_chat.this.setInputs("", "", false);
                fg_chat.this.showSuggestion("", false);
            }
            fg_chat.side = this.side;
            fg_chat.this.setMode(1);
            if (AppState.SdkInfo.hidePanelOnKeyboard) {
                fg_chat.this.setPanelVisible(false);
            }
            // The synthetic touch and cursor move wait 100 ms, until the panel is shown. Scrolls
            // follow at 0 and 1000 ms.
            new Handler().postDelayed(this::scrollInputToEnd, 100);
            fg_chat.this.scheduleScrolls(1000, 1);
        }
    }

    class SideLongClickListener implements android.view.View.OnLongClickListener {
        private final int side;

        public SideLongClickListener(int side) {
            this.side = side;
        }

        /**
         * Opens the language picker for this side. Returning false leaves the long press
         * unconsumed.
         */
        @Override
        public boolean onLongClick(View view) {
            fg_chat.this.showLangPicker(this.side);
            return false;
        }
    }

    /**
     * Tapping a row stops speech that is playing. Otherwise it stamps time_menu 4000 ms ahead,
     * redraws the list and speaks the translation.
     */
    class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            if (TtsManager.stopIfBusy()) {
                return;
            }
            HashMap item = (HashMap) fg_chat.this.history.get(position);
            String text = (String) item.get("to_txt");
            String lang = (String) item.get("to_xx");
            item.put("time_menu", DateUtils.getCurrentTimeMillis() + 4000);
            fg_chat.this.adapter.notifyDataSetChanged();
            fg_chat.this.speakText(lang, text);
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Returning true consumes the long press after the row's popup menu is shown.
         */
        @Override
        public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
            fg_chat.this.showItemMenu(position);
            return true;
        }
    }
}
