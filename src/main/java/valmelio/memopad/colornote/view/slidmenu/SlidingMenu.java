package valmelio.memopad.colornote.view.slidmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides sideways. Its only child is a container holding the content (as wide as
 * this view) and the menu, which lies beyond the right edge until the row is swiped left.
 */
public class SlidingMenu extends HorizontalScrollView {

    private boolean isOpen = false;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the content child exactly as wide as this view, so the menu starts off screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup container = (ViewGroup) getChildAt(0);
        View content = container.getChildAt(0);
        content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * DOWN reaches this method even when a child takes the touch, so the other open row is
     * closed here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SlidMenuAdapterInterface adapter = findAdapter();
            if (adapter != null) {
                if (adapter.getScrollingMenu() != null && adapter.getScrollingMenu() != this) {
                    adapter.closeOpenMenu();
                }
                adapter.setScrollingMenu(this);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * On release the row snaps open when it has been pulled past half the menu's width, else
     * closed. Returns true there so the scroll view does not fling on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int menuWidth = ((ViewGroup) getChildAt(0)).getChildAt(1).getWidth();
                if (getScrollX() > menuWidth / 2) {
                    smoothScrollTo(menuWidth, 0);
                    isOpen = true;
                    SlidMenuAdapterInterface adapter = findAdapter();
                    if (adapter != null) {
                        adapter.holdOpenMenu(this);
                    }
                } else {
                    smoothScrollTo(0, 0);
                    isOpen = false;
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        isOpen = false;
    }

    /**
     * The adapter of the RecyclerView that holds this row, or null when there is none.
     */
    private SlidMenuAdapterInterface findAdapter() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return null;
        }
        return (SlidMenuAdapterInterface) ((RecyclerView) parent).getAdapter();
    }
}
