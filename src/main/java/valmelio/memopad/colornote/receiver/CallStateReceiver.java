/*
 * Reacts to call broadcasts: an outgoing-call broadcast only sets a static flag, while any other
 * broadcast either clears that flag or registers a fresh call-state listener. The listener counts
 * callbacks carrying a number in NoteSP, reports each count as an event, and opens EmptyActivity
 * 600 ms after the phone goes idle. The flag, the listener and EmptyActivity.IS_START are static,
 * so broadcast order decides the outcome.
 */
package valmelio.memopad.colornote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import valmelio.memopad.colornote.activity.EmptyActivity;
import valmelio.memopad.colornote.event.EventConstants;
import valmelio.memopad.colornote.event.EventManger;
import valmelio.memopad.colornote.tools.NoteSP;

import java.util.HashMap;
import java.util.Map;

public class CallStateReceiver extends BroadcastReceiver {

    /**
     * Set by an outgoing-call broadcast; the next other broadcast clears it and returns without
     * registering a listener.
     */
    private static boolean isOutGoing = false;

    /**
     * Static, so each new receiver instance drops the listener the previous one registered.
     */
    private static PhoneStateListener listener;
    /**
     * Context from the latest onReceive; the inner listener reads it through the enclosing
     * receiver when starting the activity.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // 如果是call
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            isOutGoing = true;
            // 得到拨打电话的电话号码
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (!TextUtils.isEmpty(number)) {

            }
        } else {
            // 如果不是call，无论call后接通或拒绝等，均不显示

            if (isOutGoing) {
                isOutGoing = false;
                return;
            }

            // 获取手机的状态
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 监听电话状态
            if (listener != null) {
                // Unregisters the listener from an earlier broadcast so call-state callbacks do
                // not pile up on stacked listeners.
                manager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            listener = new NotePhoneListener();
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    class NotePhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Counts every callback with a number, whatever the state: a stored 4 is saved as 5
            // and "5" is sent.
            if(null != incomingNumber) {
                int count = NoteSP.getInstance().getInt("call_count", 0);
                NoteSP.getInstance().saveInt("call_count", count + 1);
                Map<String, String> eventMap = new HashMap<>(1);
                eventMap.put("call_count", String.valueOf(count + 1));
                EventManger.sendEvent(EventConstants.CALL_DISPLAY_EVENT, eventMap);
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 空闲
                    synchronized (this) {
                        // Later idle callbacks return here while IS_START stays true, which keeps
                        // repeated idle events from opening the activity again.
                        if (!EmptyActivity.IS_START) {
                            EmptyActivity.IS_START = true;
                        } else {
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, EmptyActivity.class);
                                // Required because the context comes from a broadcast receiver
                                // rather than an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }, 600);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 振铃
                    Log.e("NotePhoneListener", "-----state change action CALL_STATE_RINGING---- ");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
                    Log.e("NotePhoneListener", "-----state change action CALL_STATE_OFFHOOK---- ");
                    break;
                default:
                    break;
            }
        }
    }
}
