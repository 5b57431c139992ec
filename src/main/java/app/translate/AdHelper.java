package app.translate;

import S1.c_2;
import S1.d_2;
import S1.e_2;
import S1.f_2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import app.core.AppState.ActivityHolder;
import app.core.AppState.AdFlags;
import app.core.AppState.AdIds;

import com.google.android.gms.ads.MobileAds;

import D0.g_2;
import D0.h_2;
import D0.i_2;
import D0.m_2;

import Q0.a_2;
import Q0.b_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad setup held in static state. Banner and interstitial loading start only after the consent
 * check allows it, and only once per process.
 */
public abstract class AdHelper {
   private static c_2 consentInfo = null;
   private static final AtomicBoolean initStarted = new AtomicBoolean(false);

   public static a_2 interstitialAd = null;

   public static void hideAd(i_2 adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         adView.setVisibility(View.GONE);
         adView.c();
      }
   }

   public static void showAd(i_2 adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         adView.setVisibility(View.VISIBLE);
         adView.d();
      }
   }

   /**
    * Codes without the "ad-" prefix return opError unchanged. A valid code disables ads and
    * persists that at once via commit.
    */
   public static String validateAdCode(String code, String opError) {
      String res = opError;
      if (code.startsWith("ad-")) {
         if (CipherUtils.isValidAdCode(code)) {
            AdFlags.adsDisabled = true;
            AdFlags.adsRemoved = true;
            PrefsHelper.putBoolean(ActivityHolder.adsRemovedKey, true);
            PrefsHelper.commit();
            res = "OK !";
         } else {
            res = "Invalid !";
         }
      }
      return res;
   }

   public static void restoreAdState() {
      // The in-memory value is the default, so a missing key keeps the current flag. Removed
      // always implies disabled.
      AdFlags.adsRemoved = PrefsHelper.getBoolean(ActivityHolder.adsRemovedKey, AdFlags.adsRemoved);
      if (AdFlags.adsRemoved) {
         AdFlags.adsDisabled = true;
      }
   }

   public static void clearInterstitial() {
      interstitialAd = null;
   }

   public static h_2 buildAdSize(Activity activity, i_2 adViewBanner) {
      h_2 adSize;
      // Determine the width to use for the ad.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
         Rect bounds = windowMetrics.getBounds();
         // The parent must be a FrameLayout or this cast throws.
         float cur_ad_margin = ((FrameLayout) adViewBanner.getParent()).getWidth();
         // Width is 0 before the parent is laid out, so the full window width is used instead.
         if (cur_ad_margin == 0) {
            cur_ad_margin = bounds.width();
         }
         float adWidthPixels = cur_ad_margin;
         float density = activity.getResources().getDisplayMetrics().density;
         // Pixels to dp, truncated: 1080 px at density 2.75 gives 392.
         int adWidth = (int) (adWidthPixels / density);
         adSize = h_2.a(activity, adWidth);
      } else {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         // Before API 30 the full display width is used, never the parent's.
         int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
         adSize = h_2.a(activity, adWidth);
      }

      return adSize;
   }

   /**
    * Must run before loadBannerAd, which sets the unit id only when none is set. Overrides both
    * banner ids and the interstitial id.
    */
   public static void useTestAdIds(Activity activity) {
      if (AdFlags.adsDisabled) {
         return;
      }
      // set ad ids for test ads
      if (AdFlags.testAds) {
         String adUnitIdTestBanner = "ca-app-pub-3940256099942544/6300978111";
         AdIds.bannerAdUnitId = adUnitIdTestBanner;
         AdIds.secondBannerId = adUnitIdTestBanner;
         String adUnitIdTestInters = "ca-app-pub-3940256099942544/1033173712";
         AdIds.interstitialAdUnitId = adUnitIdTestInters;
      }
   }

   public static void loadBanner(Activity activity, i_2 adView) {
      // Removed or disabled ads hide the view and skip the consent request entirely.
      if (AdFlags.adsRemoved || AdFlags.adsDisabled) {
         adView.c();
         adView.setVisibility(View.GONE);
      } else {
         requestConsent(activity, adView);
      }
   }

   private static void initAdsOnce(Activity activity, i_2 adView) {
      // getAndSet lets the body run once even though both requestConsent and the form callback can
      // reach here.
      if (initStarted.getAndSet(true)) {
         return;
      }
      int canRequestAds = consentInfo.c();
      // A result of 2 or 3 marks consent as required; other values leave the flag as it was.
      if (canRequestAds == 2) {
         AdIds.consentRequired = true;
      }
      if (canRequestAds == 3) {
         AdIds.consentRequired = true;
      }

      MobileAds.a(activity);
      loadBannerAd(activity, adView);
      loadInterstitial(activity);
   }

   public static void loadBannerAd(Activity activity, i_2 adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         // Null is checked first so isEmpty below never sees null.
         if (adView.getAdUnitId() == null)
            adView.setAdUnitId(AdIds.bannerAdUnitId);
         if (adView.getAdUnitId().isEmpty())
            adView.setAdUnitId(AdIds.bannerAdUnitId);

         // The size is computed only the first time; later loads keep it.
         if (adView.getAdSize() == null) {
            h_2 adSize = buildAdSize(activity, adView);
            adView.setAdSize(adSize);
         }

         g_2 adRequest = new g_2.a_2().g();
         adView.b(adRequest);
      }

   }

   public static void loadInterstitial(Activity activity) {
      g_2 adRequest = new g_2.a_2().g();
      // The first callback clears the stored ad and the second replaces it. showInterstitial uses
      // whatever is stored at that moment.
      a_2.b(activity,
            AdIds.interstitialAdUnitId, adRequest, new b_2() {

               @Override
               public void a(m_2 loadAdError) {
                  // Handle the error
                  Log.i("TAG", loadAdError.c());
                  interstitialAd = null;
               }

               @Override
               public void b(a_2 interstitialAd1) {
                  interstitialAd = interstitialAd1;
                  Log.i("TAG", "onAdLoaded");
               }
            });
   }

   public static void showInterstitial(Activity activity) {
      // Show the ad if it's ready.
      showInterstitialAd(activity, interstitialAd);
   }

   public static void showInterstitialAd(Activity activity, a_2 interstitialAd) {
      if (AdFlags.adsDisabled)
         return;
      // Nothing happens until a load has stored an ad.
      if (interstitialAd != null) {
         try {
            interstitialAd.e(activity);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void skipAdCounter(Activity activity) {
      // Each positive count swallows one call: with skipCount 2, the third call shows the ad.
      if (AdIds.skipCount > 0) {
         AdIds.skipCount--;
         return;
      }
      // Show ad.
      AdHelper.showInterstitial(activity);
   }

   private static void requestConsentForm(Activity activity, final i_2 adView) {
      f_2.b(
            activity,
            formError -> onConsentInfoUpdated(activity, adView, formError));
   }

   private static void onConsentInfoUpdated(Activity activity, i_2 adView, e_2 formError) {

      // A form error is only logged; initialization still proceeds when consentInfo.b() holds.
      if (formError != null) {
         Log.w("aerror", String.format("%s: %s", formError.a(), formError.b()));
      }

      if (consentInfo.b()) {
         initAdsOnce(activity, adView);
      }
   }

   public static void checkConsentForm(Activity activity, i_2 adView) {
      f_2.c(activity,
            formError -> ignoreConsentError(formError));
   }

   private static void ignoreConsentError(e_2 formError) {
   }

   public static void requestConsent(Activity activity, final i_2 adView) {
      d_2 params = new d_2.a_2().a();

      // consentInfo is replaced on every call, and initAdsOnce reads this latest one.
      consentInfo = f_2.a(activity);
      consentInfo.a(
            activity,
            params,
            () -> requestConsentForm(activity, adView),
            formError -> logConsentError(formError));

      // Checked right away as well as in the callback, so ads can start without waiting.
      // initAdsOnce turns the second arrival into a no-op.
      if (consentInfo.b()) {
         initAdsOnce(activity, adView);
      }
   }

   private static void logConsentError(e_2 formError) {
      Log.w("aerror", String.format("%s: %s", formError.a(), formError.b()));
   }

}
