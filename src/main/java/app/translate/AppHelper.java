/*
 * Static helpers that tie UI, audio and package details to the shared AppState context. The info
 * dialog assembles the app label, version, a short package hash, a language code and the build
 * date, and its "Input" button opens an input dialog. Keyboard tracking installs a global layout
 * listener that updates AppState.SdkInfo.keyboardOpen and sends an event only when that flag
 * changes. throttleVolume uses the static lastVolumeTime and volumeStepCount to show the system
 * volume slider now and then. Other helpers request audio focus, pin a launcher shortcut once,
 * keep the screen on, and render a view to a JPEG to save or share.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.WindowInsetsCompat;

import app.core.AppState;
import core.EventKeys;
import res.PosKeys;

import java.io.File;
import java.io.FileOutputStream;

public abstract class AppHelper
{
    /**
     * Stamped by throttleVolume when a cycle reaches maxSteps; later calls within gapMinutes of
     * this time return early.
     */
    public static long lastVolumeTime;
    public static int volumeStepCount;

    static
    {
        // Starting at -1 makes the first increment give 0, which passes the modulo check for any
        // step, so the first eligible call already checks the volume.
        volumeStepCount = -1;
    }

    /**
     * Only the negative ("Input") button acts; the positive button falls through the switch and
     * the dialog just closes.
     */
    private static void onInfoDialogClick(Activity activity, DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_NEGATIVE:
            {
                AppMessages.showInputDialog(activity,"user_in");
                return;
            }
        }
    }

    public static void showInfoDialog(Activity activity)
    {
        String textValue;
        // One listener serves both buttons, and onInfoDialogClick dispatches on which.
        DialogInterface.OnClickListener listener = (dialog, which) -> onInfoDialogClick(activity, dialog, which);

        String appName = getAppLabel();
        // Same value that getPackageHash returns; only its hex form, passed to takeLast with 4,
        // appears in the dialog.
        int hash = getPackageName().hashCode();
        String hexHash = Integer.toHexString(hash);
        String shortHash = StringUtil.takeLast(hexHash, 4);
        String versionName = getVersionName();
        // languageCode must have at least three characters, or substring throws
        // StringIndexOutOfBoundsException.
        String langCode = AppState.AppSettings.languageCode.substring(0, 3);

        // Each double space in the build date becomes " // ".
        String buildDate = AppState.SdkInfo.buildDate.replace("  "," // ");

        textValue
        =
        "*****" + "  " + appName + " " + "***** "

        + "\n\nversion:"

        + "   " + versionName
        + " - "
        + shortHash
        + " - "
        + langCode + "z"

        + "\n" + "date:" + "         " + buildDate;

        new AlertDialog.Builder(activity)
                .setMessage(textValue)
                .setNegativeButton("Input", listener)
                .setPositiveButton(PosKeys.infoDialogButton, listener)
                .show();
    }

    /**
     * A transient loss stops TTS speech and a permanent loss stops SoundPlayer playback. A gain,
     * and any focus value not listed, such as loss with ducking, changes nothing.
     */
    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                {
                    TtsManager.stopAllSpeech();
                    break;
                }

                case AudioManager.AUDIOFOCUS_GAIN:
                {
                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS:
                {
                    SoundPlayer.stopAll();
                    break;
                }
            }
        }
    }

    public static void finishDelayed(Activity activity)
    {
        // Nothing is scheduled when the mode has not changed since the previous one.
        if ((AppState.ModeState.current - AppState.ModeState.previous) == 0) return;
        long delayMillis = ValueUtil.randomInRange(3123, 7234);

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(() ->
       {
           finishActivity(activity);

       }, delayMillis);
    }

    private static void finishActivity(Activity activity)
    {
        if (null == activity) return;
        activity.finish();
    }

    /**
     * Runs on every global layout pass, so the landscape flag stays current. Both branches compare
     * against keyboardOpen, which means the opened and closed events fire only on transitions, not
     * on each layout.
     */
    private static void onLayoutChanged(Activity activity, View contentView)
    {
        AppState.SdkInfo.screenLandscape = ScreenHelper.isLandscape(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Before the view is attached its root insets are null, so the keyboard check is
            // skipped for that pass.
            if(contentView.getRootWindowInsets() == null)
                return;

            WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(contentView.getRootWindowInsets());
            boolean imeVisible = insetsCompat.isVisible(WindowInsetsCompat.Type.ime());

             if(imeVisible && !AppState.SdkInfo.keyboardOpen)
             {
                 AppState.SdkInfo.keyboardOpen = true;
                 EventDispatcher.sendEvent(EventKeys.changed,true,EventKeys.came,true,EventKeys.active,true);
             }

              if(!imeVisible && AppState.SdkInfo.keyboardOpen)
              {
                  // onKeyboardHidden runs before the flag is cleared and the gone event is sent.
                  ViewHelper.onKeyboardHidden();
                  AppState.SdkInfo.keyboardOpen = false;
                  EventDispatcher.sendEvent(EventKeys.changed,true,EventKeys.gone,true,EventKeys.active,false);
              }
        }
        else
        {
            // old API:

            int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();

            //adjust for density:

            int scaledHeightDiff = (int)(heightDiff * ViewHelper.densityInverse);
            // The height gap is scaled by densityInverse so the threshold works across densities;
            // for example, 600 px at density 3 gives 200, above 150, so the keyboard counts as
            // open. A gap of exactly 150 changes neither state.
            if(scaledHeightDiff > 150 && !AppState.SdkInfo.keyboardOpen)
            {
                AppState.SdkInfo.keyboardOpen = true;
                EventDispatcher.sendEvent(EventKeys.changed,true,EventKeys.came, true,EventKeys.active,true);
            }

            if(scaledHeightDiff < 150 && AppState.SdkInfo.keyboardOpen)
            {
                ViewHelper.onKeyboardHidden();
                AppState.SdkInfo.keyboardOpen = false;
                EventDispatcher.sendEvent(EventKeys.changed,true,EventKeys.gone,true,EventKeys.active,false);
            }
        }
    }

    public static void requestAudioFocus2()
    {
        AudioManager am = (AudioManager) (AppState.context.getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener listener = new AppHelper.AudioFocusListener();
        // Each call creates a new listener and asks for permanent focus on the music stream; the
        // request result is not read.
        am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

     public static void watchKeyboard(Activity activity, int contentViewId)
     {
         // contentViewId must be in the activity's layout, or contentView is null and the next
         // line throws. The listener is never removed, so each call adds another.
         final View contentView = activity.findViewById(contentViewId);

         ViewTreeObserver observer = contentView.getViewTreeObserver();
         ViewTreeObserver.OnGlobalLayoutListener listener = () -> onLayoutChanged(activity,contentView);

         observer.addOnGlobalLayoutListener(listener);
     }

     public static String getVersionName()
     {
         String result;

         try
         {
             result = AppState.context.getPackageManager().getPackageInfo(AppState.context.getPackageName(), 0).versionName;
         } catch (PackageManager.NameNotFoundException e) {
             // A missing package yields an empty version rather than an exception.
             result="";
         }

         return result;
     }

     public static void showVolumeUi()
     {
         AudioManager audioManager = (AudioManager)AppState.context.getSystemService(Context.AUDIO_SERVICE);
         // ADJUST_SAME with FLAG_SHOW_UI shows the volume slider without changing the level.
         audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
     }

     public static float getVolumeFraction()
     {
         AudioManager audioManager = (AudioManager) AppState.context.getSystemService(Context.AUDIO_SERVICE);
         float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         float volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
         // Gives a value from 0 to 1, e.g. level 6 of max 15 gives 0.4.
         return volume / volumeMax;
     }

     /**
      * Example with step 2, maxSteps 6: the counter runs 0, 1, 2, ...; counts 0, 2 and 4 check the
      * volume and show the slider if the fraction is below lessRate, and count 6 resets to 0 and
      * stamps the time, so calls return early until gapMinutes pass. step must be nonzero or the
      * modulo throws.
      */
     public static void throttleVolume(float lessRate,int step,int maxSteps,int gapMinutes)
     {
         long sinceLast = DateUtils.getElapsedMillis(lastVolumeTime);
         // Computed in int arithmetic, then widened to long.
         long gapMillis = gapMinutes * (60 * 1000);
         if(sinceLast < gapMillis) return;

         volumeStepCount++;
         if((volumeStepCount % step) != 0) return;

         if(volumeStepCount >= maxSteps)
         {
             volumeStepCount = 0;
             lastVolumeTime = DateUtils.getCurrentTimeMillis();
             return;
         }

         if(getVolumeFraction() < lessRate) showVolumeUi();
     }

     public static String getAppLabel()
     {
         PackageManager packageManager = AppState.context.getPackageManager();
         ApplicationInfo applicationInfo = null;
         try
         {
            applicationInfo = packageManager.getApplicationInfo(AppState.context.getPackageName(), 0);
         }
         catch (final PackageManager.NameNotFoundException e)
         {
         }

         // Falls back to "(unknown)" when the package info is missing; the label CharSequence is
         // cast to String.
         return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
     }

    public static String getPackageName()
    {
        return AppState.context.getPackageName();
    }

    public static int getPackageHash()
    {
        return AppState.context.getPackageName().hashCode();
    }

    public static void setKeepScreenOn(Activity activity, boolean on)
    {
        if(on)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void createShortcut(Class<?> activityClass, String shortcutId, int shortLabelResId, int longLabelResId, int iconResId) {

        // Returns silently when the launcher cannot pin shortcuts.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(AppState.context)) return;

        Intent intent = new Intent(AppState.context, activityClass);
        intent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(AppState.context, shortcutId)
                .setShortLabel(AppState.context.getString(shortLabelResId))
                .setLongLabel(AppState.context.getString(longLabelResId))
                .setIcon(IconCompat.createWithResource(AppState.context, iconResId))
                .setIntent(intent)
                .build();

        // A null callback means no result of the pin request comes back.
        ShortcutManagerCompat.requestPinShortcut(AppState.context, shortcut, null);
    }

    public static void createShortcutOnce(Class<?> activityClass, String shortcutId, int shortLabelResId, int longLabelResId, int iconResId) {

        // A shortcut is offered only after minGapMillis have passed since the app start time,
        // unless bypassGap is set.
        final long shortcutAppHideGapMsec = AppState.timing.minGapMillis;

        final long currentTime = DateUtils.getCurrentTimeMillis();
        final long startTime = AppState.SdkInfo.startTime;
        final long firstRunDelta = currentTime - startTime;

        if (!AppState.AdFlags.bypassGap && firstRunDelta < shortcutAppHideGapMsec) {
            return;
        }

        final boolean alreadyTried = PrefsHelper.getBoolean("shortcut_tried_v2", false);
        if (!alreadyTried) {
            // The flag is committed before the request, so a pin that fails or is declined is
            // never offered again.
            PrefsHelper.putBoolean("shortcut_tried_v2", true);
            PrefsHelper.commit();

            createShortcut(activityClass, shortcutId, shortLabelResId, longLabelResId, iconResId);
        }
    }

    /**
     * Renders the view to a JPEG at quality 90 in the cache temp folder, then copies it to the
     * picked Uri. A failed copy, or any throwable such as a null drawing cache on a view that was
     * not laid out, ends in the failure dialog.
     */
    public static void saveScreenshot(Activity activity, View view, Uri uri)
    {
        try
        {
            // The JPEG goes to a temp file in the app cache first; saveFileToUri then copies it to
            // the picked Uri.
            File file = FileUtils.resolvePath("app_cache:", "temp", FileUtils.buildScreenshotName());

            // The drawing cache is on only while the bitmap is taken from it.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // try-with-resources closes the stream before the file is copied.
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }

            boolean saved = FileUtils.saveFileToUri(file, uri);
            AppMessages.showMessageDialogAsync(activity, ResourceHelper.getStringRes(saved ? PosKeys.saveSuccess : PosKeys.saveFailed));
        }
        catch (Throwable ex)
        {
            Log.d("ContentValues", "Couldn't save screenshot", ex);
            AppMessages.showMessageDialogAsync(activity, ResourceHelper.getStringRes(PosKeys.saveFailed));
        }
    }

    /**
     * Renders the view the same way as saveScreenshot but shares it instead; any failure is only
     * logged and no dialog is shown.
     */
    public static void shareScreenshot(Activity activity, View view, boolean withText, String text)
    {
        try
        {
            File file = FileUtils.resolvePath("app_cache:", "temp", FileUtils.buildScreenshotName());

            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }

            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app.
            Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(fileUri, "image/*");
            if (withText)
            {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(intent, "Share image using"));
        }
        catch (Throwable ex)
        {
            Log.d("ContentValues", "Couldn't save screenshot", ex);
        }
    }
}
