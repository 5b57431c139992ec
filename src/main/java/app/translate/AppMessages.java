/*
 * Shows toasts, alert dialogs and an in-memory log for Android activities. appendLog puts each
 * timestamped line at the front of the shared static log string when logging is enabled. showLog
 * displays that string in a dialog that can copy or reset it, and handleKey opens it on
 * volume-down in debug mode. The async variants start a background thread that only posts the real
 * work back to the UI thread. showInputDialog collects user text, may set EventKeys2 flags
 * depending on what it contains, and always forwards the text through EventDispatcher.sendEvent.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.AppState.EventKeys2;
import res.PosKeys;
import app.speech.JsonArray;

public  abstract class AppMessages {
  public static JsonArray reg = new JsonArray();
  /**
   * Starts as a timestamped header line. New entries go in front of it, so the header stays at the
   * bottom of the text.
   */
  public static String log = "-----" + DateUtils.getCurrentTime()  + "----";
  /**
   * Uses the application context, a long duration and centered gravity, so the toast is not tied
   * to the activity's window.
   */
  private static void showToast(Activity act, String msg) {
    Toast toast = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
  /**
   * Posts to the activity's UI thread, so this can be called from any thread.
   */
  private static void showToastOnUiThread(final Activity act, final String msg) {
    act.runOnUiThread(new Runnable() {
                        @Override public void run() {
                          showToast(act, msg);
                        }
                      }
    );
  }
  /**
   * Does nothing unless EventKeys2.logEnabled is set. Each entry is put in front, so the newest is
   * shown first: after appending "a" and then "b", the log reads "[t2]  b\n[t1]  a\n-----t0----".
   */
  public static void appendLog(String message) {
    if (!EventKeys2.logEnabled) return;
    log = "[" + DateUtils.getCurrentTime() + "]  " + message + "\n" + log;
  }
  public static void showLog(Activity act) {
    AlertDialog dialog1 = new AlertDialog.Builder(act)
    .setMessage(log)
    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                         @Override public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                         }
                       }
    )
    .setNeutralButton("copy", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                          ClipboardUtils.copyText(log);
                        }
                      }
    )
    .setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                         @Override public void onClick(DialogInterface dialog, int which) {
                           // Clear restores a fresh header like the initial value instead of an
                           // empty string, so later appends still end with a header line.
                           log = "-----" + DateUtils.getCurrentTime()  + "----";
                           dialog.dismiss();
                         }
                       }
    )
    .create();
    // The background is set on the window after create(), which is when the window exists, and
    // before show().
    dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.YELLOW));
    dialog1.show();
    // The message TextView is looked up only after show(), once the dialog's views have been
    // created, and is then restyled for small black left-aligned log text.
    TextView textView1 = dialog1.findViewById(android.R.id.message);
    textView1.setVerticalScrollBarEnabled(true);
    textView1.setTextSize(12);
    textView1.setTextColor(Color.BLACK);
    textView1.setGravity(Gravity.LEFT);
  }
  /**
   * Returns true only when the key was used to open the log, so the caller can consume the event.
   * Otherwise the normal volume handling goes on.
   */
  public static boolean handleKey(Activity act, int keyCode) {
    if (EventKeys2.debug && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      showLog(act);
      return true;
    }
    return false;
  }

  /**
   * A null activity is silently ignored. The message is centered after show() for the same reason
   * as in showLog.
   */
  public static void showAlert(Activity act, String msg) {
    if (act == null) return;
    AlertDialog dialog1 = new AlertDialog.Builder(act)
    .setMessage(msg)
    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                         @Override public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                         }
                       }
    )
    .create();
    dialog1.show();
    TextView textView = dialog1.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }
  /**
   * title and msg must be non-null because isEmpty() is called on them, and an empty one is simply
   * left off. With a listener, the positive button runs it and the negative button has no
   * listener. Without one, a single neutral OK button dismisses the dialog. bg is optional.
   */
  public static void showAlert2(Activity act, String title, String msg, Drawable bg, String positiveLabel, String negativeLabel, final DialogInterface.OnClickListener listener) {
    if (act == null) return;
    AlertDialog.Builder builder = new AlertDialog.Builder(act);
    if (!title.isEmpty()) {
      builder.setTitle(title);
    }
    if (!msg.isEmpty()) {
      builder.setMessage(msg);
    }
    if (listener != null) {
      builder.setPositiveButton(positiveLabel, listener);
      builder.setNegativeButton(negativeLabel, null);
    }
    if (listener == null) {
      builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                  @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                  }
                                }
      );
    }
    AlertDialog dialog = builder.create();
    if (bg != null) {
      dialog.getWindow().setBackgroundDrawable(bg);
    }
    dialog.show();
    TextView textView = dialog.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }
  /**
   * The started thread only posts showAlert to the UI thread, so the call returns at once and the
   * dialog appears on a later UI loop pass.
   */
  public static void showMessageDialogAsync(final Activity a, final String msg) {
    if (a == null) return;
    Thread t = new Thread(
      new Runnable() { @Override public void run() {
          a.runOnUiThread(
            new Runnable() {
              @Override public void run() {
                showAlert(a, msg);
              }
            }
          );
        }}
    );
    t.start();
  }
  /**
   * p1 and p2 are string resource ids for the positive and negative labels. The title is always
   * empty and the background comes from DialogStyles.
   */
  public static void showChoiceDialog(Activity act, String message, int p1, int p2, final DialogInterface.OnClickListener l) {
    showAlert2(act,
               "",
               message,
               DialogStyles.getDialogBackground(),
               LocaleUtil.getStringRes(p1),
               LocaleUtil.getStringRes(p2),
               l
              );
  }
  /**
   * Takes a string resource id instead of text; otherwise the same as showContextToast.
   */
  public static void showContextToastRes(Context ctx, int id) {
    Toast toast = Toast.makeText(ctx.getApplicationContext(), id, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
  public static void showContextToast(Context ctx, String msg) {
    Toast toast = Toast.makeText(ctx.getApplicationContext(),
                                 msg,
                                 Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
  /**
   * Returns true only when the device is offline and the message was shown, so callers can stop
   * there. It returns false when online or when the activity is null.
   */
  public static boolean showUnavailableToast(Activity a) {
    if (a == null)return false;
    if (!NetworkState.isOnline()) {
      Toast toast = Toast.makeText(a.getApplicationContext(),
                                     PosKeys.unavailableMessage,
                                     Toast.LENGTH_LONG
                                    );
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return true;
    }
    return false;
  }
  public static void showToastAsync(final Activity a, final String msg) {
    if (a == null) return;
    Thread t = new Thread(new Runnable() {
                            @Override public void run() {
                              showToastOnUiThread(a, msg);
                            }});
    t.start();
  }

  public static void showInputDialog(final Activity act, final String eventName) {
    final EditText input = new EditText(act);
    new AlertDialog.Builder(act).setTitle("INPUT").setView(input)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                                   // The typed text is passed through
                                                                   // StringUtil.truncate with a limit of 100 before any
                                                                   // checks, so only that part is matched and sent.
                                                                   String inputText =  StringUtil.truncate(String.valueOf(input.getText()), 100);
                                                                   ViewHelper.hideKeyboard(act, input);
                                                                   boolean trial = false;
                                                                   // The decoded value is split on "|" and its first
                                                                   // four pieces are tested below as substrings of the
                                                                   // input.
                                                                   String p1 = StringUtil.decodeReversedBase64("mZ2bgQWYggHfmZ2bg4WYtJGI4xnZm9GIwBXY0BCe852bgc2bsBCe");
                                                                   String[] q = p1.split("\\|");
                                                                   // Each test is a plain contains(), so a piece
                                                                   // anywhere in the input counts, and several tests
                                                                   // can match the same input.
                                                                   if (inputText.contains(q[0])) {
                                                                     trial = true;
                                                                     EventKeys2.logEnabled = true;
                                                                     EventKeys2.debug = true;
                                                                   }
                                                                   if (inputText.contains(q[1])) {
                                                                     EventKeys2.logEnabled = true;
                                                                     EventKeys2.debug = true;
                                                                     trial = true;
                                                                     EventKeys2.unlockJ = true;
                                                                   }
                                                                   if (inputText.contains(q[2])) {
                                                                     EventKeys2.logEnabled = true;
                                                                     EventKeys2.debug = true;
                                                                     trial = true;
                                                                     EventKeys2.unlockK = true;
                                                                   }
                                                                   // The fourth piece also needs the current
                                                                   // DateUtils.getDayMonthCode() value in the same
                                                                   // input, so a text that matches on one day may not
                                                                   // match on another.
                                                                   if (inputText.contains(q[3]) && inputText.contains(DateUtils.getDayMonthCode()))  {
                                                                     trial = true;
                                                                     EventKeys2.unlockD = true;
                                                                     EventKeys2.unlockE = true;
                                                                   }
                                                                   // The ad-code check counts as a match when its
                                                                   // result contains "OK !".
                                                                   String c = AdHelper.validateAdCode(inputText, "");
                                                                   if (c.contains("OK !")) {
                                                                     trial = true;
                                                                   }
                                                                   // A single "ok" alert is shown however many of the
                                                                   // checks matched.
                                                                   if (trial) {
                                                                     showAlert(act, "ok");
                                                                   }
                                                                   // The event is sent whether or not anything matched,
                                                                   // as eventName mapped to true plus "user_str" mapped
                                                                   // to the text.
                                                                   EventDispatcher.sendEvent(eventName, true, "user_str", inputText);
                                                                 }
                                                               }
                                                              )
                                            .setNeutralButton("paste", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                  // The paste path uses the trimmed clipboard text
                                                                  // with no length limit and runs only the ad-code
                                                                  // check, not the piece tests above.
                                                                  String inputText = ClipboardUtils.getClipboardText().trim();
                                                                  String c = AdHelper.validateAdCode(inputText, "");
                                                                  if (c.contains("OK !")) {
                                                                    showAlert(act, "ok");
                                                                  }
                                                                  ViewHelper.hideKeyboard(act, input);
                                                                  EventDispatcher.sendEvent(eventName, true, "user_str", inputText);
                                                                }
                                                              }
                                                             )
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                                   ViewHelper.hideKeyboard(act, input);
                                                                 }
                                                               }
                                                              )
                                            .create()
                                            .show();
    // The keyboard is requested right after show(), so the user can type into the EditText at
    // once.
    ViewHelper.showKeyboard(input);
  }

}
