/*
 * Maps a root token plus folder and file name onto app-private, files, cache or external storage,
 * and keeps a download cache in which each key's file is named by the decimal String.hashCode of
 * the key. load is the cache entry point: it picks cache or network by mode, fetches through
 * download, then reads the file as a bitmap, text or path by kind. The other methods copy files to
 * document Uris, join audio parts, write text or Base64 data, and start the system document
 * picker. The picker's result returns to the calling activity under the given request code. The
 * storage methods take their directories from AppState.context, so it must be set before they run.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import app.core.AppState;
import res.PosKeys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The download cache, and the mapping of root tokens and folder names onto app-private, cache and
 * external storage locations.
 */
public abstract class FileUtils {

    /**
     * Creates any missing level with mkdirs on every call, so callers can write into the returned
     * folder without checking it first.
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
     * Callers learn the outcome by reading the target file afterwards: a download cut short
     * deletes the file it had started.
     */
    static void download(final String urlString, final File fileTarget, String apiKey) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            // The api key is sent as a request header when present.
            if (!apiKey.isEmpty()) {
                String apiHostName = LocalizedStrings.getApiHost();
                conn.addRequestProperty(apiHostName, apiKey);
            }
            // Connect and read each get 10000 ms, so a stalled server ends the download with an
            // exception instead of blocking the thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            input = conn.getInputStream();
            // Opening the stream truncates any earlier cache file. An exception before this point
            // leaves an older cached copy in place, while one after it deletes the partial file.
            output = new FileOutputStream(fileTarget);
            byte[] byteData = new byte[ 1024 ];
            // Copies at most 1024 bytes per read until read returns -1; a 2500-byte body needs at
            // least three reads.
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
            try {
                if (input != null) input.close();
                // output is non-null only once the target was opened, which is exactly the case
                // where the file may hold partial data.
                if (output != null) {
                    output.close();
                    fileTarget.delete();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Loads the specified item from the cache, fetching it into the cache from the network when asked.
     * @param url address to download from
     * @param key (save identifier / key)
     * @param mode ("load" from cache, "net" attempts fetch, "load|else|net" or "net|else|load")
     * @param kind ("bitmap", "text", "media")
     * @param apiKey value of the api key header, empty for none
     * @return the loaded bitmap, text or media file path, or null
     */
    public static Object load(
        final String url, final String key, final String mode, final String kind, String apiKey) {
        Object ret = null;
        final String cache = getCacheFolder();
        // The key, not the url, names the file: key "a" maps to file "97". Two keys with equal
        // hash codes share one file, and negative hashes give names starting with a minus sign.
        final File cacheFile = new File(cache, String.valueOf(key.hashCode()));
        // Without a network, none of the later mode checks match "net", so the result is null.
        if (mode.equals("net")) {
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
                if (mode.equals("net")) {
                    return ret;
                }
            }
        }

        // A missing cache file gives null for every kind, because decodeBitmap, readText and
        // getMediaPath each return null for it.
        if (mode.equals("load")) {
            if (kind.equals("bitmap")) {
                ret = decodeBitmap(cacheFile);
            }
            if (kind.equals("text")) {
                ret = readText(cacheFile);
            }
            if (kind.equals("media")) {
                ret = getMediaPath(cacheFile);
            }
            if (mode.equals("load")) {
                return ret;
            }
        }

        if (mode.equals("load|else|net")) {
            if (kind.equals("bitmap")) {
                ret = decodeBitmap(cacheFile);
            }
            if (kind.equals("text")) {
                ret = readText(cacheFile);
            }
            if (kind.equals("media")) {
                ret = getMediaPath(cacheFile);
            }

            // Only a String result, meaning cached text or a media path, ends the lookup here. An
            // empty cached text file gives "" and stops here. A bitmap is not a String, so the
            // bitmap kind goes on to download whenever a network is up.
            if (ret instanceof String) {
                return ret;
            }
            // With no network, ret keeps the cache result, which may be a decoded bitmap or null.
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

        // If a download fails after opening the file, the file is deleted, so this branch then
        // gives null rather than an older copy.
        if (mode.equals("net|else|load")) {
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
                if (mode.equals("load")) {
                }
            }
        }
        // Any mode other than the four, or an unknown kind, gives null.
        return ret;
    }

    /**
     * Uses the same hash naming as load. A zero-length file counts as not cached here, although
     * load with the media kind would still return its path.
     */
    public static boolean isCached(String keyText) {
        final String cache = getCacheFolder();
        final File cacheFile = new File(cache, String.valueOf(keyText.hashCode()));
        return cacheFile.exists() && cacheFile.length() != 0;
    }

  /**
   * Same file that load and isCached use for this key; the file need not exist.
   */
  public static File getCacheFile(String keyText) {
      final String cache = getCacheFolder();
      return new File(cache, String.valueOf(keyText.hashCode()));
  }

    /**
     * A connecting network counts as available, so a download may still fail and callers must
     * check what load returns.
     */
    public static boolean isNetworkAvailable() {
    final ConnectivityManager connectivityManager =
        (ConnectivityManager)
            AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  /**
   * Null when the file is missing or cannot be decoded; the stream is closed by try-with-resources
   * either way.
   */
  static Bitmap decodeBitmap(File f){
      Bitmap b = null;

      try (FileInputStream fs = new FileInputStream(f)) {
          b = BitmapFactory.decodeStream(fs, null, null);
      } catch (Exception e) {
          e.printStackTrace();
      }


      return b;
  }

  /**
   * The path is returned even for an empty file.
   */
  static String getMediaPath(File f){
    if(!f.exists())
    {
        return null;
    }

    return f.toString();
  }


  /**
   * Rejoins lines with \r\n and no trailing break: a file holding "a\nb\n" gives "a\r\nb", and an
   * empty file gives "". A missing or unreadable file gives null.
   */
  static String readText(File file)
  {
    StringBuilder text = new StringBuilder();
      String newLine = "\r\n";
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

    /**
     * Tokens must match exactly, colon included. An unknown root gives null, and so does ext: or
     * ext_cache: when that storage is unavailable. For example ("app_cache:", "voice", "a.mp3")
     * gives <cache dir>/voice/a.mp3 and creates the voice folder.
     */
    public static File resolvePath(String root,String name,String fileName)
    {
        // root - anchor: for resolve path
        // name - root folder   
        // fileName

        File fileDir = null;

        if(root.equals("app:"))
        {
            fileDir = getAppDir(name,fileName);
        }

        if(root.equals("app_files:"))
        {
           fileDir = getFilesSubdir(name,fileName);
        }

        if(root.equals("app_cache:"))
        {
            fileDir = getCacheSubdir(name,fileName);
        }

        if(root.equals("ext:"))
        {
            fileDir = getExternalDir(name,fileName);
        }

        if(root.equals("ext_cache:"))
        {
            fileDir = getExternalCacheSubdir(name,fileName);
        }

        return fileDir;
    }

    // Folder of a placeholder file under the given root:
    public static File resolveFile(String root,String name)
    {
        // getTopDirectory returns the placeholder's parent, which is the folder itself, for example
        // cache/voice/transfers. root must be a known token, or the null path fails.
        return getTopDirectory(resolvePath(root,name,"dummy"));
    }

    public static boolean saveFileToUri(File file,Uri targetUri)
    {
        return copyFileToUri(file.getAbsolutePath(),targetUri);
    }

    /**
     * Returns true only when every byte was copied without an exception. Any failure, such as a
     * missing source or a Uri the resolver cannot open, is printed and gives false.
     */
    public static boolean copyFileToUri(String input,Uri output)
    {
        boolean copied = false;

        try (InputStream in = new FileInputStream(input);
             ParcelFileDescriptor outPfd = AppState.context.getContentResolver().openFileDescriptor(output, "rw");
             FileOutputStream out = new FileOutputStream(outPfd.getFileDescriptor()))
        {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) != -1) out.write(buf, 0, len);

            out.close();
            in.close();
            copied = true;
        }

        catch (final Exception ex)
        {
            ex.printStackTrace();
        }

        return copied;
    }

    public static File getRootFile()
    {
        return new File("/");
    }

    /**
     * The filesystem root and parentless paths come back unchanged; any other path, an existing
     * regular file included, gives its parent.
     */
    public static File getTopDirectory(File file)
    {
        File rootFile = getRootFile();
        if(file.getPath().equals(rootFile.getPath())) return file;

        if(file.getParentFile() != null)
        {
            return file.getParentFile();
        }

        return file;
    }

    /**
     * Truncates output, then appends each existing input in array order; missing inputs are
     * skipped. A read or write error deletes output.
     */
    public static void concatenateFiles(File[] inputs, File output)
    {
        FileOutputStream out = null;
        FileInputStream in = null;

        try
        {
            // Opening out truncates output before any input is read, so an input that is the
            // output file itself adds no bytes.
            out = new FileOutputStream(output);
            in = new FileInputStream(output);

            // For example, inputs [a of 3 bytes, missing, b of 2 bytes] give a 5-byte output
            // holding a's bytes, then b's.
            for (File input : inputs)
            {
                if (input.exists())
                {
                    FileInputStream fis = new FileInputStream(input);

                    SequenceInputStream sis = new SequenceInputStream(in, fis);
                    byte[] buffer = new byte[1024];
                    int length;
                    try
                    {
                        while ((length = fis.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, length);
                        }
                    }
                    finally
                    {
                        fis.close();
                        sis.close();
                    }
                }
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
            // A partial output is not left to be played or cached.
            output.delete();
        } finally
        {
            // out is flushed and closed here in every case, including after the delete on error.
            try
            {
                if (out != null)
                {
                    out.flush();
                    out.close();
                }

                if (in != null)
                {
                    in.close();
                }

            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * mkdir creates only the last level. A nested folder whose parent is missing is therefore not
     * created, and the returned File points into a folder that does not exist.
     */
    public static File getExternalDir(String folder,String fileName)
    {
        File baseStorageDir = Environment.getExternalStorageDirectory();
        if (!baseStorageDir.canWrite()) return null;

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folder));
        if (!appDir.exists())
        {
            appDir.mkdir();
        }

        return new File(appDir, fileName);
    }

    /**
     * Context.getDir creates the directory if needed and prefixes its name with app_, so folder
     * "voice" gives <data dir>/app_voice/<fileName>.
     */
    public static File getAppDir(String folder,String fileName)
    {
        File baseStorageDir = AppState.context.getDir(folder, Context.MODE_PRIVATE);

        return new File(baseStorageDir.getAbsoluteFile() + (File.separator + fileName));
    }

    /**
     * mkdirs creates every missing level, so folder may be nested, for example voice/transfers.
     */
    public static File getCacheSubdir(String folder,String fileName)
    {
        File baseStorageDir = AppState.context.getCacheDir();

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folder));
        if (!appDir.exists())
        {
            appDir.mkdirs();
        }

        return new File(appDir, fileName);
    }

    /**
     * Creates the folder under the app's files directory with every missing level; fileName itself
     * is not created.
     */
    public static File getFilesSubdir(String folderName,String fileName)
    {
        File baseDir = AppState.context.getFilesDir();
        File fileDir = new File(baseDir, folderName);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        return new File(fileDir, fileName);
    }

    public static File getExternalCacheSubdir(String folderName,String fileName)
    {
        File[] dirs = AppState.context.getExternalCacheDirs();
        // Entry 0 is the primary external storage. An empty array, or a null entry 0 while it is
        // unmounted, means there is none, and the result is null.
        if (dirs.length == 0 || dirs[0] == null) return null;
         File baseStorageDir = dirs[0];

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folderName));
        if (!appDir.exists())
        {
            // Single-level mkdir, as in getExternalDir.
            appDir.mkdir();
        }

        return new File(appDir, fileName);
    }

    public static String buildMp3Name(String inputText, final String langName)
    {
          // Each ? becomes " q", and StringUtil limits the text to 25. The language then goes in
          // brackets: "Hi?" with "fr" gives "Hi q__[fr].mp3" when the helpers leave such short
          // text unchanged.
          String cleanText = StringUtil.stripControlChars(inputText);
           cleanText = cleanText.replace("?"," q");
           cleanText = StringUtil.truncate(cleanText,25);
           String mp3Name =  cleanText + "__[" + langName + "].mp3";

        // Ringtones get the ringtone label as prefix:
        if (langName.equals("ringtone")) {
            // A ringtone name puts the localized label first and drops the language tag, for
            // example "[<label>]__Hi q.mp3".
            mp3Name = "[" + ResourceHelper.getStringRes(PosKeys.ringtoneLabel) + "]" + "__" + cleanText + ".mp3";
        }

        return mp3Name;
    }

    /**
     * Appends rather than overwrites, so repeated calls build one file from chunks, and a fresh
     * file must be deleted first. Base64.decode runs outside the try, so malformed input throws
     * IllegalArgumentException to the caller instead of returning false.
     */
    public static boolean writeBase64ToFile(File file, String base64)
    {
        byte[] data = Base64.decode(base64,Base64.DEFAULT);

        try (FileOutputStream os = new FileOutputStream(file,true))
        {
            os.write(data);
            os.flush();
            return true;
        }

        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies the cached file named speech from the current voice's app_cache folder, where
     * createTextDocument writes, to the picked Uri. AppState.voice must be set. The result dialog
     * appears only when dialogAfterSave is true.
     */
    public static void saveToUri(Activity activity,String speech,Uri saveUri,boolean dialogAfterSave)
    {
        File srcFile = resolvePath("app_cache:",AppState.voice.name,speech);
        boolean saved = saveFileToUri(srcFile,saveUri);

        String message = saved ? ResourceHelper.getStringRes(PosKeys.saveSuccess) : ResourceHelper.getStringRes(PosKeys.saveFailed);
        if(dialogAfterSave) AppMessages.showMessageDialogAsync(activity, message);
    }

    /**
     * The picked Uri comes back in the activity's onActivityResult under requestCode. If the
     * picker cannot start, for example because no activity handles the intent, the error is only
     * printed and no result arrives.
     */
    public static void createDocument(Activity activity,String fileName,String mimeType,int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE,fileName);

        try{activity.startActivityForResult(intent, requestCode);}
        catch (Exception ex){ex.printStackTrace();}
    }

    public static void createMp3Document(Activity activity,String speech, final String langName,int code)
    {
           // Same picker flow as createDocument, with type audio/mpeg and a name from
           // buildMp3Name.
           String mp3Name =buildMp3Name(speech,langName);

           Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
           intent.addCategory(Intent.CATEGORY_OPENABLE);
           intent.setType("audio/mpeg");

           intent.putExtra(Intent.EXTRA_TITLE,mp3Name);

           try{activity.startActivityForResult(intent, code);}
           catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Writes content to the cache first, so the result handler can copy it to the picked Uri; a
     * failed write shows the save-failed message instead of the picker. title is only the
     * suggested name shown in the picker.
     */
    public static void createTextDocument(Activity activity, String title, String fileName,String content,int code)
    {
        // Same location that saveToUri reads, so the result handler can pass the same fileName.
        File file = FileUtils.resolvePath("app_cache:", AppState.voice.name, fileName);
        file.delete();
        if (!FileUtils.writeText(file,content))
        {
            AppMessages.showMessageDialogAsync(activity, ResourceHelper.getStringRes(PosKeys.saveFailed));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE,title);
        try
        {
           activity.startActivityForResult(intent, code);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

     /**
      * Returns true only after the text was written and the writer closed. FileWriter truncates
      * the file first, and any failure, including null text, is logged and gives false.
      */
     public static boolean writeText(File file,String text)
     {
           boolean written = false;
           try
           {
               FileWriter fileWriter = new FileWriter(file);
               try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter))
               {
                   bufferedWriter.write(text);
               }
               written = true;
           }
           catch (Exception ex)
           {

               Log.e("jaldalia","IOUtility - Error [String empty string, depends on state] - " + ex);
               ex.printStackTrace();

           }

           return written;
    }

     /**
      * Behaves like writeText, error log included, under a different log tag.
      */
     public static boolean writeTextQuietly(File file,String content)
     {
             boolean written = false;

             try
             {
                 FileWriter fileWriter = new FileWriter(file);
                 try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter))
                 {
                     bufferedWriter.write(content);
                 }
                 written = true;
             }
             catch (Exception ex)
             {
                 Log.e("nyx","IOUtility - Error  - " + ex);
                 ex.printStackTrace();
             }

         return written;
     }

    /**
     * Screenshot___, then DateUtils's current time text, then .jpg; two calls that get the same
     * time text give the same name.
     */
    public static String buildScreenshotName()
    {
        return
                "Screenshot"
                        + "___"
                        + DateUtils.getCurrentTimeText()
                        + ".jpg";
    }
}
