/*
 * Maps the app's language codes to speech recognizer locales and starts speech recognition.
 * startLanguageLookup sends an ordered broadcast to the Google search app, whose result extras
 * reach LanguageReceiver. The receiver stores the recognizer's supported locales in
 * supportedLanguages and reports to the callback whether the requested language is among them.
 * findLanguageCode uses a built-in code-to-locale table alone until that list arrives and matches
 * against the list afterwards, so a code can map to a different locale once the lookup completes.
 * All state is static and shared.
 */
package app.translate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import app.speech.JsonObject;

import app.core.AppState;
import app.core.AppStrings;

import java.util.List;

public abstract class SpeechLanguage {
   /**
    * 0 before any lookup, 1 once a lookup is sent, 2 once a reply is received.
    */
   public static int state = 0;
   /**
    * Null until the receiver stores the recognizer's list; while null, getLanguageStatus returns
    * -1 and findLanguageCode uses only the table.
    */
   public static List supportedLanguages = null;
   public static boolean requested = false;

   public static String[] languageTable = null;
   public static boolean lookupDone = false;
   public static LanguageReceiver languageReceiver = null;
   public static boolean supportedChecked = false;

   public static void prepare() {
   }

   /**
    * Returns -1 while supported languages are unknown, 1 when findLanguageCode finds a locale, and
    * 0 when it returns an empty string.
    */
   public static int getLanguageStatus(String lang) {
      if (supportedLanguages == null) {
         return -1;
      }
      String langcode = findLanguageCode(lang);
      return (langcode.isEmpty()) ? 0 : 1;
   }

   public static void startLanguageLookup(JsonObject callback, String lang) {
      state = 1;
      // Each call replaces the receiver reference with a new one carrying this callback and
      // language.
      languageReceiver = new LanguageReceiver();
      languageReceiver.setTarget(callback, lang);

      Intent i = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
      i.setPackage("com.google.android.googlequicksearchbox");
      AppState.context.getPackageManager();
      lookupDone = false;
      // In an ordered broadcast, languageReceiver runs last and reads the result extras the
      // answering app set.
      AppState.context.sendOrderedBroadcast(i, null, languageReceiver, null, Activity.RESULT_OK, null, null);
      requested = true;
   }

   public static class LanguageReceiver extends BroadcastReceiver {
      String preference;
      JsonObject callback;
      String lang;

      public void setTarget(JsonObject callback, String lang) {
         this.lang = lang;
         this.callback = callback;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         state = 2;
         Bundle bundle = getResultExtras(true);
         if (bundle != null) {
            if (bundle.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
               preference = bundle.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);

            if (bundle.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
               Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");
               // From here on findLanguageCode matches against this list instead of the table
               // alone.
               supportedLanguages = bundle.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

               boolean isLang = !findLanguageCode(lang).isEmpty();
               EventDispatcher.sendEventWithData(callback, AppStrings.tag, Boolean.TRUE,
                     AppStrings.res__lang_supported, isLang);
               supportedChecked = false;

               Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size: " + supportedLanguages.size());
               Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES langxs: " + supportedLanguages);
            } else {
               Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
            }
         } else {
            Log.w("TAG", "onReceive: Bundle null");
         }

      }
   }

   public static String findLanguageCode(String lang) {
      String langCode = "";
      String langCodeRegion = "";
      String langFirstMatch = "";

      if (languageTable == null) {
         // Built once on first use; entries are "code,locale" pairs separated by '|', such as
         // "de,de-DE".
         languageTable = "af,af-ZA|am,am-ET|ar,ar-AE|az,az-AZ|be,be-BY|bg,bg-BG|bn,bn-IN|bs,bs-BA|ca,ca-ES|ceb,ceb-PH|cs,cs-CZ|cy,cy-GB|da,da-DK|de,de-DE|el,el-GR|en,en-US|eo,eo-WW|es,es-ES|et,et-EE|eu,eu-ES|fa,fa-IR|fi,fi-FI|fr,fr-FR|ga,ga-IE|gl,gl-ES|gu,gu-IN|ha,ha-NG|iw,he-IL|hi,hi-IN|hmn,hmn-CN|hr,hr-HR|ht,ht-HT|hu,hu-HU|hy,hy-AM|id,id-ID|ig,ig-NG|is,is-IS|it,it-IT|ja,ja-JP|jw,jv-ID|ka,ka-GE|km,km-KH|kn,kn-IN|ko,ko-KR|la,la-IT|lo,lo-LA|lt,lt-LT|lv,lv-LV|mi,mi-NZ|mk,mk-MK|mn,mn-MN|mr,mr-IN|ms,ms-MY|mt,mt-MT|ne,ne-NP|nl,nl-NL|no,nb-NO|pa,pa-IN|pl,pl-PL|pt,pt-PT|ro,ro-RO|ru,ru-RU|sk,sk-SK|sl,sl-SI|so,so-SO|sq,sq-AL|sr,sr-RS|sv,sv-SE|sw,sw-KE|ta,ta-IN|te,te-IN|th,th-TH|tl,fil-PH|tr,tr-TR|uk,uk-UA|ur,ur-PK|vi,vi-VN|yi,yi-IL|yo,yo-NG|zh-CN,cmn-Hans-CN|zh-TW,cmn-Hant-TW|zu,zu-ZA|ny,ny-MW|kk,kk-KZ|mg,mg-MG|ml,ml-IN|my,my-MM|st,st-ZA|si,si-LK|sw,sw-TZ|su,su-ID|tg,tg-TJ|uz,uz-UZ"
               .split("\\|");
      }

      if (supportedLanguages == null) {
         // search static table
         for (int i = 0; i <= languageTable.length - 1; i++) {
            String[] parts = languageTable[i].split(",");
            String code = parts[0];
            String locale = parts[1];
            // Returns the table locale for an exact code: "de" gives "de-DE", and an unknown code
            // gives an empty string.
            if (lang.equals(code)) {
               return locale;
            }
         }
         return "";

      } else {
         // search using supported languages
         for (int i = 0; i <= languageTable.length - 1; i++) {
            String[] parts = languageTable[i].split(",");
            String code = parts[0];
            String locale = parts[1];
            // baseLanguage is the part before the first '-', e.g. "cmn" for "cmn-Hans-CN"; region is
            // not used.
            String[] parts2 = locale.split("-");
            // Every table locale contains '-', so parts2[1] exists; an entry without one would
            // throw here.
            String baseLanguage = parts2[0];
            String region = parts2[1];
            // Only the first row with this code is used because the loop breaks after it; "sw"
            // appears twice, so the "sw-TZ" row is never reached.
            if (lang.equals(code)) {
               // Each candidate keeps its first hit. With list ["de-AT","de-DE"] and lang "de",
               // the exact match is "de-DE" and the prefix match is "de-AT", and "de-DE" wins;
               // with ["de-AT"] alone, "de-AT" is returned.
               for (int j = 0; j < supportedLanguages.size(); j++) {
                  String val = (String) supportedLanguages.get(j);
                  if (langCode.isEmpty()) {
                     if (val.equals(locale)) {
                        langCode = val;
                     }
                  }

                  if (langCodeRegion.isEmpty()) {
                     if (val.equals(baseLanguage)) {
                        langCodeRegion = val;
                     }
                  }

                  if (langFirstMatch.isEmpty()) {
                     if (val.startsWith(baseLanguage)) {
                        langFirstMatch = val;
                     }
                  }

               }
               break;
            }
         }

         // prefer the exact match, then the bare language, then a prefix match
         if (!langCode.isEmpty()) {
            return langCode;
         } else if (!langCodeRegion.isEmpty()) {
            return langCodeRegion;
         } else if (!langFirstMatch.isEmpty()) {
            return langFirstMatch;
         } else {
            return "";
         }
      }

   }

   public static void startSpeechRecognition(Activity activity, String targetLang, String promptText, int requestCode) {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
      // Underscores become hyphens, so "en_US" is sent as "en-US".
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, targetLang.replace("_", "-"));
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
      intent.putExtra("calling_package", AppState.context.getPackageName());
      intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[0]);
      // Results come back to the activity's onActivityResult with requestCode; if no activity
      // handles the intent, the exception is printed and nothing starts.
      try {
         activity.startActivityForResult(intent, requestCode);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void startSpeechRecognitionFor(Activity activity, String language, String promptText, int requestCode) {
      // An unknown language gives an empty code, which is still passed on as the recognizer
      // language.
      String langCode = findLanguageCode(language);
      startSpeechRecognition(activity, langCode, promptText, requestCode);
   }

}
