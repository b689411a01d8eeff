/*
 * Periodic job scheduled by HeartService whose only work is to call startService on HeartService,
 * restarting the foreground service if the system stopped it.
 */
package valmelio.memopad.colornote.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("JobSchedulerService", "----start job---- ");
        //唤醒HeartService
        startService(new Intent(this, HeartService.class));

        //任务已完成，不需要重新安排本次任务
        jobFinished(params, false);
        // False reports that no work continues on another thread; a periodic job still runs at its
        // next interval.
        return false;
    }


    /**
     * 任务被系统停止时调用
     *
     * @param params 任务参数
     * @return 不重新安排任务
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
