// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): a small notification bus; observers registered for an id get each posting of that id on the main
// thread.
package com.tangxiaolv.telegramgallery.Utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    public static final int albumsDidLoaded = 1;

    private static final NotificationCenter instance = new NotificationCenter();

    private final SparseArray<ArrayList<Object>> observers = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(Object observer, int id) {
        ArrayList<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(Object observer, int id) {
        ArrayList<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Delivers to the observers of id on the main thread (at once when called there). */
    public void postNotificationName(final int id, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(id, args);
                }
            });
        }
    }

    private void deliver(int id, Object... args) {
        ArrayList<Object> targets;
        synchronized (this) {
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (Object observer : targets) {
            if (observer instanceof NotificationCenterDelegate) {
                ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
            }
        }
    }
}
