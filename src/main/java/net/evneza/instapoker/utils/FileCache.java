/*
 * Maps image URLs to files in one app directory and writes bitmaps there as PNG. Each method that
 * takes a URL cuts it at the first "udid", hashes the rest with Utils.makeSHA1Hash and uses that
 * string as the file name, so URLs that differ only from "udid" onward share one file. The
 * directory lives in a static field that the constructor sets, so every instance and getCacheDir
 * share it, and the most recently built instance decides its location.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileCache
{

    public static File     cacheDir;

    public FileCache(Context context)
    {
        // A "TempImages" folder under the app's internal files directory is used when external
        // storage reports mounted; otherwise the system cache directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getFilesDir(), "TempImages");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public static File getCacheDir(Context context)
    {
        // Builds an instance only to fill the static field on first use.
        if (cacheDir == null)
            new FileCache(context);
        return cacheDir;
    }

    public void clear()
    {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // deleted.
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

    public File getFile(String url)
    {
        try
        {
            url = url.substring(0, url.indexOf("udid"));
        } catch (Exception ex)
        {
            String message = "getFile: get udid exception " + ex.toString();
        }

        String filename = null;
        try
        {
            filename = String.valueOf(Utils.makeSHA1Hash(url));
        } catch (Exception ex)
        {
            String message = "getFile: sha exception " + ex.toString();
        }

        return new File(cacheDir, filename);
    }

    /**
     * Returns only the hashed name, not a path.
     */
    public String getFileUri(String url)
    {
        try
        {
            url = url.substring(0, url.indexOf("udid"));
        } catch (Exception ex)
        {
        }

        String filename = null;
        try
        {
            filename = String.valueOf(Utils.makeSHA1Hash(url));
        } catch (Exception ex)
        {
            String message = "getFileUri: sha exception " + ex.toString();
        }

        return filename;
    }

    public void putFile(Bitmap bitmap, String url)
    {
        try
        {
            url = url.substring(0, url.indexOf("udid"));
        } catch (Exception ex)
        {
            String message = "putFile: get udid exception " + ex.toString();
        }
        String filename = null;
        try
        {
            filename = String.valueOf(Utils.makeSHA1Hash(url));
        } catch (Exception ex)
        {
            String message = "putFile: sha exception " + ex.toString();
        }

        try
        {
            File f = new File(cacheDir, filename);
            // An existing file is never overwritten, so the first bitmap stored under a key stays.
            if (!f.exists())
            {
                FileOutputStream os = new FileOutputStream(cacheDir + "/" + filename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                os.close();
            }
        } catch (Exception e)
        {
            // Write failures are printed and swallowed, so callers get no signal.
            e.printStackTrace();
        }
    }
}
