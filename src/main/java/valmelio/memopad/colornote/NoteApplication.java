/*
 * Application subclass that, when the process starts, keeps itself as a static context, opens the
 * shared DBManager, starts HeartService and initialises Stat. Its public static fields are
 * app-wide state that activities read and write directly, such as dbManager and the
 * NEED_UPDATE_LIST flag.
 */
package valmelio.memopad.colornote;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import valmelio.memopad.colornote.db.DBManager;
import valmelio.memopad.colornote.floatwindow.FloatingView;
import valmelio.memopad.colornote.service.HeartService;

import com.cydelor.common.eventcollector.Stat;

public class NoteApplication extends Application {

    public static DBManager dbManager;

    public static boolean canShowFloat;

    public static int CALL_CATEGORY_ID = 1;
    public static int DELETED_CATEGORY_ID = 2;

    public static boolean NEED_UPDATE_LIST = false;

    public static FloatingView floatingView;

    private static Context globalContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getGlobalContext returns this instance once onCreate has run; before
        // that it returns null.
        globalContext = this;
        dbManager = DBManager.getInstance(getApplicationContext());
        startService(new Intent(this, HeartService.class));

        Stat.init(getApplicationContext(), true, false, true,true);
        Stat.setDebugMode(false);
    }

    public static Context getGlobalContext() {
        return globalContext;
    }
}
