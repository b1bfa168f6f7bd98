// Stand-in for RxBus2 (lib.gorden.rxbus2:rxbus, JCenter only, not on Maven Central): the thread a
// @Subscribe method is called on — the main thread, a new thread, or the sender's own thread.
package gorden.rxbus2;

public enum ThreadMode {
    MAIN,
    NEW_THREAD,
    CURRENT_THREAD
}
