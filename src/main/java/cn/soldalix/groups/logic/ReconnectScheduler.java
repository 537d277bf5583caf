/*
 * Retries the MQTT connection on a timer. The constructor registers ReconnectReceiver for the
 * reconnect action, scheduleReconnect sets a wake-up alarm 360 seconds ahead that broadcasts that
 * action, and cancelReconnect removes the latest one. When the broadcast arrives and the manager's
 * connection state is 0, a ReconnectTask thread calls reconnect().
 */
package cn.soldalix.groups.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.soldalix.groups.logic.transport.mqtt.MqttManager;

import java.util.Calendar;

public final class ReconnectScheduler {

    private Context context;
    MqttManager mqttManager;
    private ReconnectReceiver receiver;
    private PendingIntent reconnectIntent;

    public ReconnectScheduler(Context context, MqttManager mqttManager) {
        this.context = context;
        this.mqttManager = mqttManager;

        receiver = new ReconnectReceiver();
        this.context.registerReceiver(receiver, new IntentFilter("cn.soldalix.hn.yhqjyj.action.SCHEDULE_RE_CONNECT"));
    }

    final class ReconnectReceiver extends BroadcastReceiver {

        /**
         * Returns the scheduler that owns this receiver.
         */
        ReconnectScheduler getScheduler() {
            return ReconnectScheduler.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other state leaves the broadcast without effect; the reconnect runs on a new
            // thread, not in the receiver's callback.
            if (mqttManager.getConnectionState() == 0) {
                new ReconnectTask(this).start();
            }
        }

    }

    public synchronized void scheduleReconnect() {
        //Calculate the next reconnect time
        Calendar next = Calendar.getInstance();
        // The alarm time is wall-clock now plus 360 seconds; RTC_WAKEUP wakes the device for it.
        next.add(Calendar.SECOND, 360);

        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.SCHEDULE_RE_CONNECT");
        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused, so
        // AlarmManager.set replaces any earlier alarm instead of adding another.
        reconnectIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Schedule the reconnect
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), reconnectIntent);
    }

    public synchronized void cancelReconnect() {
        if (reconnectIntent != null) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(reconnectIntent);
        }
    }

}
