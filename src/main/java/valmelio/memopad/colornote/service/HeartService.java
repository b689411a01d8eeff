/*
 * Keeps a foreground service running with an ongoing notification whose custom layout offers
 * shortcuts to write a new note or open the note list, and registers a periodic job that restarts
 * it. Each start command rebuilds the notification through createNotify and then, from Lollipop
 * on, schedules the job handled by JobSchedulerService, which calls startService on this class
 * again. START_STICKY asks the system to recreate the service after it is killed.
 */
package valmelio.memopad.colornote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.activity.NoteEditActivity;
import valmelio.memopad.colornote.activity.NoteListActivity;
import valmelio.memopad.colornote.tools.Constants;

public class HeartService extends Service {
    /**
     * Job ID passed to JobInfo.Builder; scheduling again with the same ID replaces the pending job
     * instead of adding a second one.
     */
    static final int HASH_CODE = 2;
    /**
     * Period in milliseconds: 1000 * 60 * 6 = 360000, six minutes.
     */
    static final int INTERVAL_WAKE_UP = 1000 * 60 * 6;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotify();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(HASH_CODE, new ComponentName(this, JobSchedulerService.class));

            //设置JobService执行的时间间隔
            builder.setPeriodic(INTERVAL_WAKE_UP);
            // From Nougat this second setPeriodic call overrides the six-minute period with the
            // platform's minimum period and flex window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Android 7.0 起使用系统允许的最小间隔
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            //设置设备重启后，是否重新执行任务
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
        Log.d("HeartService", "----start service---- ");
        return START_STICKY;
    }

    private void createNotify() {
        // Channels exist only from Oreo; creating a channel with an ID that already exists does
        // not add a second one, so running this on every start does not pile up channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //新版本API必须创建渠道
            NotificationChannel channel = new NotificationChannel("channel_id_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        Intent resultIntent = new Intent(this, NoteEditActivity.class);
        resultIntent.putExtra(Constants.IS_OPEN_FROM_NOTI, true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NoteEditActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The stack places NoteEditActivity's declared parent activities beneath it, so back
        // navigation from the editor leads into the app; FLAG_UPDATE_CURRENT refreshes the
        // IS_OPEN_FROM_NOTI extra on an existing PendingIntent with this request code.
        PendingIntent addNotePIntent = stackBuilder.getPendingIntent(Constants.ADD_NEW_NOTE_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent addCheckPIntent = PendingIntent.getActivity(this, 1, new Intent(this, NoteListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id_1");
        Notification notification = builder.setColor(getResources().getColor(R.color.color_app_bar_blue))
                .setSmallIcon(R.drawable.notes)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notes))
                .setContentIntent(addNotePIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentTitle(getResources().getString(R.string.str_add_a_note))
                .setCustomContentView(remoteViews)
                .setContentText(getString(R.string.str_write_your_colorful_life))
                .build();
        // The same RemoteViews instance is kept, so the click handlers set on it below are already
        // in the notification when startForeground posts it.
        notification.contentView = remoteViews;
        // Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        remoteViews.setOnClickPendingIntent(R.id.layout_noti, addNotePIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_add_note, addNotePIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_add_check, addCheckPIntent);
        startForeground(Constants.FOREGROUND_SERVICE_ID, notification);
    }
}
