/*
 * Runs the app's start-up steps and then hosts its screens. onCreate does first-run setup,
 * start-up settings, theme and text size, and only then inflates the layout, sets up the drawer
 * and registers itself with EventDispatcher. It also watches the keyboard, loads the banner, shows
 * the rate prompt if due and starts the TTS engines. Activity results and back presses go out as
 * events. ad_visi__set events come back through onResult to show or hide the banner.
 */
package com.jaldalia.chalang.acti_alpha;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jaldalia.chalang.R;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import app.chat.AppStartupSetup;
import app.common.DataKeys;
import app.drawer.DrawerBaseActivity;
import app.speech.JsonObject;
import app.speech.ResultCallback;
import app.translate.AdHelper;
import app.translate.AppHelper;
import app.translate.EventDispatcher;
import app.translate.RateHelper;
import app.translate.ThemeManager;
import app.translate.TtsManager;
import core.ActionType;

/**
 * The main activity. It runs the start-up steps, hosts the screens in R.id.main and passes its
 * results, back presses and banner requests on through EventDispatcher.
 */
public class acti_alpha extends DrawerBaseActivity implements ResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both set-up calls run ahead of super.onCreate, so they take place before the drawer base
        // class does any of its own set-up.
        AppStartupSetup.firstRunSetup(this);
        AppStartupSetup.applyStartupSettings(this);
        // Theme and text size must be set before the layout is inflated.
        ThemeManager.initTheme(this, "1", false);
        ThemeManager.applyTextSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_alpha);
        setupDrawer();
        // Registering here is what lets onResult receive the ad_visi__set events that screens such
        // as big text and the promo list send.
        EventDispatcher.addListener(this);
        AppHelper.watchKeyboard(this, R.id.drawer);
        AdHelper.loadBanner(this, bannerView);
        RateHelper.showRateIfDue(this);
        TtsManager.initEngines(new JsonObject());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recolours or recreates after a return from the theme editor or a text size change.
        ThemeManager.applyPendingRecreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes out as one event, whatever its request code, and the activity keeps
        // none of it. A screen picks its own result out by request_code, as the save-all picker
        // with code 40 does.
        EventDispatcher.sendEvent(DataKeys.new_data_tag, true, DataKeys.request_code, requestCode,
                DataKeys.result_code, resultCode, DataKeys.intent, data);
    }

    /**
     * The chat on top with its input panel open takes the back press to close the panel; otherwise
     * the previous screen shows, or the app closes.
     */
    @Override
    public void onBackPressed() {
        // R.id.main must hold a fragment with a child manager; otherwise this chain throws a
        // NullPointerException.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // mode 1 means the chat's input panel is open. Sending blank input sets it back to 0.
        boolean chatInput = fg_chat.mode == 1 && top instanceof fg_chat;
        // back_click is sent before the decision, so listeners hear every press, even the one that
        // closes a screen.
        EventDispatcher.sendEvent(ActionType.back_click, true);
        // Skipping super leaves the screen stack as it is. The open panel is left for the chat to
        // close when it hears back_click.
        if (!chatInput) super.onBackPressed();
    }

    @Override
    public void onResult(JsonObject result) {
        if (result.hasKey(ActionType.ad_visi__set)) {
            // The int is used as a View visibility constant; for example, View.GONE hides the
            // banner while big text is on top.
            findViewById(R.id.banner).setVisibility(result.getPrimitiveInt(ActionType.ad_visi__set));
        }
    }
}
