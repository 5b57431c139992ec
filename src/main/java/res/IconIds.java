/*
 * Launcher icon id, used as the icon of a home-screen shortcut.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class IconIds {
    public static final int shortcutIcon = R.drawable.ic_launcher;
}
