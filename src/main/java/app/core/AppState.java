/*
 * Static holders for values shared across the app; nothing here is synchronized, so fields are
 * read and written directly from wherever the code runs. The four final instances group mutable
 * settings behind one object each. The nested static classes hold plain static fields whose
 * defaults are set when each class is first loaded.
 */
package app.core;

import android.content.Context;
import android.os.Build;

/**
 * Global state of the app: the application context and the settings, flags and ids that the
 * screens and helpers share.
 */
public abstract class AppState {

    /** The application context, set by globo.onCreate. */
    public static Context context;

    /** The screen that shows now. */
    public static final ScreenInfo screenInfo = new ScreenInfo();
    /**
     * Starts true, so ads are on until something clears this field.
     */
    public static final AdSwitch adFlags = new AdSwitch();
    public static final Timing timing = new Timing();
    public static final Voice voice = new Voice();

    public static class ScreenInfo {
        public Class<?> fragmentClass;
    }

    public static class AdSwitch {
        public boolean enabled = true;
    }

    /**
     * The default gap is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    public static class Timing {
        /** Shortest gap between two shortcut requests. */
        public long minGapMillis = 24L * 60 * 60 * 1000;
    }

    public static class Voice {
        /** Folder of the speech files in the cache. */
        public String name = "voice";
    }

    public static class ActivityHolder {
        public static String adsRemovedKey = "ads_removed";
    }

    /**
     * All these flags start false, the Java default for static booleans without an initialiser.
     */
    public static class AdFlags {
        public static boolean active;
        public static boolean adsDisabled;
        public static boolean adsRemoved;
        public static boolean bypassGap;
        public static boolean debugEnabled;
        public static boolean glowDisabled;
        public static boolean networkDisabled;
        public static boolean showAll;
        public static boolean testAds;
    }

    /**
     * Ids start as empty strings, not null, so string methods can be called on them before they
     * are set.
     */
    public static class AdIds {
        public static boolean adsVisible = true;
        public static String appId = "";
        public static String bannerAdUnitId = "";
        public static String secondBannerId = "";
        public static String interstitialAdUnitId = "";
        public static String rewardedAdUnitId = "";
        public static String privacyPolicyUrl = "";
        public static boolean consentRequired;
        public static int skipCount = 2;
    }

    public static class AdKeys {
        public static String decryptionKey = "";
    }

    public static class AppInfo {
        public static String packageName = "com.jaldalia.chalang";
    }

    public static class AppSettings {
        public static String flavor = "";
        /**
         * Read once, when AppSettings loads. It holds the three-letter ISO 639-2 code of the
         * default locale, for example "eng" for English rather than "en". A later change of the
         * device locale is not seen.
         */
        public static String languageCode = java.util.Locale.getDefault().getISO3Language();
        public static String storeName = "";
        public static long minLaunches = 5;
        public static long firstPromptDays = 3;
        public static long repeatDays = 7;
    }

    public static class CacheConfig {
        public static String folderName = "";
    }

    public static class Crypto {
        public static String key = "";
    }

    public static class DbConfig {
        public static String dbName = "";
        public static String dbPath = "";
    }

    public static class EventKeys2 {
        public static boolean debug;
        public static boolean logEnabled;
        public static boolean forceRateDialog;
        public static boolean unlockD;
        public static boolean unlockE;
        public static boolean unlockJ;
        public static boolean unlockK;
    }

    public static class ModeState {
        /**
         * All four start at 0 until something sets them.
         */
        public static int modeId;
        public static int current;
        public static int previous;
        public static int translation;
    }

    public static class SdkInfo {
        /**
         * Captured at class load; the SDK level cannot change while the process lives.
         */
        public static int sdkInt = Build.VERSION.SDK_INT;
        public static String buildDate = "";
        public static Float screenInches = 0f;
        public static boolean isSmallScreen;
        public static boolean isLargeScreen;
        public static boolean isTablet;
        public static boolean screenLandscape;
        public static boolean keyboardOpen;
        public static boolean hidePanelOnKeyboard;
        /**
         * Set when SdkInfo is first loaded, in ms since the epoch, which can be later than the
         * process start.
         */
        public static long startTime = System.currentTimeMillis();
    }

    public static class Display {
        public static boolean compact;
    }

    public static class SliderRange {
        /**
         * Slider bounds are rate 0.1 to 3.0 and pitch 0.1 to 2.0; both ranges include 1.0.
         */
        public static float rateMin = 0.1f;
        public static float rateMax = 3.0f;
        public static float pitchMin = 0.1f;
        public static float pitchMax = 2.0f;
    }

    public static class TranslatorFlags {
        /**
         * Only useTranslationService starts on among the three choices, while all three
         * availability flags start true.
         */
        public static boolean useTranslationService = true;
        public static boolean useBmanTranslator;
        public static boolean useGlowTranslator;
        public static boolean available = true;
        public static boolean bmanAvailable = true;
        public static boolean glowAvailable = true;
        public static String activationResponse = "";
        public static long activationTime;
        public static String status = "";
    }

    public static class UiConfig {
        public static String version = "";
        public static int layoutRes;
        /**
         * Null until set, so callers must check before indexing.
         */
        public static int[] viewIds;
    }
}
