/*
 * Reads and writes the system clipboard through the shared context in AppState, storing text as a
 * plain-text clip and reading back the first item of the primary clip as a String.
 */
package app.translate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;

import app.core.AppState;

public abstract class ClipboardUtils {

    /**
     * Copies the given text to the system clipboard.
     */
    public static void copyText(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) AppState.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns the current system clipboard text as a String, or an empty string if unavailable.
     */
    public static String getClipboardText() {
        String result = "";
        ClipboardManager clipboard =
                (ClipboardManager) AppState.context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Returns the empty string when there is no primary clip or it holds no items, so
        // getItemAt(0) below is reached only with at least one item.
        if (!(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0)) {
            return result;
        }

        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        CharSequence content = item.coerceToText(AppState.context);

        // Only SpannableString and String results are kept; any other CharSequence type, such as
        // SpannedString, leaves result empty.
        if (content instanceof SpannableString) {
            result = content.toString();
        }

        if (content instanceof String) {
            result = content.toString();
        }

        return result;
    }

}
