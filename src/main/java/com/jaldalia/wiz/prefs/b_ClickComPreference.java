/*
 * Turns taps on fixed preference keys into app actions: opening the privacy policy link or the
 * consent form, sharing, opening a social page, the about dialog, or adding a home-screen
 * shortcut. onClick reads the preference key, runs the branch whose literal matches, and then
 * reports the click with its key through EventDispatcher. The context passed at inflation is kept
 * and cast to Activity. The consent branch casts it further to DrawerBaseActivity to reach its
 * banner view.
 */
package com.jaldalia.wiz.prefs;

import res.PosKeys;
import res.IconIds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.core.AppState;

import app.drawer.DrawerBaseActivity;
import app.translate.AdHelper;
import app.translate.AppHelper;
import app.translate.EventDispatcher;
import app.translate.RateHelper;

public class b_ClickComPreference extends Preference {
    //-----------------------------------------------------------------
    // Parent Links
    //-----------------------------------------------------------------

    // Parent
    final Context context;

    //-----------------------------------------------------------------
    // Constructor: Called on Dialog Inflation
    //-----------------------------------------------------------------

    public b_ClickComPreference(
            Context context,
            AttributeSet attrs
    ) {
        super(
                context,
                attrs
        );

        // Parent
        this.context =
                context;
    }

    //-----------------------------------------------------------------
    // Click Behavior
    //-----------------------------------------------------------------

    @Override
    protected void
    onClick() {
        // The cast runs before any key check, so every click needs the preference to have been
        // inflated with an Activity context.
        Activity act = (Activity) context;

        // The key is compared with each literal in separate if blocks. The literals differ, so at
        // most one branch runs. The final event is sent for every key, matched or not.
        String key =
                getKey();

        // Show Privacy Policy
        if (
                key.equals(
                        "com show_web_policy"
                )
        ) {
            // ACTION_VIEW with the policy URL lets the system choose an app to open it.
            Intent intent =
                    new Intent(
                            Intent.ACTION_VIEW
                    );

            intent.setData(
                    Uri.parse(
                            AppState.AdIds.privacyPolicyUrl
                    )
            );

            // When no app can handle the link, the exception is swallowed and the click still
            // reaches the event at the end.
            try {
                getContext()
                        .startActivity(
                                intent
                        );
            } catch (
                    ActivityNotFoundException ignored
            ) {
            }
        }

        // Show GDPR Consent Dialog
        if (
                key.equals(
                        "com show_gdpr_consent"
                )
        ) {
            // The host must be a DrawerBaseActivity, since the cast reads its bannerView for the
            // consent check.
            AdHelper.checkConsentForm(
                    act,
                    ((DrawerBaseActivity) act
                    )
                            .bannerView
            );
        }

        // Share App
        if (
                key.equals(
                        "com share_app"
                )
        ) {
            RateHelper
                    .shareApp(
                            act
                    );

        }

        // Show Facebook Page
        if (
                key.equals(
                        "com show_facebook"
                )
        ) {
            RateHelper
                    .openFacebookPage(
                            act,
                            "examplestudio"
                    );
        }

        // Show About Dialog
        if (
                key.equals(
                        "com about_app"
                )
        ) {
            AppHelper.showInfoDialog(
                    act
            );
        }

        // Create Shortcut
        if (
                key.equals(
                        "com shortcut_app"
                )
        ) {
            // Passes the running activity's class as the shortcut target, along with a fixed id
            // string and resource values for the name and icon.
            AppHelper
                    .createShortcut(
                            act
                                    .getClass(),
                            "app_shortcut",
                            PosKeys.shortcutName,
                            PosKeys.shortcutName,
                            IconIds.shortcutIcon
                    );

        }

        // Send Event
        EventDispatcher.sendEvent(
                "click_com_pref",
                true,
                "key",
                key
        );
    }
}
