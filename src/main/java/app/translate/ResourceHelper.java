/*
 * Looks up drawables, resource ids and strings through AppState.context, which must be set before
 * any call.
 */
package app.translate;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.core.AppState;

public abstract class ResourceHelper {
  public static Drawable getDrawable(int id) {
    return AppState.context.getDrawable(id);
  }
  /**
   * A missing id gives a black ColorDrawable instead of throwing.
   */
  public static Drawable getDrawableOrDefault(int id) {
    Drawable drawable = null;
    try {
      drawable = AppState.context.getDrawable(id);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      drawable = new ColorDrawable(Color.BLACK);
    }
    return drawable;
  }
  /**
   * getIdentifier returns 0 when no drawable has that name.
   */
  public static int getDrawableId(String name) {
    return AppState.context.getResources().getIdentifier(name, "drawable", AppState.context.getPackageName());
  }
  /**
   * Resolves the name as a mipmap resource. An unknown name gives id 0, which throws
   * NotFoundException, and that is caught so the method returns null.
   */
  public static Drawable getDrawableByName(String name) {
    Drawable drawable = null;
    try {
      drawable = AppState.context.getResources().getDrawable(getMipmapId(name));
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return drawable;
  }
  public static int getMipmapId(String name) {
    return AppState.context.getResources().getIdentifier(name, "mipmap", AppState.context.getPackageName());
  }
  public static String getStringRes(int id) {
    return AppState.context.getResources().getString(id);
  }
}
