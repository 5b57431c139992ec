/*
 * Fragment that shows one text large in an EditText, with menu actions that change the font size,
 * cycle an animation and toggle editing. onCreateView takes the text and language from event data
 * kept under this class's name when any is present, and otherwise restores them from prefs;
 * onDetach writes them back. updateText applies animation, size, typeface and cursor blink to the
 * editor, so setupEditor must first have found the view and saved its key listener. Ads are hidden
 * while the fragment is attached, and the screen is kept on while it is resumed.
 */
package com.jaldalia.lang.frag.fg_big_text;

import app.res.ids.LayoutResIds;
import res.AnimIds;
import res.FragmentIds;
import res.ViewIds;

import app.drawer.DrawerBaseActivity;

import app.speech.JsonObject;
import app.speech.ResultCallback;

import app.translate.ArrayUtil;
import app.translate.AppHelper;
import app.translate.EventDispatcher;
import app.translate.PrefsHelper;
import app.translate.ViewHelper;

import app.fonts.FontUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import core.ActionType;
import app.core.AppState;
import core.EventKeys;

public class fg_big_text extends Fragment implements ResultCallback {

    public boolean restored = false;

    /**
     * Static, so every instance shares one value; decreaseSize and increaseSize keep it between 8
     * and 800 before scaling.
     */
    public static int fontSize = 40;
    public boolean editMode = false;
    /**
     * Maps each animation name to an AnimIds value; the keys are the five names cycleAnimation
     * passes, so getPrimitiveInt in updateText can look up the current name.
     */
    public JsonObject animators = createAnimators();
    public int maxFontSize = 60;
    public int fontStep = 8;
    /**
     * Gives keys such as "fg_big_text__text", because getSimpleName returns the bare class name.
     */
    public String prefPrefix = this.getClass().getSimpleName() + "__";
    public String text = "hello !!!";
    public String animation = "nothing";
    public String langCode = "";
    public int cursorDelay = 1000;
    private EditText textView;
    /**
     * Holds the editor's own key listener, because setEditable(false) replaces it with null and
     * setEditable(true) needs it back.
     */
    private KeyListener keyListener;
    private View rootView;


    private void setupViews(View rootView) {


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ads
        AppState.AdIds.adsVisible = false;
        // Ads are marked hidden while this fragment is attached. The flag is set back to true,
        // with View.VISIBLE sent, further down.
        EventDispatcher.sendEvent(ActionType.ad_visi__set, View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) restored = true;

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutResIds.layoutMainId, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(FragmentIds.bigTextLayoutId, container, false);
        EventDispatcher.addListener(this);
        JsonObject data;
        // A non-empty result supplies the text and language, which then take priority over the
        // saved prefs.
        data = EventDispatcher.fetchEventData(getClass().getSimpleName(), true, EventKeys.executed, false);
        if (data.isEmpty() == false) {
            text = data.getStringValue("text");
            langCode = data.getStringValue("lang_xx");
            // Passed-in text always starts without animation, whatever was saved before.
            animation = "nothing";
            // Marks this data as handled by setting EventKeys.executed on it.
            data.putPairs(EventKeys.executed, true);
        } else {
            loadPrefs(); // restore values
        }
        // setupEditor must come first: it assigns textView, which updateText dereferences.
        setupEditor();
        updateText();
        setupViews(rootView);

        AppState.screenInfo.fragmentClass = this.getClass();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener call in onCreateView, so the listener is registered only
        // while the view exists.
        EventDispatcher.removeListener(this);
        ViewHelper.stopAnimations();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Saves the text last read back by setEditable(false); edits typed since editing was last
        // switched on are not read at this point.
        savePrefs();

        // ads
        AppState.AdIds.adsVisible = true;
        EventDispatcher.sendEvent(ActionType.ad_visi__set, View.VISIBLE);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == ViewIds.increaseSizeId) {
            increaseSize();
            return true;
        }
        if (id == ViewIds.decreaseSizeId) {
            decreaseSize();
            return true;
        }
        if (id == ViewIds.cycleAnimationId) {
            cycleAnimation();
            return true;
        }
        if (id == ViewIds.toggleEditModeId) {
            toggleEditMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        AppHelper.setKeepScreenOn(getHostActivity(), false);
        super.onPause();

    }


    // HELPER methods are below these lines


    Activity getHostActivity() {
        return this.getActivity();
    }

    public void decreaseSize() {
        // Example with the default step of 8, starting at 30: 22, then 14, then 8, and it stays at
        // 8 after that.
        fontSize = Math.max(fontSize - fontStep, 8);
        updateText();
    }

    public void toggleEditMode() {
        editMode = !editMode;
        setEditable(editMode);
    }


    @Override
    public void onResume() {
        super.onResume();

        // drawer
        DrawerBaseActivity drawerActivity = (DrawerBaseActivity) getActivity();
        if (drawerActivity != null) {
            drawerActivity.getSupportActionBar().show();
        }

        // Undone in onPause, so the screen stays on only while this fragment is in front.
        AppHelper.setKeepScreenOn(getHostActivity(), true);
    }

    public void increaseSize() {
        // Example on a large screen, where the step is 20: 790 becomes 800, and further presses
        // leave it at 800.
        fontSize = Math.min(fontSize + fontStep, 800);
        updateText();
    }

    @Override
    public void onResult(JsonObject result) {
        if (result.hasKey(EventKeys.changed) && getHostActivity() != null) {
            int sdkVersion;
            sdkVersion = AppState.SdkInfo.sdkInt;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void cycleAnimation() {
        // The five names passed here are the same keys that createAnimators registers.
        animation = (String) ArrayUtil.pickAfter(animation, "nothing", "pulsing", "flashing", "rotating", "yrotate");
        updateText();
    }


    public void updateText() {

        // animation
        ViewHelper.applyAnimation(textView, animators.getPrimitiveInt(animation));

        // size
        textView.setTextSize((int) (fontSize * ViewHelper.scale));

        // typeface
        if (FontUtil.hasTypeface(langCode)) {
            textView.setTypeface(FontUtil.typefaceFor(langCode));
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }

        ViewHelper.startCursorBlink(textView, cursorDelay);
    }

    public JsonObject createAnimators() {
        Object[] pairs = {
                "nothing", AnimIds.nothingId,
                "pulsing", AnimIds.pulsingId,
                "flashing", AnimIds.flashingId,
                "rotating", AnimIds.rotatingId,
                "yrotate", AnimIds.yrotateId};
        return new JsonObject(pairs);
    }

    public void setupEditor() {
        // Large screens get a larger step (20 instead of 8) and a larger maxFontSize.
        if (AppState.SdkInfo.isLargeScreen) {
            maxFontSize = 78;
            fontStep = 20;
        }

        textView = rootView.findViewById(ViewIds.textEditorId);
        textView.setText(text);
        // Must be captured before setEditable(false) sets the listener to null, or the original
        // would be lost.
        keyListener = textView.getKeyListener();
        setEditable(false);
    }

    public void loadPrefs() {
        // Defaults used on first run, when no prefs exist yet; they differ from the field
        // initialisers (30 instead of 40 for the size).
        text = PrefsHelper.getString(prefPrefix + "text", "HELLO !!!");
        fontSize = PrefsHelper.getInt(prefPrefix + "fsize", 30);
        animation = PrefsHelper.getString(prefPrefix + "anim", "nothing");
        langCode = PrefsHelper.getString(prefPrefix + "lang_xx", "en");
        cursorDelay = PrefsHelper.getInt(prefPrefix + "cursor", 1000);
    }

    public void savePrefs() {
        PrefsHelper.putString(prefPrefix + "text", text);
        PrefsHelper.putInt(prefPrefix + "fsize", fontSize);
        PrefsHelper.putString(prefPrefix + "anim", animation);
        PrefsHelper.putString(prefPrefix + "lang_xx", langCode);
        PrefsHelper.putInt(prefPrefix + "cursor", cursorDelay);
        PrefsHelper.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateText();


    }


    public void setEditable(boolean editable) {
        // Turns editing on by restoring the saved key listener and showing the cursor; turning it
        // off removes both, copies the editor's content into text and hides the keyboard.
        if (editable) {
            textView.setKeyListener(keyListener);
            textView.setCursorVisible(true);
            ViewHelper.startEditing(textView);
        } else {
            textView.setKeyListener(null);
            textView.setCursorVisible(false);
            // This is the only place where typed edits reach the text field, and so reach
            // savePrefs.
            text = textView.getEditableText().toString();
            ViewHelper.hideKeyboard(getHostActivity(), textView);
        }

    }


}
