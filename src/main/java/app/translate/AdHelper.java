/*
 * Shows and hides AdMob banner and interstitial ads, gated by a removal code and by user consent
 * through the User Messaging Platform. loadBanner either hides the banner when ads are off or
 * calls requestConsent. requestConsent refreshes the consent information and shows the consent
 * form if needed. Once consentInfo.canRequestAds() holds, initAdsOnce initializes MobileAds and
 * loads the banner and one interstitial. interstitialAd is filled asynchronously by the load
 * callback and read by showInterstitial, and most public methods return early when
 * AdFlags.adsDisabled is set.
 */
package app.translate;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdHelper {
   /**
    * Null until requestConsent assigns it; initAdsOnce and onConsentInfoUpdated read it without a
    * null check, so requestConsent must run before them.
    */
   private static ConsentInformation consentInfo = null;
   /**
    * Set atomically on the first initAdsOnce call and never cleared here, so MobileAds
    * initialization and the first loads happen once per process even if both the direct check and
    * the form callback pass.
    */
   private static final AtomicBoolean initStarted = new AtomicBoolean(false);

   /**
    * Null until a load succeeds, after a failed load, or after clearInterstitial; showing while it
    * is null does nothing.
    */
   public static InterstitialAd interstitialAd = null;

   /**
    * GONE takes the banner out of the layout and pause stops the AdView while hidden; a null view
    * is ignored.
    */
   public static void hideAd(AdView adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         adView.setVisibility(View.GONE);
         adView.pause();
      }
   }

   public static void showAd(AdView adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         adView.setVisibility(View.VISIBLE);
         adView.resume();
      }
   }

   /**
    * Codes without the "ad-" prefix return opError unchanged; prefixed codes are checked by
    * CipherUtils and yield "OK !" or "Invalid !". Success turns ads off for this run and saves the
    * removal flag, which restoreAdState reads on a later start.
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
      // The saved value falls back to the current flag when no preference exists; this only ever
      // switches adsDisabled on, never off.
      AdFlags.adsRemoved = PrefsHelper.getBoolean(ActivityHolder.adsRemovedKey, AdFlags.adsRemoved);
      if (AdFlags.adsRemoved) {
         AdFlags.adsDisabled = true;
      }
   }

   public static void clearInterstitial() {
      interstitialAd = null;
   }

   /**
    * Adaptive banners take a width in dp, so pixels are divided by density: 1080 px at density
    * 2.75 gives 392 dp. On API 30 and up the banner's parent must be a FrameLayout or the cast
    * throws, and its width of 0 before layout falls back to the window width.
    */
   public static AdSize buildAdSize(Activity activity, AdView adViewBanner) {
      AdSize adSize;
      // Determine the width to use for the ad.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
         Rect bounds = windowMetrics.getBounds();
         float adWidthPixels = ((FrameLayout) adViewBanner.getParent()).getWidth();
         if (adWidthPixels == 0) {
            adWidthPixels = bounds.width();
         }
         float density = activity.getResources().getDisplayMetrics().density;
         int adWidth = (int) (adWidthPixels / density);
         adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
      } else {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
         adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
      }

      return adSize;
   }

   /**
    * The three unit ids are replaced only when testAds is set and ads are enabled; this must run
    * before loadBannerAd and loadInterstitial read them.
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

   /**
    * Removed or disabled ads hide and pause the banner; otherwise the consent flow decides whether
    * ads start.
    */
   public static void loadBanner(Activity activity, AdView adView) {
      if (AdFlags.adsRemoved || AdFlags.adsDisabled) {
         adView.pause();
         adView.setVisibility(View.GONE);
      } else {
         requestConsent(activity, adView);
      }
   }

   private static void initAdsOnce(Activity activity, AdView adView) {
      if (initStarted.getAndSet(true)) {
         return;
      }
      // Status values 2 and 3 both mark consent as required; any other value leaves
      // AdIds.consentRequired as it was.
      int consentStatus = consentInfo.getConsentStatus();
      if (consentStatus == 2) {
         AdIds.consentRequired = true;
      }
      if (consentStatus == 3) {
         AdIds.consentRequired = true;
      }

      MobileAds.initialize(activity);
      loadBannerAd(activity, adView);
      loadInterstitial(activity);
   }

   public static void loadBannerAd(Activity activity, AdView adView) {
      if (AdFlags.adsDisabled)
         return;
      if (adView != null) {
         // An ad unit id already on the view is kept; only a null or empty one is replaced by
         // AdIds.bannerAdUnitId.
         if (adView.getAdUnitId() == null)
            adView.setAdUnitId(AdIds.bannerAdUnitId);
         if (adView.getAdUnitId().isEmpty())
            adView.setAdUnitId(AdIds.bannerAdUnitId);

         if (adView.getAdSize() == null) {
            AdSize adSize = buildAdSize(activity, adView);
            adView.setAdSize(adSize);
         }

         AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
      }

   }

   /**
    * Returns at once; the callback later stores the loaded ad, or null on failure, in
    * interstitialAd.
    */
   public static void loadInterstitial(Activity activity) {
      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(activity,
            AdIds.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {

               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
                  // Handle the error
                  Log.i("TAG", loadAdError.getMessage());
                  interstitialAd = null;
               }

               @Override
               public void onAdLoaded(InterstitialAd loadedAd) {
                  interstitialAd = loadedAd;
                  Log.i("TAG", "onAdLoaded");
               }
            });
   }

   public static void showInterstitial(Activity activity) {
      // Show the ad if it's ready.
      showInterstitialAd(activity, interstitialAd);
   }

   /**
    * The parameter shadows the field, so any ad can be passed in; errors thrown by show are caught
    * and printed instead of propagated.
    */
   public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd) {
      if (AdFlags.adsDisabled)
         return;
      if (interstitialAd != null) {
         try {
            interstitialAd.show(activity);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * With skipCount 2, the first two calls only decrement it and the third tries to show an ad; as
    * this method only lowers the count, each later call tries to show too.
    */
   public static void skipAdCounter(Activity activity) {
      if (AdIds.skipCount > 0) {
         AdIds.skipCount--;
         return;
      }
      // Show ad.
      AdHelper.showInterstitial(activity);
   }

   /**
    * The form is shown only when consent requires it, and the callback runs in either case,
    * leading to onConsentInfoUpdated.
    */
   private static void requestConsentForm(Activity activity, final AdView adView) {
      UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity,
            formError -> onConsentInfoUpdated(activity, adView, formError));
   }

   private static void onConsentInfoUpdated(Activity activity, AdView adView, FormError formError) {

      // A form error is only logged; initialization still proceeds when consentInfo.canRequestAds() holds.
      if (formError != null) {
         Log.w("aerror", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
      }

      if (consentInfo.canRequestAds()) {
         initAdsOnce(activity, adView);
      }
   }

   public static void checkConsentForm(Activity activity, AdView adView) {
      UserMessagingPlatform.showPrivacyOptionsForm(activity,
            formError -> ignoreConsentError(formError));
   }

   private static void ignoreConsentError(FormError formError) {
   }

   /**
    * consentInfo is assigned before the asynchronous update because the callbacks read it. The
    * direct check afterwards lets ads start at once when consent already allows requests, and
    * initStarted keeps the later callback from starting them again.
    */
   public static void requestConsent(Activity activity, final AdView adView) {
      ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

      consentInfo = UserMessagingPlatform.getConsentInformation(activity);
      consentInfo.requestConsentInfoUpdate(
            activity,
            params,
            () -> requestConsentForm(activity, adView),
            formError -> logConsentError(formError));

      if (consentInfo.canRequestAds()) {
         initAdsOnce(activity, adView);
      }
   }

   private static void logConsentError(FormError formError) {
      Log.w("aerror", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
   }

}
