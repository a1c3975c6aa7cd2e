/*
 * Records app lifecycle events and a periodic heartbeat on a dedicated HandlerThread and forwards
 * them to the controller's statistic manager. onCreate starts the thread and queues message 0,
 * which opens the LifeCycleLogStore, reports the last stored heartbeat of the previous run as an
 * "onDestory" event, posts "onCreate" and "onResume", and starts the heartbeat timer. Bound
 * clients call postStats through LocalBinder; each event is wrapped in a message 1 and logged on
 * the same thread. Timer ticks post their insert to the handler, so items are written to the
 * logger only from the log thread.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.log.LifeCycleItem;
import com.galvolin.engine.log.LifeCycleLogStore;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class StatService extends Service {

    protected Timer timer;
    protected TimerTask heartbeatTask;
    protected LogHandlerThread logThread;
    protected Handler handler;
    protected LifeCycleLogStore logger;
    protected long heartbeatInterval = 1000 * 60 * 5; // five min
    protected Object lock = new Object();
    protected final IBinder binder = new LocalBinder();

    /**
     * Returns false and does nothing when a timer already exists, so repeated calls keep a single
     * heartbeat. The first tick runs at once (delay 0), then every heartbeatInterval, i.e. every
     * 300,000 ms.
     */
    public boolean startHeartbeat() {

        if (timer != null) {
            return false;
        }

        timer = new Timer();

        heartbeatTask = new TimerTask() {

            @Override
            public void run() {

                Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId());

                // Taken on the timer thread so the record shows when the tick fired, not when the
                // log thread got to it.
                final long now = System.currentTimeMillis();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LifeCycleItem item = new LifeCycleItem("hearbeat", now);
                        User loginUser = GalvolinController.getInstance().getUserSession().getActiveUser();
                        // A tick with no logged-in user stores an empty user id, which message 0
                        // skips on the next start.
                        item.putValue("user_id", loginUser == null ? "" : loginUser.getUserId());
                        logger.insertItem(item);
                        Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId() + " , blog.write");

                    }
                });

            }
        };

        timer.schedule(heartbeatTask, 0, heartbeatInterval);

        return true;
    }

    public static final String[] LIFECYCLE_EVENTS = {"onCreate", "onStart", "onResume", "onPause", "onStop", "onDestory"};

    /**
     * eventIndex indexes LIFECYCLE_EVENTS, so it must be 0 to 5. Returns false and posts nothing
     * once onDestroy has cleared the handler or when no user is logged in; otherwise the event is
     * queued and true returned.
     */
    protected boolean postStats(int eventIndex) {

        Debug.d("StatService", "LogThread postStats status = " + LIFECYCLE_EVENTS[eventIndex]);

        if (handler == null) {
            return false;
        }

        User loginUser = GalvolinController.getInstance().getUserSession().getActiveUser();

        if (loginUser == null) {
            return false;
        }

        LifeCycleItem item = new LifeCycleItem(LIFECYCLE_EVENTS[eventIndex]);
        item.putValue("user_id", loginUser.getUserId());

        Bundle b = new Bundle();
        b.putSerializable("item", item);//bundle传递的是byte数据

        Message msg = new Message();
        // what = 1 selects the event-forwarding branch of LogHandlerThread.handleMessage.
        msg.what = 1;
        msg.setData(b);

        handler.sendMessage(msg);

        return true;
    }

    /**
     * Lets a bound client in the same process report lifecycle events by index.
     */
    public class LocalBinder extends Binder {
        public boolean postStats(int eventIndex) {
            return StatService.this.postStats(eventIndex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.d("StatService", "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.d("StatService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        logThread = new LogHandlerThread("LOG_THREAD");
        logThread.start();
        // The thread is started before getLooper, which waits until the looper exists; the thread
        // object doubles as the handler's callback.
        handler = new Handler(logThread.getLooper(), logThread);

        if (handler != null) {
            Message msg = new Message();
            // what = 0 triggers the one-time setup on the log thread.
            msg.what = 0;
            handler.sendMessage(msg);
        }

        Debug.i("StatService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Debug.i("StatService", "onDestroy");
        if (timer != null) {
            timer.cancel();
        }
        // Quitting the looper ends the log thread and drops messages still queued; nulling the
        // handler afterwards makes later postStats calls return false.
        handler.getLooper().quit();
        if (logger != null) {
            logger.close();
        }
        handler = null;

        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onLowMemory() {
        Debug.d("StatService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.d("StatService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        Debug.d("StatService", "onTrimMemory");
        super.onTrimMemory(level);
    }

    /**
     * Handles every message on the log thread. Returning false from a Handler.Callback lets the
     * Handler's own handleMessage run too, which does nothing for a plain Handler.
     */
    protected class LogHandlerThread extends HandlerThread implements Handler.Callback {

        public LogHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    logger = new LifeCycleLogStore(StatService.this);

                    // In this class only heartbeats are inserted, so the latest item is the last
                    // heartbeat of a previous run, and its time stands in for when that run ended.
                    LifeCycleItem item = logger.getLatest();

                    if (item != null && item.getValue("user_id") != null && !item.getValue("user_id").equals("")) {

                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("timestamp", item.getTimestampSeconds() + "");
                        temp.put("user_id", item.getValue("user_id"));
                        GalvolinController.getInstance().getStatisticManager().logEvent("lifecycle", LIFECYCLE_EVENTS[5], temp);

                        Debug.d("StatService", "LogThread handleMessage msg = x" + item.getFormattedTime() + "," + item.getTimestamp());

                        // Cleared after reporting so the same end time is not sent again on the
                        // next start.
                        logger.clear();
                    }

                    // Indices 0 and 2 are "onCreate" and "onResume"; they are queued as message 1
                    // and handled after this message returns.
                    postStats(0);
                    postStats(2);

                    startHeartbeat();

                    return false;
                }

                case 1: {
                    Bundle b = msg.getData();
                    // The item carries the event name as its type and the user id set in
                    // postStats.
                    LifeCycleItem item = (LifeCycleItem) b.getSerializable("item");
                    HashMap<String, String> temp = new HashMap<String, String>();
                    temp.put("timestamp", item.getTimestampSeconds() + "");
                    temp.put("user_id", item.getValue("user_id"));
                    Debug.d("StatService", "LogThread handleMessage msg = 1 , type " + item.getType());
                    GalvolinController.getInstance().getStatisticManager().logEvent("lifecycle", item.getType(), temp);

                    return false;
                }
                default:
                    return false;
            }

        }

    }
}
