/*
 * Shows remote images in ImageViews through a memory cache, a file cache and a background
 * AsyncTask. DisplayImage records the view's URL and serves a memory hit at once; otherwise it
 * starts an ImageLoadTask. The task calls fetchBitmap, which tries the disk file first and
 * otherwise downloads into that file and decodes it. It then stores the result in memoryCache
 * under the URL, and onPostExecute hands the bitmap to the callback or sets it on the view. The
 * disk file is keyed by the theme argument, while memory is keyed by the URL.
 */
package net.evneza.instapoker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader
{
    public static final String TAG = "IP-ImageLoader";
    public MemoryCache  memoryCache = new MemoryCache();
    public FileCache    fileCache;
    /**
     * Weak keys let views that are gone drop out of the map, and the synchronized wrapper guards
     * access from several threads.
     */
    public              Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    public Activity     activity;

    public ImageLoader(Context context)
    {
        fileCache = new FileCache(context);
    }


    public ImageLoadTask DisplayImage(String url, String theme, int loader,
            ImageView imageView, Activity activity, ImageLoadCallback callback)
    {
        // Stored on the shared loader, so a pending task posts through whichever activity the
        // latest call passed in.
        this.activity = activity;
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        // On a memory hit the method returns null, so the caller gets no task to cancel.
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            if (callback != null)
                callback.imageLoadedCallback(bitmap, imageView);
            String message = "DisplayImage (cached) " + theme;
        } else
        {
            String message = "DisplayImage (get) " + theme;
            ImageLoadTask load = new ImageLoadTask(url, imageView, callback, theme);
            load.execute();

            return load;
        }
        return null;
    }

    public ImageLoadTask DisplayImage(String url, String theme, int loader,
            ImageView imageView, Activity activity)
    {
        return DisplayImage(url, theme, loader, imageView, activity, null);
    }

    public static Bitmap loadBitmapFrom(ImageLoader l, String url, String theme)
    {
        return l.fetchBitmap(url, theme);
    }

    public final Bitmap fetchBitmap(String url, String theme)
    {
        // The file name comes from theme run through getFile's "udid" cut and hash, not from the
        // URL.
        File f = fileCache.getFile(theme);
        String message = "Image name = " + theme;
        // Only a null decode of the cached file leads to a network request.
        Bitmap b = decodeFile(f);
        if (b != null)
            return b;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 30000 ms.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // Try-with-resources closes both streams before the file is decoded, and finally
            // disconnects even when copying fails.
            try (InputStream is = connection.getInputStream();
                    OutputStream os = new FileOutputStream(f))
            {
                Utils.CopyStream(is, os);
            } finally
            {
                connection.disconnect();
            }
            return decodeFile(f);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure to connect, copy or decode yields null.
            return null;
        }
    }

    public final Bitmap decodeFile(File f)
    {
        return Utils.decodeBitmap(f);
    }

    public class ImageRequest
    {
        public String    url;
        public ImageView imageView;

        public ImageRequest(String u, ImageView i)
        {
            url = u;
            imageView = i;
        }
    }

    public class ImageLoadTask extends AsyncTask<Void, Void, Void>
    {
        public ImageRequest   request;
        public String         imageName;
        public Bitmap         bitmap;
        public ImageLoadCallback callback;

        public ImageLoadTask(String url, ImageView imageView,
                ImageLoadCallback callback, String imageName)
        {
            request = new ImageRequest(url, imageView);
            this.imageName = imageName;
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... params)
        {
            // Cancellation is checked between the slow fetch and the cache write so that a
            // cancelled task stops early.
            if (isCancelled())
                return null;
            bitmap = loadBitmapFrom(ImageLoader.this, request.url, imageName);
            if (isCancelled())
                return null;
            // Keyed by URL, so a later DisplayImage with the same URL is served from memory.
            memoryCache.put(request.url, bitmap);
            if (isCancelled())
                return null;
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (isCancelled())
                return;
            // Runs on the main thread; with a callback, the callback alone decides what to do with
            // the bitmap, which is null if the fetch failed.
            if (callback != null)
                callback.imageLoadedCallback(bitmap, request.imageView);
            else
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        request.imageView.setImageBitmap(bitmap);
                    }
                });
        }
    }

    /**
     * Receives the loaded bitmap and the view it was requested for.
     */
    public interface ImageLoadCallback
    {
        void imageLoadedCallback(Bitmap b, ImageView i);
    }
}
