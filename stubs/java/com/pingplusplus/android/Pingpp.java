// Stand-in for the Ping++ payment SDK's Pingpp: no payment is ever made; each payment comes back
// to the activity as cancelled (unpaid).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Starts a payment for a charge. The outcome reaches the activity's onActivityResult under
 * REQUEST_CODE_PAYMENT with RESULT_OK and the extras "pay_result", "error_msg" and "extra_msg", as
 * the real SDK delivers it; "pay_result" is "cancel".
 */
public final class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 10000;

    private static final String UNPAID = "cancel";

    private Pingpp() {
    }

    /** Starts the payment of the charge (its JSON); the answer comes on the main thread. */
    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        data.putExtra("pay_result", UNPAID);
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
    }

    /** Hands the result to the activity as the payment screen's result would come. */
    private static void deliver(Activity activity, Intent data) {
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
