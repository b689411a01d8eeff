/*
 * Exercises the common library's small utilities through their public calls under Robolectric:
 * image-server URL resizing, Exif orientation from bytes and from a file, JSON round trips,
 * localized text lookup, channel rules read from application meta-data, and the debug assert with
 * the double-click guard. Some tests change process-wide state, such as the debug flag and the
 * package meta-data, so tearDown turns debug off and drops the database singleton after each test.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.os.Bundle;

import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import valmelio.memopad.colornote.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common library's small utilities, as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void tearDown() throws Exception {
        // The debug flag is set through a static call, so it is switched back off here rather than
        // left on for whichever test runs next in the same process.
        DebugUtils.setDebug(false);
        // Drops the database singleton so the next test's fresh application does not reuse a
        // database tied to the previous one.
        AppTestSupport.resetDatabase();
    }

    @Test
    public void bitmapServerUrisAreResizedAndRestored() {
        // On sdk 35 the type is always webp; width 300 is the 50 bucket, above 540 is 100.
        assertEquals("http://res.example/a.jpg_s50.webp",
                BitmapServerUtil.getResizeBitmapUri("http://res.example/a.jpg", 300));
        // A second host prefix is rewritten the same way, and the png extension stays in front of
        // the added suffix.
        assertEquals("https://statics.example/a.png_s100.webp",
                BitmapServerUtil.getResizeBitmapUri("https://statics.example/a.png", 1080));
        // Full size of a webp, an already resized URL and an unknown host stay as they are.
        assertEquals("http://res.example/a.webp",
                BitmapServerUtil.getResizeBitmapUri("http://res.example/a.webp", 1080));
        // A URL that already carries a size suffix is not resized again, even though width 300
        // would pick the 50 bucket.
        assertEquals("http://res.example/a.jpg_s20.webp",
                BitmapServerUtil.getResizeBitmapUri("http://res.example/a.jpg_s20.webp", 300));
        // A host unlike the two above gets no suffix at all.
        assertEquals("http://other.example/a.jpg",
                BitmapServerUtil.getResizeBitmapUri("http://other.example/a.jpg", 300));
        // The Context form uses the screen width.
        Context context = RuntimeEnvironment.getApplication();
        // Comparing against the int overload rather than a literal keeps this check independent of
        // the emulated screen width.
        assertEquals(BitmapServerUtil.getResizeBitmapUri("http://res.example/a.jpg",
                        context.getResources().getDisplayMetrics().widthPixels),
                BitmapServerUtil.getResizeBitmapUri("http://res.example/a.jpg", context));

        // getOriginalBitmapUri strips the size and type suffix that getResizeBitmapUri appended,
        // so the two calls round-trip for this URL.
        assertEquals("http://res.example/a.jpg",
                BitmapServerUtil.getOriginalBitmapUri("http://res.example/a.jpg_s50.webp"));
    }

    /** A JPEG head: SOI, APP1 Exif with one IFD entry for the orientation, EOI. */
    private static byte[] jpegWithOrientation(boolean littleEndian, int orientation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The head is written first, then the TIFF block, then the end marker, and the orientation
        // argument fills the value slot of the single entry.
        int[] head = {0xFF, 0xD8, 0xFF, 0xE1, 0x00, 34, 'E', 'x', 'i', 'f', 0, 0};
        // Both arrays describe the same single entry and the flag picks the byte order, so
        // ExifUtils has to read either order correctly for the test to pass.
        int[] tiff = littleEndian
                ? new int[]{'I', 'I', 0x2A, 0, 8, 0, 0, 0, 1, 0,
                        0x12, 0x01, 3, 0, 1, 0, 0, 0, orientation, 0, 0, 0, 0, 0, 0, 0}
                : new int[]{'M', 'M', 0, 0x2A, 0, 0, 0, 8, 0, 1,
                        0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, orientation, 0, 0, 0, 0, 0, 0};
        for (int b : head) {
            out.write(b);
        }
        for (int b : tiff) {
            out.write(b);
        }
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }

    @Test
    public void exifOrientation() throws Exception {
        // Orientation code 6 is expected to come back as 90 degrees, here from a big-endian block.
        assertEquals(90, ExifUtils.getOrientation(jpegWithOrientation(false, 6)));
        // Code 8 reads as 270 from a little-endian block, so both byte orders are covered.
        assertEquals(270, ExifUtils.getOrientation(jpegWithOrientation(true, 8)));
        // Only start and end markers with no Exif segment: the result is 0 rather than an
        // exception.
        assertEquals(0, ExifUtils.getOrientation(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));

        // From a file, through ExifInterface.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rotated.jpg");
        // The same kind of bytes, written to the cache directory, exercise the path overload,
        // where code 3 should read as 180.
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpegWithOrientation(false, 3));
        // Closing before the read flushes the bytes to the file that ExifUtils opens.
        out.close();
        assertEquals(180, ExifUtils.getOrientation(file.getAbsolutePath()));
    }

    /** A plain object for the JSON round trip. */
    static class Item {
        String name;
        int count;
    }

    @Test
    public void jsonRoundTripAndBadJson() {
        Item item = new Item();
        item.name = "memo";
        item.count = 3;
        // Serialises and parses back into a new Item; the fields are compared one by one because
        // Item defines no equals.
        Item back = JsonUtils.parseObject(JsonUtils.toJsonString(item), Item.class);
        assertEquals("memo", back.name);
        assertEquals(3, back.count);

        // The same object twice still gives two elements, so duplicates survive the list round
        // trip.
        List<Item> list = JsonUtils.parseList(JsonUtils.listToJsonString(Arrays.asList(item, item)), Item.class);
        assertEquals(2, list.size());
        assertEquals("memo", list.get(1).name);

        // Truncated JSON yields null instead of throwing.
        assertNull(JsonUtils.parseObject("{\"name\":", Item.class));
        // A JSON object where an array is expected also yields null.
        assertNull(JsonUtils.parseList("{\"name\":\"memo\"}", Item.class));
    }

    @Test
    public void localizedTexts() {
        // Chinese is keyed by cn here, not by the locale's own language code.
        LocalizedUtils texts = new LocalizedUtils("{\"en\":\"Hello\",\"cn\":\"Ni hao\",\"fr\":\"Bonjour\"}");
        assertEquals("Hello", texts.getString(Locale.US));
        // The simplified Chinese locale picks the cn entry.
        assertEquals("Ni hao", texts.getString(Locale.SIMPLIFIED_CHINESE));
        assertEquals("Bonjour", texts.getString(Locale.FRANCE));
        // No entry for the language: the English text.
        assertEquals("Hello", texts.getString(Locale.GERMANY));
        // Traditional Chinese does not use the cn entry and falls back to English, the same as a
        // language with no key.
        assertEquals("Hello", texts.getString(Locale.TRADITIONAL_CHINESE));
        // Without "cn", simplified Chinese falls back to English too.
        assertEquals("Hello", new LocalizedUtils("{\"en\":\"Hello\"}").getString(Locale.SIMPLIFIED_CHINESE));
    }

    /**
     * Replaces the whole meta-data Bundle of this package in Robolectric's package manager, so any
     * other meta-data keys are gone and CompatibilityUtils sees the new channel on its next call.
     */
    private static void setChannel(Context context, String channel) {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", channel);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @Test
    public void channelRulesFromMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest holds no channel.
        assertEquals("", CompatibilityUtils.getUMengChannel(context));
        // An empty channel still counts as needing auto update.
        assertTrue(CompatibilityUtils.needAutoUpdate(context));
        assertFalse(CompatibilityUtils.isToBChannel(context));

        setChannel(context, "CHL_GPLAY");
        // CHL_GPLAY turns auto update off and is not a ToB channel.
        assertFalse(CompatibilityUtils.needAutoUpdate(context));
        assertFalse(CompatibilityUtils.isToBChannel(context));

        setChannel(context, "CHL_2B_shop");
        // CHL_2B_shop both needs auto update and counts as a ToB channel.
        assertTrue(CompatibilityUtils.needAutoUpdate(context));
        assertTrue(CompatibilityUtils.isToBChannel(context));
    }

    @Test
    public void assertOnlyInDebugAndDoubleClick() throws Exception {
        // Outside debug, Assert(false) returns without throwing; if it threw here, the test would
        // fail at this line.
        DebugUtils.Assert(false);
        DebugUtils.setDebug(true);
        DebugUtils.Assert(true);
        try {
            DebugUtils.Assert(false);
            // Reached only if no AssertionError was thrown.
            fail("Assert(false) must throw in debug");
        } catch (AssertionError expected) {
            // debug build
        }

        // The first call records the click time, and its result is ignored because an earlier call
        // in the process may already have set a time.
        BehaviorUtils.isDoubleClick();
        // A second call straight after counts as a double click.
        assertTrue(BehaviorUtils.isDoubleClick());
        // After a 600 ms pause the next call is no longer a double click, so the guard's window
        // must be shorter than that.
        Thread.sleep(600);
        assertFalse(BehaviorUtils.isDoubleClick());
    }
}
