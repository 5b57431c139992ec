/*
 * Reads files from the app's assets through AppState.context, which must be set before any call.
 * It offers an existence check, drawable loading chosen by file extension, and whole-file text
 * reads that return an empty string on failure.
 */
package app.translate;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import app.core.AppState;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AssetUtil {

  public static boolean assetExists(String path) {
    boolean fileExists = false;
    try {
      // Opening and closing the asset is the existence test; a missing asset throws, prints its
      // stack trace and yields false.
      AppState.context.getAssets().open(path).close();
      fileExists = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fileExists;
  }

  public static Drawable loadDrawable(String path) {
    if (path == null) {
      return null;
    }
    Drawable drawable = null;
    try (InputStream inputStream = AppState.context.getAssets().open(path)) {
      // Only .png, .jpg and .xml paths yield a drawable; any other extension returns null.
      if (path.endsWith(".png") || path.endsWith(".jpg")) {
        drawable = Drawable.createFromStream(inputStream, null);
      }
      if (path.endsWith(".xml")) {
        // XML drawables need a parsed XML resource, opened here by its "assets/" path, instead of
        // the raw stream.
        try (XmlResourceParser parser = AppState.context.getAssets().openXmlResourceParser("assets/" + path)) {
          drawable = Drawable.createFromXml(AppState.context.getResources(), parser);
        }
      }
    } catch (IOException e) {
      return null;
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }
    return drawable;
  }

  public static String readAssetText(String path) {
    String text = "";
    try {
      InputStream is = AppState.context.getAssets().open(path);
      // The buffer is sized from available() and the bytes are decoded with the platform default
      // charset.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      text = new String(buffer);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return text;
  }

  public static String readAssetTextOrFallback(String path, String fallback) {
    String out, targetPath;
    targetPath = path;
    // Falls back when path is missing; if the fallback is missing too, the result is an empty
    // string.
    if (!assetExists(path)) {
      targetPath = fallback;
    }
    out = "";
    try {
      InputStream is = AppState.context.getAssets().open(targetPath);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      out = new String(buffer);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return out;
  }
}
