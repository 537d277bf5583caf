package cn.soldalix.groups.logic.transport.mqtt;

import android.content.Context;

import cn.soldalix.groups.logic.MqttMessageDispatcher;
import cn.soldalix.groups.logic.ReconnectScheduler;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.util.AppLogger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The push connection: connects to the chat server that login named, subscribes to the topic
 * named by the user's id and hands each message to MqttMessageDispatcher. A failed or lost
 * connection is tried again through ReconnectScheduler.
 */
public final class MqttManager implements MqttCallback {

    private static final String TAG = "MqttManager";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /**
     * One push message, its payload parsed as JSON (null when the payload is not JSON).
     */
    public static final class MqttMessage {

        private final JsonElement json;

        MqttMessage(JsonElement json) {
            this.json = json;
        }

        public JsonElement getJson() {
            return json;
        }
    }

    private final MqttMessageDispatcher dispatcher;
    private final ReconnectScheduler scheduler;

    private MqttClient client;
    private String userId;
    private volatile int state = DISCONNECTED;

    public MqttManager(Context context) {
        dispatcher = new MqttMessageDispatcher(context);
        scheduler = new ReconnectScheduler(context, this);
    }

    /**
     * 0 while disconnected, 1 while connecting, 2 while connected.
     */
    public int getConnectionState() {
        return state;
    }

    /**
     * Connects as the logged-in user unless already connected or connecting; does nothing while
     * nobody is logged in. Blocks until connected or failed, so call it off the main thread.
     */
    public void connect() {
        String server;
        synchronized (this) {
            UserInfo info = UserInfo.getInstance();
            server = info.getChannelServer();
            if (state != DISCONNECTED || server == null || info.getUserId() == null) {
                return;
            }
            userId = info.getUserId();
            state = CONNECTING;
        }
        MqttClient c = null;
        try {
            c = new MqttClient(server, MqttClient.generateClientId(),
                    new MemoryPersistence());
            c.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            c.connect(options);
            c.subscribe(userId, 1);
            boolean current;
            synchronized (this) {
                current = state == CONNECTING;
                if (current) {
                    client = c;
                    state = CONNECTED;
                }
            }
            if (!current) {
                closeQuietly(c);
                return;
            }
            scheduler.cancelReconnect();
        } catch (MqttException e) {
            AppLogger.error(TAG, "connect error", e);
            if (c != null) {
                closeQuietly(c);
            }
            state = DISCONNECTED;
            scheduler.scheduleReconnect();
        }
    }

    private static void closeQuietly(MqttClient c) {
        try {
            if (c.isConnected()) {
                c.disconnectForcibly();
            }
        } catch (MqttException e) {
            AppLogger.error(TAG, "disconnect error", e);
        }
        try {
            c.close();
        } catch (MqttException e) {
            AppLogger.error(TAG, "close error", e);
        }
    }

    /**
     * Called by the scheduled reconnect; the same as connect.
     */
    public void reconnect() {
        connect();
    }

    /**
     * Closes the connection and stops reconnecting, e.g. at logout.
     */
    public synchronized void disconnect() {
        scheduler.cancelReconnect();
        state = DISCONNECTED;
        if (client != null) {
            try {
                client.disconnect();
                client.close();
            } catch (MqttException e) {
                AppLogger.error(TAG, "disconnect error", e);
            }
            client = null;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        AppLogger.error(TAG, "connection lost", cause);
        synchronized (this) {
            client = null;
            state = DISCONNECTED;
        }
        scheduler.scheduleReconnect();
    }

    @Override
    public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        JsonElement json;
        try {
            json = JsonParser.parseString(
                    new String(message.getPayload(), Charset.forName("UTF-8")));
        } catch (JsonParseException e) {
            json = null;
        }
        ArrayList<MqttMessage> list = new ArrayList<MqttMessage>(1);
        list.add(new MqttMessage(json));
        dispatcher.dispatchMessages(list, userId);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
