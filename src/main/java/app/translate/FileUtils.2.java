package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import app.keys.Keys;
import app.state.AppState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * Maps root tokens and folder names onto app-private, cache and external storage locations.
 */
public abstract class FileUtils
{
    /**
     * An unknown root returns null; "ext:" and "ext_cache:" can also return null when there is no
     * storage. "app:" goes through getDir, which puts its folder under an "app_" prefixed name.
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
        // When no file named dummy exists, getTopDirectory returns its parent, which is the folder
        // itself, for example cache/voice/transfers. root must be a known token, or the null path
        // fails.
        return getTopDirectory(resolvePath(root,name,"dummy"));
    }

    public static boolean saveFileToUri(File file,Uri targetUri)
    {
        return copyFileToUri(file.getAbsolutePath(),targetUri);
    }

    /**
     * Returns true only after every byte is written and both streams are closed. Any exception,
     * including a missing input file or an empty path, gives false.
     */
    public static boolean copyFileToUri(String input,Uri output)
    {
        boolean copied;
        copied = false;

        try
        {
            InputStream in = new FileInputStream(input);
            ParcelFileDescriptor inPfd = AppState.context.getContentResolver().openFileDescriptor(output, "rw");
            FileOutputStream out = new FileOutputStream(inPfd.getFileDescriptor());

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
     * The filesystem root and parentless paths come back unchanged; a path that is not an existing
     * regular file gives its parent.
     */
    public static File getTopDirectory(File file)
    {
        File rootFile = getRootFile();
        if(file.getPath().equals(rootFile.getPath())) return file;

        if(file.getParentFile() != null)
        {
            if(file.isFile())
            {
                return getTopDirectory(file.getParentFile());
            }
            return file.getParentFile();
        }

        return file;
    }

    /**
     * Truncates output, then appends each existing input in array order; missing inputs are
     * skipped.
     */
    public static void concatenateFiles(File[] inputs, File output)
    {
        FileOutputStream out = null;
        FileInputStream in = null;

        try
        {
            out = new FileOutputStream(output);
            in = new FileInputStream(output);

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
        } finally
        {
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

    public static File getExternalDir(String folder,String fileName)
    {
        File fileDir;
        File baseStorageDir = Environment.getExternalStorageDirectory();
        // null when external storage is not writable.
        if (!baseStorageDir.canWrite()) return null;

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folder));
        if (!appDir.exists())
        {
            // mkdir creates only the last level, so folder must be a single name or have an
            // existing parent.
            appDir.mkdir();
        }

        fileDir = new File(appDir, fileName);
        return fileDir;
    }

    public static File getAppDir(String folder,String fileName)
    {
        File fileDir;
        File baseStorageDir = AppState.context.getDir(folder, Context.MODE_PRIVATE);

        fileDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + fileName));
        return fileDir;
    }

    public static File getCacheSubdir(String folder,String fileName)
    {
        File fileDir;
        File baseStorageDir = AppState.context.getCacheDir();

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folder));
        // mkdir creates only the last level, so a nested folder such as voice/transfers needs its
        // parent to exist already.
        if (!appDir.exists())
        {
            appDir.mkdir();
        }

        fileDir = new File(appDir, fileName);
        return fileDir;
    }

    public static File getFilesSubdir(String folderName,String fileName)
    {
        File baseDir = AppState.context.getFilesDir();
        File fileDir = new File(baseDir, folderName);
        if (!fileDir.exists())
        {
            // mkdirs creates every missing level, unlike the other helpers.
            fileDir.mkdirs();
        }

        File file = new File(fileDir, fileName);
        return file;
    }

    public static File getExternalCacheSubdir(String folderName,String fileName)
    {
        File[] dirs = AppState.context.getExternalCacheDirs();
        // Entry 0 is the primary external storage. An empty array means there is none, and the
        // result is null.
        if (dirs.length == 0) return null;
         File baseStorageDir = dirs[0];

        File appDir = new File(baseStorageDir.getAbsoluteFile() + (File.separator + folderName));
        if (!appDir.exists())
        {
            appDir.mkdir();
        }

        File fileDir = new File(appDir, fileName);
        return fileDir;
    }

    /**
     * With text under 25 characters, "Where is it?" and "de" give "Where is it q__[de].mp3". A "?"
     * cannot stay in a file name, so it becomes " q".
     */
    public static String buildMp3Name(String inputText, final String langName)
    {
          String cleanText = StringUtil.stripControlChars(inputText);
           cleanText = cleanText.replace("?"," q");
           cleanText = StringUtil.truncate(cleanText,25);
           String mp3Name =  cleanText + "__[" + langName + "].mp3";

        // Ringtones get the ringtone label as prefix:
        if (langName.equals("ringtone")) {
            mp3Name = "[" + ResourceHelper.getStringRes(Keys.PosKeys.ringtoneLabel) + "]" + "__" + cleanText + ".mp3";
        }

        return mp3Name;
    }

    public static boolean writeBase64ToFile(File file, String base64)
    {
        // Malformed base64 throws IllegalArgumentException here, before the file is opened.
        byte[] data = Base64.decode(base64,Base64.DEFAULT);

        try
        {
             // Append mode: the bytes go after any existing content.
             FileOutputStream os = new FileOutputStream(file,true);

            // write the bytes in file
            os.write(data);
            os.flush();
            os.close();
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

    public static void saveToUri(Activity activity,String speech,Uri saveUri,boolean dialogAfterSave)
    {
        String destDir="app_cache:";

        // The speech string is used as the file name inside the voice's cache folder.
        File srcFile = resolvePath(destDir,AppState.voice.name,speech);
        boolean saved = saveFileToUri(srcFile,saveUri);

        String message = saved ? ResourceHelper.getStringRes(Keys.PosKeys.saveSuccess) : ResourceHelper.getStringRes(Keys.PosKeys.saveFailed);
        if(dialogAfterSave) AppMessages.showMessageDialogAsync(activity, message);
    }

    /**
     * The picked Uri comes back to onActivityResult under requestCode. If no picker can start, it
     * is only logged.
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
           String mp3Name =buildMp3Name(speech,langName);

           Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
           intent.addCategory(Intent.CATEGORY_OPENABLE);
           intent.setType("audio/mpeg");

           intent.putExtra(Intent.EXTRA_TITLE,mp3Name);

           try{activity.startActivityForResult(intent, code);}
           catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Writes content to the cache first, so the result handler can copy it to the picked Uri.
     * title is only the suggested name shown in the picker.
     */
    public static void createTextDocument(Activity activity, String title, String fileName,String content,int code)
    {
        String parentName = AppState.voice.name;

        File file = FileUtils.resolvePath("app_cache:", parentName, fileName);
        file.delete();
        FileUtils.writeText(file,content);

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
      * try-with-resources closes the writer, which flushes it. Returns false on any exception.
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

    public static String buildScreenshotName()
    {
        String textName;

        textName
        =
                "Screenshot"
                        + "___"
                        + DateUtils.getCurrentTimeText()
                        + ".jpg";

        return textName;
    }

}
