/*
 * Keeps an MQTT subscription open from a background Android service and turns pushed bulletin
 * messages into status-bar notifications. One worker thread waits on its own monitor; each time it
 * is woken, it closes any old client, builds a new one, connects, and subscribes to a per-client
 * topic and a global topic. Connection loss, failed connects, connectivity changes and screen-on
 * broadcasts all post delayed messages to a main-thread handler. That handler's tryConnect wakes
 * the worker only when the network is up and no client is connected. Incoming payloads pass from
 * the MQTT callback thread to a second handler, which parses the JSON and shows bulletins as
 * notifications.
 */
package com.soldabex.jxd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import cn.zytec.android.utils.Installation;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.android.utils.NetworkDetector;

import com.soldabex.jxd.AxcfConfig;
import com.soldabex.jxd.R;
import com.soldabex.jxd.model.Bulletin;
import com.soldabex.jxd.ui.MainActivity;
import com.google.gson.Gson;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class PushEngine extends Service {
    /**
     * Read once when the class loads and used for every client the worker creates.
     */
    public static final String BROKER_URL = AxcfConfig.PUSH_SERVER_URL;
    
    public static final String TOPIC_GLOBAL = "zhaobaowanjin/global";//公共Topic
    
    public static final int BULLETIN_NOTIFICATION_ID = 0xffff;
    
    /**
     * 消息类型
     */
    private static final String TYPE_BULLETIN_MESSAGE = "bulletin"; //公告
    /** 连接超时时间，单位：秒 */
    private static final int TIME_OUT = 10;
    
    /** 客户端和服务器之间的心跳时间间隔，单位：秒 */
    private static final int KEEP_ALIVE_INTERVAL_TIME = 30;
    
    /**
     * MQTT客户端连接的唯一ID
     */
    private String mqttClientId;
    
    /**
     * MQTT连接的设置
     */
    private MqttConnectOptions mqttConnectOptions;
    
    /**
     * MQTT客户端
     */
    private volatile MqttClient mqttClient;
    
    /**
     * 连接尝试的工作线程
     */
    private MqttConnectionTryingThread mqttConnectionTryingThread;
    
    
    /**
     * MQTT是否已经连接
     */
    private volatile boolean mqttConnected = false;
    
    /**
     * 通知栏消息
     */
    private NotificationManager notificationManager;
    
    /**
     * MQTT消息处理的异步任务
     */
    private Handler mqttMessageHandler = new Handler(){
        
        // Expects msg.obj to be the raw payload string, shaped as an object with a "type" string
        // and a "data" object. A missing key or malformed JSON throws JSONException, which is only
        // logged. Types other than the bulletin type are dropped silently.
        @Override
        public void handleMessage(Message msg) {
            String mqttMessageContent = (String)msg.obj;
            LogUtil.e(mqttMessageContent);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(mqttMessageContent);
                String type = jsonObject.getString("type");
                // The data object is turned back into a string so Gson can map it onto Bulletin in
                // handleBulletinMessage.
                String messageData = jsonObject.getJSONObject("data").toString();
                if(type.equals(TYPE_BULLETIN_MESSAGE)){
                    handleBulletinMessage(messageData);
                }
            }
            catch (JSONException e) {
                LogUtil.e("推送消息构造异常",e);
            }
        }
    };
    
    /**
     * MQTT消息的回调
     */
    private class PushCallback implements MqttCallback{

        /**
         * Clearing the flag is needed because tryConnect refuses to wake the worker while
         * mqttConnected is true; the retry is posted 2 s later on the main thread.
         */
        @Override
        public void connectionLost(Throwable cause) {
            mqttConnected = false;
            mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 2000);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Runs on the Paho callback thread and pauses about 500 ms on this callback's own
            // monitor before handing the payload on.
            synchronized (this) {
                this.wait(500);
            }
            // The payload travels as a string so parsing happens on the main-thread handler rather
            // than in the MQTT callback.
            Message msg = Message.obtain();
            msg.obj = message.toString();
            mqttMessageHandler.sendMessage(msg);
        }        
    };
    
    /**
     * IM服务需要的消息处理
     */
    private class IMReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. Only connectivity changes with an active network and
            // screen-on events schedule a reconnect, each 2 s later.
            final String action = intent.getAction();
            // 响应网络连接变化
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Service.CONNECTIVITY_SERVICE);  
                NetworkInfo info = conn.getActiveNetworkInfo();
                // A null active network means the device is offline, so no attempt is scheduled.
                if (info != null) {
                    LogUtil.e("-------------ConnectivityManager.CONNECTIVITY_ACTION RECEIVED----------------");
                    mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_DEVICE_CONNECTIVITY_ACTIVE, 2000);
                }
            }
            // 响应亮屏
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_SCREEN_ON, 2000);
            }
        }
    }
    
    private IMReceiver imReceiver;
    
    /**
     * MQTT连接工作线程
     */
    private class MqttConnectionTryingThread extends Thread{
        
        /**
         * Set by onDestroy just before it notifies the worker, so the woken worker returns instead
         * of reconnecting.
         */
        private boolean cancelled = false;
        
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
        
        //尝试次数
        private int tryingTimes = 0;
        @Override
        public void run() {
            super.run();
            // The worker does nothing until notified, and each wake-up produces exactly one
            // connect attempt. An interrupt is swallowed and also leads to an attempt.
            while(true){
                
                synchronized (this) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                
                if(cancelled){
                    return;
                }
                // 创建连接
                try {
                    // The previous client is closed before it is replaced, so only one client
                    // exists at a time; every client reuses the same client id.
                    if (mqttClient != null) {
                        mqttClient.close();
                    }
                    mqttClient = new MqttClient(BROKER_URL, mqttClientId, new MemoryPersistence());
                    mqttClient.setCallback(new PushCallback());
                    
                    mqttConnectOptions = new MqttConnectOptions();
                    // A persistent session lets the broker keep this client id's subscriptions and
                    // queued QoS 2 messages across reconnects.
                    mqttConnectOptions.setCleanSession(false);
                    mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL_TIME);
                    mqttConnectOptions.setConnectionTimeout(TIME_OUT);
                    
                    mqttClient.connect(mqttConnectOptions);
                    mqttClient.subscribe(genTopic(), 2);
                    mqttClient.subscribe(TOPIC_GLOBAL, 2);
                    // The flag turns true only after both subscriptions succeed. An exception in
                    // either one leaves it false.
                    mqttConnected = true;
                    LogUtil.e("---------------MQTT TOPIC-------------------" + genTopic());
                    LogUtil.e("---------------MQTT CONNECTED-------------------");
                    // Resetting the counter means a later run of failures again starts with the
                    // fast one-second retries.
                    tryingTimes = 0;
                }
                catch (MqttException e) {
                    mqttConnected = false;
                    // 服务器不可用
                    if (e.getReasonCode() == MqttException.REASON_CODE_BROKER_UNAVAILABLE) {
                        mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_WAIT_SERVER_AVAILABLE,45000);
                        continue;
                    }
                    
                    // Example: failures 1, 2 and 3 retry after 1000 ms. From the fourth failure
                    // on, retries wait 1000*60*30 = 1,800,000 ms until a success resets the
                    // counter. A connectivity or screen-on broadcast can still trigger an earlier
                    // attempt.
                    tryingTimes ++;
                    // 前三次按1次/s连接，之后每30分钟连接一次
                    if (tryingTimes <= 3) {
                        mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1000);
                    }
                    else {
                        mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1000 * 60 * 30);
                    }  
                }
            }
        }
    }
    
    private static final int WHAT_DEVICE_CONNECTIVITY_ACTIVE = 16;
    private static final int WHAT_TIMED_CONNECT = 17;
    private static final int WHAT_WAIT_SERVER_AVAILABLE = 18;
    private static final int WHAT_SCREEN_ON = 19;
    /**
     * Created on the thread that builds the service, so it runs on the main thread. Every case
     * only logs its own reason and calls tryConnect; other what values are ignored.
     */
    private Handler mqttConnectionTryingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DEVICE_CONNECTIVITY_ACTIVE:
                    tryConnect("---------------TRYCONNECT FOR DEVICE CONNECTIVITY ACTIVE-------------------");
                    break;
                case WHAT_TIMED_CONNECT:
                    tryConnect("---------------TRYCONNECT FOR MQTTExcepiton TIMED CONNECT-------------------");
                    break;
                case WHAT_WAIT_SERVER_AVAILABLE:
                    tryConnect("-----------TRYCONNECT FOR MQTTExcepiton REASONCODE = 3--------------");
                    break;
                case WHAT_SCREEN_ON:
                    tryConnect("-----------TRYCONNECT FOR SCREEN ON--------------");
                    break;
            }
        }
    };

    /**
     * 处理公告消息
     */
    private void handleBulletinMessage(String messageData) {
        // The bulletin's own id becomes the notification id, so a second bulletin with the same id
        // replaces the first notification.
        Gson gson = new Gson();
        Bulletin bulletin = gson.fromJson(messageData, Bulletin.class);
        popupNotification(bulletin.getId(), bulletin);
    }

    /**
     * 通知栏消息通知
     */
    private void popupNotification(int notificationId, Bulletin bulletin) {
        
        String message = bulletin.getTitle();

        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // A sound plays only if more than 10 s have passed since the last sounded notification.
        // The field starts at 0, so the first one always sounds. Example: bulletins at t=0 s and
        // t=4 s; the first sounds, the second gets lights only.
        boolean shouldPopupSoundNofi = System.currentTimeMillis() - lastPopupSoundNotificationTime > 1000 * 10;

        if (shouldPopupSoundNofi) {
            notification.defaults |= Notification.DEFAULT_SOUND; // 播放默认通知声音
            lastPopupSoundNotificationTime = System.currentTimeMillis();
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS; // 指示灯

        CharSequence contentTitle = getString(R.string.app_name);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("jxd.action.notification.comming");
        notificationIntent.putExtra("bulletin_obj",bulletin);
        // Using the bulletin id as the request code keeps one PendingIntent per id.
        // FLAG_UPDATE_CURRENT replaces its extras with the newest bulletin for that id.
        PendingIntent contentItent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, contentTitle, message, contentItent);
         notificationManager.notify(notificationId, notification);
    }

    /**
     * 最后一次震动时间
     */
    private long lastVibrateTime = 0;
    
    /**
     * 震动
     */
    protected void vibrate() {
        // Limits vibration to one 200 ms pulse per 3 s window.
        if (System.currentTimeMillis() - lastVibrateTime > 3000) {
            ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).vibrate(200);
            lastVibrateTime = System.currentTimeMillis(); //标记上次震动时间
        }
    }
    
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private long lastPopupSoundNotificationTime;
    
    /**
     * 默认通知声音
     */
    protected void playNotificationRing() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        // Any failure while setting up or starting the shared player is caught and ignored, so no
        // sound plays.
        try {
            mediaPlayer.setDataSource(this, alert);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            
        }
    }
    
    @Override
    public void onCreate() {
        // The client id must be set before the worker starts, since the worker reads it on its
        // first attempt. The worker makes no attempt until a broadcast or handler message wakes
        // it.
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The installation id doubles as the MQTT client id, which is what ties the persistent
        // broker session to this install.
        mqttClientId = Installation.id(this);
        mqttConnectionTryingThread = new MqttConnectionTryingThread();
        mqttConnectionTryingThread.start();
        registerIMReceiver();
        
    }
    
    /**
     * 注册接收网络状态改变、屏幕锁定和解锁的广播接收器
     * 
     */
    private void registerIMReceiver() {
        imReceiver = new IMReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(imReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        // Setting cancelled and then notifying under the worker's lock wakes it so it exits its
        // loop. Pending timed and server-wait retries are then removed before the receiver is
        // unregistered and the client disconnects with a zero quiesce time. Disconnect errors are
        // ignored.
        super.onDestroy();
        
        if(mqttConnectionTryingThread != null){
            mqttConnectionTryingThread.setCancelled(true);
            synchronized (mqttConnectionTryingThread) {
                mqttConnectionTryingThread.notify();
            }
        }
        
        mqttConnectionTryingHandler.removeMessages(WHAT_TIMED_CONNECT);
        mqttConnectionTryingHandler.removeMessages(WHAT_WAIT_SERVER_AVAILABLE);
        
        unregisterReceiver(imReceiver);
        try {
            if(mqttClient != null){
                mqttClient.disconnect(0);
            }
        }
        catch (MqttException e) {
        }
    }
    
    /**
     * notify only wakes the worker if it is currently waiting, so a call made while an attempt is
     * running starts no extra attempt.
     */
    private void tryConnect(String msg){
        LogUtil.e(msg);
        // 有网络
        if(NetworkDetector.isNetworkAvailable(this)){
            // 且未连接mqtt才尝试连接
            if (!mqttConnected && (mqttClient == null || !mqttClient.isConnected())) {
                synchronized (mqttConnectionTryingThread) {
                    mqttConnectionTryingThread.notify();
                }
            }
        }
    }
    
    /**
     * Returns a fixed topic string. The worker subscribes to it at QoS 2 next to the global topic.
     */
    private String genTopic(){
        return "uid_";
    }
}
