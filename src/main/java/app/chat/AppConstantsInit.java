package app.chat;

import app.core.AppState;

/**
 * setUpConstants reads AppState.context, so that must be set before this is called.
 */
public abstract class AppConstantsInit {
    /*
     * alustaa yleiset staattiset tilat
     */
    public static void setUpConstants() {

        // mainos välttämättömät
        AppState.AdIds.privacyPolicyUrl = "http://privacy.example/privacy-policy-for-apps/pp-conversation-translator/";
        AppState.AdIds.appId = "YOUR_ADMOB_APP_ID";
        AppState.AdIds.bannerAdUnitId = "YOUR_ADMOB_UNIT_ID_1";
        AppState.AdIds.interstitialAdUnitId = "YOUR_ADMOB_UNIT_ID_1";
        AppState.AdIds.rewardedAdUnitId =  "YOUR_ADMOB_UNIT_ID_2";


        // ui config 
AppState.UiConfig.version = "4"; 
// These are raw resource ids. They must match the generated R values of this build.
AppState.UiConfig.layoutRes = 2131492892; 
AppState.UiConfig.viewIds = new int[]{2131296683, 2131296681, 2131296682}; 

        // db kasittely
        AppState.DbConfig.dbName = "app.db"; 
        // dbName must be assigned first, because the absolute path is derived from it. It is the
        // same file that DatabaseFileCheck tests.
        AppState.DbConfig.dbPath = AppState.context.getDatabasePath(AppState.DbConfig.dbName).getAbsolutePath();


        // cache kasittely 
        AppState.CacheConfig.folderName = "cache-image"; 

        // app asetuskasittely
        AppState.AppSettings.storeName = "gplay"; 

        // app versio
        AppState.SdkInfo.buildDate = "2024-10-03  13:40:48"; 
AppState.ModeState.modeId = 2001097563; 



    }



}
