// Stand-in for the Tencent IM demo module (com.tencent.qcloud, demo source never published): the observable through which new IM messages reach the app's observers.
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMMessage;

import java.util.Observable;

public class MessageEvent extends Observable {

    private static final MessageEvent instance = new MessageEvent();

    public static MessageEvent getInstance() {
        return instance;
    }

    /** Tells every observer about the message. */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
