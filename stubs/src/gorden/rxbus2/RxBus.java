// Stand-in for RxBus2 (lib.gorden.rxbus2:rxbus 2.0.1, JCenter only, not on Maven Central): an event bus.
// register() takes the @Subscribe methods declared by the object's own class (not its superclasses);
// send() calls, on the sender's thread (or the main thread / a new thread, per threadMode), each method
// whose parameter type is exactly the event's runtime class. Methods are invoked as they are declared
// (a private one fails and the failure is printed, as is an exception thrown by a receiver).
// unRegister() drops the receivers of every registered object of the given object's class.
package gorden.rxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RxBus {

    private static volatile RxBus instance;

    /** Receivers by the class of the object that registered them. */
    private final Map<Class<?>, List<Receiver>> receivers = new LinkedHashMap<>();
    private Handler mainHandler;

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Receiver> found = new ArrayList<>();
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1) {
                continue;
            }
            found.add(new Receiver(subscriber, method, params[0], subscribe.code(), subscribe.threadMode()));
        }
        synchronized (receivers) {
            List<Receiver> list = receivers.get(subscriber.getClass());
            if (list == null) {
                list = new ArrayList<>();
                receivers.put(subscriber.getClass(), list);
            }
            list.addAll(found);
        }
    }

    public void unRegister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (receivers) {
            List<Receiver> list = receivers.remove(subscriber.getClass());
            if (list != null) {
                for (Receiver receiver : list) {
                    receiver.disposed = true;
                }
            }
        }
    }

    public void send(Object event) {
        if (event == null) {
            return;
        }
        List<Receiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (List<Receiver> list : receivers.values()) {
                for (Receiver receiver : list) {
                    if (receiver.code == -1 && receiver.eventType == event.getClass()) {
                        targets.add(receiver);
                    }
                }
            }
        }
        for (Receiver receiver : targets) {
            deliver(receiver, event);
        }
    }

    private void deliver(final Receiver receiver, final Object event) {
        switch (receiver.threadMode) {
            case MAIN:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    receiver.invoke(event);
                } else {
                    synchronized (this) {
                        if (mainHandler == null) {
                            mainHandler = new Handler(Looper.getMainLooper());
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.invoke(event);
                        }
                    });
                }
                break;
            case NEW_THREAD:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receiver.invoke(event);
                    }
                }).start();
                break;
            default:
                receiver.invoke(event);
        }
    }

    private static final class Receiver {
        final Object target;
        final Method method;
        final Class<?> eventType;
        final int code;
        final ThreadMode threadMode;
        volatile boolean disposed;

        Receiver(Object target, Method method, Class<?> eventType, int code, ThreadMode threadMode) {
            this.target = target;
            this.method = method;
            this.eventType = eventType;
            this.code = code;
            this.threadMode = threadMode;
        }

        void invoke(Object event) {
            if (disposed) {
                return;
            }
            try {
                method.invoke(target, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
