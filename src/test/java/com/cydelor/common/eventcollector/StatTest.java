/*
 * Robolectric tests that drive the Stat facade through its static fields, read by reflection: the
 * list of registered backends and the Umeng, Flurry and Facebook instances. Recording subclasses
 * of the Umeng and Flurry backends collect each event, so a test can see which backends a dispatch
 * reached. The list is static and outlives a test, so tests clear it before filling it, and
 * tearDown clears it again and resets the database through AppTestSupport.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;
import android.os.Bundle;

import com.cydelor.common.eventcollector.statCore.FacebookStatImpl;
import com.cydelor.common.eventcollector.statCore.FlurryStatApiImpl;
import com.cydelor.common.eventcollector.statCore.IStat;
import com.cydelor.common.eventcollector.statCore.UmengStatApiImpl;
import com.umeng.analytics.AnalyticsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.event.EventManger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stat as the app uses it: registration at the app's start, the fallback to Umeng, dispatch by
 * flags, and EventManger through the real Umeng agent.
 */
@RunWith(RobolectricTestRunner.class)
public class StatTest {

    /** Records each event, then hands it on to the real MobclickAgent. */
    static class RecordingUmeng extends UmengStatApiImpl {
        /**
         * Each entry is the event name, with the map's toString appended for keyed events, such as
         * call_display{type=in}.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Lets a test check which context the caller passed.
         */
        Context lastContext;

        @Override
        public void onEvent(Context context, String event) {
            // super runs first, so the real MobclickAgent is still called before the event is
            // recorded.
            super.onEvent(context, event);
            events.add(event);
            lastContext = context;
        }

        @Override
        public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
            super.onEvent(context, event, keyValueMap);
            events.add(event + keyValueMap);
            lastContext = context;
        }
    }

    /** Records each event that reaches the Flurry backend. */
    static class RecordingFlurry extends FlurryStatApiImpl {
        final List<String> events = new ArrayList<>();

        /**
         * No super call, so recording here never invokes the real Flurry backend.
         */
        @Override
        public void onEvent(Context context, String event) {
            events.add(event);
        }

        @Override
        public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
            events.add(event + keyValueMap);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        // Under Robolectric this is the application of the manifest, so its startup has already
        // run; the first test checks that it is NoteApplication.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Entries left in the static list would otherwise reach the next test's dispatches.
        statList().clear();
        AppTestSupport.resetDatabase();
    }

    /**
     * The cast is unchecked because reflection returns the field as Object.
     */
    @SuppressWarnings("unchecked")
    private static List<IStat> statList() throws Exception {
        return (List<IStat>) staticField("statList");
    }

    private static Object staticField(String name) throws Exception {
        // get(null) works here only because the field is static; a renamed field makes
        // getDeclaredField throw NoSuchFieldException and fails the test.
        Field field = Stat.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void appStartRegistersUmengButNotFlurryOrFacebook() throws Exception {
        assertTrue(context instanceof NoteApplication);
        // These instances were built by Stat during app start; of the three, only Umeng is
        // expected in the active list.
        Object umeng = staticField("statUmeng");
        Object flurry = staticField("statFlurry");
        Object facebook = staticField("statFacebook");
        assertTrue(umeng instanceof UmengStatApiImpl);
        assertTrue(statList().contains(umeng));
        assertFalse(statList().contains(flurry));
        assertFalse(statList().contains(facebook));
        // The app starts out of debug mode, so Umeng sends encrypted.
        assertTrue(AnalyticsConfig.sEncrypt);
    }

    @Test
    public void initRegistersOnlySucceedingBackendsAndFallsBackToUmeng() throws Exception {
        // No keys in the manifest: neither Flurry nor Facebook registers, and the first event
        // falls back to the Umeng instance.
        statList().clear();
        Stat.init(context, false, false, true, true);
        assertTrue(statList().isEmpty());
        // Dispatching with an empty list makes Stat add its own Umeng instance, as the next
        // assertion checks.
        Stat.onEvent(context, "fallback_event");
        assertEquals(Collections.singletonList(staticField("statUmeng")), statList());

        // With both keys set, both register.
        statList().clear();
        Bundle metaData = new Bundle();
        metaData.putString("FLURRY_CHANNEL", "flurry-key");
        metaData.putString("com.facebook.sdk.ApplicationId", "facebook-id");
        // Robolectric's shadow package manager exposes a package info whose meta-data can be
        // replaced, so the next init reads both keys.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        Stat.init(context, false, false, true, true);
        // The order is checked too: Flurry is expected first, then Facebook.
        assertEquals(2, statList().size());
        assertTrue(statList().get(0) instanceof FlurryStatApiImpl);
        assertTrue(statList().get(1) instanceof FacebookStatImpl);

        // Every flag off still tries Umeng.
        statList().clear();
        Stat.init(context, false, false, false, false);
        assertEquals(1, statList().size());
        assertTrue(statList().get(0) instanceof UmengStatApiImpl);
    }

    @Test
    public void onEventReachesOnlyFlaggedBackends() throws Exception {
        RecordingUmeng umeng = new RecordingUmeng();
        RecordingFlurry flurry = new RecordingFlurry();
        statList().clear();
        statList().add(umeng);
        statList().add(flurry);

        // Per the assertions below, this flag set reaches Umeng but not Flurry, the next call
        // reaches Flurry but not Umeng, and the call without flags reaches both.
        Stat.onEvent(context, "umeng_only", true, true, false, true);
        Stat.onEvent(context, "flurry_only", Collections.singletonMap("k", "v"), false, true, true, true);
        Stat.onEvent(context, "both");

        assertEquals(Arrays.asList("umeng_only", "both"), umeng.events);
        assertEquals(Arrays.asList("flurry_only{k=v}", "both"), flurry.events);
    }

    @Test
    public void eventMangerSendsThroughUmeng() throws Exception {
        RecordingUmeng umeng = new RecordingUmeng();
        statList().clear();
        statList().add(umeng);

        // EventManger is given no context; assertSame below shows it passes the same application
        // context that setUp holds.
        EventManger.sendEvent("home_display");
        EventManger.sendEvent("call_display", Collections.singletonMap("type", "in"));

        assertEquals(Arrays.asList("home_display", "call_display{type=in}"), umeng.events);
        assertSame(context, umeng.lastContext);
    }
}
