package app.translate;

import android.content.res.Resources;

import app.core.AppState;

import app.speech.JsonArray;
import app.speech.JsonObject;

import app.config.BuildFlavor;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;

public abstract class LocaleUtil {
   /**
    * Read when the class is first used, so AppState.context must already be set by then.
    */
   private final static Resources resources = AppState.context.getResources();
   private final static String packageName = AppState.context.getPackageName();
   public static JsonObject flagTable = null;
   public static JsonObject countryFlags = null;
   public static JsonArray langTable = null;
   public static String[] languageList = null;
   public final static HashMap mapCache  = new HashMap();
   public final static HashMap nameCache = new HashMap();


      public static String flagForLocale(String loc) {
       JsonObject countryRow = null;
       String[] fields = null;
       String country = "globe";

       // Null or empty input gives "flag_globe".
       if (loc == null || loc.isEmpty()) {
           country = "globe";
       } else {
            fields = loc.split("_");
            // A code without a country part, such as "en", is returned unchanged and without the
            // "flag_" prefix.
            if (fields.length == 1) {
                return loc;
            } else {
                country = fields[1].toLowerCase(); /* zh_TW -> tw */
                // Needs countryFlags to have been loaded by init(). A country missing from it
                // gives "flag_globe".
                countryRow = countryFlags.getObject(country);
                country = (countryRow != null) ? (String) countryRow.get("flag") : "globe";
            }
        }
        return "flag_" + country;
    }

    public static String flagResource(String loc) {
        JsonObject map = null;
        String[] fields = null;        String language ="globe";

        // Null, empty and country-less codes give "globe" without the "flag_" prefix. Every other
        // result carries the prefix.
        if (loc == null || loc.isEmpty()) {
            return "globe";
        } else {
            fields = loc.split("_");
            if (fields.length == 1) {
                return "globe";
            } else {
                language = fields[0];
                // Turns the locale into a flagTable key, and flagTable is keyed by the net_xx
                // column. For example, "zh_HK" looks up "zh-CN" and "fr_FR" looks up "fr".
                if (loc.equals("zh_CN")) language = "zh-CN"; /* <item name="zh-rCN">  <-- values-zh-rCN/strings.xml */
                if (loc.equals("zh_HK")) language = "zh-CN";
                if (loc.equals("zh_TW")) language = "zh-TW"; /* <item name="zh-rTW">    */
                if (loc.equals("yue_HK")) language = "zh-CN"; /* Chinese Cantonese --> zh-CN flag */
                if (loc.equals("in_ID")) language = "id";
                if (loc.equals("grc")) language = "el"; /* Ancient Greek --> el */
                if (loc.equals("nb_NO")) language = "no"; /* nb_NO --> <item name="no"> */
                // Needs flagTable to have been loaded by init(). An unknown key gives
                // "flag_globe".
                map = flagTable.getObject(language);
                language = (map != null) ? (String) map.get("flag") : "globe";
            }
        }
        return "flag_" + language;
    }
    //_____________________________________________________________END OF flagResource()___

    public static String getStringRes(int resID) { return (resID == 0) ? "" : AppState.context.getString(resID); }

    public static String currentLanguage () {
        // Gives the form used in asset file names. That is "zh-rCN" for China, "zh-rTW" for
        // Taiwan, "zh_TW" for any other Chinese region, and otherwise the bare language, such as
        // "fr".
        final String language = Locale.getDefault().getLanguage();
        final String country  = Locale.getDefault().getCountry();

        /* regional language support (e.g. "zh-rCN", "zh-rTW"); any other Chinese defaults to zh_TW */

        String loc = (language.equals("zh")) ? "zh_TW" : language;

        if (language.equals("zh") && country.equals("CN")) loc = "zh-rCN";
        if (language.equals("zh") && country.equals("TW")) loc = "zh-rTW";

        /* aggregate the language family: de_AT, de_CH, ... --> de;  en_xx --> en */
        if (loc.startsWith("de")) loc="de";
        if (loc.startsWith("en")) loc="en";

        return (loc);
    }
    //___________________________________________________________END OF currentLanguage()___


    public static String currentCountry() {
        return (Locale.getDefault().getCountry());
    }
    //_____________________________________________________________END OF currentCountry()___


    public static String countryOf(String loc) {
        // "zh-TW" and "zh_TW" both give "TW". A code with one part or three parts gives "".
        String[] fields = loc.replace("-", "_").split("_");
        if (fields.length != 2) return ("");
        return fields[1];
    }
    //____________________________________________________________END OF countryOf()___


    public static String displayName(String loc) {
        // Names follow the default locale. For example, "de_AT" gives "German - Austria" when the
        // default locale is English.
        Locale locale = parseLocale(loc);
        String language = locale.getDisplayLanguage();
        String country  = locale.getDisplayCountry();
        String variant  = locale.getDisplayVariant();
        if (!country.isEmpty()) language = language + " - " + country;
        if (!variant.isEmpty()) language = language + " - " + variant;
        return (language);
    }
    //_____________________________________________________________END OF displayName()___


    public static JsonArray loadLanguageTable() {                                                             /* LOAD LANGUAGE_xx.TXT AT APP START */
        String fileData, fileName, langCode, country;
        // The language code picks the file, so French gives "language_fr.txt". The English file is
        // the fallback passed to readAsset.
        langCode = currentLanguage();
        fileName = "lang_db/language_" + langCode + ".txt";  /* auto-locale-file-name to look for (e.g "language_en.txt") */
        fileData = AssetUtil.readAssetTextOrFallback(fileName, "lang_db/language_en.txt");
        // parseTable gives null for a file without data rows.
        JsonArray tableList = MapListUtil.parseTable(fileData, ",");

        country  = currentCountry();

        if ((langCode.equals("en") && country.equals("US")) ) {     /* en in the US --> USA flag */
            // The table must contain a row whose net_xx value is "en", or record is null here.
            AbstractMap record = MapListUtil.findRecord(tableList, "net_xx", "en");
            record.put("flag", "us");
            record.put("land", "USA");
        }

        if (AppState.AppSettings.flavor.equals(BuildFlavor.TAIWAN)) {    /* Taiwan build uses its own flag resource */
           // The Taiwan flavor likewise needs a row whose flag is "tw". Only the first such row is
           // changed.
           AbstractMap record = MapListUtil.findRecord(tableList, "flag", "tw");
           record.put("flag", "tw2");
        }
        return (tableList);
    }
    //________________________________________________END OF loadLanguageTable() ___

    public static JsonObject loadFlagTable() {
        String fileData, fileName, langCode, country;
        langCode = currentLanguage();                                           //en
        fileName = "lang_db/language_" + langCode + ".txt";  /* auto-locale-file-name to look for (e.g "language_en.txt") */
        fileData = AssetUtil.readAssetTextOrFallback(fileName, "lang_db/language_en.txt");
        // Keyed by the net_xx column value, such as "en" or "zh-TW". These are the keys
        // flagResource looks up.
        JsonObject tableMap = TableParser.parseKeyedTable(fileData, "net_xx", ",");

        country  = currentCountry();                                            //US

        if ((langCode.equals("en") && country.equals("US")) ) {     /* en in the US --> USA flag */
            // Same requirements as in loadLanguageTable, but the row is found by key. A later row
            // with the same key has already replaced an earlier one.
            AbstractMap record = tableMap.getObject("en");
            record.put("flag", "us");
            record.put("land", "USA");
        }

        if (AppState.AppSettings.flavor.equals(BuildFlavor.TAIWAN)) {    /* Taiwan build uses its own flag resource */
            AbstractMap record = tableMap.getObject("zh-TW");
            record.put("flag", "tw2");
        }
        return (tableMap);
    }
        //________________________________________________END OF loadFlagTable() ___


    public static String displayLanguage(String loc) {
        // Gives only the language name. For example, "zh-TW" gives "Chinese" under an English
        // default locale.
        return parseLocale(loc).getDisplayLanguage();                                        // en / nl
    }


    public static String languageOf(String loc) {
        // "zh-HK" gives "zh". A string without separators is returned whole.
        String[] fields = loc.replace("-", "_").split("_");
        return fields[0];            // zh-HK -> zh    //en-US -> en
    }


    public static String[] supportedLocales() {                                         /* entries: code,locale */
        // Each entry is "code,locale". The code is not always the locale's language, as in
        // "id,in_ID", "jw,jv_ID", "tl,fil_PH" and "no,nb_NO". codeToName and nameToCode split each
        // entry at the comma and expect exactly two fields.
        String table = (""
               + "af,af_ZA|"      /*Afrikaans*/
               + "ar,ar_AE|"         /*Arabic (United Arab Emirates)*/
               + "az,az_AZ|"         /*Azerbaijani (Azerbaijan)*/
               + "be,be_BY|"         /*Belarusian (Belarus)*/
               + "bg,bg_BG|"         /*Bulgarian (Bulgaria)*/
               + "bn,bn_IN|"         /*Bengali (India)*/
               + "bs,bs_BA|"         /*Bosnian (Bosnia & Herzegovina)*/
               + "ca,ca_ES|"         /*Catalan (Spain)*/
               + "ceb,ceb_PH|"       /*Cebuano (Philippines)*/

               + "cs,cs_CZ|"         /*Czech (Czech Republic)*/
               + "cy,cy_GB|"         /*Welsh (United Kingdom)*/
               + "da,da_DK|"         /*Danish (Denmark)*/
               + "de,de_DE|"         /*German (Germany)*/
               + "el,el_GR|"         /*Greek (Greece)*/
               + "en,en_US|"         /*English (United States)*/
               + "eo,eo_WW|"         /*Esperanto (Any Country)*/
               + "es,es_ES|"         /*Spanish (Spain)*/
               + "et,et_EE|"         /*Estonian (Estonia)*/
               + "eu,eu_ES|"         /*Basque (Spain)*/

               + "fa,fa_IR|"         /*Persian (Iran)*/
               + "fi,fi_FI|"         /*Finnish (Finland)*/
               + "fr,fr_FR|"         /*French (France)*/
               + "ga,ga_IE|"         /*Irish (Ireland)*/
               + "gl,gl_ES|"         /*Galician (Spain)*/
               + "gu,gu_IN|"         /*Gujarati (India)*/
               + "ha,ha_NG|"         /*Hausa (Nigeria)*/
               + "he,he_IL|"         /*Hebrew (Israel)*/
               + "hi,hi_IN|"         /*Hindi (India)*/
               + "hmn,hmn_CN|"       /*Hmong (China)*/
               + "hr,hr_HR|"         /*Croatian (Croatia)*/

               + "ht,ht_HT|"         /*Haitian Creole (Haiti)*/
               + "hu,hu_HU|"         /*Hungarian (Hungary)*/
               + "hy,hy_AM|"         /*Armenian (Armenia)*/
               + "id,in_ID|"         /*Indonesian (Indonesia)*/
               + "ig,ig_NG|"         /*Igbo (Nigeria)*/
               + "is,is_IS|"         /*Icelandic (Iceland)*/
               + "it,it_IT|"         /*Italian (Italy)*/
               + "ja,ja_JP|"         /*Japanese (Japan)*/
               + "jw,jv_ID|"         /*Javanese (Indonesia)*/
               + "ka,ka_GE|"         /*Georgian (Georgia)*/
               + "km,km_KH|"         /*Khmer (Cambodia)*/
               + "kn,kn_IN|"         /*Kannada (India)*/
               + "ko,ko_KR|"         /*Korean (South Korea)*/

               + "la,la_IT|"        /* Latin */
               + "lo,lo_LA|"        /* Lao (Laos) */
               + "lt,lt_LT|"         /*Lithuanian (Lithuania)*/
               + "lv,lv_LV|"         /*Latvian (Latvia)*/
               + "mi,mi_NZ|"         /*Maori (New Zealand)*/
               + "mk,mk_MK|"         /*Macedonian (Macedonia)*/
               + "mn,mn_MN|"         /*Mongolian (Mongolia)*/
               + "mr,mr_IN|"         /*Marathi (India)*/

               + "ms,ms_MY|"         /*Malay (Malaysia)*/
               + "mt,mt_MT|"         /*Maltese (Malta)*/
               + "ne,ne_NP|"        /* Nepali */
               + "nl,nl_NL|"         /*Dutch (Netherlands)*/
               + "no,nb_NO|"         /*Norwegian*/
               + "pa,pa_IN|"         /*Punjabi (India)*/
               + "pl,pl_PL|"         /*Polish (Poland)*/
               + "pt,pt_PT|"         /*Portuguese (Portugal)*/
               + "ro,ro_RO|"         /*Romanian (Romania)*/
               + "ru,ru_RU|"         /*Russian (Russia)*/

               + "sk,sk_SK|"         /*Slovak (Slovakia)*/
               + "sl,sl_SI|"         /*Slovenian (Slovenia)*/
               + "so,so_SO|"         /*Somali (Somalia)*/
               + "sq,sq_AL|"         /*Albanian (Albania)*/
               + "sr,sr_RS|"         /*Serbian (Serbia)*/
               + "sv,sv_SE|"         /*Swedish (Sweden)*/
               + "sw,sw_KE|"         /*Swahili (Kenya)*/
               + "ta,ta_IN|"         /*Tamil (India)*/
               + "te,te_IN|"         /*Telugu (India)*/
               + "th,th_TH|"         /*Thai (Thailand)*/
               + "tl,fil_PH|"        /*Filipino (Philippines)*/
               + "tr,tr_TR|"         /*Turkish (Turkey)*/

               + "uk,uk_UA|"      /*Ukrainian (Ukraine)*/
               + "ur,ur_PK|"      /*Urdu (Pakistan)*/
               + "vi,vi_VN|"      /*Vietnamese (Vietnam)*/
               + "yi,yi_IL|"      /*Yiddish (Israel)*/
               + "yo,yo_NG|"      /*Yoruba (Nigeria)*/
               + "zh-CN,zh_CN|"   /*Chinese, Simplified (Mainland China)*/
               + "zh-TW,zh_TW|"   /*Chinese, Traditional (Taiwan)*/
               + "zu,zu_ZA|"      /*Zulu (South Africa)*/

               + "ny,ny_MW|"      /*Chichewa (Malawi)*/
               + "kk,kk_KZ|"      /*Kazakh (Kazakhstan)*/
               + "mg,mg_MG|"        /* Malagasy (Madagascar) */

               + "ml,ml_IN|"      /*Malayalam (India)*/
               + "my,my_MM|"      /*Myanmar (Myanmar)*/
               + "st,st_ZA|"      /*Sotho (South Africa)*/
               + "si,si_LK|"      /*Sinhala (Sri Lanka)*/
               + "su,su_ID|"      /*Sundanese (Indonesia)*/
               + "tg,tg_TJ|"      /*Tajik (Tajikistan)*/
               + "uz,uz_UZ"       /*Uzbek (Uzbekistan)*/
        );
        // The last entry has no trailing "|", so the split gives no empty entry.
        return table.split("\\|");
    }
    //_________________________________________________END OF supportedLocales()___


    public static String localeWithCountry(String  loc) {
        // Every entry sits between two "|" characters, the last one included. Where a language
        // appears more than once, order decides the result: "sr" finds "sr_BA" before "sr_RS".
        final String locales = (""
                + "|ar_AE"                    /* Arabic (United Arab Emirates) */
                + "|be_BY"                    /* Belarusian (Belarus) */
                + "|bn_BD"                    /* Bengali (Bangladesh) */
                + "|bg_BG"                     /* Bulgarian (Bulgaria) */
                + "|ca_ES"                      /* Catalan (Spain) */
                + "|cs_CZ"                     /* Czech (Czech Republic) */

                + "|da_DK"                     /* Danish (Denmark) */
                + "|de_DE"                     /* German (Germany) */
                + "|el_GR"                      /* Greek (Greece) */
                + "|en_US"         /* English (United States) */

                + "|es_ES"          /* Spanish (Spain) */
                + "|et_EE"          /* Estonian (Estonia) */
                + "|fi_FI"                  /* Finnish (Finland) */
                + "|fr_FR"        /* French (France) */
                + "|ga_IE"        /* Irish (Ireland) */

                + "|hi_IN"                     /* Hindi (India) */
                + "|hr_HR"                       /* Croatian (Croatia) */
                + "|hu_HU"                     /* Hungarian (Hungary) */
                + "|in_ID"                    /* Indonesian (Indonesia) */
                + "|is_IS"                     /* Icelandic */
                + "|it_IT"           /* Italian (Italy) */
                + "|iw_IL"                    /* Hebrew (Israel) */

                + "|ja_JP"                    /* Japanese (Japan) */

                + "|ko_KR"
                + "|lt_LT"                      /* Lithuanian (Lithuania) */
                + "|lv_LV"
                + "|mk_MK"                      /* Macedonian (Macedonia) */
                + "|ms_MY"                      /* Malay (Malaysia) */
                + "|mt_MT"                     /* Maltese (Malta) */

                + "|nb_NO"                      /* Norwegian Bokmal */
                + "|ne_NP"                      /* Nepali (Nepal) */
                + "|nl_NL"                        /* Dutch (Netherlands) */
                + "|no_NO"                       /* Norwegian */

                + "|pl_PL"                      /* Polish (Poland) */
                + "|pt_PT"                     /* Portuguese (Portugal) */
                + "|ro_RO"                       /* Romanian (Romania) */
                + "|ru_RU"                        /* Russian (Russia) */
                + "|sk_SK"                      /* Slovak (Slovakia) */

                + "|si_LK"                      /* Sinhala (Sri Lanka) */
                + "|sl_SI"                         /* Slovenian (Slovenia) */
                + "|sq_AL"
                + "|sr_BA"
                + "|sr_CS"
                + "|sr_ME"
                + "|sr_RS"

                + "|sv_SE"                     /* Swedish (Sweden) */
                + "|th_TH"                       /* Thai (Thailand) */
                + "|tr_TR"                       /* Turkish */
                + "|uk_UA"                        /* Ukrainian (Ukraine) */
                + "|vi_VN"              /* Vietnamese */
                + "|zh_CN"              /* Chinese, Simplified (Mainland China) */
                + "|"
               );

        /* looks up the first entry starting with "xx_"; falls back to the given code */
        String found =  StringUtil.getPipeField(locales, loc+"_");
        // A language missing from the table, such as "eo", comes back as given, while "nb" gives
        // "nb_NO".
        if (found.isEmpty()) return loc;

        return (found);
    }
    //_____________________________________________________END OF localeWithCountry()___

    public static JsonObject loadCountryFlags() {
        /* LOAD lang_db/country_flag.txt INTO A MAP KEYED BY loc_xx */
        String text, fileName = "lang_db/country_flag.txt";
        JsonObject countryList;
        // Empty text makes parseKeyedTable return null, so countryFlags can end up null.
        text = AssetUtil.readAssetTextOrFallback(fileName, "");
        countryList = TableParser.parseKeyedTable(text, "loc_xx", ",");

        // Stores the map in countryFlags as well as returning it.
        return (countryFlags=countryList);
    }
    //__________________________________________________END OF loadCountryFlags()___

    public static Locale normalizeLocale(Locale loc) {
        // Locales without a variant come back unchanged.
        if (loc.getVariant().isEmpty()) return loc;
        // For example, "en_US_POSIX" becomes en_US. "de__POSIX" splits into "de", "" and "POSIX"
        // and becomes plain de. A tag with more parts is returned unchanged.
        String tag = loc.toString();
        String fields[] = tag.replace("-", "_").split("_");

        /* drops the variant; with two fields only the language is kept */
        if (fields.length == 1) {
        return new Locale(fields[0]); }

        if (fields.length == 2) {
        return new Locale(fields[0]); }

        if (fields.length ==3){
        return new Locale(fields[0], fields[1]);}
    return loc;
}
//_______________________________________END OF normalizeLocale()____

public static Locale parseLocale(String tag) {
    // "-" and "_" both act as separators, so "zh-TW" and "zh_TW" give the same locale. A tag with
    // more than three parts is passed whole as the language.
    String fields[] = tag.replace("-", "_").split("_");
    if (fields.length == 1)
        return new Locale(fields[0]);
    if (fields.length == 2)
        return new Locale(fields[0], fields[1]);
    if (fields.length == 3)
        return new Locale(fields[0], fields[1], fields[2]);
    return new Locale(tag);
}
//_____________________________________END OF parseLocale()___

public static String currentLocaleCode () {
        // Unlike currentLanguage, this gives the hyphenated codes used in supportedLocales. That
        // is "zh-CN" for China, and "zh-TW" for Taiwan, Hong Kong and any other Chinese region.
        final String language = Locale.getDefault().getLanguage();
        final String country  = Locale.getDefault().getCountry();

        /* regional language support (e.g. "zh-CN", "zh-TW"); any other Chinese defaults to zh-TW */

        String loc = (language.equals("zh")) ? "zh-TW" : language;

        if (language.equals("zh") && country.equals("CN")) loc = "zh-CN";
        if (language.equals("zh") && country.equals("TW")) loc = "zh-TW";
        if (language.equals("zh") && country.equals("HK")) loc = "zh-TW";

        /* aggregate the language family: de_AT, de_CH, ... --> de;  en_xx --> en */
        if (loc.startsWith("de")) loc = "de";
        if (loc.startsWith("en")) loc = "en";

        return (loc);
    }
    //___________________________________________________________END OF currentLocaleCode()___


public static String codeToName(String code) {
        int i;
        String[] fields;
        String entryCode, str;

        // Needs init(), because languageList is null before it runs. Gives the second field of the
        // first entry whose code matches, so "id" gives "in_ID". An unknown code comes back
        // unchanged.
        for (i=0;  i<=languageList.length-1;  i++) {
        str    = languageList[i];
        fields = str.split(",");
        entryCode = fields[0];
        str    = fields[1];
        if (code.equals(entryCode)) {
        return str;}
        }
        return (code);
        }
//_____________________________________________________END OF codeToName()___

public static void init() {
    // None of the loaders reads another loader's result. flagForLocale, flagResource, codeToName
    // and nameToCode all need these fields set first.
    flagTable = loadFlagTable();
    countryFlags = loadCountryFlags();
    langTable = loadLanguageTable();
    languageList = supportedLocales();
}
//____________________________________________________END OF init()___

public static String nameToCode(String name) {
        int i;
        String[] fields;
        String code, str;

        // The reverse of codeToName: "in_ID" gives "id". An unknown value comes back unchanged,
        // and this also needs init() first.
        for (i=0;  i<=languageList.length-1;  i++) {
        str    = languageList[i];
        fields = str.split(",");
        code   = fields[0];
        str    = fields[1];
        if (name.equals(str)) {
        return code;}
        }
        return (name);
        }
//_____________________________________________________END OF nameToCode()___
        }
