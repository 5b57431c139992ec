package app.translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class FileUtils {

    /**
     * Creates the folder on first use.
     */
    public static String getCacheFolder() {
        final File f =
                new File(
                        AppState.context.getCacheDir(),
                        AppState.AppInfo.packageName + "/downcache");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.toString();
    }

    /**
     * Exceptions are only printed, and a null apiKey throws inside the try and skips the download.
     * Callers learn the outcome by reading the target file afterwards.
     */
    static void download(final String urlString, final File fileTarget, String apiKey) {
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            // The api key is sent as a request header when present.
            if (!apiKey.isEmpty()) {
                String apiHostName = LocalizedStrings.getApiHost();
                conn.addRequestProperty(apiHostName, apiKey);
            }
            // Ten seconds for connecting and for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            InputStream input = conn.getInputStream();
            OutputStream output = new FileOutputStream(fileTarget);
            byte[] byteData = new byte[ 1024 ];
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            for (;;) {
                int readBytes = input.read(byteData, 0, 1024);
                if (readBytes == -1)
                    break;
                output.write(byteData, 0, readBytes);
            }
            input.close();
            output.flush();
            output.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the specified item from the cache, fetching it into the cache from the network when asked.
     * @param url address to download from
     * @param key (save identifier / key)
     * @param net ("load" from cache, "net" attempts fetch, "load|else|net" or "net|else|load")
     * @param kind ("bitmap", "text", "media")
     * @param apiKey value of the api key header, empty for none
     * @return the loaded bitmap, text or media file path, or null
     */
    public static Object load(
        final String url, final String key, final String net, final String kind, String apiKey) {
        Object ret = null;
        final String cache = getCacheFolder();
        // The file name is the key's decimal hashCode; for example, key "a" maps to file "97".
        // Keys with equal hashes share one file.
        final File cacheFile = new File(cache, String.valueOf(key.hashCode()));
        // Offline, "net" matches none of the later modes and returns null. An unknown mode or kind
        // also yields null.
        if (net.equals("net")) {
            if (isNetworkAvailable()) {
                download(url, cacheFile, apiKey);
                if (kind.equals("bitmap")) {
                    ret = decodeBitmap(cacheFile);
                }
                if (kind.equals("text")) {
                    ret = readText(cacheFile);
                }
                if (kind.equals("media")) {
                    ret = getMediaPath(cacheFile);
                }
                if (net.equals("net")) {
                    return ret;
                }
            }
        }

        if (net.equals("load")) {
            if (kind.equals("bitmap")) {
                ret = decodeBitmap(cacheFile);
            }
            if (kind.equals("text")) {
                ret = readText(cacheFile);
            }
            if (kind.equals("media")) {
                ret = getMediaPath(cacheFile);
            }
            if (net.equals("load")) {
                return ret;
            }
        }

        if (net.equals("load|else|net")) {
            if (kind.equals("bitmap")) {
                ret = decodeBitmap(cacheFile);
            }
            if (kind.equals("text")) {
                ret = readText(cacheFile);
            }
            if (kind.equals("media")) {
                ret = getMediaPath(cacheFile);
            }

            // Only text or a media path counts as a cache hit here. A decoded bitmap is not a
            // String, so the bitmap kind downloads again whenever online.
            if (ret instanceof String) {
                return ret;
            }
            if (isNetworkAvailable()) {
                download(url, cacheFile, apiKey);
                if (kind.equals("bitmap")) {
                    ret = decodeBitmap(cacheFile);
                }
                if (kind.equals("text")) {
                    ret = readText(cacheFile);
                }
                if (kind.equals("media")) {
                    ret = getMediaPath(cacheFile);
                }
            }
        }

        // Online, the cache is not consulted separately; whatever download left in the file is
        // read.
        if (net.equals("net|else|load")) {
            if (isNetworkAvailable()) {
                download(url, cacheFile, apiKey);
                if (kind.equals("bitmap")) {
                    ret = decodeBitmap(cacheFile);
                }
                if (kind.equals("text")) {
                    ret = readText(cacheFile);
                }
                if (kind.equals("media")) {
                    ret = getMediaPath(cacheFile);
                }
            } else {
                if (kind.equals("bitmap")) {
                    ret = decodeBitmap(cacheFile);
                }
                if (kind.equals("text")) {
                    ret = readText(cacheFile);
                }
                if (kind.equals("media")) {
                    ret = getMediaPath(cacheFile);
                }
                if (net.equals("load")) {
                }
            }
        }
        return ret;
    }

    /**
     * An empty file counts as not cached, using the same hash-based name as load.
     */
    public static boolean isCached(String keyText) {
        final String cache = getCacheFolder();
        final File cacheFile = new File(cache, String.valueOf(keyText.hashCode()));
        return cacheFile.exists() && cacheFile.length() != 0;
    }

  public static File getCacheFile(String keyText) {
      final String cache = getCacheFolder();
      return new File(cache, String.valueOf(keyText.hashCode()));
  }

    public static boolean isNetworkAvailable() {
    final ConnectivityManager connectivityManager =
        (ConnectivityManager)
            AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting counts as available.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  /**
   * Returns null when the file cannot be opened or decoded.
   */
  static Bitmap decodeBitmap(File f){
      Bitmap b = null;

      try {
          FileInputStream fs = new FileInputStream(f);
          b = BitmapFactory.decodeStream(fs, null, null);
      } catch (Exception e) {
          e.printStackTrace();
      }


      return b;
  }

  /**
   * Only existence is checked, not content.
   */
  static String getMediaPath(File f){
    if(!f.exists())
    {
        return null;
    }

    return f.toString();
  }


  /**
   * Joins lines with CRLF and no trailing separator. An empty file gives "", and a missing or
   * unreadable file gives null.
   */
  static String readText(File file)
  {
    StringBuilder text = new StringBuilder();
      String newLine = "" + '\r' + Character.toString(  '\n');
    try {
      BufferedReader br = new BufferedReader(new FileReader(file));
      String line;
      boolean firstLine = true;
      while ((line = br.readLine()) != null) {
        if (firstLine) {
          firstLine = false;
        }
        else {
            text.append(newLine);
        }
            text.append(line);
      }
      br.close();
    }
    catch (IOException e) {
      return null;
    }
    return text.toString();
  }
}
