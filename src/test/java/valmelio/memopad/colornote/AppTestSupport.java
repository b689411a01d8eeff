package valmelio.memopad.colornote;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import valmelio.memopad.colornote.db.DBManager;
import valmelio.memopad.colornote.task.ThreadPool;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: waits for the app's ThreadPool and runs what it handed to the UI thread, collects
 * the texts on a screen, and drops the static DBManager that would outlive Robolectric's fresh
 * files between tests.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Waits until every task submitted to ThreadPool has ended, then idles the main looper. */
    public static void waitForPool() throws Exception {
        Field field = ThreadPool.class.getDeclaredField("executors");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(ThreadPool.getInstance());
        long deadline = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() < executor.getTaskCount()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("ThreadPool did not finish its tasks");
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the text of every shown TextView under view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Forgets the DBManager singleton, so the next test's application opens its own database. */
    public static void resetDatabase() throws Exception {
        Field field = DBManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lays out a list on a 1080x1920 screen and returns its row views, one per adapter position. */
    public static List<View> layoutRows(RecyclerView list) {
        layout(list, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Lays out a list 1080 wide at the given height. */
    public static void layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Scrolls a list laid out at the given height to its end and back, laying it out after each step. */
    public static void scrollDownAndBack(RecyclerView list, int height) {
        layout(list, height);
        scroll(list, height, 50);
        scroll(list, height, -50);
    }

    /** Scrolls a list laid out at the given height by 60 steps of the given size, laying it out after each. */
    public static void scroll(RecyclerView list, int height, int step) {
        for (int i = 0; i < 60; i++) {
            list.scrollBy(0, step);
            layout(list, height);
        }
    }

    /** A copy of the intent made through a Parcel, as Android hands intents between screens. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
