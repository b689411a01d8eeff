package valmelio.memopad.colornote.view.swiplayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose first child the user can drag away in the set direction. Dragged past a third of
 * the layout, the screen closes as Back does; otherwise the child settles back into place.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The pull starts at the top and goes down.
     */
    public static final int FROM_TOP = 4;

    private ViewDragHelper mDragHelper;
    private int mDirectionMode;

    public SwipeBackLayout(Context context) {
        super(context);
        init();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getChildAt(0);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (mDirectionMode == FROM_TOP) {
                    return Math.min(Math.max(top, 0), getHeight());
                }
                return 0;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return 0;
            }

            /**
             * A range above 0 lets the helper take a vertical drag from a child that handles
             * touches itself.
             */
            @Override
            public int getViewVerticalDragRange(View child) {
                return mDirectionMode == FROM_TOP ? getHeight() : 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild.getTop() > getHeight() / 3) {
                    // The activity's Back saves the note and closes the screen.
                    ((Activity) getContext()).onBackPressed();
                } else {
                    mDragHelper.settleCapturedViewAt(0, 0);
                    invalidate();
                }
            }
        });
    }

    /**
     * Sets the drag direction; only FROM_TOP (4) moves the content.
     */
    public void setDirectionMode(int directionMode) {
        mDirectionMode = directionMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
