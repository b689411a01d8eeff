/*
 * Boots the app with Robolectric as host and opens each activity in this package that answers the
 * launcher intent, expecting exactly three. Each is built through setup() from a launcher intent
 * flagged NEW_TASK, the ThreadPool is drained so loaded data reaches the screen, and the visible
 * texts are printed under the activity's label and class name. Every screen must still be open and
 * show at least one text.
 */
package valmelio.memopad.colornote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, with Robolectric as the host: NoteApplication is created from the manifest,
 * then each launcher activity starts from the launcher intent, as Android would, and the texts on
 * its screen are printed. Run it with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabase();
    }

    @Test
    public void startsEachLauncherScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric created the manifest's application class, not a plain
        // Application.
        assertTrue(context instanceof NoteApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> screens = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Adding or removing a launcher entry in the manifest changes this count.
        assertEquals(3, screens.size());

        for (ResolveInfo screen : screens) {
            // A copy of the launcher intent aimed at one activity, flagged NEW_TASK as a start
            // from the launcher would be.
            Intent intent = new Intent(launcher).setClassName(context, screen.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Class<? extends Activity> type =
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets background loads finish and post to the screen before its texts are read.
            AppTestSupport.waitForPool();

            List<String> texts = new ArrayList<>();
            AppTestSupport.collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + screen.loadLabel(context.getPackageManager()) + " ("
                    + type.getSimpleName() + ")");
            for (String text : texts) {
                System.out.println("   " + text);
            }
            // A screen that finishes itself during setup fails here.
            assertFalse(activity.isFinishing());
            assertFalse(texts.isEmpty());
        }
    }
}
