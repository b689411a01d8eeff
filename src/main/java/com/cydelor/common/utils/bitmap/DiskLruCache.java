package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache for bitmaps. All it knows lives in its folder: one file per key, named by the MD5 of the key;
 * a file's lastModified is its last use, and past maxBytes the least recently used files go.
 */
public class DiskLruCache {
    private final File mCacheDir;
    private final long mMaxBytes;
    private CompressFormat mCompressFormat = CompressFormat.PNG;
    private int mCompressQuality = 70;

    private DiskLruCache(File cacheDir, long maxBytes) {
        mCacheDir = cacheDir;
        mMaxBytes = maxBytes;
    }

    /**
     * A cache over the folder, or null when the folder cannot be made or is not writable.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir, maxBytes);
        }
        return null;
    }

    public void setCompressParams(CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    /**
     * Stores the bitmap compressed with the current params, then trims the folder to maxBytes.
     */
    public void put(String key, Bitmap bitmap) {
        File file = getFile(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(mCompressFormat, mCompressQuality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        trimToSize();
    }

    /**
     * The cached bitmap, or null; a hit marks the file as just used.
     */
    public Bitmap get(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Deletes the least recently used files until the folder's total is within maxBytes.
     */
    private void trimToSize() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }

    private File getFile(String key) {
        return new File(mCacheDir, md5(key));
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there on Android.
            throw new RuntimeException(e);
        }
    }
}
