package app.translate;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.core.AppState;

public abstract class ResourceHelper {
  public static Drawable getDrawable2(int id) {
    return AppState.app.getDrawable(id);
  }
  public static Drawable getDrawableOrDefault(int id) {
    Drawable res = null;
    try {
      res = AppState.app.getDrawable(id);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      ColorDrawable c = new ColorDrawable(Color.BLACK);
      res = c;
    }
    return res;
  }
  public static int getDrawableId(String name) {
    return AppState.app.getResources().getIdentifier(name, "drawable", AppState.app.getPackageName());
  }
  public static Drawable getDrawableByName(String name) {
    Drawable b = null;
    try {
      b = AppState.app.getResources().getDrawable(getResByName(name));
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return b;
  }
  public static int getResByName(String name) {
    int res = AppState.app.getResources().getIdentifier(name, "mipmap", AppState.app.getPackageName());
    return res;
  }
  public static String getStringRes(int id) {
    String res = AppState.app.getResources().getString(id);
    return res;
  }
}
