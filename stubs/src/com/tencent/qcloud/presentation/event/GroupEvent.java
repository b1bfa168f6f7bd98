// Stand-in for the Tencent IM demo module (com.tencent.qcloud, demo source never published): the observable for group changes; with no IM service none occur.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class GroupEvent extends Observable {

    private static final GroupEvent instance = new GroupEvent();

    public static GroupEvent getInstance() {
        return instance;
    }

    /** Starts listening for changes (there is no source of them here). */
    public void init() {
    }
}
