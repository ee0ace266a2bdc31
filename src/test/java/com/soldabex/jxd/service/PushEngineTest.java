/*
 * End-to-end check that a bulletin published to the MQTT broker reaches PushEngine and becomes a
 * notification keyed by the bulletin's ID. Opening that notification in MainActivity must show the
 * bulletin's content. MainActivity must start the engine, and its start intent is replayed into a
 * Robolectric service controller. A separate Paho client publishes repeatedly until the
 * notification appears, because the engine subscribes only after a delayed connect.
 */
package com.soldabex.jxd.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.ui.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class PushEngineTest extends AppTestCase {

    @Test
    public void publishedBulletinBecomesNotificationThatOpensInMain() throws Exception {
        Context app = AxcfApp.getAppContext();
        // a device hands its network state to each new receiver
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = start(MainActivity.class);
        ServiceController<PushEngine> engine =
                Robolectric.buildService(PushEngine.class, shadowOf(main).getNextStartedService()).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MqttClient publisher = new MqttClient(PushEngine.BROKER_URL, MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        // The notification is looked up by the payload's ID 7, and its content text must equal
        // TITLE. CONTENT appears only after opening.
        byte[] bulletin = "{\"type\":\"bulletin\",\"data\":{\"ID\":7,\"TITLE\":\"停机公告\",\"CONTENT\":\"今晚系统维护\"}}"
                .getBytes(StandardCharsets.UTF_8);
        // A one-element array so the lambda can update the next publish time.
        long[] next = {0};
        try {
            // the engine connects 2 s (device clock) after the network shows; publish until it has subscribed
            waitUntil(() -> {
                // Advances the device clock 500 ms per poll, so the 2 s delayed connect runs after
                // four polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Publishes at most once per wall-clock second. Messages are not retained, so any
                // sent before the engine subscribes are lost and have to be repeated.
                if (System.currentTimeMillis() > next[0]) {
                    next[0] = System.currentTimeMillis() + 1000;
                    try {
                        publisher.publish(PushEngine.TOPIC_GLOBAL, bulletin, 2, false);
                    } catch (MqttException e) {
                        throw new AssertionError(e);
                    }
                }
                return shadowOf(nm).getNotification(7) != null;
            });
        } finally {
            // Runs even on timeout, so neither the publisher nor the engine stays connected.
            publisher.disconnect();
            engine.destroy();
        }
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("停机公告", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent carries this action, and starting MainActivity with it must toast the
        // bulletin's CONTENT.
        assertEquals("jxd.action.notification.comming", open.getAction());
        start(MainActivity.class, open);
        assertEquals("今晚系统维护", toast());
    }
}
