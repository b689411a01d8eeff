/*
 * Checks HeartService from the intent the application recorded as started, through its
 * notification and its scheduled job. startHeartService takes that intent, checks its target and
 * runs create and startCommand on a built service. The notification test reads the foreground
 * notification and checks its channel, texts, custom layout and ongoing flag, then checks which
 * activities its content intent and each tapped view start. The job test reads the pending job
 * from JobScheduler and runs the JobService it names by hand, expecting that service to start
 * HeartService again.
 */
package valmelio.memopad.colornote.service;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.activity.NoteEditActivity;
import valmelio.memopad.colornote.activity.NoteListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HeartService as Android runs it: the app's start starts it, its start command posts the
 * foreground notification and schedules JobSchedulerService, whose run starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Clears the database after each test so stored notes do not leak between tests.
        AppTestSupport.resetDatabase();
    }

    private HeartService startHeartService() {
        // Relies on the application's creation having already started the service;
        // getNextStartedService also removes the intent, so a second call would not see it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        return Robolectric.buildService(HeartService.class, started).create().startCommand(0, 1).get();
    }

    /** Taps the view with the given id in the notification's own layout; the starts, in order. */
    private List<Intent> tapInNotification(Notification notification, int id) {
        // Applying the RemoteViews inflates the notification's layout into real views, so the
        // click handlers attached to its views can be fired with performClick.
        View layout = notification.contentView.apply(app, new FrameLayout(app));
        layout.findViewById(id).performClick();
        // Idling lets the pending-intent sends triggered by the click finish before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Inserting each popped intent at the front reverses the pop order so the list reads in
        // start order; the loop also drains every start, leaving none for the next tap.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        return started;
    }

    private static void assertOpensEditorOverList(List<Intent> intents) {
        // Two starts, the list below the editor, so leaving the editor returns to the note list.
        assertEquals(2, intents.size());
        assertEquals(NoteListActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(NoteEditActivity.class.getName(), intents.get(1).getComponent().getClassName());
        assertTrue(intents.get(1).getBooleanExtra("is_open_from_noti", false));
    }

    @Test
    public void startCommandPostsForegroundNotification() {
        HeartService service = startHeartService();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("channel_id_1", notification.getChannelId());
        assertEquals(app.getString(R.string.str_add_a_note),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.str_write_your_colorful_life),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        PendingIntent content = notification.contentIntent;
        // getSavedIntents gives every intent a multi-activity PendingIntent holds, in order.
        assertOpensEditorOverList(Arrays.asList(shadowOf(content).getSavedIntents()));
        assertOpensEditorOverList(tapInNotification(notification, R.id.layout_noti));
        assertOpensEditorOverList(tapInNotification(notification, R.id.iv_add_note));
        // The check button opens only the note list, with no editor on top.
        List<Intent> check = tapInNotification(notification, R.id.iv_add_check);
        assertEquals(1, check.size());
        assertEquals(NoteListActivity.class.getName(), check.get(0).getComponent().getClassName());
    }

    @Test
    public void scheduledJobStartsHeartServiceAgain() throws Exception {
        startHeartService();

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one pending job is expected after the single start.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(2, job.getId());
        assertTrue(job.isPersisted());
        assertTrue(job.isPeriodic());

        // The system runs the job on the service it names.
        JobService jobService = Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        // Calling onStartJob directly runs the job body without waiting for the scheduler; the
        // parameters passed are null.
        jobService.onStartJob(null);
        // The start made by the job service is recorded on that service's own shadow, not on the
        // application's.
        assertEquals(HeartService.class.getName(),
                shadowOf(jobService).getNextStartedService().getComponent().getClassName());
    }
}
