/*
 * Moves analytics events from the app to the server. init validates its inputs, reports an
 * unclosed previous session and a new open event, seeds the pending counter from stored events,
 * then starts a repeating timer. Each tick refreshes device state, updates offline and session
 * state, grows a backoff total while events are pending, and when shouldFlush agrees, posts a
 * stored batch and deletes the events the server did not list as failed. Single sends that fail
 * are stored and counted for the timer to retry. The timer thread and the ad-hoc sender threads
 * share the singleton's counters.
 */
package com.alvotra.android;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Flush event to storage or network
 */
final class EventFlusher {

    private static EventFlusher instance;
    /**
     * Milliseconds of waiting gathered while events are pending; compared with the config window
     * in shouldFlush.
     */
    long backoffElapsed = 0;
    /**
     * In practice a pending-event count: seeded from stored events, raised per stored event, and
     * set to 1 after a failed batch.
     */
    private int failureCount = 0;
    /**
     * Both the timer period and the step added to backoffElapsed on each tick.
     */
    private int retryInterval = 5000;
    /**
     * Time the device was first seen inactive; 0 means active.
     */
    private long offlineSince = 0;
    /**
     * Blocks a second timer while one is running; set on the first tick.
     */
    private static boolean initialized = false;

    private EventFlusher(){}

    static EventFlusher getInstance() {
        if (instance == null) {
            instance = new EventFlusher();
        }

        return instance;
    }

    static void startFlushTimer(final Context context) {

        if (!AlvoTraUtil.isEnabled()) {
            return;
        }

        if ("".equals(DeviceInfo.getInstance().getTrackerValue()) && "".equals(DeviceInfo.getInstance().getAppValue())) {
            AlvoTraUtil.logError("AlvoTra.init", "app token is null");
            return;
        }

        if (context == null) {
            AlvoTraUtil.logError("AlvoTra.init", "context error");
            return;
        }

        if (initialized) {
            return;
        }

        final Timer timer = new Timer();

        // The first tick runs at once, then one runs every retryInterval ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                initialized = true;

                // Clearing the flag lets a later startFlushTimer call start a fresh timer.
                if (!AlvoTraUtil.isEnabled()) {
                    initialized = false;
                    timer.cancel();
                    return;
                }

                AlvoTraUtil.restoreState();
                DeviceState.getInstance().refreshStates(context);
                getInstance().updateOfflineState();

                final int batchSize = Config.getInstance().getBatchSize();
                final long window = Config.getInstance().getWindow();

                // With a 5000 ms interval and a 30000 ms window, six ticks with events pending
                // bring backoffElapsed to 30000.
                if (getInstance().failureCount > 0) {
                    getInstance().backoffElapsed += getInstance().retryInterval;
                } else {
                    getInstance().backoffElapsed = 0;
                }

                if (getInstance().shouldFlush(batchSize, window)) {

                    AlvoTraEvent[] events = AlvoTraUtil.loadEvents(batchSize);
                    String event_ids = AlvoTraUtil.joinEventIds(events);
                    AlvoTraResponse response = getInstance().sendEvents(events);

                    switch (response.getStatus()) {
                        case OK:
                            // Stored events named in failed_events are kept for the next flush.
                            AlvoTraUtil.deleteEventsExcept(event_ids, response.getField("failed_events"));

                            getInstance().resetFailureCount();

                            break;
                        default:
                            synchronized (getInstance()) {
                                // Keeping the count above zero lets backoff keep growing, so the
                                // batch is retried once the window passes.
                                getInstance().failureCount = 1;
                            }
                    }

                    // reset wait count
                    getInstance().backoffElapsed = 0;
                }
            }
        }, 0, getInstance().retryInterval);
    }


    static void init(Context context, String appToken, String trackerToken, String secretKey) {

        // Needs a context and at least one of the two tokens.
        if (context == null || (appToken == null && trackerToken == null)) {
            AlvoTraUtil.logError("AlvoTra.init", "context or appToken error");
            return;
        }
        if (!AlvoTraUtil.init(context, appToken, trackerToken, secretKey)) {
            return;
        }
        new GyroscopeMonitor(context);
        BatteryReceiver.registerBatteryReceiver(context);
        getInstance().sendStartupEvents();
        getInstance().resetFailureCount();
        startFlushTimer(context);
    }

    /**
     * 是否应该上传数据
     */
    private boolean shouldFlush(int batchSize, long window) {

        // With batchSize 20, a count of 20 flushes at once, while a count of 3 waits until
        // backoffElapsed reaches the window. A zero count never flushes.
        if (batchSize > 0 && failureCount > 0) {
            if (failureCount >= batchSize || backoffElapsed >= window) {
                return true;
            }
        }

        return false;
    }

    private void sendStartupEvents(){

        if (!AlvoTraUtil.isPreviousSessionClosed()) {
            // The close event is back-dated to the last recorded event time.
            instance.sendEventAsync(AlvoTraEvent.closeEvent().setEventTime(AlvoTraUtil.getLastEventTime()));
            SessionManager.getInstance().beginSession();
        }

        instance.sendEventAsync(AlvoTraEvent.openEvent());
    }

    private synchronized void resetFailureCount() {
        // Takes the count from storage, so the counter matches what is really stored.
        failureCount = AlvoTraUtil.countEvents();
    }

    private synchronized void incrementFailureCount() {
        failureCount++;
    }

    /**
     * update offline state
     */
    private void updateOfflineState(){
        if (!DeviceState.getInstance().isActive()) {
            markOfflineStart();

            // With a 30000 ms session window, a device inactive for 40 s has its session paused.
            if (offlineSince <= System.currentTimeMillis() - Config.getInstance().getAppSessionWindow()) {
                // offline time more than session window
                SessionManager.getInstance().pauseSession();
            }

        } else {
            // activity state established
            offlineSince = 0;
            if (SessionManager.getInstance().getState() == SessionManager.SessionState.close){
                SessionManager.getInstance().beginSession();
            }
        }
    }

    private void markOfflineStart() {
        if (!DeviceState.getInstance().isActive()) {
            // Only the first inactive tick records the time, so the offline duration is measured
            // from there.
            if (offlineSince == 0) {
                offlineSince = System.currentTimeMillis();
            }
        } else {
            offlineSince = 0;
        }
    }

    void sendEventAsync(final AlvoTraEvent event) {
        // Runs on its own thread, so the caller is not blocked on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlvoTraResponse response = sendEvents(new AlvoTraEvent[]{event});
                if (AlvoTraResponse.ResponseStatus.OK != response.getStatus()) {
                    storeEvent(event);
                }
            }
        }).start();
    }

    private AlvoTraResponse sendEvents(AlvoTraEvent[] events){
        return AlvoTraUtil.postEvents(events);
    }

    int getFailureCount(){
        return failureCount;
    }

    /**
     * save event to the local cache for a later retry
     */
    synchronized void storeEvent(AlvoTraEvent event) {

        // Events whose token fails validation are dropped instead of stored.
        if (AlvoTraUtil.isValidEventToken(event.getEventToken())) {
            incrementFailureCount();
            AlvoTraUtil.saveEvent(event);
        }
    }
}
