/*
 * Calls the owning scheduler's MqttManager.reconnect() on its own thread, reaching the scheduler
 * through the receiver that started it.
 */
package cn.soldalix.groups.logic;

final class ReconnectTask extends Thread {

    final ReconnectScheduler.ReconnectReceiver receiver;

    ReconnectTask(ReconnectScheduler.ReconnectReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.getScheduler().mqttManager.reconnect();
    }

}
