/*
 * Shows a small floating button over other apps. Tapping it opens EmptyActivity with an extra
 * marking that it came from the call overlay, then removes the button. What goes on screen is the
 * separately inflated mView, not this FrameLayout, and FloatingManager adds and removes it. show()
 * is gated by two flags, schedules the add 1500 ms later and registers a local hide receiver.
 * hide() undoes all three steps.
 */
package valmelio.memopad.colornote.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.activity.EmptyActivity;

public class FloatingView extends FrameLayout {

    private View mView;
    private FloatingManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private int mTouchStartX, mTouchStartY;
    private ImageView mImageView;
    private boolean hasClicked = false;
    private Context mContext;


    /**
     * Created on the constructing thread's Looper and used only for the delayed add, so clearing
     * all its callbacks in hide is enough to cancel that add.
     */
    private Handler handler = new Handler();

    /**
     * Set true as soon as show passes its checks and before the delayed add, so it means a show
     * was requested, not that the view is on screen.
     */
    private boolean isShow = false;
    /**
     * Static, so one assignment gates show for every instance.
     */
    public static boolean canShow = false;


    public FloatingView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        // Inflated with a null root, so mView is not a child of this FrameLayout; mView is what
        // goes to the window.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_float_view_layout, null);
        mImageView = (ImageView) mView.findViewById(R.id.iv_add_new_note);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true once set; nothing here resets it.
                hasClicked = true;
                Intent toAddNewNote = new Intent(mContext, EmptyActivity.class);
                toAddNewNote.putExtra("add_note_directly_from_call", true);//标记从来电悬浮窗跳转EmptyActivity
                // Required because mContext is the application context rather than an Activity.
                toAddNewNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(toAddNewNote);
                hide();
            }
        });
        mWindowManager = FloatingManager.getInstance(mContext);
    }

    public void show() {
        if (!NoteApplication.canShowFloat) {
            return;
        }
        if (!canShow)
            return;

        mParams = new WindowManager.LayoutParams();
        // With right and vertical-center gravity, x of 0 keeps the button on the right edge, and y
        // shifts it 100 pixels below the vertical center.
        mParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mParams.x = 0;
        mParams.y = 100;
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mParams.format = PixelFormat.RGBA_8888;
        // Because the window is not focusable and not touch modal, keys and touches outside the
        // button still reach whatever is underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, so clearing canShowFloat within the 1500 ms
                // stops the add even if hide is never called.
                if (NoteApplication.canShowFloat) {
                    mWindowManager.addView(mView, mParams);
                }

            }
        }, 1500);
        registerLocalBroadCast();
        isShow = true;
    }


    private BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hide();
        }
    };

    private void registerLocalBroadCast() {
        LocalBroadcastManager manager =
                LocalBroadcastManager.getInstance(getContext().getApplicationContext());
        IntentFilter hideFilter = new IntentFilter();
        // A sender must broadcast exactly this action through LocalBroadcastManager for
        // hideReceiver to fire.
        hideFilter.addAction("intent_action_hide_floating_view");
        manager.registerReceiver(hideReceiver, hideFilter);
    }

    /**
     * Cancels a pending add and removes the view, then the receiver. If removeView throws (the
     * view was not added yet), the exception is printed and the receiver is still removed.
     */
    public void hide() {
        handler.removeCallbacksAndMessages(null);
        try {
            mWindowManager.removeView(mView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(hideReceiver);
        isShow = false;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Changes only the flag; the window and the receiver are left as they are.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isHasClicked() {
        return hasClicked;
    }


    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mParams.x += (int) event.getRawX() - mTouchStartX;
                    mParams.y += (int) event.getRawY() - mTouchStartY;

                    mWindowManager.updateView(mView, mParams);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

}
