/*
 * A fragment that lets the user pick a text-to-speech voice for one language and tune its rate and
 * pitch. On view creation it reads the current voice from the event data under
 * "fg_tts_voice_xsel". It then lists every engine voice of that language, with an optional
 * Internet entry on top. Tapping an entry marks it selected, refreshes the label and sliders, and
 * speaks a sample. The selection lives only in the "selected" flag of the static voiceEntries
 * maps, which getSelectedIndex scans for. Saving stores the voice name under a per-locale
 * preference, hands the new config back through the event data and pops the navigation stack.
 */
package com.jaldalia.lang.frag.fg_tts_voice_sel_plus;

import androidx.navigation.Navigation;

import adapter.VoiceListAdapter;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import res.Layouts;
import app.res.ids.StringResIds;
import res.ViewIds;

import app.speech.JsonObject;
import app.speech.ResultCallback;
import app.speech.VoiceConfig;

import app.translate.AppMessages;
import app.translate.AudioActions;
import app.translate.EventDispatcher;
import app.translate.HttpClient;
import app.translate.LocaleUtil;
import app.translate.PrefsHelper;
import app.translate.ResourceHelper;
import app.translate.StringUtil;
import app.translate.ThemeManager;
import app.translate.TranslationCache;
import app.translate.TtsManager;
import app.translate.VoiceSorter;

import core.ActionType;
import app.core.AppState;
import core.EngineType;
import core.EventKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class fg_tts_voice_xsel extends androidx.fragment.app.Fragment implements ResultCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    private String argument1;
    private String argument2;
    private TextView voiceLabel;
    private View rootView;
    private LinearLayout panelLayout;
    private LinearLayout titleLayout;
    private LinearLayout controlsLayout;
    private SeekBar rateBar;
    private SeekBar pitchBar;
    private Button saveButton;
    private Button resetButton;
    public ListView voiceList;
    /**
     * Static list shared by every instance of this fragment, which loadVoiceList clears and
     * rebuilds; each element is a HashMap with keys such as "locale_str", "engine_name",
     * "voice_name", "not_installed" and "selected".
     */
    public static final ArrayList voiceEntries = new ArrayList();
    /**
     * Static list of recent selection strings; only its first maxLastSelections entries are ever
     * persisted.
     */
    public static final ArrayList lastSelections = new ArrayList();
    public VoiceConfig savedVoice = new VoiceConfig();
    /**
     * Working config changed by selectVoice and replaced outright by applySelection, while
     * savedVoice keeps the voice this screen was opened with.
     */
    public VoiceConfig selectedVoice = new VoiceConfig();
    public final int maxLastSelections = 5;
    public VoiceListAdapter voiceAdapter;

    public String statusText = "";

    /**
     * Preference key prefix; the full key is this prefix followed by the locale string, one stored
     * voice name per locale.
     */
    public final String voiceKeyPrefix = "fg_tts_voice_xsel__vf_";

    /**
     * Always writes exactly maxLastSelections slots, keys ending 0 to 4, so stale values are
     * overwritten: with two recent entries, slots 2, 3 and 4 are written as empty strings.
     */
    public void saveLastSelections()
    {
        for (int slot = 0; slot < maxLastSelections; slot++)
        {
            String entry = "";

            if (slot <= lastSelections.size() - 1)
            {
                entry = (String) lastSelections.get(slot);
            }

            PrefsHelper.putString("fg_sel_tts_voice__last_sel__" + slot, entry);
        }

        PrefsHelper.commit();
    }

    /**
     * Removes every entry equal to lang, not only the first, and uses the iterator's own remove so
     * the loop can delete while walking the list.
     */
    public void removeLastSelection(String lang)
    {
        for (Iterator iterator = lastSelections.listIterator(); iterator.hasNext(); )
        {
            String entry = (String) iterator.next();
            if (entry.equals(lang))
            {
                iterator.remove();
            }
        }
    }

    public void saveVoicePref(String locale, String voice)
    {
        PrefsHelper.putString(voiceKeyPrefix + locale, voice);
        PrefsHelper.commitChanges();
    }

    public String loadSavedVoiceName(String locale)
    {
        return PrefsHelper.getString(voiceKeyPrefix + locale, "");
    }

    /**
     * Reads the entry's "net_xx" value before the entry is removed, drops it from the recent
     * selections and persists them, then deletes the entry and sets the adapter again so the list
     * redraws.
     */
    public void removeVoiceAt(int index)
    {
        HashMap item = (HashMap) voiceEntries.get(index);
        String locale = (String) item.get("net_xx");
        removeLastSelection(locale);
        saveLastSelections();
        voiceEntries.remove(index);
        voiceList.setAdapter(voiceAdapter);
    }

    private void refreshList()
    {
        loadVoiceList();
        voiceAdapter.notifyDataSetChanged();
        // Scrolls after the adapter is told about the rebuilt data, so the selected row's index
        // matches what is shown.
        voiceList.smoothScrollToPosition(getSelectedIndex());
        updateLabel();
        updateControls();
    }

    /**
     * Rate and pitch go back to 1.0 and both bars move to the progress values the config derives,
     * before applySelection runs, because applySelection reads its rate and pitch back from the
     * bars.
     */
    public void resetVoice()
    {
        selectedVoice.setSpeechRate(1.0f);
        selectedVoice.setPitch(1.0f);
        rateBar.setProgress(selectedVoice.rateProgress);
        pitchBar.setProgress(selectedVoice.pitchProgress);
        applySelection();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Any sample in progress is stopped before the click is handled, whichever button was
        // pressed.
        TtsManager.stopAllSpeech();
        if (id == ViewIds.backButton)
        {
            Navigation.findNavController(getAppActivity(), ViewIds.container).popBackStack();
        }
        if (id == ViewIds.saveButton)
        {
            saveVoice();
        }
        if (id == ViewIds.resetButton)
        {
            resetVoice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both argument fields stay null.
        if (getArguments() != null)
        {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(Layouts.fg_tts_voice_xsel, container, false);
        // titleLayout and panelLayout (set in bindViews) are both looked up with
        // ViewIds.panelLayout.
        this.titleLayout = rootView.findViewById(ViewIds.panelLayout);
        controlsLayout = rootView.findViewById(ViewIds.controlsLayout);
        savedVoice = (VoiceConfig) EventDispatcher.fetchEventData("fg_tts_voice_xsel", true).get("voice");

        if (selectedVoice != null)
        {
            // The working voice starts as savedVoice.copy(), not savedVoice itself, so savedVoice
            // keeps the voice the screen was opened with and saveVoice can fall back to it.
            selectedVoice = savedVoice.copy();
        }

        // bindViews must run before setupListView, since updateControls there uses the bars and
        // resetButton that bindViews assigns.
        bindViews();
        TextView statusView = titleLayout.findViewById(ViewIds.statusText);
        statusView.setText("");

        String titleTxt = ResourceHelper.getStringRes(StringResIds.voiceSelectTitle) + " - " + LocaleUtil.displayName(selectedVoice.locale);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleTxt);

        setupListView();

        // Registers for results so onResult receives the voice refresh started in onResume;
        // onDestroy unregisters it.
        EventDispatcher.addListener(this);
        AppState.screenInfo.fragmentClass = getClass();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        EventDispatcher.removeListener(this);
        super.onDestroy();
    }

    AppCompatActivity getAppActivity()
    {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Both bars use a 0 to 100 range and start from selectedVoice's progress values; listeners are
     * attached after setProgress.
     */
    private void bindViews()
    {
        panelLayout = rootView.findViewById(ViewIds.panelLayout);
        rateBar = rootView.findViewById(ViewIds.rateBar);
        pitchBar = rootView.findViewById(ViewIds.pitchBar);
        saveButton = rootView.findViewById(ViewIds.saveButton);
        resetButton = rootView.findViewById(ViewIds.resetButton);
        voiceLabel = rootView.findViewById(ViewIds.voiceLabel);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        rateBar.setMax(100);
        pitchBar.setMax(100);
        rateBar.setProgress(selectedVoice.rateProgress);
        pitchBar.setProgress(selectedVoice.pitchProgress);
        rateBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        ThemeManager.applyThemeToChildren(panelLayout);
    }

    /**
     * Position -1 is ignored; otherwise every entry's flag is cleared first so at most one stays
     * true, then locale parts, engine and voice name are copied into selectedVoice, leaving rate
     * and pitch unchanged.
     */
    public void selectVoice(int position)
    {
        if (position == -1)
        {
            return;
        }

        for (int i = 0; i <= voiceEntries.size() - 1; i++)
        {
            HashMap voiceData = (HashMap) voiceEntries.get(i);
            voiceData.put("selected", false);
        }

        HashMap entry = (HashMap) voiceEntries.get(position);
        entry.put("selected", true);
        String locale = (String) entry.get("locale_str");
        this.selectedVoice.language = LocaleUtil.languageOf(locale);
        this.selectedVoice.country = LocaleUtil.countryOf(locale);
        this.selectedVoice.locale = locale;
        this.selectedVoice.engine = (String) entry.get("engine_name");
        this.selectedVoice.voiceId = (String) entry.get("voice_name");
    }

    /**
     * Returns the index of the first entry whose "selected" flag is true, or -1 when none is or
     * the list is empty; every entry built by loadVoiceList carries this flag.
     */
    public int getSelectedIndex()
    {
        for (int i = 0; i <= voiceEntries.size() - 1; i++)
        {
            Boolean sel = (Boolean) ((HashMap) voiceEntries.get(i)).get("selected");
            if (sel)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fills voiceEntries before the adapter is created on that same list, so adapter positions
     * equal list indexes.
     */
    public void setupListView()
    {
        voiceList = rootView.findViewById(ViewIds.voiceList);
        loadVoiceList();
        voiceAdapter = new VoiceListAdapter(this, voiceEntries);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnItemClickListener((new ItemClickHandler()));
        updateLabel();
        updateControls();
    }

    class ItemClickHandler implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // The tapped position indexes voiceEntries directly; selection, then view update, then
            // a spoken sample.
            selectVoice(position);
            onVoiceChosen();
            applySelection();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Asks for a voice refresh after 1000 ms, tagged with a marker key that onResult checks
        // for.
        TtsManager.refreshVoicesDelayed(1000, new JsonObject("wiz_tts - master-table - created", true));
    }

    @Override
    public void onResult(JsonObject result)
    {
        // Only results carrying the marker rebuild the list, and the rebuild goes through the UI
        // thread since it touches views.
        if (result.containsKey("wiz_tts - master-table - created"))
        {
            refreshOnUiThread();
        }

        result.hasKey(ActionType.back_click);
    }

    public void loadVoiceList()
    {
        // Clearing first keeps the static list from collecting duplicates across rebuilds.
        voiceEntries.clear();

        String savedVoiceName = loadSavedVoiceName(savedVoice.locale);
        String lang = LocaleUtil.languageOf(savedVoice.locale);
        int voiceCount = TtsManager.voices.size();

        for (int i = 0; i <= voiceCount - 1; i++)
        {
            HashMap voiceMap = (HashMap) TtsManager.voices.get(i);
            String locale = (String) voiceMap.get("locale_group");
            String voiceLang = LocaleUtil.languageOf(locale);

            // Filters by language only, not country: if languageOf gives "en" for both "en_US" and
            // "en_GB", voices of both regions are listed.
            if (voiceLang.equals(lang))
            {
            }
            else
            {
                continue;
            }

            TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) voiceMap.get("engine");
            Voice voice = (Voice) voiceMap.get("voice");
            String name = voice.getName();
            String infoName = TtsManager.buildVoiceLabel(engine.name, voice, "\n");

            // Voices flagged as not installed stay in the list but are marked for download.
            boolean notInstalled = voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED);
            String flagName = LocaleUtil.flagForLocale(locale);
            String landName = LocaleUtil.displayName(locale);
            String label = engine.label;

            // Any engine whose package name contains "google" gets a fixed label instead of its
            // own.
            if (engine.name.contains("google"))
            {
                label = "Android TTS";
            }

            String variant = voice.getLocale().getVariant();

            if (!variant.isEmpty())
            {
                label += "\n" + variant;
            }

            // Not-installed labels are cut to 22 characters before the download hint is added on a
            // new line.
            if (notInstalled)
            {
                label = StringUtil.truncate(label, 22) + "\n >> download";
            }

            HashMap selectorEntry = new HashMap();
            selectorEntry.put("flag", flagName);
            selectorEntry.put("name", infoName);
            selectorEntry.put("land", landName);
            selectorEntry.put("engine_str", label);
            selectorEntry.put("locale_str", locale);

            selectorEntry.put("voice_name", name);
            selectorEntry.put("engine_name", engine.name);
            selectorEntry.put("engine_label", engine.label);
            selectorEntry.put("not_installed", notInstalled);
            selectorEntry.put("selected", false);
            selectorEntry.put("type", 1);
            voiceEntries.add((selectorEntry));

            // The saved voice is preselected while building; the sorts and insertion below move
            // the map itself, flag included, so getSelectedIndex still finds it.
            if (name.equals(savedVoiceName))
            {
                selectVoice(voiceEntries.size() - 1);
            }
        }

        // Two sort passes, "name" then "land"; the "land" pass runs last.
        VoiceSorter.sortByLocale(voiceEntries, "name", Locale.getDefault());
        VoiceSorter.sortByLocale(voiceEntries, "land", Locale.getDefault());

        // The Internet entry is added only when the saved voice's language tag is a supported
        // target language.
        if (!TranslationCache.isSupportedTargetLang(savedVoice.languageTag))
        {
            return;
        }

        // add Internet entry to list
        HashMap selectorEntry = new HashMap();
        String flagName = LocaleUtil.flagResource(savedVoice.locale);
        String landName = LocaleUtil.displayLanguage(savedVoice.language);
        selectorEntry.put("flag", flagName);
        selectorEntry.put("name", ResourceHelper.getStringRes(StringResIds.internetVoiceName));
        selectorEntry.put("land", landName);
        selectorEntry.put("engine_str", ResourceHelper.getStringRes(StringResIds.internetEngineLabel));
        selectorEntry.put("not_installed", false);
        selectorEntry.put("locale_str", savedVoice.locale);

        selectorEntry.put("voice_name", "inet_voice");
        selectorEntry.put("engine_name", "inet_engine");
        selectorEntry.put("engine_label", "inet_engine");
        selectorEntry.put("selected", false);
        selectorEntry.put("type", 1);
        // Inserting at index 0 shifts every engine entry down by one.
        voiceEntries.add(0, selectorEntry);

        // The Internet entry is chosen when it was the saved voice, or as a fallback when no
        // engine voice name matched.
        if (savedVoiceName.equals("inet_voice") || getSelectedIndex() == -1)
        {
            selectVoice(0);
        }
    }


    // update for new selection
    // highlight list
    public void onVoiceChosen()
    {
        int pos = getSelectedIndex();

        if (pos == -1)
        {
            return;
        }

        notifyListChanged();
        voiceList.smoothScrollToPosition(getSelectedIndex());
        updateLabel();
        updateControls();
    }

    public void updateLabel()
    {
        int pos = getSelectedIndex();

        if (pos == -1)
        {
            return;
        }

        HashMap entry = (HashMap) voiceEntries.get(pos);
        Object land = entry.get("land");
        Object name = entry.get("name");
        // Shows land and name separated by two spaces; the name may already contain line breaks
        // from buildVoiceLabel.
        voiceLabel.setText("" + land + "  " + name);
    }

    public void updateControls()
    {
        // For the Internet engine the sliders and reset button are hidden with INVISIBLE, which
        // keeps their layout space.
        if (selectedVoice.engine.equals("inet_engine"))
        {
            controlsLayout.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            controlsLayout.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        }

        rateBar.setProgress(selectedVoice.rateProgress);
        pitchBar.setProgress(selectedVoice.pitchProgress);
    }

    /**
     * With a selection, a fresh config is built from the entry at 1.0 rate and pitch; with none,
     * savedVoice is copied. In both cases the bar values replace rate and pitch after the
     * preference is written, and only the voice name goes to the preference.
     */
    public void saveVoice()
    {
        VoiceConfig targetVoice = new VoiceConfig();
        int pos = getSelectedIndex();

        if (pos != -1)
        {
            HashMap entry = (HashMap) voiceEntries.get(pos);
            String locale = (String) entry.get("locale_str");
            targetVoice.language = LocaleUtil.languageOf(locale);
            targetVoice.country = LocaleUtil.countryOf(locale);
            targetVoice.locale = locale;
            targetVoice.engine = (String) entry.get("engine_name");
            targetVoice.voiceId = (String) entry.get("voice_name");
            targetVoice.setPitch(1.0f);
            targetVoice.setSpeechRate(1.0f);

            // For a not-installed voice the toast depends on connectivity, but the single-space
            // utterance with that voice is sent either way.
            if ((Boolean) entry.get("not_installed"))
            {
                if (HttpClient.isConnected())
                {
                    AppMessages.showContextToast(getAppActivity(), "downloading voice");
                }
                else
                {
                    AppMessages.showContextToast(getAppActivity(), "need internet to download voice");
                }

                TtsManager.speakWithSettings(" ", targetVoice, null);
            }
        }
        else
        {
            targetVoice = savedVoice.copy();
        }

        saveVoicePref(targetVoice.locale, targetVoice.voiceId);
        targetVoice.setPitchProgress(pitchBar.getProgress());
        targetVoice.setRateProgress(rateBar.getProgress());
        // Marks the event data as executed with "voice_new" set to the new config, then leaves
        // this screen.
        EventDispatcher.fetchEventData("fg_tts_voice_xsel", true, EventKeys.executed, false).putPairs("voice_new", targetVoice, EventKeys.executed, true);
        Navigation.findNavController(getAppActivity(), ViewIds.container).popBackStack();
    }

    /**
     * Casts the value to String, so it suits text keys such as "voice_name" or "locale_str".
     */
    public String getVoiceField(String key, int index)
    {
        return (String) ((HashMap) voiceEntries.get(index)).get(key);
    }

    public void notifyListChanged()
    {
        voiceAdapter.notifyDataSetChanged();
    }

    public void refreshOnUiThread()
    {
        getAppActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                refreshList();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags pass; changes made by setProgress in code are ignored here.
        if (!fromUser)
        {
            return;
        }

        seekBar.getId();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * The sample plays once the drag ends, not on every progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        applySelection();
    }

    /**
     * Builds a new config from the selected entry and the current bar values, so slider changes
     * are heard in the sample. The Internet voice loads its audio in the background only for a
     * supported language tag; any other engine speaks the sample directly.
     */
    public void applySelection()
    {
        TtsManager.stopAllSpeech();
        int selectedIndex = getSelectedIndex();

        // An index of -1 or one past the end shows a "no voice selected" toast and speaks nothing.
        if (selectedIndex > voiceEntries.size() - 1 || selectedIndex == -1)
        {
            AppMessages.showContextToastRes(getAppActivity(), StringResIds.noVoiceSelected);
            return;
        }

        HashMap selectedEntry = (HashMap) voiceEntries.get(selectedIndex);
        String locale = (String) selectedEntry.get("locale_str");
        selectedVoice = new VoiceConfig(EngineType.src_loc, locale);
        selectedVoice.engine = (String) selectedEntry.get("engine_name");
        selectedVoice.locale = locale;
        selectedVoice.voiceId = (String) selectedEntry.get("voice_name");
        selectedVoice.setRateProgress(rateBar.getProgress());
        selectedVoice.setPitchProgress(pitchBar.getProgress());

        if (selectedVoice.engine.equals("inet_engine") && TranslationCache.isSupportedTargetLang(selectedVoice.languageTag))
        {
            AudioActions.loadAudioInBackground("1 2 3 4 5", selectedVoice.languageTag);
        }

        if (!selectedVoice.engine.equals("inet_engine"))
        {
            TtsManager.speakCleaned("1 2 3 4 5", selectedVoice, null);
        }
    }

    /**
     * Only the index is used; name and langTag are ignored.
     */
    public void onVoiceRemoved(String name, int index, String langTag)
    {
        removeVoiceAt(index);
    }
}
