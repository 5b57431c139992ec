/*
 * Two badge drawables, gplay and other, that a promo row can show beside an app.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class Drawables {
    public static final int gplay = R.drawable.badge_gplay;
    public static final int other = R.drawable.badge_store;
}
