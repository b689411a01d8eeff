/*
 * Lazily builds one shared holder of the system WindowManager and forwards add, remove and
 * layout-update calls for floating views to it. The class lock on getInstance keeps two threads
 * from creating two instances.
 */
package valmelio.memopad.colornote.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * One manager over the system's WindowManager for the floating views.
 */
public class FloatingManager {

    private static FloatingManager mInstance;
    private WindowManager mWindowManager;

    private FloatingManager(Context context) {
        // The service is taken from the application context, and the context itself is not stored.
        mWindowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatingManager getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (mInstance == null) {
            mInstance = new FloatingManager(context);
        }
        return mInstance;
    }

    /**
     * The params set the window's type, size and position; adding a view that is already attached
     * makes WindowManager throw.
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        mWindowManager.addView(view, params);
    }

    /**
     * Throws when the view is not shown; FloatingView.hide() catches that.
     */
    public void removeView(View view) {
        mWindowManager.removeView(view);
    }

    public void updateView(View view, WindowManager.LayoutParams params) {
        mWindowManager.updateViewLayout(view, params);
    }
}
