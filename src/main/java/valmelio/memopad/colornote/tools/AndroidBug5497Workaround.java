/*
 * Resizes an activity's root content view so it fits above the soft keyboard. The constructor
 * hooks a global layout listener on the first child of android.R.id.content; on each layout pass
 * possiblyResizeChildOfContent gets the visible height from computeUsableHeight and, only when it
 * changed since the last pass, sets that child's layout height and requests a new layout.
 */
package valmelio.memopad.colornote.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决Android InputMethodWindow遮挡软件问题
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        // The instance is not kept here; it stays reachable through the layout listener registered
        // in the constructor.
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Last visible height acted on; it starts at 0, so the first layout pass always resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The content view must already be set, otherwise getChildAt(0) returns null and the next
        // call throws.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        //比较上一次可见区域高度
        if (usableHeightNow != usableHeightPrevious) {
            //计算可见区域高度和总高度的变化
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // Before KitKat the status bar height, the top of the visible frame, is subtracted
            // from the root height instead of being added to the visible height.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                usableHeightSansKeyboard = usableHeightSansKeyboard - rect.top;
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it hides more than a quarter of the height: with
            // 1920 total and 1000 visible, the difference 920 exceeds 480 and the child gets 1000;
            // a difference of 100 stays under 480 and restores 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘可见
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //键盘消失
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }


    private int computeUsableHeight() {
        Rect decorFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorFrame);
        int statusBarHeight = decorFrame.top;
        Rect childFrame = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(childFrame);
        // From KitKat the decor frame's top, the status bar height, is added so the result is on
        // the same scale as the root view height it is compared with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //childFrame.bottom是键盘最顶部高度；childFrame.top是屏幕内容区域最顶部高度
           return (childFrame.bottom - childFrame.top) + statusBarHeight;
        } else {
            //应用可以显示的区域
           return (childFrame.bottom - childFrame.top);
        }
    }

}
