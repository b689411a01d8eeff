/*
 * Drives the floating button on Robolectric's paused main looper and reads what the window manager
 * has added through its shadow. Before each test both static show flags are set true; after each
 * test the database, both flags and the singleton fields of FloatingManager and
 * LocalBroadcastManager are reset, so no manager or registered receiver carries into the next
 * test. showButton supplies the shared timing check, and each test then counts the added views.
 */
package valmelio.memopad.colornote.floatwindow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.activity.EmptyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating button: shown over other apps 1.5 s after show(), a tap opens EmptyActivity, and
 * it goes away on a tap or on the local hide broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both flags must be true for the button to appear, as eitherFlagFalseAddsNothing shows by
        // clearing each in turn.
        NoteApplication.canShowFloat = true;
        FloatingView.canShow = true;
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabase();
        NoteApplication.canShowFloat = false;
        FloatingView.canShow = false;
        // Nulling the instance fields makes the next getInstance call build a fresh object.
        clearStatic(FloatingManager.class, "mInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Sets a static field to null by reflection; setAccessible lets it reach private fields, and a
     * wrong name throws NoSuchFieldException and fails teardown.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The views the system's window manager shows. */
    private List<View> shownViews() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views currently added, so a removed button drops out of this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /** Shows a new floating button and waits the 1.5 s it takes to appear. */
    private void showButton() {
        new FloatingView(app).show();
        // After 1499 ms nothing may be shown, which proves the delay is not shorter than 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertTrue(shownViews().isEmpty());
        // The last 1 ms reaches exactly 1500 ms; callers assert the count themselves because
        // eitherFlagFalseAddsNothing expects none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    @Test
    public void tapOpensEmptyActivityAndRemovesButton() {
        showButton();
        assertEquals(1, shownViews().size());

        shownViews().get(0).findViewById(R.id.iv_add_new_note).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shownViews().isEmpty());
    }

    @Test
    public void hideBroadcastRemovesButton() {
        showButton();
        assertEquals(1, shownViews().size());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("intent_action_hide_floating_view"));
        // LocalBroadcastManager delivers on the main looper, so idle is needed before the receiver
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownViews().isEmpty());
    }

    @Test
    public void eitherFlagFalseAddsNothing() {
        FloatingView.canShow = false;
        showButton();
        assertTrue(shownViews().isEmpty());

        FloatingView.canShow = true;
        NoteApplication.canShowFloat = false;
        // showButton's own check at 1499 ms also passes here, and the final 1 ms still adds
        // nothing.
        showButton();
        assertTrue(shownViews().isEmpty());

        // canShowFloat is read again when the 1.5 s are up.
        NoteApplication.canShowFloat = true;
        new FloatingView(app).show();
        NoteApplication.canShowFloat = false;
        // 1500 ms is exactly the delay, so the pending show runs inside this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shownViews().isEmpty());
    }
}
