/*
 * Application subclass that prepares shared state before any screen runs. When the base context
 * attaches it installs MultiDex. In onCreate it sets up constants, seeds the translation database
 * from an asset, then initialises preferences, translations, locale, strings and fonts, and
 * finally records the app use and the launch.
 */
package com.jaldalia.chalang.classes;

import androidx.multidex.MultiDex;

import app.chat.AppConstantsInit;
import app.chat.DatabaseFileCheck;

import android.app.Application;
import android.content.Context;

import app.core.AppState;

import app.fonts.FontUtil;

import app.translate.LocaleUtil;
import app.translate.PrefsHelper;
import app.translate.RateHelper;
import app.translate.TranslationDb;
import app.translate.LocalizedStrings;

public class globo extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, ahead of onCreate, so classes from secondary dex files can load when the
        // init calls below run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // AppState.context is set first because the init calls below read it, and
        // PrefsHelper.initPrefs receives it directly.
        super.onCreate();
        AppState.context = this;
        AppConstantsInit.setUpConstants();
        // The asset copy runs only when no database file exists yet; on later starts the existing
        // file is left as it is.
        if (DatabaseFileCheck.databaseExists() == false) {
            TranslationDb.openDatabase();
            TranslationDb.copyAssetToDb("app_empty.db");
        }

        PrefsHelper.initPrefs(AppState.context);
        TranslationDb.init();
        LocaleUtil.init();
        LocalizedStrings.loadSettings();
        FontUtil.init();
        PrefsHelper.recordAppUse();
        RateHelper.recordLaunch(AppState.context);
    }


}
