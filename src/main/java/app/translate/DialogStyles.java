/*
 * A single call forwarding to ThemeManager.getDialogGradient; callers get whatever drawable that
 * returns.
 */
package app.translate;

import android.graphics.drawable.Drawable;

/**
 * Backgrounds of the app's dialogs, from the current theme.
 */
public abstract class DialogStyles {

    /** The theme's dialog gradient ("dialog_grad"). */
    public static Drawable getDialogBackground() {
        return ThemeManager.getDialogGradient();
    }
}
