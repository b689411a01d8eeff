package com.cydelor.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Exif相关工具
 */
public class ExifUtils {
    private static final String TAG = "ExifUtils";
    private static final int INDEX_ORIENTATION = 0;

    /**
     * Retrieve the rotation in degrees from the {@link android.media.ExifInterface} object.
     *
     * @param ei Exif interface which has been initialized with
     *           {@link android.media.ExifInterface#ExifInterface(String filename)}
     *
     * @return rotation in degrees, 0 if unknown
     */
    public static int getOrientation(ExifInterface ei) {
        // A null object, a missing tag or any value other than the three rotations gives 0.
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            }
        }

        return 0;
    }

    private static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.ORIENTATION,};

    /**
     * Retrieve the rotation in degrees from the exif data of an image file.
     *
     * @param filePath Image path used for retrieving
     * @return rotation in degrees, 0 if unknown
     */
    public static int getOrientation(String filePath) {
        // An unreadable file is logged and treated as 0 degrees.
        try {
            ExifInterface ei = new ExifInterface(filePath);
            return getOrientation(ei);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Retrieve the rotation in degrees of the image behind the uri.
     *
     * @param uri The uri needed to decode.
     * @return rotation in degrees, 0 if unknown
     */
    public static int getOrientation(Uri uri, Context context) {
        int orientation = 0;
        // File URIs read the Exif data directly; other URIs ask the content provider for its
        // stored orientation column.
        if ("file".equals(uri.getScheme())) {
            return getOrientation(uri.getPath());
        }
        Cursor cursor = null;
        try {
            // Any query failure or empty result leaves the orientation at 0.
            cursor = context.getContentResolver().query(uri, IMAGE_PROJECTION,
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                orientation = cursor.getInt(INDEX_ORIENTATION);
            }
        } catch (Exception e) {
            //查询失败时默认为0
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }

    /**
     * Retrieve the exif orientation from image bytes
     *
     * @param jpeg image bytes
     * @return rotation in degrees, 0 if unknown
     */
    public static int getOrientation(byte[] jpeg) {
        // Reads Exif in place without decoding the image; null or malformed data returns 0.
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        // Walk the JPEG markers until the Exif APP1 segment is found.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // offset now points at the marker byte; the loop bound guarantees that this byte and
            // the two length bytes after it are readable.
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // This padding byte is consumed as the 0xFF prefix on the next pass.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                // These markers carry no length field, so scanning resumes at the next byte.
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                // Nothing past the start of scan is searched.
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(jpeg, offset, 2, false);
            // The length counts its own two bytes, so a value below 2 is corrupt.
            if (length < 2 || offset + length > jpeg.length) {
                LogUtils.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8
                    && pack(jpeg, offset + 2, 4, false) == 0x45786966
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                // Skips the 2 length bytes and the 6-byte Exif header, leaving offset at the TIFF
                // header and length as its size.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Reset so that a loop ending without an Exif segment skips the TIFF parsing.
            length = 0;
        }

        // Parse the TIFF header and the first IFD of the Exif data.
        if (length > 8) {
            // Identify the byte order.
            int tag = pack(jpeg, offset, 4, false);
            // The TIFF header must start with one of the two byte-order marks; the first one means
            // little-endian.
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                LogUtils.e(TAG, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            // The IFD offset counts from the TIFF header and 2 is added to step past the entry
            // count, so the smallest valid offset, 8, gives 10. A negative result from a 4-byte
            // read is rejected here too.
            if (count < 10 || count > length) {
                LogUtils.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Each IFD entry is 12 bytes; the loop stops at the stated entry count or when fewer
            // than 12 bytes remain.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    // The orientation value sits 8 bytes into the entry, in the first two bytes of
                    // its value field.
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        // Exif values 1, 3, 6 and 8 map to 0, 180, 90 and 270 degrees; anything
                        // else is logged and gives 0.
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            LogUtils.e(TAG, "Unsupported orientation");
                            return 0;
                    }
                }
                offset += 12;
                length -= 12;
            }
        }

        LogUtils.v(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Combines length bytes into an int, e.g. {0x12, 0x34} gives 0x1234 big-endian and 0x3412
     * little-endian. Four bytes with the top bit set come out negative.
     */
    private static int pack(byte[] bytes, int offset, int length,
                            boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
}
