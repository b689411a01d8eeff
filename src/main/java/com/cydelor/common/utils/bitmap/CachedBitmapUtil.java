/*
 * Loads bitmaps for URLs from a disk cache under the app cache directory and downloads them on
 * background threads when the cache misses. fillImageView and downloadImage run under the class
 * lock and share mThreadMap, which tracks the pending download thread that downloadImage started
 * for a URL. fillImageView attaches its view to such a pending entry so that thread posts the
 * result to it; otherwise it starts an untracked thread of its own. Views are tagged with their
 * URL, and a posted result is dropped unless the tag still equals that URL.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CachedBitmapUtil {

    /**
     * Keyed by full URL; an entry lasts from when downloadImage starts a thread until that thread
     * finishes decoding, and its view stays null until fillImageView attaches one.
     */
    private static Map<String, ImageDownloadInfo> mThreadMap = new HashMap<String, ImageDownloadInfo>();

    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    private static final String CACHE_PATH = "/ufoto/";
    /**
     * 5,242,880 bytes, passed as the size argument each time the cache is opened.
     */
    private static final long CACHE_SIZE = 1024 * 1024 * 5;

    private static class ImageDownloadInfo {
        ImageView mImageView;
        Thread mThread;

        public ImageDownloadInfo(ImageView mImageView, Thread mThread) {
            super();
            this.mImageView = mImageView;
            this.mThread = mThread;
        }
    }

    public static synchronized void fillImageView(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The tag is set before any lookup so that late results of older requests for this view
        // fail the tag check.
        imageView.setTag(url);
        // Reads the disk cache on the calling thread while the class lock is held.
        Bitmap bitmap = decodeBitmapFromCache(imageView.getContext(), url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (mThreadMap.get(url) != null) {
                // Only the last attached view receives the result; an earlier view for the same
                // URL is replaced.
                mThreadMap.get(url).mImageView = imageView;
            } else {
                // This thread is not put in mThreadMap, so repeated calls for the same uncached
                // URL each start their own download.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = decodeBitmapHTTP(imageView.getContext(), url);
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bmp != null && url.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                }).start();
            }

        }
    }

    public static synchronized void downloadImage(final Context context, final String url) {

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Bitmap cache = decodeBitmapFromCache(context, url);
        if (cache != null) {
            LogUtils.d("Bitmap", "downloadImage Cache :" + url);
            return;
        }

        Thread thread = null;
        // An existing entry means a tracked download for this URL is running, so no second thread
        // starts.
        if (mThreadMap.get(url) != null) {
            thread = mThreadMap.get(url).mThread;
        }

        if (thread == null) {

            Thread item = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = decodeBitmapHTTP(context, url);
                    // The entry is removed whether or not a view was attached; a view attached by
                    // fillImageView gets the bitmap only if its tag still matches. The map is read
                    // and changed under the class lock that fillImageView and downloadImage hold.
                    synchronized (CachedBitmapUtil.class) {
                        if (mThreadMap.get(url) != null) {
                            final ImageView imageView = mThreadMap.get(url).mImageView;
                            mThreadMap.remove(url);
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bmp != null && url.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(bmp);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // The entry is put before start, and the thread's synchronized block waits for the
            // class lock held here, so the thread always finds its entry.
            mThreadMap.put(url, new ImageDownloadInfo(null, item));
            item.start();
        }
    }

    @WorkerThread
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        // The cache is opened again on every call, and the bitmap is written under the URL's short
        // key only after a successful download.
        DiskLruCache lruCache = DiskLruCache.openCache(context,
                new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH), CACHE_SIZE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapUtils.decodeBitmapHttp(url, options);
        if (bitmap != null && lruCache != null) {
            // The MIME type read back from options picks the write format: webp and jpeg keep
            // theirs, and an empty or other type falls back to PNG, all at quality 70.
            String type = options.outMimeType;
            if (TextUtils.isEmpty(type)) {
                lruCache.setCompressParams(CompressFormat.PNG, DEFAULT_COMPRESS_QUALITY);
            } else {
                if (type.equals("image/webp")) {
                    lruCache.setCompressParams(CompressFormat.WEBP, DEFAULT_COMPRESS_QUALITY);
                } else if (type.equals("image/jpeg")) {
                    lruCache.setCompressParams(CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY);
                } else {
                    lruCache.setCompressParams(CompressFormat.PNG, DEFAULT_COMPRESS_QUALITY);
                }
            }
            lruCache.put(getShortKey(url), bitmap);
        }

        return bitmap;
    }

    public static Bitmap decodeBitmapFromCache(Context context, String url) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH);
        DiskLruCache lruCache = DiskLruCache.openCache(context, cacheFile, CACHE_SIZE);

        Bitmap bitmap = null;
        try {
            if (lruCache != null) {
                bitmap = lruCache.get(getShortKey(url));
            } else {
                LogUtils.d("BitmapUtils", "CachedBitmapUtil openCachefile:  " + cacheFile);
                DebugUtils.Assert(false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap != null) {
            LogUtils.d("BitmapUtils", "decodeBitmapCache : " + url);
        }
        return bitmap;
    }

    private static String getShortKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int length = url.length();
        // The key keeps at most the last 100 characters, so a 150-character URL yields characters
        // 50 to 149, and URLs sharing their last 100 characters share one entry.
        int startIndex = length - 100;
        return length > 100 ? url.substring(startIndex, length) : url;
    }
}
