// Stand-in for the ipipa framework's util.PhoneUtils (a caller also names it util.SmsUtil): opens
// the dialer or the SMS composer through platform intents.
package cn.ipipa.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Starts a call or an SMS in the phone's own apps; the user sends it there.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** Opens the dialer with the number filled in. */
    public static void call(Context context, String phoneNumber) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /** Opens the SMS composer for one number, with the body filled in when there is one. */
    public static void sendSms(Context context, String phoneNumber, String body) {
        sendSms(context, new String[] {phoneNumber}, body);
    }

    /** Opens the SMS composer for all the numbers, with the body filled in when there is one. */
    public static void sendSms(Context context, String[] phoneNumbers, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", phoneNumbers)));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
